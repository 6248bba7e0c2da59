package com.norvirex.norvirex.insights

import android.app.Dialog
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.airbnb.lottie.LottieAnimationView
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.CheckBox
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.PayTmRequestParams
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.UpiAppDetails
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.razorpay.PaymentResultWithDataListener
import com.tenbis.library.listeners.OnCreditCardStateChanged
import org.json.JSONException
import org.json.JSONObject

class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener, ProPlanSelectListener,
    OnCreditCardStateChanged {


    private var updateRequest = false
    private var paymentErrorMessage: String? = null
    internal var dialog: Dialog? = null
    private var paymentRequestDetails: PaymentRequestDetails? = null
    private var paymentId = 0
    private var matchId = 0
    private var selectedUpiApp: UpiAppDetails? = null
    private val requestCode = 0

    private var planId: Int? = 0
    private var planAmount: String? = null
    private var discountAmount: String? = null
    private var couponMasterId: Int? = null
    private var userCouponMappingId: Int? = null
    private var claimAnnumTshirt = false
    private var paymentSuccessJson: JSONObject? = null
    private var couponCode: String? = null
    private var tagForEvent: String? = null
    private var eventName: String? = null
    private var paymentMethod: String? = null
    private var payTmRequestParams: PayTmRequestParams? = null
    private var retryCount: Int = 0



    fun showShareCardScreen() {
        findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
        val layoutClaimTShirt = findViewById<View>(R.id.layoutClaimTShirt)
        layoutClaimTShirt.visibility = View.VISIBLE
        // A missing key makes optString return an empty string, and a null paymentSuccessJson
        // yields null. Either way the button is hidden.
        findViewById<Button>(R.id.btnPrimaryAction).visibility = if (paymentSuccessJson?.optString("button_text")
                .isNullOrBlank()
        )
            View.GONE else View.VISIBLE
        findViewById<Button>(R.id.btnSecondaryAction).visibility =
            if (paymentSuccessJson?.optString("live_streaming_screen_secondary_button_text")
                    .isNullOrBlank()
            ) View.GONE else View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivImage).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTitle).text = paymentSuccessJson?.optString("screen_title")
        layoutClaimTShirt.findViewById<TextView>(R.id.tvMessage).text =
            Html.fromHtml(paymentSuccessJson?.optString("screen_body"))
        findViewById<Button>(R.id.btnPrimaryAction).text = paymentSuccessJson?.optString("button_text")
        findViewById<Button>(R.id.btnSecondaryAction).text =
            paymentSuccessJson?.optString("live_streaming_screen_secondary_button_text")

        // A failure to load the animation is swallowed so the rest of the success screen is still
        // populated.
        try {
            Utils.setLottieAnimation(
                this@MakePaymentActivityKt,
                findViewById<LottieAnimationView>(R.id.lottieView),
                "https://media.example/android_resources/live-stream-payment-successful.json"
            )
        } catch (e: Exception) {
        }
        if (paymentSuccessJson?.optString("live_streaming_screen_share_card_media").isNullOrEmpty()
                .not()
        ) {
            Utils.setImageFromUrl(
                this@MakePaymentActivityKt,
                paymentSuccessJson?.optString("live_streaming_screen_share_card_media"),
                findViewById<AppCompatImageView>(R.id.ivSharePreviewFrontImage),
                false,
                false,
                -1,
                false,
                null,
                "",
                ""
            )
        }
        layoutClaimTShirt.findViewById<TextView>(R.id.tvShareMessage).text =
            Html.fromHtml(paymentSuccessJson?.optString("live_streaming_screen_share_card_text"))
        layoutClaimTShirt.findViewById<Button>(R.id.btnShare).text =
            paymentSuccessJson?.optString("live_streaming_screen_share_card_button_text")
        // The share card's visibility follows the share text, not the share media. A card with
        // media but no text stays hidden.
        layoutClaimTShirt.findViewById<CardView>(R.id.cardShare).visibility =
            if (paymentSuccessJson?.optString("live_streaming_screen_share_card_text")
                    .isNullOrEmpty()
            ) View.GONE else View.VISIBLE
        // The T-shirt back preview never applies to this screen.
        layoutClaimTShirt.findViewById<FrameLayout>(R.id.frmTshirtBack).visibility = View.GONE

        layoutClaimTShirt.findViewById<Button>(R.id.btnShare).setOnClickListener {
            onShareStreamingClick(
                this@MakePaymentActivityKt,
                it
            )
        }

        findViewById<Button>(R.id.btnPrimaryAction).setOnClickListener {
            onDoneClick(
                this@MakePaymentActivityKt,
                it
            )
        }

        findViewById<Button>(R.id.btnSecondaryAction).setOnClickListener {
            onBackButtonClick(
                this@MakePaymentActivityKt,
                it
            )
        }
    }

    fun submitMarketPlacePayment() {
        dialog = Utils.showProgress(this@MakePaymentActivityKt, true)

        // The body mixes plan, marketplace and seller ids from the request details with the
        // selected UPI app's package name. Any of them may be null when the details or app are
        // unset.
        val params = JsonObject()
        params.addProperty("plan_id", paymentRequestDetails?.planId)
        params.addProperty("payment_id", paymentId)
        params.addProperty("market_place_id", paymentRequestDetails?.marketPlaceOrJobOrTournamentId)
        params.addProperty("amount", paymentRequestDetails?.price)
        params.addProperty("seller_id", paymentRequestDetails?.sellerOrJobUserId)
        params.addProperty("package_name", selectedUpiApp?.packageName)

        Logger.d("AddPaymentRequestKt $params")
        ApiCallManager.enqueue(
            "AddPaymentRequestKt",
            NorviRex.apiClient.addMarketPlacePayment(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                params
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // On error the dialog is hidden before returning, so both paths close the
                    // progress shown at the start.
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(this@MakePaymentActivityKt, err.message)
                        Utils.hideProgress(dialog)
                        return
                    }

                    val jsonObject = response?.jsonObject
                    Logger.d("AddPaymentRequestKt $jsonObject")
                    // A JSONException while parsing is caught here so the progress dialog below is
                    // still dismissed.
                    try {
                        parsePayTmRequest(jsonObject, false)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    Utils.hideProgress(dialog)
                }
            }
        )
    }

    fun showPaymentStatusScreen() {
        findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
        val layoutClaimTShirt = findViewById<View>(R.id.layoutClaimTShirt)
        layoutClaimTShirt.visibility = View.VISIBLE
        // Buttons here are looked up inside layoutClaimTShirt and keyed on primary_button_text and
        // secondary_button_text, unlike the share screen's keys.
        layoutClaimTShirt.findViewById<Button>(R.id.btnPrimaryAction).visibility = if (paymentSuccessJson?.optString("primary_button_text").isNullOrBlank())
            View.GONE else View.VISIBLE
        layoutClaimTShirt.findViewById<Button>(R.id.btnSecondaryAction).visibility = if (paymentSuccessJson?.optString("secondary_button_text").isNullOrBlank())
            View.GONE else View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivImage).visibility = View.GONE
        layoutClaimTShirt.findViewById<LottieAnimationView>(R.id.lottieView).visibility = View.VISIBLE
        layoutClaimTShirt.findViewById<TextView>(R.id.tvTitle).text =
            Html.fromHtml(paymentSuccessJson?.optString("screen_title"))
        layoutClaimTShirt.findViewById<TextView>(R.id.tvMessage).text =
            Html.fromHtml(paymentSuccessJson?.optString("screen_body"))
        layoutClaimTShirt.findViewById<Button>(R.id.btnPrimaryAction).text = paymentSuccessJson?.optString("primary_button_text")
        layoutClaimTShirt.findViewById<Button>(R.id.btnSecondaryAction).text = paymentSuccessJson?.optString("secondary_button_text")

        // The Lottie animation is the default visual. When screen_media is present, the image
        // replaces it.
        if (paymentSuccessJson?.optString("screen_media").isNullOrEmpty().not()) {
            Utils.setImageFromUrl(
                this@MakePaymentActivityKt,
                paymentSuccessJson?.optString("screen_media"),
                findViewById<AppCompatImageView>(R.id.ivImage),
                false,
                false,
                -1,
                false,
                null,
                "",
                ""
            )
            findViewById<AppCompatImageView>(R.id.ivImage).visibility = View.VISIBLE
            layoutClaimTShirt.findViewById<LottieAnimationView>(R.id.lottieView).visibility = View.GONE
        }
        layoutClaimTShirt.findViewById<Button>(R.id.btnPrimaryAction).setOnClickListener {
            onActionButtonClick(
                this@MakePaymentActivityKt,
                it
            )
        }

        layoutClaimTShirt.findViewById<Button>(R.id.btnSecondaryAction).setOnClickListener {
            onNavigateBackClick(
                this@MakePaymentActivityKt,
                it
            )
        }
    }

    fun proceedWithPaymentGateway() {
        Logger.d("paymentId $paymentId")
        try {
            // The analytics event is logged only when the request details carry an event name. It
            // is wrapped in try so that a logging failure never blocks the payment call that
            // follows.
            paymentRequestDetails?.paymentGatewaySelectionEventName?.let {
                FirebaseHelper.getInstance(this@MakePaymentActivityKt).logEvent(
                    it,
                    "selectedMerchant",
                    getPaymentTitle(),
                    "selectedGateway",
                    getPaymentMethod(),
                    "planAmount", planAmount
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        submitPayment(paymentId, planId, discountAmount, couponMasterId, userCouponMappingId)
    }

    fun proceedWithSubscriptionPayment() {
        Logger.d("paymentId $paymentId")

        try {
            paymentRequestDetails?.paymentGatewaySelectionEventName?.let {
                FirebaseHelper.getInstance(this@MakePaymentActivityKt).logEvent(
                    it,
                    "selectedMerchant",
                    getPaymentTitle(),
                    "selectedGateway",
                    getPaymentMethod(),
                    "planAmount", planAmount
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Both checks read the checkbox only after the method matches, so the card box is ignored
        // for UPI and vice versa.
        val isUPISubscription = paymentMethod.equals("upi")
                && findViewById<CheckBox>(R.id.cbIsUPISubscription).isChecked
        val isCardSubscription = paymentMethod.equals("card")
                && findViewById<CheckBox>(R.id.cbIsCardSubscription).isChecked

        // Only a checked subscription box that matches the chosen method (for example "upi" with
        // cbIsUPISubscription) takes the subscription route. A null or differently cased
        // paymentMethod compares false and falls through to a normal payment.
        if (isUPISubscription || isCardSubscription) {
            // Subscription flow
            planId?.let {
                // With a null planId the subscription branch does nothing at all: no request is
                // made and no error is shown.
                purchaseSubscription(paymentId, it)
            }
        } else {
            // Normal flow
            submitPayment(paymentId, planId, discountAmount, couponMasterId, userCouponMappingId)
        }
    }

    fun startMarketPlaceGatewaySelection() {
        Logger.d("paymentId $paymentId")
        try {

            // This flow always logs under a fixed event name and sends the raw paymentMethod field
            // rather than getPaymentMethod().
            FirebaseHelper.getInstance(this@MakePaymentActivityKt).logEvent(
                "market_plan_payment_gateway_selection",
                "selectedMerchant",
                getPaymentTitle(),
                "selectedGateway",
                paymentMethod,
                "planAmount", planAmount
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        submitMarketPlacePayment()
    }

    fun scrollToPaymentView(view: View) {
        // Posting defers the scroll until the scroll view has been laid out, so the target view's
        // position is measured.
        findViewById<NestedScrollView>(R.id.scrollView).post {
            scrollToView(this, view)
        }
    }

    fun proceedWithPaymentSuccessFlow() {
        Logger.d("paymentId $paymentId")
        try {
            paymentRequestDetails?.paymentGatewaySelectionEventName?.let {
                FirebaseHelper.getInstance(this@MakePaymentActivityKt).logEvent(
                    it,
                    "selectedMerchant",
                    getPaymentTitle(),
                    "selectedGateway",
                    getPaymentMethod(),
                    "planAmount", planAmount
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        addPaymentRequest(paymentId)
    }

    fun proceedWithNativeCheckout() {
        Logger.d("paymentId $paymentId")
        try {
            paymentRequestDetails?.paymentGatewaySelectionEventName?.let {
                FirebaseHelper.getInstance(this@MakePaymentActivityKt).logEvent(
                    it,
                    "selectedMerchant",
                    getPaymentTitle(),
                    "selectedGateway",
                    getPaymentMethod(),
                    "planAmount", planAmount
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        submitPaymentRequest()
    }

    // Left-pads numbers shorter than ten characters with zeros
    fun padNumberToTenDigits(number: String?): String? {
        // A null number gives null, since its length counts as zero and padStart is skipped by the
        // safe call. Example: "98765" becomes "0000098765". Anything ten characters or longer is
        // returned unchanged.
        return if ((number?.length ?: 0) <= 9) {
            (number?.padStart(10, '0'))
        } else {
            number
        }
    }
}
