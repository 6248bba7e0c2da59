package com.norvirex.norvirex.insights

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Country
import com.norvirex.norvirex.model.InsightPricingPlanPaymentKt
import com.norvirex.norvirex.model.PayTmRequestParams
import com.norvirex.norvirex.model.PaymentDataModel
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.PaymentScreenPlanData
import com.norvirex.norvirex.model.PromoCodeModel
import com.norvirex.norvirex.model.UpiAppDetails
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.norvirex.user.ClaimTShirtActivityKt
import com.orhanobut.logger.Logger
import com.razorpay.ApplicationDetails
import com.razorpay.PaymentResultWithDataListener
import com.razorpay.Razorpay
import com.tenbis.library.listeners.OnCreditCardStateChanged
import com.tenbis.library.models.CreditCard
import com.tenbis.library.views.CompactCreditCardInput
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Payment screen that receives Razorpay results, plan selection and card-input state changes. The
 * companion functions are view handlers that take the activity as their first argument and work
 * directly on its private fields.
 */
class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener, ProPlanSelectListener, OnCreditCardStateChanged {
    private var selectedUpiApp: UpiAppDetails? = null
    private var responseJson: JSONObject? = null
    private var paymentData: PaymentDataModel? = null
    private var upiAppsAdapter: UPIAppsAdapterKt? = null
    private var otherVPA: String? = null
    /**
     * Request code for the bank list screen. Its result is matched against this value.
     */
    private val requestCode: Int = 1
    private var promoCodes: ArrayList<PromoCodeModel>? = ArrayList()
    private var planId: Int? = 0
    private var upiApps: ArrayList<UpiAppDetails>? = ArrayList()
    private var banksList: ArrayList<PaymentDataModel>? = ArrayList()
    private var popularBanksList: ArrayList<PaymentDataModel>? = ArrayList()
    private var walletsList: ArrayList<PaymentDataModel>? = ArrayList()
    private var planAmount: String? = ""
    private var planType: String? = ""
    private var discountAmount: String? = ""

    private var isPromoApplied: Boolean = false

    /**
     * -1 means no coupon is applied. onRemovePromoClick resets both ids to this value.
     */
    private var couponMasterId: Int? = -1
    private var claimAnnumTshirt: Boolean = true
    private var userCouponMappingId: Int? = -1
    private var couponCode: String? = ""
    private var tagForEvent: String? = ""
    private var couponCode2: String? = ""
    private var updateRequest: Boolean = false
    private var paymentMethod: String? = ""
    private var screenShareText: String? = ""
    private var payTmRequestParams: PayTmRequestParams? = null
    private var contentView: View? = null

    private var retryCount: Int = 10
    private var minLength: Int = 10

    private var paymentErrorMessage: String? = null
    private var creditCard: CreditCard? = null
    var country: Country? = null
    private var progressDialog: Dialog? = null
    private var pricingPlanPayment: InsightPricingPlanPaymentKt? = null
    private var razorpay: Razorpay? = null
    private var planData: PaymentScreenPlanData? = null
    private var paymentRequestDetails: PaymentRequestDetails? = null
    private var proActiveOffersAdapter: ProActiveOffersAdapterKt? = null
    private var paymentId = 0
    private var matchId = 0
    private var giftProUserId = 0
    private var paymentSuccessJson: JSONObject? = null
    private var upiIntentEnable = 0

