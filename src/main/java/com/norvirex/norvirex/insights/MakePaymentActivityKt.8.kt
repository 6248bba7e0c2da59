package com.norvirex.norvirex.insights

import android.app.Dialog
import android.graphics.Paint
import android.text.InputFilter
import android.view.View
import android.widget.LinearLayout
import com.norvirex.android.util.Utils
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.PayTmRequestParams
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.PaymentScreenPlanData
import com.norvirex.norvirex.model.UpdatePaymentRequestKt
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.razorpay.PaymentResultWithDataListener
import com.razorpay.Razorpay
import com.tenbis.library.listeners.OnCreditCardStateChanged
import com.tenbis.library.views.CompactCreditCardInput
import retrofit2.Call

class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener, ProPlanSelectListener,
    OnCreditCardStateChanged {

    var payTmRequestParams: PayTmRequestParams? = null
    var contentView: View? = null
    var progressDialog: Dialog? = null
    var razorpay: Razorpay? = null
    var planData: PaymentScreenPlanData? = null
    var paymentRequestDetails: PaymentRequestDetails? = null
    var matchId = 0
    var giftProUserId = 0
    var upiIntentEnable = 0
    var planId: Int? = null
    var planAmount: String? = null
    var discountAmount: String? = null
    var couponMasterId: Int? = null
    var userCouponMappingId: Int? = null
    var tagForEvent: String? = null
    var couponCode: String? = null
    var retryCount = 0

    fun setupPaymentScreen() {
        razorpay = Razorpay(this)
        findViewById<CompactCreditCardInput>(R.id.compactCardInput).attachLifecycle(lifecycle)
        findViewById<CompactCreditCardInput>(R.id.compactCardInput).addOnCreditCardStateChangedListener(this)
        checkEmailPresent()
        setupMobileInput()

        // Without the extra, paymentRequestDetails stays null, the whole setup block below is
        // skipped, and the screen keeps its layout defaults.
        if (intent != null) {
            if (intent.hasExtra("extra_payment_details")) {
                paymentRequestDetails =
                    intent.extras?.get("extra_payment_details") as PaymentRequestDetails?
            }
        }

        paymentRequestDetails?.let {
            title = it.title
            planId = it.planId
            planAmount = it.price
            // The discount starts equal to the plan price, so the struck-through price and the
            // final price show the same amount until a coupon changes it.
            discountAmount = it.price
            tagForEvent = it.tagForEvent
            couponCode = it.couponCode
            findViewById<TextView>(R.id.tvFinalPrice).text =
                (if (it.currency.isNullOrEmpty()) getString(R.string.rupees) else it.currency) + discountAmount
            findViewById<TextView>(R.id.tvPrice).text =
                (if (it.currency.isNullOrEmpty()) getString(R.string.rupees) else it.currency) + discountAmount
            findViewById<TextView>(R.id.tvPrice).paintFlags =
                findViewById<TextView>(R.id.tvPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            findViewById<TextView>(R.id.tvChangePlan).visibility = View.GONE

            // This comparison is case-sensitive, so "GO_PRO" does not match.
            if (it.paymentFor.equals("go_pro")) {
                title = getString(R.string.become_pro)
                findViewById<TextView>(R.id.tvPricePlanText).text = it.title
                findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvChangePlan).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edtPromoCode).filters =
                    arrayOf<InputFilter>(InputFilter.AllCaps())
                findViewById<TextView>(R.id.tvRemove).paintFlags =
                    findViewById<TextView>(R.id.tvRemove).paintFlags or Paint.UNDERLINE_TEXT_FLAG


                // In go_pro, a coupon is applied automatically only for OFFER_POST or BIRTHDAY
                // tags, compared without case. An empty coupon code is never applied.
                if ((tagForEvent.equals("OFFER_POST", true) || tagForEvent.equals(
                        "BIRTHDAY",
                        true
                    ))
                    && !Utils.isEmptyString(couponCode)
                ) {

                    findViewById<EditText>(R.id.edtPromoCode).setText(couponCode)
                    // Clicking Apply in code runs the same coupon handler a user tap would. The
                    // code has to be in the field first, because the handler works on that field.
                    findViewById<TextView>(R.id.tvApply).callOnClick()

                }

                loadPaymentPlans()
            } else if (it.paymentFor.equals("GIFT_PRO")) {
                // getInt returns 0 when the key is missing. -1 appears only when there are no
                // extras at all.
                giftProUserId = intent.extras?.getInt("playerId", 0) ?: -1

                findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.GONE

            } else if (it.paymentFor.equals("SCORE_TICKER") || it.paymentFor.equals(
                    "LIVE_STREAM"
                )
            ) {
                // A missing match_id leaves 0, and that value is sent in the status update.
                matchId = intent.extras?.getInt("match_id", 0) ?: 0

                findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.GONE
                findViewById<TextView>(R.id.tvPricePlanText).text =
                    if (it.planTitle.isNullOrBlank()) getString(R.string.payment_amount) else it.planTitle

                findViewById<TextView>(R.id.tvPlanNote).visibility =
                    if (!it.planNote.isNullOrBlank()) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tvPlanNote).text = it.planNote

                findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edtPromoCode).filters =
                    arrayOf<InputFilter>(InputFilter.AllCaps())
                findViewById<TextView>(R.id.tvRemove).paintFlags =
                    findViewById<TextView>(R.id.tvRemove).paintFlags or Paint.UNDERLINE_TEXT_FLAG


                // Here any non-empty coupon code is applied, whatever the tag.
                if (!Utils.isEmptyString(couponCode)) {

                    findViewById<EditText>(R.id.edtPromoCode).setText(couponCode)
                    findViewById<TextView>(R.id.tvApply).callOnClick()

                }
            } else if (it.paymentFor.equals("market_place", false)
                || it.paymentFor.equals("BUY_T_SHIRTS", false)
            ) {
                findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.GONE
            } else if (it.paymentFor.equals("SUPER_SPONSOR")) {
                findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.GONE
                findViewById<TextView>(R.id.tvPricePlanText).text =
                    if (it.planTitle.isNullOrBlank()) getString(R.string.payment_amount) else it.planTitle

                findViewById<TextView>(R.id.tvPricePlanText).text =
                    if (it.planTitle.isNullOrBlank()) getString(R.string.payment_amount) else it.planTitle

                // A discount is shown only when discountedPrice parses as an integer above zero.
                // For example, "499" is shown, while "0" or "49.5" leave the earlier prices in
                // place.
                if (!it.discountedPrice.isNullOrEmpty() && (it.discountedPrice?.toIntOrNull()
                        ?: 0) > 0
                ) {
                    findViewById<TextView>(R.id.tvFinalPrice).text =
                        (if (it.currency.isNullOrEmpty()) getString(R.string.rupees) else it.currency) + it.discountedPrice

                    // The struck-through price shows actualPrice, and the final price shows the
                    // discounted amount.
                    findViewById<TextView>(R.id.tvPrice).text =
                        (if (it.currency.isNullOrEmpty()) getString(R.string.rupees) else it.currency) + it.actualPrice
                    findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
                }

                findViewById<TextView>(R.id.tvPlanNote).visibility =
                    if (!it.planNote.isNullOrBlank()) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tvPlanNote).text = it.planNote

            }


        }
    }

    /**
     * Reports a gateway result to the server for live-stream or score-ticker purchases.
     * payTmRequestParams must already be set: the !! on its checksum throws when it is null. The
     * server is called for failed transactions as well as successful ones.
     */
    fun updateLiveStreamPayment(txnStatus: String, jsonObject: JsonObject) {
        val request = UpdatePaymentRequestKt(
            payTmRequestParams?.customerId,
            payTmRequestParams?.orderId,
            matchId,
            paymentRequestDetails?.matchCount ?: 0,
            if (paymentRequestDetails?.planType != null) paymentRequestDetails?.planType else null,
            payTmRequestParams!!.checksum,
            jsonObject,
            txnStatus,
            couponMasterId,
            userCouponMappingId,
            paymentRequestDetails?.planStartDate,
            payTmRequestParams?.paymentTransactionId
        )

        Logger.d("updateLiveStreamPaymentRequesterr $request")

        // Only an exact, case-sensitive "LIVE_STREAM" goes to the live-streaming endpoint. Every
        // other value, including SCORE_TICKER and a null paymentFor, goes to the score-ticker
        // endpoint.
        val call = if (paymentRequestDetails?.paymentFor.equals(
                "LIVE_STREAM",
                false
            )
        ) {
            NorviRex.apiClient.updateLiveStreamingPaymentStatus(
                Utils.udid(this),
                NorviRex.getApp().accessToken, request
            )
        } else {
            NorviRex.apiClient.updateScoreTickerPaymentStatus(
                Utils.udid(this),
                NorviRex.getApp().accessToken, request
            )
        }



        progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "updateLiveStreamPaymentRequest",
            call as Call<JsonObject>,
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                    if (err != null) {
                        Logger.d("updateLiveStreamPaymentRequesterr $err")
                        showPaymentStatus(
                            false,
                            getString(R.string.payment_fail),
                            err.message
                        )
                        Utils.hideProgress(dialog)
                        // Returning here keeps the success handling from running on a null
                        // response.
                        return
                    }

                    Logger.d("updateLiveStreamPayment Response $baseResponse")

                    // This assumes a null error always comes with a non-null response; otherwise
                    // the !! throws.
                    paymentSuccessJson = baseResponse!!.jsonObject

                    // The match ignores case, so "txn_success" also counts as success. Any other
                    // status shows the failure message, even though the server accepted the
                    // update.
                    if (txnStatus.equals("TXN_SUCCESS", true)) {
                        showPaymentStatus(
                            true,
                            getString(R.string.payment_successful),
                            paymentSuccessJson?.optString("message")
                        )
                        // Set only on the success path.
                        updateRequest = true
                    } else {
                        showPaymentStatus(
                            false,
                            getString(R.string.payment_fail), getString(R.string.payment_fail_msg)
                        )
                    }
                    Utils.hideProgress(dialog)
                }
            })

    }

}
