package com.norvirex.norvirex.insights;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.norvirex.android.util.Utils;
import com.norvirex.android.util.showBottomErrorBar;
import com.norvirex.android.view.Button;
import com.norvirex.android.view.TextView;
import com.norvirex.norvirex.BaseActivity;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.FirebaseHelper;
import com.norvirex.norvirex.ProPlanSelectListener;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.api.ApiCallManager;
import com.norvirex.norvirex.api.CallbackAdapter;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;
import com.norvirex.norvirex.model.PayTmRequestParams;
import com.norvirex.norvirex.model.PaymentRequestDetails;
import com.norvirex.norvirex.model.PaymentScreenPlanData;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.razorpay.PaymentResultWithDataListener;
import com.tenbis.library.listeners.OnCreditCardStateChanged;

import org.json.JSONException;

class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener, ProPlanSelectListener,
    OnCreditCardStateChanged {

    internal var payTmRequestParams: PayTmRequestParams? = null
    internal var dialog: Dialog? = null
    private var planData: PaymentScreenPlanData? = null
    private var paymentRequestDetails: PaymentRequestDetails? = null
    private var upiAppsAdapter: UPIAppsAdapterKt? = null
    private val requestCode = 0
    private var planId: Int? = null
    private var planType: String? = null
    private var claimAnnumTshirt = false
    private var couponCode2: String? = null
    private var retryCount: Int = 0

    /**
     * Shows the outcome screen for a finished payment. The shared status views are filled first,
     * then paymentFor picks the product-specific layout and the analytics event. paymentFor is
     * matched case-sensitively. A null paymentRequestDetails or paymentFor matches no branch, so
     * only the shared header and message are shown and no event is logged.
     */
    fun showPaymentStatus(isSuccess: Boolean, title: String, message: String) {
        findViewById<View>(R.id.layoutPaymentStatus).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layBottom).visibility = View.GONE
        findViewById<TextView>(R.id.tvTitlePayment).text = title
        setTitle(title)
        // The message is rendered as HTML, so markup in it is shown formatted rather than as
        // literal tags.
        findViewById<TextView>(R.id.tvMessage).text = Html.fromHtml(message)

        if (paymentRequestDetails?.paymentFor.equals("go_pro", false)) {
            if (isSuccess) {
                // Pro status is updated locally before the result is shown, so the result screen
                // sees the user as pro.
                updateProUserLocally()

                findViewById<Button>(R.id.btnAction).visibility = View.GONE
                showPaymentResult(isSuccess, title, message)
                // Logging is wrapped so that an analytics failure cannot interrupt the screen
                // update above it. The event is only sent when the server supplied an event name.
                try {
                    paymentRequestDetails?.paymentSuccessFullEventName?.let {
                        FirebaseHelper.getInstance(this).logEvent(
                            it, "planAmount", payTmRequestParams?.amount,
                            "source", tagForEvent
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                showPaymentResult(isSuccess, title, message)

                try {
                    paymentRequestDetails?.paymentCancelEventName?.let {
                        FirebaseHelper.getInstance(this).logEvent(
                            it, "planAmount", payTmRequestParams?.amount,
                            "source", tagForEvent
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (paymentRequestDetails?.paymentFor.equals("BUY_T_SHIRTS", false)) {
            if (isSuccess) {
                Utils.setImageFromUrl(
                    this@MakePaymentActivityKt,
                    "https://media.example/android_resources/market_payment_sucess.png",
                    findViewById<ImageView>(R.id.ivPaymentStatus), false, false, -1, false, null, "", ""
                )

                // T-shirt success skips the status screen. It returns RESULT_OK with the
                // "BUY_T_SHIRTS" flag to the caller and closes. finish() does not stop this
                // method, so the event below is still logged.
                val intent = Intent()
                intent.putExtra("BUY_T_SHIRTS", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
                try {
                    paymentRequestDetails?.paymentSuccessFullEventName?.let {
                        FirebaseHelper.getInstance(this).logEvent(
                            it, "planAmount", payTmRequestParams?.amount,
                            "source", tagForEvent
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // T-shirt failure hides the shared status layout shown at the top and reuses the
                // pro purchase layout as a failure card instead.
                findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
                findViewById<View>(R.id.layoutProPurchase).visibility = View.VISIBLE
                findViewById<View>(R.id.layoutProPurchase).findViewById<TextView>(R.id.tvTitle).text = "Nay!"
                findViewById<View>(R.id.layoutProPurchase).findViewById<TextView>(R.id.tvMessage).text =
                    getString(R.string.tshirt_payment_fail)
                findViewById<View>(R.id.layoutProPurchase).findViewById<TextView>(R.id.tvTitle).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.dark_gray
                    )
                )
                findViewById<View>(R.id.layoutProPurchase).findViewById<TextView>(R.id.tvMessage).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.dark_gray
                    )
                )
                findViewById<ImageView>(R.id.ivPaymentStatus).setImageResource(R.drawable.about)
                findViewById<Button>(R.id.btnAction).text = getString(R.string.retry_payment)

                findViewById<View>(R.id.layoutProPurchase).findViewById<LinearLayout>(R.id.lnrProPurchaseBg).setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                // Loading the animation is allowed to fail silently, leaving the rest of the
                // failure card in place.
                try {
                    findViewById<View>(R.id.layoutProPurchase).findViewById<LottieAnimationView>(R.id.lottieView)
                        .setAnimation(R.raw.tshirt_payment_failed)
                    findViewById<View>(R.id.layoutProPurchase).findViewById<LottieAnimationView>(R.id.lottieView)
                        .playAnimation()
                } catch (e: Exception) {
                }

                findViewById<View>(R.id.layoutProPurchase).findViewById<CardView>(R.id.cardShare).visibility = View.GONE
                findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction).visibility = View.GONE
                findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).visibility = View.VISIBLE
                findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).text =
                    getString(R.string.retry_payment)
                // Retry goes back to the payment layout on this screen instead of closing the
                // activity.
                findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setOnClickListener {
                    showPaymentLayout(
                        this, it
                    )
                }
                try {
                    paymentRequestDetails?.paymentCancelEventName?.let {
                        FirebaseHelper.getInstance(this).logEvent(
                            it, "planAmount", payTmRequestParams?.amount,
                            "source", tagForEvent
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (paymentRequestDetails?.paymentFor.equals(
                "market_place",
                false
            )
        ) {
            if (isSuccess) {
                // The user property is set before the image and button text, so it is recorded
                // even if a later step throws.
                FirebaseHelper.getInstance(this).setUserProperty("IS_MARKET_PLAN", "1")
                Utils.setImageFromUrl(
                    this@MakePaymentActivityKt,
                    "https://media.example/android_resources/market_payment_sucess.png",
                    findViewById<ImageView>(R.id.ivPaymentStatus), false, false, -1, false, null, "", ""
                )

                // An id of -1 marks a job purchase. Any other value, including null, is treated as
                // a market place purchase. For example, -1 gives the "post your first ad" button
                // and 42 gives "take me to market place".
                val isJob = paymentRequestDetails?.marketPlaceOrJobOrTournamentId ==
                        -1
                if (!isJob) {
                    findViewById<Button>(R.id.btnAction).text = getString(R.string.btn_take_me_to_market_place)
                } else {
                    findViewById<Button>(R.id.btnAction).text = getString(R.string.btn_post_your_first_ad)
                }

                // Market place events use fixed names and send only the amount. They do not use
                // the server-supplied names or the "source" parameter that the other branches
                // send.
                try {
                    FirebaseHelper.getInstance(this).logEvent(
                        "market_purchase_successful", "planAmount", payTmRequestParams?.amount
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Utils.setImageFromUrl(
                    this@MakePaymentActivityKt,
                    "https://media.example/android_resources/market_payment_error.png",
                    findViewById<ImageView>(R.id.ivPaymentStatus), false, false, -1, false, null, "", ""
                )
                findViewById<Button>(R.id.btnAction).text = getString(R.string.retry_payment)
                try {
                    FirebaseHelper.getInstance(this).logEvent(
                        "market_plan_cancel", "planAmount", payTmRequestParams?.amount
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (paymentRequestDetails?.paymentFor.equals("GIFT_PRO", false)) {
            if (isSuccess) {
                showGiftProScreen()
                try {
                    paymentRequestDetails?.paymentSuccessFullEventName?.let {
                        FirebaseHelper.getInstance(this).logEvent(
                            it, "planAmount", payTmRequestParams?.amount,
                            "source", tagForEvent
                        )
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                findViewById<ImageView>(R.id.ivPaymentStatus).setImageResource(R.drawable.payment_unsuccessful)
                findViewById<Button>(R.id.btnAction).text = getString(R.string.retry_payment)
                try {
                    paymentRequestDetails?.paymentCancelEventName?.let {
                        FirebaseHelper.getInstance(this).logEvent(
                            it, "planAmount", payTmRequestParams?.amount,
                            "source", tagForEvent
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (paymentRequestDetails?.paymentFor.equals("LIVE_STREAM", false) ||
            paymentRequestDetails?.paymentFor.equals("SCORE_TICKER", false)
        ) {
            // Live stream and score ticker share the failure handling, and differ only in which
            // success screen is opened.
            if (isSuccess) {
                if (paymentRequestDetails?.paymentFor.equals("LIVE_STREAM", false)) {
                    showLiveStreamingScreen()
                } else {
                    showShareCardScreen()
                }
                try {
                    paymentRequestDetails?.paymentSuccessFullEventName?.let {
                        FirebaseHelper.getInstance(this).logEvent(
                            it, "planAmount", payTmRequestParams?.amount,
                            "source", tagForEvent
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                findViewById<ImageView>(R.id.ivPaymentStatus).setImageResource(R.drawable.payment_unsuccessful)
                findViewById<Button>(R.id.btnAction).text = getString(R.string.retry_payment)
                try {
                    paymentRequestDetails?.paymentCancelEventName?.let {
                        FirebaseHelper.getInstance(this).logEvent(
                            it, "planAmount", payTmRequestParams?.amount,
                            "source", tagForEvent
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (paymentRequestDetails?.paymentFor.equals("SUPER_SPONSOR", false)) {
            if (isSuccess) {
                showPaymentStatusScreen()
                try {
                    paymentRequestDetails?.paymentSuccessFullEventName?.let {
                        FirebaseHelper.getInstance(this).logEvent(
                            it, "planAmount", payTmRequestParams?.amount,
                            "source", tagForEvent
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                findViewById<ImageView>(R.id.ivPaymentStatus).setImageResource(R.drawable.payment_unsuccessful)
                findViewById<Button>(R.id.btnAction).text = getString(R.string.retry_payment)
                try {
                    paymentRequestDetails?.paymentCancelEventName?.let {
                        FirebaseHelper.getInstance(this).logEvent(
                            it, "planAmount", payTmRequestParams?.amount,
                            "source", tagForEvent
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Requests a subscription id for the given plan and hands the response to parsePayTmRequest.
     * The planId parameter shadows the planId property, so the property is neither read nor
     * updated here.
     */
    fun purchaseSubscription(id: Int, planId: Int) {
        // The dialog is kept in a property so the asynchronous callback can hide it. It is hidden
        // on both the error and the success path.
        dialog = Utils.showProgress(this@MakePaymentActivityKt, true)

        val body = JsonObject()
        body.addProperty("plan_id", planId)
        // Only plan 5 is sent as monthly, and every other id is sent as yearly. For example,
        // planId 5 gives {"plan_id":5,"type":"monthly"} and planId 3 gives
        // {"plan_id":3,"type":"yearly"}.
        if (planId == 5) {
            body.addProperty("type", "monthly")
        } else {
            body.addProperty("type", "yearly")
        }

        Logger.d("getsubscription_id $body")
        val apiName = "getsubscription_id"
        ApiCallManager.enqueue(
            apiName, NorviRex.apiClient.getSubscriptionId(
                Utils.udid(this), NorviRex.getApp().accessToken, body
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // On an error the message is shown and the method returns before any parsing,
                    // so no partial response is used.
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(
                            this@MakePaymentActivityKt, err.message
                        )
                        Utils.hideProgress(dialog)
                        return
                    }

                    val json = response?.jsonObject
                    Logger.d("getsubscription_id $json")
                    // A JSONException from parsing is caught, so the progress dialog below is
                    // still hidden when the response is malformed.
                    try {
                        parsePayTmRequest(json, true)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    Utils.hideProgress(dialog)
                }
            }
        )
    }
}