    companion object {
        fun newInstance(): MakePaymentActivityKt {
            return MakePaymentActivityKt()
        }

        /**
         * Only btnPositive acts. The result is set before the store page opens and the activity
         * finishes, so the caller receives the streaming extras. Each optInt gives 0 when its key
         * is absent from paymentSuccessJson.
         */
        fun openStreamingAppDownload(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (v.id == com.norvirex.stpl.R.id.btnPositive) {
                FirebaseHelper.getInstance(makePaymentActivityKt).logEvent("ch_live_stream_download_app_button_click")
                val returnIntent = Intent().apply {
                    putExtra("extra_is_start_streaming", true)
                    putExtra("extra_transaction_id", makePaymentActivityKt.paymentSuccessJson?.optInt("streaming_paid_transaction_id"))
                    putExtra("extra_streaming_purchased_plan_inning", makePaymentActivityKt.paymentSuccessJson?.optInt("live_streaming_purchased_plan_inning"))
                }
                makePaymentActivityKt.setResult(Activity.RESULT_OK, returnIntent)
                makePaymentActivityKt.startActivity(Intent(Intent.ACTION_VIEW, makePaymentActivityKt.getString(R.string.app_playstore_streaming_url).toUri()))
                makePaymentActivityKt.finish()
            }
        }

        /**
         * The Pro landing screen opens only for a logged-in user with a valid device. RESULT_OK
         * and finish happen on every success either way. On failure the payment form is shown
         * again, the same as showPaymentLayout.
         */
        fun onPaymentResultClick(paymentSuccess: Boolean, makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            // On success open the Pro landing screen, otherwise show the payment screen again.
            if (paymentSuccess) {
                val currentUser = NorviRex.getApp().currentUser
                if (currentUser != null && currentUser.isValidDevice == 1) {
                    makePaymentActivityKt.startActivity(Intent(makePaymentActivityKt, ProLandingScreenActivityKt::class.java))
                    Utils.activityChangeAnimationSlide(makePaymentActivityKt, true)
                }
                makePaymentActivityKt.setResult(Activity.RESULT_OK)
                makePaymentActivityKt.finish()
            } else {
                makePaymentActivityKt.title = makePaymentActivityKt.paymentRequestDetails?.title
                makePaymentActivityKt.findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
                makePaymentActivityKt.findViewById<View>(R.id.layoutProPurchase).visibility = View.GONE
                makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.VISIBLE
                makePaymentActivityKt.findViewById<LinearLayout>(R.id.layBottom).visibility = View.VISIBLE
            }
        }

        /**
         * A failure while logging the event is caught so that navigation still happens. The intent
         * that opened the claim screen is also passed as the result before finishing.
         */
        fun onClaimTShirtClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            try {
                FirebaseHelper.getInstance(makePaymentActivityKt).logEvent("claim_tshirt_payment")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val intent = Intent(makePaymentActivityKt, ClaimTShirtActivityKt::class.java)
            makePaymentActivityKt.startActivity(intent)
            Utils.activityChangeAnimationSlide(makePaymentActivityKt, true)
            makePaymentActivityKt.setResult(Activity.RESULT_OK, intent)
            makePaymentActivityKt.finish()
        }

        /**
         * proTypeName is a Ref, so its current element is read at click time. The share link has
         * spaces replaced by hyphens before it goes into the share text. screenShareText and
         * contentView are assigned before checkStoragePermissionAndShare, which takes no
         * arguments.
         */
        fun onSharePromoClick(makePaymentActivityKt: MakePaymentActivityKt, proTypeName: Ref.ObjectRef<String>, v: View) {
            makePaymentActivityKt.paymentErrorMessage = "https://app-site.example/go-pro-landing"
            makePaymentActivityKt.paymentErrorMessage = makePaymentActivityKt.paymentErrorMessage?.replace(" ", "-")
            makePaymentActivityKt.screenShareText = makePaymentActivityKt.getString(R.string.msg_share_pro_success, proTypeName.element, makePaymentActivityKt.paymentErrorMessage)
            makePaymentActivityKt.contentView = makePaymentActivityKt.findViewById<AppCompatImageView>(R.id.imgChartImage)
            makePaymentActivityKt.checkStoragePermissionAndShare()
        }

        /**
         * The share text comes from the success response. optString gives an empty string when the
         * key is missing, and screenShareText is null when paymentSuccessJson is null.
         */
        fun onShareStreamingClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.screenShareText = makePaymentActivityKt.paymentSuccessJson?.optString("live_streaming_screen_share_text")
            makePaymentActivityKt.contentView = makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrShareTShirtPreview)
            makePaymentActivityKt.checkStoragePermissionAndShare()
        }

        /**
         * For a live-stream match plan this returns to the caller and adds extra_is_select_theme
         * only when updateRequest is set. Other plans open the news feed through a deep link and
         * leave this activity running.
         */
        fun onDoneClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if(makePaymentActivityKt.paymentRequestDetails?.planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH)) {
                if (makePaymentActivityKt.updateRequest) {
                    val intent = Intent().apply {
                        putExtra("extra_is_select_theme", true)
                    }
                    makePaymentActivityKt.setResult(Activity.RESULT_OK, intent)
                }
                Utils.finishActivitySlide(makePaymentActivityKt)
            }else{
                val newsIntent = Intent(makePaymentActivityKt, NewsFeedActivity::class.java).apply {
                    data = "https://deeplink.example/my-cricket/my-matches".toUri()
                }
                makePaymentActivityKt.startActivity(newsIntent)
            }
        }

        fun onBackButtonClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.onBackPressed()
        }

        /**
         * Closing still reports RESULT_OK, with an empty intent.
         */
        fun onCloseClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.setResult(Activity.RESULT_OK, Intent())
            Utils.finishActivitySlide(makePaymentActivityKt)

        }

        fun onNavigateBackClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.onBackPressed()
        }

        /**
         * editView.top is measured from its parent. It matches the scroll offset only when the
         * view sits directly in the scroll content.
         */
        fun scrollToView(makePaymentActivityKt: MakePaymentActivityKt, editView: View) {
            // Scroll so that the given view is at the top
            makePaymentActivityKt.findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, editView.top)
        }

        /**
         * Entries are appended without clearing the list, so a second call duplicates apps.
         * Nothing is added if upiApps is null.
         */
        fun onUpiAppsLoaded(makePaymentActivityKt: MakePaymentActivityKt, applicationDetailsList: MutableList<ApplicationDetails>) {
            Logger.d("upi app --- ${applicationDetailsList.size}")
            applicationDetailsList.forEach {
                makePaymentActivityKt.upiApps?.add(UpiAppDetails(it.appName, it.iconBase64, it.packageName))
            }
        }

        /**
         * Only btnAction triggers the request. The answer arrives with request code 102.
         */
        fun onRequestStoragePermissionClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (v.id == com.norvirex.stpl.R.id.btnAction) {
                makePaymentActivityKt.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
            }
        }

        fun showPaymentLayout(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.title = makePaymentActivityKt.paymentRequestDetails?.title
            makePaymentActivityKt.findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
            makePaymentActivityKt.findViewById<View>(R.id.layoutProPurchase).visibility = View.GONE
            makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.VISIBLE
            makePaymentActivityKt.findViewById<LinearLayout>(R.id.layBottom).visibility = View.VISIBLE
        }

        /**
         * Back navigation runs first and the event is logged afterwards. A null paymentFor matches
         * neither value, so nothing is logged.
         */
        fun onCancelPaymentClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.onBackPressed()
            try {
                if (makePaymentActivityKt.paymentRequestDetails?.paymentFor.equals("go_pro")) {
                    FirebaseHelper.getInstance(makePaymentActivityKt).logEvent("cancel_pro_button_click", "planAmount", makePaymentActivityKt.planAmount)
                } else if (makePaymentActivityKt.paymentRequestDetails?.paymentFor.equals("market_place")) {
                    FirebaseHelper.getInstance(makePaymentActivityKt).logEvent("cancel_market_button_click", "planAmount", makePaymentActivityKt.planAmount)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Any toggle rebuilds the UPI options from the last stored response. isChecked is not
         * used.
         */
        fun onSubscriptionToggled(makePaymentActivityKt: MakePaymentActivityKt, buttonView: CompoundButton, isChecked: Boolean) {
            makePaymentActivityKt.bindUpiOptions(makePaymentActivityKt.responseJson)
        }

        fun onPayUpiClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.loadProDrawerPlans()
        }

        /**
         * Expanding or collapsing follows the current visibility. The keyboard opens on the card
         * number field only when the section expands.
         */
        fun onToggleCardDetailsClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrCreditDebitCardDetails).isVisible) {
                Utils.collapse(makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrCreditDebitCardDetails))
            } else {
                Utils.expand(makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrCreditDebitCardDetails))
                Utils.openKeyBoard(makePaymentActivityKt.findViewById<CompactCreditCardInput>(R.id.compactCardInput).cardNumberInput, makePaymentActivityKt)
            }
        }

        fun onToggleWalletsClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (makePaymentActivityKt.findViewById<RecyclerView>(R.id.recyclerViewWallets).isVisible) {
                Utils.collapse(makePaymentActivityKt.findViewById<RecyclerView>(R.id.recyclerViewWallets))
            } else {
                Utils.expand(makePaymentActivityKt.findViewById<RecyclerView>(R.id.recyclerViewWallets))
            }
            Utils.hideSoftKeyboard(makePaymentActivityKt)
        }

        /**
         * Guest users get a login prompt and no payment starts.
         */
        fun onPayNowButtonClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (NorviRex.getApp().isGuestUser) {
                CommonUtilsKt.showBottomWarningBar(makePaymentActivityKt, makePaymentActivityKt.getString(R.string.please_login_msg))
                return
            }
            makePaymentActivityKt.onPayNowClick()
        }

        /**
         * The method is set to "card" only after the card fields validate, and it is set before
         * onPayNowClick runs.
         */
        fun onPayWithCardClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (NorviRex.getApp().isGuestUser) {
                CommonUtilsKt.showBottomWarningBar(makePaymentActivityKt, makePaymentActivityKt.getString(R.string.please_login_msg))
                return
            }
            if (makePaymentActivityKt.validateCardFields()) {
                makePaymentActivityKt.onPaymentMethodSelected("card")
                makePaymentActivityKt.onPayNowClick()
            }
        }

        /**
         * Contact fields must be valid before the bank list opens. The chosen bank comes back
         * under requestCode.
         */
        fun onSelectBankClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (NorviRex.getApp().isGuestUser) {
                CommonUtilsKt.showBottomWarningBar(makePaymentActivityKt, makePaymentActivityKt.getString(R.string.please_login_msg))
                return
            }
            if (makePaymentActivityKt.validateContactFields()) {
                val intent = Intent(makePaymentActivityKt, BankListActivity::class.java)
                intent.putExtra("bankList", makePaymentActivityKt.banksList)
                intent.putExtra("popularBankList", makePaymentActivityKt.popularBanksList)
                makePaymentActivityKt.startActivityForResult(intent, makePaymentActivityKt.requestCode)
                Utils.activityChangeAnimationSlide(makePaymentActivityKt, true)
            }
        }

        /**
         * A blank promo code shows an error and skips applyPromoCode.
         */
        fun onApplyPromoClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (!Utils.isEmptyString(makePaymentActivityKt.findViewById<EditText>(R.id.edtPromoCode).text.toString())) {
                makePaymentActivityKt.applyPromoCode()
            } else {
                CommonUtilsKt.showBottomErrorBar(makePaymentActivityKt, makePaymentActivityKt.getString(R.string.err_enter_promo_code))
            }
        }

        /**
         * Removing the promo sets discountAmount back to planAmount, so the final price shows the
         * full amount. For example, planAmount "499" gives the rupees string followed by "499",
         * and the struck-through original price is hidden.
         */
        fun onRemovePromoClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.VISIBLE
            makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrAppliedPromoCode).visibility = View.GONE
            makePaymentActivityKt.discountAmount = makePaymentActivityKt.planAmount
            makePaymentActivityKt.findViewById<TextView>(R.id.tvFinalPrice).text = makePaymentActivityKt.getString(R.string.rupees) + makePaymentActivityKt.discountAmount
            makePaymentActivityKt.findViewById<TextView>(R.id.tvFinalPrice).setTextColor(ContextCompat.getColor(makePaymentActivityKt, R.color.dark_gray))
            makePaymentActivityKt.findViewById<TextView>(R.id.tvPrice).visibility = View.GONE
            makePaymentActivityKt.couponMasterId = -1
            makePaymentActivityKt.userCouponMappingId = makePaymentActivityKt.couponMasterId
            makePaymentActivityKt.isPromoApplied = false
            // The UPI subscription row returns only when the plan reports subscription enabled as
            // 1.
            if (makePaymentActivityKt.planData != null && makePaymentActivityKt.planData?.isSubscriptionEnabledForPlan() != null && makePaymentActivityKt.planData?.isSubscriptionEnabledForPlan() == 1) {
                makePaymentActivityKt.findViewById<RelativeLayout>(R.id.rtlUPISubscription).visibility = View.VISIBLE
            }
        }

        /**
         * The branch is chosen by comparing the button's current label with string resources,
         * ignoring case. Changing one of those strings changes which action runs.
         */
        fun onActionButtonClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (makePaymentActivityKt.findViewById<Button>(R.id.btnAction).text.toString().equals(makePaymentActivityKt.getString(R.string.explore_pro), true)) {
                // Open the Pro landing screen
                if (NorviRex.getApp().currentUser != null && NorviRex.getApp().currentUser.isValidDevice == 1) {
                    makePaymentActivityKt.startActivity(Intent(makePaymentActivityKt, ProLandingScreenActivityKt::class.java))
                    Utils.activityChangeAnimationSlide(makePaymentActivityKt, true)
                }
                makePaymentActivityKt.setResult(Activity.RESULT_OK)
                makePaymentActivityKt.finish()

            } else if (makePaymentActivityKt.findViewById<Button>(R.id.btnAction).text.toString().equals(makePaymentActivityKt.getString(R.string.btn_post_your_first_ad), true)
                    || makePaymentActivityKt.findViewById<Button>(R.id.btnAction).text.toString().equals(makePaymentActivityKt.getString(R.string.btn_take_me_to_market_place), true)
                    || makePaymentActivityKt.findViewById<Button>(R.id.btnAction).text.toString().equals(makePaymentActivityKt.getString(R.string.btn_take_me_to_jobs), true)) {

                val data = Intent()
                when {
                    makePaymentActivityKt.findViewById<Button>(R.id.btnAction).text.toString().equals(makePaymentActivityKt.getString(R.string.btn_post_your_first_ad), true) -> {
                        data.putExtra("hasAddOption", true)
                        makePaymentActivityKt.setResult(Activity.RESULT_OK, data)
                        Utils.finishActivitySlide(makePaymentActivityKt)
                    }
                    makePaymentActivityKt.findViewById<Button>(R.id.btnAction).text.toString()
                        .equals(makePaymentActivityKt.getString(R.string.btn_take_me_to_market_place), true) -> {
                        // The news feed opens at parent position 3 as a fresh task, clearing the
                        // back stack.
                        val intent = Intent(makePaymentActivityKt, NewsFeedActivity::class.java)
                        intent.putExtra("extra_parent_position", 3)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        makePaymentActivityKt.startActivity(intent)
                        Utils.activityChangeAnimationSlide(makePaymentActivityKt, true)
                        Utils.hideProgress(makePaymentActivityKt.progressDialog)
                    }
                }
            } else {
                // This restores the payment form but leaves layoutProPurchase as it is, unlike
                // showPaymentLayout.
                makePaymentActivityKt.title = makePaymentActivityKt.paymentRequestDetails?.title
                makePaymentActivityKt.findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
                makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.VISIBLE
                makePaymentActivityKt.findViewById<LinearLayout>(R.id.layBottom).visibility = View.VISIBLE
            }

        }

        fun onBackArrowClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.onBackPressed()
        }

        /**
         * The news feed opens at parent position 0 as a fresh task, clearing the back stack.
         */
        fun onOpenHomeClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            val intent = Intent(makePaymentActivityKt, NewsFeedActivity::class.java)
            intent.putExtra("extra_parent_position", 0)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            makePaymentActivityKt.startActivity(intent)
            Utils.activityChangeAnimationSlide(makePaymentActivityKt, true)
        }

        /**
         * The non-null assertion holds because the field is assigned on the line above.
         */
        fun onShareGiftProClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.paymentErrorMessage = "https://app-site.example/gift-pro"
            makePaymentActivityKt.paymentErrorMessage = makePaymentActivityKt.paymentErrorMessage!!.replace(" ", "-")
            makePaymentActivityKt.screenShareText = makePaymentActivityKt.getString(R.string.share_gift_pro_message, makePaymentActivityKt.paymentErrorMessage)
            makePaymentActivityKt.contentView = makePaymentActivityKt.findViewById<AppCompatImageView>(R.id.ivImage)
            makePaymentActivityKt.checkStoragePermissionAndShare()
        }

    }

}
