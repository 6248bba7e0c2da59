package com.norvirex.norvirex.insights

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.Utils
import com.norvirex.android.view.EditText
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.UpdateProfileRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.InsightPricingPlanPaymentKt
import com.norvirex.norvirex.model.PayTmRequestParams
import com.norvirex.norvirex.model.PaymentDataModel
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.PaymentScreenPlanData
import com.norvirex.norvirex.model.UpdatePaymentRequestKt
import com.norvirex.norvirex.model.UpiAppDetails
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.razorpay.PaymentResultWithDataListener
import com.razorpay.Razorpay
import com.tenbis.library.listeners.OnCreditCardStateChanged
import java.util.ArrayList
import org.json.JSONObject

class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener, ProPlanSelectListener, OnCreditCardStateChanged {
    var razorpay: Razorpay? = null
    internal var payTmRequestParams: PayTmRequestParams? = null
    var paymentScreenPlanData: PaymentScreenPlanData? = null
    var paymentRequestDetails: PaymentRequestDetails? = null
    internal var paymentSuccessJson: JSONObject? = null
    var isUpdateRequest: Boolean = false
    var proActiveOffersAdapterKt: ProActiveOffersAdapterKt? = null
    private var paymentId: Int = 0
    var isUPIIntentEnable: Int = 0
    private var responseJson: JSONObject? = null
    private var planId: Int? = null
    var tagForEvent: String? = null
    private var claimAnnumTshirt: Boolean = false
    private var planType: String? = null
    var paymentMethod: String? = null
    internal var minLength: Int = 0
    internal var maxLength: Int = 0
    internal var dialog: Dialog? = null
    var pricingPlanPaymentKt: InsightPricingPlanPaymentKt? = null
    var matchId: Int = 0
    var giftProUserId: Int = 0
    var otherVPA: String? = null
    val REQUEST_SELECT_BANK: Int
    var upiAppsList: ArrayList<UpiAppDetails>? = null
    var banksList: ArrayList<PaymentDataModel>? = null
    var popularBanksList: ArrayList<PaymentDataModel>? = null
    var walletsList: ArrayList<PaymentDataModel>? = null
    var couponCode: String? = null

