/*
 * Shows a landing screen where the user picks a score ticker plan for a match, then either returns
 * a free plan to the caller or opens payment for a paid one. loadLandingDetail fetches one
 * response by match id and language and parses it with Gson into liveStreamLanding. It then fills
 * each section in turn (tell-me-more, help, plans, current plan, header cards). A tap on a plan
 * sets liveSteamPlan, and a bulk plan also opens a match count sheet. The public updateMatchCount
 * sets matchCount, which startPayment multiplies into the bulk price. A successful payment result
 * under request code 3 is passed back to whoever started this screen, and the language menu item
 * reloads the whole screen.
 */
package com.norvirex.norvirex.premium

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.GlobalConstant
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.GoProActivityKt
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.insights.ProLandingScreenActivityKt
import com.norvirex.norvirex.model.FaqsQueAnsModel
import com.norvirex.norvirex.model.InsightVideos
import com.norvirex.norvirex.model.LiveSteamPlan
import com.norvirex.norvirex.model.LiveStreamLandingModel
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.scorecard.LiveStreamFeatureAdapter
import com.norvirex.norvirex.scorecard.LiveStreamPlanAdapter
import com.norvirex.norvirex.scorecard.SelectMatchCountBottomSheetFragmentKt
import com.norvirex.norvirex.scorecard.StreamHelpVideoAdapter
import com.norvirex.stpl.R
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_score_ticker_landing.*

import org.json.JSONException
import org.json.JSONObject

import java.math.BigDecimal

