package com.norvirex.norvirex.insights

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.Utils
import com.norvirex.android.view.CheckBox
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
import com.norvirex.norvirex.model.PromoCodeModel
import com.norvirex.norvirex.model.UpdatePaymentRequestKt
import com.norvirex.norvirex.model.UpiAppDetails
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.razorpay.PaymentResultWithDataListener
import com.tenbis.library.listeners.OnCreditCardStateChanged
import org.json.JSONException
import org.json.JSONObject

// Payment screen: request submission, active-offer listing, payment status update
// and promo code application. Members used here and declared in the rest of the class:
//   fun buildPromoRequest(): JsonObject
//   fun showPaymentStatus(success: Boolean, title: String?, message: String?)
//   fun startRazorpayPayment(params: PayTmRequestParams, flag: Boolean)
//   var dialog: Dialog?
//   var paymentSuccessJson: JSONObject?
//   var updateRequest: Boolean
class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener, ProPlanSelectListener,
        OnCreditCardStateChanged {
    private var matchId: Int = 0
    private var giftProUserId: Int = 0
    private var payTmRequestParams: PayTmRequestParams? = null
    private var selectedUpiApp: UpiAppDetails? = null
    private var progressDialog: Dialog? = null
    private var paymentScreenPlanData: PaymentScreenPlanData? = null
    var paymentRequestDetails: PaymentRequestDetails? = null
    private var proActiveOffersAdapter: ProActiveOffersAdapterKt? = null
    private var responseJson: JSONObject? = null
    private var planId: Int? = null
    private var promoCodes: ArrayList<PromoCodeModel>? = null
    private var planType: String? = null
    private var discountAmount: String? = null
    private var isPromoApplied: Boolean = false
    private var couponMasterId: Int? = null
    private var userCouponMappingId: Int? = null
    private var couponCode: String? = null
    private var claimAnnumTshirt: Boolean = false

    fun submitPayment(paymentId: Int?, planId: Int?, amount: String?, couponMasterId: Int?, userCouponMappingId: Int?) {

        progressDialog = Utils.showProgress(this@MakePaymentActivityKt, true)
        var jsonObject = JsonObject()
        // Gson's addProperty stores a null argument as JSON null, so null ids are sent as explicit
        // nulls rather than left out.
        jsonObject.addProperty("plan_id", planId)
        jsonObject.addProperty("payment_id", paymentId)
        jsonObject.addProperty("amount", amount)
        jsonObject.addProperty("match_id", matchId)
        jsonObject.addProperty("coupon_master_id", couponMasterId)
        jsonObject.addProperty("user_coupon_mapping_id", userCouponMappingId)
        jsonObject.addProperty("is_upgrade", paymentRequestDetails?.isUpgradePlan())
        jsonObject.addProperty("package_name", selectedUpiApp?.packageName)
        // Gift flag and recipient are added only for GIFT_PRO; for other payments the keys are
        // absent.
        if (paymentRequestDetails?.paymentFor == "GIFT_PRO") {
            jsonObject.addProperty("is_gift_pro", 1)
            jsonObject.addProperty("to_user_id", giftProUserId)
        }

        // matches_count is sent only when matchCount is above zero; null or 0 leaves the key out.
        if ((paymentRequestDetails?.matchCount ?: 0) > 0)
            jsonObject.addProperty("matches_count", paymentRequestDetails?.matchCount)


        Logger.d("AddLiveStreamPaymentRequestKt $jsonObject")
        ApiCallManager.enqueue("AddPaymentRequestKt", NorviRex.apiClient.addCricInsightsPayment(Utils.udid(this@MakePaymentActivityKt), NorviRex.getApp().accessToken, jsonObject), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, responseHttp: BaseResponse?) {
                // On error nothing is parsed, so no checkout starts.
                if (error != null)
                {
                    Logger.d("err $error")
                    CommonUtilsKt.showBottomErrorBar(this@MakePaymentActivityKt, error.message)
                    Utils.hideProgress(dialog)
                    return
                }

                // This local shadows the responseJson field, which stays unchanged.
                val responseJson = responseHttp?.jsonObject
                Logger.d("AddPaymentRequestKt $responseJson")
                try {
                    // Launches checkout with flag false. A JSONException is only printed, and the
                    // progress is still hidden below.
                    parsePayTmRequest(responseJson, false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    fun updateActiveOffers() {
        if (promoCodes == null || promoCodes!!.isEmpty()) {
            findViewById<TextView>(R.id.tvActiveOffer).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).visibility = View.GONE

        } else {
            // The first call builds the adapter and filters by paymentRequestDetails.planId. Later
            // calls reuse it and filter by the planId field.
            if (proActiveOffersAdapter == null) {
                var list = ArrayList<PromoCodeModel>()
                for (i in promoCodes!!) {
                    // Every promo must carry validPlans; a null one throws. A null plan id is
                    // compared as the text "null".
                    if (i.validPlans!!.contains(paymentRequestDetails?.planId.toString())) {
                        list.add(i)
                    }
                }

                // An empty match leaves the adapter null, so the next call takes the creation
                // branch again.
                if (list.isNotEmpty()) {
                    proActiveOffersAdapter = ProActiveOffersAdapterKt(R.layout.raw_active_pro_offers, list)
                    findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).adapter = proActiveOffersAdapter
                    findViewById<TextView>(R.id.tvActiveOffer).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvActiveOffer).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).visibility = View.GONE
                }

            } else {
                val list = ArrayList<PromoCodeModel>()

                for (i in promoCodes!!) {
                    if (i.validPlans!!.contains(planId.toString())) {
                        list.add(i)
                    }
                }

                if (list.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvActiveOffer).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).visibility = View.VISIBLE
                    // Replaces the adapter's list with the offers matching the current plan.
                    proActiveOffersAdapter?.setNewData(list)
                } else {
                    findViewById<TextView>(R.id.tvActiveOffer).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Parse paytm response.
     */
    fun parsePayTmRequest(objectRequest: JSONObject?, isCallPaytm: Boolean) {
        // Without a response body, no payment is started.
        if (objectRequest == null)
            return

        // Kept in a field so sendPaymentUpdate can reuse its customerId, orderId and checksum.
        payTmRequestParams = Gson().fromJson(objectRequest.toString(), PayTmRequestParams::class.java)
        startRazorpayPayment(payTmRequestParams!!, isCallPaytm)
    }

    /**
     * Send payment update to the server
     *
     * @param txnId - paytm transaction status
     * @param data  - paytm response data
     */
    fun sendPaymentUpdate(txnId: String?, data: JsonObject) {
        // Requires parsePayTmRequest to have run first; payTmRequestParams!! throws if no payment
        // request was parsed. The coupon ids come from the fields that applyPromoCode sets.
        val updatePaymentRequest = UpdatePaymentRequestKt(payTmRequestParams!!.customerId, payTmRequestParams!!.orderId, matchId
                , payTmRequestParams!!.checksum, data, txnId, couponMasterId, userCouponMappingId, paymentRequestDetails?.planStartDate)
        if (paymentRequestDetails?.paymentFor == "GIFT_PRO") {
            updatePaymentRequest.giftPro = 1
            updatePaymentRequest.toUserId = giftProUserId
        }
        val call = NorviRex.apiClient.updatePaymentStatus(Utils.udid(this@MakePaymentActivityKt), NorviRex.getApp().accessToken, updatePaymentRequest)

        progressDialog = Utils.showProgress(this@MakePaymentActivityKt, true)
        ApiCallManager.enqueue("updatePaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                if (error != null) {
                    Logger.d("err $error")
                    showPaymentStatus(false, this@MakePaymentActivityKt.getString(R.string.payment_fail), error.message)
                    Utils.hideProgress(dialog)
                    return
                }

                Logger.d("updatePaymentRequest $baseResponse")
                paymentSuccessJson = baseResponse?.jsonObject
                // optInt returns 0 for a missing key, so the T-shirt message is used only when the
                // response explicitly sends 1.
                claimAnnumTshirt = paymentSuccessJson != null && paymentSuccessJson!!.optInt("is_claim_annum_tshirt") == 1
                planType = paymentSuccessJson?.optString("plan_type")
                // Success is shown only when txnId equals "TXN_SUCCESS", ignoring case. Any other
                // value, including null, shows the failure message even though the server accepted
                // the update.
                if (txnId.equals("TXN_SUCCESS", ignoreCase = true)) {
                    showPaymentStatus(true, this@MakePaymentActivityKt.getString(R.string.payment_successful),
                            if (claimAnnumTshirt) paymentSuccessJson?.optString("message_new") else paymentSuccessJson?.optString("message"))
                } else {
                    showPaymentStatus(false, this@MakePaymentActivityKt.getString(R.string.payment_fail), this@MakePaymentActivityKt.getString(R.string.payment_fail_msg))
                }
                Utils.hideProgress(dialog)
                // Set only after the server answers without error; the error path returns before
                // reaching this.
                updateRequest = true
            }
        })
    }

    fun applyPromoCode() {
        Utils.hideSoftKeyboard(this@MakePaymentActivityKt)
        // LIVE_STREAM and SCORE_TICKER use the VAS endpoint. Every other value, including a null
        // paymentFor, uses the plan endpoint.
        val call = when (paymentRequestDetails?.paymentFor) {
            "LIVE_STREAM", "SCORE_TICKER" ->
                NorviRex.apiClient.applyPromoCodeVAS(Utils.udid(this@MakePaymentActivityKt), NorviRex.getApp().accessToken, buildPromoRequest())
            else ->
                NorviRex.apiClient.applyPromoCode(Utils.udid(this@MakePaymentActivityKt), NorviRex.getApp().accessToken, buildPromoRequest())
        }

        progressDialog = Utils.showProgress(this@MakePaymentActivityKt, true)
        ApiCallManager.enqueue("applyPromoCode", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, responseHttp: BaseResponse?) {
                if (error != null) {
                    CommonUtilsKt.showBottomErrorBar(this@MakePaymentActivityKt, error.message)
                    Logger.d("err $error")
                    Utils.hideProgress(dialog)
                    return
                }

                // The response data must be a JsonObject, otherwise the cast throws. It is
                // converted to org.json so the opt* accessors can default missing keys.
                val response = responseHttp!!.data as JsonObject
                val jsonObject = JSONObject(response.toString())
                Logger.d("applyPromoCode $jsonObject")
                CommonUtilsKt.showBottomSuccessBar(this@MakePaymentActivityKt, jsonObject.optString("message").toString())
                findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lnrAppliedPromoCode).visibility = View.VISIBLE
                // The entered code must be copied before the next line clears the field.
                findViewById<TextView>(R.id.tvAppliedPromoCode).text = findViewById<EditText>(R.id.edtPromoCode).text.toString()
                findViewById<EditText>(R.id.edtPromoCode).setText("")
                findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPrice).text = (if (paymentRequestDetails?.currency.isNullOrEmpty()) getString(R.string.rupees) else paymentRequestDetails?.currency) + discountAmount
                isPromoApplied = true
                discountAmount = jsonObject.optString("discount_amount").toString()
                // Currency falls back to the rupees string when null or empty. For example,
                // currency "$" and discount_amount "499" show "$499".
                findViewById<TextView>(R.id.tvFinalPrice).text = (if (paymentRequestDetails?.currency.isNullOrEmpty()) getString(R.string.rupees) else paymentRequestDetails?.currency) + discountAmount
                // optInt gives 0 when the key is absent, so these ids become 0 rather than null
                // and are later sent as 0.
                couponMasterId = jsonObject.optInt("coupon_master_id")
                userCouponMappingId = jsonObject.optInt("user_coupon_mapping_id")
                couponCode = jsonObject.optString("invalid_payment_message")
                // Applying a promo unchecks and hides both the UPI and card subscription options.
                findViewById<CheckBox>(R.id.cbIsUPISubscription).isChecked = false
                findViewById<RelativeLayout>(R.id.rtlUPISubscription).visibility = View.GONE

                findViewById<CheckBox>(R.id.cbIsCardSubscription).isChecked = false
                findViewById<RelativeLayout>(R.id.rtlCardSubscription).visibility = View.GONE

                findViewById<TextView>(R.id.tvFinalPrice).setTextColor(ContextCompat.getColor(this@MakePaymentActivityKt, R.color.win_team))
                Utils.hideProgress(dialog)
            }
        })
    }
}
