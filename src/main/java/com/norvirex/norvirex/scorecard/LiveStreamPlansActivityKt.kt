/*
 * Shows a live-stream plan landing screen, lets the user pick a plan, and either returns a free
 * plan to the caller or sends a paid one to the payment screen. onCreate reads the intent extras
 * and starts loadLandingData, which fetches the screen content for a language and passes each JSON
 * section to its bind method, then to setData. Those binders fill shared lists and adapters. A tap
 * on a plan stores it in liveSteamPlan, bulk plans take their count through updateMatchCount, and
 * onDoneClick and proceedToPayment read both fields. A successful payment result is forwarded to
 * the caller through onActivityResult before the screen finishes.
 */
package com.norvirex.norvirex.scorecard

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
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CircleIndicator
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.view.Button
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
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.faq.LiveStreamFAQsAdapter
import com.norvirex.norvirex.insights.GoProActivityKt
import com.norvirex.norvirex.insights.MakePaymentActivityKt
import com.norvirex.norvirex.insights.ProLandingScreenActivityKt
import com.norvirex.norvirex.model.FaqsQueAnsModel
import com.norvirex.norvirex.model.InsightVideos
import com.norvirex.norvirex.model.LiveSteamPlan
import com.norvirex.norvirex.model.LiveStreamLandingModel
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The screen's state lives in these fields and is rebuilt on every landing response, including the
 * reload that the language toggle triggers.
 */
class LiveStreamPlansActivityKt : BaseActivity() {

    /**
     * Set from the intent, and 0 when the extra is missing; the sticky header only appears when
     * this is above 0.
     */
    private var matchId = 0
    private var overs = 0
    /**
     * Replaced with a new adapter on each bindPlanSection call that has plans, and read by the
     * click listener to find the selected plan.
     */
    private var planAdapter: LiveStreamPlanAdapter? = null
    private var featureAdapter: LiveStreamFeatureAdapter? = null
    /**
     * Holds the last added item-touch listener so a reload can remove it before adding a new one;
     * otherwise each reload would stack another listener on rvPlans.
     */
    private var planTouchListener: RecyclerView.OnItemTouchListener? = null
    /**
     * The plan the user tapped, or null until a tap; onDoneClick treats null as "no plan
     * selected".
     */
    var liveSteamPlan: LiveSteamPlan? = null
    var liveStreamLanding: LiveStreamLandingModel? = null
    /**
     * Tracks which language the last toggle asked for and picks the next language code in
     * onOptionsItemSelected.
     */
    internal var isHindi = false
    /**
     * Request code for the payment screen, checked again in onActivityResult.
     */
    private val PAYMENT_REQUEST_CODE = 3
    private val layoutColumns = 2
    /**
     * Number of matches for a bulk plan. It starts at 1 and multiplies the plan price in
     * proceedToPayment; for example, a price of "150" and a count of 3 give 450.
     */
    var matchCount = 1
    /**
     * Sent to the landing API, and overwritten in readIntentExtras with the intent value, or 0.
     */
    private var currentInning = 1
    /**
     * Only used as an analytics parameter in readIntentExtras.
     */
    var source = ""
    /**
     * Index to pre-check in the plan list after binding; -1, the default, leaves nothing checked.
     */
    var planPosition = -1
    /**
     * Backing lists for the section adapters; each is cleared before its section is parsed, so a
     * reload does not append to old entries.
     */
    var mediaExampleList = ArrayList<InsightVideos>()
    var mediaNeedList = ArrayList<InsightVideos>()
    var planList = ArrayList<LiveSteamPlan>()
    var faqsList = ArrayList<FaqsQueAnsModel>()



