package com.norvirex.norvirex.insights

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showKeyboard
import com.norvirex.android.view.SquaredImageView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.model.FightingTotal
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.model.GraphConfig
import com.norvirex.norvirex.model.OverWiseRunComparision
import com.norvirex.norvirex.model.SuggestedBattingOrder
import com.norvirex.norvirex.model.SuggestedBowlingOrder
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.norvirex.norvirex.model.TopThreeBatsman
import com.norvirex.norvirex.model.UpcomingMatchDetail
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.norvirex.stpl.R
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_live_match_insights.*
import java.math.BigDecimal
import org.json.JSONObject

@SuppressLint("SetTextI18n")
class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter,
    Tooltip.Callback {

    internal lateinit var gson: Gson
    internal lateinit var liveMatchDetail: UpcomingMatchDetail
    private var matchId = 0
    private var selectedFilter = 0
    private var filterList: ArrayList<FilterModel>? = null
    private var battingOrderFragment: SuggestesBattingOrderFragmentKt? = null
    private var frgTeamBSuggestedBatting: SuggestesBattingOrderFragmentKt? = null
    private var frgTeamASuggestedBowling: SuggestesBattingOrderFragmentKt? = null
    private var frgTeamBSuggestedBowling: SuggestesBattingOrderFragmentKt? = null
    private var firstBatsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    private var secondBatsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    private var thirdBatsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    private var firstBowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    private var secondBowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    private var thirdBowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    private var statesPagerAdapter: CommonPagerAdapter? = null
    private var statesPagerAdapterBowler: CommonPagerAdapter? = null
    private lateinit var battingOrderPagerAdapter: CommonPagerAdapter
    private lateinit var bowlingOrderPagerAdapter: CommonPagerAdapter
    private lateinit var targetScoreConfig: GraphConfig
    private var typeface: Typeface? = null
    internal lateinit var suggestedBattingOrder: SuggestedBattingOrder
    internal lateinit var actualSuggestedBattingOrder: SuggestedBattingOrder
    private lateinit var suggestedBowlingOrder: SuggestedBowlingOrder
    var swapBattingOrder = false
    private var suggestedBowlingSections: ArrayList<SuggestedBowlingSection>? = null
    private var secondSuggestedBowlingSections: ArrayList<SuggestedBowlingSection>? = null
    private var labelList: ArrayList<String>? = null
    internal lateinit var overWiseRunComparision: OverWiseRunComparision
    lateinit var topThreeBatsman: TopThreeBatsman
    private lateinit var topThreeBowler: TopThreeBatsman
    private lateinit var attackingBatsman: TopThreeBatsman
    private lateinit var batsmanAnalysis: TopThreeBatsman
    private lateinit var bowlerAnalysis: TopThreeBatsman
    private lateinit var manageableBowler: TopThreeBatsman
    private lateinit var wicketTaickingBowlers: TopThreeBatsman
    private lateinit var fightingTotal: FightingTotal
    private lateinit var fightingTotalAdapterKt: FightingTotalAdapterKt
    private lateinit var bestBatsmanAdapterTeamA: TopThreeBatsmanAdapter
    private lateinit var bestBatsmanAdapterTeamB: TopThreeBatsmanAdapter
    private lateinit var bestBowlerAdapterTeamA: TopThreeBatsmanAdapter
    private lateinit var bestBowlerAdapterTeamB: TopThreeBatsmanAdapter
    private lateinit var manageableBowlerAdapterTeamA: TopThreeBatsmanAdapter
    private lateinit var manageableBowlerAdapterTeamB: TopThreeBatsmanAdapter
    private lateinit var attackingPlayerAdapterTeamA: AttackingPlayerAdapter
    private lateinit var attackingPlayerAdapterTeamB: AttackingPlayerAdapter
    private lateinit var wicketTaikingBowlersAdapterTeamA: AttackingPlayerAdapter
    private lateinit var wicketTaikingBowlersAdapterTeamB: AttackingPlayerAdapter
    private var overPlayed: String? = null
    private var squaredImageView: SquaredImageView? = null
    /**
     * This starts as an empty string rather than null, until the first filter is selected.
     */
    private var lastFilterType: String? = ""
    lateinit var shareView: View
    private lateinit var messageReceiver: MessageBroadcastReceiver

    override fun onFilterSelected(filterModel: FilterModel?) {
        // The insights are refreshed before lastFilterType changes, so during refreshInsights it
        // still holds the previous filter id. A null filter stores null.
        refreshInsights(filterModel)
        lastFilterType = filterModel?.id
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivSync -> getMatchInsights()
            R.id.ivInfo -> {
                val builder = builder()
                    .contentView(R.layout.dialog_insight_instruction)
                    .positiveButton(getString(R.string.btn_sure_ok)) { dialogInterface: DialogTwoAction ->
                        dialogInterface.dismissAllowingStateLoss()
                    }
                builder.show()
            }
            R.id.ivInfotakingBowlers -> {
                val builder = builder()
                    .contentView(R.layout.dialog_insight_instruction)
                    .positiveButton(getString(R.string.btn_sure_ok)) { dialogInterface: DialogTwoAction ->
                        dialogInterface.dismissAllowingStateLoss()
                    }
                builder.show()
            }
            R.id.ivSwapBattingOrder -> {
                // Each tap flips the mode. True shows the actual batting order, false the
                // suggested one.
                swapBattingOrder = !swapBattingOrder
                if (swapBattingOrder) {
                    showActualBattingOrder()
                } else {
                    showBattingOrderSection()
                }

            }
            // Each order keeps its own isExpand flag, so the flag toggled is the one for the mode
            // on screen.
            R.id.tvSuggestedMore -> {
                if (swapBattingOrder) {
                    actualSuggestedBattingOrder.isExpand =
                        !actualSuggestedBattingOrder.isExpand
                    showActualBattingOrder()
                } else {
                    suggestedBattingOrder.isExpand =
                        !suggestedBattingOrder.isExpand
                    showBattingOrderSection()
                }


            }
            R.id.btnEditTarget -> {
                // This button has two states, chosen by whether tvTargetScore is visible. When it
                // is visible the button enters edit mode with an empty field and a check icon.
                // Otherwise it leaves edit mode and validates the entry.
                if (tvTargetScore.visibility == View.VISIBLE) {
                    btnEditTarget.setImageResource(R.drawable.ic_check)
                    showKeyboard(this, edtTargetScore)
                    edtTargetScore.setText("")
                    edtTargetScore.visibility = View.VISIBLE
                    tvTargetScore.visibility = View.GONE
                } else {
                    Utils.hideSoftKeyboard(this)
                    btnEditTarget.setImageResource(R.drawable.ic_edit)
                    edtTargetScore.visibility = View.GONE
                    tvTargetScore.visibility = View.VISIBLE
                    // The first 11 characters of the target label are dropped before the commas
                    // are removed and the rest is parsed. The label must be longer than 11
                    // characters or substring throws, and what remains must be a plain integer for
                    // score.toInt().
                    val score = Utils.replaceComma(tvTarget.text.toString().substring(11))
                    val matchOvers = Utils.replaceComma(tvOvers.text.toString())

                    // Both checks go through the && short-circuit, so empty input never reaches
                    // toInt(). The target must be strictly greater than the current score: with a
                    // score of 150, an entry of 150 shows the error and 151 is accepted.
                    if (!Utils.isEmptyString(edtTargetScore.text.toString())
                            && score.toInt() < edtTargetScore.text.toString().toInt()
                    ) {
                        val overPlayed = Utils.replaceComma(tvOverPlayed.text.toString())
                        val bowlLeft =
                            Utils.getOverToBalls(matchOvers) - Utils.getOverToBalls(overPlayed)

                        // With zero or negative balls left, no rate is computed. The old required
                        // rate is cleared so a stale value is not left on screen.
                        if (bowlLeft > 0) {
                            // These are the runs still needed: the entered target minus the runs
                            // shown in tvScoreR. For example, a target of 180 against 150 runs
                            // gives 30, which getRunRate spreads over bowlLeft.
                            val rr = (edtTargetScore.text.toString())
                                .toInt() - tvScoreR.text.toString().toInt()
                            tvTargetScoreRRR.text =
                                Utils.getRunRate(rr, bowlLeft).roundToTwoDecimals().toString()
                        } else {
                            tvTargetScoreRRR.text = ""
                            showBottomErrorBar(
                                this,
                                getString(R.string.error_no_balls_left) + "-- 1"
                            )
                        }
                    } else {
                        tvTargetScoreRRR.text = ""
                        showBottomErrorBar(
                            this,
                            getString(R.string.error_target_must_grater)
                        )
                    }
                }
            }
            R.id.layShare -> {
                // Sharing happens either here, when checkPermissions returns true, or later in
                // permissionGranted. Both paths build the same plain-text intent from shareText.
                if (checkPermissions(
                        this,
                        object : PermissionResultCallback {
                            override fun permissionGranted(requestCode: Int) {
                                val shareIntent = Intent()
                                shareIntent.apply {
                                    action = Intent.ACTION_SEND
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_TEXT, shareText)

                                }
                                val chooserShare = Intent.createChooser(
                                    shareIntent,
                                    getString(R.string.title_share_insights)
                                )
                                // The share intent itself is checked before the chooser starts. If
                                // no activity can handle it, nothing starts and the icons stay as
                                // they are.
                                if (shareIntent.resolveActivity(packageManager) != null) {
                                    startActivity(chooserShare)
                                    setInsightIconsVisibility(true)
                                }

                            }

                            override fun permissionDenied(
                                requestCode: Int,
                                isPermanentDenied: Boolean
                            ) {
                                // A permanent denial can only be reversed from system settings, so
                                // a dialog leading there is opened instead of asking again.
                                if (isPermanentDenied) {
                                    openSettingsDialog(
                                        this@LiveMatchInsightsActivityKt,
                                        Utils.PermissionCode.STORAGE.value
                                    )
                                } else {

                                    // shouldShowRequestPermissionRationale exists only from API
                                    // 23. On older versions a non-permanent denial shows nothing.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            // Explain why the storage permission is needed
                                            val builder = builder()
                                                .contentView(R.layout.dialog_reason_storage_permission)
                                                .positiveButton(getString(R.string.btn_ok)) {
                                                    it.cancel()
                                                    onPermissionRationaleClick(it.getActionButton(
                                                        DialogAction.POSITIVE))
                                                }
                                                .negativeButton(getString(R.string.cancel)) {
                                                    it.cancel()
                                                    onPermissionRationaleClick(it.getActionButton(
                                                        DialogAction.NEGATIVE))
                                                }
                                            builder.show()

                                        } else {

                                            val builder = builder()
                                                .contentView(R.layout.dialog_reason_storage_permission)
                                                .positiveButton(getString(R.string.btn_ok)) {
                                                    it.cancel()
                                                    onPermissionDialogClick(it.getActionButton(
                                                        DialogAction.POSITIVE))
                                                }
                                                .negativeButton(getString(R.string.cancel)) {
                                                    it.cancel()
                                                    onPermissionDialogClick(it.getActionButton(
                                                        DialogAction.NEGATIVE))
                                                }
                                            builder.show()

                                        }
                                    }
                                }
                            }
                        },
                        Utils.PermissionCode.STORAGE.value,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    val shareIntent = Intent()
                    shareIntent.apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, shareText)

                    }
                    val chooserShare =
                        Intent.createChooser(shareIntent, getString(R.string.title_share_insights))
                    if (shareIntent.resolveActivity(packageManager) != null) {
                        startActivity(chooserShare)
                        setInsightIconsVisibility(true)
                    }
                }

            }
            R.id.layBowlingOrder -> {
                if (checkChartVisible(v)) {
                    getSuggestedBowlingOrderData()
                }

            }
            R.id.layBattingOrder -> {
                if (checkChartVisible(v)) {
                    fetchSuggestedBattingOrder()
                }

            }
            R.id.tvOverType -> {
                showFilterDialog("overwise", selectedFilter)
            }
            R.id.helpImageView -> {
                // The note is hidden while a tooltip is showing, and onDismiss or onSingleTap
                // shows it again.
                setInsightIconsVisibility(false)
                Tooltip.Builder(anchor = v, clickToHide = true, align = Tooltip.Align.START)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.green_color))
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                    .setCancelable(true)
                    .setText(R.string.tooltip_live_match_insights)
                    .setGravity(Gravity.BOTTOM)

                    .show(this, v, false)
            }
            R.id.ivPlaying -> {
                // With a null tag the tap only shows a tooltip. With any non-null tag it refreshes
                // the order for the current swap mode.
                val isPlaying = v.tag
                if (isPlaying == null) {
                    setInsightIconsVisibility(false)
                    Tooltip.Builder(anchor = v, clickToHide = true, align = Tooltip.Align.START)
                        .setBackgroundColor(ContextCompat.getColor(this, R.color.green_color))
                        .setTextColor(ContextCompat.getColor(this, R.color.white))
                        .setCancelable(true)
                        .setText(getString(R.string.txt_playing_team))
                        .setGravity(Gravity.BOTTOM)
                        .show(this, v, false)
                } else {
                    if (swapBattingOrder) {
                        refreshActualSuggestedOrder(false)
                    } else {
                        refreshSuggestedOrder()
                    }
                }

            }
            R.id.ivInfoTeamA -> {
                setInsightIconsVisibility(false)
                Tooltip.Builder(anchor = v, clickToHide = true, align = Tooltip.Align.START)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.green_color))
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                    .setCancelable(true)
                    .setText(getString(R.string.txt_batting_card_info, liveMatchDetail.teamA?.name))
                    .setTypeface(typeface)
                    .setGravity(Gravity.BOTTOM)
                    .show(this, v, false)
            }
            R.id.ivInfoTeamB -> {
                setInsightIconsVisibility(false)
                Tooltip.Builder(anchor = v, clickToHide = true, align = Tooltip.Align.START)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.green_color))
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                    .setCancelable(true)
                    .setText(getString(R.string.txt_batting_card_info, liveMatchDetail.teamB?.name))
                    .setTypeface(typeface)
                    .setGravity(Gravity.BOTTOM)
                    .show(this, v, false)
            }
            R.id.ivInfoBatsman -> {
                setInsightIconsVisibility(false)
                Tooltip.Builder(anchor = v, clickToHide = true, align = Tooltip.Align.START)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.green_color))
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                    .setCancelable(true)
                    .setText(R.string.txt_batting_analysis_info)
                    .setGravity(Gravity.BOTTOM)

                    .show(this, v, false)
            }
            R.id.ivInfobowler -> {
                setInsightIconsVisibility(false)
                Tooltip.Builder(anchor = v, clickToHide = true, align = Tooltip.Align.START)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.green_color))
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                    .setCancelable(true)
                    .setText(R.string.txt_bowling_style)
                    .setGravity(Gravity.BOTTOM)

                    .show(this, v, false)
            }
            R.id.layBowlerAnalysis -> {
                if (checkChartVisible(v)) {
                    loadBowlerAnalysis()
                }
            }
            R.id.layBatsmanAnalysis -> {
                if (checkChartVisible(v)) {
                    fetchBatsmanAnalysis()
                }
            }

        }
    }

    private fun refreshInsights(filterModel: FilterModel?) {
        // Only the overs filter id updates these labels, and any other id leaves them as they are.
        if (filterModel?.id.equals(InsightsUtils.OVERTYPEID)) {
            tvOverType.text = InsightsUtils.getOverType(this, filterModel?.id)
            tvAgainstTeam.text = getString(
                R.string.txt_against_team,
                InsightsUtils.getFilterLabel(
                    this,
                    "AgainstTeams",
                    null,
                    liveMatchDetail.battingTeamId.toString(),
                    overPlayed
                )
            )
            tvTaikingOver.text = getString(
                R.string.txt_wiket_taqin_over, InsightsUtils.getFilterLabel(
                    this,
                    "Innings",
                    null,
                    liveMatchDetail.currentInning.toString(),
                    overPlayed
                )
            )
            tvDiffOvers.text = getString(
                R.string.txt_diff_overs, InsightsUtils.getFilterLabel(
                    this,
                    overPlayed,
                    liveMatchDetail.overs.toString(),
                    null,
                    overPlayed
                )
            )
            tvOverPlayed.text = InsightsUtils.getFilterLabel(
                this,
                overPlayed,
                liveMatchDetail.overs.toString(),
                null,
                overPlayed
            )
        }
    }

    private fun subscribeMatchInsights() {
        // MQTT is initialised for this match only when it is not connected yet. Otherwise the
        // existing connection just subscribes to insights.
        if (!NorviRex.getApp().isMqttConnected)
            NorviRex.getApp().initialiseMqtt(
                NorviRex.MqttType.MATCH,
                matchId,
                false,
                1
            )
        else {
            NorviRex.getApp()
                .subscribeInsights(1)
        }
    }

    /**
     * Loads the data of every insight section that is currently visible in the scroll view
     */
    private fun loadVisibleCharts() {
        val scrollBounds = Rect()
        nestedScrollView.getHitRect(scrollBounds)
        // Each section is fetched only when checkChartVisible reports it on screen, and a section
        // whose tag is still false is also fetched inside that check.
        if (checkChartVisible(layBattingOrder)) {
            fetchSuggestedBattingOrder()
        }
        if (checkChartVisible(layBowlingOrder)) {
            getSuggestedBowlingOrderData()
        }
        if (checkChartVisible(layBatsmanAnalysis)) {
            fetchBatsmanAnalysis()
        }
        if (checkChartVisible(layBowlerAnalysis)) {
            loadBowlerAnalysis()
        }
    }

    override fun onSingleTap(v: View?) {
        setInsightIconsVisibility(true)
    }

    inner class MessageBroadcastReceiver : BroadcastReceiver() {
        /**
         * This must be set through setupActivity before the first broadcast arrives. Reading an
         * unset lateinit throws UninitializedPropertyAccessException.
         */
        private lateinit var app: LiveMatchInsightsActivityKt
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            // Bundle.getInt returns 0 for a missing key, so messageType is null only when the
            // intent has no extras.
            val messageType = extras?.getInt("type")
            if (messageType != null) {
                when (messageType) {

                    AppConstants.EVENT_MATCH_DATA -> {
                        val strMessage = intent.getStringExtra(AppConstants.STR_PAYLOAD)
                        Logger.d("Received message :$strMessage")

                        // Only ordered broadcasts are handled. abortBroadcast stops lower-priority
                        // receivers from getting the same message, and a non-ordered broadcast of
                        // this type is ignored entirely.
                        if (app.messageReceiver.isOrderedBroadcast) {
                            app.messageReceiver.abortBroadcast()
                            app.updateInsightsFromJson(strMessage)
                        }
                    }
                    AppConstants.EVENT_MATCH_SCORE_UPDATE -> {
                        val strMessage = intent.getStringExtra(AppConstants.STR_PAYLOAD)
                        Logger.d("Received score message live insights:$strMessage")
                        if (app.messageReceiver.isOrderedBroadcast) {
                            app.messageReceiver.abortBroadcast()
                            app.handleScoreUpdate(strMessage)
                        }


                    }
                }
            }


        }

        fun setupActivity(app: LiveMatchInsightsActivityKt) {
            this.app = app

        }

    }

    /**
     * Shows the note and hides the playing icon, or the reverse
     * @param isVisible If true the note is visible, otherwise the playing icon
     */
    private fun setInsightIconsVisibility(isVisible: Boolean) {
        if (isVisible) {
            tvNote.visibility = View.VISIBLE
            ivPlaying.visibility = View.GONE
        } else {
            tvNote.visibility = View.GONE
            ivPlaying.visibility = View.VISIBLE
        }
    }

    override fun onDismiss(tooltipLayout: LinearLayout?) {
        setInsightIconsVisibility(true)
    }

    /**
     * getLocalVisibleRect overwrites scrollBounds, so the hit rect read just before it is not what
     * gets tested. This returns true when any part of the view is on screen.
     */
    private fun checkChartVisible(view: View): Boolean {
        val scrollBounds = Rect()
        nestedScrollView.getHitRect(scrollBounds)
        if (view.getLocalVisibleRect(scrollBounds)) {
            when (view.id) {
                R.id.layBattingOrder -> {
                    // This is the tag protocol. A null tag never triggers a fetch here. A false
                    // tag fetches once and is then set to true, so later visibility checks skip
                    // the fetch. A non-Boolean tag makes the cast throw.
                    if (view.tag != null) {
                        if (!(view.tag as Boolean)) {
                            fetchSuggestedBattingOrder()
                            view.tag = true
                        }

                    }
                }
                R.id.layBowlingOrder -> {
                    if (view.tag != null) {
                        if (!(view.tag as Boolean)) {
                            getSuggestedBowlingOrderData()
                            view.tag = true
                        }

                    }
                }
                R.id.layBatsmanAnalysis -> {
                    if (view.tag != null) {
                        if (!(view.tag as Boolean)) {
                            fetchBatsmanAnalysis()
                            view.tag = true
                        }

                    }
                }
                R.id.layBowlerAnalysis -> {
                    if (view.tag != null) {
                        if (!(view.tag as Boolean)) {
                            loadBowlerAnalysis()
                            view.tag = true
                        }

                    }
                }
            }
            return true
        }
        return false
    }

    private fun openPastMatchInsights(view: View) {
        if (view.id == R.id.btnAction) {
            val intent = Intent(this, PastMatchInsightActivityKT::class.java)
            intent.putExtra("match_id", matchId)
            intent.putExtra("pro_from_tag", "LiveToPast")
            startActivity(intent)
            // This activity finishes after the past-insights screen starts, so Back from that
            // screen does not return here.
            finish()
        }
    }

    private fun onTargetScoreEditorAction(
        score: String,
        matchOvers: String,
        overPlayed: String,
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utils.hideSoftKeyboard(this)
            // The required rate is computed only while currentInning is 1. In other innings DONE
            // still hides the keyboard and is consumed, returning true, without computing
            // anything.
            if (liveMatchDetail.currentInning == 1) {
                if (!Utils.isEmptyString(edtTargetScore.text.toString())
                    && score.toInt() < edtTargetScore.text.toString().toInt()
                ) {
                    val bowlLeft =
                        Utils.getOverToBalls(matchOvers) - Utils.getOverToBalls(overPlayed)

                    if (bowlLeft > 0) {
                        // Here the runs needed come from the score argument, whereas the click
                        // handler reads tvScoreR.
                        val rr =
                            edtTargetScore.text.toString()
                                .toInt() - score.toInt()
                        tvTargetScoreRRR.text =
                            Utils.getRunRate(rr, bowlLeft).roundToTwoDecimals().toString()
                    } else {
                        tvTargetScoreRRR.text = ""
                        showBottomErrorBar(
                            this,
                            getString(R.string.error_no_balls_left) + "-- 1"
                        )
                    }
                } else {
                    tvTargetScoreRRR.text = ""

                    showBottomErrorBar(
                        this,
                        getString(R.string.error_target_must_grater)
                    )

                }
            }
            return true
        }
        return false
    }

    private fun onPermissionDialogClick(view: View) {
        when (view.id) {
            R.id.btnAction -> {
                // The result of this request comes back with request code 102.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 102
                )
            }
            R.id.btnCancel -> {
                setInsightIconsVisibility(true)
            }
        }
    }

    private fun onPermissionRationaleClick(view: View) {
        when (view.id) {
            R.id.btnAction -> {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 102
                )
            }
            R.id.btnCancel -> {
                setInsightIconsVisibility(true)
            }
        }
    }

    private var lastMessageType = -1
    private fun handleScoreUpdate(strMessage: String) {
        // Type 3 latches. Once it has been seen, every later score update returns here before any
        // parsing, so the match-over alert is shown only once. The initial value -1 means no
        // update has arrived yet.
        if (lastMessageType == 3) {
            return
        }
        // The payload must be valid JSON with an integer "type". Otherwise JSONObject or getInt
        // throws JSONException.
        val jsonObject = JSONObject(strMessage)
        // The type of every parsed update is stored, not only type 3, but only 3 is checked at the
        // start.
        lastMessageType = jsonObject.getInt("type")
        if (lastMessageType == 3) {
            val alertListener = View.OnClickListener {
                openPastMatchInsights(it)
            }
            // The button is wired to openPastMatchInsights, which acts only when the clicked view
            // is btnAction.
            Utils.showAlertNew(
                this,
                getString(R.string.match_is_over_now),
                getString(R.string.match_is_over_msg),
                "",
                false,
                4,
                getString(R.string.btn_ok),
                "",
                alertListener,
                false
            )
        }
    }

    private fun updateInsightsFromJson(strMessage: String) {
        // A new Gson is created for every message, and gson is reassigned each time.
        gson = Gson()
        val message = JSONObject(strMessage)
        // optJSONObject returns null for an absent key, so each section can be missing from a
        // given message.
        val matchScore = message.optJSONObject("match_score")
        val matchBattingOrder = message.optJSONObject("suggested_batting_order")
        val matchActualBattingOrder = message.optJSONObject("actual_batting_order")
        val matchRunComparison = message.optJSONObject("over_wiser_run_comparison")
        liveMatchDetail = gson.fromJson(matchScore.toString(), UpcomingMatchDetail::class.java)
        refreshScoreboard()
        // Only the order now on screen (suggested or actual) is parsed from the message. The other
        // one keeps whatever it held before.
        if (!swapBattingOrder) {
            suggestedBattingOrder =
                gson.fromJson(matchBattingOrder.toString(), SuggestedBattingOrder::class.java)
            showBattingOrderSection()
        } else {
            actualSuggestedBattingOrder =
                gson.fromJson(matchActualBattingOrder.toString(), SuggestedBattingOrder::class.java)
            showActualBattingOrder()
        }
        // The over comparison card is shown only when currentInning is 2 or 4. In any other inning
        // the card is hidden and overWiseRunComparision is left unchanged.
        if (liveMatchDetail.currentInning == 2 || liveMatchDetail.currentInning == 4) {
            cardOverComparision.visibility = View.VISIBLE
            overWiseRunComparision =
                gson.fromJson(matchRunComparison.toString(), OverWiseRunComparision::class.java)
            showOverComparison()
        } else {
            cardOverComparision.visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showFilterDialog(filterType: String, selectedFilter: Int) {
        // The filters are loaded first because filterList must be non-null here. Casting null to
        // ArrayList throws.
        loadOversFilters()
        val bottomSheetDialogFragment = FilterDialogFragmentKt.newInstance()
        bottomSheetDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        val bundle = Bundle()
        bundle.putString(
            "dialog_title",
            getString(R.string.select_over_type)
        )
        bundle.putString("filterType", filterType)
        bundle.putParcelableArrayList("filter_data", filterList as ArrayList)
        bundle.putInt("selectedFilter", selectedFilter)
        bottomSheetDialogFragment.arguments = bundle
        bottomSheetDialogFragment.isCancelable = true
        bottomSheetDialogFragment.show(supportFragmentManager, "fragment_alert")

    }

    /**
     * BigDecimal(double) keeps the exact binary value of the float, so the value is rounded as
     * stored and not as written. For example, 7.456f becomes 7.46, but 7.455f is stored as about
     * 7.45499992 and becomes 7.45, not 7.46. HALF_UP only matters at an exact half.
     */
    private fun Float.roundToTwoDecimals(): Float {
        return BigDecimal(this.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()

    }

    private var shareText: String? = null

    private fun showActualBattingOrder() {
        ivSwapBattingOrder.setColorFilter(
            ContextCompat.getColor(this, R.color.green_color),
            PorterDuff.Mode.SRC_IN
        )
        layBattingOrder.visibility = View.VISIBLE
        layBattingOrder.tag = 1
        // graphConfig and matchInfo must be non-null here, or the !! throws NullPointerException.
        tvBattingOrder.text = actualSuggestedBattingOrder.graphConfig!!.name
        txtFielder1.text = actualSuggestedBattingOrder.matchInfo!!.teamAName
        txtFielder2.text = actualSuggestedBattingOrder.matchInfo!!.teamBName
        // The batting tabs are built only on the first call, and later calls reuse
        // statesPagerAdapter.
        if (statesPagerAdapter == null) {
            setupBattingOrderTabs()
        }
        // Both batting fragment references are cleared before initFragment runs for the page now
        // selected.
        battingOrderFragment = null
        frgTeamBSuggestedBatting = null
        initFragment(viewPager.currentItem)
    }
}
