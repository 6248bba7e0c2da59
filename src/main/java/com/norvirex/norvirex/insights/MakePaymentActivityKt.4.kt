package com.norvirex.norvirex.insights

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.GridSpacingItemDecoration
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.CheckBox
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Country
import com.norvirex.norvirex.model.InsightPricingPlanPaymentKt
import com.norvirex.norvirex.model.PaymentDataModel
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.UpiAppDetails
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.razorpay.BaseRazorpay
import com.razorpay.PaymentResultWithDataListener
import com.tenbis.library.listeners.OnCreditCardStateChanged
import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener,
    ProPlanSelectListener, OnCreditCardStateChanged {
    private var matchId: Int = 0
    private var paymentRequestDetails: PaymentRequestDetails? = null
    internal var dialog: Dialog? = null
    private var planId: Int? = null
    private var planAmount: String? = null
    private var discountAmount: String? = null
    private var couponCode2: String? = null
    private var couponMasterId: Int? = null
    private var userCouponMappingId: Int? = null
    private var tagForEvent: String? = ""
    private var selectedUpiApp: UpiAppDetails? = null
    private var netBankingList: ArrayList<PaymentDataModel>? = null
    private var popularBankList: ArrayList<PaymentDataModel>? = null
    private var walletsList: ArrayList<PaymentDataModel>? = null

    fun premiumFeatureAddPaymentRequest(paymentId: Int?) {
        dialog = Utils.showProgress(this, true)
        val jsonObject = JsonObject()
        var call: Call<JsonObject>? = null
        // Only SUPER_SPONSOR, SCORE_TICKER and LIVE_STREAM build a request. For any other
        // paymentFor, including null, call stays null and the method returns at the check below.
        when (paymentRequestDetails?.paymentFor) {
            "SUPER_SPONSOR" -> {
                jsonObject.addProperty("plan_id", paymentRequestDetails?.planId)
                jsonObject.addProperty("payment_id", paymentId)
                jsonObject.addProperty("amount", paymentRequestDetails?.price)
                jsonObject.addProperty("sponsor_ids", paymentRequestDetails?.paymentForIds)
                jsonObject.addProperty("package_name", selectedUpiApp?.packageName)
                jsonObject.addProperty("tournament_id", paymentRequestDetails?.marketPlaceOrJobOrTournamentId)
                call = NorviRex.apiClient.addSuperSponsorPayment(
                    Utils.udid(this),
                    NorviRex.getApp().accessToken, jsonObject
                )
            }
            "SCORE_TICKER", "LIVE_STREAM" -> {
                jsonObject.addProperty("plan_id", paymentRequestDetails?.planId)
                jsonObject.addProperty("payment_id", paymentId)
                // Score ticker and live stream send discountAmount, which is the price after any
                // coupon. Super sponsor sends the plan price unchanged. The coupon ids travel with
                // the request so the server can match the discount.
                jsonObject.addProperty("amount", discountAmount)
                jsonObject.addProperty("match_id", matchId)
                jsonObject.addProperty("plan_type", paymentRequestDetails?.planType)
                jsonObject.addProperty("package_name", selectedUpiApp?.packageName)
                jsonObject.addProperty("coupon_master_id", couponMasterId)
                jsonObject.addProperty("user_coupon_mapping_id", userCouponMappingId)
                // A null matchCount counts as 0, so matches_count is sent only for a positive
                // count.
                if ((paymentRequestDetails?.matchCount ?: 0) > 0) {
                    jsonObject.addProperty("matches_count", paymentRequestDetails?.matchCount)
                }
                // Only SCORE_TICKER and LIVE_STREAM reach this branch, so anything not LIVE_STREAM
                // goes to the score ticker endpoint. Kotlin's String?.equals accepts a null
                // receiver.
                call = if (paymentRequestDetails?.paymentFor.equals("LIVE_STREAM")) {
                    NorviRex.apiClient.addLiveStreamPayment(
                        Utils.udid(this),
                        NorviRex.getApp().accessToken, jsonObject
                    )
                } else {
                    NorviRex.apiClient.addScoreTickerPayment(
                        Utils.udid(this),
                        NorviRex.getApp().accessToken, jsonObject
                    )
                }
            }
        }
        if (call == null) {
            return
        }
        Logger.d("premiumFeatureAddPaymentRequest $jsonObject")
        ApiCallManager.enqueue("premiumFeatureAddPaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // On an error the progress dialog is hidden and parsing is skipped.
                if (err != null) {
                    Logger.d("premiumFeatureAddPaymentRequest err $err")
                    showBottomErrorBar(this@MakePaymentActivityKt, err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                val responseObject = response?.jsonObject
                Logger.d("premiumFeatureAddPaymentRequest Response $responseObject")
                // A JSONException while parsing is only printed. The progress dialog is hidden on
                // the next line either way.
                try {
                    parsePayTmRequest(responseObject, false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    fun getNetBankingData(responseObj: JSONObject?) {
        val netBankingJson = responseObj?.optJSONObject("net_banking")
        findViewById<TextView>(R.id.tvNetBanking).text = netBankingJson?.optString("title")
        val lnrNetBanking = findViewById<LinearLayout>(R.id.lnrNetBanking)
        // The section starts visible only when is_enable is 1. It is hidden again below if both
        // bank lists are empty.
        lnrNetBanking.visibility = if (netBankingJson?.optInt("is_enable") == 1) View.VISIBLE else View.GONE
        val gson = Gson()
        if ((netBankingJson?.optJSONArray("popular_banks")?.length() ?: 0) > 0) {
            // The TypeToken keeps the generic element type so Gson builds PaymentDataModel items
            // instead of maps.
            val userListType: Type = object : TypeToken<ArrayList<PaymentDataModel>>() {}.type
            // When an array is missing or empty, the list keeps whatever it held from an earlier
            // call.
            popularBankList = gson.fromJson(netBankingJson?.optJSONArray("popular_banks").toString(), userListType)
        }
        if ((netBankingJson?.optJSONArray("banks")?.length() ?: 0) > 0) {
            val userListType: Type = object : TypeToken<ArrayList<PaymentDataModel>>() {}.type
            netBankingList = gson.fromJson(netBankingJson?.optJSONArray("banks").toString(), userListType)
        }
        if (popularBankList.isNullOrEmpty() && netBankingList.isNullOrEmpty()) {
            lnrNetBanking.visibility = View.GONE
        }
    }

    fun bindPriceDetails() {
        planId = paymentRequestDetails?.planId
        planAmount = paymentRequestDetails?.price
        // discountAmount starts equal to the plan price. With currency empty and price "499", both
        // price fields show R.string.rupees followed by "499".
        discountAmount = paymentRequestDetails?.price
        tagForEvent = paymentRequestDetails?.tagForEvent
        couponCode2 = paymentRequestDetails?.couponCode
        val tvFinalPrice = findViewById<TextView>(R.id.tvFinalPrice)
        val tvPrice = findViewById<TextView>(R.id.tvPrice)
        val tvPricePlanText = findViewById<TextView>(R.id.tvPricePlanText)
        val tvPlanNote = findViewById<TextView>(R.id.tvPlanNote)
        tvFinalPrice.text = (if (paymentRequestDetails?.currency.isNullOrEmpty())
            getString(R.string.rupees) else paymentRequestDetails?.currency) + discountAmount

        tvPrice.text =
                (if (paymentRequestDetails?.currency.isNullOrEmpty())
                    getString(R.string.rupees) else paymentRequestDetails?.currency) + discountAmount
        tvPricePlanText.text = paymentRequestDetails?.title
        tvPlanNote.text = paymentRequestDetails?.planNote
        tvPlanNote.visibility = if (paymentRequestDetails?.planNote.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Using "or" adds strike-through while keeping the existing paint flags, so repeated calls
        // change nothing more.
        tvPrice.paintFlags = tvPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    fun loadPaymentPlans() {
        val dialog = Utils.showProgress(this, true, false)
        ApiCallManager.enqueue("getPaymentScreenPlanData",
            NorviRex.apiClient.getPaymentScreenPlanData(Utils.udid(this),
                NorviRex.getApp().accessToken,
                paymentRequestDetails?.planId ?: 0,
                paymentRequestDetails?.isRenewPlan ?: 0
            ), PaymentScreenPlanDataCallback(dialog, this@MakePaymentActivityKt)
        )
    }

    fun bindUpiOptions(responseObj: JSONObject?) {
        val upiJson = responseObj?.optJSONObject("upi")
        // title is required here: getString throws JSONException when it is absent, unlike the
        // optString calls in the other sections.
        findViewById<TextView>(R.id.tvUpi).text = upiJson?.getString("title")
        // The list is cleared and refilled in place because the adapter created below holds this
        // same list.
        upiApps?.clear()
        upiJson?.let {
            // UPI apps on the device are listed only when UPI intent is enabled and UPI subscription is not selected
            if (upiJson.optInt("is_upi_intent_enable") == 1 && !findViewById<CheckBox>(R.id.cbIsUPISubscription).isChecked) {
                // Device apps arrive through the Razorpay callback, after the visibility check
                // below has already run.
                BaseRazorpay.getAppsWhichSupportUpi(this@MakePaymentActivityKt) { packageApps ->
                    onUpiAppsLoaded(packageApps)
                }
            }
            if (upiJson.optInt("is_upi_enable") == 1) {
                // The "Enter UPI" entry has empty second and third fields. It is added whenever
                // is_upi_enable is 1.
                upiApps?.add(UpiAppDetails("Enter UPI", "", ""))
            }
            findViewById<LinearLayout>(R.id.lnrUPIOptions).visibility =
                    if (upiApps.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // The adapter and grid decoration are set up once. Later calls only notify the adapter, so
        // spacing decorations do not stack.
        if (upiAppsAdapter == null) {
            upiAppsAdapter =
                    UPIAppsAdapterKt(R.layout.raw_upi_apps, upiApps, packageManager)
            val spacingInPixels = resources.getDimensionPixelSize(R.dimen.dp_12)
            val recyclerViewUPIOptions = findViewById<RecyclerView>(R.id.recyclerViewUPIOptions)
            // The spacing is for a 4-column grid, with edge spacing included.
            recyclerViewUPIOptions.addItemDecoration(GridSpacingItemDecoration(4, spacingInPixels, true, 0))
            recyclerViewUPIOptions.adapter = upiAppsAdapter
        } else {
            upiAppsAdapter?.notifyDataSetChanged()
        }
    }

    fun loadPaymentScreenSetting() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getPaymentScreenSetting",
            NorviRex.apiClient.getPaymentScreenSetting(
                Utils.udid(this), NorviRex.getApp().accessToken
            ), PaymentScreenSettingCallback(dialog, this@MakePaymentActivityKt)
        )
    }

    fun loadProActiveOffers() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getProActiveOffers",
            NorviRex.apiClient.getProActiveOffers(Utils.udid(this), NorviRex.getApp().accessToken
            ), ProActiveOffersCallback(dialog, this@MakePaymentActivityKt)
        )
    }

    fun bindWalletOptions(responseObj: JSONObject?) {
        val walletsJson = responseObj?.optJSONObject("wallets")
        findViewById<TextView>(R.id.tvWallets).text = walletsJson?.optString("title")
        val lnrWallets = findViewById<LinearLayout>(R.id.lnrWallets)
        lnrWallets.visibility = if (walletsJson?.optInt("is_enable") == 1) View.VISIBLE else View.GONE
        val gson = Gson()
        val walletJsonArray = walletsJson?.optJSONArray("wallets")
        // A missing or empty wallets array leaves walletsList unchanged. If it is still empty, the
        // section is hidden.
        if (walletJsonArray != null && walletJsonArray.length() > 0) {
            val userListType: Type = object : TypeToken<ArrayList<PaymentDataModel>>() {}.type
            walletsList = gson.fromJson(walletJsonArray.toString(), userListType)
        }

        if (walletsList.isNullOrEmpty()) {
            lnrWallets.visibility = View.GONE
        }

        val walletsAdapter =
                PaymentDataAdapterKt(R.layout.raw_upi_apps, walletsList)
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.dp_12)
        val recyclerViewWallets = findViewById<RecyclerView>(R.id.recyclerViewWallets)
        recyclerViewWallets.addItemDecoration(GridSpacingItemDecoration(4, spacingInPixels, true, 0))
        recyclerViewWallets.adapter = walletsAdapter
    }

    fun loadProDrawerPlans() {
        // Plans already held in pricingPlanPayment are shown directly, with no network call.
        if (pricingPlanPayment != null) {
            openPlanBottomSheet(pricingPlanPayment)
        } else {
            val dialog = Utils.showProgress(this, true)
            ApiCallManager.enqueue(
                "getProDrawerPlanData",
                NorviRex.apiClient.getProDrawerPlanData(
                    Utils.udid(this),
                    NorviRex.getApp().accessToken,
                    paymentRequestDetails?.isRenewPlan ?: 0
                ), ProDrawerPlanDataCallback(dialog, this@MakePaymentActivityKt)
            )
        }
    }

    fun sharePaymentReceipt() {
        // Any exception from building the bitmap or showing the sheet is printed, and no share
        // sheet appears.
        try {
            val shareBottomSheetFragment = ShareBottomSheetFragment.newInstance(createShareBitmap())
            val args = Bundle()
            args.putString("extra_share_type", "image/*")
            args.putString("dialog_title", "Share via")
            args.putString("extra_share_text", screenShareText)
            args.putBoolean("extra_is_share", true)
            args.putString("extra_share_content_type", getString(R.string.pro))
            args.putString("extra_share_content_name", getString(R.string.pro))
            shareBottomSheetFragment.arguments = args
            shareBottomSheetFragment.show(supportFragmentManager, shareBottomSheetFragment.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var screenShareText: String? = null

    fun buildPromoRequest(): JsonObject {
        val jsonObject = JsonObject()
        // The coupon code is read as typed, with no trimming, and may be empty.
        jsonObject.addProperty("coupon_code", findViewById<EditText>(R.id.edtPromoCode).text.toString())
        // The promo check sends planAmount, the undiscounted plan price, not discountAmount.
        jsonObject.addProperty("amount", planAmount)
        jsonObject.addProperty("plan_id", planId)
        jsonObject.addProperty("type", paymentRequestDetails?.paymentFor)
        return jsonObject
    }

    fun checkStoragePermissionAndShare() {

        // Below API 23 storage permission is granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //share receipt
            sharePaymentReceipt()
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                //share receipt
                sharePaymentReceipt()
            } else {
                // When permission is not granted, a permission dialog is shown. Its button is
                // routed to onRequestStoragePermissionClick rather than sharing directly.
                val onClickListener = View.OnClickListener { view -> onRequestStoragePermissionClick(view) }
                Utils.showNewPermission(this@MakePaymentActivityKt, R.drawable.files_graphic,
                    getString(R.string.permission_title), getString(R.string.file_permission_msg),
                    getString(R.string.im_ok), getString(R.string.not_now), onClickListener, false
                )
            }
        }
    }

    /**
     * This starts as an empty list so the UPI adapter always gets a non-null list to bind.
     */
    private var upiApps: ArrayList<UpiAppDetails>? = arrayListOf()
    private var upiAppsAdapter: UPIAppsAdapterKt? = null
    private var pricingPlanPayment: InsightPricingPlanPaymentKt? = null
    private var country: Country? = null
    private var responseJson: JSONObject? = null

}
