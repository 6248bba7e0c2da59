package com.norvirex.norvirex.insights

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.PaymentDataModel
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.PaymentScreenPlanData
import com.norvirex.norvirex.model.UpiAppDetails
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.razorpay.PaymentResultWithDataListener
import com.tenbis.library.listeners.OnCreditCardStateChanged
import java.util.ArrayList
import org.json.JSONObject

/**
 * Payment screen that implements Razorpay's result-with-data listener, plan selection and
 * card-state callbacks; showPaymentResult fills in the result layout from paymentSuccessJson.
 */
class MakePaymentActivityKt : BaseActivity(), PaymentResultWithDataListener, ProPlanSelectListener, OnCreditCardStateChanged  {
    var isPromoApplied = false
    /**
     * Server payload for the result screen. Every title, message, button label and the returned
     * transaction extras are read from it, so a null value leaves them empty.
     */
    var paymentSuccessJson: JSONObject? = null
    /**
     * When true, the scorer alert's positive button returns RESULT_OK with the streaming extras
     * before finishing.
     */
    var updateRequest = false
    var contentView: View? = null
    var paymentScreenPlanData: PaymentScreenPlanData? = null
    var paymentRequestDetails: PaymentRequestDetails? = null
    var paymentMode: String? = null
    var upiAppList: ArrayList<UpiAppDetails>? = null
    var paymentDataList: ArrayList<PaymentDataModel>? = null
    var secondaryPaymentDataList: ArrayList<PaymentDataModel>? = null
    var otherPaymentDataList: ArrayList<PaymentDataModel>? = null
    var planId: String? = null
    /**
     * Compared against "yearly", "monthly" and "infinity" to pick the result screen's colours,
     * images and button rules.
     */
    var planType: String? = null
    var planName: String? = null
    var planPrice: Int? = null
    /**
     * Gates the primary (claim) button for yearly and infinity plans and changes the infinity
     * secondary button's styling.
     */
    var claimAnnumTshirt = false

