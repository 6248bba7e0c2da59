/*
 * Shows the screen where a user buys live streaming for one match. It fetches the landing content
 * for a match in English or Hindi, fills the examples, need, plans, FAQ, "what you get" and
 * current-plan sections from the raw JSON, and reads the scalar fields through a Gson model. A tap
 * on a plan row stores the chosen plan in liveSteamPlan, and for bulk plans it opens a match-count
 * sheet that can set matchCount through updateMatchCount. btnDone checks login, terms and the plan
 * in that order. A free plan then returns a result at once, and a paid plan goes through a
 * confirmation dialog and payNow to the payment screen. onActivityResult passes a successful
 * payment back to this screen's caller and closes it.
 */
package com.norvirex.norvirex.premium

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CircleIndicator
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.CarouselEffectTransformer
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.faq.LiveStreamFAQsAdapter
import com.norvirex.norvirex.insights.GoProActivityKt
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.insights.ProLandingScreenActivityKt
import com.norvirex.norvirex.model.FaqsQueAnsModel
import com.norvirex.norvirex.model.InsightVideos
import com.norvirex.norvirex.model.LiveSteamPlan
import com.norvirex.norvirex.model.LiveStreamLandingModelV1
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.ProChildABTesting
import com.norvirex.norvirex.scorecard.LiveStreamNeedAdapter
import com.norvirex.norvirex.scorecard.LiveStreamTermsBottomSheetFragmentKt
import com.norvirex.norvirex.scorecard.SelectMatchCountBottomSheetFragmentKt
import com.norvirex.norvirex.scorecard.StreamHelpVideoAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_live_stream_landing_v1.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

class LiveStreamLandingActivityKtV1 : BaseActivity() {
    /**
     * Read from the "match_id" extra. It is sent with every landing request and passed on to the
     * payment screen.
     */
    private var matchId = 0
    private var overs = 0
    /**
     * Stays null until the first plan list is bound. setPlanData uses that null as its first-bind
     * flag, so the row touch listener is attached only once while the adapter itself is rebuilt on
     * each load.
     */
    private var planAdapter: LiveStreamPlanAdapterV1? = null
    /**
     * The plan picked by the last row tap. While it is null, btnDone shows the select-plan error
     * instead of going on. A reload does not clear it.
     */
    var liveSteamPlan: LiveSteamPlan? = null
    var liveStreamLanding: LiveStreamLandingModelV1? = null
    /**
     * Tracks which language the menu action last requested. It decides whether the next tap loads
     * "hn" or "en".
     */
    internal var isHindi: Boolean = false
    /**
     * Set when the coupon button is tapped. Only then does payNow put the coupon text into the
     * payment details.
     */
    internal var isCouponCodeCopied: Boolean = false
    /**
     * Request code for the payment screen. onActivityResult only forwards results that carry this
     * code.
     */
    private val PAYMENT_REQUEST_CODE = 3
    /**
     * Starts at 1 and is changed only through updateMatchCount. For bulk plans payNow multiplies
     * the plan price by it.
     */
    var matchCount = 1
    private var currentInning = 1
    var source = ""
    /**
     * A value of -1 skips reselection. Any value above -1 is checked again on the new adapter each
     * time the plan list is rebound.
     */
    var planPosition = -1

    /**
     * The section lists below are cleared before each refill. A language reload therefore replaces
     * their rows rather than appending to them.
     */
    var mediaExampleList: ArrayList<InsightVideos> = ArrayList<InsightVideos>()
    var mediaNeedList: ArrayList<InsightVideos> = ArrayList<InsightVideos>()
    var planList: ArrayList<LiveSteamPlan> = ArrayList<LiveSteamPlan>()
    var faqsList: ArrayList<FaqsQueAnsModel> = ArrayList<FaqsQueAnsModel>()
    var whatYouGetSection: ArrayList<ProChildABTesting> = ArrayList<ProChildABTesting>()

