/*
 * Runs a checkout screen for one purchase described by the PaymentRequestDetails extra, lets the
 * user pay by UPI, card, wallet or net banking, and then shows a result screen chosen by that
 * purchase's paymentFor value. Choosing a method sets paymentMethod and paymentId, onPayNowClick
 * checks the contact fields and sends an order request, parsePayTmRequest turns the server's reply
 * into payTmRequestParams, and startRazorpayPayment submits it through Razorpay inside the web
 * view. Razorpay's onPaymentSuccess or onPaymentError feeds routePaymentResponse, which reports
 * the outcome to an update endpoint again picked by paymentFor. That reply is kept in
 * paymentSuccessJson and drawn by showPaymentStatus and its helper screens. Coupon ids,
 * discountAmount, payTmRequestParams and isUpdateRequest are shared fields that earlier steps must
 * set before later steps read them, and onBackPressed turns isUpdateRequest into the result handed
 * back to the caller.
 */
package com.norvirex.norvirex.insights

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.GridSpacingItemDecoration
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.CheckBox
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.UpdateProfileRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Country
import com.norvirex.norvirex.model.InsightPricingPlanPaymentKt
import com.norvirex.norvirex.model.PayTmRequestParams
import com.norvirex.norvirex.model.PaymentDataModel
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.PaymentScreenPlanData
import com.norvirex.norvirex.model.ProPlanItem
import com.norvirex.norvirex.model.PromoCodeModel
import com.norvirex.norvirex.model.UpdatePaymentRequestKt
import com.norvirex.norvirex.model.UpiAppDetails
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.norvirex.user.ClaimTShirtActivityKt
import com.orhanobut.logger.Logger
import com.razorpay.ApplicationDetails
import com.razorpay.BaseRazorpay
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.razorpay.Razorpay
import com.razorpay.ValidationListener
import com.tenbis.library.consts.CardType
import com.tenbis.library.listeners.OnCreditCardStateChanged
import com.tenbis.library.models.CreditCard
import com.tenbis.library.views.CompactCreditCardInput
import java.lang.reflect.Type
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_make_payment.*
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * The activity is also the Razorpay result listener, the plan sheet's selection listener and the
 * card input's state listener, so all three report back into the fields below. The companion
 * functions hold the click handlers and take the activity as their first argument; the instance
 * methods attach them to views and run the payment steps.
 */
class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener, ProPlanSelectListener, OnCreditCardStateChanged {
    /**
     * Set when a UPI grid item is tapped. Its packageName is sent as package_name in every order
     * request, and startRazorpayPayment uses it to choose the intent flow over a typed VPA. The
     * "Enter UPI" entry has an empty package name, which marks the manual VPA path.
     */
    var selectedUpiApp: UpiAppDetails? = null
    /**
     * Passed to bindUpiOptions whenever the UPI subscription box is toggled, so it must hold the
     * same setting response that first built the UPI section.
     */
    var responseJson: JSONObject? = null
    /**
     * The chosen wallet or bank. Its code goes into the Razorpay options as "wallet" or "bank",
     * and its title is reported as the selected merchant in analytics.
     */
    var paymentData: PaymentDataModel? = null
    /**
     * Created once in bindUpiOptions over upiAppsList; later calls only notify it, so upiAppsList
     * must stay the same list object.
     */
    var upiAppsAdapter: UPIAppsAdapterKt? = null
    /**
     * Sent as the Razorpay "vpa" option when the selected UPI entry has no package name.
     */
    var otherVPA: String? = null
    /**
     * Request code for BankListActivity. onActivityResult compares against it to tell a bank
     * choice apart from results meant for Razorpay.
     */
    val requestCode: Int = 0
    /**
     * Source for the active offers list; updateActiveOffers hides the offers section when this is
     * null or empty.
     */
    var promoCodes: ArrayList<PromoCodeModel>? = ArrayList()
    /**
     * Plan id copied from paymentRequestDetails and sent as plan_id. purchaseSubscription picks
     * the subscription type from it.
     */
    var planId: Int? = 0
    /**
     * Filled by bindUpiOptions and onUpiAppsLoaded; the UPI item click reads entries by adapter
     * position.
     */
    var upiAppsList: ArrayList<UpiAppDetails>? = ArrayList()
    /**
     * All banks from the net_banking settings block, passed to BankListActivity as "bankList".
     */
    var banksList: ArrayList<PaymentDataModel>? = ArrayList()
    /**
     * Popular banks from the same block, passed to BankListActivity as "popularBankList".
     */
    var popularBanksList: ArrayList<PaymentDataModel>? = ArrayList()
    /**
     * Wallets from the settings; the wallet item click reads entries by position.
     */
    var walletsList: ArrayList<PaymentDataModel>? = ArrayList()
    /**
     * Undiscounted plan price. It is restored into discountAmount when a promo is removed, sent as
     * the promo request amount and logged as planAmount.
     */
    var planAmount: String? = ""
    /**
     * Plan type from the update response's plan_type. showPaymentResult picks its "yearly",
     * "monthly" or "infinity" styling from it, and updateProUserLocally stores it on the user.
     */
    var planType: String? = ""
    /**
     * Amount actually charged. It starts at the plan price and becomes the server's
     * discount_amount string after a promo is applied.
     */
    var discountAmount: String? = ""

    /**
     * When true, onPlanSelect first removes the promo by clicking tvRemove, so the discount never
     * carries over to another plan.
     */
    var isPromoApplied: Boolean = false

    /**
     * -1 means no coupon. It is sent as coupon_master_id in order and update requests and reset to
     * -1 by onRemovePromoClick.
     */
    var couponMasterId: Int? = -1
    /**
     * True when the update response has is_claim_annum_tshirt equal to 1. It picks message_new
     * over message and controls the primary (claim T-shirt) button on the Pro result screen.
     */
    var claimAnnumTshirt: Boolean = false
    /**
     * Paired with couponMasterId; -1 means no coupon, and the server's user_coupon_mapping_id
     * replaces it once a promo is applied.
     */
    var userCouponMappingId: Int? = -1
    /**
     * Starts as the coupon passed in with the request and is auto-applied in some flows;
     * applyPromoCode overwrites it with invalid_payment_message.
     */
    var couponCode: String? = ""
    /**
     * Sent as "source" with the success and cancel analytics events. The values OFFER_POST and
     * BIRTHDAY make go_pro auto-apply couponCode.
     */
    var tagForEvent: String? = ""
    var couponCode2: String? = ""
    /**
     * Set to true once an update endpoint has answered. onBackPressed, onDoneClick and
     * onMyMatchesAlertClick only return a result to the caller when it is true.
     */
    var isUpdateRequest: Boolean = false
    /**
     * One of "upi", "card", "wallet" or "netbanking", set by onPaymentMethodSelected and sent as
     * the Razorpay "method" option.
     */
    private var paymentMethod: String? = ""
    /**
     * Text handed to the share sheet along with the bitmap built from contentView.
     */
    var screenShareText: String? = ""
    /**
     * Order data parsed from the server's order reply. The update methods dereference it with !!,
     * so they may run only after parsePayTmRequest has set it.
     */
    var payTmRequestParams: PayTmRequestParams? = null
    /**
     * View drawn into the share bitmap. Each share handler must assign it before calling
     * checkStoragePermissionAndShare.
     */
    private var contentView: View? = null

    /**
     * Mobile length limits used by validateContactFields. These are defaults, and setupMobileInput
     * replaces them with the country's limits when a country is found.
     */
    var maxLength: Int = 10
    var minLength: Int = 8

    /**
     * Despite its name, the share handlers use this to hold the share link before it goes into
     * screenShareText.
     */
    var paymentErrorMessage: String? = null
    /**
     * Null until the card input reports a valid card through onCreditCardValid; its number, expiry
     * and CVV go into the card options.
     */
    var creditCard: CreditCard? = null
    var country: Country? = null
    /**
     * Each request stores its dialog here and its callback hides whatever this field holds at that
     * moment.
     */
    var progressDialog: Dialog? = null
    /**
     * When non-null, loadProDrawerPlans opens the plan sheet directly instead of fetching plans.
     */
    var insightPricingPlanPayment: InsightPricingPlanPaymentKt? = null
    /**
     * Created in setupPaymentScreen. Before that, every razorpay?. call is a no-op.
     */
    var razorpay: Razorpay? = null
    /**
     * onRemovePromoClick shows the UPI subscription row again only when
     * isSubscriptionEnabledForPlan is 1.
     */
    var paymentScreenPlanData: PaymentScreenPlanData? = null
    /**
     * Read from the "extra_payment_details" intent extra. Its paymentFor value, compared
     * case-sensitively against go_pro, GIFT_PRO, SCORE_TICKER, LIVE_STREAM, market_place,
     * BUY_T_SHIRTS and SUPER_SPONSOR, chooses the order request, the update call and the result
     * screen.
     */
    var paymentRequestDetails: PaymentRequestDetails? = null
    /**
     * Created the first time updateActiveOffers finds a matching offer; later calls replace its
     * data.
     */
    var proActiveOffersAdapterKt: ProActiveOffersAdapterKt? = null
    /**
     * -1 until a payment method is chosen.
     */
    var paymentId = -1
    /**
     * From the "match_id" extra for SCORE_TICKER and LIVE_STREAM purchases; otherwise 0.
     */
    var matchId = 0
    /**
     * From the "playerId" extra for GIFT_PRO and sent as to_user_id in both the order and the
     * update requests.
     */
    var giftProUserId = 0
    /**
     * Holds the success response. The result, live streaming and gift screens read all their
     * text and images from it by key.
     */
    var paymentSuccessJson: JSONObject? = null
    var isUPIIntentEnable = 0

