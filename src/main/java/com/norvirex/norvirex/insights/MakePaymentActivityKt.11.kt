package com.norvirex.norvirex.insights

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.PaymentDataModel
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.PaymentScreenPlanData
import com.norvirex.norvirex.model.ProPlanItem
import com.norvirex.norvirex.model.UpiAppDetails
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.orhanobut.logger.Logger
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.razorpay.Razorpay
import com.tenbis.library.listeners.OnCreditCardStateChanged
import com.tenbis.library.models.CreditCard
import kotlinx.android.synthetic.main.activity_make_payment.*
import org.json.JSONException
import org.json.JSONObject

class MakePaymentActivityKt : com.norvirex.norvirex.BaseActivity(), PaymentResultWithDataListener, ProPlanSelectListener,
        OnCreditCardStateChanged {

    val requestCode = 0
    var isPromoApplied: Boolean=false
    var razorpay: Razorpay? = null
    var paymentId: Int = -1
    var paymentMethod: String? = null
    var matchId: Int = 0
    var selectedPosition: Int = 0
    var retryCount: Int = 0
    var minLength: Int = 0
    var paymentData: PaymentDataModel? = null
    var paymentRequestDetails: PaymentRequestDetails? = null
    var selectedUpiApp: UpiAppDetails? = null
    var responseJson: JSONObject? = null
    var paymentSuccessJson: JSONObject? = null
    var updateRequest: Boolean = false

    var planData: PaymentScreenPlanData? = null
    var progressDialog: Dialog? = null
    var contentView: View? = null
    var creditCard: CreditCard? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_payment)
        FirebaseHelper.getInstance(this)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f

        initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                // The bank picker is matched by requestCode 0. Every other request code goes to
                // Razorpay, and only results with RESULT_OK are handled at all.
                paymentData = data?.extras?.get("selectedBank") as PaymentDataModel?
                onPaymentMethodSelected("netbanking")
                onPayNowClick()
            } else {
                razorpay?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onBackPressed() {
        Logger.d("onPaymentError ---")
        // While the gateway web view is showing, Back only hides it and passes the event to
        // Razorpay. The screen stays open.
        if (paymentWebView.visibility != View.VISIBLE) {
            // A result is set only when updateRequest is true. Otherwise the caller gets no
            // result.
            if (updateRequest) {
                val intent = Intent()
                // This comparison is case-sensitive. If paymentRequestDetails is null, the check
                // is false.
                if (paymentRequestDetails?.paymentFor.equals("market_place")) {
                    if (btnAction.text.toString()
                                    .equals(getString(R.string.btn_post_your_first_ad), true)
                    ) {
                        intent.putExtra("hasAddOption", true)
                    } else if (btnAction.text.toString()
                                    .equals(getString(R.string.btn_take_me_to_market_place), true)
                    ) {
                        intent.putExtra("is_market_place", true)
                    }
                } else if (paymentRequestDetails?.paymentFor.equals(
                                "LIVE_STREAM",
                                false
                        )
                ) {
                    intent.putExtra("extra_is_start_streaming", false)
                    // optInt gives 0 when the key is absent. The extra is null when
                    // paymentSuccessJson is null.
                    intent.putExtra(
                            "extra_transaction_id",
                            paymentSuccessJson?.optInt("streaming_paid_transaction_id")
                    )
                    intent.putExtra(
                            "extra_streaming_purchased_plan_inning",
                            paymentSuccessJson?.optInt("live_streaming_purchased_plan_inning")
                    )
                }
                setResult(Activity.RESULT_OK, intent)
            }
            Utils.finishActivitySlide(this)
        } else {
            paymentWebView.visibility = View.GONE
            razorpay?.onBackPressed()
        }
    }

    override fun onCreditCardCvvValid(cvv: String) {
        edtCardHolderName.requestFocus()
    }

    override fun onCreditCardValid(creditCard: CreditCard) {
        Logger.d("onCreditCardValid ---")
        this.creditCard = creditCard
    }

    override fun onInvalidCardTyped() {
        Logger.d("onInvalidCardTypedb ---")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun onPayNowClick() {
        // Nothing runs until validation passes. The email and mobile updates are sent only for
        // fields that are shown.
        if (validateContactFields()) {
            if (lnrEmail?.visibility == View.VISIBLE) {
                updateUserProfile()
            }
            if (lnrMobile?.visibility == View.VISIBLE) {
                updateUserMobile()
            }
            // A paymentFor value not listed here, or a null one, does nothing after validation.
            when (paymentRequestDetails?.paymentFor) {
                "SCORE_TICKER", "LIVE_STREAM", "SUPER_SPONSOR" -> {
                    proceedWithPaymentSuccessFlow()
                }
                "go_pro" -> {
                    proceedWithSubscriptionPayment()
                }
                "market_place" -> {
                    startMarketPlaceGatewaySelection()
                }
                "BUY_T_SHIRTS" -> {
                    proceedWithNativeCheckout()
                }
                "GIFT_PRO" -> {
                    proceedWithPaymentGateway()
                }
            }
        }
    }

    override fun onPaymentError(errorCode: Int, error: String?, response: PaymentData) {
        paymentWebView?.visibility = View.GONE

        Logger.d("onPaymentError $errorCode  Strig $error")
        Logger.d("Error data " + response.data)
        // This empty object is kept when the error text is not a JSON object, including a null
        // error, which becomes the text "null". The failed cast is caught below.
        var jsonObject = JsonObject()
        try {
            jsonObject = JsonParser().parse(error.toString()) as JsonObject
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // STATUS and TXNID are written last, so they replace any same-named keys from the gateway.
        // Both paths pass routePaymentResponse the same keys.
        jsonObject.addProperty("STATUS", "TXN_FAILURE")
        jsonObject.addProperty("TXNID", "")
        routePaymentResponse("TXN_FAILURE", jsonObject)
    }

    fun onPaymentMethodSelected(paymentMethod: String) {
        this.paymentMethod = paymentMethod
        // paymentId is always 2, whatever the method string is. Any call to this counts as a
        // chosen method for validateContactFields.
        paymentId = 2
    }

    override fun onPaymentSuccess(razorpayPaymentId: String?, response: PaymentData) {
        paymentWebView?.visibility = View.GONE
        Logger.d("success $razorpayPaymentId")
        Logger.d("success data " + response.data)
        val json = JsonParser().parse(response.data.toString()) as JsonObject
        json.addProperty("STATUS", "TXN_SUCCESS")
        json.addProperty("TXNID", razorpayPaymentId)
        routePaymentResponse("TXN_SUCCESS", json)
    }

    override fun onPlanSelect(proPlanItem: ProPlanItem?) {
        // Picking the plan that is already active changes nothing.
        if (paymentRequestDetails?.planId != proPlanItem?.planId) {

            // The promo is removed before the price changes.
            if (isPromoApplied)
                tvRemove.callOnClick()

            // For example, "A_B" becomes "A + B".
            paymentRequestDetails?.title = proPlanItem?.title?.replace("_", " + ")
            paymentRequestDetails?.planId = proPlanItem?.planId
            // Upgrades are charged the discounted price. Every other case is charged the actual
            // price.
            paymentRequestDetails?.price =
                    if (paymentRequestDetails?.isUpgradePlan() == 1) proPlanItem?.discountedPrice
                    else proPlanItem?.actualPrice
            paymentRequestDetails?.planNote = proPlanItem?.note

            bindPriceDetails()
            loadPaymentPlans()
            // This reapplies the current method, or "" if there is none. paymentId is then 2 even
            // if no method was picked before.
            onPaymentMethodSelected(paymentMethod ?: "")
            updateActiveOffers()
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 102) {
            // The permission state is checked again rather than read from grantResults.
            if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                // permission granted
                sharePaymentReceipt()
            } else {
                showBottomErrorBar(getString(R.string.permission_not_granted))
            }
        }
    }

    override fun onStop() {
        // Only these named calls are cancelled when the screen stops.
        ApiCallManager.cancelCall("getUserPaymentDetails")
        ApiCallManager.cancelCall("removeRegisteredDevice")
        ApiCallManager.cancelCall("premiumFeatureAddPaymentRequest")
        super.onStop()
    }


    fun openEnterUPIBottomSheet() {
        val enterUPIBottomSheetFragmentKt = EnterUPIBottomSheetFragmentKt.newInstance(razorpay)
        enterUPIBottomSheetFragmentKt.show(supportFragmentManager, enterUPIBottomSheetFragmentKt.tag)
    }

    fun validateContactFields(): Boolean {
        // paymentId starts at -1, which means no method has been chosen yet.
        if (paymentId < 0) {
            showBottomErrorBar(getString(R.string.error_select_payment_method))
            return false
        }

        // The checks run in order: method, email present, email valid, mobile present, mobile
        // length. The first failure focuses its field, scrolls to it and stops. Fields that are
        // hidden are skipped.
        if (lnrEmail.visibility == View.VISIBLE && !Utils.isEmpty(edtEmail)) {
            edtEmail.requestFocus()
            scrollToPaymentView(lnrEmail)
            showBottomErrorBar(getString(R.string.error_enter_email))
            return false
        }

        if (lnrEmail.visibility == View.VISIBLE && !Utils.isEmailValid(edtEmail.text.toString())) {
            edtEmail.requestFocus()
            scrollToPaymentView(lnrEmail)
            showBottomErrorBar(getString(R.string.error_please_enter_valid_email))
            return false
        }

        // The error appears when Utils.isEmpty returns false, the same as for email.
        if (lnrMobile.visibility == View.VISIBLE && !Utils.isEmpty(edtMobile)) {
            edtMobile.requestFocus()
            scrollToPaymentView(lnrMobile)
            showBottomErrorBar(getString(R.string.error_enter_mobile))
            return false
        }

        // The mobile length must lie between minLength and retryCount, inclusive. For example,
        // with minLength 10 and retryCount 10, only exactly 10 characters pass.
        if (lnrMobile.visibility == View.VISIBLE && (edtMobile.text.toString().length > retryCount || edtMobile.text.toString().length < minLength)
        ) {
            edtMobile.requestFocus()
            scrollToPaymentView(lnrMobile)
            showBottomErrorBar(getString(R.string.error_please_enter_valid__phone_number))
            return false
        }

        return true
    }

    fun validateCardFields(): Boolean {
        Utils.hideSoftKeyboard(this)

        // Card fields are checked in this order: number, expiry, CVV, holder name. Focus goes to
        // the first one that fails.
        if (!compactCardInput.cardNumberValid) {
            showBottomErrorBar(getString(R.string.enter_valid_card_number))
            compactCardInput.cardNumberInput.requestFocus()
            return false
        }

        if (!compactCardInput.cardDateValid) {
            showBottomErrorBar(getString(R.string.enter_valid_expiry_date))
            compactCardInput.cardExpirationDateInput.requestFocus()
            return false
        }

        if (!compactCardInput.cardCvvValid) {
            showBottomErrorBar(getString(R.string.enter_valid_cvv))
            compactCardInput.cardCvvNumberInput.requestFocus()
            return false
        }

        // The holder-name error appears when Utils.isEmpty returns false.
        if (!Utils.isEmpty(edtCardHolderName)) {
            showBottomErrorBar(getString(R.string.enter_card_holder_name))
            edtCardHolderName.requestFocus()
            return false
        }

        return true
    }

    fun submitPaymentRequest() {
        // The progress dialog is hidden on both the error and success paths. A JSONException from
        // parsing is printed, and the dialog is still hidden.
        progressDialog = Utils.showProgress(this, true)
        val jsonObject = JsonObject()
        jsonObject.addProperty("payment_id", paymentId)
        // Gson stores a null price or package name as JSON null.
        jsonObject.addProperty("amount", paymentRequestDetails?.price)
        jsonObject.addProperty("package_name", selectedUpiApp?.packageName)
        Logger.d("AddPaymentRequestKt $jsonObject")
        ApiCallManager.enqueue(
                "AddPaymentRequestKt",
                NorviRex.apiClient.addTshirtPayment(
                        Utils.udid(this),
                        NorviRex.getApp().accessToken,
                        jsonObject
                ), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(getDialog())
                    return
                }
                val responseObject = response?.jsonObject
                Logger.d("AddPaymentRequestKt $responseObject")
                try {
                    parsePayTmRequest(responseObject, false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Utils.hideProgress(getDialog())
            }
        })
    }

    fun checkEmailPresent(): Boolean {
        // Guests are never asked for an email. A signed-in user with no email sees the field, and
        // this returns false.
        if (!NorviRex.getApp().isGuestUser && Utils.isEmptyString(NorviRex.getApp()
                        .currentUser.email)
        ) {
            lnrEmail.visibility = View.VISIBLE
            return false
        } else {
            lnrEmail.visibility = View.GONE
        }

        return true
    }
}
