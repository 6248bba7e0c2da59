package com.norvirex.norvirex.insights

import android.app.Dialog
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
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
import com.razorpay.ValidationListener
import com.tenbis.library.listeners.OnCreditCardStateChanged
import com.tenbis.library.models.CreditCard
import org.json.JSONObject

class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener,
    ProPlanSelectListener,
    OnCreditCardStateChanged {

    private var payTmRequestParams: PayTmRequestParams? = null
    var couponCode: String? = null
    private var creditCard: CreditCard? = null
    internal var dialog: Dialog? = null
    private var insightPricingPlanPayment: InsightPricingPlanPaymentKt? = null
    var razorpay: Razorpay? = null
    private var paymentScreenPlanData: PaymentScreenPlanData? = null
    private var paymentRequestDetails: PaymentRequestDetails? = null
    var proActiveOffersAdapterKt: ProActiveOffersAdapterKt? = null
    private var selectedUpiApp: UpiAppDetails? = null
    private var responseJson: JSONObject? = null
    private var paymentData: PaymentDataModel? = null
    private var otherVPA: String? = null
    private val requestCode: Int
    var walletsList: ArrayList<PaymentDataModel>? = null
    private var planType: String? = null
    private var paymentMethod: String? = null
    private var selectedPosition: Int = 0

    fun setupClickListeners() {
        findViewById<com.norvirex.android.view.Button>(R.id.btnCancel).setOnClickListener { view -> onCancelPaymentClick(view) }

        // Subscription toggle
        findViewById<com.norvirex.android.view.CheckBox>(R.id.cbIsUPISubscription).setOnCheckedChangeListener { button, b -> onSubscriptionToggled(button, b) }

        // Card section toggle
        findViewById<com.norvirex.android.view.TextView>(R.id.tvCreditDebitCards).setOnClickListener { view -> onToggleCardDetailsClick(view) }
        findViewById<com.norvirex.android.view.TextView>(R.id.tvWallets).setOnClickListener { view -> onToggleWalletsClick(view) }

        findViewById<com.norvirex.android.view.Button>(R.id.btnPayNow).setOnClickListener { view -> onPayNowButtonClick(view) }

        findViewById<com.norvirex.android.view.Button>(R.id.btnMakeCreditDebitCardPayment).setOnClickListener { view -> onPayWithCardClick(view) }

        findViewById<RecyclerView>(R.id.recyclerViewUPIOptions).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {

                // Guests are stopped before any selection or payment state changes. The wallet and
                // offer lists do the same.
                if(NorviRex.getApp().isGuestUser) {
                    showBottomWarningBar(this@MakePaymentActivityKt, getString(R.string.please_login_msg))
                    return
                }
                // The selection is stored before the manual VPA check, so that path keeps the
                // chosen entry as well.
                selectedUpiApp = upiAppsList?.get(position)
                // An entry with neither a package name nor an icon is the manual VPA option. It
                // opens the VPA sheet only when the contact fields validate, and it never starts a
                // payment directly.
                if (selectedUpiApp?.packageName.isNullOrEmpty() && selectedUpiApp?.iconBase64.isNullOrEmpty()) {
                    if (validateContactFields())
                        openEnterUPIBottomSheet()
                    return
                }
                onPaymentMethodSelected("upi")
                onPayNowClick()


            }
        })


        findViewById<RecyclerView>(R.id.recyclerViewWallets).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                if(NorviRex.getApp().isGuestUser) {
                    showBottomWarningBar(this@MakePaymentActivityKt, getString(R.string.please_login_msg))
                    return
                }
                paymentData = walletsList?.get(position)
                onPaymentMethodSelected("wallet")
                onPayNowClick()
            }
        })

        findViewById<LinearLayout>(R.id.lnrNetBanking).setOnClickListener { view -> onSelectBankClick(view) }
        // Offers
        findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                if(NorviRex.getApp().isGuestUser) {
                    showBottomWarningBar(this@MakePaymentActivityKt, getString(R.string.please_login_msg))
                    return
                }
                // Fills the promo field and then triggers the same path as tapping Apply, so
                // offers and typed codes are applied alike.
                findViewById<EditText>(R.id.edtPromoCode)
                    .setText(proActiveOffersAdapterKt?.data?.get(position)?.couponCode)
                proActiveOffersAdapterKt?.notifyDataSetChanged()
                findViewById<TextView>(R.id.tvApply).callOnClick()
            }
        })

        // Apply / remove coupon
        findViewById<TextView>(R.id.tvApply).setOnClickListener { view -> onApplyPromoClick(view) }
        findViewById<TextView>(R.id.tvRemove).setOnClickListener { view -> onRemovePromoClick(view) }

        findViewById<com.norvirex.android.view.Button>(R.id.btnAction).setOnClickListener { view -> onActionButtonClick(view) }

        findViewById<TextView>(R.id.tvChangePlan).setOnClickListener { view -> onPayUpiClick(view) }

    }





    /**
     * Builds the checkout options for the chosen method and submits them to Razorpay only after
     * its field validation passes.
     */
    fun startRazorpayPayment(paymentRequestDetails: PayTmRequestParams?, isRazorpaySubscription: Boolean) {
        try {
            val user = NorviRex.getApp().currentUser
            val options: JSONObject = JSONObject()
            options.put("amount", paymentRequestDetails?.amount)
            // Exactly one of subscription_id or order_id is sent, depending on the flag. With
            // org.json, a null value removes the key, so a missing id leaves that key out.
            if (isRazorpaySubscription)
                options.put("subscription_id", paymentRequestDetails?.subscriptionId)
            else
                options.put("order_id", paymentRequestDetails?.orderId)
            options.put("currency", paymentRequestDetails?.currency)
            // Falls back to the typed email, and below to the typed mobile, when the account value
            // is empty.
            options.put(
                "email",
                if (Utils.isEmptyString(user.email)) findViewById<EditText>(R.id.edtEmail).text.toString() else user.email
            )
            options.put(
                "contact",
                padNumberToTenDigits(
                    if (Utils.isEmptyString(user.mobile)) findViewById<EditText>(R.id.edtMobile).text.toString() else user.mobile
                )
            )
            options.put("method", paymentMethod)
            // Only these four methods add extra keys. Any other value sends just the method field.
            when (paymentMethod) {
                "upi" -> {
                    // A UPI app without a package name uses the collect flow with the typed VPA.
                    // An app with a package name is opened by intent instead.
                    if (selectedUpiApp?.packageName.isNullOrEmpty()) {
                        options.put("vpa", otherVPA)
                    } else {
                        options.put("_[flow]", "intent")
                        options.put("upi_app_package_name", selectedUpiApp?.packageName)
                    }
                }
                "card" -> {
                    options.put("card[name]", findViewById<EditText>(R.id.edtCardHolderName).text.toString())
                    options.put("card[number]", creditCard?.cardNumber)
                    options.put("card[expiry_month]", creditCard?.expiryMonth)
                    options.put("card[expiry_year]", creditCard?.expiryYear)
                    options.put("card[cvv]", creditCard?.cvv)
                }
                "wallet" -> {
                    // Wallet and net banking both read the selected item's code. Only the key name
                    // differs.
                    options.put("wallet", paymentData?.code)
                }
                "netbanking" -> {
                    options.put("bank", paymentData?.code)
                }
            }
            // A null or unknown paymentFor falls back to the Pro product name. GIFT_PRO also falls
            // into this default.
            val productName = when (this.paymentRequestDetails?.paymentFor) {
                "go_pro" -> {
                    getString(R.string.norvirex_pro)
                }
                "market_place" -> {
                    getString(R.string.norvirex_market)
                }
                "BUY_T_SHIRTS" -> {
                    getString(R.string.norvirex_pro_t_shirt)
                }
                "LIVE_STREAM" -> {
                    getString(R.string.menu_live_stream)
                }
                "SCORE_TICKER" -> {
                    getString(R.string.score_ticker)
                }

                "SUPER_SPONSOR" -> {
                    getString(R.string.super_sponsor)
                }

                else -> {
                    getString(R.string.norvirex_pro)
                }
            }
            options.put("description", productName)

            // Card number and CVV are kept out of the log
            val loggedOptions = JSONObject(options.toString())
            loggedOptions.remove("card[number]")
            loggedOptions.remove("card[cvv]")
            Logger.d("razorpay payment request ----$loggedOptions")

            // The web view is attached before validation but made visible only after validation
            // succeeds.
            razorpay?.setWebView(this.findViewById(R.id.paymentWebView))
            razorpay?.validateFields(options, object : ValidationListener {
                override fun onValidationSuccess() {
                    try {
                        //After this validation Success methods,
                        // Call razorpay.submit(options) method to initiate the payment flow.
                        findViewById<WebView>(R.id.paymentWebView).visibility = View.VISIBLE
                        // Payment results come back to this activity through
                        // PaymentResultWithDataListener.
                        razorpay?.submit(options, this@MakePaymentActivityKt)

                    } catch (e: Exception) {
                        // A failure in submit is only logged, and no message is shown to the user.
                        Logger.d("com.example", "Exception: ", e)
                    }
                }

                override fun onValidationError(error: Map<String, String>) {
                    Logger.d("com.exampleValidation failed: ${error["field"].toString()} ${error["description"].toString()}")

                    showBottomErrorBar(this@MakePaymentActivityKt, error["description"] ?: "")
                }
            })
        } catch (e: Exception) {
            // Any exception while building the options is shown to the user with its message.
            showBottomErrorBar(this, "Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    fun updateMarketPlacePayment(status: String, jsonObject: JsonObject) {
        // Each payTmRequestParams!! throws if the order params have not been set before this call.
        // A missing seller or item id is sent as "-1".
        val updatePaymentRequest = UpdatePaymentRequestKt(
            payTmRequestParams!!.customerId,
            payTmRequestParams!!.orderId,
            0,
            payTmRequestParams!!.checksum,
            jsonObject,
            status,
            paymentRequestDetails?.sellerOrJobUserId?.toString() ?: "-1",
            paymentRequestDetails?.marketPlaceOrJobOrTournamentId?.toString() ?: "-1",
            Utils.getCurrentDateByFormat("yyyy-MM-dd")
        )
        Logger.d("updateMarketPlacePaymentRequest $updatePaymentRequest")

        val call = NorviRex.apiClient.updateMarketPlacePaymentStatus(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            updatePaymentRequest
        )

        // Shown before the call is queued. Both response paths hide it.
        dialog = Utils.showProgress(this@MakePaymentActivityKt, true)
        ApiCallManager.enqueue("updatePaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")

                    // The error path returns before setUpdateRequest, so only a response without
                    // an error marks the update as done.
                    showPaymentStatus(false, getString(R.string.payment_fail), err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                Logger.d("updatePaymentRequest $baseResponse")
                val jsonObjectUpdate: JSONObject? = baseResponse?.jsonObject
                // Any status other than TXN_SUCCESS, in any case, shows the generic failure
                // message rather than the server's message.
                if (status.equals("TXN_SUCCESS", ignoreCase = true)) {
                    showPaymentStatus(
                        true,
                        getString(R.string.payment_successful),
                        jsonObjectUpdate?.optString("message")
                    )
                } else {
                    showPaymentStatus(
                        false,
                        getString(R.string.payment_fail),
                        getString(R.string.payment_fail_msg)
                    )
                }

                // Runs after both the success and failure messages, once the server has accepted
                // the update.
                setUpdateRequest(true)
                Utils.hideProgress(dialog)
            }
        })
    }

    fun routePaymentResponse(status: String, jsonObject: JsonObject) {

        // Matching is case-sensitive. A null or unlisted paymentFor matches no branch, so no
        // update is sent.
        when {
            paymentRequestDetails?.paymentFor.equals("go_pro", ignoreCase = false) -> {
                // The subscription update is used only when the method and its own checkbox agree,
                // UPI with the UPI box or card with the card box. Every other go_pro payment takes
                // the one-time update.
                if ((paymentMethod.equals("upi", ignoreCase = false) && findViewById<CheckBox>(R.id.cbIsUPISubscription).isChecked) || (paymentMethod.equals(
                        "card",
                        ignoreCase = false
                    ) && findViewById<CheckBox>(R.id.cbIsCardSubscription).isChecked)
                )
                    updateSubscriptionPayment(
                        jsonObject,
                        status.equals("TXN_SUCCESS", ignoreCase = false)
                    )
                else
                    sendPaymentUpdate(status, jsonObject)
            }
            paymentRequestDetails?.paymentFor.equals("BUY_T_SHIRTS", ignoreCase = false) -> {
                updateMarketPlacePayment2(status, jsonObject)
            }

            paymentRequestDetails?.paymentFor.equals("market_place", ignoreCase = false) -> {
                updateMarketPlacePayment(status, jsonObject)
            }

            paymentRequestDetails?.paymentFor.equals("GIFT_PRO", ignoreCase = false) -> {
                sendPaymentUpdate(status, jsonObject)
            }

            // Live stream and score ticker purchases share one update call.
            paymentRequestDetails?.paymentFor.equals(
                "LIVE_STREAM",
                ignoreCase = false
            ) || paymentRequestDetails?.paymentFor.equals("SCORE_TICKER", ignoreCase = false) -> {
                updateLiveStreamPayment(status, jsonObject)
            }

            paymentRequestDetails?.paymentFor.equals("SUPER_SPONSOR", ignoreCase = false) -> {
                updateSuperSponsorPayment(status, jsonObject)
            }
        }
    }

    fun updateProUserLocally() {
        // Throws if no user is logged in.
        val user = NorviRex.getApp().currentUser!!
        user.isPro = 1
        user.isValidDevice = 1
        user.proPlanType = planType
        // Both trial flags are cleared, so a paid plan replaces any trial state.
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putInteger("pref_is_trial_pro", 0)
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putInteger("pref_is_trial_check", 0)
        // The modified user is handed back to loginUser as JSON after all the fields above are
        // set.
        NorviRex.getApp().loginUser(user.toJson())
    }


}
