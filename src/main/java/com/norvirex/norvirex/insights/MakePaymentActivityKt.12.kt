package com.norvirex.norvirex.insights

import android.app.Dialog
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.airbnb.lottie.LottieAnimationView
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Country
import com.norvirex.norvirex.model.InsightPricingPlanPaymentKt
import com.norvirex.norvirex.model.PayTmRequestParams
import com.norvirex.norvirex.model.PaymentDataModel
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.PaymentScreenPlanData
import com.norvirex.norvirex.model.UpiAppDetails
import com.razorpay.PaymentResultWithDataListener
import com.razorpay.Razorpay
import com.tenbis.library.consts.CardType
import com.tenbis.library.listeners.OnCreditCardStateChanged
import org.json.JSONObject

/**
 * Payment screen. Receives Razorpay results with data, plan picks from the plan sheet, and card
 * field state changes.
 */
class MakePaymentActivityKt : BaseActivity(),
    PaymentResultWithDataListener, ProPlanSelectListener,
    OnCreditCardStateChanged {
    var paymentScreenPlanData: PaymentScreenPlanData? = null
    var proActiveOffersAdapterKt: ProActiveOffersAdapterKt? = null
    var matchId = 0
    var giftProUserId = 0
    var uPIIntentEnable = 0
    private var selectedUpiApp: UpiAppDetails? = null
    private var paymentData: PaymentDataModel? = null
    var upiAppsList: ArrayList<UpiAppDetails>? = null
    var banksList: ArrayList<PaymentDataModel>? = null
    var popularBanksList: ArrayList<PaymentDataModel>? = null
    var walletsList: ArrayList<PaymentDataModel>? = null
    private var upiAppsAdapter: UPIAppsAdapterKt? = null
    var otherVPA: String? = null
    var pricingPlanPaymentKt: InsightPricingPlanPaymentKt? = null
    var razorpay: Razorpay? = null
    var paymentRequestDetails: PaymentRequestDetails? = null
    internal var payTmRequestParams: PayTmRequestParams? = null

    private var planId: Int? = null
    var tagForEvent: String? = null
    var couponCode: String? = null
    var paymentMethod: String? = null


    /**
     * These limits are used until setupMobileInput finds a country with its own limits.
     */
    internal var maxLength = 10
    internal var minLength = 8


    companion object {
        fun newInstance(): MakePaymentActivityKt {
            return MakePaymentActivityKt()
        }
    }


    fun openPlanBottomSheet(
        plan: InsightPricingPlanPaymentKt?
    ) {
        // A null plan opens no sheet.
        if (plan == null) return

        // Passes the plan id of the current payment request, or null when there is none.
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
        // A guest user, or a user who already has a mobile number, never sees the mobile row.
        return if (NorviRex.getApp().isGuestUser || !Utils.isEmptyString(NorviRex.getApp().currentUser.mobile)) {
            findViewById<LinearLayout>(R.id.lnrMobile).visibility = View.GONE
            true
        } else {
            findViewById<LinearLayout>(R.id.lnrMobile).visibility = View.VISIBLE
            // Falls back to country id 1 when no current user is set.
            val countryId = if (NorviRex.getApp().currentUser != null) {
                NorviRex.getApp().currentUser.countryId
            } else {
                1
            }

            country = NorviRex.getApp().database.getCountryFromId(countryId)
            // When the country is not found, the field keeps no length filter, and maxLength and
            // minLength keep their defaults of 10 and 8.
            if (country != null) {
                maxLength = country?.mobileMaxLength!!
                // A missing minimum for the country becomes 10.
                minLength = country?.mobileMinLength ?: 10
                val maxLengthFilter: InputFilter = InputFilter.LengthFilter(maxLength)
                // Assigning a new array replaces every filter already on the field, so only the
                // country's maximum length applies.
                findViewById<EditText>(R.id.edtMobile).filters = arrayOf(maxLengthFilter)
                findViewById<EditText>(R.id.edtMobile).inputType = InputType.TYPE_CLASS_NUMBER
            }
            false
        }
    }


    override fun onCreditCardNumberValid(creditCardNumber: String) {
    }

    override fun onCreditCardExpirationDateValid(expirationMonth: Int, expirationYear: Int) {
    }

    override fun onCreditCardTypeFound(cardType: CardType) {
    }

    private var responseJson: JSONObject? = null
    var updateRequest = false
    /**
     * Holds the success response. The live streaming and gift screens read all their text and
     * images from it by key.
     */
    internal var paymentSuccessJson: JSONObject? = null
    private var country: Country? = null


    internal var dialog: Dialog? = null

    fun showLiveStreamingScreen() {
        // Shows the in-app success screen when the streaming app is installed, otherwise a screen
        // with steps to download it.
        if (Utils.appInstalledOrNot("com.norvirex.streaming", this@MakePaymentActivityKt)) {
            findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
            findViewById<View>(R.id.layoutClaimTShirt).visibility = View.VISIBLE
            // optString gives an empty string for a missing key, and the safe call gives null when
            // paymentSuccessJson is unset, so either case hides the button.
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
            // If the animation fails to load, the screen is still shown without it.
            try {
                Utils.setLottieAnimation(
                    this@MakePaymentActivityKt, lottieView,
                    "https://media.example/android_resources/live-stream-payment-successful.json"
                )
            } catch (ignored: Exception) {

            }

            // The share image is loaded only when the response names one, so the preview keeps its
            // current image otherwise.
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

            // isNullOrEmpty is used here, not isNullOrBlank, so share text made only of whitespace
            // still shows the card.
            findViewById<View>(R.id.layoutClaimTShirt)
                .findViewById<CardView>(R.id.cardShare).visibility =
                if (paymentSuccessJson?.optString("live_streaming_screen_share_card_text").isNullOrEmpty()) View.GONE
                else View.VISIBLE


            // This screen reuses layoutClaimTShirt and has no back image, so the back frame is
            // hidden.
            findViewById<View>(R.id.layoutClaimTShirt)
                .findViewById<FrameLayout>(R.id.frmTshirtBack).visibility = View.GONE
            findViewById<View>(R.id.layoutClaimTShirt).findViewById<Button>(R.id.btnShare)
                .setOnClickListener {
                    bindShareTShirtPreview(
                        it
                    )
                }


            findViewById<Button>(R.id.btnPrimaryAction).setOnClickListener { onMyMatchesClicked(it) }

            // The secondary button opens the match; the primary button opens the match list.
            findViewById<Button>(R.id.btnSecondaryAction).setOnClickListener{ onGoToMatchClicked(it) }
        } else {
            // Both main layouts and the claim layout are hidden so only the download steps stay on
            // screen.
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


            findViewById<Button>(R.id.btnDone).setOnClickListener { showContactScorerAlert(it) }
        }
    }

    /**
     * Reuses layoutClaimTShirt, like the live streaming screen, but shows a static image instead
     * of the animation. It also shows both buttons even when their text is empty.
     */
    fun showGiftProScreen() {
        findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
        findViewById<View>(R.id.layoutClaimTShirt).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnPrimaryAction).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnSecondaryAction).visibility = View.VISIBLE
        // The two screens share ivImage and lottieView, so each one sets the visibility of both to
        // undo what the other left behind.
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

        findViewById<Button>(R.id.btnPrimaryAction).setOnClickListener { onBackArrowClick(it) }

        findViewById<Button>(R.id.btnSecondaryAction).setOnClickListener{ onOpenHomeClick(it) }

        // A tap on the message text starts the gift share, in addition to the two buttons.
        findViewById<View>(R.id.layoutClaimTShirt).findViewById<TextView>(R.id.tvMessage)
            .setOnClickListener{ onShareGiftProClick(it) }
    }

}
