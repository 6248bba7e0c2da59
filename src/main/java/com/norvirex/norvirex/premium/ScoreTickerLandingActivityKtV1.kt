/*
 * Shows a paid score ticker landing screen for one match and starts the purchase flow from it.
 * onCreate reads the match from the intent and loads the landing data from the server. The
 * response is parsed into the page fields and the plan, benefits, current plan and how-to
 * sections. Tapping a plan stores it in liveSteamPlan, and bulk plans also set matchCount. The
 * purchase button then either returns a free plan's transaction to the caller or opens the payment
 * screen for a result, which this screen forwards back before it finishes.
 */
package com.norvirex.norvirex.premium

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.ClipboardManager
import android.text.Html
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CircleIndicator
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.CarouselEffectTransformer
import com.norvirex.android.view.CheckBox
import com.norvirex.android.view.TextView
import com.norvirex.android.view.WrapContentViewPager
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.GlobalConstant
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.GoProActivityKt
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.insights.ProLandingScreenActivityKt
import com.norvirex.norvirex.model.InsightVideos
import com.norvirex.norvirex.model.LiveSteamPlan
import com.norvirex.norvirex.model.LiveStreamLandingModelV1
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.ProChildABTesting
import com.norvirex.norvirex.scorecard.SelectMatchCountBottomSheetFragmentKt
import com.norvirex.norvirex.scorecard.StreamHelpVideoAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

import kotlin.math.abs

/**
 * Holds the selected plan, the parsed landing model and the section lists as mutable state. Every
 * load overwrites them, including a reload when the user switches language.
 */
class ScoreTickerLandingActivityKtV1 : BaseActivity() {

    /**
     * Sent with every landing request and to the payment screen, so it must be read from the
     * intent before the first load is issued.
     */
    private var matchId = 0
    private var overs = 0
    /**
     * Stays null until the first plan list is bound; bindPlanSection uses that null to decide
     * whether to attach the item touch listener.
     */
    private var planAdapter: LiveStreamPlanAdapterV1? = null
    /**
     * The plan the user last tapped; onDonePressed and startPayment read it, and null means no
     * plan has been chosen yet.
     */
    var liveSteamPlan: LiveSteamPlan? = null
    var liveStreamLanding: LiveStreamLandingModelV1? = null
    internal var isHindi = false
    /**
     * Set once the coupon button is tapped; only then does startPayment attach the coupon code to
     * the payment request.
     */
    internal var isCouponCodeCopied = false

    /**
     * Request code shared by startActivityForResult in startPayment and the check in
     * onActivityResult.
     */
    private val paymentRequestCode = 3