    /**
     * The layout must be set before the toolbar and the other synthetic view references are used.
     * readIntentExtras already starts the network load, and the listeners are attached right after
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)
        setContentView(R.layout.activity_live_stream_landing_v1)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f
        // Empty title so the toolbar shows only the up arrow and the menu.
        title = ""

        readIntentExtras()
        setupListeners()
    }

    /**
     * Inflates the language menu and forces the language action visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_hindi, menu)
        menu.findItem(R.id.action_lang).isVisible = true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            // Each tap flips the language, labels the item with the other language and refetches
            // the page. Example: the first tap sets isHindi to true, shows the English label and
            // loads "hn".
            R.id.action_lang -> {
                if (!isHindi) {
                    isHindi = true
                    item.title = getString(R.string.english)
                    loadLandingDetail("hn")

                } else {
                    isHindi = false
                    val spanString =
                        Utils.getUnderLineText(
                            this,
                            getString(R.string.hindi),
                            getString(R.string.hindi)
                        )
                    // The double-bang throws if the underline helper returns null.
                    item.title = spanString!!
                    loadLandingDetail("en")
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
    private fun readIntentExtras() {
        // getInt already returns 0 for a missing key. The elvis fallback only covers an intent
        // that has no extras bundle at all.
        matchId = intent.extras?.getInt("match_id") ?: 0
        overs = intent.extras?.getInt("overs") ?: 0
        currentInning = intent.extras?.getInt("current_inning") ?: 0

        // matchId is assigned above, so the request carries it. source is read afterwards because
        // only the analytics event below uses it.
        loadLandingDetail("en")

        // If the extra is present but holds no string, toString turns the null into the text
        // "null".
        if (intent.hasExtra("isFromSource")) {
            source = intent.extras?.getString("isFromSource").toString()
        }

        // Any exception thrown while building or sending the event, including while reading the
        // current user, is printed and ignored, so the screen still opens.
        try {
            FirebaseHelper.getInstance(this)
                .logEvent(
                    "ch_live_stream_plans_landing",
                    "matchid",
                    matchId.toString(),
                    "source",
                    source,
                    "userid",
                    NorviRex.getApp().currentUser.userId.toString()
                )

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows a progress dialog and enqueues the landing request under the tag
     * "getLiveStreamPlansLandingDetail". The same response is read two ways: Gson maps it into
     * liveStreamLanding for the scalar fields, and the raw JSONObject feeds each section method.
     */
    private fun loadLandingDetail(language: String?) {
        val pd = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getLiveStreamPlansLandingDetail",
            NorviRex.apiClient.getLiveStreamingLandingData(
                Utils.udid(
                    this
                ),
                NorviRex.getApp().accessToken,
                matchId,
                language
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // Stops before touching views once the activity is closing, after hiding the
                    // progress dialog. A late response after back navigation is dropped here.
                    Utils.hideProgress(pd)
                    if (isFinishing) {
                        return
                    }
                    // On an API error nothing is rebound, so content from an earlier successful
                    // load stays on screen.
                    if (err != null) {
                        Logger.d("getLiveStreamPlansLandingDetail err $err")
                        emptyViewVisibility(true, err.message)
                        return
                    }
                    // If the response is null, toString yields the JSON literal null and Gson
                    // returns null, so every later liveStreamLanding read falls back through safe
                    // calls.
                    val baseResponse: JSONObject? = response?.jsonObject
                    Logger.d("getLiveStreamPlansLandingDetail JSON $baseResponse")
                    try {
                        val gson = Gson()

                        liveStreamLanding = gson.fromJson(
                            baseResponse.toString(),
                            LiveStreamLandingModelV1::class.java
                        )
                        // The image is only loaded when the URL is non-empty. Otherwise the view
                        // keeps whatever it showed before.
                        if (!liveStreamLanding?.titleMedia.isNullOrEmpty()) {
                            Utils.setImageFromUrl(
                                this@LiveStreamLandingActivityKtV1,
                                liveStreamLanding?.titleMedia,
                                imgTitle,
                                true,
                                true,
                                -1,
                                false,
                                null,
                                "",
                                ""
                            )
                        }

                        if (!liveStreamLanding?.media.isNullOrEmpty()) {
                            Utils.setImageFromUrl(
                                this@LiveStreamLandingActivityKtV1,
                                liveStreamLanding?.media,
                                imgMedia,
                                true,
                                true,
                                -1,
                                false,
                                null,
                                "",
                                ""
                            )
                        }


                        // Each section method takes a sub-object that may be null when its key is
                        // missing, and it tolerates that through safe calls.
                        setExamplesSection(baseResponse?.optJSONObject("examples_section"))
                        setNeedSection(baseResponse?.optJSONObject("need_section"))
                        setPlanData(baseResponse?.optJSONObject("plan_data"))
                        setFaqSection(baseResponse?.optJSONObject("faq_section"))
                        setWhatYouGetSection2(baseResponse?.optJSONObject("get_section"))

                        // The plan type is compared ignoring case. Only bulk and unlimited show
                        // the current-plan block, and any other value, including an empty string,
                        // hides the block and its divider.
                        if (baseResponse?.optString("current_plan_type")
                                .equals(AppConstants.LIVE_STREAM_PLAN_BULK, ignoreCase = true) ||
                            baseResponse?.optString("current_plan_type")
                                .equals(AppConstants.LIVE_STREAM_PLAN_UNLIMITED, ignoreCase = true)
                        ) {

                            showCurrentPlan(
                                baseResponse?.optJSONObject("current_plan_data"),
                                baseResponse?.optString("current_plan_type")
                            )
                        } else {
                            lnrCurrentPlanSection.visibility = View.GONE
                            lnrCurrentPlanSectionDivider.visibility = View.GONE
                        }

                        // Title and description come from the Gson model, not from the raw JSON.
                        setData()

                        // The coupon row is hidden when the code is null or empty.
                        lnrCouponCode.visibility =
                            if (liveStreamLanding?.couponCode.isNullOrEmpty()) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }

                        tvCouponText.text = Html.fromHtml(liveStreamLanding?.couponCodeText)
                        btnCouponCode.text = liveStreamLanding?.couponCode
                        btnInquireNow.text = liveStreamLanding?.buttonText

                        // The warning dialog appears only when warningMsg is non-empty. Both
                        // buttons close this screen, and the action button starts the help video
                        // player first.
                        if (!liveStreamLanding?.warningMsg.isNullOrEmpty()) {
                            Utils.showAlertNew(this@LiveStreamLandingActivityKtV1,
                                getString(R.string.warning),
                                liveStreamLanding?.warningMsg,
                                liveStreamLanding?.warningBalanceNote,
                                false,
                                3,
                                liveStreamLanding?.positiveButtonText,
                                liveStreamLanding?.negativeButtonText,
                                View.OnClickListener { v ->
                                    when (v.id) {
                                        com.norvirex.stpl.R.id.btnAction -> {
                                            // Play the help video instead of continuing here
                                            val intent = Intent(
                                                this@LiveStreamLandingActivityKtV1,
                                                VideoYouTubePlayerActivity::class.java
                                            )
                                            intent.putExtra("extra_video_id", liveStreamLanding?.helpVideo)
                                            startActivity(intent)
                                            finish()
                                        }

                                        com.norvirex.stpl.R.id.btnCancel -> {
                                            finish()
                                        }
                                    }
                                },
                                false)
                        }

                    } catch (je: JSONException) {
                        je.printStackTrace()
                        CommonUtilsKt.showBottomErrorBar(this@LiveStreamLandingActivityKtV1, je.message ?: je.toString())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        CommonUtilsKt.showBottomErrorBar(this@LiveStreamLandingActivityKtV1, ex.message ?: ex.toString())
                    }
                }
            })
    }

    fun emptyViewVisibility(b: Boolean, message: String) {
    }

    fun setData() {
        tvMainTitle.text = liveStreamLanding?.title
        tvDesc.text = liveStreamLanding?.description
    }

    /**
     * Sorts each card by whether it has media: an empty or missing media value gives itemType 1,
     * anything else gives 2. The adapter, page settings and swipe hint are only applied when the
     * array has entries.
     */
    private fun setWhatYouGetSection2(data: JSONObject?) {
        whatYouGetSection.clear()
        val jsonArray: JSONArray? = data?.optJSONArray("data")
        if (jsonArray != null && jsonArray.length() > 0) {
            val gson = Gson()
            val n = jsonArray.length()
            // The range 0..<n walks indices 0 to n-1.
            for (i in 0..<n) {
                val proChildABTesting =
                    gson.fromJson(jsonArray.optJSONObject(i).toString(), ProChildABTesting::class.java)
                if (proChildABTesting.media.isNullOrEmpty()) {
                    proChildABTesting.itemType = 1
                } else {
                    proChildABTesting.itemType = 2
                }
                whatYouGetSection.add(proChildABTesting)
            }

            val adapter = LiveStreamWhatYouGetAdapterKt(whatYouGetSection, this, false)
            viewPager.adapter = adapter
            // The page limit equals the item count, so all pages stay created. For example, 4
            // cards keep 4 pages alive.
            viewPager.offscreenPageLimit = whatYouGetSection.size
            viewPager.clipToPadding = false
            viewPager.setPageTransformer(false, CarouselEffectTransformer(this, false))
            // A failure to load the swipe-hand animation is swallowed, and the carousel still
            // works without it.
            try {
                // set animation
                Utils.setLottieAnimation(
                    this, animationView,
                    "https://media.example/android_resources/swipe_hand_right_to_left_green.json"
                )
            } catch (ex: Exception) {

            }

        }
    }

    /**
     * optString returns an empty string for a missing key. A null section gives null, and both
     * cases hide the description.
     */
    private fun setNeedSection(needSection: JSONObject?) {
        tvTitleNeed.text = needSection?.optString("title")
        tvDescNeed.text = Html.fromHtml(needSection?.optString("description"))
        tvDescNeed.visibility = if (needSection?.optString("description").isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        mediaNeedList.clear()
        val jsonArray: JSONArray? = needSection?.optJSONArray("cards")
        if (jsonArray != null && jsonArray.length() > 0) {
            val gson = Gson()
            val n = jsonArray.length()
            for (i in 0..<n) {
                val media =
                    gson.fromJson(jsonArray.get(i).toString(), InsightVideos::class.java)
                mediaNeedList.add(media)
            }

            // The need adapter is only set when at least one card is parsed.
            if (mediaNeedList.isNotEmpty()) {
                val liveStreamNeedAdapter = LiveStreamNeedAdapter(
                    this@LiveStreamLandingActivityKtV1,
                    R.layout.raw_live_stream_need,
                    mediaNeedList
                )
                recyclerViewNeed.adapter = liveStreamNeedAdapter
            }
        }

    }

    /**
     * Each FAQ entry is built straight from its JSONObject rather than through Gson.
     */
    private fun setFaqSection(data: JSONObject?) {
        faqsList.clear()
        tvTitleFaq.text = data?.optString("title")
        val jsonArray: JSONArray? = data?.optJSONArray("data")
        if (jsonArray != null && jsonArray.length() > 0) {
            val n = jsonArray.length()
            for (i in 0..<n) {
                val faqsQueAnsModel = FaqsQueAnsModel(jsonArray.optJSONObject(i))
                faqsList.add(faqsQueAnsModel)

            }

            val faqs = LiveStreamFAQsAdapter(faqsList)
            recyclerViewFaq.adapter = faqs

        }
    }

    /**
     * The bulk type shows the bulk card with its remaining-matches text. The unlimited type hides
     * the plan purchase section and shows the start and end dates, converted from the
     * "yyyy-MM-dd'T'HH:mm:ss" pattern to "dd/MM/yyyy".
     */
    private fun showCurrentPlan(currentPlanData: JSONObject?, type: String?) {
        tvHeaderTitleCurrentPlan.text = currentPlanData?.optString("header_title")
        tvTitleCurrentPlan.text = Html.fromHtml(currentPlanData?.optString("title"))
        tvNoteCurrentPlan.text = Html.fromHtml(currentPlanData?.optString("note"))
        if (type.equals(AppConstants.LIVE_STREAM_PLAN_BULK, ignoreCase = true)) {
            cardBulkPlanDetails.visibility = View.VISIBLE
            cardUnlimitedPlanDetails.visibility = View.GONE
            tvRemainingMatches.text = currentPlanData?.optString("remaining_matches_text")
        } else if (type.equals(AppConstants.LIVE_STREAM_PLAN_UNLIMITED, ignoreCase = true)) {
            cardBulkPlanDetails.visibility = View.GONE
            lnrPlanSection.visibility = View.GONE
            lnrCurrentPlanSectionDivider.visibility = View.GONE
            cardUnlimitedPlanDetails.visibility = View.VISIBLE
            tvStartDate.text = ("Start Date: " + Utils.changeDateformate(
                currentPlanData?.optString("start_date"),
                "yyyy-MM-dd'T'HH:mm:ss",
                "dd/MM/yyyy"
            ))
            tvEndDate.text = ("End Date: " + Utils.changeDateformate(
                currentPlanData?.optString("end_date"),
                "yyyy-MM-dd'T'HH:mm:ss",
                "dd/MM/yyyy"
            ))
        }
    }

    /**
     * Binds the plan header, rebuilds the plan list and adapter, and sets the description tap that
     * routes the user to a Pro screen.
     */
    private fun setPlanData(planData: JSONObject?) {
        tvTitlePlan.text = planData?.optString("title")
        val description = planData?.optString("description")
        tvDescPlan.text = Html.fromHtml(description)
        tvPriceNote.text = Html.fromHtml(planData?.optString("note"))
        // The description is hidden when empty and shown again when a later reload has one.
        if (Utils.isEmptyString(description)) {
            tvDescPlan.visibility = View.GONE
        } else {
            tvDescPlan.visibility = View.VISIBLE
        }

        planList.clear()
        val jsonArray: JSONArray? = planData?.optJSONArray("data")
        if (jsonArray != null && jsonArray.length() > 0) {
            val gson = Gson()
            val n = jsonArray.length()
            for (i in 0..<n) {
                val plan = gson.fromJson(jsonArray.get(i).toString(), LiveSteamPlan::class.java)
                // A free plan schedules a click on btnViewPlans one second later, which scrolls to
                // the purchase button. One click is posted per free plan, so two free plans scroll
                // twice.
                if (plan.isFreePlan?.toInt() == 1) {
                    try {
                        // The no-argument Handler uses the current thread's looper, which here is
                        // the main thread where the response callback binds views.
                        Handler().postDelayed({
                            // Click on the view after 1000 millis
                            // i.e. 1 seconds
                            btnViewPlans.callOnClick()
                        }, 1000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                planList.add(plan)
            }
            if (planList.isNotEmpty()) {
                // Captured before planAdapter is replaced, so only the very first bind adds the
                // touch listener.
                val isFirstBind = planAdapter == null
                planAdapter =
                    LiveStreamPlanAdapterV1(
                        this,
                        R.layout.raw_live_stream_v1_plan_item,
                        planList,
                        false
                    )
                // No row is highlighted after a rebind unless planPosition asks for one.
                planAdapter!!.selectionIndex = -1

                recyclerViewPlan.adapter = planAdapter
                if (planPosition > -1)
                    planAdapter!!.setSingleCheckItem(planPosition)

                // The listener reads the planAdapter field at tap time, so after a reload it works
                // with the newest adapter.
                if (isFirstBind) recyclerViewPlan.addOnItemTouchListener(object : OnItemClickListener() {
                    override fun onSimpleItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View,
                        position: Int
                    ) {
                        // Ignores taps that arrive while the adapter is empty or have a negative
                        // position.
                        if (adapter == null || adapter.data.size <= 0 || position < 0) {
                            return
                        }
                        planAdapter?.setSingleCheckItem(position)
                        liveSteamPlan = planAdapter!!.selectedPlan

                        // The label is reset on every tap. A free plan then switches it to start
                        // streaming. A bulk plan, matched case-sensitively, opens the count sheet
                        // with the current matchCount and the plan.
                        btnDone.text =getString(R.string.purchase_live_stream)
                        val isFree = liveSteamPlan != null && liveSteamPlan?.isFreePlan == 1
                        if (isFree) {
                            btnDone.text = getString(R.string.start_streaming)
                        } else {
                            if (liveSteamPlan?.planType.equals(
                                    AppConstants.LIVE_STREAM_PLAN_BULK,
                                    ignoreCase = false
                                )
                            ) {
                                val dialogFrag = SelectMatchCountBottomSheetFragmentKt.newInstance(
                                    matchCount,
                                    liveSteamPlan
                                )
                                dialogFrag.show(supportFragmentManager, dialogFrag.tag)
                            }
                        }
                    }

                })
            }
        } else {
            lnrPlanSection.visibility = View.GONE
            imgPlanSectionDivider.visibility = View.GONE
        }

        // Set on every load, replacing the previous listener. A guest gets a login warning. A Pro
        // user marked as trial in preferences goes to GoPro, and any other Pro user goes to the
        // Pro landing screen, flagged as an upgrade when proPlanType is "monthly". A non-Pro user
        // goes to GoPro.
        findViewById<TextView>(R.id.tvDescPlan).setOnClickListener{
            if (NorviRex.getApp().isGuestUser) {
                CommonUtilsKt.showBottomWarningBar(
                    this,
                    getString(R.string.please_login_msg)
                )
            } else if (NorviRex.getApp().currentUser.isPro == 1) {
                if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                        .getInteger("pref_is_trial_pro") == 1
                ) {
                    val intent = Intent(this, GoProActivityKt::class.java)
                    intent.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                    intent.putExtra("isProFromType", "match")
                    intent.putExtra("isProFromTypeId", NorviRex.getApp().currentUser.userId)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this, true)
                } else {
                    val intent = Intent(this, ProLandingScreenActivityKt::class.java)
                    intent.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                    intent.putExtra(
                        "is_upgrade_plan",
                        NorviRex.getApp().currentUser.proPlanType.equals("monthly")
                    )
                    intent.putExtra("playerId", NorviRex.getApp().currentUser.userId)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this, true)
                }
            } else {
                val intent = Intent(this, GoProActivityKt::class.java)
                intent.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                intent.putExtra("isProFromType", "match")
                intent.putExtra("isProFromTypeId", NorviRex.getApp().currentUser.userId)
                startActivity(intent)
                Utils.activityChangeAnimationSlide(this, true)
            }
        }
    }


    /**
     * The pager and its dot indicator are bound only when at least one example video is parsed.
     */
    private fun setExamplesSection(examplesSection: JSONObject?) {
        tvTitleExample.text = examplesSection?.optString("title")
        tvDescExample.text = Html.fromHtml(examplesSection?.optString("description"))
        tvDescExample.visibility = if (examplesSection?.optString("description").isNullOrEmpty())
            View.GONE
        else View.VISIBLE

        mediaExampleList.clear()
        val jsonArray: JSONArray? = examplesSection?.optJSONArray("youtube_media")
        if (jsonArray != null && jsonArray.length() > 0) {
            val gson = Gson()
            val n = jsonArray.length()
            for (i in 0..<n) {
                val media =
                    gson.fromJson(jsonArray.get(i).toString(), InsightVideos::class.java)
                mediaExampleList.add(media)
            }
        }

        if (mediaExampleList.isNotEmpty()) {
            val adapterViewPager = StreamHelpVideoAdapter(mediaExampleList, this, true)
            pagerHelpVideos.adapter = adapterViewPager

            pagerHelpVideos.offscreenPageLimit = mediaExampleList.size
            pagerHelpVideos.clipToPadding = false

            // The indicator is attached after the adapter is set, so it can count the pages.
            val circleIndicator = findViewById<CircleIndicator>(R.id.indicatorHelpVideos)
            circleIndicator.setViewPager(pagerHelpVideos)
        }
    }

    private fun setupListeners() {

        // The checks run in order: guest, then terms, then plan selection. A free plan returns
        // RESULT_OK with its transaction id and the start-streaming flag. A paid plan opens a
        // confirmation dialog that onPurchaseDialogClick handles.
        btnDone.setOnClickListener {
            if (NorviRex.getApp().isGuestUser) {
                CommonUtilsKt.showBottomWarningBar(this, getString(R.string.please_login_msg))
                return@setOnClickListener
            }

            if (!cbTerms.isChecked) {
                CommonUtilsKt.showBottomWarningBar(
                    this,
                    getString(R.string.error_term_condition)
                )
                return@setOnClickListener
            }

            if (liveSteamPlan != null) {
                val isFree = liveSteamPlan?.isFreePlan?.toInt() == 1
                if (isFree) {
                    val intent =
                        Intent()
                    intent.putExtra("extra_transaction_id", liveSteamPlan?.transactionId)
                    intent.putExtra("extra_is_start_streaming", true)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    Utils.showAlertNew(
                        this@LiveStreamLandingActivityKtV1,
                        getString(R.string.please_note),
                        getString(R.string.warning_purchase_live_streaming),
                        "",
                        false,
                        3,
                        getString(R.string.yes_i_want_to_buy),
                        getString(R.string.no_take_me_back),
                        View.OnClickListener { v ->
                            this.onPurchaseDialogClick(v)
                        },
                        false)
                }
            } else {
                CommonUtilsKt.showBottomErrorBar(
                    this,
                    getString(R.string.error_select_plan)
                )
            }
        }


        // This only restyles the button. The terms check itself is enforced in the btnDone click.
        cbTerms.setOnCheckedChangeListener { buttonView, isChecked ->
            btnDone.setBackgroundResource(if (isChecked) R.drawable.ripple_btn_save_corner else R.drawable.ripple_btn_from_grey_corner)
        }

        setupTermsLink()

        // Hides the sticky header when the app bar is within 20 px of fully expanded, for example
        // at offsets of 0 through -20.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (abs(verticalOffset) <= 20)
                lnrStickyHeader.visibility = View.GONE
        })

        // Scroll target is the top of btnDone's grandparent plus btnDone's top. Example: 1200 plus
        // 40 scrolls to 1240. This assumes btnDone sits at the top of its direct parent.
        btnViewPlans.setOnClickListener {
            val v = btnDone.parent.parent as View
            val y: Int = v.top + btnDone.top
            nestedScrollView.smoothScrollTo(0, y)
        }

        // Tries WhatsApp first. If the helper reports failure, it opens the dialer with the same
        // number, and a device without a dialer gets an error bar.
        tvWhatsAppNow.setOnClickListener {
            if (!Utils.startShareWhatsAppStatus(
                    this,
                    liveStreamLanding?.whatsAppContactMessage,
                    liveStreamLanding?.whatsAppContactNumber
                )
            ) {
                try {
                    val callIntent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:${liveStreamLanding?.whatsAppContactNumber}")
                    )
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(callIntent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    CommonUtilsKt.showBottomErrorBar(
                        this,
                        getString(R.string.error_device_not_supported)
                    )
                }
            }
        }

        // Reuses the WhatsApp flow, including its dialer fallback.
        btnInquireNow.setOnClickListener {
            tvWhatsAppNow.callOnClick()
        }

        // The flag is set before copying, so payNow sends the coupon even if the copy throws.
        // Versions below Honeycomb use the legacy clipboard and show no success bar. Either way
        // the screen then scrolls to the plans.
        btnCouponCode.setOnClickListener {
            try {
                isCouponCodeCopied = true

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    @Suppress("DEPRECATION")
                    val clipboard: android.text.ClipboardManager =
                        getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager
                    clipboard.text = btnCouponCode.text
                } else {
                    val clipboard: ClipboardManager =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip: ClipData =
                        ClipData.newPlainText("Copied", btnCouponCode.text)
                    clipboard.setPrimaryClip(clip)
                    CommonUtilsKt.showBottomSuccessBar(
                        this,
                        getString(R.string.code_copied)
                    )
                }
            } catch (e: Exception) {
            }

            btnViewPlans.callOnClick()
        }
    }

    /**
     * Makes the terms phrase in tvTermOfService clickable. The span opens the terms sheet with the
     * current landing model, which is null before the first successful load.
     */
    private fun setupTermsLink() {
        val termsAndServiceClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val dialogFrag = LiveStreamTermsBottomSheetFragmentKt()
                val bundle = Bundle()
                bundle.putParcelable("extra_live_streaming_data", liveStreamLanding)
                dialogFrag.arguments = bundle
                dialogFrag.show(supportFragmentManager, "")
            }
        }

        Utils.makeLinks(
            tvTermOfService,
            arrayOf<String>(getString(R.string.terms_conditions)),
            arrayOf<ClickableSpan>(termsAndServiceClick)
        )
    }

    /**
     * The action button starts payment. The cancel button returns RESULT_OK with no data and
     * closes the screen.
     */
    private fun onPurchaseDialogClick(v: View?) {
        when (v?.id) {
            com.norvirex.stpl.R.id.btnAction -> {
                payNow()
            }

            com.norvirex.stpl.R.id.btnCancel -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * For bulk plans the price is parsed as an integer and multiplied by matchCount, with a
     * non-numeric price counting as 0. For example, "99" for 3 matches gives 297. Other plan types
     * pass planPrice through as is, so a null price becomes the text "null".
     */
    private fun payNow() {
        val payingAmount = if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, ignoreCase = false)) {
            (liveSteamPlan?.planPrice?.toIntOrNull() ?: 0) * matchCount
        } else liveSteamPlan?.planPrice

        try {
            FirebaseHelper.getInstance(this)
                .logEvent(
                    "ch_live_stream_pay_now_button_click",
                    "price",
                    payingAmount.toString()
                )

        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

        // When isEnableForPayment is 0, a match-type plan is stopped here with the server's error
        // message, if there is one. Bulk and unlimited plans go on regardless.
        val enableForPayment =
                liveStreamLanding?.isEnableForPayment?.toInt() == 0
        if (enableForPayment && liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH, ignoreCase = false)) {
            liveStreamLanding?.errorMessage?.let {
                CommonUtilsKt.showBottomErrorBar(this, it)
            }
            return
        }

        val data = PaymentRequestDetails()
        data.title = getString(R.string.title_live_stream_payment)
        data.planNote = liveSteamPlan?.planNote
        // Match plans use the one-match title, bulk plans with a count of 1 use the singular
        // string, and other bulk counts use the plural. Any other type, including a null one,
        // falls to the unlimited title.
        data.planTitle =
            if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH, ignoreCase = false)) {
                getString(R.string.live_stream_for_one_match)
            } else if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, ignoreCase = false) && matchCount == 1) {
                getString(R.string.live_stream_for_more_match, matchCount)
            } else if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, ignoreCase = false)) {
                getString(R.string.live_stream_for_more_matches, matchCount)
            } else {
                getString(R.string.live_stream_unlimited)
            }

        data.paymentFor = "LIVE_STREAM"
        data.planId = liveSteamPlan?.planId
        data.price = payingAmount.toString()
        data.currency = liveSteamPlan?.currency
        data.planType = liveSteamPlan?.planType
        // Only bulk plans send a match count. Every other type sends 0.
        data.matchCount = if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, ignoreCase = false)) matchCount else 0
        data.couponCode = if (isCouponCodeCopied) btnCouponCode.text.toString() else ""
        data.tagForEvent = "LIVE_STREAM"
        data.paymentSuccessFullEventName = "ch_live_stream_purchase_successful"
        data.paymentCancelEventName = "ch_live_stream_cancel_payment"
        data.paymentGatewaySelectionEventName = "ch_live_stream_payment_gateway"
        val intent = Intent(this, MakePaymentActivityKt::class.java)
        intent.putExtra("extra_payment_details", data)
        intent.putExtra("match_id", matchId)
        // The result comes back in onActivityResult under PAYMENT_REQUEST_CODE.
        startActivityForResult(intent, PAYMENT_REQUEST_CODE)
        Utils.activityChangeAnimationSlide(this@LiveStreamLandingActivityKtV1, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful payment result is forwarded to this screen's caller, together with the
        // payment data. A cancelled payment leaves the user on the landing screen.
        if (resultCode == RESULT_OK && requestCode == PAYMENT_REQUEST_CODE) {
            setResult(RESULT_OK, data)
            finish()
        }
    }

    /**
     * Depending on the helper, leaving shows the notification nudge, whose buttons both close the
     * screen, or closes with the slide animation.
     */
    override fun onBackPressed() {
        if (Utils.isNotificationNudge(this)) {
            showNotificationNudge()
        } else {
            Utils.finishActivitySlide(this)
        }
    }

    private fun showNotificationNudge() {
        Utils.ShowPermissionAlertCustom(
            this,
            R.drawable.ic_notification_nudge,
            getString(R.string.get_notified),
            getString(R.string.notification_nudge_msg_from_live_stream),
            getString(R.string.sure),
            getString(R.string.not_now),
            View.OnClickListener { view ->
                onNotificationNudgeClick(view)
            })
    }

    private fun onNotificationNudgeClick(view: View?) {
        when (view?.id) {
            // Opens the system notification settings and closes this screen. Logging errors are
            // printed and ignored.
            com.norvirex.stpl.R.id.btnPositive -> {
                Utils.startNotiSettingsScreen(this)
                finish()
                try {
                    FirebaseHelper.getInstance(this)
                        .logEvent("turn_on_noti_live_stream")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Stores the time the nudge was declined under
            // "key_last_notification_dialog_nudge_time" before closing.
            com.norvirex.stpl.R.id.btnNegative -> {
                PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                    .putLong("key_last_notification_dialog_nudge_time", System.currentTimeMillis())
                finish()
            }
        }
    }

    /**
     * Cancels any pending call queued under the "getInsightsWhatYouGetData" tag before the
     * activity stops.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("getInsightsWhatYouGetData")
        super.onStop()
    }

    /**
     * Public entry point for setting the bulk match count. It stores the count for payNow and
     * relabels btnDone in the singular or plural, for example "3" in the plural string for a count
     * of 3.
     */
    fun updateMatchCount(count: Int) {
        matchCount = count
        btnDone.text = if (count == 1) {
            getString(R.string.purchase_live_stream_for_match, count.toString())
        } else {
            getString(R.string.purchase_live_stream_for_matches, count.toString())
        }
    }
}