    companion object {
        /**
         * Builds the object with its constructor rather than through an Intent.
         */
        fun newInstance(): MakePaymentActivityKt {
            return MakePaymentActivityKt()
        }

        /**
         * Reacts only to the alert's positive button. The result carries the streaming transaction
         * id and purchased inning from paymentSuccessJson (optInt gives 0 for a missing key), is
         * set before the store page opens, and the activity then finishes.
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

        fun onPaymentResultClick(paymentSuccess: Boolean, makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            // On success open the Pro landing screen, otherwise show the payment screen again.
            if (paymentSuccess) {
                val currentUser = NorviRex.getApp().currentUser
                // Only a user whose isValidDevice is 1 is sent to the Pro landing screen;
                // RESULT_OK is set and the screen closes either way.
                if (currentUser != null && currentUser.isValidDevice == 1) {
                    makePaymentActivityKt.startActivity(Intent(makePaymentActivityKt, ProLandingScreenActivityKt::class.java))
                    Utils.activityChangeAnimationSlide(makePaymentActivityKt, true)
                }
                makePaymentActivityKt.setResult(Activity.RESULT_OK)
                makePaymentActivityKt.finish()
            } else {
                // Failure path: restores the payment form so the user can retry with the same
                // request.
                makePaymentActivityKt.title = makePaymentActivityKt.paymentRequestDetails?.title
                makePaymentActivityKt.findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
                makePaymentActivityKt.findViewById<View>(R.id.layoutProPurchase).visibility = View.GONE
                makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.VISIBLE
                makePaymentActivityKt.findViewById<LinearLayout>(R.id.layBottom).visibility = View.VISIBLE
            }
        }

        /**
         * Bound to the primary button of the Pro result screen. A failure in analytics is caught
         * so the navigation below still runs.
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
            // The result carries the same intent that started the claim screen, and the activity
            // finishes right after starting it.
            makePaymentActivityKt.setResult(Activity.RESULT_OK, intent)
            makePaymentActivityKt.finish()
        }

        /**
         * proTypeName is the plan type that the result screen set. The share link has
         * spaces replaced by hyphens before it goes into the share text. screenShareText and
         * contentView are assigned before checkStoragePermissionAndShare, which takes no
         * arguments.
         */
        fun onSharePromoClick(makePaymentActivityKt: MakePaymentActivityKt, proTypeName: String, v: View) {
            makePaymentActivityKt.paymentErrorMessage = "https://app-site.example/go-pro-landing"
            makePaymentActivityKt.paymentErrorMessage = makePaymentActivityKt.paymentErrorMessage?.replace(" ", "-")
            makePaymentActivityKt.screenShareText = makePaymentActivityKt.getString(R.string.msg_share_pro_success, proTypeName, makePaymentActivityKt.paymentErrorMessage)
            // The chart image on the Pro result screen becomes the picture that gets shared.
            makePaymentActivityKt.contentView = makePaymentActivityKt.findViewById<AppCompatImageView>(R.id.imgChartImage)
            makePaymentActivityKt.checkStoragePermissionAndShare()
        }

        /**
         * Shares the score ticker result card: the text comes from
         * live_streaming_screen_share_text and the image from the preview layout.
         */
        fun onShareStreamingClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.screenShareText = makePaymentActivityKt.paymentSuccessJson?.optString("live_streaming_screen_share_text")
            makePaymentActivityKt.contentView = makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrShareTShirtPreview)
            makePaymentActivityKt.checkStoragePermissionAndShare()
        }

        /**
         * For a live-stream match plan this returns to the caller and adds extra_is_select_theme
         * only when isUpdateRequest is set. Other plans open the news feed through a deep link and
         * leave this activity running.
         */
        fun onDoneClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if(makePaymentActivityKt.paymentRequestDetails?.planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH)) {
                if (makePaymentActivityKt.isUpdateRequest) {
                    val intent = Intent().apply {
                        putExtra("extra_is_select_theme", true)
                    }
                    makePaymentActivityKt.setResult(Activity.RESULT_OK, intent)
                }
                Utils.finishActivitySlide(makePaymentActivityKt)
            }else{
                val newsIntent = Intent(makePaymentActivityKt, NewsFeedActivity::class.java).apply {
                    // The deep link tells NewsFeedActivity which section to open; this activity
                    // stays on the back stack.
                    data = "https://deeplink.example/my-cricket/my-matches".toUri()
                }
                makePaymentActivityKt.startActivity(newsIntent)
            }
        }

        /**
         * Goes through onBackPressed so its result-setting logic applies.
         */
        fun onBackButtonClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.onBackPressed()
        }

        /**
         * Unlike the back path, this always returns RESULT_OK with an empty intent, whatever
         * isUpdateRequest holds.
         */
        fun onCloseClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.setResult(Activity.RESULT_OK, Intent())
            Utils.finishActivitySlide(makePaymentActivityKt)

        }

        fun onNavigateBackClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.onBackPressed()
        }

        fun scrollToView(makePaymentActivityKt: MakePaymentActivityKt, editView: View) {
            // Scroll so that the given view is at the top
            makePaymentActivityKt.findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, editView.top)
        }

        /**
         * Entries are appended without clearing the list, so a second call duplicates apps.
         * Nothing is added if upiAppsList is null.
         */
        fun onUpiAppsLoaded(makePaymentActivityKt: MakePaymentActivityKt, applicationDetailsList: MutableList<ApplicationDetails>) {
            Logger.d("upi app --- ${applicationDetailsList.size}")
            applicationDetailsList.forEach {
                // Each library app becomes a grid entry with its name, base64 icon and package
                // name; the package name later chooses the UPI intent flow.
                makePaymentActivityKt.upiAppsList?.add(UpiAppDetails(it.appName, it.iconBase64, it.packageName))
            }
        }

        /**
         * Request code 102 is the one onRequestPermissionsResult checks before sharing.
         */
        fun onRequestStoragePermissionClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (v.id == com.norvirex.stpl.R.id.btnAction) {
                makePaymentActivityKt.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
            }
        }

        /**
         * Same screen reset as the failure branch of onPaymentResultClick: hides both result
         * layouts and shows the form and bottom bar again.
         */
        fun showPaymentLayout(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.title = makePaymentActivityKt.paymentRequestDetails?.title
            makePaymentActivityKt.findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
            makePaymentActivityKt.findViewById<View>(R.id.layoutProPurchase).visibility = View.GONE
            makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.VISIBLE
            makePaymentActivityKt.findViewById<LinearLayout>(R.id.layBottom).visibility = View.VISIBLE
        }

        /**
         * The screen is closed first and the cancel event is logged afterwards. Only go_pro and
         * market_place purchases log an event; analytics errors are swallowed.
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
         * The checked state is ignored here. bindUpiOptions reads the box itself and lists device
         * UPI apps only while it is unchecked.
         */
        fun onSubscriptionToggled(makePaymentActivityKt: MakePaymentActivityKt, buttonView: CompoundButton, isChecked: Boolean) {
            makePaymentActivityKt.bindUpiOptions(makePaymentActivityKt.responseJson)
        }

        /**
         * Opens the plan chooser; a choice comes back through onPlanSelect.
         */
        fun onPayUpiClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.loadProDrawerPlans()
        }

        /**
         * Toggles the card form, and on opening puts the keyboard on the card number field.
         */
        fun onToggleCardDetailsClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrCreditDebitCardDetails).isVisible) {
                Utils.collapse(makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrCreditDebitCardDetails))
            } else {
                Utils.expand(makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrCreditDebitCardDetails))
                Utils.openKeyBoard(makePaymentActivityKt.findViewById<CompactCreditCardInput>(R.id.compactCardInput).cardNumberInput, makePaymentActivityKt)
            }
        }

        /**
         * Toggles the wallet grid and hides the keyboard in both cases.
         */
        fun onToggleWalletsClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (makePaymentActivityKt.findViewById<RecyclerView>(R.id.recyclerViewWallets).isVisible) {
                Utils.collapse(makePaymentActivityKt.findViewById<RecyclerView>(R.id.recyclerViewWallets))
            } else {
                Utils.expand(makePaymentActivityKt.findViewById<RecyclerView>(R.id.recyclerViewWallets))
            }
            Utils.hideSoftKeyboard(makePaymentActivityKt)
        }

        /**
         * Guests get a warning and no payment starts.
         */
        fun onPayNowButtonClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (NorviRex.getApp().isGuestUser) {
                CommonUtilsKt.showBottomWarningBar(makePaymentActivityKt, makePaymentActivityKt.getString(R.string.please_login_msg))
                return
            }
            makePaymentActivityKt.onPayNowClick()
        }

        /**
         * The card must pass validateCardFields before "card" is set as the method; onPayNowClick
         * then checks the contact fields too.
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
         * The method is set before validation so paymentId is no longer -1 when
         * validateContactFields runs. The chosen bank comes back in onActivityResult, which
         * continues to payment.
         */
        fun onSelectBankClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (NorviRex.getApp().isGuestUser) {
                CommonUtilsKt.showBottomWarningBar(makePaymentActivityKt, makePaymentActivityKt.getString(R.string.please_login_msg))
                return
            }
            makePaymentActivityKt.onPaymentMethodSelected("netbanking")
            if (makePaymentActivityKt.validateContactFields()) {
                val intent = Intent(makePaymentActivityKt, BankListActivity::class.java)
                intent.putExtra("bankList", makePaymentActivityKt.banksList)
                intent.putExtra("popularBankList", makePaymentActivityKt.popularBanksList)
                makePaymentActivityKt.startActivityForResult(intent, makePaymentActivityKt.requestCode)
                Utils.activityChangeAnimationSlide(makePaymentActivityKt, true)
            }
        }

        /**
         * An empty promo field shows an error and sends no request.
         */
        fun onApplyPromoClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            if (!Utils.isEmptyString(makePaymentActivityKt.findViewById<EditText>(R.id.edtPromoCode).text.toString())) {
                makePaymentActivityKt.applyPromoCode()
            } else {
                CommonUtilsKt.showBottomErrorBar(makePaymentActivityKt, makePaymentActivityKt.getString(R.string.err_enter_promo_code))
            }
        }

        /**
         * Undoes a promo locally, without a server call: the final price goes back to planAmount,
         * the struck-through price is hidden and both coupon ids return to -1.
         */
        fun onRemovePromoClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.VISIBLE
            makePaymentActivityKt.findViewById<LinearLayout>(R.id.lnrAppliedPromoCode).visibility = View.GONE
            makePaymentActivityKt.discountAmount = makePaymentActivityKt.planAmount
            makePaymentActivityKt.findViewById<TextView>(R.id.tvFinalPrice).text = makePaymentActivityKt.getString(R.string.rupees) + makePaymentActivityKt.discountAmount
            makePaymentActivityKt.findViewById<TextView>(R.id.tvFinalPrice).setTextColor(ContextCompat.getColor(makePaymentActivityKt, R.color.dark_gray))
            makePaymentActivityKt.findViewById<TextView>(R.id.tvPrice).visibility = View.GONE
            makePaymentActivityKt.couponMasterId = -1
            // couponMasterId was set to -1 just above, so this also makes userCouponMappingId -1.
            makePaymentActivityKt.userCouponMappingId = makePaymentActivityKt.couponMasterId
            makePaymentActivityKt.isPromoApplied = false
            // A promo hides the UPI subscription row, so it comes back here when the plan allows
            // subscriptions.
            if (makePaymentActivityKt.paymentScreenPlanData != null && makePaymentActivityKt.paymentScreenPlanData?.isSubscriptionEnabledForPlan != null && makePaymentActivityKt.paymentScreenPlanData?.isSubscriptionEnabledForPlan == 1) {
                makePaymentActivityKt.findViewById<RelativeLayout>(R.id.rtlUPISubscription).visibility = View.VISIBLE
            }
        }

        /**
         * The button's text, set by showPaymentStatus, decides what the button does; texts are
         * compared case-insensitively against string resources.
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

                // Returning hasAddOption tells the caller to open the add-ad flow.
                val data = Intent()
                when {
                    makePaymentActivityKt.findViewById<Button>(R.id.btnAction).text.toString().equals(makePaymentActivityKt.getString(R.string.btn_post_your_first_ad), true) -> {
                        data.putExtra("hasAddOption", true)
                        makePaymentActivityKt.setResult(Activity.RESULT_OK, data)
                        Utils.finishActivitySlide(makePaymentActivityKt)
                    }
                    makePaymentActivityKt.findViewById<Button>(R.id.btnAction).text.toString()
                        .equals(makePaymentActivityKt.getString(R.string.btn_take_me_to_market_place), true) -> {
                        // Opens the news feed at parent position 3 in a fresh task, replacing the
                        // whole back stack.
                        val intent = Intent(makePaymentActivityKt, NewsFeedActivity::class.java)
                        intent.putExtra("extra_parent_position", 3)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        makePaymentActivityKt.startActivity(intent)
                        Utils.activityChangeAnimationSlide(makePaymentActivityKt, true)
                        Utils.hideProgress(makePaymentActivityKt.progressDialog)
                    }
                }
            } else {
                // Any other text, such as the retry text, brings back the payment form.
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
         * Opens the news feed at parent position 0 in a fresh task, clearing the back stack.
         */
        fun onOpenHomeClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            val intent = Intent(makePaymentActivityKt, NewsFeedActivity::class.java)
            intent.putExtra("extra_parent_position", 0)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            makePaymentActivityKt.startActivity(intent)
            Utils.activityChangeAnimationSlide(makePaymentActivityKt, true)
        }

        fun onShareGiftProClick(makePaymentActivityKt: MakePaymentActivityKt, v: View) {
            makePaymentActivityKt.paymentErrorMessage = "https://app-site.example/gift-pro"
            // The link is shared together with the gift image shown on the gift screen.
            makePaymentActivityKt.paymentErrorMessage = makePaymentActivityKt.paymentErrorMessage!!.replace(" ", "-")
            makePaymentActivityKt.screenShareText = makePaymentActivityKt.getString(R.string.share_gift_pro_message, makePaymentActivityKt.paymentErrorMessage)
            makePaymentActivityKt.contentView = makePaymentActivityKt.findViewById<AppCompatImageView>(R.id.ivImage)
            makePaymentActivityKt.checkStoragePermissionAndShare()
        }

        @JvmStatic
        fun onShareTShirtPreviewClick(activity: MakePaymentActivityKt, view: View) {
            // Same share as onShareStreamingClick, exposed to Java callers through @JvmStatic.
            activity.screenShareText = activity.paymentSuccessJson?.optString("live_streaming_screen_share_text")
            activity.contentView = activity.findViewById<LinearLayout>(R.id.lnrShareTShirtPreview)
            activity.checkStoragePermissionAndShare()
        }

        @JvmStatic
        fun onMyMatchesClick(activity: MakePaymentActivityKt, view: View) {
            // Match plans need the scorer to record ball by ball; other plans open the user's matches
            if (activity.paymentRequestDetails?.planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH)) {
                // The alert's positive button leads to onMyMatchesAlertClick.
                Utils.showAlertCustomWithImage(
                    activity,
                    R.drawable.scorer_click_record,
                    "",
                    activity.getString(R.string.info_msg_to_contact_scorer_for_ball_by_ball_video),
                    activity.getString(R.string.btn_ok),
                    "",
                    View.OnClickListener { alertView -> onMyMatchesAlertClick(activity, alertView) }
                )
            } else {
                val intent = Intent(activity, NewsFeedActivity::class.java)
                intent.data = Uri.parse("https://home-screen.in/my-cricket/my-matches")
                activity.startActivity(intent)
            }
        }

        @JvmStatic
        fun onMyMatchesAlertClick(activity: MakePaymentActivityKt, view: View) {
            if (view.id == com.norvirex.stpl.R.id.btnPositive) {
                // A result is returned only when isUpdateRequest is set; otherwise the screen closes
                // without setting one.
                if (activity.isUpdateRequest) {
                    FirebaseHelper.getInstance(activity).logEvent("ch_live_stream_start_streaming_payment_success")
                    val intent = Intent()
                    intent.putExtra("extra_is_start_streaming", true)
                    intent.putExtra("extra_transaction_id", activity.paymentSuccessJson?.optInt("streaming_paid_transaction_id"))
                    intent.putExtra("extra_streaming_purchased_plan_inning", activity.paymentSuccessJson?.optInt("live_streaming_purchased_plan_inning"))
                    activity.setResult(Activity.RESULT_OK, intent)
                }
                Utils.finishActivitySlide(activity)
            }
        }

        @JvmStatic
        fun onGoToMatchClick(activity: MakePaymentActivityKt, view: View) {
            // Logs the event, then leaves through onBackPressed so any result is set there.
            FirebaseHelper.getInstance(activity).logEvent("ch_live_stream_go_to_match_payment_success")
            activity.onBackPressed()
        }

        @JvmStatic
        fun onContactScorerInfoClick(activity: MakePaymentActivityKt, view: View) {
            // The alert's positive button leads to openStreamingAppDownload, which returns the
            // streaming extras and opens the store page.
            Utils.showAlertCustomWithImage(
                activity,
                R.drawable.scorer_click_record,
                "",
                activity.getString(R.string.info_msg_to_contact_scorer_for_ball_by_ball_video),
                activity.getString(R.string.btn_ok),
                "",
                View.OnClickListener { alertView -> openStreamingAppDownload(activity, alertView) }
            )
        }
    }

    /**
     * Draws the go_pro result on layoutProPurchase. Title and body always come from
     * paymentSuccessJson, not from the parameters. Success plays the tick animation and shows the
     * chart share card; failure plays the cross animation and shows only a retry button. planType
     * picks the colours, background image and the proType word used in the share text.
     */
    fun showPaymentResult(isSuccess: Boolean, titleText: String?, messageText: String?) {
        findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
        findViewById<View>(R.id.layoutProPurchase).visibility = View.VISIBLE
        val activity = this@MakePaymentActivityKt
        var proType = ""
        findViewById<View>(R.id.layoutProPurchase).findViewById<TextView>(R.id.tvTitle).text = paymentSuccessJson?.optString("success_screen_title")
        findViewById<View>(R.id.layoutProPurchase).findViewById<TextView>(R.id.tvMessage).text = Html.fromHtml(paymentSuccessJson?.optString("success_screen_description"))
        if (isSuccess) {
            // Errors while loading the animation are ignored so the rest of the screen is still
            // drawn.
            try {
                findViewById<View>(R.id.layoutProPurchase).findViewById<LottieAnimationView>(R.id.lottieView)
                    .setAnimation(R.raw.tick_animation)
                findViewById<View>(R.id.layoutProPurchase).findViewById<LottieAnimationView>(R.id.lottieView)
                    .playAnimation()
            } catch (e: Exception) {
            }

            // The first test guards against a null paymentSuccessJson, so the !! after isNotEmpty
            // never meets null; an empty media string leaves the chart image unset.
            if (paymentSuccessJson?.optString("success_screen_chart_media") != null && paymentSuccessJson?.optString("success_screen_chart_media")?.isNotEmpty()!!) {
                Utils.setImageFromUrl(
                    this@MakePaymentActivityKt,
                    paymentSuccessJson?.optString("success_screen_chart_media"),
                    findViewById(R.id.imgChartImage),
                    false,
                    false,
                    -1,
                    false,
                    null,
                    "",
                    ""
                )
            }
            findViewById<View>(R.id.layoutProPurchase).findViewById<TextView>(R.id.tvChartMessage).text = Html.fromHtml(paymentSuccessJson?.optString("success_screen_chart_text"))
            (findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnShare)).text = paymentSuccessJson?.optString("success_screen_chart_button_text")
            // The share card is shown only when the response has chart text.
            findViewById<View>(R.id.layoutProPurchase).findViewById<CardView>(R.id.cardShare).visibility = if (paymentSuccessJson?.optString("success_screen_chart_text").isNullOrEmpty()) View.GONE else View.VISIBLE
            when (planType) {
                "yearly" -> {
                    // proType is captured by the share listener below and becomes the plan name in
                    // the share message.
                    proType = "Annum"
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).text = paymentSuccessJson?.optString("success_screen_secondary_button_text")
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction).text = paymentSuccessJson?.optString("success_screen_primary_button_text")
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setBackgroundResource(R.drawable.ripple_skip_btn_from_select_players)
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_72797f
                        )
                    )
                    // The claim T-shirt button needs both claimAnnumTshirt and non-blank button
                    // text; otherwise it is hidden.
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction).visibility =
                        if (claimAnnumTshirt) if (paymentSuccessJson?.optString("success_screen_primary_button_text")
                                .isNullOrBlank()
                        ) View.GONE else View.VISIBLE else View.GONE
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).visibility =
                        if (paymentSuccessJson?.optString("success_screen_secondary_button_text")
                                .isNullOrBlank()
                        ) View.GONE else View.VISIBLE
                    findViewById<View>(R.id.layoutProPurchase).findViewById<LinearLayout>(R.id.lnrProPurchaseBg).setBackgroundColor(
                        ContextCompat.getColor(
                            this, R.color.win_team
                        )
                    )
                    Utils.setImageFromUrl(
                        this, "https://media.sportsapp.example/android_resources/annum_bg.png",
                        findViewById(R.id.imgPaymentBg),
                        false,
                        false,
                        -1,
                        false,
                        null,
                        "",
                        ""
                    )
                }

                "monthly" -> {

                    proType = "Moon"
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).text = paymentSuccessJson?.optString("success_screen_secondary_button_text")
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction).text = paymentSuccessJson?.optString("success_screen_primary_button_text")
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setBackgroundResource(R.drawable.ripple_btn_save)
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    )
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).visibility =
                        if (paymentSuccessJson?.optString("success_screen_secondary_button_text")
                                .isNullOrBlank()
                        ) View.GONE else View.VISIBLE
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction).visibility =
                        if (paymentSuccessJson?.optString("success_screen_primary_button_text")
                                .isNullOrBlank()
                        ) View.GONE else View.VISIBLE
                    findViewById<View>(R.id.layoutProPurchase).findViewById<LinearLayout>(R.id.lnrProPurchaseBg).setBackgroundColor(
                        ContextCompat.getColor(
                            this,
                            R.color.yellow_count
                        )
                    )

                    Utils.setImageFromUrl(
                        this, "https://media.sportsapp.example/android_resources/moon_bg.png",
                        findViewById(R.id.imgPaymentBg),
                        false,
                        false,
                        -1,
                        false,
                        null,
                        "",
                        ""
                    )
                }

                "infinity" -> {

                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).text = paymentSuccessJson?.optString("success_screen_secondary_button_text")
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction).text = paymentSuccessJson?.optString("success_screen_primary_button_text")
                    // With a claimable T-shirt the secondary button gets the grey style, because
                    // the primary claim button is the one highlighted.
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setBackgroundResource(if (claimAnnumTshirt) R.drawable.ripple_btn_from_gallary else R.drawable.ripple_btn_save)
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setTextColor(
                        if (claimAnnumTshirt) ContextCompat.getColor(
                            this,
                            R.color.color_72797f
                        ) else ContextCompat.getColor(this, R.color.white)
                    )
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).visibility = View.VISIBLE
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction).visibility =
                        if (claimAnnumTshirt) if (paymentSuccessJson?.optString("success_screen_primary_button_text")
                                .isNullOrBlank()
                        ) View.GONE else View.VISIBLE else View.GONE
                    findViewById<View>(R.id.layoutProPurchase).findViewById<LinearLayout>(R.id.lnrProPurchaseBg).setBackgroundColor(
                        ContextCompat.getColor(
                            this,
                            R.color.red_link
                        )
                    )
                    Utils.setImageFromUrl(
                        this, "https://media.sportsapp.example/android_resources/infiity_bg.png",
                        findViewById(R.id.imgPaymentBg),
                        false,
                        false,
                        -1,
                        false,
                        null,
                        "",
                        ""
                    )
                }

                else -> {}
            }
        } else {
            // Failure uses the cross animation; load errors are ignored as in the success branch.
            try {
                findViewById<View>(R.id.layoutProPurchase).findViewById<LottieAnimationView>(R.id.lottieView)
                    .setAnimation(R.raw.cross_animation)
                findViewById<View>(R.id.layoutProPurchase).findViewById<LottieAnimationView>(R.id.lottieView)
                    .playAnimation()

            } catch (e: Exception) {
            }
            findViewById<View>(R.id.layoutProPurchase).findViewById<CardView>(R.id.cardShare).visibility = View.GONE
            findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction).visibility = View.GONE
            findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).visibility = View.VISIBLE
            // The secondary button becomes "retry", and its listener below calls
            // onPaymentResultClick with isSuccess false, which reopens the form.
            findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).text = getString(R.string.retry_payment)
            when (planType) {
                "yearly" -> {
                    proType = "Annum"

                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setBackgroundResource(R.drawable.ripple_skip_btn_from_select_players)
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.win_team
                        )
                    )

                    findViewById<View>(R.id.layoutProPurchase).findViewById<LinearLayout>(R.id.lnrProPurchaseBg).setBackgroundColor(
                        ContextCompat.getColor(
                            this, R.color.win_team
                        )
                    )
                    Utils.setImageFromUrl(
                        this, "https://media.sportsapp.example/android_resources/annum_bg.png",
                        findViewById(R.id.imgPaymentBg),
                        false,
                        false,
                        -1,
                        false,
                        null,
                        "",
                        ""
                    )
                }

                "monthly" -> {

                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setBackgroundResource(R.drawable.ripple_btn_save)
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    )

                    findViewById<View>(R.id.layoutProPurchase).findViewById<LinearLayout>(R.id.lnrProPurchaseBg).setBackgroundColor(
                        ContextCompat.getColor(
                            this,
                            R.color.yellow_count
                        )
                    )
                    Utils.setImageFromUrl(
                        this, "https://media.sportsapp.example/android_resources/moon_bg.png",
                        findViewById(R.id.imgPaymentBg),
                        false,
                        false,
                        -1,
                        false,
                        null,
                        "",
                        ""
                    )
                }

                "infinity" -> {

                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setBackgroundResource(R.drawable.ripple_btn_save)
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    )

                    findViewById<View>(R.id.layoutProPurchase).findViewById<LinearLayout>(R.id.lnrProPurchaseBg).setBackgroundColor(
                        ContextCompat.getColor(
                            this,
                            R.color.red_link
                        )
                    )
                    Utils.setImageFromUrl(
                        this, "https://media.sportsapp.example/android_resources/infiity_bg.png",
                        findViewById(R.id.imgPaymentBg),
                        false,
                        false,
                        -1,
                        false,
                        null,
                        "",
                        ""
                    )
                }

                else -> {}
            }

        }

        // The listeners capture isSuccess and proType from this call, so calling showPaymentResult
        // again rebinds them with the newer values.
        findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction)
            .setOnClickListener {
                onPaymentResultClick(isSuccess, activity, it)
            }

        findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction)
            .setOnClickListener {
                onClaimTShirtClick(activity, it)
            }

        findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnShare)
            .findViewById<Button>(R.id.btnShare)
            .setOnClickListener {
                onSharePromoClick(activity, proType, it)
            }
    }

    /**
     * Success screen for SCORE_TICKER, drawn on layoutClaimTShirt from keys of paymentSuccessJson.
     * Each button is shown only when its text is non-blank. Primary goes to onDoneClick, secondary
     * to onBackButtonClick and share to onShareStreamingClick.
     */
    fun showShareCardScreen() {
        findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
        val layoutClaimTShirt = findViewById<View>(R.id.layoutClaimTShirt)
        layoutClaimTShirt.visibility = View.VISIBLE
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

        // The animation is fetched from a remote file; failures are ignored and the view stays
        // empty.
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
        layoutClaimTShirt.findViewById<CardView>(R.id.cardShare).visibility =
            if (paymentSuccessJson?.optString("live_streaming_screen_share_card_text")
                    .isNullOrEmpty()
            ) View.GONE else View.VISIBLE
        // The T-shirt back preview is not part of this card.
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

    /**
     * Asks the server to create a market place order. The amount is the request's price, not
     * discountAmount, because the promo section is hidden for market place. The reply goes to
     * parsePayTmRequest with isCallPaytm false, so checkout uses order_id.
     */
    fun submitMarketPlacePayment() {
        progressDialog = Utils.showProgress(this@MakePaymentActivityKt, true)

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
                    // On error the message is shown and the dialog hidden; no checkout starts.
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(this@MakePaymentActivityKt, err.message)
                        Utils.hideProgress(progressDialog)
                        return
                    }

                    val jsonObject = response?.jsonObject
                    Logger.d("AddPaymentRequestKt $jsonObject")
                    try {
                        // Only JSONException is caught here; the progress dialog is hidden after
                        // the parse either way.
                        parsePayTmRequest(jsonObject, false)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    Utils.hideProgress(progressDialog)
                }
            }
        )
    }

    /**
     * SUPER_SPONSOR success screen on layoutClaimTShirt, filled from keys of paymentSuccessJson. A
     * non-empty screen_media replaces the animation with that image. Primary goes to
     * onActionButtonClick and secondary to onNavigateBackClick.
     */
    fun showPaymentStatusScreen() {
        findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
        val layoutClaimTShirt = findViewById<View>(R.id.layoutClaimTShirt)
        layoutClaimTShirt.visibility = View.VISIBLE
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

    /**
     * GIFT_PRO path: logs the gateway event if the request names one, then sends the order with
     * the current discount and coupon ids. Analytics errors are swallowed so the payment still
     * goes ahead.
     */
    fun proceedWithPaymentGateway() {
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

        submitPayment(paymentId, planId, discountAmount, couponMasterId, userCouponMappingId)
    }

    /**
     * go_pro path. A subscription is bought only when the chosen method's subscription box is
     * checked; routePaymentResponse repeats the same test to pick the update call, so the two must
     * stay in step.
     */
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

        val isUPISubscription = paymentMethod.equals("upi")
                && findViewById<CheckBox>(R.id.cbIsUPISubscription).isChecked
        val isCardSubscription = paymentMethod.equals("card")
                && findViewById<CheckBox>(R.id.cbIsCardSubscription).isChecked

        if (isUPISubscription || isCardSubscription) {
            // Subscription flow
            planId?.let {
                // If planId is null no request is sent at all.
                purchaseSubscription(paymentId, it)
            }
        } else {
            // Normal flow
            submitPayment(paymentId, planId, discountAmount, couponMasterId, userCouponMappingId)
        }
    }

    /**
     * market_place path: logs a fixed event name with the raw paymentMethod, then creates the
     * order.
     */
    fun startMarketPlaceGatewaySelection() {
        Logger.d("paymentId $paymentId")
        try {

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

    /**
     * Posting defers the scroll until the view hierarchy has handled its pending work, so the
     * view's top position is current when scrollToView reads it.
     */
    fun scrollToPaymentView(view: View) {
        findViewById<NestedScrollView>(R.id.scrollView).post {
            scrollToView(this, view)
        }
    }

    /**
     * Path for SCORE_TICKER, LIVE_STREAM and SUPER_SPONSOR, which share one order method.
     */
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
        premiumFeatureAddPaymentRequest(paymentId)
    }

    /**
     * BUY_T_SHIRTS path; the event name comes from the request like the other paths.
     */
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
        // Example: "98765" becomes "0000098765" and "" becomes "0000000000". Ten or more
        // characters are returned unchanged, and null stays null because padStart is reached
        // through ?.
        return if ((number?.length ?: 0) <= 9) {
            (number?.padStart(10, '0'))
        } else {
            number
        }
    }
    /**
     * Builds the order body for the premium features and picks the endpoint by paymentFor.
     * SUPER_SPONSOR sends the list price, sponsor ids and tournament id. SCORE_TICKER and
     * LIVE_STREAM send discountAmount with coupon ids, match id and plan type. The reply is parsed
     * into payTmRequestParams for checkout.
     */
    fun premiumFeatureAddPaymentRequest(paymentId: Int?) {
        progressDialog = Utils.showProgress(this, true)
        val jsonObject = JsonObject()
        var call: Call<JsonObject>? = null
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
                jsonObject.addProperty("amount", discountAmount)
                jsonObject.addProperty("match_id", matchId)
                jsonObject.addProperty("plan_type", paymentRequestDetails?.planType)
                jsonObject.addProperty("package_name", selectedUpiApp?.packageName)
                jsonObject.addProperty("coupon_master_id", couponMasterId)
                jsonObject.addProperty("user_coupon_mapping_id", userCouponMappingId)
                // matches_count is added only when the request carries a positive count.
                if ((paymentRequestDetails?.matchCount ?: 0) > 0) {
                    jsonObject.addProperty("matches_count", paymentRequestDetails?.matchCount)
                }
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
        // Any other paymentFor leaves call null, so the method returns without a request.
        if (call == null) {
            return
        }
        Logger.d("premiumFeatureAddPaymentRequest $jsonObject")
        // This tag matches the one cancelled in onStop, so leaving the screen stops a pending
        // order request.
        ApiCallManager.enqueue("premiumFeatureAddPaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("premiumFeatureAddPaymentRequest err $err")
                    showBottomErrorBar(this@MakePaymentActivityKt, err.message)
                    Utils.hideProgress(progressDialog)
                    return
                }
                val responseObject = response?.jsonObject
                Logger.d("premiumFeatureAddPaymentRequest Response $responseObject")
                try {
                    parsePayTmRequest(responseObject, false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Utils.hideProgress(progressDialog)
            }
        })
    }

    /**
     * Fills the net banking section from the "net_banking" block. The section shows only when
     * is_enable is 1 and at least one bank list is non-empty. An empty array leaves the earlier
     * list in place.
     */
    fun getNetBankingData(responseObj: JSONObject?) {
        val netBankingJson = responseObj?.optJSONObject("net_banking")
        findViewById<TextView>(R.id.tvNetBanking).text = netBankingJson?.optString("title")
        val lnrNetBanking = findViewById<LinearLayout>(R.id.lnrNetBanking)
        lnrNetBanking.visibility = if (netBankingJson?.optInt("is_enable") == 1) View.VISIBLE else View.GONE
        val gson = Gson()
        if ((netBankingJson?.optJSONArray("popular_banks")?.length() ?: 0) > 0) {
            // The TypeToken keeps the element type so Gson builds PaymentDataModel items rather
            // than plain maps.
            val userListType: Type = object : TypeToken<ArrayList<PaymentDataModel>>() {}.type
            popularBanksList = gson.fromJson(netBankingJson?.optJSONArray("popular_banks").toString(), userListType)
        }
        if ((netBankingJson?.optJSONArray("banks")?.length() ?: 0) > 0) {
            val userListType: Type = object : TypeToken<ArrayList<PaymentDataModel>>() {}.type
            banksList = gson.fromJson(netBankingJson?.optJSONArray("banks").toString(), userListType)
        }
        if (popularBanksList.isNullOrEmpty() && banksList.isNullOrEmpty()) {
            lnrNetBanking.visibility = View.GONE
        }
    }

    /**
     * Re-reads price and plan from paymentRequestDetails after a plan change. discountAmount is
     * reset to the full price, so any earlier discount is dropped.
     */
    fun bindPriceDetails() {
        planId = paymentRequestDetails?.planId
        planAmount = paymentRequestDetails?.price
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
        // Both price texts show the same amount; the struck-through tvPrice is only made visible
        // elsewhere, when a promo or discount applies.
        tvPrice.paintFlags = tvPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    /**
     * A missing planId or isRenewPlan is sent as 0.
     */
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

    /**
     * Rebuilds the UPI grid from the "upi" block. The list is cleared first, the "Enter UPI" entry
     * is added right away when is_upi_enable is 1, and device UPI apps are appended in the library
     * callback whenever it runs. The grid is hidden while the list is empty.
     */
    fun bindUpiOptions(responseObj: JSONObject?) {
        val upiJson = responseObj?.optJSONObject("upi")
        // getString, unlike optString, throws if "title" is missing.
        findViewById<TextView>(R.id.tvUpi).text = upiJson?.getString("title")
        upiAppsList?.clear()
        upiJson?.let {
            // UPI apps on the device are listed only when UPI intent is enabled and UPI subscription is not selected
            if (upiJson.optInt("is_upi_intent_enable") == 1 && !findViewById<CheckBox>(R.id.cbIsUPISubscription).isChecked) {
                BaseRazorpay.getAppsWhichSupportUpi(this@MakePaymentActivityKt) { packageApps ->
                    onUpiAppsLoaded(this, packageApps)
                    findViewById<LinearLayout>(R.id.lnrUPIOptions).visibility =
                            if (upiAppsList.isNullOrEmpty()) View.GONE else View.VISIBLE
                    upiAppsAdapter?.notifyDataSetChanged()
                }
            }
            if (upiJson.optInt("is_upi_enable") == 1) {
                // An entry with empty icon and package name is how the item click recognises the
                // manual VPA option.
                upiAppsList?.add(UpiAppDetails("Enter UPI", "", ""))
            }
            findViewById<LinearLayout>(R.id.lnrUPIOptions).visibility =
                    if (upiAppsList.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // The adapter and its 4-column spacing decoration are set up once; later calls reuse them.
        if (upiAppsAdapter == null) {
            upiAppsAdapter =
                    UPIAppsAdapterKt(R.layout.raw_upi_apps, upiAppsList, packageManager)
            val spacingInPixels = resources.getDimensionPixelSize(R.dimen.dp_12)
            val recyclerViewUPIOptions = findViewById<RecyclerView>(R.id.recyclerViewUPIOptions)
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

    /**
     * Fills the wallet grid from the "wallets" block; the section shows only when is_enable is 1
     * and the list is non-empty. An empty array keeps the earlier list.
     */
    fun bindWalletOptions(responseObj: JSONObject?) {
        val walletsJson = responseObj?.optJSONObject("wallets")
        findViewById<TextView>(R.id.tvWallets).text = walletsJson?.optString("title")
        val lnrWallets = findViewById<LinearLayout>(R.id.lnrWallets)
        lnrWallets.visibility = if (walletsJson?.optInt("is_enable") == 1) View.VISIBLE else View.GONE
        val gson = Gson()
        val walletJsonArray = walletsJson?.optJSONArray("wallets")
        if (walletJsonArray != null && walletJsonArray.length() > 0) {
            val userListType: Type = object : TypeToken<ArrayList<PaymentDataModel>>() {}.type
            walletsList = gson.fromJson(walletJsonArray.toString(), userListType)
        }

        if (walletsList.isNullOrEmpty()) {
            lnrWallets.visibility = View.GONE
        }

        // A new adapter is attached on each call, using the same row layout as the UPI grid.
        val walletsAdapter =
                PaymentDataAdapterKt(R.layout.raw_upi_apps, walletsList)
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.dp_12)
        val recyclerViewWallets = findViewById<RecyclerView>(R.id.recyclerViewWallets)
        recyclerViewWallets.addItemDecoration(GridSpacingItemDecoration(4, spacingInPixels, true, 0))
        recyclerViewWallets.adapter = walletsAdapter
    }

    fun loadProDrawerPlans() {
        // Plans already held in insightPricingPlanPayment are shown directly, with no network call.
        if (insightPricingPlanPayment != null) {
            openPlanBottomSheet(insightPricingPlanPayment)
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

    /**
     * The image comes from createShareBitmap, which returns null when the drawing fails. The text
     * is screenShareText, so the share handlers must set it first. Any exception is caught and
     * nothing is shown.
     */
    fun sharePaymentReceipt() {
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

    /**
     * The amount is the undiscounted planAmount and "type" is paymentFor, which lets the server
     * check the coupon against this purchase.
     */
    fun buildPromoRequest(): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("coupon_code", findViewById<EditText>(R.id.edtPromoCode).text.toString())
        jsonObject.addProperty("amount", planAmount)
        jsonObject.addProperty("plan_id", planId)
        jsonObject.addProperty("type", paymentRequestDetails?.paymentFor)
        return jsonObject
    }

    /**
     * Below API 23 storage access is granted at install, so the share goes straight ahead.
     * Otherwise a rationale dialog is shown whose action requests the permission with code 102,
     * and onRequestPermissionsResult finishes the share.
     */
    fun checkStoragePermissionAndShare() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //share receipt
            sharePaymentReceipt()
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                //share receipt
                sharePaymentReceipt()
            } else {
                val onClickListener = View.OnClickListener { view -> onRequestStoragePermissionClick(this, view) }
                Utils.showNewPermission(this@MakePaymentActivityKt, R.drawable.files_graphic,
                    getString(R.string.permission_title), getString(R.string.file_permission_msg),
                    getString(R.string.im_ok), getString(R.string.not_now), onClickListener, false
                )
            }
        }
    }

    // Title of the chosen payment method; cards have none.
    fun getPaymentTitle(): String? {
        var title = ""
        // For UPI an empty package name means a typed VPA, reported as "Other VPA". Wallet and net
        // banking use the chosen item's title, and any other method falls through to the empty
        // title.
        when (paymentMethod) {
            "upi" -> {
                return if (selectedUpiApp?.packageName.isNullOrEmpty()) "Other VPA" else selectedUpiApp?.appName
            }
            "netbanking", "wallet" -> {
                return paymentData?.title
            }
        }
        return title
    }

    // Draws the logo above the content view and the website link below it.
    fun createShareBitmap(): Bitmap? {
        // Example: a 600 by 400 content view with a 120-pixel-high logo gives a 600 by 600 image.
        // The logo is centred at y 10, the content starts at y 130 and the link strip at y 545. A
        // missing or unmeasured view gives a zero size, so createBitmap throws and the method
        // returns null.
        try {
            val bitmap = Bitmap.createBitmap(contentView?.width ?: 0, contentView?.height ?: 0, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val logo = BitmapFactory.decodeResource(resources, R.drawable.norvirex_logo)
            contentView?.draw(canvas)

            val linkBitmap = Bitmap.createBitmap(canvas.width, 80, Bitmap.Config.ARGB_8888)
            val canvasLink = Canvas(linkBitmap)
            val paint = getPaint(R.color.black, 40f, getString(R.string.font_sourcesans_pro_regular))
            // The paint is centre-aligned, so x is the strip's middle and 30 is the text baseline.
            canvasLink.drawText(getString(R.string.website_link), (canvasLink.width/2).toFloat(), 30f, paint)

            val share = Bitmap.createBitmap(bitmap.width, bitmap.height+logo.height + linkBitmap.height, Bitmap.Config.ARGB_8888)
            val shareCanvas = Canvas(share)

            // The background fill goes first so the gaps around the logo and the link have the
            // screen's colour rather than transparency.
            shareCanvas.drawColor(ContextCompat.getColor(this, R.color.raw_background))
            shareCanvas.drawBitmap(logo, (bitmap.width/2 - logo.width/2).toFloat(), 10f, null)

            shareCanvas.drawBitmap(bitmap, 0f, (logo.height + 10).toFloat(), null)
            shareCanvas.drawBitmap(linkBitmap, 0f, (bitmap.height + logo.height + 25).toFloat(), null)

            return share

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * Shows the status layout with the given title and message, then branches on paymentFor,
     * compared case-sensitively. Success branches move to a dedicated result screen and log the
     * request's success event. Failure branches mostly reuse the status layout with a failure
     * image and a retry text on btnAction. A paymentFor matching no branch keeps only the status
     * layout.
     */
    fun showPaymentStatus(isSuccess: Boolean, title: String?, message: String?) {
        findViewById<View>(R.id.layoutPaymentStatus).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layBottom).visibility = View.GONE
        findViewById<TextView>(R.id.tvTitlePayment).text = title
        setTitle(title)
        findViewById<TextView>(R.id.tvMessage).text = Html.fromHtml(message)

        if (paymentRequestDetails?.paymentFor.equals("go_pro", false)) {
            if (isSuccess) {
                // The user is marked Pro before the result screen is drawn, so anything opened
                // from it sees the new state.
                updateProUserLocally()

                findViewById<Button>(R.id.btnAction).visibility = View.GONE
                showPaymentResult(isSuccess, title, message)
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

                // BUY_T_SHIRTS success does not stay on a result screen: the caller gets
                // BUY_T_SHIRTS true and the activity finishes. finish only schedules closing, so
                // the analytics call below still runs.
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
                // T-shirt failure reuses the Pro purchase layout with fixed texts and a white
                // background; its retry button reopens the form through showPaymentLayout.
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
                // Records the market plan as a user property, in addition to the purchase event
                // below.
                FirebaseHelper.getInstance(this).setUserProperty("IS_MARKET_PLAN", "1")
                Utils.setImageFromUrl(
                    this@MakePaymentActivityKt,
                    "https://media.example/android_resources/market_payment_sucess.png",
                    findViewById<ImageView>(R.id.ivPaymentStatus), false, false, -1, false, null, "", ""
                )

                // A marketPlaceOrJobOrTournamentId of -1 marks the purchase as a job.
                // onActionButtonClick and onBackPressed later read the chosen button text to
                // decide what to return.
                val isJob = paymentRequestDetails?.marketPlaceOrJobOrTournamentId ==
                        -1
                if (!isJob) {
                    findViewById<Button>(R.id.btnAction).text = getString(R.string.btn_take_me_to_market_place)
                } else {
                    findViewById<Button>(R.id.btnAction).text = getString(R.string.btn_post_your_first_ad)
                }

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
            if (isSuccess) {
                // LIVE_STREAM goes to the streaming screen and SCORE_TICKER to the share card
                // screen; both read paymentSuccessJson, which the update call has already set.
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
                // SUPER_SPONSOR success uses the status screen built from the update reply.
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
     * Asks the server for a subscription id for planId and parses the reply with isCallPaytm true,
     * so checkout sends subscription_id instead of order_id. Plan id 5 is sent with type
     * "monthly"; every other id is sent with "yearly".
     */
    fun purchaseSubscription(id: Int, planId: Int) {
        progressDialog = Utils.showProgress(this@MakePaymentActivityKt, true)

        val body = JsonObject()
        body.addProperty("plan_id", planId)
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
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(
                            this@MakePaymentActivityKt, err.message
                        )
                        Utils.hideProgress(progressDialog)
                        return
                    }

                    val json = response?.jsonObject
                    Logger.d("getsubscription_id $json")
                    try {
                        parsePayTmRequest(json, true)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    Utils.hideProgress(progressDialog)
                }
            }
        )
    }
    /**
     * Creates the order for go_pro one-time payments and GIFT_PRO. The body carries the plan, the
     * chosen method's id, the amount after any promo, coupon ids, the upgrade flag and the UPI
     * package. The reply goes through parsePayTmRequest to checkout.
     */
    fun submitPayment(paymentId: Int?, planId: Int?, amount: String?, couponMasterId: Int?, userCouponMappingId: Int?) {

        progressDialog = Utils.showProgress(this@MakePaymentActivityKt, true)
        var jsonObject = JsonObject()
        jsonObject.addProperty("plan_id", planId)
        jsonObject.addProperty("payment_id", paymentId)
        jsonObject.addProperty("amount", amount)
        jsonObject.addProperty("match_id", matchId)
        jsonObject.addProperty("coupon_master_id", couponMasterId)
        jsonObject.addProperty("user_coupon_mapping_id", userCouponMappingId)
        jsonObject.addProperty("is_upgrade", paymentRequestDetails?.isUpgradePlan())
        jsonObject.addProperty("package_name", selectedUpiApp?.packageName)
        // For a gift the recipient is sent too, and sendPaymentUpdate adds the same recipient to
        // the update.
        if (paymentRequestDetails?.paymentFor == "GIFT_PRO") {
            jsonObject.addProperty("is_gift_pro", 1)
            jsonObject.addProperty("to_user_id", giftProUserId)
        }

        if ((paymentRequestDetails?.matchCount ?: 0) > 0)
            jsonObject.addProperty("matches_count", paymentRequestDetails?.matchCount)

        Logger.d("AddLiveStreamPaymentRequestKt $jsonObject")
        ApiCallManager.enqueue("AddPaymentRequestKt", NorviRex.apiClient.addCricInsightsPayment(Utils.udid(this@MakePaymentActivityKt), NorviRex.getApp().accessToken, jsonObject), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, responseHttp: BaseResponse?) {
                if (error != null)
                {
                    Logger.d("err $error")
                    CommonUtilsKt.showBottomErrorBar(this@MakePaymentActivityKt, error.message)
                    Utils.hideProgress(progressDialog)
                    return
                }

                val responseJson = responseHttp?.jsonObject
                Logger.d("AddPaymentRequestKt $responseJson")
                try {
                    parsePayTmRequest(responseJson, false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Utils.hideProgress(progressDialog)
            }
        })
    }

    /**
     * Shows only offers whose validPlans contains the current plan id as text. With no offers, or
     * none for this plan, the header and list are hidden.
     */
    fun updateActiveOffers() {
        if (promoCodes == null || promoCodes!!.isEmpty()) {
            findViewById<TextView>(R.id.tvActiveOffer).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).visibility = View.GONE

        } else {
            // If no offer matched the first time, the adapter stays null and the next call filters
            // from scratch.
            if (proActiveOffersAdapterKt == null) {
                var list = ArrayList<PromoCodeModel>()
                for (i in promoCodes!!) {
                    if (i.validPlans!!.contains(paymentRequestDetails?.planId.toString())) {
                        list.add(i)
                    }
                }

                if (list.isNotEmpty()) {
                    proActiveOffersAdapterKt = ProActiveOffersAdapterKt(R.layout.raw_active_pro_offers, list)
                    findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).adapter = proActiveOffersAdapterKt
                    findViewById<TextView>(R.id.tvActiveOffer).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvActiveOffer).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).visibility = View.GONE
                }

            } else {
                // A later call, such as after onPlanSelect, filters again and replaces the
                // adapter's data.
                val list = ArrayList<PromoCodeModel>()

                for (i in promoCodes!!) {
                    if (i.validPlans!!.contains(planId.toString())) {
                        list.add(i)
                    }
                }

                if (list.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvActiveOffer).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).visibility = View.VISIBLE
                    proActiveOffersAdapterKt?.setNewData(list)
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
        if (objectRequest == null)
            return

        // Any field missing from the reply stays at Gson's default. isCallPaytm is forwarded and
        // chooses subscription_id over order_id in the checkout options.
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
        // txnId receives the status string from routePaymentResponse, "TXN_SUCCESS" or
        // "TXN_FAILURE". The Razorpay payload travels as data, and payTmRequestParams must already
        // be set.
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
                    // A failed update call is shown as a failed payment even if Razorpay reported
                    // success.
                    showPaymentStatus(false, this@MakePaymentActivityKt.getString(R.string.payment_fail), error.message)
                    Utils.hideProgress(progressDialog)
                    return
                }

                Logger.d("updatePaymentRequest $baseResponse")
                paymentSuccessJson = baseResponse?.jsonObject
                // These three fields must be set before showPaymentStatus, which reads them when
                // drawing the Pro result.
                claimAnnumTshirt = paymentSuccessJson != null && paymentSuccessJson!!.optInt("is_claim_annum_tshirt") == 1
                planType = paymentSuccessJson?.optString("plan_type")
                if (txnId.equals("TXN_SUCCESS", ignoreCase = true)) {
                    showPaymentStatus(true, this@MakePaymentActivityKt.getString(R.string.payment_successful),
                            if (claimAnnumTshirt) paymentSuccessJson?.optString("message_new") else paymentSuccessJson?.optString("message"))
                } else {
                    showPaymentStatus(false, this@MakePaymentActivityKt.getString(R.string.payment_fail), this@MakePaymentActivityKt.getString(R.string.payment_fail_msg))
                }
                Utils.hideProgress(progressDialog)
                // Set after the status screen is drawn, on success and failure alike, so the
                // caller is told an update happened.
                isUpdateRequest = true
            }
        })
    }

    /**
     * LIVE_STREAM and SCORE_TICKER use the value-added-service endpoint; every other purchase uses
     * the general one. On success the coupon ids and discounted amount are stored, and both
     * subscription options are unchecked and hidden, so a discounted purchase is always paid once.
     */
    fun applyPromoCode() {
        Utils.hideSoftKeyboard(this@MakePaymentActivityKt)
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
                    Utils.hideProgress(progressDialog)
                    return
                }

                val response = responseHttp!!.data as JsonObject
                val jsonObject = JSONObject(response.toString())
                Logger.d("applyPromoCode $jsonObject")
                CommonUtilsKt.showBottomSuccessBar(this@MakePaymentActivityKt, jsonObject.optString("message").toString())
                findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lnrAppliedPromoCode).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvAppliedPromoCode).text = findViewById<EditText>(R.id.edtPromoCode).text.toString()
                findViewById<EditText>(R.id.edtPromoCode).setText("")
                findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
                // tvPrice is set before discountAmount changes, so the struck-through price shows
                // the amount before the promo. Example: price "499" and discount_amount "399" show
                // 499 struck through and 399 as the final price.
                findViewById<TextView>(R.id.tvPrice).text = (if (paymentRequestDetails?.currency.isNullOrEmpty()) getString(R.string.rupees) else paymentRequestDetails?.currency) + discountAmount
                isPromoApplied = true
                discountAmount = jsonObject.optString("discount_amount").toString()
                findViewById<TextView>(R.id.tvFinalPrice).text = (if (paymentRequestDetails?.currency.isNullOrEmpty()) getString(R.string.rupees) else paymentRequestDetails?.currency) + discountAmount
                couponMasterId = jsonObject.optInt("coupon_master_id")
                userCouponMappingId = jsonObject.optInt("user_coupon_mapping_id")
                couponCode = jsonObject.optString("invalid_payment_message")
                findViewById<CheckBox>(R.id.cbIsUPISubscription).isChecked = false
                findViewById<RelativeLayout>(R.id.rtlUPISubscription).visibility = View.GONE

                findViewById<CheckBox>(R.id.cbIsCardSubscription).isChecked = false
                findViewById<RelativeLayout>(R.id.rtlCardSubscription).visibility = View.GONE

                findViewById<TextView>(R.id.tvFinalPrice).setTextColor(ContextCompat.getColor(this@MakePaymentActivityKt, R.color.win_team))
                Utils.hideProgress(progressDialog)
            }
        })
    }
    /**
     * Creates the Razorpay client, connects the card input, sets up the email and mobile rows and
     * reads the request extra. It then sets prices and the promo section for each paymentFor. The
     * auto-apply below goes through tvApply's click listener, so setupClickListeners must already
     * have run for it to send anything.
     */
    fun setupPaymentScreen() {
        razorpay = Razorpay(this)
        findViewById<CompactCreditCardInput>(R.id.compactCardInput).attachLifecycle(lifecycle)
        findViewById<CompactCreditCardInput>(R.id.compactCardInput).addOnCreditCardStateChangedListener(this)
        checkEmailPresent()
        setupMobileInput()

        if (intent != null) {
            if (intent.hasExtra("extra_payment_details")) {
                paymentRequestDetails =
                    intent.extras?.get("extra_payment_details") as PaymentRequestDetails?
            }
        }

        // Without the extra nothing below runs, and the screen keeps its default texts.
        paymentRequestDetails?.let {
            title = it.title
            planId = it.planId
            planAmount = it.price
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

            if (it.paymentFor.equals("go_pro")) {
                title = getString(R.string.become_pro)
                findViewById<TextView>(R.id.tvPricePlanText).text = it.title
                findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvChangePlan).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edtPromoCode).filters =
                    arrayOf<InputFilter>(InputFilter.AllCaps())
                findViewById<TextView>(R.id.tvRemove).paintFlags =
                    findViewById<TextView>(R.id.tvRemove).paintFlags or Paint.UNDERLINE_TEXT_FLAG

                // Only OFFER_POST and BIRTHDAY entries with a coupon apply it automatically.
                if ((tagForEvent.equals("OFFER_POST", true) || tagForEvent.equals(
                        "BIRTHDAY",
                        true
                    ))
                    && !Utils.isEmptyString(couponCode)
                ) {

                    findViewById<EditText>(R.id.edtPromoCode).setText(couponCode)
                    findViewById<TextView>(R.id.tvApply).callOnClick()

                }

                loadPaymentPlans()
            } else if (it.paymentFor.equals("GIFT_PRO")) {
                // Without extras the recipient is -1; with extras but no playerId it is 0.
                giftProUserId = intent.extras?.getInt("playerId", 0) ?: -1

                findViewById<LinearLayout>(R.id.lnrApplyPromoCode).visibility = View.GONE

            } else if (it.paymentFor.equals("SCORE_TICKER") || it.paymentFor.equals(
                    "LIVE_STREAM"
                )
            ) {
                matchId = intent.extras?.getInt("match_id", 0) ?: 0

                // The promo section is hidden here but made visible again further down in this
                // branch, so it ends up shown.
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

                // A positive discountedPrice shows it as the final price with actualPrice struck
                // through. Example: "299" and "499" show 299 and a struck-through 499. A
                // non-number counts as 0 and leaves the plain price.
                if (!it.discountedPrice.isNullOrEmpty() && (it.discountedPrice?.toIntOrNull()
                        ?: 0) > 0
                ) {
                    findViewById<TextView>(R.id.tvFinalPrice).text =
                        (if (it.currency.isNullOrEmpty()) getString(R.string.rupees) else it.currency) + it.discountedPrice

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
     * Reports a LIVE_STREAM or SCORE_TICKER outcome, including match count, plan type and the
     * order's transaction id, to the endpoint for that purchase. On success isUpdateRequest is set
     * only after the success screen has been drawn.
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
                        Utils.hideProgress(progressDialog)
                        return
                    }

                    Logger.d("updateLiveStreamPayment Response $baseResponse")

                    paymentSuccessJson = baseResponse!!.jsonObject

                    if (txnStatus.equals("TXN_SUCCESS", true)) {
                        showPaymentStatus(
                            true,
                            getString(R.string.payment_successful),
                            paymentSuccessJson?.optString("message")
                        )
                        isUpdateRequest = true
                    } else {
                        showPaymentStatus(
                            false,
                            getString(R.string.payment_fail), getString(R.string.payment_fail_msg)
                        )
                    }
                    Utils.hideProgress(progressDialog)
                }
            })

    }

    /**
     * Attaches every click handler of the payment form. Each one checks guest status or validation
     * before calling onPayNowClick.
     */
    fun setupClickListeners() {
        findViewById<com.norvirex.android.view.Button>(R.id.btnCancel).setOnClickListener { view -> onCancelPaymentClick(this, view) }

        // Subscription toggle
        findViewById<com.norvirex.android.view.CheckBox>(R.id.cbIsUPISubscription).setOnCheckedChangeListener { button, b -> onSubscriptionToggled(this, button, b) }

        // Card section toggle
        findViewById<com.norvirex.android.view.TextView>(R.id.tvCreditDebitCards).setOnClickListener { view -> onToggleCardDetailsClick(this, view) }
        findViewById<com.norvirex.android.view.TextView>(R.id.tvWallets).setOnClickListener { view -> onToggleWalletsClick(this, view) }

        findViewById<com.norvirex.android.view.Button>(R.id.btnPayNow).setOnClickListener { view -> onPayNowButtonClick(this, view) }

        findViewById<com.norvirex.android.view.Button>(R.id.btnMakeCreditDebitCardPayment).setOnClickListener { view -> onPayWithCardClick(this, view) }

        findViewById<RecyclerView>(R.id.recyclerViewUPIOptions).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {

                if(NorviRex.getApp().isGuestUser) {
                    showBottomWarningBar(this@MakePaymentActivityKt, getString(R.string.please_login_msg))
                    return
                }
                // An entry with neither package nor icon is the "Enter UPI" option; it opens the
                // VPA sheet instead of paying at once.
                selectedUpiApp = upiAppsList?.get(position)
                if (selectedUpiApp?.packageName.isNullOrEmpty() && selectedUpiApp?.iconBase64.isNullOrEmpty()) {
                    onPaymentMethodSelected("upi")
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

        findViewById<LinearLayout>(R.id.lnrNetBanking).setOnClickListener { view -> onSelectBankClick(this, view) }
        // Offers
        findViewById<RecyclerView>(R.id.recyclerViewActiveOffers).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                if(NorviRex.getApp().isGuestUser) {
                    showBottomWarningBar(this@MakePaymentActivityKt, getString(R.string.please_login_msg))
                    return
                }
                // Filling the field and clicking tvApply makes an offer tap behave like a typed
                // code.
                findViewById<EditText>(R.id.edtPromoCode)
                    .setText(proActiveOffersAdapterKt?.data?.get(position)?.couponCode)
                proActiveOffersAdapterKt?.notifyDataSetChanged()
                findViewById<TextView>(R.id.tvApply).callOnClick()
            }
        })

        // Apply / remove coupon
        findViewById<TextView>(R.id.tvApply).setOnClickListener { view -> onApplyPromoClick(this, view) }
        findViewById<TextView>(R.id.tvRemove).setOnClickListener { view -> onRemovePromoClick(this, view) }

        findViewById<com.norvirex.android.view.Button>(R.id.btnAction).setOnClickListener { view -> onActionButtonClick(this, view) }

        findViewById<TextView>(R.id.tvChangePlan).setOnClickListener { view -> onPayUpiClick(this, view) }

    }

    /**
     * Builds the Razorpay options from the order reply, user contact details and method-specific
     * fields, then validates and submits them. The parameter shadows the field of the same name,
     * so the product description reads this.paymentRequestDetails. Any exception, such as a null
     * current user, is caught and shown as a payment error.
     */
    fun startRazorpayPayment(paymentRequestDetails: PayTmRequestParams?, isRazorpaySubscription: Boolean) {
        try {
            val user = NorviRex.getApp().currentUser
            val options: JSONObject = JSONObject()
            options.put("amount", paymentRequestDetails?.amount)
            if (isRazorpaySubscription)
                options.put("subscription_id", paymentRequestDetails?.subscriptionId)
            else
                options.put("order_id", paymentRequestDetails?.orderId)
            options.put("currency", paymentRequestDetails?.currency)
            // The stored email and mobile take priority; the form fields are used only when the
            // profile lacks them.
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
            when (paymentMethod) {
                "upi" -> {
                    // No package name means the user typed a VPA; otherwise the chosen app is
                    // opened through the intent flow.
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
                    options.put("wallet", paymentData?.code)
                }
                "netbanking" -> {
                    options.put("bank", paymentData?.code)
                }
            }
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

            // The web view is attached before validation, but it is only made visible once
            // validation succeeds.
            razorpay?.setWebView(this.findViewById(R.id.paymentWebView))
            razorpay?.validateFields(options, object : ValidationListener {
                override fun onValidationSuccess() {
                    try {
                        //After this validation Success methods,
                        // Call razorpay.submit(options) method to initiate the payment flow.
                        findViewById<WebView>(R.id.paymentWebView).visibility = View.VISIBLE
                        razorpay?.submit(options, this@MakePaymentActivityKt)

                    } catch (e: Exception) {
                        Logger.d("com.example", "Exception: ", e)
                    }
                }

                // Validation errors show the library's description and start no payment.
                override fun onValidationError(error: Map<String, String>) {
                    Logger.d("com.exampleValidation failed: ${error["field"].toString()} ${error["description"].toString()}")

                    showBottomErrorBar(this@MakePaymentActivityKt, error["description"] ?: "")
                }
            })
        } catch (e: Exception) {
            showBottomErrorBar(this, "Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Reports a market place outcome with the Razorpay payload, the seller and item ids as strings
     * ("-1" when missing) and today's date as yyyy-MM-dd. Match id is always 0 here.
     */
    fun updateMarketPlacePayment(status: String, jsonObject: JsonObject) {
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

        progressDialog = Utils.showProgress(this@MakePaymentActivityKt, true)
        ApiCallManager.enqueue("updatePaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")

                    showPaymentStatus(false, getString(R.string.payment_fail), err.message)
                    Utils.hideProgress(progressDialog)
                    return
                }
                Logger.d("updatePaymentRequest $baseResponse")
                val jsonObjectUpdate: JSONObject? = baseResponse?.jsonObject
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

                // Set on success and on failure alike, so onBackPressed returns the market place
                // extras either way.
                isUpdateRequest = true
                Utils.hideProgress(progressDialog)
            }
        })
    }

    /**
     * Sends the Razorpay outcome to the update call for the current purchase. The go_pro
     * subscription test must match the one in proceedWithSubscriptionPayment, because it reads the
     * checkbox state again at result time. A paymentFor matching no case leaves the outcome
     * unreported.
     */
    fun routePaymentResponse(status: String, jsonObject: JsonObject) {

        when {
            paymentRequestDetails?.paymentFor.equals("go_pro", ignoreCase = false) -> {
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
                updateTShirtPaymentStatus(status, jsonObject)
            }

            paymentRequestDetails?.paymentFor.equals("market_place", ignoreCase = false) -> {
                updateMarketPlacePayment(status, jsonObject)
            }

            paymentRequestDetails?.paymentFor.equals("GIFT_PRO", ignoreCase = false) -> {
                sendPaymentUpdate(status, jsonObject)
            }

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

    /**
     * Marks the current user Pro with this planType, clears the two trial preferences and logs the
     * user in again from its JSON so the change is saved. currentUser must not be null.
     */
    fun updateProUserLocally() {
        val user = NorviRex.getApp().currentUser!!
        user.isPro = 1
        user.isValidDevice = 1
        user.proPlanType = planType
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putInteger("pref_is_trial_pro", 0)
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putInteger("pref_is_trial_check", 0)
        NorviRex.getApp().loginUser(user.toJson())
    }

    /**
     * Reports a subscription outcome by adding plan_id to the Razorpay payload. isSuccess comes
     * from the caller instead of the response, and the user is marked Pro only after the success
     * screen is drawn.
     */
    fun updateSubscriptionPayment(payloadJsonObject: JsonObject?, isSuccess: Boolean) {
        payloadJsonObject?.addProperty("plan_id", planId)
        var call = NorviRex.apiClient.updateSubscriptionPaymentStatus(Utils.udid(this), NorviRex.getApp().accessToken, payloadJsonObject)
        progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updateSubcriptionPaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(progressDialog)
                    return
                }
                Logger.d("updateSubcriptionPaymentRequest $baseResponse")
                paymentSuccessJson = baseResponse!!.jsonObject
                claimAnnumTshirt = paymentSuccessJson != null && paymentSuccessJson!!.optInt("is_claim_annum_tshirt") == 1
                planType = paymentSuccessJson?.optString("plan_type")
                if (isSuccess) {
                    showPaymentStatus(true, getString(R.string.payment_successful), if (claimAnnumTshirt) paymentSuccessJson?.optString("message_new") else paymentSuccessJson?.optString("message"))
                    updateProUserLocally()
                } else
                    showPaymentStatus(false, getString(R.string.payment_fail), getString(R.string.payment_fail_msg))
                isUpdateRequest = true
                Utils.hideProgress(progressDialog)
            }
        })
    }

    /**
     * Reports a SUPER_SPONSOR outcome with the order ids, the raw Razorpay payload, the plan, the
     * method id and the tournament id.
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
        progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updateSuperSponsorPayment", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("updateSuperSponsorPaymenterr $err")
                    showPaymentStatus(false, getString(R.string.payment_fail), err.message)
                    Utils.hideProgress(progressDialog)
                    return
                }
                Logger.d("updateLiveStreamPayment Response $baseResponse")
                paymentSuccessJson = baseResponse!!.jsonObject

                if (status.equals("TXN_SUCCESS", true)) {
                    showPaymentStatus(true, getString(R.string.payment_successful), paymentSuccessJson?.optString("message"))
                    isUpdateRequest = true
                } else
                    showPaymentStatus(false, getString(R.string.payment_fail), getString(R.string.payment_fail_msg))
                Utils.hideProgress(progressDialog)
            }
        })
    }

    /**
     * Reports a T-shirt outcome in the same shape as updateMarketPlacePayment but to the T-shirt
     * endpoint. The reply's message is shown on success.
     */
    fun updateTShirtPaymentStatus(status: String?, response: JsonObject?) {
        val request = UpdatePaymentRequestKt(payTmRequestParams!!.customerId, payTmRequestParams!!.orderId, 0, payTmRequestParams!!.checksum, response, status, paymentRequestDetails?.sellerOrJobUserId?.toString() ?: "-1", paymentRequestDetails?.marketPlaceOrJobOrTournamentId?.toString() ?: "-1", Utils.getCurrentDateByFormat("yyyy-MM-dd"))
        Logger.d("updateMarketPlacePaymentRequest $request")
        var call = NorviRex.apiClient.updateTShirtPaymentStatus(Utils.udid(this), NorviRex.getApp().accessToken, request)
        progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updatePaymentRequest", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showPaymentStatus(false, getString(R.string.payment_fail), err.message)
                    Utils.hideProgress(progressDialog)
                    return
                }
                Logger.d("updatePaymentRequest $baseResponse")
                val jsonObject = baseResponse!!.jsonObject

                if (status.equals("TXN_SUCCESS", true)) {
                    showPaymentStatus(true, getString(R.string.payment_successful), jsonObject.optString("message"))
                } else
                    showPaymentStatus(false, getString(R.string.payment_fail), getString(R.string.payment_fail_msg))
                isUpdateRequest = true
                Utils.hideProgress(progressDialog)
            }
        })
    }

    /**
     * The font is loaded from assets by path, so typefaceName must name an asset file. Centre
     * alignment makes drawText's x the text's midpoint.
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
     * Reads the request extra here as well, so the market place theme is applied no matter when
     * setupPaymentScreen runs. Every other paymentFor keeps the default theme.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        theme.apply {
            if (intent != null && intent.hasExtra("extra_payment_details")) {
                paymentRequestDetails = intent.extras?.get("extra_payment_details") as PaymentRequestDetails?
            }
            if (paymentRequestDetails?.paymentFor.equals("market_place", false)) {
                applyStyle(R.style.AppThemeMarketPlace_NoActionBar, true)
            }
        }
        return theme
    }

    /**
     * Saves the email typed in the form on the user's profile, filling the other fields from the
     * current user. It is not awaited, so the payment may start before this finishes.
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
                    UpdateUserApiCallback(user, this@MakePaymentActivityKt).onApiResponse(err, baseResponse)
                }
            })
        }
    }

    /**
     * Sends the typed mobile number with the user's country code. It is not awaited and its
     * success reply is only logged.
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

    /**
     * Setup ends with initViews, which loads the screen settings from the server.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_payment)
        FirebaseHelper.getInstance(this)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f

        initViews()
    }

    // The payment options come from the server's screen setting; its callback sets up the rest.
    private fun initViews() = loadPaymentScreenSetting()

    private fun getPaymentMethod() = paymentMethod

    /**
     * Only RESULT_OK results are handled. The bank list's request code continues straight to
     * payment with the chosen bank, and every other code is passed to Razorpay.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                paymentData = data?.extras?.get("selectedBank") as PaymentDataModel?
                onPaymentMethodSelected("netbanking")
                onPayNowClick()
            } else {
                razorpay?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * While the checkout web view is visible, back closes it and notifies Razorpay instead of
     * leaving the screen. Otherwise the caller gets extras that depend on paymentFor: add-ad or
     * market place flags from btnAction's text, or streaming ids with start streaming false.
     */
    override fun onBackPressed() {
        Logger.d("onPaymentError ---")
        if (paymentWebView.visibility != View.VISIBLE) {
            // A result is set only when isUpdateRequest is true. Otherwise the caller gets no
            // result.
            if (isUpdateRequest) {
                val intent = Intent()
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
        // A valid CVV is the last card field, so focus moves on to the holder name.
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

    /**
     * Runs only when validateContactFields passes. The email and mobile updates are sent first
     * without waiting, then the purchase's path is chosen by paymentFor; an unknown value starts
     * nothing.
     */
    fun onPayNowClick() {
        if (validateContactFields()) {
            if (lnrEmail?.visibility == View.VISIBLE) {
                updateUserApiCall()
            }
            if (lnrMobile?.visibility == View.VISIBLE) {
                updateUserMobileNumber()
            }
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

    /**
     * Razorpay's error string is parsed as JSON when possible; otherwise the payload starts empty.
     * STATUS and an empty TXNID are added so the update endpoints get the same keys as on success.
     */
    override fun onPaymentError(errorCode: Int, error: String?, response: PaymentData) {
        paymentWebView?.visibility = View.GONE

        Logger.d("onPaymentError $errorCode  Strig $error")
        Logger.d("Error data " + response.data)
        var jsonObject = JsonObject()
        try {
            jsonObject = JsonParser().parse(error.toString()) as JsonObject
        } catch (e: Exception) {
            e.printStackTrace()
        }
        jsonObject.addProperty("STATUS", "TXN_FAILURE")
        jsonObject.addProperty("TXNID", "")
        routePaymentResponse("TXN_FAILURE", jsonObject)
    }

    /**
     * Every method sets the same paymentId, which lifts it off -1 so validateContactFields accepts
     * it.
     */
    fun onPaymentMethodSelected(paymentMethod: String) {
        this.paymentMethod = paymentMethod
        paymentId = 2
    }

    /**
     * The payload is Razorpay's response data, with STATUS and the Razorpay payment id as TXNID
     * added before routing.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?, response: PaymentData) {
        paymentWebView?.visibility = View.GONE
        Logger.d("success $razorpayPaymentId")
        Logger.d("success data " + response.data)
        val json = JsonParser().parse(response.data.toString()) as JsonObject
        json.addProperty("STATUS", "TXN_SUCCESS")
        json.addProperty("TXNID", razorpayPaymentId)
        routePaymentResponse("TXN_SUCCESS", json)
    }

    /**
     * Only a different plan changes anything. A promo is removed first, the title's "_" becomes "
     * + " (for example "A_B" becomes "A + B"), and an upgrade uses the discounted price. The
     * screen is then re-priced, plans reloaded, the current method reselected and offers
     * refiltered.
     */
    override fun onPlanSelect(proPlanItem: ProPlanItem?) {
        if (paymentRequestDetails?.planId != proPlanItem?.planId) {

            if (isPromoApplied)
                tvRemove.callOnClick()

            paymentRequestDetails?.title = proPlanItem?.title?.replace("_", " + ")
            paymentRequestDetails?.planId = proPlanItem?.planId
            paymentRequestDetails?.price =
                    if (paymentRequestDetails?.isUpgradePlan() == 1) proPlanItem?.discountedPrice
                    else proPlanItem?.actualPrice
            paymentRequestDetails?.planNote = proPlanItem?.note

            bindPriceDetails()
            loadPaymentPlans()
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
        // The permission is checked again rather than read from grantResults; if it was granted
        // the pending share runs.
        if (requestCode == 102) {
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
        // Cancels pending calls by the tag they were enqueued with;
        // premiumFeatureAddPaymentRequest matches the order request of that name.
        ApiCallManager.cancelCall("getUserPaymentDetails")
        ApiCallManager.cancelCall("removeRegisteredDevice")
        ApiCallManager.cancelCall("premiumFeatureAddPaymentRequest")
        super.onStop()
    }

    fun openEnterUPIBottomSheet() {
        // The sheet gets the same Razorpay client, which it needs to check the VPA before paying.
        val enterUPIBottomSheetFragmentKt = EnterUPIBottomSheetFragmentKt.newInstance(razorpay)
        enterUPIBottomSheetFragmentKt.show(supportFragmentManager, enterUPIBottomSheetFragmentKt.tag)
    }

    /**
     * Checks, in this order, that a method is chosen and that any visible email and mobile rows
     * are filled and valid. The first failure focuses and scrolls to its row and shows one error.
     * Utils.isEmpty returning false is treated here as an empty field.
     */
    fun validateContactFields(): Boolean {
        if (paymentId < 0) {
            showBottomErrorBar(getString(R.string.error_select_payment_method))
            return false
        }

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

        if (lnrMobile.visibility == View.VISIBLE && !Utils.isEmpty(edtMobile)) {
            edtMobile.requestFocus()
            scrollToPaymentView(lnrMobile)
            showBottomErrorBar(getString(R.string.error_enter_mobile))
            return false
        }

        // The mobile length must lie between minLength and maxLength, inclusive. For example,
        // with minLength 10 and maxLength 10, only exactly 10 characters pass.
        if (lnrMobile.visibility == View.VISIBLE && (edtMobile.text.toString().length > maxLength || edtMobile.text.toString().length < minLength)
        ) {
            edtMobile.requestFocus()
            scrollToPaymentView(lnrMobile)
            showBottomErrorBar(getString(R.string.error_please_enter_valid__phone_number))
            return false
        }

        return true
    }

    /**
     * Checks number, expiry, CVV and holder name in that order, focusing the first invalid one.
     * The keyboard is hidden first so the error bar is not covered.
     */
    fun validateCardFields(): Boolean {
        Utils.hideSoftKeyboard(this)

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

        if (!Utils.isEmpty(edtCardHolderName)) {
            showBottomErrorBar(getString(R.string.enter_card_holder_name))
            edtCardHolderName.requestFocus()
            return false
        }

        return true
    }

    /**
     * T-shirt order: only the method id, the list price and the UPI package are sent, with no plan
     * or coupon.
     */
    fun submitPaymentRequest() {
        progressDialog = Utils.showProgress(this, true)
        val jsonObject = JsonObject()
        jsonObject.addProperty("payment_id", paymentId)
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
                    Utils.hideProgress(progressDialog)
                    return
                }
                val responseObject = response?.jsonObject
                Logger.d("AddPaymentRequestKt $responseObject")
                try {
                    parsePayTmRequest(responseObject, false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                Utils.hideProgress(progressDialog)
            }
        })
    }

    /**
     * A signed-in user without an email must type one, so the row is shown and false is returned;
     * guests and users with an email get true and no row.
     */
    fun checkEmailPresent(): Boolean {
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
    /**
     * With no plans nothing opens; the current planId is passed so the sheet can tell which plan
     * is in use.
     */
    fun openPlanBottomSheet(
        plan: InsightPricingPlanPaymentKt?
    ) {
        if (plan == null) return

        val fragment = GoProPlansBottomSheetFragmentKt
            .newInstance(
                plan,
                paymentRequestDetails?.planId
            )

        fragment.show(
            supportFragmentManager,
            fragment.tag
        )
    }

    // Shows the mobile number input for a signed-in user without a mobile number;
    // returns true when no mobile number has to be entered.
    fun setupMobileInput(): Boolean {
        return if (NorviRex.getApp().isGuestUser || !Utils.isEmptyString(NorviRex.getApp().currentUser.mobile)) {
            findViewById<LinearLayout>(R.id.lnrMobile).visibility = View.GONE
            true
        } else {
            findViewById<LinearLayout>(R.id.lnrMobile).visibility = View.VISIBLE
            val countryId = if (NorviRex.getApp().currentUser != null) {
                NorviRex.getApp().currentUser.countryId
            } else {
                1
            }

            country = NorviRex.getApp().database.getCountryFromId(countryId)
            if (country != null) {
                // The country's limits replace the defaults: the maximum also becomes an input
                // length filter, and a missing minimum falls back to 10.
                maxLength = country?.mobileMaxLength!!
                minLength = country?.mobileMinLength ?: 10
                val maxLengthFilter: InputFilter = InputFilter.LengthFilter(maxLength)
                findViewById<EditText>(R.id.edtMobile).filters = arrayOf(maxLengthFilter)
                findViewById<EditText>(R.id.edtMobile).inputType = InputType.TYPE_CLASS_NUMBER
            }
            false
        }
    }

    /**
     * Nothing is needed here; the complete card arrives through onCreditCardValid.
     */
    override fun onCreditCardNumberValid(creditCardNumber: String) {
    }

    override fun onCreditCardExpirationDateValid(expirationMonth: Int, expirationYear: Int) {
    }

    override fun onCreditCardTypeFound(cardType: CardType) {
    }

    /**
     * LIVE_STREAM success screen. With the streaming app installed it shows the share card and
     * match buttons from paymentSuccessJson. Otherwise it hides the action bar and shows the
     * download steps, whose button leads through the scorer alert to openStreamingAppDownload.
     */
    fun showLiveStreamingScreen() {
        if (Utils.appInstalledOrNot("com.norvirex.streaming", this@MakePaymentActivityKt)) {
            findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
            findViewById<View>(R.id.layoutClaimTShirt).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnPrimaryAction).visibility =
                if (paymentSuccessJson?.optString("live_streaming_screen_primary_button_text")
                        .isNullOrBlank()
                ) View.GONE else View.VISIBLE
            findViewById<Button>(R.id.btnSecondaryAction).visibility =
                if (paymentSuccessJson?.optString("live_streaming_screen_secondary_button_text")
                        .isNullOrBlank()
                ) View.GONE else View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivImage).visibility = View.GONE
            val lottieView = findViewById<LottieAnimationView>(R.id.lottieView)
            lottieView.visibility = View.VISIBLE

            findViewById<TextView>(R.id.tvTitle).text = paymentSuccessJson?.optString(
                "live_streaming_pro_screen_title"
            )

            findViewById<View>(R.id.layoutClaimTShirt).findViewById<TextView>(R.id.tvMessage).text =
                Html.fromHtml(
                    paymentSuccessJson?.optString("live_streaming_screen_body")
                )

            findViewById<Button>(R.id.btnPrimaryAction).text = paymentSuccessJson?.optString(
                "live_streaming_screen_primary_button_text"
            )
            findViewById<Button>(R.id.btnSecondaryAction).text = paymentSuccessJson?.optString(
                "live_streaming_screen_secondary_button_text"
            )
            try {
                Utils.setLottieAnimation(
                    this@MakePaymentActivityKt, lottieView,
                    "https://media.example/android_resources/live-stream-payment-successful.json"
                )
            } catch (ignored: Exception) {

            }

            if (!paymentSuccessJson?.optString("live_streaming_screen_share_card_media")
                    .isNullOrEmpty()
            ) {
                Utils.setImageFromUrl(
                    this@MakePaymentActivityKt,
                    paymentSuccessJson?.optString("live_streaming_screen_share_card_media"),
                    findViewById<AppCompatImageView>(R.id.ivSharePreviewFrontImage),
                    false, false, -1, false, null, "", ""
                )
            }

            findViewById<View>(R.id.layoutClaimTShirt).findViewById<TextView>(R.id.tvShareMessage).text =
                Html.fromHtml(
                    paymentSuccessJson?.optString("live_streaming_screen_share_card_text")
                )

            findViewById<View>(R.id.layoutClaimTShirt)
                .findViewById<Button>(R.id.btnShare).text = paymentSuccessJson?.optString(
                "live_streaming_screen_share_card_button_text"
            )

            findViewById<View>(R.id.layoutClaimTShirt)
                .findViewById<CardView>(R.id.cardShare).visibility =
                if (paymentSuccessJson?.optString("live_streaming_screen_share_card_text").isNullOrEmpty()) View.GONE
                else View.VISIBLE

            findViewById<View>(R.id.layoutClaimTShirt)
                .findViewById<FrameLayout>(R.id.frmTshirtBack).visibility = View.GONE
            findViewById<View>(R.id.layoutClaimTShirt).findViewById<Button>(R.id.btnShare)
                .setOnClickListener {
                    onShareTShirtPreviewClick(this, 
                        it
                    )
                }

            // Primary goes to onMyMatchesClick, which returns streaming extras only when
            // isUpdateRequest is set; secondary logs an event and leaves through onBackPressed.
            findViewById<Button>(R.id.btnPrimaryAction).setOnClickListener { onMyMatchesClick(this, it) }

            findViewById<Button>(R.id.btnSecondaryAction).setOnClickListener{ onGoToMatchClick(this, it) }
        } else {
            supportActionBar?.hide()
            findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
            findViewById<View>(R.id.layoutClaimTShirt).visibility = View.GONE
            findViewById<View>(R.id.layoutDownloadChApp).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSuccessMsg).text = paymentSuccessJson?.optString("live_streaming_success_msg_title")
            findViewById<TextView>(R.id.tvTitle).text = paymentSuccessJson?.optString("live_streaming_header_title")

            Utils.setImageFromUrl(
                this@MakePaymentActivityKt,
                paymentSuccessJson?.optString("live_streaming_image_url"),
                findViewById<ImageView>(R.id.ivStep),
                false, false, -1, false, null, "", ""
            )

            findViewById<TextView>(R.id.tvStep1Text).text =
                Html.fromHtml(
                    paymentSuccessJson?.optString("live_streaming_step_1_msg")
                )

            Utils.setImageFromUrl(
                this@MakePaymentActivityKt,
                paymentSuccessJson?.optString("live_streaming_step_2_image_url"),
                findViewById<ImageView>(R.id.ivStep2),
                false, false, -1, false, null, "", ""
            )

            findViewById<TextView>(R.id.tvStep2Text).text =
                Html.fromHtml(
                    paymentSuccessJson?.optString("live_streaming_step_2_msg")
                )

            findViewById<Button>(R.id.btnDone).text =
                paymentSuccessJson?.optString("live_streaming_download_btn_text")

            findViewById<Button>(R.id.btnDone).setOnClickListener { onContactScorerInfoClick(this, it) }
        }
    }

    /**
     * GIFT_PRO success screen with texts from paymentSuccessJson and a fixed image. Primary goes
     * back, secondary opens the home feed, and tapping the message shares the gift link with that
     * image.
     */
    fun showGiftProScreen() {
        findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
        findViewById<View>(R.id.layoutClaimTShirt).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnPrimaryAction).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnSecondaryAction).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivImage).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lottieView).visibility = View.GONE

        findViewById<TextView>(R.id.tvTitle).text = paymentSuccessJson?.optString(
            "gift_pro_screen_title"
        )

        findViewById<View>(R.id.layoutClaimTShirt).findViewById<TextView>(R.id.tvMessage).text =
            Html.fromHtml(
                paymentSuccessJson?.optString("gift_pro_screen_body")
            )

        findViewById<Button>(R.id.btnPrimaryAction).text = paymentSuccessJson?.optString(
            "gift_pro_screen_primary_button_text"
        )
        findViewById<Button>(R.id.btnSecondaryAction).text = paymentSuccessJson?.optString(
            "gift_pro_screen_secondary_button_text"
        )

        Utils.setImageFromUrl(
            this@MakePaymentActivityKt, "https://media.example/android_resources/yay_you_did_it_graphic.png",
            findViewById<AppCompatImageView>(R.id.ivImage), false, false, -1, false, null, "", ""
        )

        findViewById<Button>(R.id.btnPrimaryAction).setOnClickListener { onBackArrowClick(this, it) }

        findViewById<Button>(R.id.btnSecondaryAction).setOnClickListener{ onOpenHomeClick(this, it) }

        findViewById<View>(R.id.layoutClaimTShirt).findViewById<TextView>(R.id.tvMessage)
            .setOnClickListener{ onShareGiftProClick(this, it) }
    }
}