    /**
     * setContentView has to run before readIntentExtras, because that method looks up views and
     * starts the load whose callback binds into them.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)

        // Every findViewById call in this class depends on this layout being set.
        setContentView(R.layout.activity_live_stream_plans)

        // Toolbar setup
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f
        // Blanks the toolbar title, so only the layout's own title views show text.
        title = ""

        // Load data from intent:
        readIntentExtras()

        // Setup UI listeners:
        setupListeners()
    }

    /**
     * Reads match id, overs and inning, then starts the first load in English. Bundle.getInt
     * yields 0 for a missing key, and the elvis operator gives 0 when there are no extras at all.
     */
    fun readIntentExtras() {
        matchId = intent.extras?.getInt("match_id") ?: 0
        overs = intent.extras?.getInt("overs") ?: 0
        currentInning = intent.extras?.getInt("current_inning") ?: 0

        // The plan list needs its layout manager before bindPlanSection assigns an adapter; other
        // lists get no manager here.
        findViewById<RecyclerView>(R.id.rvPlans).apply {
            layoutManager = LinearLayoutManager(this@LiveStreamPlansActivityKt)
        }

        // Always loads English first; the menu toggle reloads in the other language later.
        loadLandingData("en")

        if (intent.hasExtra("isFromSource")) {
            source = (intent.extras?.getString("isFromSource")).toString()
        }
        // Reading the current user's id inside the try keeps any exception from it or from logging
        // from stopping the screen.
        try {
            FirebaseHelper.getInstance(this).logEvent(
                "ch_live_stream_plans_landing",
                "matchid",
                matchId.toString(),
                "source",
                source,
                "userid",
                NorviRex.getApp().currentUser.userId.toString()
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Shows a progress dialog, then enqueues the landing request under the tag
     * "getLiveStreamPlansLandingDetail" with overs, inning, match id and the language code. The
     * result is bound in the callback. Calling it again, as the language toggle does, rebinds
     * every section over the current views.
     */
    fun loadLandingData(lang: String) {
        val progress = Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "getLiveStreamPlansLandingDetail",
            NorviRex.apiClient.getLiveStreamLandingScreenData(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                overs,
                currentInning,
                matchId.toString(),
                lang
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // The callback can arrive after the screen has started finishing. Returning
                    // here, once the progress dialog is hidden, keeps it from touching views of a
                    // closing activity.
                    Utils.hideProgress(progress)
                    if (isFinishing)
                        return
                    if (err != null) {
                        Logger.d("getLiveStreamPlansLandingDetail err $err")
                        // On an API error the main layout is swapped for the empty view that shows
                        // the server message.
                        emptyViewVisibility(true, err.message)
                    } else {
                        // Response fields are read twice. Gson fills the top-level model, and
                        // org.json walks the sections. Any failure inside the try is shown as an
                        // error, leaving whatever was bound before it.
                        val jsonObject = response!!.data as JsonObject
                        Logger.d("getLiveStreamPlansLandingDetail JSON $jsonObject")

                        try {
                            // The Gson JsonObject is turned into text and parsed again, so the
                            // section binders can use org.json's opt methods, which return null or
                            // an empty string instead of throwing on missing keys.
                            val json = JSONObject(jsonObject.toString())

                            val gson = Gson()
                            // Must be set before setData below and before the WhatsApp and warning
                            // checks, which all read this model.
                            liveStreamLanding =
                                gson.fromJson(json.toString(), LiveStreamLandingModel::class.java)

                            // Examples Section Data:
                            val examplesObj = json.optJSONObject("examples_section")
                            bindExamplesSection(examplesObj)

                            // Need Section Data:
                            val needObj = json.optJSONObject("need_section")
                            bindNeedSection(needObj)

                            // Plans Section Data:
                            val planObj = json.optJSONObject("plan_section")
                            bindPlanSection(planObj)

                            // FAQs arrive as a top-level array, not as an object like the other
                            // sections.
                            val faqArray = json.optJSONArray("faq_section")
                            bindFaqSection(faqArray)



                            // Current plan details for bulk and unlimited plans
                            if (json.optString("current_plan_type")
                                    .equals(AppConstants.LIVE_STREAM_PLAN_BULK, true) ||
                                json.optString("current_plan_type").equals(
                                    AppConstants.LIVE_STREAM_PLAN_UNLIMITED,
                                    true
                                )
                            ) {
                                val currentPlanObj = json.optJSONObject("current_plan_data")
                                val planType = json.optString("current_plan_type")
                                bindCurrentPlan(currentPlanObj, planType)
                            } else {
                                findViewById<LinearLayout>(R.id.lnrCurrentPlanSection).visibility =
                                    View.GONE
                            }


                            // Runs after the sections so that its non-null assertion on
                            // liveStreamLanding and cards is covered by the same try as the
                            // parsing.
                            setData()

                            // Hide the WhatsApp contact views when there is no button text
                            findViewById<TextView>(R.id.tvOr).visibility =
                                if(liveStreamLanding?.premiumFeaturesContactUsSection?.getWhatsAppButtonText().isNullOrEmpty()) View.GONE else View.VISIBLE
                            findViewById<TextView>(R.id.tvWhatsAppNow).visibility =
                                if(liveStreamLanding?.premiumFeaturesContactUsSection?.getWhatsAppButtonText().isNullOrEmpty()) View.GONE else View.VISIBLE



                            findViewById<TextView>(R.id.tvWhatsAppNow)?.text =
                                liveStreamLanding?.premiumFeaturesContactUsSection?.getWhatsAppButtonText()
                            // Adds the underline flag to the flags already set rather than
                            // replacing them.
                            findViewById<TextView>(R.id.tvWhatsAppNow).paintFlags =
                                findViewById<TextView>(R.id.tvWhatsAppNow).paintFlags or Paint.UNDERLINE_TEXT_FLAG

                            // Critical warning message
                            val warningTitle = liveStreamLanding?.warningMsg
                            // A non-empty warning message blocks the screen with a dialog, and
                            // both of its buttons close this activity.
                            if (!warningTitle.isNullOrEmpty()) {
                                Utils.showAlertNew(
                                    this@LiveStreamPlansActivityKt,
                                    getString(R.string.warning),
                                    liveStreamLanding?.warningMsg,
                                    liveStreamLanding?.warningBalanceNote,
                                    false,
                                    3,
                                    liveStreamLanding?.positiveButtonText,
                                    liveStreamLanding?.negativeButtonText,
                                    { view ->
                                        when (view.id) {
                                            R.id.btnCancel -> {
                                                finish()
                                            }

                                            R.id.btnAction -> {
                                                // The action button opens the video player with the
                                                // landing model's help video id, then finishes this
                                                // screen.
                                                val videoIntent =
                                                    Intent(
                                                        this@LiveStreamPlansActivityKt,
                                                        VideoYouTubePlayerActivity::class.java
                                                    )
                                                videoIntent.putExtra(
                                                    "extra_video_id",
                                                    liveStreamLanding?.helpVideo
                                                )
                                                startActivity(videoIntent)
                                                finish()
                                            }

                                        }
                                    },
                                    false
                                )
                            }

                            // Scroll down to the plans section
                            if (intent.hasExtra("is_plan_select_mode") && intent.extras!!.getBoolean(
                                    "is_plan_select_mode",
                                    false
                                )
                            ) {
                                try {
                                    Handler().postDelayed({
                                        clickViewPlans()
                                    }, 1000)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showBottomErrorBar(e.message ?: e.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showBottomErrorBar(e.message ?: e.toString())
                        }
                    }
                }
            })

    }

    /**
     * Fills the current-plan card. Bulk shows remaining matches; unlimited also hides the plan
     * list and the second view-plans button, since there is nothing left to buy. Any other type
     * only sets the three shared texts.
     */
    fun bindCurrentPlan(currentPlan: JSONObject?, planType: String) {
        findViewById<TextView>(R.id.tvHeaderTitleCurrentPlan)?.text =
            currentPlan?.optString("header_title")
        findViewById<TextView>(R.id.tvTitleCurrentPlan)?.text =
            Html.fromHtml(currentPlan?.optString("title"))
        findViewById<TextView>(R.id.tvNoteCurrentPlan)?.text =
            Html.fromHtml(currentPlan?.optString("note"))

        // Matched ignoring case, like the check in loadLandingData.
        if (planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, true))  {
            findViewById<androidx.cardview.widget.CardView>(R.id.cardBulkPlanDetails).visibility =
                View.VISIBLE
            findViewById<androidx.cardview.widget.CardView>(R.id.cardUnlimitedPlanDetails).visibility =
                View.GONE
            findViewById<TextView>(R.id.tvRemainingMatches)?.text =
                currentPlan?.optString("remaining_matches_text")
        } else if (planType.equals(AppConstants.LIVE_STREAM_PLAN_UNLIMITED, true)) {
            findViewById<androidx.cardview.widget.CardView>(R.id.cardBulkPlanDetails).visibility =
                View.GONE
            // Hiding lnrPlanSection also keeps the sticky header hidden, because the offset
            // listener in setupListeners checks its visibility.
            findViewById<LinearLayout>(R.id.lnrPlanSection).visibility = View.GONE
            findViewById<Button>(R.id.btnViewPlans2).visibility = View.GONE

            findViewById<androidx.cardview.widget.CardView>(R.id.cardUnlimitedPlanDetails).visibility =
                View.VISIBLE
            // Dates are reformatted from the server's date-time pattern into day/month/year before
            // being shown with a fixed English label.
            findViewById<TextView>(R.id.tvStartDate)?.text =
                "Start Date: ${Utils.changeDateformate(currentPlan?.optString("start_date"), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy")}"
            findViewById<TextView>(R.id.tvEndDate)?.text =
                "End Date: ${Utils.changeDateformate(currentPlan?.optString("end_date"), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy")}"
        }
    }


    /**
     * Parses youtube_media entries into InsightVideos and shows them in a paged view with a dot
     * indicator. With no entries, the pager and indicator are left as they were.
     */
    fun bindExamplesSection(examplesObj: JSONObject?) {
        findViewById<TextView>(R.id.tvTitleExample)?.text = examplesObj?.optString("title")
        findViewById<TextView>(R.id.tvDescExample)?.text =
            Html.fromHtml(examplesObj?.optString("description"))

        mediaExampleList.clear()
        val youtubeArray = examplesObj?.optJSONArray("youtube_media")
        if (youtubeArray != null && youtubeArray.length() > 0) {
            val gson = Gson()
            for (i in 0 until youtubeArray.length()) {
                val model =
                    gson.fromJson(youtubeArray.get(i).toString(), InsightVideos::class.java)
                mediaExampleList.add(model)
            }
        }

        if (mediaExampleList.isNotEmpty()) {
            val adapter = StreamHelpVideoAdapter(mediaExampleList, this, true)
            val viewPager = findViewById<WrapContentViewPager>(R.id.pagerHelpVideos)
            viewPager.adapter = adapter

            // Keeping as many offscreen pages as there are videos keeps every page alive while the
            // user swipes.
            viewPager.offscreenPageLimit = mediaExampleList.size
            viewPager.clipToPadding = false

            val circleIndicator = findViewById<CircleIndicator>(R.id.indicatorHelpVideos)
            // The indicator is attached only after the adapter is set, so it can read the page
            // count.
            circleIndicator.setViewPager(viewPager)
        }
    }


    /**
     * Parses the cards array into InsightVideos and binds it to recyclerViewNeed. An empty or
     * missing array clears the list but leaves the old adapter in place.
     */
    fun bindNeedSection(needObj: JSONObject?) {
        findViewById<TextView>(R.id.tvTitleNeed)?.text = needObj?.optString("title")
        findViewById<TextView>(R.id.tvDescNeed)?.text =
            Html.fromHtml(needObj?.optString("description"))


        mediaNeedList.clear()
        val needArray = needObj?.optJSONArray("cards")
        if (needArray != null && needArray.length() > 0) {
            val gson = Gson()
            for (i in 0 until needArray.length()) {
                val model =
                    gson.fromJson(needArray.get(i).toString(), InsightVideos::class.java)
                mediaNeedList.add(model)
            }
            if (mediaNeedList.isNotEmpty()) {
                val adapter = LiveStreamNeedAdapter(
                    this,
                    R.layout.raw_live_stream_need,
                    mediaNeedList
                )

                findViewById<RecyclerView>(R.id.recyclerViewNeed).apply {
                    setAdapter(adapter)
                }
            }
        }
    }

    /**
     * Binds the plan title and description, parses the plans into planList, and builds a fresh
     * adapter and tap listener. The description is hidden when empty and opens the pro screen when
     * tapped.
     */
    fun bindPlanSection(planObj: JSONObject?) {
        findViewById<TextView>(R.id.tvTitlePlan)?.text = planObj?.optString("title")
        val desc = planObj?.optString("description")
        findViewById<TextView>(R.id.tvDescPlan)?.text = Html.fromHtml(desc)
        // Utils.isEmptyString decides visibility, so an empty description leaves no blank gap
        // above the plans.
        if (Utils.isEmptyString(desc)) {
            findViewById<TextView>(R.id.tvDescPlan).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvDescPlan).visibility = View.VISIBLE
        }


        planList.clear()
        val planArray = planObj?.optJSONArray("plans")
        if (planArray != null && planArray.length() > 0) {
            val gson = Gson()
            for (i in 0 until planArray.length()) {
                val plan =
                    gson.fromJson(planArray.get(i).toString(), LiveSteamPlan::class.java)

                // A free plan scrolls down to the plans section
                if (plan.isFreePlan == 1) {
                    try {
                        Handler().postDelayed({
                            clickViewPlans()
                        }, 1000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                planList.add(plan)
            }


            if (planList.isNotEmpty()) {
                planAdapter = LiveStreamPlanAdapter(
                    this,
                    R.layout.raw_live_stream_plan_radio,
                    planList,
                    false
                )
                // -1 means no plan is checked, so the user has to tap before liveSteamPlan is set.
                planAdapter?.selectionIndex = -1

                findViewById<RecyclerView>(R.id.rvPlans).apply {
                    adapter = planAdapter
                    // Pre-checks a stored index only when it is 0 or higher.
                    if (planPosition > -1) {
                        planAdapter?.setSingleCheckItem(planPosition)
                    }
                }

                // Removes the listener from the previous bind before adding a new one, so a single
                // tap fires one handler.
                planTouchListener?.let {
                    findViewById<RecyclerView>(R.id.rvPlans).removeOnItemTouchListener(it)
                }
                val touchListener = object :
                    OnItemClickListener() {
                    override fun onSimpleItemClick(
                        adapter: BaseQuickAdapter<*, *>?,
                        view: View,
                        position: Int
                    ) {
                        // Ignores taps on an empty list or at a negative position.
                        if (adapter == null || adapter.data.size <= 0 || position < 0) {
                            return
                        }
                        planAdapter?.setSingleCheckItem(position)

                        // Set the selected plan
                        liveSteamPlan = planAdapter!!.selectedPlan
                        // Resets the button label first; the free branch overrides it and the bulk
                        // flow can change it again through updateMatchCount.
                        findViewById<Button>(R.id.btnDone).text =
                            getString(R.string.purchase_live_stream)

                        val isFreePlan = liveSteamPlan?.isFreePlan == 1
                        if (isFreePlan) {
                            findViewById<Button>(R.id.btnDone).text =
                                getString(R.string.start_streaming)
                            findViewById<Button>(R.id.btnCancel).visibility = View.GONE
                        } else {
                            findViewById<Button>(R.id.btnCancel).visibility = View.VISIBLE
                            // For bulk plans show match count selection dialog
                            if (liveSteamPlan?.planType.equals(
                                    AppConstants.LIVE_STREAM_PLAN_BULK,
                                    false
                                )
                            ) {
                                // Opens the match-count sheet starting from the current
                                // matchCount, so a second tap on the bulk plan shows the count
                                // chosen before.
                                val dialog = SelectMatchCountBottomSheetFragmentKt.newInstance(
                                    matchCount,
                                    liveSteamPlan
                                )
                                dialog.show(supportFragmentManager, dialog.tag)
                            }
                        }
                    }
                }
                planTouchListener = touchListener
                findViewById<RecyclerView>(R.id.rvPlans).addOnItemTouchListener(touchListener)
            }
        }

        findViewById<TextView>(R.id.tvDescPlan).setOnClickListener {
            openProScreen()
        }
    }

    /**
     * Wires buttons, the terms checkbox and link, the back icon, the sticky header and the contact
     * link. Runs once from onCreate; views that are rebound later keep these listeners.
     */
    fun setupListeners() {
        findViewById<Button>(R.id.btnDone).setOnClickListener {
            onDoneClick()
        }

        // The checkbox only changes the button's look; onDoneClick checks isChecked again before
        // continuing.
        findViewById<CheckBox>(R.id.cbTerms).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.btnDone).setBackgroundResource(
                if (isChecked)
                    R.drawable.ripple_btn_save_corner
                else R.drawable.ripple_btn_from_grey_corner
            )
        }

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            finish()
        }

        setupTermsLink()


        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        // Past 20 px of collapse the sticky header shows, but only when there is a match id and
        // the plan section is visible; for example, an offset of -35 with matchId 12 and the plans
        // shown makes it visible.
        findViewById<com.google.android.material.appbar.AppBarLayout>(R.id.appBarLayout)
            ?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                if (Math.abs(verticalOffset) > 20) {
                    findViewById<LinearLayout>(R.id.lnrStickyHeader)?.visibility =
                        if (matchId > 0 && findViewById<LinearLayout>(R.id.lnrPlanSection).visibility == View.VISIBLE) View.VISIBLE else View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.lnrStickyHeader)?.visibility = View.GONE
                }
            })


        findViewById<Button>(R.id.btnViewPlans).setOnClickListener { onViewPlansClick() }
        findViewById<Button>(R.id.btnViewPlans2).setOnClickListener { onViewPlans2Click() }
        findViewById<TextView>(R.id.tvWhatsAppNow).setOnClickListener { onWhatsAppClick() }
    }

    /**
     * Turns the terms text inside tvTermOfService into a link that opens the terms sheet with the
     * landing model. The model is read at tap time, so before the first response it is null.
     */
    fun setupTermsLink() {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val termsBottomSheet = LiveStreamTermsBottomSheetFragmentKt()
                val args = Bundle()
                args.putParcelable("extra_live_streaming_data", liveStreamLanding)
                termsBottomSheet.arguments = args
                termsBottomSheet.show(supportFragmentManager, "")
            }

        }

        Utils.makeLinks(
            findViewById<TextView>(R.id.tvTermOfService),
            arrayOf(getString(R.string.terms_conditions)),
            arrayOf<ClickableSpan>(clickableSpan)
        )
    }

    /**
     * Binds the top titles and the feature cards from liveStreamLanding; a new feature adapter is
     * created on every load.
     */
    fun setData() {

        findViewById<TextView>(R.id.tvMainTitle).text = liveStreamLanding?.title
        findViewById<TextView>(R.id.tvDesc).text = liveStreamLanding?.description
        findViewById<TextView>(R.id.tvTitle2).text = liveStreamLanding?.title2

        val cardList = liveStreamLanding!!.cards
        featureAdapter = LiveStreamFeatureAdapter(this, R.layout.raw_live_stream_landing, cardList)
        findViewById<RecyclerView>(R.id.recyclerViewCards).apply {
            adapter = featureAdapter
        }
    }

    /**
     * Checks run in a fixed order: guest user, then the terms checkbox, then the plan. A free plan
     * returns straight to the caller, a paid plan asks for confirmation first, and no plan shows
     * an error.
     */
    private fun onDoneClick() {
        if (NorviRex.getApp().isGuestUser()) {
            showBottomWarningBar(getString(R.string.please_login_msg))
            return
        }

        if (!findViewById<CheckBox>(R.id.cbTerms).isChecked) {
            showBottomWarningBar(getString(R.string.error_term_condition))
            return
        }

        if (liveSteamPlan != null && (liveSteamPlan?.isFreePlan == 1)) {
            // Returns RESULT_OK with the plan's transaction id and a start-streaming flag, so the
            // caller can start without payment.
            val intent = Intent()
            intent.putExtra("extra_transaction_id", liveSteamPlan?.transactionId)
            intent.putExtra("extra_is_start_streaming", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        } else if (liveSteamPlan != null) {
            Utils.showAlertNew(
                this,
                getString(R.string.please_note),
                getString(R.string.warning_purchase_live_streaming),
                "",
                false,
                3,
                getString(R.string.yes_i_want_to_buy),
                getString(R.string.no_take_me_back),
                { view ->
                    when (view.id) {
                        // Choosing not to buy still returns RESULT_OK, but without any extras.
                        R.id.btnCancel -> {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        R.id.btnAction -> {
                            proceedToPayment()
                        }
                    }
                },
                false
            )
        } else {
            showBottomErrorBar(getString(R.string.error_select_plan))
        }
    }

    /**
     * Works out the price, logs it, blocks per-match purchases when payment is turned off, then
     * fills PaymentRequestDetails and opens the payment screen for a result.
     */
    fun proceedToPayment() {
        // Bulk price is the plan price as an integer times matchCount, and a price that is not an
        // integer counts as 0. Any other type uses the price text as it is.
        val totalAmount =
            if (liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_BULK, false)) {
                val planFee = liveSteamPlan?.planPrice?.toIntOrNull() ?: 0
                planFee * matchCount
            } else {
                liveSteamPlan?.planPrice
            }

        try {
            FirebaseHelper.getInstance(this)
                .logEvent("ch_live_stream_pay_now_button_click", "price", totalAmount.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If payment is disabled for per-match plans, show the error
        if (liveStreamLanding?.isEnableForPayment == 0 && liveSteamPlan?.planType.equals(AppConstants.LIVE_STREAM_PLAN_MATCH, false)) {
            liveStreamLanding?.let {
                it.errorMessage?.let {
                    showBottomErrorBar(it)
                }
            }
            return
        }


        val paymentDetails = PaymentRequestDetails().apply {
            title = getString(R.string.title_live_stream_payment)
            planNote = liveSteamPlan?.planNote


            // Title choice: a per-match plan gets the one-match text, a bulk plan with count 1 the
            // singular text, a bulk plan with count 4 the plural text formatted with 4, and any
            // other type the unlimited text.
            planTitle = if (liveSteamPlan?.planType.equals(
                    AppConstants.LIVE_STREAM_PLAN_MATCH,
                    false
                ) == true
            ) {
                getString(R.string.live_stream_for_one_match)
            } else if (liveSteamPlan?.planType.equals(
                    AppConstants.LIVE_STREAM_PLAN_BULK,
                    false
                ) && this@LiveStreamPlansActivityKt.matchCount == 1
            ) {
                // The qualified this is needed because PaymentRequestDetails has its own
                // matchCount inside this apply block.
                getString(R.string.live_stream_for_more_match, this@LiveStreamPlansActivityKt.matchCount)
            } else if (liveSteamPlan?.planType.equals(
                    AppConstants.LIVE_STREAM_PLAN_BULK,
                    false
                )
            ) {
                getString(R.string.live_stream_for_more_matches, this@LiveStreamPlansActivityKt.matchCount)
            } else {
                getString(R.string.live_stream_unlimited)
            }


            paymentFor = "LIVE_STREAM"
            planId = liveSteamPlan?.planId
            price = totalAmount.toString()
            currency = liveSteamPlan?.currency
            planType = liveSteamPlan?.planType
            // Only bulk purchases carry a count; every other plan type sends 0.
            matchCount =
                if (liveSteamPlan?.planType.equals(
                        AppConstants.LIVE_STREAM_PLAN_BULK,
                        false
                    )
                ) this@LiveStreamPlansActivityKt.matchCount else 0
            couponCode = ""
            tagForEvent = "LIVE_STREAM"
            paymentSuccessFullEventName = "ch_live_stream_purchase_successful"
            paymentCancelEventName = "ch_live_stream_cancel_payment"
            paymentGatewaySelectionEventName = "ch_live_stream_payment_gateway"
        }

        val intent = Intent(this, MakePaymentActivityKt::class.java)
        intent.putExtra("extra_payment_details", paymentDetails)
        intent.putExtra("match_id", matchId)
        startActivityForResult(intent, PAYMENT_REQUEST_CODE)
        Utils.activityChangeAnimationSlide(this@LiveStreamPlansActivityKt, true)
    }

    /**
     * Only a successful payment is forwarded; the payment extras go back to this screen's caller
     * unchanged. A cancelled payment leaves this screen open to pick again.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PAYMENT_REQUEST_CODE) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * When Utils.isNotificationNudge returns true, the nudge dialog is shown instead, and its
     * buttons close the screen themselves.
     */
    override fun onBackPressed() {
        if (Utils.isNotificationNudge(this)) {
            showNotificationNudge()
        } else {
            Utils.finishActivitySlide(this)
        }
    }

    /**
     * Both dialog buttons finish the screen. The negative button saves the current time under the
     * nudge key, and the positive one opens notification settings and logs an event.
     */
    fun showNotificationNudge() {
        Utils.ShowPermissionAlertCustom(
            this,
            R.drawable.ic_notification_nudge,
            getString(R.string.get_notified),
            getString(R.string.notification_nudge_msg_from_live_stream),
            getString(R.string.sure),
            getString(R.string.not_now)
        ) {
            when (it.id) {
                // Negative button
                R.id.btnNegative -> {
                    PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                        .putLong("key_last_notification_dialog_nudge_time",
                            System.currentTimeMillis())
                    finish()
                }

                R.id.btnPositive -> {
                    Utils.startNotiSettingsScreen(this)
                    finish()
                    try {
                        FirebaseHelper.getInstance(this).logEvent("turn_on_noti_live_stream")
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Stores the bulk match count for proceedToPayment and relabels the buy button: 1 uses the
     * singular text, and any other count such as 5 uses the plural text.
     */
    fun updateMatchCount(count: Int) {
        matchCount = count
        findViewById<Button>(R.id.btnDone).text =
            if (matchCount == 1) getString(
                R.string.purchase_live_stream_for_match,
                matchCount.toString()
            )
            else getString(
                R.string.purchase_live_stream_for_matches,
                matchCount.toString()
            )
    }

    /**
     * Scrolls to the current-plan section when it is visible, otherwise to the buy button. The
     * target is the grandparent's top plus the view's own top; for example, 1200 + 80 scrolls to
     * 1280.
     */
    private fun onViewPlansClick() {
        // Scroll to plans Section:

        // Scroll to the current plan section if it is visible, else to the plans
        if (findViewById<LinearLayout>(R.id.lnrCurrentPlanSection).visibility == View.VISIBLE) {
            val bottom =
            ((findViewById<LinearLayout>(R.id.lnrCurrentPlanSection).parent.parent as View).top) + findViewById<LinearLayout>(
                R.id.lnrCurrentPlanSection
            ).top
            findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, bottom)
        } else {
                val bottom =
                            ((findViewById<Button>(R.id.btnDone).parent.parent as View).top) + findViewById<Button>(
                                R.id.btnDone
                            ).top

                findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, bottom)
        }


    }

    /**
     * The delayed scrolls and the second button all go through btnViewPlans' click, so the scroll
     * logic lives only in onViewPlansClick.
     */
    private fun clickViewPlans() {
        findViewById<Button>(R.id.btnViewPlans).callOnClick()
    }

    private fun onViewPlans2Click() {
        findViewById<Button>(R.id.btnViewPlans).callOnClick()
    }

    /**
     * Tries the contact through Utils.startShareWhatsAppStatus with the landing model's message
     * and number. When that returns false, the number is opened in the dialer instead.
     */
    private fun onWhatsAppClick() {
        if (!Utils.startShareWhatsAppStatus(
                this,
                liveStreamLanding?.premiumFeaturesContactUsSection?.getWhatsAppContactMessage(),
                liveStreamLanding?.premiumFeaturesContactUsSection?.getWhatsAppContactNumber()
            )
        ) {
            try {
                val uri =
                    Uri.parse("tel:" + liveStreamLanding?.premiumFeaturesContactUsSection?.getWhatsAppContactNumber())
                val intent = Intent(Intent.ACTION_DIAL, uri)
                // Any failure starting the dialer is caught and shown as an unsupported-device
                // error.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                showBottomErrorBar(getString(R.string.error_device_not_supported))
            }
        }
    }

    /**
     * Guests get a login warning. Pro users with the trial preference set to 1 go to
     * GoProActivityKt, and other pro users to the pro landing screen with an upgrade flag for
     * monthly plans. Non-pro users go to GoProActivityKt.
     */
    private fun openProScreen() {
        if (NorviRex.getApp().isGuestUser) {
            showBottomWarningBar(getString(R.string.please_login_msg))
            return
        }

        if (NorviRex.getApp().currentUser?.isPro == 1) {
            if (PreferenceUtil.getInstance(this,
                    AppConstants.APP_PREF).getInteger("pref_is_trial_pro") == 1
            ) {
                //show feature screen.
                val i = Intent(this, GoProActivityKt::class.java)
                i.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                i.putExtra("isProFromType", "match")
                i.putExtra(
                    "isProFromTypeId",
                    NorviRex.getApp().currentUser?.userId
                );
                startActivity(i)
                Utils.activityChangeAnimationSlide(this@LiveStreamPlansActivityKt, true)
            } else {
                //show norvirex pro features screen.
                val i = Intent(this, ProLandingScreenActivityKt::class.java)
                i.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
                i.putExtra(
                    "is_upgrade_plan",
                    NorviRex.getApp().currentUser?.proPlanType.equals("monthly")
                )
                i.putExtra("playerId", NorviRex.getApp().currentUser?.userId)
                startActivity(i)
                Utils.activityChangeAnimationSlide(this@LiveStreamPlansActivityKt, true)
            }
        } else {
            val i = Intent(this, GoProActivityKt::class.java)
            i.putExtra("pro_from_tag", "LIVE_STREAM_LANDING")
            i.putExtra("isProFromType", "match")
            i.putExtra("isProFromTypeId", NorviRex.getApp().currentUser?.userId);
            startActivity(i)
            Utils.activityChangeAnimationSlide(this@LiveStreamPlansActivityKt, true)
        }
    }


    /**
     * Inflates the language menu and makes its toggle item visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_hindi, menu)
        val langItem = menu.findItem(R.id.action_lang)
        langItem.isVisible = true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId

        when (id) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            // Each tap flips isHindi, relabels the item with the other language, and reloads every
            // section in the chosen language code.
            R.id.action_lang -> {
                if (!isHindi) {
                    isHindi = true
                    item.title = getString(R.string.english)
                    loadLandingData("hn")
                } else {
                    isHindi = false
                    val s = Utils.getUnderLineText(
                        this,
                        getString(R.string.hindi),
                        getString(R.string.hindi)
                    )
                    // Utils.getUnderLineText is asserted non-null, because the menu title needs a
                    // value.
                    item.title = s!!
                    loadLandingData("en")
                }
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * Cancels the call tagged "getInsightsWhatYouGetData" before the activity stops.
     */
    public override fun onStop() {
        ApiCallManager.cancelCall("getInsightsWhatYouGetData")
        super.onStop()
    }

    /**
     * Switches between the main layout and the empty view. When shown, the empty view hides its
     * title and displays only the icon and the given message.
     */
    fun emptyViewVisibility(show: Boolean, errorMessage: String) {
        if (!show) {
            findViewById<View>(R.id.viewEmpty).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layMain).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layMain).visibility = View.GONE
            findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE

            findViewById<View>(R.id.viewEmpty).findViewById<TextView>(R.id.tvTitle)?.visibility =
                View.GONE
            // Only an OutOfMemoryError from decoding the icon is caught; the message below is
            // still set.
            try {
                findViewById<AppCompatImageView>(R.id.ivImage).setImageResource(R.drawable.ic_stream_blank_state_icon)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }
            findViewById<TextView>(R.id.tvDetail).text = errorMessage
        }
    }

    /**
     * Rebuilds the FAQ list from the array and binds a new adapter. The section title is set only
     * when there is at least one entry.
     */
    fun bindFaqSection(faqArray: JSONArray?) {
        faqsList.clear()
        if (faqArray != null && faqArray.length() > 0) {
            findViewById<TextView>(R.id.tvTitleFaq)?.text = getString(R.string.faq_title)
            (0 until faqArray.length()).forEach {
                faqsList.add(FaqsQueAnsModel(faqArray.optJSONObject(it)))
            }
            val adapter = LiveStreamFAQsAdapter(faqsList)
            findViewById<RecyclerView>(R.id.recyclerViewFaq)?.apply {
                this.adapter = adapter
            }
        }
    }
}