    /**
     * Reports the gateway result for a subscription. The caller's payload is changed in place to
     * carry plan_id; with a null payload nothing is added and null is sent.
     */
    fun updateSubscriptionPayment(payloadJsonObject: JsonObject?, isSuccess: Boolean) {
        payloadJsonObject?.addProperty("plan_id", planId)
        var call = NorviRex.apiClient.updateSubscriptionPaymentStatus(Utils.udid(this), NorviRex.getApp().accessToken, payloadJsonObject)
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updateSubcriptionPaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                Logger.d("updateSubcriptionPaymentRequest $baseResponse")
                // A successful response may carry "is_claim_annum_tshirt"; a value of 1 switches
                // the success text from "message" to "message_new".
                paymentSuccessJson = baseResponse!!.jsonObject
                claimAnnumTshirt = paymentSuccessJson != null && paymentSuccessJson!!.optInt("is_claim_annum_tshirt") == 1
                planType = paymentSuccessJson?.optString("plan_type")
                if (isSuccess) {
                    showPaymentStatus(true, getString(R.string.payment_successful), if (claimAnnumTshirt) paymentSuccessJson?.optString("message_new") else paymentSuccessJson?.optString("message"))
                    updateProUserLocally()
                } else
                    showPaymentStatus(false, getString(R.string.payment_fail), getString(R.string.payment_fail_msg))
                // Set after any server reply, success or not. The error branch returns before
                // this, so a failed call leaves it unchanged.
                isUpdateRequest = true
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Builds the super-sponsor update from the PayTm parameters and the request details. Missing
     * parameters are sent as null properties rather than stopping the call.
     */
    fun updateSuperSponsorPayment(status: String?, response: JsonObject?) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("cust_id", payTmRequestParams?.customerId)
        jsonObject.addProperty("payment_transaction_id", payTmRequestParams?.paymentTransactionId)
        jsonObject.addProperty("order_id", payTmRequestParams?.orderId)
        jsonObject.add("payment_response", response)
        jsonObject.addProperty("plan_id", paymentRequestDetails?.planId)
        jsonObject.addProperty("payment_id", paymentId)
        jsonObject.addProperty("tournament_id", paymentRequestDetails?.marketPlaceOrJobOrTournamentId)
        jsonObject.addProperty("status", status)
        Logger.d("updateSuperSponsorPayment $jsonObject")
        var call = NorviRex.apiClient.updateSuperSponsorPayment(Utils.udid(this), NorviRex.getApp().accessToken, jsonObject)
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updateSuperSponsorPayment", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("updateSuperSponsorPaymenterr $err")
                    showPaymentStatus(false, getString(R.string.payment_fail), err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                Logger.d("updateLiveStreamPayment Response $baseResponse")
                paymentSuccessJson = baseResponse!!.jsonObject

                // Only "TXN_SUCCESS", in any letter case, counts as paid; a null status falls to
                // the failure message.
                if (status.equals("TXN_SUCCESS", true)) {
                    showPaymentStatus(true, getString(R.string.payment_successful), paymentSuccessJson?.optString("message"))
                    // Unlike the other update calls, this flag is set only when the transaction
                    // succeeded.
                    isUpdateRequest = true
                } else
                    showPaymentStatus(false, getString(R.string.payment_fail), getString(R.string.payment_fail_msg))
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * payTmRequestParams must already be set, since it is dereferenced with !!. A missing seller
     * or item id is sent as "-1". The date goes out as yyyy-MM-dd, e.g. "2024-03-09".
     */
    fun updateMarketPlacePayment2(status: String?, response: JsonObject?) {
        val request = UpdatePaymentRequestKt(payTmRequestParams!!.customerId, payTmRequestParams!!.orderId, 0, payTmRequestParams!!.checksum, response, status, paymentRequestDetails?.sellerOrJobUserId?.toString() ?: "-1", paymentRequestDetails?.marketPlaceOrJobOrTournamentId?.toString() ?: "-1", Utils.getCurrentDateByFormat("yyyy-MM-dd"))
        Logger.d("updateMarketPlacePaymentRequest $request")
        var call = NorviRex.apiClient.updateTShirtPaymentStatus(Utils.udid(this), NorviRex.getApp().accessToken, request)
        // Each update call replaces the shared dialog field, so hideProgress closes only the most
        // recent progress dialog.
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updatePaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showPaymentStatus(false, getString(R.string.payment_fail), err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                Logger.d("updatePaymentRequest $baseResponse")
                val jsonObject = baseResponse!!.jsonObject

                if (status.equals("TXN_SUCCESS", true)) {
                    showPaymentStatus(true, getString(R.string.payment_successful), jsonObject.optString("message"))
                } else
                    showPaymentStatus(false, getString(R.string.payment_fail), getString(R.string.payment_fail_msg))
                isUpdateRequest = true
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * color is a color resource id, not an ARGB value. typefaceName is an asset path, and the font
     * is loaded from assets on every call.
     */
    fun getPaint(color: Int, fontSize: Float, typefaceName: String): Paint {
        val custom_font = Typeface.createFromAsset(assets, typefaceName)
        val paint = Paint()
        paint.color = ContextCompat.getColor(this, color)
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = custom_font
        paint.textSize = fontSize
        return paint
    }

    /**
     * The framework can call this before onCreate, so it is also where paymentRequestDetails is
     * first read from the "extra_payment_details" intent extra. Market-place payments get their
     * own theme, applied with force=true so it overrides the base style.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        theme.apply {
            if (intent != null && intent.hasExtra("extra_payment_details")) {
                paymentRequestDetails = intent.extras?.get("extra_payment_details") as PaymentRequestDetails?
            }
            // The match is case-sensitive, and a null paymentFor never matches, leaving the
            // default theme.
            if (paymentRequestDetails?.paymentFor.equals("market_place", false)) {
                applyStyle(R.style.AppThemeMarketPlace_NoActionBar, true)
            }
        }
        return theme
    }

    /**
     * Does nothing when no user is signed in. Only the email comes from the screen. The other
     * profile fields are resent from the cached user, with ids turned into strings.
     */
    fun updateUserApiCall() {
        val user = NorviRex.getApp().currentUser
        if (user != null) {
            val request = UpdateProfileRequest(user.userId, user.name, user.cityId.toString(),
                    findViewById<EditText>(R.id.edtEmail).text.toString(), user.pkPlayingRoleId.toString(), user.battingHand, user.pkBowlingTypeId.toString(), user.dob, user.gender)
            ApiCallManager.enqueue("update_user", NorviRex.apiClient.updateUserProfile(Utils.udid(this), NorviRex.getApp().accessToken, request), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                    if (err != null) {
                        Logger.d("update_user err $err")
                        showBottomErrorBar(err.message)
                        return
                    }
                    Logger.d("update_user $baseResponse")
                }
            })
        }
    }

    /**
     * Sends the number typed on screen with the signed-in user's stored country code. It shares
     * the "update_user" tag with updateUserApiCall.
     */
    fun updateUserMobileNumber() {
        val jsonObject = JsonObject()
        val user = NorviRex.getApp().currentUser
        if (user != null) {
            jsonObject.addProperty("country_code", user.countryCode)
            jsonObject.addProperty("mobile", findViewById<EditText>(R.id.edtMobile).text.toString())
            Logger.d("updateUserMobileNumber $jsonObject")
            ApiCallManager.enqueue("update_user", NorviRex.apiClient.updateUserMobileNumber(Utils.udid(this), NorviRex.getApp().accessToken, jsonObject), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                    if (err != null) {
                        Logger.d("update_user err $err")
                        showBottomErrorBar(err.message)
                        return
                    }
                    Logger.d("update_user $baseResponse")
                }
            })
        }
    }
}