class ScoreTickerLandingActivityKt : BaseActivity() {
    /**
     * Read from the "match_id" extra. A value of 0 means no match: the sticky header stays hidden
     * unless this is above 0. The same id goes to the landing request and to the payment screen.
     */
    private var matchId = 0
    private var overs = 0
    /**
     * Records which language the landing data was last requested in. The language menu item flips
     * it and reloads the screen in the other language.
     */
    internal var isHindi = false
    private var currentInning: Int = 1
    /**
     * Marks the payment screen launched by startPayment. onActivityResult reacts only to results
     * carrying this code.
     */
    private val requestCode = 3
    private val secondaryRequestCode = 2
    /**
     * The number of matches for a bulk plan. It starts at 1 and is replaced only through
     * updateMatchCount. startPayment uses it both as the price multiplier and to choose the
     * singular or plural plan title.
     */
    var matchCount = 1
    /**
     * Filled by setupTellMeMore. It is cleared at the start of each load, so a language reload
     * replaces the entries rather than appending to them.
     */
    private var tellMeMoreVideos = ArrayList<InsightVideos>()
    private var helpVideos = ArrayList<InsightVideos>()
    var mediaNeedList = ArrayList<InsightVideos>()
    var planList = ArrayList<LiveSteamPlan>()
    var faqsList = ArrayList<FaqsQueAnsModel>()
    /**
     * The plan the user last tapped in the list, read back from the plan adapter. It stays null
     * until a tap, and onBuyClick refuses to continue while it is null.
     */
    var liveSteamPlan: LiveSteamPlan? = null
    private var featureAdapter: LiveStreamFeatureAdapter? = null
    private var planAdapter: LiveStreamPlanAdapter? = null
    /**
     * Holds the parsed landing response. It is null until the first successful load. setData
     * dereferences it with !!, so setData must run only after this is assigned.
     */
    var liveStreamLanding: LiveStreamLandingModel? = null
    /**
     * When this is above -1, setupPlans pre-checks that row in a freshly built plan adapter.
     */
    var planPosition = -1
    /**
     * Kept so that a reload can remove the previous touch listener before adding a new one.
     * Without this, every language switch would stack another listener on rvPlans, and one tap
     * would run the selection logic several times.
     */
    private var planClickListener: OnItemClickListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)
        setContentView(com.norvirex.norvirex.R.layout.activity_score_ticker_landing)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f
        title = ""

        // initScreen reads the extras and starts the landing request first, so matchId is already
        // set when any listener wired by setupClickListeners reads it.
        initScreen()
        setupClickListeners()
    }

    private fun initScreen() {
        // getInt returns 0 for a missing key. The elvis only covers a null extras bundle.
        matchId = intent?.extras?.getInt("match_id") ?: 0
        overs = intent?.extras?.getInt("overs") ?: 0
        currentInning = intent?.extras?.getInt("current_inning") ?: 0
        rvPlans.layoutManager = LinearLayoutManager(this)

        // The first load is always in English. Only the language menu item requests the other
        // language.
        loadLandingDetail("en")

        // Logging failures are caught and printed, so an analytics error cannot stop the screen
        // from opening.
        try {
            FirebaseHelper.getInstance(this)
                .logEvent("ch_score_ticker_plans_landing", "matchid", "$matchId", "userid", "${NorviRex.getApp().currentUser.userId}")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A failure to load the swipe animation is ignored, and the screen works without it.
        try {
            Utils.setLottieAnimation(this, animationView, "https://media.example/android_resources/swipe_hand_right_to_left.json")
        } catch (e: Exception) {
        }
    }

    private fun setupClickListeners() {
        btnDone.setOnClickListener {
            onBuyClick(it)
        }

        btnCancel.setOnClickListener {
            onCancelClick(it)
        }

        setupTermsLink()

        ivBack.setOnClickListener {
            onBackClick(it)
        }

        // The sticky header appears only once the app bar has moved more than 20 px in either
        // direction. It also needs a real match and a visible plan section. For example, an offset
        // of -35 with matchId 12 and plans visible shows it, while an offset of -10 always hides
        // it. setupPlans hides the plan section when the response has no plans, and this keeps the
        // header hidden too.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (Math.abs(verticalOffset) > 20) {
                    lnrStickyHeader.visibility = if (matchId > 0 && lnrPlanSection.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                } else {
                    lnrStickyHeader.visibility = View.GONE
                }
            }
        })

        btnViewPlans.setOnClickListener {
            onScrollToBuyClick(it)
        }

        // The second view-plans button reuses the first one's click, so both scroll to the buy
        // button.
        btnViewPlans2.setOnClickListener {
            onViewPlansClick(it)
        }

        tvWhatsAppNow.setOnClickListener {
            onWhatsAppClick(it)
        }
    }

    /**
     * Checks run in this order: guest users get a login warning and stop. Otherwise a selected
     * free plan is returned to the caller, a selected paid plan goes to startPayment, and no
     * selection shows an error bar.
     */
    private fun onBuyClick(it: View) {
        if (NorviRex.getApp().isGuestUser) {
            val msg = getString(com.norvirex.norvirex.R.string.please_login_msg)
            showBottomWarningBar(this, msg)
            return
        }

        if (liveSteamPlan != null) {
            // Only an isFreePlan value of exactly 1 counts as free. Null or any other value takes
            // the payment path.
            if (liveSteamPlan?.isFreePlan == 1) {
                // return transaction id for free plan and start stream
                val intent = Intent()
                intent.putExtra("extra_transaction_id", liveSteamPlan?.transactionId)
                intent.putExtra("extra_is_start_streaming", true)
                // The caller receives RESULT_OK with the transaction id and the start flag, and
                // this screen closes without any payment.
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                startPayment()
            }
        } else {
            val error = getString(com.norvirex.norvirex.R.string.error_select_plan)
            showBottomErrorBar(this, error)
        }
    }

    private fun onCancelClick(it: View) {
        finish()
    }

    private fun onBackClick(it: View) {
        onBackPressed()
    }

    private fun onScrollToBuyClick(it: View) {

        // Adds the grandparent's top within its own parent to the button's top within its parent.
        // For example, a grandparent at 1200 and a button at 40 scroll to 1240. This gives the
        // button's offset in the scroll content only while the button sits two levels below that
        // content.
        val y: Int = (btnDone.getParent().getParent() as View).top + btnDone.getTop()
        nestedScrollView.smoothScrollTo(0, y)
    }

    private fun onViewPlansClick(it: View) {
        btnViewPlans.callOnClick()
    }

    /**
     * Tries to open a chat with the contact number and message from the landing data. When the
     * helper returns false, it falls back to the phone dialer with the same number. If no activity
     * accepts the dial intent, the exception is caught and a "device not supported" error bar is
     * shown.
     */
    private fun onWhatsAppClick(it: View) {
        val msg = liveStreamLanding?.premiumFeaturesContactUsSection?.whatsAppContactMessage
        val whatsAppNumber = liveStreamLanding?.premiumFeaturesContactUsSection?.getWhatsAppContactNumber()
        if (!Utils.startShareWhatsAppStatus(this, msg, whatsAppNumber)) {
            try {
                val intent = Intent("android.intent.action.DIAL", Uri.parse("tel:" + liveStreamLanding?.premiumFeaturesContactUsSection?.getWhatsAppContactNumber()))
                // The dial intent is started with FLAG_ACTIVITY_NEW_TASK, so it opens in its own
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                val errorMsg = getString(com.norvirex.norvirex.R.string.error_device_not_supported)
                showBottomErrorBar(this, errorMsg)
            }
        }
    }

    /**
     * Used by the delayed call that setupPlans schedules when it finds a free plan, which scrolls
     * the user to the buy button.
     */
    private fun triggerViewPlansClick() {
        btnViewPlans.callOnClick()
    }

    /**
     * Fills the header texts and the feature cards from liveStreamLanding. In loadLandingDetail it
     * runs after the plans section is built. If it throws there, the generic catch shows the
     * message in an error bar.
     */
    fun setData() {
        tvMainTitle.text = liveStreamLanding?.getTitle()
        tvDesc.text = liveStreamLanding?.description
        tvTitle2.text = liveStreamLanding?.title2
        featureAdapter = LiveStreamFeatureAdapter(this, com.norvirex.norvirex.R.layout.raw_live_stream_landing, liveStreamLanding!!.cards)
        recyclerViewCards.adapter = featureAdapter
    }

    private fun setupPlans(plansJson: JSONObject?) {
        tvTitlePlan.text = plansJson?.optString("title")
        val desc = plansJson?.optString("description")
        // The description is rendered as HTML. The view is then hidden when the raw string is
        // empty, so an absent description takes no space.
        tvDescPlan.text = Html.fromHtml(desc)
        if (Utils.isEmptyString(desc)) {
            tvDescPlan.visibility = View.GONE
        } else {
            tvDescPlan.visibility = View.VISIBLE
        }

        // Cleared first, so each load shows only the plans from the latest response.
        planList.clear()
        val planJsonList = plansJson?.optJSONArray("plans")
        if (planJsonList != null && planJsonList.length() > 0) {
            val gson = Gson()
            // Each array element is turned back into its JSON text and parsed by Gson into a
            // LiveSteamPlan.
            for (i in 0 until planJsonList.length()) {
                val planData = planJsonList.get(i)
                val plan = gson.fromJson(
                    planData.toString(),
                    LiveSteamPlan::class.java
                )
                // For every free plan found, a click on the view-plans button is posted one second
                // later, which scrolls to the buy button. Two free plans would schedule two such
                // scrolls.
                if (plan.isFreePlan == 1) {
                    try {
                        Handler().postDelayed({
                            triggerViewPlansClick()
                        }, 1000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                planList.add(plan)
            }

            if (planList.isNotEmpty()) {

                // A new adapter is built on every load with its selection set to -1, so no row is
                // checked until the user taps one or planPosition pre-selects one.
                planAdapter = LiveStreamPlanAdapter(this, com.norvirex.norvirex.R.layout.raw_live_stream_plan_radio, planList, false)
                planAdapter?.selectionIndex = -1

                rvPlans.adapter = planAdapter

                if (planPosition > -1) {
                    planAdapter?.setSingleCheckItem(planPosition)
                }

                // Removes the listener added by the previous load before creating the new one.
                planClickListener?.let { rvPlans.removeOnItemTouchListener(it) }
                planClickListener = object : OnItemClickListener() {
                    override fun onSimpleItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View,
                        position: Int
                    ) {
                        // Ignores taps when the adapter has no data or the position is negative.
                        if (adapter != null && adapter.data.size > 0 && position >= 0) {
                            planAdapter?.setSingleCheckItem(position)
                            // The selection is read back from the adapter after checking the row,
                            // rather than indexing planList directly.
                            liveSteamPlan = planAdapter!!.selectedPlan
                            // Resets the buy button to the landing text on each tap, so a label
                            // set for an earlier choice is replaced.
                            btnDone.text = liveStreamLanding?.buyButtonText
                            // Free only when the plan exists and isFreePlan is exactly 1. A null
                            // flag counts as paid.
                            var isFreePlan =
                                liveSteamPlan != null && liveSteamPlan!!.isFreePlan != null && liveSteamPlan!!.isFreePlan == 1
                            if (isFreePlan) {
                                btnDone.text = getString(com.norvirex.norvirex.R.string.start_streaming)
                                btnCancel.visibility = View.GONE
                            } else {
                                // A bulk plan opens a bottom sheet seeded with the current
                                // matchCount and plan. The sheet is not cancelable, so it cannot
                                // be dismissed by tapping outside or pressing back.
                                if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, false)) {
                                    val bottomSheet = SelectMatchCountBottomSheetFragmentKt.newInstance(matchCount, liveSteamPlan)
                                    bottomSheet.isCancelable = false
                                    bottomSheet.show(supportFragmentManager, bottomSheet.tag)
                                }
                            }
                        }
                    }
                }
                rvPlans.addOnItemTouchListener(planClickListener!!)
            }
        } else {
            // With no plans, both the plan section and the second view-plans button are hidden,
            // which also keeps the sticky header from ever showing.
            lnrPlanSection.visibility = View.GONE
            btnViewPlans2.visibility = View.GONE
        }

        // Tapping the plan description routes to a pro screen. Guests only get a warning. Pro
        // users with the trial preference at 1, and all non-pro users, go to GoProActivityKt. Pro
        // users not on trial go to ProLandingScreenActivityKt.
        tvDescPlan.setOnClickListener {
            if (NorviRex.getApp().isGuestUser) {
                val msg = getString(com.norvirex.norvirex.R.string.please_login_msg)
                showBottomWarningBar(this, msg)
                return@setOnClickListener
            }
            // open go pro activity
            if (NorviRex.getApp().currentUser?.isPro == 1) {
                // The trial flag is read from the app preferences under "pref_is_trial_pro". Only
                // a value of 1 sends a pro user to GoProActivityKt instead of the pro landing
                // screen.
                if (PreferenceUtil.getInstance(this@ScoreTickerLandingActivityKt, AppConstants.APP_PREF).getInteger("pref_is_trial_pro") == 1) {
                    val intent = Intent(this@ScoreTickerLandingActivityKt, GoProActivityKt::class.java)
                    intent.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                    intent.putExtra("isProFromType", "match")
                    intent.putExtra("isProFromTypeId", NorviRex.getApp().getCurrentUser().userId)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ScoreTickerLandingActivityKt, true)

                } else {
                    val intent = Intent(
                        this@ScoreTickerLandingActivityKt,
                        ProLandingScreenActivityKt::class.java
                    )
                    intent.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                    // is_upgrade_plan is true only when the user's pro plan type equals "monthly"
                    // exactly.
                    intent.putExtra(
                        "is_upgrade_plan", NorviRex.getApp().getCurrentUser().getProPlanType()
                            .equals("monthly")
                    )
                    intent.putExtra("playerId", NorviRex.getApp().getCurrentUser().userId)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ScoreTickerLandingActivityKt, true)

                }
            } else {
                val intent = Intent(this@ScoreTickerLandingActivityKt, GoProActivityKt::class.java)
                intent.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                intent.putExtra("isProFromType", "match")
                intent.putExtra("isProFromTypeId", NorviRex.getApp().getCurrentUser().userId)
                this@ScoreTickerLandingActivityKt.startActivity(intent)
                Utils.activityChangeAnimationSlide(this@ScoreTickerLandingActivityKt, true)

            }
        }
    }

    /**
     * Builds a PaymentRequestDetails for the selected plan and opens the payment screen. It is
     * reached only from onBuyClick after a paid plan has been selected.
     */
    private fun startPayment() {
        // Bulk price = plan price × matchCount. For example, a price of "199" with 3
        // matches gives 597, and "199.50" with 3 gives 598.50. A price that cannot be parsed
        // becomes 0. Other plan types keep the price exactly as the plan returns
        // it.
        var price: Any? = if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, false)) {
            val floatPrice = liveSteamPlan?.getPlanPrice()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
            floatPrice * matchCount.toBigDecimal()
        } else {
            liveSteamPlan?.getPlanPrice()
        }

        try {
            // For a bulk plan, the logged value is BigDecimal text such as "597" or "598.50". For
            // other plans it is the raw price, which prints as "null" when the price is absent.
            // The event is logged before the payment check below, so it also fires for blocked
            // purchases.
            FirebaseHelper.getInstance(this).logEvent("ch_score_ticker_pay_now_button_click", "price", price.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Purchases of match plans are blocked when the landing data has isEnableForPayment set to
        // 0. The error bar appears only if an error message exists, but the return happens either
        // way.
        if (liveStreamLanding?.isEnableForPayment == 0 && liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH, false)) {
            liveStreamLanding?.errorMessage?.let { error ->
                showBottomErrorBar(this, error)
            }
            return
        }

        val paymentRequestDetails = PaymentRequestDetails()
        paymentRequestDetails.setTitle(getString(com.norvirex.norvirex.R.string.title_score_ticker_payment))
        paymentRequestDetails.setPlanNote(liveSteamPlan?.getPlanNote())
        // Chooses the title by plan type. A match plan gives the one-match text, and a bulk plan
        // with 1 match gives the singular format. Any other bulk count gives the plural format, so
        // 4 matches fills that format with 4. Any other type, including null, gives the unlimited
        // text.
        val planTitle = if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH, false)) {
            getString(com.norvirex.norvirex.R.string.score_ticker_for_one_match)
        } else if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, false) && matchCount == 1) {
            getString(com.norvirex.norvirex.R.string.score_ticker_for_more_match, matchCount)
        } else if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, false)) {
            getString(com.norvirex.norvirex.R.string.score_ticker_for_more_matches, matchCount)
        } else {
            getString(com.norvirex.norvirex.R.string.live_stream_unlimited)
        }
        paymentRequestDetails.setPlanTitle(planTitle)
        paymentRequestDetails.setPaymentFor("SCORE_TICKER")
        paymentRequestDetails.setPlanId(liveSteamPlan?.planId)
        // The same string that was logged above, so the payment screen receives the multiplied
        // bulk price.
        paymentRequestDetails.setPrice(price.toString())
        paymentRequestDetails.setCurrency(liveSteamPlan?.currency)
        paymentRequestDetails.setPlanType(liveSteamPlan?.planType)
        // The match count is sent only for bulk plans. Every other plan type sends 0.
        paymentRequestDetails.setMatchCount(
            if (liveSteamPlan?.planType.equals(
                    AppConstants.LIVE_STREAM_PLAN_BULK,
                    false
                )
            ) matchCount else 0
        )
        paymentRequestDetails.setCouponCode("")
        paymentRequestDetails.setTagForEvent("SCORE_TICKER")
        paymentRequestDetails.setPaymentSuccessFullEventName("ch_score_ticker_purchase_successful")
        paymentRequestDetails.setPaymentCancelEventName("ch_score_ticker_cancel_payment")
        paymentRequestDetails.setPaymentGatewaySelectionEventName("ch_score_ticker_payment_gateway")
        val intent = Intent(this, MakePaymentActivityKt::class.java)
        intent.putExtra("extra_payment_details", paymentRequestDetails)
        intent.putExtra(
            "match_id",
            matchId
        )
        // Started for result under requestCode 3, so a successful payment comes back through
        // onActivityResult and is passed on to this screen's caller.
        startActivityForResult(intent, requestCode)
        Utils.activityChangeAnimationSlide(this, true)
    }

    /**
     * Shows a progress dialog and fetches the landing data for matchId in the given language. The
     * same path runs on first open and on every language switch, and each run rebuilds every
     * section.
     */
    private fun loadLandingDetail(languageCode: String) {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getLiveStreamPlansLandingDetail",
            NorviRex.apiClient.getScoreTickerLandingData(
                Utils.udid(this@ScoreTickerLandingActivityKt),
                NorviRex.getApp().accessToken,
                matchId,
                languageCode
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // Once the activity is finishing, only the progress dialog is hidden, to
                    // avoid updating views that are being torn down.
                    Utils.hideProgress(dialog)
                    if (isFinishing) {
                        return
                    }
                    // On an API error, the whole main layout is replaced by the empty view showing
                    // the error message.
                    if (err != null) {
                        Logger.d("getLiveStreamPlansLandingDetail err $err")
                        emptyViewVisibility(true, err.message)
                    } else {
                        val jsonObjectN = response!!.data as JsonObject
                        Logger.d("getLiveStreamPlansLandingDetail JSON $jsonObjectN")
                        try {
                            // The Gson tree is converted to text and then into an org.json
                            // JSONObject. The sections are read from it with the opt methods,
                            // while the full text is also parsed into LiveStreamLandingModel.
                            val jsonObject = JSONObject(jsonObjectN.toString())
                            val gson = Gson()
                            liveStreamLanding = gson.fromJson(
                                jsonObject.toString(),
                                LiveStreamLandingModel::class.java
                            )
                            // The top media pager is bound only when the media list is non-empty.
                            // Its offscreen limit equals the list size, so all pages are kept
                            // alive.
                            if (!liveStreamLanding?.getMediaList().isNullOrEmpty()) {
                                val pagerAdapter = StreamHelpVideoAdapter(liveStreamLanding?.getMediaList()!!, this@ScoreTickerLandingActivityKt, false)
                                pagerMedia.adapter = pagerAdapter
                                pagerMedia.offscreenPageLimit = liveStreamLanding?.getMediaList()!!.size
                                pagerMedia.setClipToPadding(false)
                                indicatorMedia.setViewPager(pagerMedia)
                            }

                            btnViewPlans2.text = jsonObject.optString("get_ticker_button_text")
                            btnDone.text = liveStreamLanding?.buyButtonText

                            setupTellMeMore(jsonObject.optJSONObject("tell_more_section"))
                            setupAdditionalHelp(jsonObject.optJSONObject("help_section"))
                            setupPlans(jsonObject.optJSONObject("plan_section"))


                            // The current plan card is shown only for the bulk or unlimited types,
                            // compared case-insensitively. A missing key reads as an empty string
                            // and hides the section.
                            if (jsonObject.optString("current_plan_type").equals(AppConstants.LIVE_STREAM_PLAN_BULK, true) || jsonObject.optString(
                                    "current_plan_type"
                                ).equals(AppConstants.LIVE_STREAM_PLAN_UNLIMITED, true)
                            ) {
                                setupCurrentPlan(
                                    jsonObject.optJSONObject("current_plan_data"),
                                    jsonObject.optString("current_plan_type")
                                )
                            } else {
                                lnrCurrentPlanSection.visibility = View.GONE
                            }

                            setData()

                            // The "or" label and the chat link are shown or hidden together, based
                            // only on whether the button text is non-empty.
                            tvOr.visibility =
                                if (!liveStreamLanding?.premiumFeaturesContactUsSection?.whatsAppButtonText.isNullOrEmpty()) View.VISIBLE else View.GONE
                            tvWhatsAppNow.visibility =
                                if (!liveStreamLanding?.premiumFeaturesContactUsSection?.whatsAppButtonText.isNullOrEmpty()) View.VISIBLE else View.GONE
                            tvWhatsAppNow.text = liveStreamLanding?.premiumFeaturesContactUsSection?.whatsAppButtonText
                            // The underline flag is OR-ed onto the existing paint flags, so the
                            // flags already set are kept.
                            tvWhatsAppNow.paintFlags =
                                tvWhatsAppNow.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG


                            // A non-empty warning message opens a dialog. Its action button opens
                            // the help video and closes this screen, and its cancel button closes
                            // this screen as well.
                            if (liveStreamLanding?.warningMsg.isNullOrEmpty().not()) {

                                Utils.showAlertNew(this@ScoreTickerLandingActivityKt,
                                    getString(com.norvirex.norvirex.R.string.warning),
                                    liveStreamLanding?.warningMsg,
                                    liveStreamLanding?.warningBalanceNote,
                                    false,
                                    3,
                                    liveStreamLanding?.positiveButtonText,
                                    liveStreamLanding?.negativeButtonText,
                                    object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            when (v.id) {
                                                R.id.btnAction -> {
                                                    val intent =
                                                        Intent(this@ScoreTickerLandingActivityKt, VideoYouTubePlayerActivity::class.java)
                                                    intent.putExtra(
                                                        "extra_video_id",
                                                        liveStreamLanding?.helpVideo
                                                    )
                                                    startActivity(intent)
                                                    finish()
                                                }

                                                R.id.btnCancel -> {
                                                    finish()
                                                }
                                            }
                                        }
                                    }
                                    ,
                                    false
                                )
                            }

                        } catch (je: JSONException) {
                            // On bad data the screen keeps the sections filled before the failure
                            // and shows the error.
                            je.printStackTrace()
                            showBottomErrorBar(this@ScoreTickerLandingActivityKt, je.message ?: je.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showBottomErrorBar(this@ScoreTickerLandingActivityKt, e.message ?: e.toString())
                        }
                    }
                }
            })
    }

    /**
     * Fills the tell-me-more title and the HTML description, then parses "media_list" into
     * tellMeMoreVideos with Gson, one element at a time.
     */
    private fun setupTellMeMore(tellMeMeJson: JSONObject?) {
        tvTitleTellMeMore.text = tellMeMeJson?.optString("title")
        tvDescTellMeMore.text = Html.fromHtml(tellMeMeJson?.optString("description"))
        tellMeMoreVideos.clear()
        val videoJsonList = tellMeMeJson?.optJSONArray("media_list")
        if (videoJsonList != null && videoJsonList.length() > 0) {
            val gson = Gson()
            for (i in 0 until videoJsonList.length()) {
                val planData = videoJsonList.get(i)
                val video = gson.fromJson(
                    planData.toString(),
                    InsightVideos::class.java
                )
                tellMeMoreVideos.add(video)
            }
        }


        // The pager and its indicator are bound only when at least one video was parsed. The
        // offscreen limit covers every page.
        if (tellMeMoreVideos.isNotEmpty()) {
            val pagerAdapter = StreamHelpVideoAdapter(tellMeMoreVideos, this, true)
            pagerTellMeMore.adapter = pagerAdapter
            pagerTellMeMore.offscreenPageLimit = tellMeMoreVideos.size
            pagerTellMeMore.setClipToPadding(false)
            indicatorTellMeMore.setViewPager(pagerTellMeMore)
        }
    }


    /**
     * Works the same way as setupTellMeMore, but fills the help section from its JSON and keeps
     * the videos in helpVideos.
     */
    private fun setupAdditionalHelp(tellMeMeJson: JSONObject?) {
        tvTitleAdditionalHelp.text = tellMeMeJson?.optString("title")
        tvDescAdditionalHelp.text = Html.fromHtml(tellMeMeJson?.optString("description"))
        helpVideos.clear()
        val videoJsonList = tellMeMeJson?.optJSONArray("media_list")
        if (videoJsonList != null && videoJsonList.length() > 0) {
            val gson = Gson()
            for (i in 0 until videoJsonList.length()) {
                val planData = videoJsonList.get(i)
                val video = gson.fromJson(
                    planData.toString(),
                    InsightVideos::class.java
                )
                helpVideos.add(video)
            }
        }


        if (helpVideos.isNotEmpty()) {
            val pagerAdapter = StreamHelpVideoAdapter(helpVideos, this, true)
            pagerAdditionalHelp.adapter = pagerAdapter
            pagerAdditionalHelp.offscreenPageLimit = helpVideos.size
            pagerAdditionalHelp.setClipToPadding(false)
            indicatorAdditionalHelp.setViewPager(pagerAdditionalHelp)
        }
    }

    /**
     * Fills the shared header, title and note, then shows exactly one detail card. Bulk plans show
     * the remaining matches text. Unlimited plans show start and end dates reformatted from
     * "yyyy-MM-dd'T'HH:mm:ss" to "dd/MM/yyyy". Any other type leaves both cards as they were.
     */
    private fun setupCurrentPlan(currentPlanJson: JSONObject?, type: String) {
        tvHeaderTitleCurrentPlan.text = currentPlanJson?.optString("header_title")
        tvTitleCurrentPlan.text = Html.fromHtml(currentPlanJson?.optString("title"))
        tvNoteCurrentPlan.text = Html.fromHtml(currentPlanJson?.optString("note"))
        if (type.equals(AppConstants.LIVE_STREAM_PLAN_BULK, true)) {
            cardBulkPlanDetails.visibility = View.VISIBLE
            cardUnlimitedPlanDetails.visibility = View.GONE

            tvRemainingMatches.text = currentPlanJson?.optString("remaining_matches_text")
        } else if (type.equals(AppConstants.LIVE_STREAM_PLAN_UNLIMITED, true)) {
            cardBulkPlanDetails.visibility = View.GONE
            cardUnlimitedPlanDetails.visibility = View.VISIBLE

            tvStartDate.text = "Start Date: " + Utils.changeDateformate(
                currentPlanJson?.optString("start_date"), "yyyy-MM-dd'T'HH:mm:ss",
                "dd/MM/yyyy"
            )
            tvEndDate.text = "End Date: " + Utils.changeDateformate(
                currentPlanJson?.optString("end_date"), "yyyy-MM-dd'T'HH:mm:ss",
                "dd/MM/yyyy"
            )
        }
    }

    /**
     * Switches between the main layout and the empty view. When showing the empty view, it hides
     * that view's title, sets the blank state image and puts msg in the detail text.
     */
    fun emptyViewVisibility(isVisible: Boolean, msg: String) {
        if (!isVisible) {
            viewEmpty.visibility = View.GONE
            layMain.visibility = View.VISIBLE
        } else {
            layMain.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
            viewEmpty.findViewById<TextView>(com.norvirex.norvirex.R.id.tvTitle).visibility = View.GONE
            // If decoding the blank state image runs out of memory, the error is caught and
            // printed, and the image is left unset.
            try {
                findViewById<AppCompatImageView>(com.norvirex.norvirex.R.id.ivImage).setImageResource(com.norvirex.norvirex.R.drawable.ic_stream_blank_state_icon)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }
            findViewById<TextView>(com.norvirex.norvirex.R.id.tvDetail).text = msg
        }
    }


    /**
     * When the notification helper reports that a nudge is due, back shows the nudge dialog
     * instead of leaving. Otherwise the screen closes with a slide animation.
     */
    override fun onBackPressed() {
        if (Utils.isNotificationNudge(this)) {
            showNotificationNudge()
            return
        }
        Utils.finishActivitySlide(this)
    }

    /**
     * The positive button opens the notification settings, closes this screen and logs an event.
     * The negative button stores the current time under "key_last_notification_dialog_nudge_time"
     * and closes this screen.
     */
    private fun showNotificationNudge() {
        Utils.ShowPermissionAlertCustom(
            this,
            com.norvirex.norvirex.R.drawable.ic_notification_nudge,
            getString(com.norvirex.norvirex.R.string.get_notified),
            getString(com.norvirex.norvirex.R.string.notification_nudge_msg_from_score_ticker),
            getString(com.norvirex.norvirex.R.string.sure),
            getString(com.norvirex.norvirex.R.string.not_now)
        ) { v: View ->
            when (v.id) {
                R.id.btnPositive -> {
                    Utils.startNotiSettingsScreen(this)
                    finish()
                    try {
                        FirebaseHelper.getInstance(this).logEvent("turn_on_noti_score_ticker")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                R.id.btnNegative -> {
                    PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putLong("key_last_notification_dialog_nudge_time", System.currentTimeMillis())
                    finish()
                }

            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow goes through onBackPressed, so the notification nudge applies
            // there too.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            // Each tap toggles the language and reloads all landing data with "hn" or "en". The
            // item title is set to the language the user can switch to next, and the Hindi label
            // is underlined.
            com.norvirex.norvirex.R.id.action_lang -> {
                if (!isHindi) {
                    isHindi = true
                    item.title = getString(com.norvirex.norvirex.R.string.english)
                    loadLandingDetail(languageCode = "hn")
                } else {
                    isHindi = false
                    item.title = Utils.getUnderLineText(this, getString(com.norvirex.norvirex.R.string.hindi), getString(com.norvirex.norvirex.R.string.hindi))!!
                    loadLandingDetail("en")
                }
                true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(com.norvirex.norvirex.R.menu.menu_hindi, menu)
        // The language item is always made visible after inflating the menu.
        menu.findItem(com.norvirex.norvirex.R.id.action_lang).isVisible = true
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Makes the terms phrase inside tvTermOfService clickable. A tap opens the base API URL plus
     * the terms path from resources in the in-app browser.
     */
    private fun setupTermsLink() {
        val termOfServicesClickable: ClickableSpan = object : ClickableSpan() {

            override fun onClick(view: View) {
                val uriUrl = GlobalConstant.BASE_URL + getString(com.norvirex.norvirex.R.string.term_of_service_url)
                openInAppBrowser(uriUrl)
            }
        }

        Utils.makeLinks(
            tvTermOfService,
            arrayOf(getString(com.norvirex.norvirex.R.string.btn_term_conditions)),
                arrayOf(termOfServicesClickable)
        )
    }

    /**
     * Only an OK result for requestCode 3 is acted on. The payment data is passed unchanged to
     * this screen's caller, and the screen closes. A cancelled payment keeps the screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            this.requestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }

        }
    }

    /**
     * Stores the count that startPayment uses for bulk pricing and titles. It relabels the buy
     * button with the singular text when the count is 1 and the plural text otherwise, passing the
     * count as a string, so 3 gives the plural text with "3".
     */
    fun updateMatchCount(count: Int) {
        matchCount = count
        btnDone.text = if (count == 1) {
            getString(com.norvirex.norvirex.R.string.purchase_score_ticker_for_match, count.toString())
        } else {
            getString(com.norvirex.norvirex.R.string.purchase_score_ticker_for_matches, count.toString())
        }
    }

    override fun onStop() {
        ApiCallManager.cancelCall("getInsightsWhatYouGetData")
        super.onStop()

    }

}