    /**
     * Number of matches for a bulk plan; it multiplies the bulk price and is sent as the match
     * count. It starts at 1 and is changed only through updateMatchCount.
     */
    var matchCount = 1
    private var currentInning = 1
    var source = ""
    /**
     * Index to re-select after the plan list is rebuilt; -1 means no restored selection.
     */
    var planPosition = -1
    var mediaNeedList = arrayListOf<InsightVideos>()
    var planList = arrayListOf<LiveSteamPlan>()
    var whatYouGetSection = arrayListOf<ProChildABTesting>()
    var mediaHowToIntegrateList = arrayListOf<InsightVideos>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this@ScoreTickerLandingActivityKtV1)
        setContentView(R.layout.activity_score_ticker_landing_v1)

        // Set up toolbar as action bar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f

        // Clear the title
        title = ""

        // Listeners are attached after the load has been queued; the load's callback runs later,
        // so the views are wired by the time data is bound.
        readIntentExtras()
        setupListeners()
    }

    /**
     * Bundle.getInt already gives 0 for a missing key, so the elvis fallback only applies when the
     * intent has no extras at all.
     */
    private fun readIntentExtras() {

        matchId = intent?.extras?.getInt("match_id") ?: 0
        overs = intent?.extras?.getInt("overs") ?: 0
        currentInning = intent?.extras?.getInt("current_inning") ?: 0

        // The first load always asks for English; the menu toggle requests Hindi later.
        loadLandingData("en")

        if (intent?.hasExtra("isFromSource") == true) {
            // Calling toString on a null string gives the text "null", so a present but null extra
            // is logged as that text, not as an empty value.
            source = intent?.extras?.getString("isFromSource").toString()
        }

        // The analytics call is wrapped so that any failure in logging, including reading the
        // current user, cannot stop the screen from opening.
        try {
            FirebaseHelper.getInstance(this@ScoreTickerLandingActivityKtV1).logEvent(
                "ch_live_stream_plans_landing",
                "matchid",
                matchId.toString(),
                "source",
                source,
                "userid",
                NorviRex.getApp().currentUser.userId.toString()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the landing payload in the given language and rebuilds every section from it. The
     * progress dialog stays up until the callback runs.
     */
    fun loadLandingData(language: String) {

        val pbarDialog = Utils.showProgress(this, true)

        // The call is queued under a name tag; ApiCallManager.cancelCall looks calls up by such a
        // tag.
        ApiCallManager.enqueue(
            "getTickerStreamingLandingData",
            NorviRex.apiClient.getTickerStreamingLandingData(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                matchId,
                language
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

                    // If the screen is closing, only the progress dialog is hidden; nothing is
                    // bound.
                    Utils.hideProgress(pbarDialog)

                    // A finishing activity may no longer be able to update its views or show
                    // dialogs, so nothing is bound after this point.
                    if (isFinishing) return

                    if (err != null) {
                        Logger.d("getTickerStreamingLandingData err $err")
                        // Errors go to emptyViewVisibility with the error's message, and the
                        // method stops before any section is touched.
                        emptyViewVisibility(true, err.message)
                        return
                    }

                    // Both Gson and the section binders read this same object: Gson fills the
                    // typed model, and the binders read nested objects straight from the JSON.
                    val jsonObject = response?.jsonObject

                    Logger.d("getTickerStreamingLandingData JSON $jsonObject")

                    try {
                        val gson = Gson()
                        // The JSON is turned into text and parsed a second time by Gson into the
                        // typed model used by setData, the coupon row and the warning dialog.
                        liveStreamLanding = gson.fromJson(
                            "$jsonObject",
                            LiveStreamLandingModelV1::class.java
                        )

                        // The header image is loaded only when a media URL is present; otherwise
                        // imgMedia keeps whatever it showed before.
                        if (!liveStreamLanding?.getMedia().isNullOrEmpty()) {
                            Utils.setImageFromUrl(
                                this@ScoreTickerLandingActivityKtV1,
                                liveStreamLanding?.getMedia(),
                                findViewById<AppCompatImageView>(R.id.imgMedia),
                                true,
                                true,
                                -1,
                                false,
                                null,
                                "",
                                ""
                            )
                        }

                        bindPlanSection(jsonObject?.optJSONObject("plan_data"))
                        bindWhatYouGetSection(jsonObject?.optJSONObject("included_data"))

                        // optString returns an empty string when the key is missing. That empty
                        // string matches neither plan type, so the current plan section is hidden.
                        val currentPlanType = jsonObject?.optString("current_plan_type")
                        // The match ignores case, so "BULK" and "bulk" both show the current plan
                        // card.
                        if (currentPlanType?.equals(
                                AppConstants.LIVE_STREAM_PLAN_BULK,
                                true
                            ) == true || currentPlanType.equals(
                                AppConstants.LIVE_STREAM_PLAN_UNLIMITED,
                                true
                            )
                        ) {
                            bindCurrentPlan(
                                jsonObject?.optJSONObject("current_plan_data"),
                                currentPlanType
                            )
                        } else {
                            findViewById<LinearLayout>(R.id.lnrCurrentPlanSection).visibility = View.GONE
                        }

                        bindHowToIntegrateSection(jsonObject?.optJSONObject("integrate_section_data"))
                        // setData must run after liveStreamLanding is assigned above, since it
                        // reads the title, description and button text from it.
                        setData()

                        // The coupon row is hidden when the code is empty, but its text views are
                        // still filled from the same model.
                        findViewById<LinearLayout>(R.id.lnrCouponCode).visibility =
                            if (!liveStreamLanding?.getCouponCode().isNullOrEmpty()) View.VISIBLE else View.GONE
                        findViewById<TextView>(R.id.tvCouponText).text =
                            Html.fromHtml(liveStreamLanding?.getCouponCodeText())
                        findViewById<Button>(R.id.btnCouponCode).text =
                            liveStreamLanding?.getCouponCode()

                        // A non-empty warning blocks the screen with a dialog that cannot be
                        // dismissed without a choice. Both buttons close this screen.
                        if (!liveStreamLanding?.getWarningMsg().isNullOrEmpty()) {

                            val listener = View.OnClickListener { view ->
                                when (view.id) {

                                    com.norvirex.stpl.R.id.btnCancel -> {
                                        finish()
                                    }

                                    com.norvirex.stpl.R.id.btnAction -> {
                                        // The action button opens the help video, passing the
                                        // model's help video id, and then closes this screen.
                                        val openVideo =
                                            Intent(
                                                this@ScoreTickerLandingActivityKtV1,
                                                VideoYouTubePlayerActivity::class.java
                                            )
                                        openVideo.putExtra(
                                            "extra_video_id",
                                            liveStreamLanding?.getHelpVideo()
                                        )
                                        startActivity(openVideo)
                                        finish()
                                    }
                                }
                            }

                            Utils.showAlertNew(
                                this@ScoreTickerLandingActivityKtV1,
                                getString(R.string.warning),
                                liveStreamLanding?.getWarningMsg(),
                                liveStreamLanding?.getWarningBalanceNote(),
                                false,
                                3,
                                liveStreamLanding?.getPositiveButtonText(),
                                liveStreamLanding?.getNegativeButtonText(),
                                listener,
                                false
                            )
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Parsing and binding failures are shown to the user as a bottom error
                        // bar, and whatever was bound before the failure stays on screen.
                        showBottomErrorBar(this@ScoreTickerLandingActivityKtV1, e.message ?: e.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showBottomErrorBar(this@ScoreTickerLandingActivityKtV1, e.message ?: e.toString())
                    }
                }
            })
    }

    /**
     * Fills the plan header from plan_data and rebuilds planList from its data array. A new
     * adapter is created on each call, so a language reload starts with no plan highlighted.
     */
    fun bindPlanSection(jsonObjectPlanSection: JSONObject?) {

        findViewById<TextView>(R.id.tvTitlePlan).text = jsonObjectPlanSection?.optString("title")

        val description = jsonObjectPlanSection?.optString("description")
        findViewById<TextView>(R.id.tvDescPlan).text = Html.fromHtml(description)

        findViewById<TextView>(R.id.tvPriceNote).text =
            Html.fromHtml(jsonObjectPlanSection?.optString("note"))

        // The description view is hidden when the text is empty and shown again when a later
        // reload has one.
        if (Utils.isEmptyString(description)) {
            findViewById<TextView>(R.id.tvDescPlan).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvDescPlan).visibility = View.VISIBLE
        }

        // The list is cleared first so that a reload replaces the plans instead of adding to them.
        planList.clear()
        val planArray = jsonObjectPlanSection?.optJSONArray("data")
        if (planArray != null && planArray.length() > 0) {
            val gson = Gson()
            for (index in 0 until planArray.length()) {
                val plan = gson.fromJson(
                    planArray.get(index).toString(),
                    LiveSteamPlan::class.java
                )

                // One delayed scroll is posted for each free plan in the array. With two free
                // plans, the view scrolls to the purchase button twice, about a second after
                // binding.
                if (plan.isFreePlan() == 1) {
                    // Scroll to the purchase button after a short delay
                    try {
                        Handler().postDelayed({
                            openPlansDelayed()
                        }, 1000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                planList.add(plan)
            }

            if (planList.isNotEmpty()) {
                val isFirstBind = planAdapter == null
                planAdapter = LiveStreamPlanAdapterV1(
                    this@ScoreTickerLandingActivityKtV1,
                    R.layout.raw_live_stream_v1_plan_item,
                    planList,
                    false
                )
                // A selectionIndex of -1 clears any highlight on a new adapter until the user taps
                // a plan or planPosition restores one.
                planAdapter!!.selectionIndex = -1
                findViewById<RecyclerView>(R.id.recyclerViewPlan).adapter = planAdapter

                // Only an index of 0 or more is restored; the default of -1 leaves the list
                // unselected.
                if (planPosition > -1) {
                    planAdapter!!.setSingleCheckItem(planPosition)
                }
                // The touch listener is added only on the first bind, because
                // addOnItemTouchListener stacks listeners and each reload would otherwise fire the
                // click handler again.
                if (isFirstBind) findViewById<RecyclerView>(R.id.recyclerViewPlan).addOnItemTouchListener(
                    object :
                        OnItemClickListener() {
                        override fun onSimpleItemClick(
                            adapter: BaseQuickAdapter<*, *>?,
                            view: View,
                            position: Int
                        ) {
                            // Ignores taps that arrive while the adapter is missing, empty, or
                            // that have no valid position.
                            if (adapter == null || adapter.data.size <= 0 || position < 0) {
                                return
                            }

                            planAdapter?.setSingleCheckItem(position)
                            // The adapter decides which plan counts as selected; this screen only
                            // keeps a copy for onDonePressed and startPayment.
                            liveSteamPlan = planAdapter!!.selectedPlan

                            // The button label is reset to the server text on every tap, and the
                            // free-plan or bulk branch below may replace it.
                            findViewById<Button>(R.id.btnDone).text =
                                jsonObjectPlanSection?.optString("button_text")

                            if (liveSteamPlan?.isFreePlan() == 1) {
                                findViewById<Button>(R.id.btnDone).text =
                                    getString(R.string.start_streaming)
                            } else if (liveSteamPlan?.getPlanType()
                                    .equals(AppConstants.LIVE_STREAM_PLAN_BULK, false)
                            ) {

                                // get match count
                                val matchCountSheet = SelectMatchCountBottomSheetFragmentKt.newInstance(
                                    matchCount,
                                    liveSteamPlan
                                )
                                matchCountSheet.show(supportFragmentManager, matchCountSheet.tag)
                            }

                        }
                    })
            }
        } else {
            // With no plans in the payload, the plan section and its divider are both hidden.
            findViewById<LinearLayout>(R.id.lnrPlanSection).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.imgPlanDivider).visibility = View.GONE
        }

        val activity = this
        // The plan description acts as a link into the pro flow; which pro screen opens depends on
        // the user's state, as handled in openProScreen.
        findViewById<TextView>(R.id.tvDescPlan).setOnClickListener { view ->
            openProScreen(
                activity,
                view
            )
        }
    }

    /**
     * Routes the user to a pro screen. Guests only get a login warning. Non-pro users and trial
     * pro users go to GoProActivityKt. Other pro users go to ProLandingScreenActivityKt.
     */
    fun openProScreen(activity: ScoreTickerLandingActivityKtV1, view: View) {
        if (NorviRex.getApp().isGuestUser) {
            showBottomWarningBar(activity, activity.getString(R.string.please_login_msg))
        } else {
            if (NorviRex.getApp().currentUser.isPro == 1) {
                // A pro user whose stored trial flag is 1 is sent down the same path as a non-pro
                // user.
                if (PreferenceUtil.getInstance(activity, AppConstants.APP_PREF)
                        .getInteger("pref_is_trial_pro") == 1
                ) {
                    val intent = Intent(activity, GoProActivityKt::class.java)
                    intent.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                    intent.putExtra("isProFromType", "match")
                    intent.putExtra("isProFromTypeId", NorviRex.getApp().currentUser.userId)
                    activity.startActivity(intent)
                    Utils.activityChangeAnimationSlide(activity, true)
                } else {
                    val intent = Intent(activity, ProLandingScreenActivityKt::class.java)
                    intent.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                    // The upgrade flag is true only when proPlanType is exactly "monthly"; the
                    // comparison is case-sensitive.
                    intent.putExtra(
                        "is_upgrade_plan",
                        NorviRex.getApp().currentUser.proPlanType.equals("monthly")
                    )
                    intent.putExtra("playerId", NorviRex.getApp().currentUser.userId)
                    activity.startActivity(intent)
                    Utils.activityChangeAnimationSlide(activity, true)
                }
            } else {
                val intent = Intent(activity, GoProActivityKt::class.java)
                intent.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                intent.putExtra("isProFromType", "match")
                intent.putExtra("isProFromTypeId", NorviRex.getApp().currentUser.userId)
                activity.startActivity(intent)
                Utils.activityChangeAnimationSlide(activity, true)
            }
        }
    }

    /**
     * Handles the two buttons of the notification nudge shown on back press. Both buttons close
     * this screen.
     */
    fun onNotificationNudgeClick(activity: ScoreTickerLandingActivityKtV1, view: View) {
        when (view.id) {
            com.norvirex.stpl.R.id.btnPositive -> {
                Utils.startNotiSettingsScreen(activity)
                activity.finish()
                try {
                    FirebaseHelper.getInstance(activity)
                        .logEvent("turn_on_noti_live_stream")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            com.norvirex.stpl.R.id.btnNegative -> {
                // Declining stores the current time under this preference key, and the activity
                // then closes.
                PreferenceUtil.getInstance(activity, AppConstants.APP_PREF)
                    .putLong(
                        "key_last_notification_dialog_nudge_time",
                        System.currentTimeMillis()
                    )
                activity.finish()
            }
        }
    }

    /**
     * Handles the purchase confirmation dialog. Confirming starts the payment; declining closes
     * the screen with RESULT_OK and no data.
     */
    fun onPaymentDialogClick(activity: ScoreTickerLandingActivityKtV1, view: View) {
        when (view.id) {
            com.norvirex.stpl.R.id.btnAction -> {
                activity.startPayment()
            }
            com.norvirex.stpl.R.id.btnCancel -> {
                activity.setResult(RESULT_OK)
                activity.finish()
            }
        }
    }

    /**
     * Stores the chosen match count for the bulk price in startPayment and relabels the purchase
     * button. A count of 1 uses the singular string; for example, 3 uses the plural string with
     * "3".
     */
    fun updateMatchCount(matchCount: Int) {
        this.matchCount = matchCount
        findViewById<Button>(R.id.btnDone).text = if (matchCount == 1) {
            getString(R.string.purchase_score_ticker_for_match, "$matchCount")
        } else {
            getString(R.string.purchase_score_ticker_for_matches, "$matchCount")
        }
    }

    /**
     * Only a successful result from the payment screen is acted on; a cancelled payment leaves
     * this screen open on its plans.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (requestCode == paymentRequestCode) {
                // close activity
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * The user is asked about notifications instead of leaving when Utils.isNotificationNudge says
     * so; otherwise the screen closes with the slide animation.
     */
    override fun onBackPressed() {

        if (Utils.isNotificationNudge(this)) {
            showNotificationNudge()
        } else {
            Utils.finishActivitySlide(this)
        }
    }

    private fun showNotificationNudge() {

        val activity = this
        // Each dialog button ends up in onNotificationNudgeClick, which closes the activity
        // whichever button is pressed.
        val listener = View.OnClickListener { view -> onNotificationNudgeClick(activity, view) }
        Utils.ShowPermissionAlertCustom(
            this,
            R.drawable.ic_notification_nudge,
            getString(R.string.get_notified),
            getString(R.string.notification_nudge_msg_from_live_stream),
            getString(R.string.sure),
            getString(R.string.not_now),
            listener
        )
    }

    /**
     * Connects the static controls once per creation. Data-driven listeners, such as the plan list
     * and the description link, are attached in the bind methods instead.
     */
    private fun setupListeners() {

        val activity = this

        findViewById<Button>(R.id.btnDone).setOnClickListener { view -> onDonePressed(activity, view) }
        findViewById<CheckBox>(R.id.cbTerms).setOnCheckedChangeListener { button, isChecked -> onTermsCheckedChanged(activity, button, isChecked) }

        setupTermsLink()

        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            // Hides the sticky header when the app bar is within 20 pixels of fully expanded.
            // Nothing in this listener shows the header again.
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (abs(verticalOffset) <= 20) {
                    findViewById<LinearLayout>(R.id.lnrStickyHeader).visibility = View.GONE
                }
            }
        })

        // Several other paths reuse this button through callOnClick to scroll down to the purchase
        // button.
        findViewById<Button>(R.id.btnViewPlans).setOnClickListener { view -> scrollToPurchaseButton(activity, view) }
        findViewById<TextView>(R.id.tvWhatsAppNow).setOnClickListener { view -> onWhatsAppClick(activity, view) }
        findViewById<Button>(R.id.btnInquireNow).setOnClickListener { view -> onInquireClick(activity, view) }
        findViewById<Button>(R.id.btnCouponCode).setOnClickListener { view -> onCouponCodeClick(activity, view) }
    }

    /**
     * Checks run in this order: login, then terms, then plan selection. Each failed check shows a
     * message and stops.
     */
    private fun onDonePressed(activity: ScoreTickerLandingActivityKtV1, view: View) {

        if (NorviRex.getApp().isGuestUser) {
            showBottomWarningBar(activity, getString(R.string.please_login_msg))
            return
        }

        if (!activity.findViewById<CheckBox>(R.id.cbTerms).isChecked) {
            showBottomWarningBar(activity, getString(R.string.error_term_condition))
            return
        }

        // on done click
        if (liveSteamPlan != null) {

            // Free plans skip payment. The plan's transaction id and a start-streaming flag go
            // back to the caller right away.
            if (liveSteamPlan?.isFreePlan() == 1) {

                val returnIntent = Intent()
                returnIntent.putExtra("extra_transaction_id", liveSteamPlan?.getTransactionId())
                returnIntent.putExtra("extra_is_start_streaming", true)
                activity.setResult(RESULT_OK, returnIntent)
                activity.finish()

            } else {

                // Confirm before starting the payment
                val listener = View.OnClickListener { view -> onPaymentDialogClick(activity, view) }
                Utils.showAlertNew(
                    activity,
                    getString(R.string.please_note),
                    getString(R.string.warning_purchase_live_streaming),
                    "",
                    false,
                    3,
                    getString(R.string.yes_i_want_to_buy),
                    getString(R.string.no_take_me_back),
                    listener,
                    false
                )

            }

        } else {
            showBottomErrorBar(activity, getString(R.string.error_select_plan))
        }
    }

    /**
     * Only the button background follows the checkbox; the real terms check happens again in
     * onDonePressed.
     */
    private fun onTermsCheckedChanged(activity: ScoreTickerLandingActivityKtV1, button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            activity.findViewById<Button>(R.id.btnDone).setBackgroundResource(R.drawable.ripple_btn_save_corner)
        } else {
            activity.findViewById<Button>(R.id.btnDone).setBackgroundResource(R.drawable.ripple_btn_from_grey_corner)
        }
    }

    /**
     * Scrolls the page so the purchase button comes into view.
     */
    private fun scrollToPurchaseButton(activity: ScoreTickerLandingActivityKtV1, view: View) {
        // The target y adds the top of the button's grandparent to the button's own top, so it
        // depends on how btnDone is nested in the layout. Changing that nesting moves where the
        // scroll stops.
        val y = (activity.findViewById<Button>(R.id.btnDone).parent.parent as View).top + activity.findViewById<Button>(R.id.btnDone).top
        activity.findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, y)
    }

    /**
     * Tries to share the contact message over WhatsApp to the landing number first. If that
     * returns false, it opens the phone dialer with the same number.
     */
    private fun onWhatsAppClick(activity: ScoreTickerLandingActivityKtV1, view: View) {

        val msg: String? = liveStreamLanding?.getWhatsAppContactMessage()
        if (!Utils.startShareWhatsAppStatus(activity, msg, liveStreamLanding?.getWhatsAppContactNumber())) {
            // phone number
            try {
                val intent = Intent(
                    Intent.ACTION_DIAL, Uri.parse(
                        "tel:" + liveStreamLanding?.getWhatsAppContactNumber()
                    )
                )
                // If no app can handle the dial intent, startActivity throws, and the catch below
                // shows the unsupported-device error instead.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                showBottomErrorBar(activity, getString(R.string.error_device_not_supported))
            }
        }
    }

    /**
     * Inquire reuses the WhatsApp handler by clicking that view, so both controls follow the same
     * share-or-dial path.
     */
    private fun onInquireClick(activity: ScoreTickerLandingActivityKtV1, view: View) {
        activity.findViewById<TextView>(R.id.tvWhatsAppNow).callOnClick()
    }

    private fun onCouponCodeClick(activity: ScoreTickerLandingActivityKtV1, view: View) {
        try {

            // The flag is set before the copy is attempted, so a tap alone makes startPayment
            // include the code even if the clipboard call throws.
            isCouponCodeCopied = true

            // copy coupon code
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                val clipboard = activity.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setText(activity.findViewById<Button>(R.id.btnCouponCode).text)
            } else {
                val clipboard =
                    activity.getSystemService(CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = ClipData.newPlainText(
                    "Copied",
                    activity.findViewById<Button>(R.id.btnCouponCode).text
                )
                clipboard.setPrimaryClip(clip)

                showBottomSuccessBar(activity, getString(R.string.code_copied))
            }
        } catch (e: Exception) {
            // Nothing to do.
        }
        // After copying, the page scrolls to the purchase button. This also runs when the copy
        // failed.
        activity.findViewById<Button>(R.id.btnViewPlans).callOnClick()
    }

    /**
     * Posted from bindPlanSection when a free plan is present, so the user lands on the purchase
     * button.
     */
    private fun openPlansDelayed() {
        findViewById<Button>(R.id.btnViewPlans).callOnClick()
    }

    /**
     * Fills the current plan card for an existing bulk or unlimited subscription. Bulk shows the
     * remaining matches; unlimited shows start and end dates.
     */
    fun bindCurrentPlan(jsonObjectCurrentPlan: JSONObject?, planType: String?) {
        findViewById<TextView>(R.id.tvHeaderTitleCurrentPlan).text =
            jsonObjectCurrentPlan?.optString("header_title")

        findViewById<TextView>(R.id.tvTitleCurrentPlan).text =
            Html.fromHtml(jsonObjectCurrentPlan?.optString("title"))

        findViewById<TextView>(R.id.tvNoteCurrentPlan).text =
            Html.fromHtml(jsonObjectCurrentPlan?.optString("note"))

        // planType is compared ignoring case, the same way loadLandingData compares it; any other
        // value leaves both cards as they were.
        if (planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, true)) {
            findViewById<CardView>(R.id.cardBulkPlanDetails).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cardUnlimitedPlanDetails).visibility = View.GONE
            findViewById<TextView>(R.id.tvRemainingMatches).text =
                jsonObjectCurrentPlan?.optString("remaining_matches_text")

        } else if (planType.equals(AppConstants.LIVE_STREAM_PLAN_UNLIMITED, true)) {
            findViewById<CardView>(R.id.cardBulkPlanDetails).visibility = View.GONE
            findViewById<CardView>(R.id.cardUnlimitedPlanDetails).visibility = View.VISIBLE

            // Dates are read with the pattern yyyy-MM-dd'T'HH:mm:ss and shown as dd/MM/yyyy, with
            // a fixed English label in front.
            findViewById<TextView>(R.id.tvStartDate).text =
                "Start Date: " + Utils.changeDateformate(
                    jsonObjectCurrentPlan?.optString("start_date"),
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "dd/MM/yyyy"
                )
            findViewById<TextView>(R.id.tvEndDate).text =
                "End Date: " + Utils.changeDateformate(
                    jsonObjectCurrentPlan?.optString("end_date"),
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "dd/MM/yyyy"
                )

        }

    }

    /**
     * Rebuilds the swipeable "what you get" carousel from included_data. The list is cleared so a
     * reload replaces the old items.
     */
    fun bindWhatYouGetSection(jsonObjectWhatYouGets: JSONObject?) {
        whatYouGetSection.clear()

        // The title is hidden when it is empty or missing, since optString gives "" in both cases.
        findViewById<TextView>(R.id.tvTitleGetSection).visibility =
            if (!jsonObjectWhatYouGets?.optString("title").isNullOrEmpty()) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tvTitleGetSection).text =
            jsonObjectWhatYouGets?.optString("title")

        val whatYouGetArray = jsonObjectWhatYouGets?.optJSONArray("data")
        if (whatYouGetArray != null && whatYouGetArray.length() > 0) {
            val gson = Gson()
            for (index in 0 until whatYouGetArray.length()) {
                val whatYouGet = gson.fromJson(
                    whatYouGetArray.optJSONObject(index).toString(),
                    ProChildABTesting::class.java
                )

                // Item type 1 has no media, item type 2 has media
                if (whatYouGet.getMedia().isNullOrEmpty()) {
                    whatYouGet.setItemType(1)
                } else {
                    whatYouGet.setItemType(2)
                }
                whatYouGetSection.add(whatYouGet)
            }

            val liveStreamAdapterKt =
                LiveStreamWhatYouGetAdapterKt(whatYouGetSection, this@ScoreTickerLandingActivityKtV1, false)

            findViewById<WrapContentViewPager>(R.id.viewPager).adapter = liveStreamAdapterKt
            // Setting the offscreen limit to the list size keeps every page in memory, so none are
            // rebuilt while swiping.
            findViewById<WrapContentViewPager>(R.id.viewPager).offscreenPageLimit = whatYouGetSection.size
            findViewById<WrapContentViewPager>(R.id.viewPager).clipToPadding = false
            findViewById<WrapContentViewPager>(R.id.viewPager).setPageTransformer(false,
                CarouselEffectTransformer(
                    this@ScoreTickerLandingActivityKtV1,
                    false
                )
            )

            // The swipe hint animation is added only when there are items. A failure while loading
            // it is ignored, so the carousel still works.
            try {
                Utils.setLottieAnimation(
                    this@ScoreTickerLandingActivityKtV1,
                    findViewById<LottieAnimationView>(R.id.animationView),
                    "https://media.example/android_resources/swipe_hand_right_to_left_green.json"
                )
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Fills the how-to section text and its video pager from integrate_section_data.
     */
    fun bindHowToIntegrateSection(jsonObjectHowToIntegrate: JSONObject?) {

        findViewById<TextView>(R.id.tvTitleHowIntegrateSection).text =
            jsonObjectHowToIntegrate?.optString("title")

        findViewById<TextView>(R.id.tvDescHowIntegrateSection).text =
            Html.fromHtml(jsonObjectHowToIntegrate?.optString("description"))

        findViewById<TextView>(R.id.tvDescHowIntegrateSection).visibility =
            if (!jsonObjectHowToIntegrate?.optString("description").isNullOrEmpty()) View.VISIBLE else View.GONE

        // The list is cleared on every call. If a reload brings no media, the pager keeps its
        // previous adapter, because the adapter is replaced only when the list is non-empty.
        mediaHowToIntegrateList.clear()
        val planMediaArray = jsonObjectHowToIntegrate?.optJSONArray("media_list")
        if (planMediaArray != null && planMediaArray.length() > 0) {
            val gson = Gson()
            for (index in 0 until planMediaArray.length()) {
                val planMedia = gson.fromJson(
                    planMediaArray.get(index).toString(),
                    InsightVideos::class.java
                )
                mediaHowToIntegrateList.add(planMedia)
            }
        }

        if (mediaHowToIntegrateList.isNotEmpty()) {
            val adapter = StreamHelpVideoAdapter(
                mediaHowToIntegrateList,
                this@ScoreTickerLandingActivityKtV1,
                true
            )

            findViewById<WrapContentViewPager>(R.id.pagerHowIntegrateSection).adapter = adapter
            findViewById<WrapContentViewPager>(R.id.pagerHowIntegrateSection).offscreenPageLimit =
                mediaHowToIntegrateList.size
            findViewById<WrapContentViewPager>(R.id.pagerHowIntegrateSection).clipToPadding = false
            // The circle indicator is attached after the adapter is set, so it reflects the new
            // page count.
            findViewById<CircleIndicator>(R.id.indicatorHowIntegrateSection).setViewPager(
                findViewById<WrapContentViewPager>(R.id.pagerHowIntegrateSection)
            )
        }
    }

    fun emptyViewVisibility(visible: Boolean, msg: String) {
    }

    /**
     * Builds the payment request from the selected plan and opens the payment screen for a result
     * under paymentRequestCode.
     */
    private fun startPayment() {

        val planType = liveSteamPlan?.getPlanType()
        // Bulk price is the integer plan price times matchCount; for example, "100" with 3 matches
        // gives 300. A price that is not an integer counts as 0. Other plan types send the price
        // string unchanged.
        val amount: Any? = if (planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, false)) {
            (liveSteamPlan?.getPlanPrice()?.toIntOrNull() ?: 0) * matchCount
        } else {
            liveSteamPlan?.getPlanPrice()
        }

        try {
            FirebaseHelper.getInstance(this@ScoreTickerLandingActivityKtV1)
                .logEvent("ch_score_ticker_pay_now_button_click", "price", "$amount")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only single-match plans are blocked when payment is disabled. Bulk and unlimited plans
        // continue even when isEnableForPayment is 0.
        if (liveStreamLanding?.isEnableForPayment() == 0 && planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH, false)) {
            liveStreamLanding?.getErrorMessage()?.let {
                showBottomErrorBar(this@ScoreTickerLandingActivityKtV1, it)
            }
            return
        }

        val paymentRequestDetails = PaymentRequestDetails()
        paymentRequestDetails.setTitle(getString(R.string.title_score_ticker_payment))
        paymentRequestDetails.setPlanNote(liveSteamPlan?.getPlanNote())
        // The title is chosen by plan type: match gives the one-match string, bulk with a count of
        // 1 gives the singular string, bulk above 1 gives the plural string, and anything else
        // falls back to unlimited.
        paymentRequestDetails.setPlanTitle(
            if (planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH, false)) {
                getString(R.string.score_ticker_for_one_match)
            } else if (planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, false) && matchCount == 1) {
                getString(R.string.score_ticker_for_more_match, matchCount)
            } else if (planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, false)) {
                getString(R.string.score_ticker_for_more_matches, matchCount)
            } else {
                getString(R.string.live_stream_unlimited)
            }
        )
        paymentRequestDetails.setPaymentFor("SCORE_TICKER")
        paymentRequestDetails.setPlanId(liveSteamPlan?.getPlanId())
        paymentRequestDetails.setPrice("$amount")
        paymentRequestDetails.setCurrency(liveSteamPlan?.getCurrency())
        paymentRequestDetails.setPlanType(planType)
        // The match count is sent only for bulk plans; every other type sends 0.
        paymentRequestDetails.setMatchCount(if (planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, false)) matchCount else 0)
        // The coupon code is read from the button text at the moment of payment, and only after
        // the user has tapped it.
        paymentRequestDetails.setCouponCode(if (isCouponCodeCopied) findViewById<Button>(R.id.btnCouponCode).text.toString() else "")

        paymentRequestDetails.setTagForEvent("SCORE_TICKER")
        paymentRequestDetails.setPaymentSuccessFullEventName("ch_score_ticker_purchase_successful")
        paymentRequestDetails.setPaymentCancelEventName("ch_score_ticker_cancel_payment")
        paymentRequestDetails.setPaymentGatewaySelectionEventName("ch_score_ticker_payment_gateway")

        val paymentIntent = Intent(this@ScoreTickerLandingActivityKtV1, MakePaymentActivityKt::class.java)
        paymentIntent.putExtra("extra_payment_details", paymentRequestDetails)
        paymentIntent.putExtra("match_id", matchId)
        // The result comes back to onActivityResult, which closes this screen on RESULT_OK.
        startActivityForResult(paymentIntent, paymentRequestCode)
        Utils.activityChangeAnimationSlide(this@ScoreTickerLandingActivityKtV1, true)
    }

    /**
     * Activity lifecycle callbacks
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_hindi, menu)
        // The language item is always visible; its title is switched by onOptionsItemSelected.
        menu.findItem(R.id.action_lang).isVisible = true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {

            // Toggles isHindi and reloads the whole page in the other language. The item title
            // shows the language the next tap will switch to.
            R.id.action_lang -> {
                if (!isHindi) {
                    isHindi = true
                    item.title = getString(R.string.english)

                    // hindi language data
                    loadLandingData("hn")
                } else {
                    isHindi = false
                    item.title = Utils.getUnderLineText(
                        this,
                        getString(R.string.hindi),
                        getString(R.string.hindi)
                    )!!
                    loadLandingData("en")
                }
                return true
            }
            android.R.id.home -> {
                // The toolbar's up arrow follows the same path as the system back key, including
                // the notification nudge.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStop() {
        // Calls queued by name can be cancelled by that name when the screen stops.
        ApiCallManager.cancelCall("getInsightsWhatYouGetData")
        super.onStop()
    }

    /**
     * Copies the top-level title, description and inquire button text from the parsed model. It
     * must run after liveStreamLanding is set.
     */
    fun setData() {
        findViewById<TextView>(R.id.tvMainTitle).text = liveStreamLanding?.getTitle()
        findViewById<TextView>(R.id.tvDesc).text = liveStreamLanding?.getDescription()

        // Set inquire now button text from API
        findViewById<Button>(R.id.btnInquireNow).text = liveStreamLanding?.getButtonText()
    }

    /**
     * Turns the terms phrase inside tvTermOfService into a link that opens the terms page in the
     * in-app browser.
     */
    private fun setupTermsLink() {
        val spanClickAbleTermCondition: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The address is built from GlobalConstant.BASE_URL followed by the path in the
                // term_of_service_url string.
                this@ScoreTickerLandingActivityKtV1.openInAppBrowser(GlobalConstant.BASE_URL + getString(R.string.term_of_service_url))
            }
        }
        Utils.makeLinks(
            findViewById<TextView>(R.id.tvTermOfService),
            arrayOf(getString(R.string.terms_conditions)),
            arrayOf(spanClickAbleTermCondition)
        )
    }
}