    fun showPaymentResult(isSuccess: Boolean, titleText: String?, messageText: String?) {
        // Both the status and payment layouts are hidden so that only the result layout is
        // visible.
        findViewById<View>(R.id.layoutPaymentStatus).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lnrPayment).visibility = View.GONE
        findViewById<View>(R.id.layoutProPurchase).visibility = View.VISIBLE
        // Kept as a named reference so the click lambdas below pass the activity, not the
        // listener.
        val activity = this@MakePaymentActivityKt
        // Stays "" unless a yearly or monthly branch sets it; passed to onSharePromoClick.
        var proType = ""
        // Title and message are read from paymentSuccessJson for both outcomes. A missing key
        // gives an empty string.
        findViewById<View>(R.id.layoutProPurchase).findViewById<TextView>(R.id.tvTitle).text = paymentSuccessJson?.optString("success_screen_title")
        findViewById<View>(R.id.layoutProPurchase).findViewById<TextView>(R.id.tvMessage).text = Html.fromHtml(paymentSuccessJson?.optString("success_screen_description"))
        if (isSuccess) {
            // Animation errors are swallowed so a failed Lottie load cannot stop the rest of the
            // result screen from being filled in.
            try {
                findViewById<View>(R.id.layoutProPurchase).findViewById<LottieAnimationView>(R.id.lottieView)
                    .setAnimation(R.raw.tick_animation)
                findViewById<View>(R.id.layoutProPurchase).findViewById<LottieAnimationView>(R.id.lottieView)
                    .playAnimation()
            } catch (e: Exception) {
            }

            // The null test guards the `!!` that follows: with no paymentSuccessJson the first
            // condition fails and the second is never evaluated. optString returns an empty string
            // for a missing key, so an absent chart media key skips the image load through
            // isNotEmpty.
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
            // The share card is shown only when the chart text is non-empty, even though the
            // button text is set above regardless.
            findViewById<View>(R.id.layoutProPurchase).findViewById<CardView>(R.id.cardShare).visibility = if (paymentSuccessJson?.optString("success_screen_chart_text").isNullOrEmpty()) View.GONE else View.VISIBLE
            // Only "yearly", "monthly" and "infinity" restyle the screen; any other planType keeps
            // the layout's default button text, colours and background.
            when (planType) {
                "yearly" -> {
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
                    // On yearly success the primary (claim) button needs both claimAnnumTshirt and
                    // a non-blank primary text; without the flag it stays hidden whatever the
                    // server sends.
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
                    // Unlike yearly and infinity, the monthly primary button depends only on its
                    // text being non-blank, not on claimAnnumTshirt.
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
                    // For infinity the secondary button's background and text colour switch on
                    // claimAnnumTshirt, so the claim button can lead when it is shown.
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setBackgroundResource(if (claimAnnumTshirt) R.drawable.ripple_btn_from_gallary else R.drawable.ripple_btn_save)
                    findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).setTextColor(
                        if (claimAnnumTshirt) ContextCompat.getColor(
                            this,
                            R.color.color_72797f
                        ) else ContextCompat.getColor(this, R.color.white)
                    )
                    // For infinity the secondary button is always shown on success, even with a
                    // blank server text.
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
            // Same as the success branch: a failed cross animation must not block the failure
            // layout below.
            try {
                findViewById<View>(R.id.layoutProPurchase).findViewById<LottieAnimationView>(R.id.lottieView)
                    .setAnimation(R.raw.cross_animation)
                findViewById<View>(R.id.layoutProPurchase).findViewById<LottieAnimationView>(R.id.lottieView)
                    .playAnimation()

            } catch (e: Exception) {
            }
            // A failure hides share and claim and leaves only the secondary button, relabelled as
            // retry. A failure following a success would otherwise leave those views showing.
            findViewById<View>(R.id.layoutProPurchase).findViewById<CardView>(R.id.cardShare).visibility = View.GONE
            findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction).visibility = View.GONE
            findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).visibility = View.VISIBLE
            findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction).text = getString(R.string.retry_payment)
            // Failure reuses each plan's colours and background image so the retry screen matches
            // the plan being bought.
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



        // Listeners are attached after both branches so one secondary button serves as "continue"
        // on success and "retry" on failure; isSuccess tells onPaymentResultClick which case
        // applies.
        findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnSecondaryAction)
            .setOnClickListener {
                onPaymentResultClick(isSuccess, activity, it)
            }

        findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnPrimaryAction)
            .setOnClickListener {
                onClaimTShirtClick(activity, it)
            }

        // View.findViewById returns the view itself when its own id matches, so the second lookup
        // yields the same btnShare.
        findViewById<View>(R.id.layoutProPurchase).findViewById<Button>(R.id.btnShare)
            .findViewById<Button>(R.id.btnShare)
            .setOnClickListener {
                // proType is read when the button is clicked, after this method has finished
                // assigning it. It stays "" for infinity on success and for every plan except
                // yearly on failure.
                onSharePromoClick(activity, proType, it)
            }
    }

    var screenShareText: String? = null

    companion object {
        @JvmStatic
        fun onShareTShirtPreviewClick(activity: MakePaymentActivityKt, view: View) {
            // Both fields are assigned first because shareContentView takes no arguments and
            // shares whatever contentView is set.
            activity.screenShareText = activity.paymentSuccessJson?.optString("live_streaming_screen_share_text")
            activity.contentView = activity.findViewById<LinearLayout>(R.id.lnrShareTShirtPreview)
            activity.shareContentView()
        }

        @JvmStatic
        fun onMyMatchesClick(activity: MakePaymentActivityKt, view: View) {
            // Match plans need the scorer to record ball by ball; other plans open the user's matches
            if (activity.paymentRequestDetails?.planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH)) {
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
                // The URI is handed to NewsFeedActivity as intent data so it opens on the user's
                // matches.
                intent.data = Uri.parse("https://home-screen.in/my-cricket/my-matches")
                activity.startActivity(intent)
            }
        }

        @JvmStatic
        fun onMyMatchesAlertClick(activity: MakePaymentActivityKt, view: View) {
            // Only the positive button acts; any other click on the alert is ignored and the
            // screen stays open.
            if (view.id == com.norvirex.stpl.R.id.btnPositive) {
                // A result is returned only when updateRequest is set; otherwise the screen closes
                // without setting one.
                if (activity.updateRequest) {
                    FirebaseHelper.getInstance(activity).logEvent("ch_live_stream_start_streaming_payment_success")
                    val intent = Intent()
                    intent.putExtra("extra_is_start_streaming", true)
                    // optInt gives 0 when the key is absent. With no paymentSuccessJson the extra
                    // is put as null.
                    intent.putExtra("extra_transaction_id", activity.paymentSuccessJson?.optInt("streaming_paid_transaction_id"))
                    intent.putExtra("extra_streaming_purchased_plan_inning", activity.paymentSuccessJson?.optInt("live_streaming_purchased_plan_inning"))
                    activity.setResult(Activity.RESULT_OK, intent)
                }
                // The activity finishes on the positive button whether or not a result was set.
                Utils.finishActivitySlide(activity)
            }
        }

        @JvmStatic
        fun onGoToMatchClick(activity: MakePaymentActivityKt, view: View) {
            FirebaseHelper.getInstance(activity).logEvent("ch_live_stream_go_to_match_payment_success")
            // Going to the match is a plain back navigation; no result is set here.
            activity.onBackPressed()
        }

        @JvmStatic
        fun onContactScorerInfoClick(activity: MakePaymentActivityKt, view: View) {
            // Same alert as onMyMatchesClick for match plans, but its clicks go to
            // onContactScorerInfoAlertClick.
            Utils.showAlertCustomWithImage(
                activity,
                R.drawable.scorer_click_record,
                "",
                activity.getString(R.string.info_msg_to_contact_scorer_for_ball_by_ball_video),
                activity.getString(R.string.btn_ok),
                "",
                View.OnClickListener { alertView -> onContactScorerInfoAlertClick(activity, alertView) }
            )
        }
    }
}
