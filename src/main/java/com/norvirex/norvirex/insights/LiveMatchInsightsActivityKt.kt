/*
 * Runs a live-match insights screen whose cards are filled from two sources: requests queued
 * through ApiCallManager with callback objects that are handed this activity, and MQTT messages
 * that arrive as local broadcasts on MessageBroadcastReceiver while the screen is resumed.
 * updateInsightsFromJson shows the pattern the show methods rely on: JSON is parsed with Gson into
 * a model field first, then a show method binds that field to views, so every show method needs
 * its field assigned before it runs. Sections further down the scroll view are fetched lazily, and
 * each section layout's tag acts as a one-shot flag (1 pending, 0 done) that checkChartVisible
 * consumes. Sharing draws the chosen card, or the current analysis fragment's views, into one
 * composed bitmap behind a storage-permission check, and request code 102 resumes that share.
 */
package com.norvirex.norvirex.insights

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.GridSpacingItemDecoration
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showKeyboard
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.VerticalTextView
import com.norvirex.android.view.WrapContentViewPager
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.chart.WormMarkerView
import com.norvirex.norvirex.model.FightingTotal
import com.norvirex.norvirex.model.FightingTotalTeamGround
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.model.GraphConfig
import com.norvirex.norvirex.model.MatchGraphData
import com.norvirex.norvirex.model.OverWiseRunComparision
import com.norvirex.norvirex.model.SuggestedBattingOrder
import com.norvirex.norvirex.model.SuggestedBowlingOrder
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.norvirex.norvirex.model.TopThreeBatsman
import com.norvirex.norvirex.model.UpcomingMatchDetail
import com.norvirex.norvirex.scorecard.FloatingViewService
import com.norvirex.norvirex.scorecard.MatchScoreNotificationService
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.norvirex.stpl.R
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_live_match_insights.*
import java.math.BigDecimal
import org.json.JSONObject

/**
 * Shows the live-match insight sections. Each section is a ViewPager with two pages, team A at
 * position 0 and team B at position 1, under a TabLayout whose tabs use custom views that are
 * restyled on selection. Every card button is dispatched through one click handler, and most cards
 * are backed by a model whose graph config supplies help text, share text and a name.
 */
@SuppressLint("SetTextI18n")
class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter,
    Tooltip.Callback {

    /**
     * Replaced by a fresh instance on every insights message in updateInsightsFromJson, which is
     * the only assignment in this class, so it cannot be used before the first message arrives.
     */
    internal lateinit var gson: Gson
    /**
     * Latest score snapshot. refreshScoreboard, the analysis tab builders, the analysis requests,
     * the team tooltips and the player-list click handlers all dereference it, so they must run
     * only after it is assigned, as updateInsightsFromJson does from the match_score block before
     * calling refreshScoreboard.
     */
    internal lateinit var liveMatchDetail: UpcomingMatchDetail
    /**
     * Read from the match_id intent extra in onCreate, defaulting to 0 when the extra is absent;
     * every request queued here and the MQTT initialisation carry it.
     */
    var matchId = 0
    /**
     * Index into fightingTotal.filterData.overs of the last over filter applied; onApplyFilter
     * sets it and showFilterDialog passes it back so the dialog can mark the current choice.
     */
    var selectedFilter = 0
    /**
     * Built by loadOversFilters only while empty, so the labels made from the first fightingTotal
     * seen stay for the life of the activity.
     */
    private var filterList: ArrayList<FilterModel>? = null
    /**
     * Set by initFragment the first time it handles a position; while non-null that page is
     * skipped, so the batting-order show methods set both fields back to null to make initFragment
     * push the current model again.
     */
    internal var frgTeamASuggestedBatting: SuggestesBattingOrderFragmentKt? = null
    internal var frgTeamBSuggestedBatting: SuggestesBattingOrderFragmentKt? = null
    /**
     * Bowling pages reuse the batting fragment class. Set by setBowlingSuggestions on first use of
     * a position, and while set that position is not given data again; no method in this class
     * sets these two fields back to null.
     */
    internal var frgTeamASuggestedBowling: SuggestesBattingOrderFragmentKt? = null
    internal var frgTeamBSuggestedBowling: SuggestesBattingOrderFragmentKt? = null
    /**
     * Same one-shot cache as the batting fields, for the batsman analysis pages;
     * showBatsmanAnalysis clears the first two before pushing position 0.
     */
    private var firstBatsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    private var secondBatsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    /**
     * At most one of the two shared analysis fragments is set after a share click, because each
     * share branch clears the other one.
     */
    private var thirdBatsmanAnalysisFragment: MatchBatsmanAnalysisFragmentKt? = null
    /**
     * Bowler analysis counterpart, cleared by showBowlerAnalysis before it pushes position 0.
     */
    private var firstBowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    private var secondBowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    private var thirdBowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    /**
     * Built once by setupBattingOrderTabs, guarded by isInitialized in both batting-order show
     * methods, so the batting tabs keep the team names of the first suggested order received.
     */
    internal lateinit var statesPagerAdapter: CommonPagerAdapter
    /**
     * Unlike the batting adapter, rebuilt with new fragments on every showBowlingOrderSection
     * call.
     */
    internal lateinit var statesPagerAdapterBowler: CommonPagerAdapter
    /**
     * Rebuilt by each showBatsmanAnalysis; the batsman analysis share branch reads it without an
     * initialisation check, so that share needs the section to have been shown at least once.
     */
    private lateinit var batsmanAnalysisAdapter: CommonPagerAdapter
    private lateinit var bowlerAnalysisAdapter: CommonPagerAdapter
    /**
     * Its initialisation doubles as a flag: updateTargetScore requests the target-score config
     * only while it is unset, and the target-score info branch shows help only once it is set.
     */
    internal lateinit var targetScoreConfig: GraphConfig
    /**
     * Loaded from assets in setupViews and applied to chart axes, legend, the no-data text and
     * tooltips; it is null until setupViews assigns it.
     */
    var typeface: Typeface? = null
    /**
     * Model for the suggested batting order, shown while swapBattingOrder is false;
     * setupBattingOrderTabs takes the tab titles from it even when the actual order is on screen.
     */
    internal lateinit var suggestedBattingOrder: SuggestedBattingOrder
    /**
     * Model for the actual batting order, read only while swapBattingOrder is true.
     */
    internal lateinit var actualSuggestedBattingOrder: SuggestedBattingOrder
    internal lateinit var suggestedBowlingOrder: SuggestedBowlingOrder
    /**
     * Chooses between the two batting-order models: ivSwapBattingOrder flips it and refetches, the
     * MQTT handler parses the matching JSON block, and the share, expand and initFragment paths
     * read whichever model it selects.
     */
    var swapBattingOrder = false
    /**
     * Handed as is, possibly null, to the first bowling page by setBowlingSuggestions; the team B
     * list goes to the second page the same way.
     */
    var teamASuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null
    var teamBSuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null
    var teamKeys: ArrayList<String>? = null
    /**
     * Replaced from MQTT messages only in innings 2 or 4, so in other innings it keeps the last
     * comparison received.
     */
    internal lateinit var overWiseRunComparision: OverWiseRunComparision
    internal lateinit var topThreeBatsman: TopThreeBatsman
    /**
     * All the player-list models share the TopThreeBatsman type; whatever the player role, their
     * per-team lists live in graphDataBestBatsman.teamA and teamB.
     */
    internal lateinit var topThreeBowler: TopThreeBatsman
    internal lateinit var attackingBatsman: TopThreeBatsman
    internal lateinit var batsmanAnalysis: TopThreeBatsman
    internal lateinit var bowlerAnalysis: TopThreeBatsman
    internal lateinit var manageableBowler: TopThreeBatsman
    internal lateinit var wicketTaickingBowlers: TopThreeBatsman
    /**
     * Its filterData.overs list feeds both the labels made by loadOversFilters and the overs value
     * that onApplyFilter sends back with the next request, so the two are matched by index.
     */
    internal lateinit var fightingTotal: FightingTotal
    internal lateinit var fightingTotalAdapterKt: FightingTotalAdapterKt
    internal lateinit var bestBatsmanAdapterTeamA: TopThreeBatsmanAdapter
    internal lateinit var bestBatsmanAdapterTeamB: TopThreeBatsmanAdapter
    internal lateinit var bestBowlerAdapterTeamA: TopThreeBatsmanAdapter
    internal lateinit var bestBowlerAdapterTeamB: TopThreeBatsmanAdapter
    internal lateinit var manageableBowlerAdapterTeamA: TopThreeBatsmanAdapter
    internal lateinit var manageableBowlerAdapterTeamB: TopThreeBatsmanAdapter
    internal lateinit var attackingPlayerAdapterTeamA: AttackingPlayerAdapter
    internal lateinit var attackingPlayerAdapterTeamB: AttackingPlayerAdapter
    internal lateinit var wicketTaikingBowlersAdapterTeamA: AttackingPlayerAdapter
    internal lateinit var wicketTaikingBowlersAdapterTeamB: AttackingPlayerAdapter
    /**
     * Text put in the share bundle or the plain-text intent; each share branch in onClick sets it
     * from the card's graph config just before sharing.
     */
    private var shareText: String? = null
    /**
     * Holds the graph config name of the card last chosen for sharing; it becomes the share
     * bundle's content name and the analytics name, and refreshInsights also passes it to
     * getFilterLabel.
     */
    private var overPlayed: String? = null
    /**
     * Set by showToolTip when the anchor is a SquaredImageView, so onTooltipShown can turn that
     * icon green and onTooltipHidden can turn it gray again and drop the reference.
     */
    var helpImageView: SquaredImageView? = null
    /**
     * Starts empty, is replaced by the pro_from_tag extra in onCreate and logged as the screen's
     * source, and later holds the id of the last filter picked.
     */
    var lastFilterType: String? = ""
    /**
     * Card that createLiveInsightsBitmap draws; set by the card share branches, and
     * onRequestPermissionsResult checks isInitialized before a card share so an unset view gives
     * an error message instead of an exception.
     */
    internal lateinit var shareView: View
    lateinit var messageReceiver: MessageBroadcastReceiver
    /**
     * Type of the last score message, -1 until one arrives. Once a message of type 3 is seen it
     * stays 3, and handleScoreUpdate ignores every later message.
     */
    private var lastMessageType = -1
    /**
     * Kept so updateTargetScore can detach the watcher it added on the previous call; without it
     * each refresh would stack another watcher still holding an older score and overs.
     */
    private var targetScoreWatcher: TextWatcher? = null
    /**
     * Tells onRequestPermissionsResult which share to resume after the system dialog: true for the
     * analysis share, false for a card share.
     */
    private var shareAnalysisPending = false
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to
     * that thread's looper; onResume posts the subscribe and onPause removes it.
     */
    private val subscribeHandler = Handler()
    /**
     * Kept in a field so the same instance can be both posted and removed, since removeCallbacks
     * matches the runnable by identity.
     */
    private val subscribeRunnable = Runnable { subscribeMatchInsights() }


    /**
     * Applies the labels first and then records the id; the labels only change for the over-type
     * filter.
     */
    override fun onFilterSelected(filterModel: FilterModel?) {
        refreshInsights(filterModel)
        lastFilterType = filterModel?.id
    }


    /**
     * Updates the over-type, against-team, taking-over and overs labels when the filter is the
     * over-type one; any other filter changes nothing here. A null filterModel gives a null id,
     * which equals OVERTYPEID only when that is null too.
     */
    private fun refreshInsights(filterModel: FilterModel?) {
        if (filterModel?.id.equals(InsightsUtils.OVERTYPEID)) {
            tvOverType.text = InsightsUtils.getOverType(this, filterModel?.id)
            // Label built from the batting team id, with overPlayed passed through as the last
            // argument.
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
            // tvDiffOvers and tvOverPlayed receive the same label, built from the match overs.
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

    /**
     * Runs through subscribeRunnable after the delay onResume posts. If MQTT is not connected it
     * is initialised for this match; otherwise the insights topic is subscribed on the existing
     * connection.
     */
    private fun subscribeMatchInsights() {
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
        // Each section is fetched when checkChartVisible reports it wholly on screen with its tag
        // still 1; the check sets the tag to 0, so the next scroll does not fetch it again.
        if (checkChartVisible(layBattingOrder)) {
            // The scroll listener fires on every scroll step, so without the tag check inside
            // checkChartVisible each section would be requested many times during one scroll.
            fetchSuggestedBattingOrder()
        }
        if (checkChartVisible(layBowlingOrder)) {
            getSuggestedBowlingOrderData()
        }
        // The analysis requests read liveMatchDetail's team ids, so reaching this path needs the
        // score snapshot assigned.
        if (checkChartVisible(layBatsmanAnalysis)) {
            getBatsmanAnalysisData()
        }
        if (checkChartVisible(layBowlerAnalysis)) {
            loadBowlerAnalysis()
        }
    }

    /**
     * Tooltip callback; the card icons hidden when the tooltip opened are shown again.
     */
    override fun onSingleTap(v: View?) {
        setInsightIconsVisibility(true)
    }


    /**
     * Restores the card icons when a tooltip layout is dismissed.
     */
    override fun onDismiss(tooltipLayout: LinearLayout?) {
        setInsightIconsVisibility(true)
    }


    /**
     * Only the alert's action button opens the past-match screen; finish removes this screen so
     * back does not return to a match that is over.
     */
    private fun openPastMatchInsights(view: View) {
        if (view.id == R.id.btnAction) {
            val intent = Intent(this, PastMatchInsightActivityKT::class.java)
            intent.putExtra("match_id", matchId)
            intent.putExtra("pro_from_tag", "LiveToPast")
            startActivity(intent)
            finish()
        }
    }

    /**
     * Handles the keyboard action on edtTargetScore. For DONE in innings 1 with a target above the
     * score, the required rate comes from Utils.getRunRate over the runs needed and balls left; a
     * score of 100 and a target of 180 gives 80 runs needed. The overPlayed parameter shadows the
     * field of the same name.
     */
    private fun onTargetScoreEditorAction(
        score: String,
        matchOvers: String,
        overPlayed: String,
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Returning true only for DONE consumes that action, also outside innings 1; other actions
        // fall back to the default editor handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utils.hideSoftKeyboard(this)
            if (liveMatchDetail.currentInning == 1) {
                // score.toInt() and the field's toInt() need plain integer text, otherwise
                // NumberFormatException is thrown. A target equal to or below the score blanks the
                // rate and shows an error.
                if (!Utils.isEmptyString(edtTargetScore.text.toString())
                    && score.toInt() < edtTargetScore.text.toString().toInt()
                ) {
                    // Balls left are the match's balls minus the balls already bowled, each
                    // converted by Utils.getOverToBalls; zero or fewer means no rate can be given.
                    val bowlLeft =
                        Utils.getOverToBalls(matchOvers) - Utils.getOverToBalls(overPlayed)

                    if (bowlLeft > 0) {
                        val runsNeeded =
                            edtTargetScore.text.toString()
                                .toInt() - score.toInt()
                        // Rounded half up to two places, so a rate such as 7.6666 shows as 7.67.
                        tvTargetScoreRRR.text =
                            Utils.getRunRate(runsNeeded, bowlLeft).roundToTwoDecimals().toString()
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

    /**
     * The positive button asks for storage write access with request code 102, which
     * onRequestPermissionsResult resumes from; cancel only brings back the icons hidden for
     * sharing.
     */
    private fun onPermissionDialogClick(view: View) {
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

    /**
     * Same handling as onPermissionDialogClick; the outcome is the same whichever of the two a
     * dialog calls.
     */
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

    /**
     * Handles score-event messages. After a type 3 message the early return makes every later
     * message a no-op, so the match-over alert opens only once. JSONObject throws on text that is
     * not JSON, and getInt throws when type is missing.
     */
    private fun handleScoreUpdate(strMessage: String) {
        if (lastMessageType == 3) {
            return
        }
        val jsonObject = JSONObject(strMessage)
        lastMessageType = jsonObject.getInt("type")
        if (lastMessageType == 3) {
            // Listener for the match-over alert; its buttons lead to openPastMatchInsights, which
            // acts only for btnAction.
            val alertListener = View.OnClickListener {
                openPastMatchInsights(it)
            }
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

    /**
     * Applies one insights message: the score block is parsed and shown on every call, then one
     * batting-order block chosen by swapBattingOrder, then the over comparison in innings 2 or 4.
     * Blocks are read with optJSONObject, so a missing key yields null rather than an exception at
     * that step.
     */
    private fun updateInsightsFromJson(strMessage: String) {
        gson = Gson()
        val message = JSONObject(strMessage)
        val matchScore = message.optJSONObject("match_score")
        val matchBattingOrder = message.optJSONObject("suggested_batting_order")
        val matchActualBattingOrder = message.optJSONObject("actual_batting_order")
        val matchRunComparison = message.optJSONObject("over_wiser_run_comparison")
        // liveMatchDetail must be assigned before refreshScoreboard and the innings check below,
        // since both read it.
        liveMatchDetail = gson.fromJson(matchScore.toString(), UpcomingMatchDetail::class.java)
        refreshScoreboard()
        // Only the block for the mode on screen is parsed, so the other batting-order model keeps
        // its previous value.
        if (!swapBattingOrder) {
            suggestedBattingOrder =
                gson.fromJson(matchBattingOrder.toString(), SuggestedBattingOrder::class.java)
            showBattingOrderSection()
        } else {
            actualSuggestedBattingOrder =
                gson.fromJson(matchActualBattingOrder.toString(), SuggestedBattingOrder::class.java)
            showActualBattingOrder()
        }
        // Only innings 2 and 4 show the comparison card; any other inning hides it and leaves the
        // stored comparison untouched.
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
        // Runs first so filter_data is never null; the cast below would throw otherwise. It reads
        // fightingTotal when the list is empty, so this needs the fighting-total model loaded.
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
     * Rounds half up to two decimals through BigDecimal; 7.6666665f becomes 7.67, while 8f stays
     * 8.0 when turned into text.
     */
    private fun Float.roundToTwoDecimals(): Float {
        return BigDecimal(this.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()

    }


    /**
     * Shows the actual batting order; the green tint on the swap icon marks actual mode, while
     * showBattingOrderSection tints it gray for suggested mode.
     */
    fun showActualBattingOrder() {
        ivSwapBattingOrder.setColorFilter(
            ContextCompat.getColor(this, R.color.green_color),
            PorterDuff.Mode.SRC_IN
        )
        layBattingOrder.visibility = View.VISIBLE
        // Tag 1 re-arms the one-shot visibility check, so the next scroll or tap that finds the
        // section fully visible runs fetchSuggestedBattingOrder.
        layBattingOrder.tag = 1
        tvBattingOrder.text = actualSuggestedBattingOrder.graphConfig!!.name
        txtFielder1.text = actualSuggestedBattingOrder.matchInfo!!.teamAName
        txtFielder2.text = actualSuggestedBattingOrder.matchInfo!!.teamBName
        // Tabs are built once; their titles come from suggestedBattingOrder, so that model must be
        // set even when only the actual order has arrived.
        if (!this::statesPagerAdapter.isInitialized) {
            setupBattingOrderTabs()
        }
        // Clearing both caches makes initFragment push the new model to the current page; the
        // other page gets it when its tab is selected.
        frgTeamASuggestedBatting = null
        frgTeamBSuggestedBatting = null
        initFragment(viewPager.currentItem)
    }


    /**
     * For each team, a non-empty list shows the team card with a fresh adapter and an empty list
     * shows the no-data text. The last adapter argument is true here and false for the
     * wicket-taking lists.
     */
    fun showAttackingBatsman() {
        findViewById<CardView>(R.id.cardAttackingBatsman).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layAttackingBatsman).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvAttackingBatsmanTitle).text = attackingBatsman.graphConfig!!.name
        findViewById<TextView>(R.id.tvTeamAAttackingBatsmanTitle).text = attackingBatsman.matchInfo!!.teamAName
        findViewById<TextView>(R.id.tvTeamBAttackingBatsmanTitle).text = attackingBatsman.matchInfo!!.teamBName

        // The !! chain throws if the response has no graph data or no team list; an empty list is
        // the case handled by the else branch.
        if (attackingBatsman.graphDataBestBatsman!!.teamA!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamAAttackingBatsman).visibility = View.VISIBLE
            attackingPlayerAdapterTeamA = AttackingPlayerAdapter(this, R.layout.raw_attacking_player, attackingBatsman.graphDataBestBatsman!!.teamA!!, true)
            findViewById<RecyclerView>(R.id.recycleTeamAAttackingBatsman).adapter = attackingPlayerAdapterTeamA
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamAAttacking).visibility = View.VISIBLE
        }

        if (attackingBatsman.graphDataBestBatsman!!.teamB!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamBAttackingBatsman).visibility = View.VISIBLE
            attackingPlayerAdapterTeamB = AttackingPlayerAdapter(this, R.layout.raw_attacking_player, attackingBatsman.graphDataBestBatsman!!.teamB!!, true)
            findViewById<RecyclerView>(R.id.recycleTeamBAttackingBatsman).adapter = attackingPlayerAdapterTeamB
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamBAttacking).visibility = View.VISIBLE
        }
    }

    /**
     * Tag 0 stops checkChartVisible from fetching this section again. Tabs and fragments are
     * rebuilt, and only position 0 is filled now; position 1 is filled when its tab is chosen.
     */
    fun showBatsmanAnalysis() {
        val layBatsmanAnalysis = findViewById<LinearLayout>(R.id.layBatsmanAnalysis)
        layBatsmanAnalysis.visibility = View.VISIBLE
        layBatsmanAnalysis.tag = 0
        findViewById<TextView>(R.id.tvBatsmanAnalysisTitle).text = batsmanAnalysis.graphConfig!!.name
        setupBatsmanAnalysisTabs()
        firstBatsmanAnalysisFragment = null
        secondBatsmanAnalysisFragment = null
        updateBatsmanAnalysisFragment(0)
    }


    /**
     * Mirror of showBatsmanAnalysis for the bowler pager, with the same tag, rebuild and
     * cache-reset order.
     */
    fun showBowlerAnalysis() {
        val layBowlerAnalysis = findViewById<LinearLayout>(R.id.layBowlerAnalysis)
        layBowlerAnalysis.visibility = View.VISIBLE
        layBowlerAnalysis.tag = 0
        findViewById<TextView>(R.id.tvBowlerAnalysisTitle).text = bowlerAnalysis.graphConfig!!.name
        setupBowlerAnalysisTabs()
        firstBowlerAnalysisFragment = null
        secondBowlerAnalysisFragment = null
        setBowlerAnalysisData(0)
    }

    /**
     * Tag 0 marks the section as loaded. The three rows are listed in the order ground, team A,
     * team B, and their titles are written onto the model objects before they are added.
     */
    fun showFightingTotal() {
        val layFightingTotal = findViewById<LinearLayout>(R.id.layFightingTotal)
        layFightingTotal.visibility = View.VISIBLE
        layFightingTotal.tag = 0
        findViewById<TextView>(R.id.tvFightingTotal).text = fightingTotal.graphConfig!!.name
        val fightingTotalList = ArrayList<FightingTotalTeamGround>()
        // Set title to graph data of team A, team B and Ground name
        fightingTotal.graphData!!.ground!!.title = getString(R.string.ground_title)
        fightingTotal.graphData!!.teamA!!.title = fightingTotal.matchInfo!!.teamAName
        fightingTotal.graphData!!.teamB!!.title = fightingTotal.matchInfo!!.teamBName
        fightingTotalList.add(fightingTotal.graphData!!.ground!!)
        fightingTotalList.add(fightingTotal.graphData!!.teamA!!)
        fightingTotalList.add(fightingTotal.graphData!!.teamB!!)

        fightingTotalAdapterKt = FightingTotalAdapterKt(R.layout.raw_fighting_total_card, fightingTotalList, this)
        findViewById<RecyclerView>(R.id.recycleFightingTotal).adapter = fightingTotalAdapterKt
    }

    /**
     * Logs a card action with the card name, match id and action type; any exception from the
     * analytics helper is printed and not passed on to the caller.
     */
    fun logLiveMatchInsightsAction(carName: String?, actionType: String?) {
        try {
            FirebaseHelper.getInstance(this@LiveMatchInsightsActivityKt).logEvent(
                "live_match_insights_action", "carName", carName, "matchId", matchId.toString() + "",
                "actionType", actionType
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logLiveMatchInsights(carName: String?) {
        try {
            FirebaseHelper.getInstance(this@LiveMatchInsightsActivityKt)
                .logEvent("live_match_insights", "carName", carName, "matchId", matchId.toString() + "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Writes the team names and legend swatches for the comparison card. config.color needs at
     * least two entries, index 0 for team A and 1 for team B, and Color.parseColor throws
     * IllegalArgumentException on text it cannot parse.
     */
    fun bindOverWiseRunHeader(
        teamATitleView: TextView?,
        teamBTitleView: TextView?,
        teamAColorView: SquaredImageView?,
        teamBColorView: SquaredImageView?,
        config: GraphConfig,
    ) {
        teamATitleView!!.text = overWiseRunComparision.matchInfo!!.teamAName
        teamBTitleView!!.text = overWiseRunComparision.matchInfo!!.teamBName
        teamAColorView!!.setBackgroundColor(Color.parseColor(config.color[0]))
        teamBColorView!!.setBackgroundColor(Color.parseColor(config.color[1]))
    }

    /**
     * Applied by setupLineChart after the legend has been disabled, so these settings only show if
     * the legend is enabled again.
     */
    fun styleLegend(legend: Legend) {
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        legend.form = Legend.LegendForm.SQUARE
        legend.textColor = resources.getColor(R.color.color_72797f)
        legend.formSize = 9f // set the size of the legend forms/shapes
        legend.typeface = typeface
        legend.stackSpace = 8f
        legend.textSize = 12f // set the text size
        legend.yEntrySpace = 0f // set the space between the legend entries on the y-axis
        legend.xEntrySpace = 12f // set the space between the legend entries on the x-axis
    }

    /**
     * Shows the quick-insight statements passed in the extra_quick_insights extra; a missing or
     * empty list hides the whole card. The cast is unchecked, so a list of another element type
     * only fails when an element is used.
     */
    fun setupQuickInsights() {
        var dafaultQuickInsights: ArrayList<DefaultQuickInsightStat>? = ArrayList()
        if (intent.hasExtra("extra_quick_insights")) {
            dafaultQuickInsights = intent.extras?.get("extra_quick_insights") as ArrayList<DefaultQuickInsightStat>?
        }
        if (!dafaultQuickInsights.isNullOrEmpty()) {
            val recycleStatementQuickInsights = findViewById<RecyclerView>(R.id.recycleStatementQuickInsights)
            recycleStatementQuickInsights.visibility = View.VISIBLE
            recycleStatementQuickInsights.isNestedScrollingEnabled = false
            recycleStatementQuickInsights.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            val quickInsightsStatementAdapterKt = QuickInsightsStatementAdapterKt(R.layout.raw_match_quick_insights, dafaultQuickInsights)
            recycleStatementQuickInsights.adapter = quickInsightsStatementAdapterKt
        } else {
            findViewById<CardView>(R.id.cardQuickInsights).visibility = View.GONE
        }
    }

    /**
     * Same per-team layout as the other player cards; this list passes false, true as the adapter
     * flags, where the best-batsman list passes true, false and the best-bowler list false, false.
     */
    fun showManageableBowlers() {
        findViewById<CardView>(R.id.cardBowlersToAttack).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBowlersToAttack).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBowlersToAttackTitle).text = manageableBowler.graphConfig!!.name
        findViewById<TextView>(R.id.tvTeamABowlersToAttackTitle).text = manageableBowler.matchInfo!!.teamAName
        findViewById<TextView>(R.id.tvTeamBBowlersToAttackTitle).text = manageableBowler.matchInfo!!.teamBName

        if (manageableBowler.graphDataBestBatsman!!.teamA!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamABowlersToAttack).visibility = View.VISIBLE
            manageableBowlerAdapterTeamA = TopThreeBatsmanAdapter(this, R.layout.raw_top_player, manageableBowler.graphDataBestBatsman!!.teamA!!, false, true)
            findViewById<RecyclerView>(R.id.recycleTeamABowlersToAttack).adapter = manageableBowlerAdapterTeamA
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamABowlersToAttack).visibility = View.VISIBLE
        }

        if (manageableBowler.graphDataBestBatsman!!.teamB!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamBBowlersToAttack).visibility = View.VISIBLE
            manageableBowlerAdapterTeamB = TopThreeBatsmanAdapter(this, R.layout.raw_top_player, manageableBowler.graphDataBestBatsman!!.teamB!!, false, true)
            findViewById<RecyclerView>(R.id.recycleTeamBBowlersToAttack).adapter = manageableBowlerAdapterTeamB
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamBBowlersToAttack).visibility = View.VISIBLE
        }
    }

    // Refreshes the scoreboard header: team names, scores, overs and the target summary.
    fun refreshScoreboard() {
        var runText: String
        var oversText: String
        var targetText: String
        var rrText: String
        var rrrText: String
        // Starts as the match overs and is what the target panel shows as total overs; it is
        // cleared for matches without a positive over count and replaced by revised overs when
        // those are set.
        var tvOvers = liveMatchDetail.overs.toString()
        // An empty tournament name shows the individual-match label instead.
        findViewById<TextView>(R.id.tvTournamentName).text =
            if (Utils.isEmptyString(liveMatchDetail.tournamentName)) getString(R.string.individual) else liveMatchDetail.tournamentName

        findViewById<TextView>(R.id.tvCityDateOver).text = Utils.getSpanTextSingle(
            this,
            "" + liveMatchDetail.cityName + "  |  ",
            " | ",
            ContextCompat.getColor(this, R.color.gray_text),
            1.0f
        )
        findViewById<TextView>(R.id.tvCityDateOver).append(
            Utils.getSpanTextSingle(
                this,
                Utils.changeDateformate(
                    liveMatchDetail.startDatetime,
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "MMM dd, yyyy"
                ) + "  |  ", " | ",
                ContextCompat.getColor(this, R.color.gray_text), 1.0f
            )
        )
        // A positive over count is appended as, for example, 20 Ov.; zero or less appends the
        // two-innings label instead.
        if (liveMatchDetail.overs!! > 0) {
            findViewById<TextView>(R.id.tvCityDateOver).append(liveMatchDetail.overs.toString() + " Ov.")
        } else {
            tvOvers = ""
            findViewById<TextView>(R.id.tvCityDateOver).append(getString(R.string.two_inning))
        }
        findViewById<TextView>(R.id.tvTeamAName).text = liveMatchDetail.teamAScore!!.name
        findViewById<TextView>(R.id.tvTeamBName).text = liveMatchDetail.teamBScore!!.name

        // matchInning 1 takes the one-inning-per-team path, which checks each team's first inning;
        // any other value, null included, scans every inning of both teams.
        if (liveMatchDetail.matchInning == 1) {

            findViewById<TextView>(R.id.tvTeamAScore).text = liveMatchDetail.teamAScore!!.summary
            findViewById<TextView>(R.id.tvTeamBScore).text = liveMatchDetail.teamBScore!!.summary

            findViewById<TextView>(R.id.tvTeamBScore).setTextColor(
                ContextCompat.getColor(this, R.color.white)
            )
            findViewById<TextView>(R.id.tvTeamAScore).setTextColor(
                ContextCompat.getColor(this, R.color.white)
            )

            // Team A is the batting side when its first inning number equals currentInning; its
            // score turns green and the target panel gets its runs, overs and rates.
            if (liveMatchDetail.teamAScore!!.innings.isNotEmpty() && liveMatchDetail.currentInning == liveMatchDetail.teamAScore!!.innings[0].inning) {
                findViewById<TextView>(R.id.tvTeamAOvers).text =
                    "(${liveMatchDetail.teamAScore!!.oversPlayed})"

                findViewById<TextView>(R.id.tvTeamAScore).setTextColor(
                    ContextCompat.getColor(this, R.color.green_background_color)
                )
                runText = liveMatchDetail.teamAScore!!.innings[0].totalRun.toString()
                oversText = liveMatchDetail.teamAScore!!.innings[0].oversPlayed.toString()

                // When team A's revisedTarget is positive, team B's revisedTarget is used;
                // otherwise the target is team B's first-inning total plus one, so 150 gives 151.
                if (liveMatchDetail.teamAScore!!.innings[0].revisedTarget!! > 0) {
                    targetText =
                        liveMatchDetail.teamBScore!!.innings[0].revisedTarget.toString()
                } else
                    targetText =
                        (liveMatchDetail.teamBScore!!.innings[0].totalRun!! + 1).toString()

                // Revised overs replace the match overs unless they are 0; with revisedOvers 15 in
                // a 20-over match, the panel shows 15 total overs.
                if (!Utils.isEmptyString(liveMatchDetail.teamAScore!!.innings[0].revisedOvers.toString()) && (liveMatchDetail.teamAScore!!.innings[0].revisedOvers == null || liveMatchDetail.teamAScore!!.innings[0].revisedOvers != 0)) {
                    tvOvers = liveMatchDetail.teamAScore!!.innings[0].revisedOvers.toString()
                }
                rrText = liveMatchDetail.teamAScore!!.innings[0].summary!!.rr.toString()
                rrrText = liveMatchDetail.rrr!!
                findViewById<TextView>(R.id.tvMatchSummury).text = liveMatchDetail.matchSummary
                updateTargetScore(runText, oversText, targetText, rrText, rrrText, tvOvers)
                // Returning here skips the blanking at the end, which is meant for the unmatched
                // and multi-innings cases.
                return
            }

            if (liveMatchDetail.teamBScore!!.innings.isNotEmpty() && liveMatchDetail.currentInning == liveMatchDetail.teamBScore!!.innings[0].inning) {
                findViewById<TextView>(R.id.tvTeamBOvers).text =
                    "(${liveMatchDetail.teamBScore!!.oversPlayed})"

                findViewById<TextView>(R.id.tvTeamBScore).setTextColor(
                    ContextCompat.getColor(this, R.color.green_background_color)
                )
                runText = liveMatchDetail.teamBScore!!.innings[0].totalRun.toString()
                oversText = liveMatchDetail.teamBScore!!.innings[0].oversPlayed.toString()

                if (liveMatchDetail.teamBScore!!.innings[0].revisedTarget!! > 0) {
                    targetText =
                        liveMatchDetail.teamAScore!!.innings[0].revisedTarget.toString()
                } else
                    targetText =
                        (liveMatchDetail.teamAScore!!.innings[0].totalRun!! + 1).toString()

                if (!Utils.isEmptyString(liveMatchDetail.teamBScore!!.innings[0].revisedOvers.toString()) && (liveMatchDetail.teamBScore!!.innings[0].revisedOvers == null || liveMatchDetail.teamBScore!!.innings[0].revisedOvers != 0)) {
                    tvOvers = liveMatchDetail.teamBScore!!.innings[0].revisedOvers.toString()
                }

                rrText = liveMatchDetail.teamBScore!!.innings[0].summary!!.rr.toString()
                rrrText = liveMatchDetail.rrr!!
                findViewById<TextView>(R.id.tvMatchSummury).text = liveMatchDetail.matchSummary
                updateTargetScore(runText, oversText, targetText, rrText, rrrText, tvOvers)
                return
            }

            // Neither team's first inning matches currentInning, so both overs labels are blanked
            // and the target panel gets empty values below.
            findViewById<TextView>(R.id.tvTeamAOvers).text = ""
            findViewById<TextView>(R.id.tvTeamBOvers).text = ""

        } else {
            findViewById<TextView>(R.id.tvTeamAScore).text = liveMatchDetail.teamAScore!!.summary
            findViewById<TextView>(R.id.tvTeamBScore).text = liveMatchDetail.teamBScore!!.summary

            findViewById<TextView>(R.id.tvTeamBScore).setTextColor(
                ContextCompat.getColor(this, R.color.white)
            )
            findViewById<TextView>(R.id.tvTeamAScore).setTextColor(
                ContextCompat.getColor(this, R.color.white)
            )

            findViewById<TextView>(R.id.tvTeamAOvers).text = ""
            findViewById<TextView>(R.id.tvTeamBOvers).text = ""

            val teamAScore = liveMatchDetail.teamAScore!!
            // Inside apply, this is the team score, hence the labelled activity reference for the
            // colour lookup.
            teamAScore.apply {
                for (inning in innings) {
                    if (liveMatchDetail.currentInning == inning.inning) {
                        findViewById<TextView>(R.id.tvTeamAOvers).text = "(${inning.oversPlayed})"
                        findViewById<TextView>(R.id.tvTeamAScore).setTextColor(
                            ContextCompat.getColor(this@LiveMatchInsightsActivityKt, R.color.green_background_color)
                        )
                        break
                    }
                }
            }

            val teamBScore = liveMatchDetail.teamBScore!!
            teamBScore.apply {
                for (inning in innings) {
                    if (liveMatchDetail.currentInning == inning.inning) {
                        findViewById<TextView>(R.id.tvTeamBOvers).text = "(${inning.oversPlayed})"
                        findViewById<TextView>(R.id.tvTeamBScore).setTextColor(
                            ContextCompat.getColor(this@LiveMatchInsightsActivityKt, R.color.green_background_color)
                        )
                        break
                    }
                }
            }
        }
        // Both the unmatched one-inning case and the multi-innings path pass empty run, overs,
        // target and rate texts, so the panel shows blanks next to the total overs.
        runText = ""
        oversText = ""
        targetText = ""
        rrText = ""
        rrrText = ""
        findViewById<TextView>(R.id.tvMatchSummury).text = liveMatchDetail.matchSummary

        updateTargetScore(runText, oversText, targetText, rrText, rrrText, tvOvers)
    }

    /**
     * Redraws the over comparison line chart, with one line per team whose flag is true. In inning
     * 2, team A's inning-1 points go to the A line and every inning-2 point to the B line; in
     * inning 4, points from innings 3 and 4 go to the line whose team id matches. In any other
     * inning both lists stay empty and the chart is cleared.
     */
    fun updateOverComparisonChart(teamAVisible: Boolean, teamBVisible: Boolean) {
        val graphDataTeamA = ArrayList<MatchGraphData>()
        val graphDataTeamB = ArrayList<MatchGraphData>()
        for (i in overWiseRunComparision.graphData.indices) {
            if (liveMatchDetail.currentInning == 2) {
                if (overWiseRunComparision.matchInfo!!.teamAId != null && overWiseRunComparision.matchInfo!!.teamAId == overWiseRunComparision.graphData[i].teamId && overWiseRunComparision.graphData[i].inning == 1) {
                    graphDataTeamA.add(overWiseRunComparision.graphData[i])
                } else if (overWiseRunComparision.graphData[i].inning == 2) {
                    graphDataTeamB.add(overWiseRunComparision.graphData[i])
                }
            } else if (liveMatchDetail.currentInning == 4) {
                if (overWiseRunComparision.matchInfo!!.teamAId != null && overWiseRunComparision.matchInfo!!.teamAId == overWiseRunComparision.graphData[i].teamId && overWiseRunComparision.graphData[i].inning == 3) {
                    graphDataTeamA.add(overWiseRunComparision.graphData[i])
                } else if (overWiseRunComparision.matchInfo!!.teamAId != null && overWiseRunComparision.matchInfo!!.teamAId == overWiseRunComparision.graphData[i].teamId && overWiseRunComparision.graphData[i].inning == 4) {
                    graphDataTeamA.add(overWiseRunComparision.graphData[i])
                } else if (overWiseRunComparision.matchInfo!!.teamBId != null && overWiseRunComparision.matchInfo!!.teamBId == overWiseRunComparision.graphData[i].teamId && overWiseRunComparision.graphData[i].inning == 3) {
                    graphDataTeamB.add(overWiseRunComparision.graphData[i])
                } else if (overWiseRunComparision.matchInfo!!.teamBId != null && overWiseRunComparision.matchInfo!!.teamBId == overWiseRunComparision.graphData[i].teamId && overWiseRunComparision.graphData[i].inning == 4) {
                    graphDataTeamB.add(overWiseRunComparision.graphData[i])
                }
            }
        }
        val chartOverComparision = findViewById<LineChart>(R.id.chartOverComparision)
        val tvOverComparisionTeamAName = findViewById<TextView>(R.id.tvOverComparisionTeamAName)
        val tvOverComparisionTeamBName = findViewById<TextView>(R.id.tvOverComparisionTeamBName)
        // Cleared first so a redraw never mixes old and new data sets; a new marker view is
        // attached on every call.
        chartOverComparision.clear()
        val markerView = WormMarkerView(this)
        markerView.setChartView(chartOverComparision)
        chartOverComparision.setMarker(markerView)
        val allLineData = ArrayList<ILineDataSet>()
        val listChartEtnryTeamA = ArrayList<Entry>()
        val listChartEtnryTeamB = ArrayList<Entry>()
        if (teamAVisible) {
            // An underlined name marks a team drawn on the chart; the flags are assigned outright,
            // so any other paint flags on the view are dropped.
            tvOverComparisionTeamAName.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            var j = 0
            while (j < graphDataTeamA.size) {
                // Marker text for point j lists team A's score and, when team B has a point at the
                // same index, team B's too; j 0 with A on 8 after over 1 and B on 6 after over 1
                // gives two lines, A : 8(1) and B : 6(1).
                var over = overWiseRunComparision.matchInfo!!.teamAName + " : " + graphDataTeamA[j].totalScore + "(" + graphDataTeamA[j].over + ")"
                if (j < graphDataTeamB.size) {
                    over = ("$over\n${overWiseRunComparision.matchInfo!!.teamBName} : ${graphDataTeamB[j].totalScore}" + "(" + graphDataTeamB[j].over + ")")
                }

                // x is the over and y the totalScore; the marker text goes in the entry's data
                // slot along with the dot drawable.
                listChartEtnryTeamA.add(Entry(graphDataTeamA[j].over.toFloat(), graphDataTeamA[j].totalScore.toFloat(), resources.getDrawable(R.drawable.chart_dots), over))
                j++
            }
            // A team with no points adds no data set, so no empty line appears for it.
            if (listChartEtnryTeamA.size > 0) {
                var lineDataSet = createLineDataSet(listChartEtnryTeamA, overWiseRunComparision.matchInfo!!.teamAName, Color.parseColor(overWiseRunComparision.graphConfig!!.color[0]))
                allLineData.add(lineDataSet)
            }
        } else {
            tvOverComparisionTeamAName.paintFlags = 0
        }
        if (teamBVisible) {
            tvOverComparisionTeamBName.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            var i = 0
            while (i < graphDataTeamB.size) {
                // Team B's marker text puts team A's same-index point first when there is one,
                // then team B's own.
                val teamAText = if (i < graphDataTeamA.size) {
                    "${overWiseRunComparision.matchInfo!!.teamAName} : ${graphDataTeamA[i].totalScore}(${graphDataTeamA[i].over})"
                } else {
                    ""
                }
                val teamBText = "$teamAText${if (Utils.isEmptyString(teamAText)) "" else "\n"}${overWiseRunComparision.matchInfo!!.teamBName} : ${graphDataTeamB[i].totalScore}(${graphDataTeamB[i].over})"
                listChartEtnryTeamB.add(Entry(graphDataTeamB[i].over.toFloat(), graphDataTeamB[i].totalScore.toFloat(), resources.getDrawable(R.drawable.chart_dots), teamBText))
                i++
            }
            if (listChartEtnryTeamB.size > 0) {
                var lineDataSet = createLineDataSet(listChartEtnryTeamB, overWiseRunComparision.matchInfo!!.teamBName, Color.parseColor(overWiseRunComparision.graphConfig!!.color[1]))
                allLineData.add(lineDataSet)
            }
        } else {
            tvOverComparisionTeamBName.paintFlags = 0
        }


        // With no data set the chart is cleared and shows its no-data text, styled in
        // setNoChartMassage.
        if (!allLineData.isEmpty()) {
            val data = LineData(allLineData)


            chartOverComparision.setData(data)
            chartOverComparision.invalidate()
            (chartOverComparision.data as LineData).isHighlightEnabled = true
            // Animates the x axis over 500 ms and the y axis over 0 ms.
            chartOverComparision.animateXY(500, 0)
        } else {
            chartOverComparision.clear()
        }


    }

    /**
     * Binds the over comparison card: chart with both teams on, axis titles, header swatches and,
     * when the model has statements, a list of them.
     */
    fun showOverComparison() {
        updateOverComparisonChart(true, true)
        val tvOverComparisionXAxis = findViewById<TextView>(R.id.tvOverComparisionXAxis)
        val tvOverComparisionYAxis = findViewById<VerticalTextView>(R.id.tvOverComparisionYAxis)
        val ivShareOverComparision = findViewById<SquaredImageView>(R.id.ivShareOverComparision)
        val tvOverComparision = findViewById<TextView>(R.id.tvOverComparision)
        tvOverComparisionXAxis.visibility = View.VISIBLE
        tvOverComparisionYAxis.visibility = View.VISIBLE
        ivShareOverComparision.visibility = View.VISIBLE
        tvOverComparision.text = overWiseRunComparision.graphConfig!!.name
        tvOverComparisionXAxis.text = overWiseRunComparision.graphConfig!!.xAxisText
        tvOverComparisionYAxis.text = overWiseRunComparision.graphConfig!!.yAxisText
        bindOverWiseRunHeader(
            findViewById<TextView>(R.id.tvOverComparisionTeamAName), findViewById<TextView>(R.id.tvOverComparisionTeamBName),
            findViewById<SquaredImageView>(R.id.ivOverComparisionLegendTeamA), findViewById<SquaredImageView>(R.id.ivOverComparisionLegendTeamB), overWiseRunComparision.graphConfig!!
        )

        // The statement list is set up only when there are statements; with none, its earlier
        // visibility is kept.
        if (overWiseRunComparision.statement.size > 0) {
            val recycleStatementOverComparision = findViewById<RecyclerView>(R.id.recycleStatementOverComparision)
            recycleStatementOverComparision.visibility = View.VISIBLE
            recycleStatementOverComparision.isNestedScrollingEnabled = false
            recycleStatementOverComparision.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            val adapter = StatmentAdaperKt(this, R.layout.raw_insights_statements, overWiseRunComparision.statement)
            recycleStatementOverComparision.adapter = adapter
        }
    }

    /**
     * Queues the match detail and player-card requests, then hides every lazily loaded section and
     * arms its tag before the scroll listener starts calling loadVisibleCharts.
     */
    fun setupInsightsLayouts() {
        loadMatchDetail()
        getMatchInsights()
        val layBattingOrder = findViewById<LinearLayout>(R.id.layBattingOrder)
        val layFightingTotal = findViewById<LinearLayout>(R.id.layFightingTotal)
        val layBestBatsman = findViewById<LinearLayout>(R.id.layBestBatsman)
        val layBestBowler = findViewById<LinearLayout>(R.id.layBestBowler)
        val layBowlersToAttack = findViewById<LinearLayout>(R.id.layBowlersToAttack)
        val layAttackingBatsman = findViewById<LinearLayout>(R.id.layAttackingBatsman)
        val layWicketTackingBowlers = findViewById<LinearLayout>(R.id.layWicketTackingBowlers)
        val layBowlingOrder = findViewById<LinearLayout>(R.id.layBowlingOrder)
        val layBatsmanAnalysis = findViewById<LinearLayout>(R.id.layBatsmanAnalysis)
        val layBowlerAnalysis = findViewById<LinearLayout>(R.id.layBowlerAnalysis)
        // INVISIBLE rather than GONE keeps each section's space in the layout while its data is
        // missing.
        layBattingOrder.visibility = View.INVISIBLE
        layFightingTotal.visibility = View.INVISIBLE
        layBestBatsman.visibility = View.INVISIBLE
        layBestBowler.visibility = View.INVISIBLE
        layBowlersToAttack.visibility = View.INVISIBLE
        layAttackingBatsman.visibility = View.INVISIBLE
        layWicketTackingBowlers.visibility = View.INVISIBLE
        layBowlingOrder.visibility = View.INVISIBLE
        layBatsmanAnalysis.visibility = View.INVISIBLE
        layBowlerAnalysis.visibility = View.INVISIBLE
        // Initial tag for every section
        layBattingOrder.tag = 1
        layFightingTotal.tag = 1
        layBestBatsman.tag = 1
        layBestBowler.tag = 1
        layBowlersToAttack.tag = 1
        layAttackingBatsman.tag = 1
        layWicketTackingBowlers.tag = 1
        layBowlingOrder.tag = 1
        layBatsmanAnalysis.tag = 1
        layBowlerAnalysis.tag = 1

        // The tree-wide scroll listener fires on every scroll step; the one-shot tags keep each
        // section to a single fetch.
        findViewById<NestedScrollView>(R.id.nestedScrollView).viewTreeObserver.addOnScrollChangedListener {
            loadVisibleCharts()
        }
    }

    /**
     * Hides the card info, share and filter icons while a tooltip or share is in progress and
     * shows them again afterwards; shareMatch hides them before the card is drawn, so they stay
     * out of the shared image. tvNote and ivPlaying swap visibility the other way.
     */
    fun setInsightIconsVisibility(isVisible: Boolean) {
        findViewById<SquaredImageView>(R.id.ivFilterFightingTotal).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivInfoBattingOrder).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivShareBattingOrder).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivInfoFightingTotal).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivShareFightingTotal).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivInfoBestBatsman).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivShareBestBatsman).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivInfoBestBowler).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivShareBestBowler).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivInfoBowlersToAttack).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivShareBowlersToAttack).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivInfoAttackingBatsman).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivShareAttackingBatsman).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivInfoWicketTackingBowlers).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<SquaredImageView>(R.id.ivShareWicketTackingBowlers).visibility = if (isVisible) View.VISIBLE else View.GONE

        if (isVisible) {
            tvNote.visibility = View.VISIBLE
            ivPlaying.visibility = View.GONE
        } else {
            tvNote.visibility = View.GONE
            ivPlaying.visibility = View.VISIBLE
        }
    }


    /**
     * Wires the batting-order pager and tabs. Custom tab views are set last because
     * setupWithViewPager recreates the tabs from the adapter, which would drop views set earlier.
     */
    private fun setupBattingOrderTabs() {
        statesPagerAdapter = CommonPagerAdapter(supportFragmentManager, 2)
        statesPagerAdapter.addFragment(
            SuggestesBattingOrderFragmentKt(),
            suggestedBattingOrder.matchInfo!!.teamAName!!
        )

        statesPagerAdapter.addFragment(
            SuggestesBattingOrderFragmentKt(),
            suggestedBattingOrder.matchInfo!!.teamBName!!
        )

        // offscreenPageLimit equal to the page count, here 2, keeps both fragments alive so
        // initFragment can reach either one.
        findViewById<WrapContentViewPager>(R.id.viewPager)!!.offscreenPageLimit = statesPagerAdapter!!.count
        // Keeps the selected tab in step with page swipes.
        findViewById<WrapContentViewPager>(R.id.viewPager)!!.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById<TabLayout>(R.id.topTabLayout)
            )
        )
        findViewById<WrapContentViewPager>(R.id.viewPager)!!.adapter = statesPagerAdapter
        findViewById<TabLayout>(R.id.topTabLayout).tabGravity = TabLayout.GRAVITY_CENTER
        findViewById<TabLayout>(R.id.topTabLayout).tabMode = TabLayout.MODE_FIXED


        // Selection restyles the tab green and pushes data to its page through initFragment;
        // unselection restores the gray styling.
        findViewById<TabLayout>(R.id.topTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_green_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.white
                    ))
                    tv.setPadding(10, 10, 10, 10)
                }
                initFragment(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_gray_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.black_text
                    ))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        findViewById<TabLayout>(R.id.topTabLayout).setupWithViewPager(findViewById<WrapContentViewPager>(R.id.viewPager))


        // Replaces each generated tab with the adapter's custom view, which holds the tvTabText
        // restyled by the listener.
        for (i in 0 until findViewById<TabLayout>(R.id.topTabLayout).tabCount) {
            val tab = findViewById<TabLayout>(R.id.topTabLayout).getTabAt(i)
            if (tab != null) {
                tab.customView = statesPagerAdapter!!.getTabView(i, this)
            }
        }
    }

    /**
     * Shows the suggested order: gray tint on the swap icon marks suggested mode, tag 1 re-arms
     * the scroll fetch, and data is pushed to the current page.
     */
    fun showBattingOrderSection() {
        findViewById<SquaredImageView>(R.id.ivSwapBattingOrder).setColorFilter(
            ContextCompat.getColor(this, R.color.gray_divider),
            PorterDuff.Mode.SRC_IN
        )
        findViewById<LinearLayout>(R.id.layBattingOrder).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBattingOrder).tag = 1
        findViewById<TextView>(R.id.tvBattingOrder).text = suggestedBattingOrder.graphConfig!!.name


        findViewById<TextView>(R.id.txtFielder1).text = suggestedBattingOrder.matchInfo!!.teamAName
        findViewById<TextView>(R.id.txtFielder2).text = suggestedBattingOrder.matchInfo!!.teamBName

        // Built once; later calls keep the existing adapter and fragments and only reset the
        // caches below.
        if (!this::statesPagerAdapter.isInitialized) {
            setupBattingOrderTabs()
        }

        frgTeamASuggestedBatting = null
        frgTeamBSuggestedBatting = null
        initFragment(findViewById<WrapContentViewPager>(R.id.viewPager).currentItem)
    }

    /**
     * Rebuilds the batsman analysis pager with one fragment per team, titled from
     * liveMatchDetail's team names, so liveMatchDetail must be set.
     */
    private fun setupBatsmanAnalysisTabs() {
        batsmanAnalysisAdapter = CommonPagerAdapter(supportFragmentManager,2)

        batsmanAnalysisAdapter.addFragment(
            MatchBatsmanAnalysisFragmentKt(),
            liveMatchDetail!!.teamAScore!!.name!!
        )

        batsmanAnalysisAdapter.addFragment(
            MatchBatsmanAnalysisFragmentKt(),
            liveMatchDetail!!.teamBScore!!.name!!
        )

        // Both pages stay alive so updateBatsmanAnalysisFragment can reach either.
        findViewById<WrapContentViewPager>(R.id.viewPagerBatsmanAnalysis)!!.offscreenPageLimit = batsmanAnalysisAdapter.count
        findViewById<WrapContentViewPager>(R.id.viewPagerBatsmanAnalysis)!!.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout))
        )
        findViewById<WrapContentViewPager>(R.id.viewPagerBatsmanAnalysis)!!.adapter = batsmanAnalysisAdapter
        findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).tabGravity = TabLayout.GRAVITY_CENTER
        findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).visibility=View.VISIBLE
        findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).tabMode = TabLayout.MODE_FIXED
        findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).setupWithViewPager(findViewById<WrapContentViewPager>(R.id.viewPagerBatsmanAnalysis))

        // Added after setupWithViewPager, the same order the bowler analysis tabs use, while the
        // batting and bowling order tabs add it before.
        findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_green_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.white
                    ))
                    tv.setPadding(10, 10, 10, 10)
                }
                updateBatsmanAnalysisFragment(tab.position)

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_gray_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.black_text
                    ))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        for (i in 0 until findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).tabCount) {
            val tab = findViewById<TabLayout>(R.id.batsmanAnalysisTabLayout).getTabAt(i)
            if (tab != null) {
                tab.customView = batsmanAnalysisAdapter.getTabView(i, this)
            }
        }
    }

    /**
     * Shows the bowling order section and rebuilds its tabs with new fragments; tag 0 keeps the
     * scroll check from refetching it.
     */
    fun showBowlingOrderSection() {
        findViewById<LinearLayout>(R.id.layBowlingOrder).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBowlingOrder).tag = 0
        findViewById<TextView>(R.id.tvBowlingOrder).text = suggestedBowlingOrder.graphConfig!!.name


        findViewById<TextView>(R.id.txtFielder1Bowling).text = suggestedBowlingOrder.matchInfo!!.teamAName
        findViewById<TextView>(R.id.txtFielder2Bowling).text = suggestedBowlingOrder.matchInfo!!.teamBName

        setupBowlingOrderTabs()
        // Only page 0 is filled now; page 1 is filled when its tab is selected.
        setBowlingSuggestions(0)


    }

    private fun setupBowlingOrderTabs() {
        statesPagerAdapterBowler = CommonPagerAdapter(supportFragmentManager, 2)
        statesPagerAdapterBowler.addFragment(
            SuggestesBattingOrderFragmentKt(),
            suggestedBowlingOrder.matchInfo!!.teamAName!!
        )

        statesPagerAdapterBowler.addFragment(
            SuggestesBattingOrderFragmentKt(),
            suggestedBowlingOrder.matchInfo!!.teamBName!!
        )

        findViewById<WrapContentViewPager>(R.id.viewPagerBowling)!!.offscreenPageLimit = statesPagerAdapterBowler!!.count
        findViewById<WrapContentViewPager>(R.id.viewPagerBowling)!!.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById<TabLayout>(R.id.topBowlingTabLayout)
            )
        )
        findViewById<WrapContentViewPager>(R.id.viewPagerBowling)!!.adapter = statesPagerAdapterBowler
        findViewById<TabLayout>(R.id.topBowlingTabLayout).tabGravity = TabLayout.GRAVITY_CENTER
        findViewById<TabLayout>(R.id.topBowlingTabLayout).tabMode = TabLayout.MODE_FIXED


        // Same restyling as the batting tabs; selection fills the chosen page through
        // setBowlingSuggestions.
        findViewById<TabLayout>(R.id.topBowlingTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_green_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.white
                    ))
                    tv.setPadding(10, 10, 10, 10)
                }
                setBowlingSuggestions(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView != null) {
                    customView.setBackgroundResource(R.drawable.round_corner_gray_fill)

                    val tv = customView.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(
                        this@LiveMatchInsightsActivityKt,
                        R.color.black_text
                    ))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        findViewById<TabLayout>(R.id.topBowlingTabLayout).setupWithViewPager(findViewById<WrapContentViewPager>(R.id.viewPagerBowling))


        for (i in 0 until findViewById<TabLayout>(R.id.topBowlingTabLayout).tabCount) {
            val tab = findViewById<TabLayout>(R.id.topBowlingTabLayout).getTabAt(i)
            if (tab != null) {
                tab.customView = statesPagerAdapterBowler!!.getTabView(i, this)
            }
        }
    }


    /**
     * Fills the target-score panel from the values refreshScoreboard worked out. matchInning 2
     * hides the panel. Otherwise currentInning decides: inning 2 shows the real target and the
     * server's required rate in a read-only field, and any other inning, null included, lets the
     * user type a target from which a required rate is worked out.
     */
    private fun updateTargetScore(score: String, overPlayed: String, targetScore: String, crr: String, rrr: String, matchOvers: String) {
        if (liveMatchDetail.matchInning?.let { it == 2 } != true) {
            findViewById<TextView>(R.id.tvTargetScoreOvers).text = getString(R.string.total_overs, matchOvers)
            findViewById<TextView>(R.id.tvTargetScoreRun).text = score
            findViewById<TextView>(R.id.tvTargetScoreOverPlayed).text = "($overPlayed)"
            findViewById<TextView>(R.id.tvTargetScoreCRR).text = crr

            if (liveMatchDetail.currentInning?.let { it == 2 } != true) {
                findViewById<EditText>(R.id.edtTargetScore).isEnabled = true
                findViewById<TextView>(R.id.tvTargetScoreCRR).text = crr
                findViewById<TextView>(R.id.tvTargetScoreRRR).text = ""
                // setOnEditorActionListener replaces the previous listener, so the captured score,
                // match overs and overs played are those of the latest refresh.
                findViewById<EditText>(R.id.edtTargetScore).setOnEditorActionListener { view, actionId, event ->
                    onTargetScoreEditorAction(
                        score,
                        matchOvers,
                        overPlayed,
                        view,
                        actionId,
                        event
                    )
                }

                // Removes the watcher added by the previous call before adding one bound to the
                // new values.
                targetScoreWatcher?.let { findViewById<EditText>(R.id.edtTargetScore).removeTextChangedListener(it) }
                val targetWatcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable) {
                        // Re-read on each edit because liveMatchDetail may have been replaced by a
                        // newer message since the watcher was added.
                        if (liveMatchDetail.currentInning?.let { it == 2 } != true) {
                            // Empty text, or a target not above the current score, blanks the rate
                            // without an error while typing.
                            if (!Utils.isEmptyString(findViewById<EditText>(R.id.edtTargetScore).text.toString()) && score.toInt() < findViewById<EditText>(R.id.edtTargetScore).text.toString().toInt()) {
                                // other than innings 2
                                val totalBallRemain = Utils.getOverToBalls(matchOvers)
                                // Shadows the overPlayed parameter with its value converted to
                                // balls.
                                val overPlayed = Utils.getOverToBalls(overPlayed)
                                val totalBallRemaining = totalBallRemain - overPlayed // total ball remain to complete MATCH

                                // With no balls left, the error bar appears on every edit that
                                // passes the checks above.
                                if (totalBallRemaining > 0) {
                                    val ballRemainChasingTeam =
                                        totalBallRemaining // total ball remain to complete

                                    var requiredRunRate: Float
                                    val runNeedChasingTeam = findViewById<EditText>(R.id.edtTargetScore).text.toString().toInt() - score.toInt()
                                    // A target of 180 against a score of 100 gives 80 runs needed,
                                    // divided over the balls remaining by Utils.getRunRate and
                                    // rounded to two places.
                                    requiredRunRate = Utils.getRunRate(runNeedChasingTeam, ballRemainChasingTeam)

                                    findViewById<TextView>(R.id.tvTargetScoreRRR).text = requiredRunRate.roundToTwoDecimals().toString()
                                } else {
                                    findViewById<TextView>(R.id.tvTargetScoreRRR).text = ""
                                    showBottomErrorBar(this@LiveMatchInsightsActivityKt, getString(R.string.error_no_balls_left) + "-- 2")
                                }
                            } else {
                                findViewById<TextView>(R.id.tvTargetScoreRRR).text = ""
                            }
                        }
                    }
                }
                targetScoreWatcher = targetWatcher
                findViewById<EditText>(R.id.edtTargetScore).addTextChangedListener(targetWatcher)

                // Only inning 1 recomputes right away from text already in the field; innings such
                // as 3 or 4 wait for the next edit.
                if (liveMatchDetail.currentInning?.let { it == 1 } == true) {
                    if (!Utils.isEmptyString(findViewById<EditText>(R.id.edtTargetScore).text.toString()) && score.toInt() < findViewById<EditText>(R.id.edtTargetScore).text.toString().toInt()) {
                        // other than innings 2
                        val totalBallRemain = Utils.getOverToBalls(matchOvers)
                        val overPlayed = Utils.getOverToBalls(overPlayed)
                        val totalBallRemaining = totalBallRemain - overPlayed   //total ball remain to complete MATCH

                        if (totalBallRemaining > 0) {
                            val ballRemainChasingTeam =
                                totalBallRemaining// total ball remain to complete

                            val requiredRunRate: Float
                            val runNeedChasingTeam = findViewById<EditText>(R.id.edtTargetScore).text.toString().toInt() - score.toInt()
                            requiredRunRate = Utils.getRunRate(runNeedChasingTeam, ballRemainChasingTeam)

                            findViewById<TextView>(R.id.tvTargetScoreRRR).text = requiredRunRate.roundToTwoDecimals().toString()
                        } else {
                            findViewById<TextView>(R.id.tvTargetScoreRRR).text = ""
                        }
                    } else {
                        findViewById<TextView>(R.id.tvTargetScoreRRR).text = ""
                    }
                }
            } else {
                // Drops the background, minimum width and padding so the read-only target looks
                // like plain text next to the other values.
                findViewById<EditText>(R.id.edtTargetScore).setBackgroundResource(0)
                findViewById<EditText>(R.id.edtTargetScore).setText(targetScore)
                findViewById<EditText>(R.id.edtTargetScore).minEms = 0
                findViewById<EditText>(R.id.edtTargetScore).setPadding(0, 0, 0, 0)
                findViewById<EditText>(R.id.edtTargetScore).isEnabled = false
                findViewById<TextView>(R.id.tvTargetScoreRRR).text = rrr
                findViewById<TextView>(R.id.tvTargetScoreCRR).text = crr
            }
            // The target score config is only requested while targetScoreConfig is still unset.
            if (!this::targetScoreConfig.isInitialized) {
                // While targetScoreConfig stays unset, every refresh queues another target-score
                // request.
                getTargetScore()
            }
        } else {
            // matchInning 2 hides the target card; no method in this class makes it visible again.
            findViewById<CardView>(R.id.cardTargetScore).visibility = View.GONE
        }
    }

    /**
     * Tints the icon orange with no condition; onApplyFilter calls it after a fighting-total
     * filter is chosen, and nothing in this class removes the tint.
     */
    fun checkIsFilterApplied(imageView: SquaredImageView) {
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.orange), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Same wiring and order as the batsman analysis tabs, with the selection listener added after
     * setupWithViewPager.
     */
    private fun setupBowlerAnalysisTabs() {
        bowlerAnalysisAdapter = CommonPagerAdapter(
            supportFragmentManager,
            2
        )

        bowlerAnalysisAdapter.addFragment(MatchBowlerAnalysisFragmentKt(), liveMatchDetail!!.teamAScore!!.name!!)
        bowlerAnalysisAdapter.addFragment(MatchBowlerAnalysisFragmentKt(), liveMatchDetail!!.teamBScore!!.name!!)
        findViewById<WrapContentViewPager>(R.id.viewPagerBowlerAnalysis)!!.offscreenPageLimit = bowlerAnalysisAdapter.count
        findViewById<WrapContentViewPager>(R.id.viewPagerBowlerAnalysis)!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout)))
        findViewById<WrapContentViewPager>(R.id.viewPagerBowlerAnalysis)!!.adapter = bowlerAnalysisAdapter
        findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).tabGravity = TabLayout.GRAVITY_CENTER
        findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).tabMode = TabLayout.MODE_FIXED

        findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).setupWithViewPager(findViewById<WrapContentViewPager>(R.id.viewPagerBowlerAnalysis))

        findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val v = tab.customView
                if (v != null) {
                    v.setBackgroundResource(R.drawable.round_corner_green_fill)
                    val tv = v.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(this@LiveMatchInsightsActivityKt, R.color.white))
                    tv.setPadding(10, 10, 10, 10)
                }
                setBowlerAnalysisData(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val v = tab.customView
                if (v != null) {
                    v.setBackgroundResource(R.drawable.round_corner_gray_fill)
                    val tv = v.findViewById<TextView>(R.id.tvTabText)
                    tv.setTextColor(ContextCompat.getColor(this@LiveMatchInsightsActivityKt, R.color.black_text))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // use the adapter's custom view for each tab
        for (i in 0 until findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).tabCount) {
            val tab: TabLayout.Tab? = findViewById<TabLayout>(R.id.bowlerAnalysisTabLayout).getTabAt(i)
            // Replaces each generated tab with the adapter's custom view for that position.
            tab?.customView = bowlerAnalysisAdapter.getTabView(i, this)
        }
    }

    /**
     * Converts density-independent pixels to pixels with the display density; 16 dp on a density
     * of 2.0 gives 32 px.
     */
    fun dipToPixels(dipValue: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, resources.displayMetrics)

    /**
     * Icons are hidden before the permission check so the card drawn for sharing does not include
     * them; the share path shows them again.
     */
    private fun shareMatch() {
        setInsightIconsVisibility(false)
        checkPermissionAndShareLive()
        logLiveMatchInsightsAction(overPlayed, "share")
    }

    /**
     * Binds the best-batsman card per team, with adapter flags true, false.
     */
    fun showBestBatsman() {
        findViewById<CardView>(R.id.cardBestBatsman).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBestBatsman).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tvBestBatsmanTitle).text = topThreeBatsman.graphConfig!!.name
        findViewById<TextView>(R.id.tvTeamABestBatsmanTitle).text = topThreeBatsman.matchInfo!!.teamAName
        findViewById<TextView>(R.id.tvTeamBBestBatsmanTitle).text = topThreeBatsman.matchInfo!!.teamBName

        // A non-empty team list gets a new adapter on every call; an empty one shows the no-data
        // text.
        if (topThreeBatsman.graphDataBestBatsman!!.teamA!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamABestBatsman).visibility = View.VISIBLE
            bestBatsmanAdapterTeamA = TopThreeBatsmanAdapter(
                this@LiveMatchInsightsActivityKt,
                R.layout.raw_top_player,
                topThreeBatsman.graphDataBestBatsman!!.teamA!!,
                true,
                false
            )
            findViewById<RecyclerView>(R.id.recycleTeamABestBatsman).adapter = bestBatsmanAdapterTeamA
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamABestBatsman).visibility = View.VISIBLE
        }

        if (topThreeBatsman.graphDataBestBatsman!!.teamB!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamBBestBatsman).visibility = View.VISIBLE
            bestBatsmanAdapterTeamB = TopThreeBatsmanAdapter(
                this@LiveMatchInsightsActivityKt,
                R.layout.raw_top_player,
                topThreeBatsman.graphDataBestBatsman!!.teamB!!,
                true,
                false
            )
            findViewById<RecyclerView>(R.id.recycleTeamBBestBatsman).adapter = bestBatsmanAdapterTeamB
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamBBestBatsman).visibility = View.VISIBLE
        }
    }

    /**
     * Queues the actual batting order request with a progress dialog handed to its callback.
     */
    private fun fetchActualBattingOrder() {
        val dialog: Dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "get_live_actual_batting_order_insights",
            NorviRex.apiClient.getLiveActualBattingOrder(Utils.udid(this), NorviRex.getApp().accessToken, matchId),
            ActualBattingOrderDataCallback(dialog, this)
        )
    }


    /*Best bowler for team A and team B*/

    fun showBestBowlerSection() {
        // Best-bowler card, built like the best-batsman card but with both adapter flags false.
        findViewById<CardView>(R.id.cardBestBowler).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBestBowler).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBestBowlerTitle).text =
            topThreeBowler.graphConfig!!.name
        findViewById<TextView>(R.id.tvTeamABestBowlerTitle).text =
            topThreeBowler.matchInfo!!.teamAName
        findViewById<TextView>(R.id.tvTeamBBestBowlerTitle).text =
            topThreeBowler.matchInfo!!.teamBName
        if (topThreeBowler.graphDataBestBatsman!!.teamA!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamABestBowler).visibility = View.VISIBLE

            bestBowlerAdapterTeamA = TopThreeBatsmanAdapter(
                this,
                R.layout.raw_top_player,
                topThreeBowler.graphDataBestBatsman!!.teamA!!,
                false,
                false
            )

            findViewById<RecyclerView>(R.id.recycleTeamABestBowler).adapter =
                bestBowlerAdapterTeamA
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamABestBowler).visibility = View.VISIBLE
        }

        if (topThreeBowler.graphDataBestBatsman!!.teamB!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamBBestBowler).visibility = View.VISIBLE
            bestBowlerAdapterTeamB = TopThreeBatsmanAdapter(
                this,
                R.layout.raw_top_player,
                topThreeBowler.graphDataBestBatsman!!.teamB!!,
                false,
                false
            )
            findViewById<RecyclerView>(R.id.recycleTeamBBestBowler).adapter =
                bestBowlerAdapterTeamB
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamBBestBowler).visibility = View.VISIBLE
        }
    }


    /**
     * Requests batsman analysis for both teams by their score ids; it uses the same request tag
     * string as loadBowlerAnalysis.
     */
    fun getBatsmanAnalysisData() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "get_suggested_batting_order_insights",
            NorviRex.apiClient.getBatsmanAnalysisData(
                Utils.udid(this),
                NorviRex.getApp().accessToken, matchId,
                liveMatchDetail.teamAScore!!.id!!, liveMatchDetail.teamBScore!!.id!!
            ),
            BatsmanAnalysisDataCallback(dialog, this)
        )
    }

    /**
     * Turns fightingTotal.filterData.overs into dialog labels in index order, so the index the
     * dialog returns maps straight back to the overs list in onApplyFilter. A value of -1 becomes
     * the two-innings label: overs 20, 10, -1 give the labels 20, 10 and the two-innings text.
     */
    fun loadOversFilters() {
        if (filterList == null) {
            filterList = ArrayList()
        }
        filterList?.let {
            // Only filled while empty, so repeated calls add no duplicates.
            if (it.size == 0) {
                for (i in fightingTotal.filterData!!.overs!!.indices) {
                    if (fightingTotal.filterData!!.overs!![i] == -1)
                        it.add(FilterModel(getString(R.string.two_inning), false))
                    else
                        it.add(
                            FilterModel(
                                fightingTotal.filterData!!.overs!![i].toString(),
                                false
                            )
                        )
                }
            }
        }
    }

    /**
     * Builds a centred text paint with a typeface loaded from the given assets path; centred
     * alignment makes drawText's x the middle of the text.
     */
    fun getPaint(color: Int, fontSize: Float, typefaceName: String):Paint{
        // Loads the typeface again on each call; each bitmap build calls this twice.
        val typeface = Typeface.createFromAsset(assets, typefaceName)
        val textPaint = Paint()
        textPaint.color = ContextCompat.getColor(this, color)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.typeface = typeface
        textPaint.textSize = fontSize
        return textPaint
    }
    /**
     * Requests bowler analysis for both teams by their score ids, so liveMatchDetail must be set.
     */
    private fun loadBowlerAnalysis() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_suggested_batting_order_insights", NorviRex.apiClient.getBowlerAnalysisData(Utils.udid(this),NorviRex.getApp().accessToken, matchId,liveMatchDetail!!.teamAScore!!.id!!,liveMatchDetail!!.teamBScore!!.id!!), BowlerAnalysisDataCallback(dialog,this))
    }


    /**
     * Wicket-taking bowler card; the title views use the app's own TextView class, and both
     * adapters get false as their last argument.
     */
    fun showWicketTakingBowlers() {
        findViewById<CardView>(R.id.cardWicketTackingBowlers).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layWicketTackingBowlers).visibility = View.VISIBLE
        findViewById<com.norvirex.android.view.TextView>(R.id.tvWicketTackingBowlersTitle).text = wicketTaickingBowlers.graphConfig!!.name
        findViewById<com.norvirex.android.view.TextView>(R.id.tvTeamAWicketTackingBowlersTitle).text = wicketTaickingBowlers.matchInfo!!.teamAName
        findViewById<com.norvirex.android.view.TextView>(R.id.tvTeamBWicketTackingBowlersTitle).text = wicketTaickingBowlers.matchInfo!!.teamBName

        //team A
        if (wicketTaickingBowlers.graphDataBestBatsman!!.teamA!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamAWicketTackingBowlers).visibility = View.VISIBLE
            wicketTaikingBowlersAdapterTeamA = AttackingPlayerAdapter(
                this@LiveMatchInsightsActivityKt,
                R.layout.raw_attacking_player,  wicketTaickingBowlers.graphDataBestBatsman!!.teamA!!, false
            )
            findViewById<RecyclerView>(R.id.recycleTeamAWicketTackingBowlers).adapter =wicketTaikingBowlersAdapterTeamA
        } else {
            //no data
            findViewById<com.norvirex.android.view.TextView>(R.id.tvNotDataTeamAWicketTaicking).visibility = View.VISIBLE
        }

        //team B
        if (wicketTaickingBowlers.graphDataBestBatsman!!.teamB!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamBWicketTackingBowlers).visibility = View.VISIBLE
            wicketTaikingBowlersAdapterTeamB = AttackingPlayerAdapter(
                this@LiveMatchInsightsActivityKt,
                R.layout.raw_attacking_player,  wicketTaickingBowlers.graphDataBestBatsman!!.teamB!!,false
            )
            findViewById<RecyclerView>(R.id.recycleTeamBWicketTackingBowlers).adapter =wicketTaikingBowlersAdapterTeamB
        } else {
            //no data
            findViewById<com.norvirex.android.view.TextView>(R.id.tvNotDataTeamBWicketTaicking).visibility = View.VISIBLE
        }
    }
    /**
     * Reloads the fighting total for an overs filter; onApplyFilter passes the overs value as
     * text, such as 20, or -1 for the two-innings choice.
     */
    fun loadFightingTotal(teamName: String) {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_fighting_total_insights", NorviRex.apiClient.getLiveFightingTotal(Utils.udid(this),NorviRex.getApp().accessToken, matchId,teamName), FightingTotalCallback(dialog,this))
    }


    /**
     * Granularity 1 keeps x labels on whole overs.
     */
    private fun styleXAxis(xAxis: XAxis) {
        xAxis.typeface = typeface
        xAxis.textSize = 12f
        xAxis.granularity = 1f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = resources.getColor(R.color.color_72797f)
        xAxis.axisLineColor = resources.getColor(R.color.dark_gray)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
    }


    /**
     * Pushes batting-order data to the page at position, once per cache reset. The model is the
     * actual order when swapBattingOrder is true and the suggested one otherwise; page 0 gets team
     * A's list and id, page 1 team B's.
     */
    fun initFragment(position: Int) {
        System.out.println(" position "+  position)
        val f = statesPagerAdapter.getFragment(position)
        if (position == 0 && f is SuggestesBattingOrderFragmentKt) {
            // If the fragment is not yet attached, the cache is still set, so that page gets no
            // data until a show method clears the cache.
            if (frgTeamASuggestedBatting == null) {
                frgTeamASuggestedBatting = statesPagerAdapter.getFragment(position) as SuggestesBattingOrderFragmentKt?
                if (frgTeamASuggestedBatting != null && frgTeamASuggestedBatting!!.activity != null) {

                    if (swapBattingOrder) {
                        frgTeamASuggestedBatting!!.setData(
                            actualSuggestedBattingOrder.graphDataSuggestedBatting!!.teamA,
                            actualSuggestedBattingOrder.graphConfig!!.titles,
                            actualSuggestedBattingOrder.matchInfo!!.teamAId!!,
                            liveMatchDetail,
                            swapBattingOrder
                        )
                    } else {
                        frgTeamASuggestedBatting!!.setData(
                            suggestedBattingOrder.graphDataSuggestedBatting!!.teamA,
                            suggestedBattingOrder.graphConfig!!.titles,
                            suggestedBattingOrder.matchInfo!!.teamAId!!,
                            liveMatchDetail,
                            swapBattingOrder
                        )
                    }
                }
            }
        } else if (position == 1 && f is SuggestesBattingOrderFragmentKt) {
            if (frgTeamBSuggestedBatting == null) {
                frgTeamBSuggestedBatting = statesPagerAdapter.getFragment(position) as SuggestesBattingOrderFragmentKt?
                if (frgTeamBSuggestedBatting != null && frgTeamBSuggestedBatting!!.activity != null) {
                    if (swapBattingOrder) {
                        frgTeamBSuggestedBatting!!.setData(
                            actualSuggestedBattingOrder.graphDataSuggestedBatting!!.teamB,
                            actualSuggestedBattingOrder.graphConfig!!.titles,
                            actualSuggestedBattingOrder.matchInfo!!.teamBId!!,
                            liveMatchDetail,
                            swapBattingOrder
                        )
                    } else {
                        frgTeamBSuggestedBatting!!.setData(
                            suggestedBattingOrder.graphDataSuggestedBatting!!.teamB,
                            suggestedBattingOrder.graphConfig!!.titles,
                            suggestedBattingOrder.matchInfo!!.teamBId!!,
                            liveMatchDetail,
                            swapBattingOrder
                        )
                    }
                }
            }
        }
    }


    /**
     * Builds one team line in the team colour, without value labels, width 2, with black circles
     * of radius 3 at each point.
     */
    private fun createLineDataSet(values: ArrayList<Entry>, title: String, color: Int): LineDataSet {
        val lineDataSet = LineDataSet(values, title)
        lineDataSet.setDrawValues(false)
        lineDataSet.color = color
        lineDataSet.setCircleColor(Color.BLACK)
        lineDataSet.lineWidth = 2f
        lineDataSet.circleRadius = 3f
        lineDataSet.setDrawCircles(true)
        return lineDataSet
    }


    /**
     * Left axis starts at 0 and steps by whole runs, with up to 8 labels that are not forced and
     * 15 percent headroom above the top value.
     */
    private fun styleYAxis(yAxis: YAxis) {
        yAxis.typeface = typeface
        yAxis.setLabelCount(8, false)
        yAxis.textSize = 12f
        yAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        yAxis.spaceTop = 15f
        yAxis.gridColor = resources.getColor(R.color.dark_gray)
        yAxis.setDrawGridLines(true)
        yAxis.textColor = resources.getColor(R.color.color_72797f)
        yAxis.axisMinimum = 0f
        yAxis.granularity = 1f
        yAxis.axisLineColor = resources.getColor(R.color.dark_gray)
        yAxis.setDrawAxisLine(true)
    }


    /**
     * Loads the player insight cards: the top three batsmen and bowlers, the wicket-taking
     * bowlers, the attacking batsmen and the bowlers to attack.
     */
    fun getMatchInsights() {
        // Queues five requests at once, each with its own progress dialog and callback holding
        // this activity.
        val udid = Utils.udid(this)
        val token = NorviRex.getApp().accessToken
        ApiCallManager.enqueue("get_top_three_batsman", NorviRex.apiClient.getLiveTopThreeBatsman(udid, token, matchId),
            Top3BatsmanCallback().also { it.activity = this; it.dialog = Utils.showProgress(this, true) })
        ApiCallManager.enqueue("get_top_three_bowling", NorviRex.apiClient.getLiveTopThreeBowler(udid, token, matchId),
            Top3BowlerCallback().also { it.activity = this; it.dialog = Utils.showProgress(this, true) })
        ApiCallManager.enqueue("get_wicket_tacking_bowlers", NorviRex.apiClient.getLiveWicketTakingBowlers(udid, token, matchId),
            WicketTackingBowlerCallback().also { it.activity = this; it.dialog = Utils.showProgress(this, true) })
        ApiCallManager.enqueue("get_attacking_batsman", NorviRex.apiClient.getLiveAttackingBatsman(udid, token, matchId),
            AttackingBatsmanCallback().also { it.insightsActivity = this; it.progressDialog = Utils.showProgress(this, true) })
        ApiCallManager.enqueue("get_manageable_bowlers", NorviRex.apiClient.getLiveManageableBowlers(udid, token, matchId),
            ManageableBowlerCallback().also { it.insightsActivity = this; it.progressDialog = Utils.showProgress(this, true) })
    }

    /**
     * Shared start for the two-action dialogs used by the info and permission-rationale flows.
     */
    private fun builder() = DialogTwoAction.Builder(this)

    /**
     * Queues the match detail request with a progress dialog for its callback.
     */
    private fun loadMatchDetail() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_live_match_detail", NorviRex.apiClient.getLiveMatchDetail(Utils.udid(this),NorviRex.getApp().accessToken, matchId), MatchDetailCallback(dialog,this))
    }


    /**
     * Shares the card in shareView as an image; the icons come back once the sheet is requested,
     * or after any exception.
     */
    fun shareLiveInsights() {
        try {
            // The bitmap is built here, before the sheet shows, while the icons are still hidden.
            val shareFragment = ShareBottomSheetFragment.newInstance(createLiveInsightsBitmap())
            val bundle = Bundle()
            bundle.putString("extra_share_type", "image/*")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", shareText)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", "Live Match Insights")
            bundle.putString("extra_share_content_name", overPlayed)
            shareFragment.arguments = bundle

            shareFragment.show(supportFragmentManager, shareFragment.tag)
            setInsightIconsVisibility(true)
        } catch (e: Exception) {
            e.printStackTrace()
            setInsightIconsVisibility(true)
        }
    }

    /**
     * Filter dialog callback; only type "0", compared without case, is acted on. filter must be
     * non-null and a valid index into fightingTotal.filterData.overs, because the overs value at
     * that index is sent with the new fighting-total request.
     */
    override fun onApplyFilter(filter: Int?, type: String?) {
        if (type.equals("0", true)) {
            selectedFilter = filter!!
            checkIsFilterApplied(findViewById<SquaredImageView>(R.id.ivFilterFightingTotal))
            loadFightingTotal(fightingTotal.filterData!!.overs!![filter].toString())
        }
    }

    /**
     * The callback shows the comparison and then loads the fighting total, on success and on error
     * alike.
     */
    fun fetchOverWiseRunComparison() {
        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "get_over_wise_run_comparision",
            NorviRex.apiClient.getOverWiseRunComparision(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                matchId
            ),
            OverWiseRunComparisionDataCallback(progressDialog, this)
        )
    }

    /**
     * Same as shareLiveInsights, but the image comes from the analysis fragment chosen by the
     * share click and the content type names upcoming insights.
     */
    fun shareUpcomingInsights() {
        try {
            val shareFragment = ShareBottomSheetFragment.newInstance(createUpcomingInsightsBitmap())
            val bundle = Bundle()
            bundle.putString("extra_share_type", "image/*")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", shareText)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", "Upcoming Match Insights")
            bundle.putString("extra_share_content_name", overPlayed)
            shareFragment.arguments = bundle

            shareFragment.show(supportFragmentManager, shareFragment.tag)
            setInsightIconsVisibility(true)
        } catch (e: Exception) {
            e.printStackTrace()
            setInsightIconsVisibility(true)
        }
    }

    /**
     * Stacks the analysis fragment's views into one image: logo, title strip, player name view,
     * wagon view, then the two optional views and the link strip. Views come from the batsman
     * fragment when it is set, otherwise from the bowler one. Any exception, such as from a null
     * view, is caught, the icons are restored and null is returned.
     */
    fun createUpcomingInsightsBitmap(): Bitmap? {
        try {
            val nameView: View? = if (thirdBatsmanAnalysisFragment != null) {
                thirdBatsmanAnalysisFragment?.playerNameView
            } else {
                thirdBowlerAnalysisFragment?.playerNameView
            }
            val wagonView: View? = if (thirdBatsmanAnalysisFragment != null) {
                thirdBatsmanAnalysisFragment?.wagonView
            } else {
                thirdBowlerAnalysisFragment?.wagonView
            }
            val spaceVsSpinView: View? = if (thirdBatsmanAnalysisFragment != null) {
                thirdBatsmanAnalysisFragment?.spaceVsSpinView
            } else {
                thirdBowlerAnalysisFragment?.spaceVsSpinView
            }
            val bowlingOptionView: View? = if (thirdBatsmanAnalysisFragment != null) {
                thirdBatsmanAnalysisFragment?.bowlingOptionView
            } else {
                thirdBowlerAnalysisFragment?.bowlingOptionView
            }


            // The name view sets the width of the whole image; the other parts are placed against
            // it.
            val bitmap: Bitmap = Bitmap.createBitmap(
                nameView!!.width, nameView.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // The logo is decoded from resources on every call.
            val bg = BitmapFactory.decodeResource(
                resources,
                R.drawable.norvirex_logo_white
            )

            nameView.draw(canvas)

            val bitmapWagon: Bitmap = Bitmap.createBitmap(
                wagonView!!.width, wagonView.height,
                Bitmap.Config.ARGB_8888
            )
            val canvasBitmapWagon = Canvas(bitmapWagon)

            wagonView.draw(canvasBitmapWagon)

            var spaceVsSpin: Bitmap? = null
            // A view of zero height is left out of the image; a null view makes the !! throw and
            // ends in the catch below.
            if ((spaceVsSpinView?.height!!) > 0) {
                spaceVsSpin = Bitmap.createBitmap(
                    spaceVsSpinView.width, spaceVsSpinView.height,
                    Bitmap.Config.ARGB_8888
                )
                val canvasBitmapSpaceVsSpin = Canvas(spaceVsSpin)

                spaceVsSpinView.draw(canvasBitmapSpaceVsSpin)
            }

            var bowlingOption: Bitmap? = null
            if ((bowlingOptionView?.height!!) > 0) {
                bowlingOption = Bitmap.createBitmap(
                    bowlingOptionView.width, bowlingOptionView.height,
                    Bitmap.Config.ARGB_8888
                )
                val canvasBitmapBowlingOption = Canvas(bowlingOption)

                bowlingOptionView.draw(canvasBitmapBowlingOption)
            }

            // 80-pixel strip with the website text centred at a baseline of y 30.
            val websiteLink = Bitmap.createBitmap(canvas.width, 80, Bitmap.Config.ARGB_8888)
            val canvasWebsiteLink = Canvas(websiteLink)
            val typeface = getString(R.string.font_sourcesans_pro_regular)
            val paint = getPaint(R.color.white, 40f, typeface)
            canvasWebsiteLink.drawText(
                getString(R.string.website_link),
                (canvasWebsiteLink.width / 2).toFloat(),
                30f,
                paint
            )

            // 120-pixel dark strip with the insights title at baseline y 70, sized like the
            // on-screen tvBattingOrder title.
            val menuName = Bitmap.createBitmap(canvas.width, 120, Bitmap.Config.ARGB_8888)
            val canvasMenuName = Canvas(menuName)
            canvasMenuName.drawColor(ContextCompat.getColor(this, R.color.dark_gray))
            val size: Float = findViewById<TextView>(R.id.tvBattingOrder).textSize
            val semiBold = getString(R.string.font_sourcesans_pro_semibold)
            val paintTitle = getPaint(R.color.white, size, semiBold)
            canvasMenuName.drawText(
                getString(R.string.menu_match_insight),
                (canvasWebsiteLink.width / 2).toFloat(),
                70f,
                paintTitle
            )


            val heightBowlingOption = if (bowlingOption != null) (bowlingOption.height) else 0
            val heightSpaceVsSpin = if (spaceVsSpin != null) (spaceVsSpin.height) else 0
            // The height is the sum of all parts; the gaps added while drawing are not part of it.
            val cs = Bitmap.createBitmap(
                bitmap.width,
                bitmapWagon.height +
                        bitmap.height +
                        heightSpaceVsSpin +
                        heightBowlingOption +
                        bg.height +
                        websiteLink.height +
                        menuName.height,
                Bitmap.Config.ARGB_8888
            )

            val comboCanvas = Canvas(cs)
            comboCanvas.drawColor(ContextCompat.getColor(this, R.color.dark_bold_text))
            comboCanvas.drawBitmap(
                bg, (bitmap.width / 2 - bg.width / 2).toFloat(), 10f,
                null
            )
            // With a 100-pixel logo drawn at y 10, the title strip goes at y 125 and the name view
            // at 100 + 120 + 10 = 230.
            comboCanvas.drawBitmap(
                menuName, 0f, bg.height + 25f,
                null
            )
            comboCanvas.drawBitmap(
                bitmap, 0f, bg.height.toFloat() + menuName.height.toFloat() + 10,
                null
            )
            // The wagon view is centred against the name view and placed right after it; with a
            // 200-pixel name view in the example above it starts at y 430.
            comboCanvas.drawBitmap(
                bitmapWagon,
                (bitmap.width / 2 - bitmapWagon.width / 2).toFloat(),
                bitmap.height + menuName.height.toFloat() + bg.height.toFloat() + 10.toFloat(),
                null
            )

            if (spaceVsSpin != null)
                comboCanvas.drawBitmap(
                    spaceVsSpin,
                    0f,
                    bg.height.toFloat() + menuName.height.toFloat()
                            + bitmap.height.toFloat() + bitmapWagon.height.toFloat() + 10.toFloat(),
                    null
                )

            if (bowlingOption != null)
                comboCanvas.drawBitmap(
                    bowlingOption,
                    0f,
                    bg.height.toFloat() + menuName.height.toFloat()
                            + bitmap.height.toFloat() + bitmapWagon.height.toFloat() + heightSpaceVsSpin.toFloat(),
                    null
                )

            comboCanvas.drawBitmap(
                websiteLink,
                0f,
                bg.height.toFloat() + menuName.height.toFloat()
                        + bitmap.height.toFloat() + bitmapWagon.height.toFloat() + heightSpaceVsSpin.toFloat()
                        + heightBowlingOption.toFloat()
                        + 25f,
                null
            )

            return cs
        } catch (e: Exception) {
            e.printStackTrace()
            setInsightIconsVisibility(true)
        }
        // Reached only after an exception.
        return null
    }

    /**
     * Shares without asking before Android 6.0 or when write access is already granted; otherwise
     * it marks an analysis share as pending and shows the permission dialog, whose handler
     * requests code 102.
     */
    fun checkPermissionAndShareUpcoming() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        ) {   // Android version is lesser than 6.0 or the permission is already granted.
            shareUpcomingInsights()
        } else {
            shareAnalysisPending = true
            val listener = View.OnClickListener { view -> onPermissionDialogClick(view) }
            Utils.showNewPermission(
                this, R.drawable.files_graphic,
                getString(R.string.permission_title),
                getString(R.string.file_permission_msg),
                getString(R.string.im_ok),
                getString(R.string.not_now),
                listener,
                false
            )
        }
    }

    /**
     * Draws shareView with the logo above it, a title strip, and the link strip below; an unset
     * shareView or any other exception ends in the catch, which restores the icons and returns
     * null.
     */
    fun createLiveInsightsBitmap(): Bitmap? {
        try {
            val bitmap: Bitmap = Bitmap.createBitmap(
                shareView.width, shareView.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val bg = BitmapFactory.decodeResource(
                resources,
                R.drawable.norvirex_logo_white
            )

            // Draws the card as it is at this moment, minus the icons hidden by shareMatch.
            shareView.draw(canvas)


            val websiteLink = Bitmap.createBitmap(canvas.width, 80, Bitmap.Config.ARGB_8888)
            val canvasWebsiteLink = Canvas(websiteLink)
            val typeface = getString(R.string.font_sourcesans_pro_regular)
            val paint = getPaint(R.color.white, 40f, typeface)
            canvasWebsiteLink.drawText(
                getString(R.string.website_link),
                (canvasWebsiteLink.width / 2).toFloat(),
                30f,
                paint
            )

            val menuName = Bitmap.createBitmap(canvas.width, 120, Bitmap.Config.ARGB_8888)
            val canvasMenuName = Canvas(menuName)
            canvasMenuName.drawColor(ContextCompat.getColor(this, R.color.dark_gray))
            val size: Float = findViewById<TextView>(R.id.tvBattingOrder).textSize
            val semiBold = getString(R.string.font_sourcesans_pro_semibold)
            val paintTitle = getPaint(R.color.white, size, semiBold)
            canvasMenuName.drawText(
                getString(R.string.menu_match_insight),
                (canvasWebsiteLink.width / 2).toFloat(),
                70f,
                paintTitle
            )


            // A 600-pixel card and a 100-pixel logo give 600 + 100 + 80 + 120 = 900 pixels of
            // height.
            val cs = Bitmap.createBitmap(
                bitmap.width,
                bitmap.height +
                        bg.height +
                        websiteLink.height +
                        menuName.height,
                Bitmap.Config.ARGB_8888
            )

            val comboCanvas = Canvas(cs)
            comboCanvas.drawColor(ContextCompat.getColor(this, R.color.dark_bold_text))
            comboCanvas.drawBitmap(
                bg,
                (bitmap.width / 2 -
                        bg.width / 2).toFloat(), 10f,
                null
            )
            comboCanvas.drawBitmap(
                menuName, 0f, bg.height + 25f,
                null
            )
            // With the 100-pixel logo, the card starts at 100 + 120 + 10 = 230.
            comboCanvas.drawBitmap(
                bitmap, 0f, bg.height + menuName.height + 10f,
                null
            )


            comboCanvas.drawBitmap(
                websiteLink,
                0f,
                bg.height.toFloat()
                        + menuName.height.toFloat() +
                        bitmap.height
                        + 25,
                null
            )

            return cs
        } catch (e: Exception) {
            e.printStackTrace()
            setInsightIconsVisibility(true)

        }
        return null
    }

    /**
     * The callback shows the suggested batting order.
     */
    fun fetchSuggestedBattingOrder() {
        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "get_live_suggested_batting_order_insights", NorviRex.apiClient.getLiveSuggestedBattingOrder(
                Utils.udid(this), NorviRex.getApp().accessToken,
                matchId
            ), SuggestedBattingOrderDataCallback(progressDialog, this)
        )
    }

    /**
     * Card share counterpart: clears the pending analysis flag so the permission result resumes
     * shareLiveInsights.
     */
    fun checkPermissionAndShareLive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        ) {   // Android version is lesser than 6.0 or the permission is already granted.
            shareLiveInsights()
        } else {
            shareAnalysisPending = false
            val listener = View.OnClickListener { view -> onPermissionRationaleClick(view) }
            Utils.showNewPermission(
                this, R.drawable.files_graphic,
                getString(R.string.permission_title),
                getString(R.string.file_permission_msg),
                getString(R.string.im_ok),
                getString(R.string.not_now),
                listener,
                false
            )
        }
    }

    /**
     * Only delegates; the up button reaches it after setting RESULT_OK.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }


    // Handles the info, share, filter, swap, video and pager buttons of the insight cards.
    override fun onClick(v: View?) {
        // A null view throws here; ids with no branch do nothing.
        when (v!!.id) {
            // Video buttons open the help video from the start only when the config has one; an
            // empty value does nothing. The model must be loaded, as there is no initialisation
            // check.
            R.id.ivVideoBatsmanAnalysis -> {
                if (!Utils.isEmptyString(batsmanAnalysis.graphConfig!!.helpVideo)) {
                    val intent =
                        Intent(this@LiveMatchInsightsActivityKt, VideoYouTubePlayerActivity::class.java)
                    intent.putExtra("extra_video_id", batsmanAnalysis.graphConfig!!.helpVideo)
                    intent.putExtra("video_seek_seconds", 0)
                    startActivity(intent)
                    logLiveMatchInsightsAction(batsmanAnalysis?.let { it?.graphConfig?.let { it.name } },"video")
                }
            }
            R.id.ivVideoBowlerAnalysis -> {
                if (!Utils.isEmptyString(bowlerAnalysis.graphConfig!!.helpVideo)) {
                    val intent =
                        Intent(this@LiveMatchInsightsActivityKt, VideoYouTubePlayerActivity::class.java)
                    intent.putExtra("extra_video_id", bowlerAnalysis.graphConfig!!.helpVideo)
                    intent.putExtra("video_seek_seconds", 0)
                    startActivity(intent)
                    logLiveMatchInsightsAction(bowlerAnalysis?.let { it?.graphConfig?.let { it.name } },"video")
                }
            }
            // The team header texts are a second way to switch the batting-order page; the bowling
            // ones below do the same for their pager.
            R.id.txtFielder1 -> {
                findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPager)!!.currentItem = 0
            }
            // Each card share sets the view to draw, the share text and the name before
            // shareMatch, which reads them through the capture and the share bundle.
            R.id.ivShareOverComparision -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardOverComparision)
                shareText = overWiseRunComparision.graphConfig!!.shareText
                overPlayed = overWiseRunComparision.graphConfig!!.name
                shareMatch()
            }
            R.id.ivInfoOverComparision -> {
                // Info branches tied to a model check isInitialized so taps before the data
                // arrives do nothing; the share branches have no such check and need their model
                // loaded.
                if (this::overWiseRunComparision.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoOverComparision),
                        msg = overWiseRunComparision.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(overWiseRunComparision?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.txtFielder2 -> {
                findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPager)!!.currentItem = 1
            }
            R.id.ivInfoTargetScore -> {
                if (this::targetScoreConfig.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoTargetScore),
                        msg = targetScoreConfig.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(targetScoreConfig?.name,"info")
                }
            }
            R.id.ivInfoFightingTotal -> {
                if (this::fightingTotal.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoFightingTotal),
                        msg = fightingTotal.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(fightingTotal?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.ivShareWicketTackingBowlers -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardWicketTackingBowlers)
                shareText = wicketTaickingBowlers.graphConfig!!.shareText
                overPlayed = wicketTaickingBowlers.graphConfig!!.name
                shareMatch()
            }
            R.id.ivShareBowlingOrder -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardBowlingOrder)
                shareText = suggestedBowlingOrder.graphConfig!!.shareText
                overPlayed = suggestedBowlingOrder.graphConfig!!.name
                shareMatch()
            }
            R.id.ivShareBowlersToAttack -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardBowlersToAttack)
                shareText = manageableBowler.graphConfig!!.shareText
                overPlayed = manageableBowler.graphConfig!!.name
                shareMatch()
            }
            R.id.ivInfoWicketTackingBowlers -> {
                if (this::wicketTaickingBowlers.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoWicketTackingBowlers),
                        msg = wicketTaickingBowlers.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(wicketTaickingBowlers?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.txtFielder1Bowling -> {
                findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPagerBowling)!!.currentItem = 0
            }
            R.id.ivInfoBestBatsman -> {
                if (this::topThreeBatsman.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBestBatsman),
                        msg = topThreeBatsman.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(topThreeBatsman?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.ivInfoBestBowler -> {
                if (this::topThreeBowler.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBestBowler),
                        msg = topThreeBowler.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(topThreeBowler?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            // Analysis shares draw fragment views rather than shareView: the fragment on the
            // current page is taken from the adapter and the upcoming-style share path is used.
            R.id.ivShareBatsmanAnalysis -> {
                shareText = batsmanAnalysis.graphConfig!!.shareText
                overPlayed = batsmanAnalysis.graphConfig!!.name
                // Clearing the bowler field makes createUpcomingInsightsBitmap read from the
                // batsman fragment.
                thirdBowlerAnalysisFragment =null
                thirdBatsmanAnalysisFragment = batsmanAnalysisAdapter.getFragment(findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPagerBatsmanAnalysis).currentItem) as MatchBatsmanAnalysisFragmentKt?
                checkPermissionAndShareUpcoming()
                logLiveMatchInsightsAction(overPlayed,"share")
            }
            R.id.ivShareBestBowler -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardBestBowler)
                shareText = topThreeBowler.graphConfig!!.shareText
                overPlayed =topThreeBowler.graphConfig!!.name
                shareMatch()
            }
            // Flips the mode first, then fetches the model for the new mode.
            R.id.ivSwapBattingOrder -> {
                this.swapBattingOrder = !this.swapBattingOrder
                if (this.swapBattingOrder) {
                    fetchActualBattingOrder()
                } else {
                    fetchSuggestedBattingOrder()
                }
            }
            R.id.ivShareBowlerAnalysis -> {
                shareText = bowlerAnalysis.graphConfig!!.shareText
                overPlayed = bowlerAnalysis.graphConfig!!.name
                thirdBatsmanAnalysisFragment = null
                thirdBowlerAnalysisFragment = bowlerAnalysisAdapter.getFragment(findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPagerBowlerAnalysis).currentItem) as MatchBowlerAnalysisFragmentKt?
                checkPermissionAndShareUpcoming()
                logLiveMatchInsightsAction(overPlayed,"share")
            }
            R.id.ivInfoAttackingBatsman -> {
                if (this::attackingBatsman.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoAttackingBatsman),
                        msg = attackingBatsman.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(attackingBatsman?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.ivShareFightingTotal -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardFightingTotal)
                shareText = fightingTotal.graphConfig!!.shareText
                overPlayed =fightingTotal.graphConfig!!.name
                shareMatch()
            }
            R.id.ivInfoBowlingOrder -> {
                if (this::suggestedBowlingOrder.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBowlingOrder),
                        msg = suggestedBowlingOrder.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(suggestedBowlingOrder?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.txtFielder2Bowling -> {
                findViewById<WrapContentViewPager>(com.norvirex.norvirex.R.id.viewPagerBowling)!!.currentItem = 1
            }
            R.id.ivShareAttackingBatsman -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardAttackingBatsman)
                shareText = attackingBatsman.graphConfig!!.shareText
                overPlayed =attackingBatsman.graphConfig!!.name
                shareMatch()
            }
            R.id.ivShareTargetScore -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardTargetScore)
                shareText = targetScoreConfig.shareText
                overPlayed = targetScoreConfig.name
                shareMatch()
            }
            // overPlayed is left as it was, so the content name and the log carry whatever card
            // name an earlier share set, or null.
            R.id.ivShareQuickInsights -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardQuickInsights)
                shareText = "Here are the quick insights"
                shareMatch()
            }
            // The batting order card shares the text and name of the model currently on screen.
            R.id.ivShareBattingOrder -> {
                shareView = findViewById<CardView>(com.norvirex.norvirex.R.id.cardBattingOrder)
                if (swapBattingOrder) {
                    shareText = actualSuggestedBattingOrder.graphConfig!!.shareText
                    overPlayed = actualSuggestedBattingOrder.graphConfig!!.name
                } else {
                    shareText = suggestedBattingOrder.graphConfig!!.shareText
                    overPlayed =suggestedBattingOrder.graphConfig!!.name
                }
                shareMatch()
            }
            // Type "0" marks the fighting-total filter, the only type onApplyFilter handles.
            R.id.ivFilterFightingTotal -> {
                showFilterDialog("0", selectedFilter)
                logLiveMatchInsightsAction(fightingTotal?.let { it?.graphConfig?.let { it.name } },"filter")
            }
            R.id.ivInfoQuickInsights -> {
                // Quick insights have no graph config, so the help comes from a string resource
                // and nothing is logged.
                showToolTip(
                    view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoQuickInsights),
                    msg = getString(com.norvirex.norvirex.R.string.live_match_quick_insights_help),
                    autoHideDuration = 0
                )
            }
            R.id.ivInfoBowlersToAttack -> {
                if (this::manageableBowler.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBowlersToAttack),
                        msg = manageableBowler.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(manageableBowler?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            R.id.ivInfoBatsmanAnalysis -> {
                if (this::batsmanAnalysis.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBatsmanAnalysis),
                        msg = batsmanAnalysis.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(batsmanAnalysis.graphConfig!!.name,"info")
                }
            }
            R.id.ivInfoBowlerAnalysis -> {
                if (this::bowlerAnalysis.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBowlerAnalysis),
                        msg = bowlerAnalysis.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(bowlerAnalysis.graphConfig!!.name,"info")
                }
            }
            R.id.ivInfoBattingOrder -> {
                if (this::suggestedBattingOrder.isInitialized) {
                    showToolTip(
                        view = findViewById<SquaredImageView>(com.norvirex.norvirex.R.id.ivInfoBattingOrder),
                        msg = suggestedBattingOrder.graphConfig!!.helpText,
                        autoHideDuration = 0
                    )
                    logLiveMatchInsightsAction(suggestedBattingOrder?.let { it?.graphConfig?.let { it.name } },"info")
                }
            }
            // Re-queues the five player-card requests.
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
            // Flips isExpand on the model on screen, then re-runs its show method, which clears
            // the fragment caches so initFragment pushes the model again with the new flag.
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
            // Toggles target editing: when the target text is showing, it switches to the empty
            // field with the keyboard; otherwise it returns to the text and works out the required
            // rate from what was typed.
            R.id.btnEditTarget -> {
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
                    // Reads the score from tvTarget after its first 11 characters and the match
                    // overs from tvOvers, both through replaceComma; tvTarget text shorter than 11
                    // characters throws.
                    val score = Utils.replaceComma(tvTarget.text.toString().substring(11))
                    val matchOvers = Utils.replaceComma(tvOvers.text.toString())

                    // For a target of 180 and a tvScoreR of 100, 80 runs are spread over the balls
                    // left; a target not above the score shows an error instead.
                    if (!Utils.isEmptyString(edtTargetScore.text.toString())
                            && score.toInt() < edtTargetScore.text.toString().toInt()
                    ) {
                        val overPlayed = Utils.replaceComma(tvOverPlayed.text.toString())
                        val bowlLeft =
                            Utils.getOverToBalls(matchOvers) - Utils.getOverToBalls(overPlayed)

                        if (bowlLeft > 0) {
                            val runsNeeded = (edtTargetScore.text.toString())
                                .toInt() - tvScoreR.text.toString().toInt()
                            tvTargetScoreRRR.text =
                                Utils.getRunRate(runsNeeded, bowlLeft).roundToTwoDecimals().toString()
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
            // Text-only share of shareText. When checkPermissions returns true the text is shared
            // at once; the callback object covers the grant and denial results.
            R.id.layShare -> {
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
                                // The chooser is started, and the icons restored, only when some
                                // app handles a plain-text ACTION_SEND.
                                if (shareIntent.resolveActivity(packageManager) != null) {
                                    startActivity(chooserShare)
                                    setInsightIconsVisibility(true)
                                }

                            }

                            override fun permissionDenied(
                                requestCode: Int,
                                isPermanentDenied: Boolean
                            ) {
                                // A permanent denial opens the settings dialog instead of a
                                // rationale.
                                if (isPermanentDenied) {
                                    openSettingsDialog(
                                        this@LiveMatchInsightsActivityKt,
                                        Utils.PermissionCode.STORAGE.value
                                    )
                                } else {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Both branches build the same rationale dialog; they
                                        // differ only in which of the two identically behaving
                                        // click handlers receives the pressed button.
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
            // Tapping a lazy section runs the same one-shot visibility check as scrolling.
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
            // onApplyFilter ignores type "overwise".
            R.id.tvOverType -> {
                showFilterDialog("overwise", selectedFilter)
            }
            // Hides the card icons while the tooltip shows; onSingleTap and onDismiss bring them
            // back.
            R.id.helpImageView -> {
                setInsightIconsVisibility(false)
                Tooltip.Builder(anchor = v, clickToHide = true, align = Tooltip.Align.START)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.green_color))
                    .setTextColor(ContextCompat.getColor(this, R.color.white))
                    .setCancelable(true)
                    .setText(R.string.tooltip_live_match_insights)
                    .setGravity(Gravity.BOTTOM)

                    .show(this, v, false)
            }
            // A null tag shows a tooltip; any other tag value refetches the batting order for the
            // current mode.
            R.id.ivPlaying -> {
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
                        fetchActualBattingOrder()
                    } else {
                        fetchSuggestedBattingOrder()
                    }
                }

            }
            // The team info tooltips use liveMatchDetail's team names, so they need the score
            // snapshot set.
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
                    getBatsmanAnalysisData()
                }
            }

        }
    }


    /**
     * Setup order: layout, action bar and matchId first, then the receiver object, which is
     * registered only in onResume, then views and listeners in setupViews before
     * setupInsightsLayouts queues the first requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_match_insights)
        FirebaseHelper.getInstance(this)
        title = getString(R.string.title_match_insight, "(Live)")
        supportActionBar!!.elevation = 0F
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        matchId = intent.getIntExtra("match_id", 0)

        messageReceiver = MessageBroadcastReceiver()

        // The top cards are hidden and the tab layouts shown on a transparent background, for both
        // the batting and bowling pagers.
        findViewById<CardView>(R.id.cardTop).visibility = View.GONE
        findViewById<TabLayout>(R.id.topTabLayout).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.topTabLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))

        findViewById<CardView>(R.id.cardTopBowling).visibility = View.GONE
        findViewById<TabLayout>(R.id.topBowlingTabLayout).visibility = View.VISIBLE
        findViewById<TabLayout>(R.id.topBowlingTabLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))

        setupViews()
        setupInsightsLayouts()

        // The pro_from_tag extra becomes lastFilterType, which the open event below logs as its
        // source.
        if (intent.hasExtra("pro_from_tag")) {
            val bundle = intent.extras
            lastFilterType = bundle!!.getString("pro_from_tag")
        }

        // A logging failure is printed and does not stop setup.
        try {
            FirebaseHelper.getInstance(this).logEvent("pro_live_match_insights_activity", "matchId", matchId.toString(), "source", lastFilterType)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Quick insights come straight from the intent, so they show without waiting for a
        // request.
        setupQuickInsights()
    }

    /**
     * Of the three items looked up in the shared menu, only the info item is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)
        val filterItem = menu.findItem(R.id.action_filter)
        val searchItem = menu.findItem(R.id.action_search)
        val infoItem = menu.findItem(R.id.action_info)
        filterItem.isVisible = false
        searchItem.isVisible = false
        infoItem.isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // RESULT_OK is set before leaving through the up button.
                setResult(RESULT_OK)
                onBackPressed()
            }
            R.id.action_info -> {
                showInfoDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Undoes onResume: drops a subscribe still waiting in the handler and unregisters the
     * receiver. If FloatingViewService or MatchScoreNotificationService is running, the MQTT
     * connection stays and only the insights subscription ends; otherwise the connection is
     * closed.
     */
    override fun onPause() {
        try {
            super.onPause()
            subscribeHandler.removeCallbacks(subscribeRunnable)
            val localBroadcastManager = LocalBroadcastManager.getInstance(this)
            localBroadcastManager.unregisterReceiver(messageReceiver)
            if (Utils.isServiceRunning(this, FloatingViewService::class.java) || Utils.isServiceRunning(this, MatchScoreNotificationService::class.java)) {
                NorviRex.getApp().unSubscribeInsights()
            } else {
                NorviRex.getApp().disconnectMqtt(false)
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Resumes a share after the storage request. The permission is checked again rather than read
     * from grantResults; a pending analysis share comes first, then a card share when shareView is
     * set. Denial restores the icons and shows an error.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request 102 is for storage write access; sharing goes ahead only when it is granted and
        // there is something to share.
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (shareAnalysisPending) {
                    shareUpcomingInsights()
                } else if (!this::shareView.isInitialized) {
                    showBottomErrorBar(this, getString(R.string.something_wrong))
                } else {
                    shareLiveInsights()
                }
            } else {
                setInsightIconsVisibility(true)
                showBottomErrorBar(this, getString(R.string.permission_not_granted))
            }
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            val localBroadcastManager = LocalBroadcastManager.getInstance(this)
            // Registered before the delayed subscribe runs, so messages after subscribing reach
            // the receiver.
            localBroadcastManager.registerReceiver(messageReceiver, IntentFilter("intent_filter_mqtt_data"))
            // Subscribe to the live insights shortly after the screen comes back
            subscribeHandler.postDelayed(subscribeRunnable, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the help icon to gray and drops the reference, so a later tooltip with another kind
     * of anchor does not recolour it.
     */
    override fun onTooltipHidden(view: Tooltip.TooltipView?) {
        helpImageView?.setImageResource(R.drawable.help_gray_18)
        helpImageView = null
    }

    /**
     * Green help icon while its tooltip is open.
     */
    override fun onTooltipShown(view: Tooltip.TooltipView?) {
        helpImageView?.setImageResource(R.drawable.ic_help_green_18)
    }

    /**
     * Queues the suggested bowling order request with a progress dialog for its callback.
     */
    fun getSuggestedBowlingOrderData() {
        val pDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_live_suggested_bowling_order_insights", NorviRex.apiClient.getLiveSuggestedBowlingOrder(Utils.udid(this), NorviRex.getApp().accessToken, matchId), SuggestedBowlingOrderDataCallback(pDialog, this))
    }

    /**
     * Queues the target-score request; updateTargetScore calls it while targetScoreConfig is
     * unset.
     */
    fun getTargetScore() {
        val pDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_target_score", NorviRex.apiClient.getLiveTargetScore(Utils.udid(this), NorviRex.getApp().accessToken, matchId), TargetScoreCallback(pDialog, this))
    }

    /**
     * Info menu dialog with no button listener.
     */
    fun showInfoDialog() {
        Utils.showAlertNew(this, getString(R.string.menu_match_insight), getString(R.string.info_match_insights), "", true, 4, getString(R.string.btn_ok), "", null, false)
    }


    /**
     * Sets up the comparison chart, the shared typeface, the card click listeners, and the player
     * list layouts and row handlers.
     */
    fun setupViews() {
        setupLineChart(findViewById<LineChart>(R.id.chartOverComparision))
        typeface = Typeface.createFromAsset(assets, getString(R.string.font_sourcesans_pro_regular))

        // Routes these card buttons to onClick.
        findViewById<SquaredImageView>(R.id.ivFilterFightingTotal).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFielder1).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFielder2).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFielder1Bowling).setOnClickListener(this)
        findViewById<TextView>(R.id.txtFielder2Bowling).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivSwapBattingOrder).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBattingOrder).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBattingOrder).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoQuickInsights).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareQuickInsights).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoFightingTotal).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareFightingTotal).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBestBatsman).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBestBatsman).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBestBowler).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBestBowler).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBowlersToAttack).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBowlersToAttack).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoAttackingBatsman).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareAttackingBatsman).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoWicketTackingBowlers).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareWicketTackingBowlers).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBowlingOrder).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBowlingOrder).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoOverComparision).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareOverComparision).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoTargetScore).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareTargetScore).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBatsmanAnalysis).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivShareBowlerAnalysis).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBatsmanAnalysis).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivInfoBowlerAnalysis).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivVideoBatsmanAnalysis).setOnClickListener(this)
        findViewById<SquaredImageView>(R.id.ivVideoBowlerAnalysis).setOnClickListener(this)
        findViewById<View>(R.id.ivSync).setOnClickListener(this)

        // A LayoutManager can be attached to only one RecyclerView, hence one per list.
        val layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bestBatsmanLayoutManagerTeamA = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bestBatsmanLayoutManagerTeamB = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bestBowlerLayoutManagerTeamA = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bestBowlerLayoutManagerTeamB = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bowlerToAttackLayoutManagerTeamA = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val bowlerToAttackLayoutManagerTeamB = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val attackingBatsmanLayoutManagerTeamA = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val attackingBatsmanLayoutManagerTeamB = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val wicketTakingBowlerLayoutManagerTeamA = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        val wicketTakingBowlerLayoutManagerTeamB = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)

        val recycleTeamABestBatsman = findViewById<RecyclerView>(R.id.recycleTeamABestBatsman)
        val recycleTeamBBestBatsman = findViewById<RecyclerView>(R.id.recycleTeamBBestBatsman)
        val recycleTeamABestBowler = findViewById<RecyclerView>(R.id.recycleTeamABestBowler)
        val recycleTeamBBestBowler = findViewById<RecyclerView>(R.id.recycleTeamBBestBowler)
        val recycleTeamABowlersToAttack = findViewById<RecyclerView>(R.id.recycleTeamABowlersToAttack)
        val recycleTeamBBowlersToAttack = findViewById<RecyclerView>(R.id.recycleTeamBBowlersToAttack)
        val recycleTeamAAttackingBatsman = findViewById<RecyclerView>(R.id.recycleTeamAAttackingBatsman)
        val recycleTeamBAttackingBatsman = findViewById<RecyclerView>(R.id.recycleTeamBAttackingBatsman)
        val recycleTeamAWicketTackingBowlers = findViewById<RecyclerView>(R.id.recycleTeamAWicketTackingBowlers)
        val recycleTeamBWicketTackingBowlers = findViewById<RecyclerView>(R.id.recycleTeamBWicketTackingBowlers)
        val recycleFightingTotal = findViewById<RecyclerView>(R.id.recycleFightingTotal)

        recycleTeamABestBatsman.layoutManager = bestBatsmanLayoutManagerTeamA
        recycleTeamBBestBatsman.layoutManager = bestBatsmanLayoutManagerTeamB
        recycleTeamABestBowler.layoutManager = bestBowlerLayoutManagerTeamA
        recycleTeamBBestBowler.layoutManager = bestBowlerLayoutManagerTeamB
        recycleTeamABowlersToAttack.layoutManager = bowlerToAttackLayoutManagerTeamA
        recycleTeamBBowlersToAttack.layoutManager = bowlerToAttackLayoutManagerTeamB
        recycleTeamAAttackingBatsman.layoutManager = attackingBatsmanLayoutManagerTeamA
        recycleTeamBAttackingBatsman.layoutManager = attackingBatsmanLayoutManagerTeamB
        recycleTeamAWicketTackingBowlers.layoutManager = wicketTakingBowlerLayoutManagerTeamA
        recycleTeamBWicketTackingBowlers.layoutManager = wicketTakingBowlerLayoutManagerTeamB

        recycleFightingTotal.layoutManager = layoutManager
        // The lists sit inside the NestedScrollView, so their own nested scrolling is off and the
        // outer view does the scrolling.
        recycleFightingTotal.isNestedScrollingEnabled = false
        recycleTeamABestBatsman.isNestedScrollingEnabled = false
        recycleTeamBBestBatsman.isNestedScrollingEnabled = false
        recycleTeamABestBowler.isNestedScrollingEnabled = false
        recycleTeamBBestBowler.isNestedScrollingEnabled = false
        recycleTeamABowlersToAttack.isNestedScrollingEnabled = false
        recycleTeamBBowlersToAttack.isNestedScrollingEnabled = false
        recycleTeamAAttackingBatsman.isNestedScrollingEnabled = false
        recycleTeamBAttackingBatsman.isNestedScrollingEnabled = false
        recycleTeamAWicketTackingBowlers.isNestedScrollingEnabled = false
        recycleTeamBWicketTackingBowlers.isNestedScrollingEnabled = false

        // Spacing of dp_8 for the fighting-total rows.
        val spacing = resources.getDimensionPixelSize(R.dimen.dp_8)
        recycleFightingTotal!!.addItemDecoration(GridSpacingItemDecoration(1, spacing, true, 0))

        // Child clicks in a player row: the wagon-wheel image or text opens the wagon wheel screen
        // for that player, and the player image opens a mini profile. position indexes the
        // adapter's data, so the adapter must exist.
        recycleTeamABestBatsman.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)

                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", bestBatsmanAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("playerName", bestBatsmanAdapterTeamA!!.data[position].playerName)
                    // -1 is passed as teamId from every list here.
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", true)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, bestBatsmanAdapterTeamA!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        recycleTeamBBestBatsman.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", bestBatsmanAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("playerName", bestBatsmanAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", true)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, bestBatsmanAdapterTeamB!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        // Bowler lists add a types-of-wickets target, with isBatsman false for every target.
        recycleTeamABestBowler.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", bestBowlerAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("playerName", bestBowlerAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerTypesOfWicketsActivityKt::class.java)
                    intent.putExtra("playerId", bestBowlerAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", bestBowlerAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, bestBowlerAdapterTeamA!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        recycleTeamBBestBowler.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", bestBowlerAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("playerName", bestBowlerAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerTypesOfWicketsActivityKt::class.java)
                    intent.putExtra("playerId", bestBowlerAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", bestBowlerAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, bestBowlerAdapterTeamB!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        // Bowlers-to-attack rows act like the best-bowler rows, reading their own adapters.
        recycleTeamABowlersToAttack.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", manageableBowlerAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("playerName", manageableBowlerAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerTypesOfWicketsActivityKt::class.java)
                    intent.putExtra("playerId", manageableBowlerAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", manageableBowlerAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, manageableBowlerAdapterTeamA!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        recycleTeamBBowlersToAttack.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", manageableBowlerAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("playerName", manageableBowlerAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerTypesOfWicketsActivityKt::class.java)
                    intent.putExtra("playerId", manageableBowlerAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", manageableBowlerAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, manageableBowlerAdapterTeamB!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }
        })

        // Attacking batsman rows have only the wagon wheel and profile targets, with isBatsman
        // true.
        recycleTeamAAttackingBatsman.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", attackingPlayerAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("playerName", attackingPlayerAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", true)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, attackingPlayerAdapterTeamA!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        recycleTeamBAttackingBatsman.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", attackingPlayerAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("playerName", attackingPlayerAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", true)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, attackingPlayerAdapterTeamB!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            }
        })

        // Wicket-taking rows act like the best-bowler rows, reading their own adapters.
        recycleTeamAWicketTackingBowlers.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", wicketTaikingBowlersAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("playerName", wicketTaikingBowlersAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(
                            this@LiveMatchInsightsActivityKt,
                            PlayerTypesOfWicketsActivityKt::class.java
                    )
                    intent.putExtra("playerId", wicketTaikingBowlersAdapterTeamA!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", wicketTaikingBowlersAdapterTeamA!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)

                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, wicketTaikingBowlersAdapterTeamA!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })

        recycleTeamBWicketTackingBowlers.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.ivTopPlayerWagonWheel || view.id == R.id.tvTopPlayerWagonWheel) {
                    val intent = Intent(this@LiveMatchInsightsActivityKt, PlayerWagonWheelActivityKt::class.java)
                    intent.putExtra("playerId", wicketTaikingBowlersAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("playerName", wicketTaikingBowlersAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivTopPlayerTypesOfWickets || view.id == R.id.tvTopPlayerTypesOfWickets) {
                    val intent = Intent(
                            this@LiveMatchInsightsActivityKt,
                            PlayerTypesOfWicketsActivityKt::class.java
                    )
                    intent.putExtra("playerId", wicketTaikingBowlersAdapterTeamB!!.data[position].playerId)
                    intent.putExtra("teamId", -1)
                    intent.putExtra("playerName", wicketTaikingBowlersAdapterTeamB!!.data[position].playerName)
                    intent.putExtra("isBatsman", false)
                    intent.putExtra("ball_type", liveMatchDetail.ballType)
                    intent.putExtra("match_inning", liveMatchDetail.matchInning)
                    startActivity(intent)
                } else if (view.id == R.id.ivPlayer) {
                    Utils.openMiniProfile(this@LiveMatchInsightsActivityKt, wicketTaikingBowlersAdapterTeamB!!.data[position].playerId, null, null)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })
    }


    /**
     * Sets the batsman analysis graph data once on the team fragment at the given pager position
     */
    internal fun updateBatsmanAnalysisFragment(position: Int) {
        println(" position $position")
        // Looked up before the cache check to confirm the page holds the expected fragment type.
        val f: Fragment = batsmanAnalysisAdapter.getFragment(position)
        if (position == 0 && f is MatchBatsmanAnalysisFragmentKt) {
            if (firstBatsmanAnalysisFragment == null) {
                // f has already passed the type check, so this cast succeeds.
                firstBatsmanAnalysisFragment = batsmanAnalysisAdapter.getFragment(position) as MatchBatsmanAnalysisFragmentKt
                // Set full graph data to graph
                if (firstBatsmanAnalysisFragment != null) {
                    // An unattached fragment is still cached, so it gets no data until
                    // showBatsmanAnalysis clears the cache.
                    if (firstBatsmanAnalysisFragment!!.activity != null) {
                        firstBatsmanAnalysisFragment!!.setData(batsmanAnalysis.graphDataBestBatsman!!.teamA!!, matchId, liveMatchDetail.teamAScore!!.id!!) //show team A graph data of batsman
                    }
                }
            }
        } else if (position == 1 && f is MatchBatsmanAnalysisFragmentKt) {
            if (secondBatsmanAnalysisFragment == null) {

                secondBatsmanAnalysisFragment = batsmanAnalysisAdapter.getFragment(position) as MatchBatsmanAnalysisFragmentKt

                // Set full graph data to graph
                if (secondBatsmanAnalysisFragment != null) {
                    if (secondBatsmanAnalysisFragment!!.activity != null) {
                        secondBatsmanAnalysisFragment!!.setData(batsmanAnalysis.graphDataBestBatsman!!.teamB!!, matchId, liveMatchDetail.teamBScore!!.id!!) //show team B analysis graph of batsman
                    }
                }
            }
        }
    }

    /**
     * Styles the chart's info paint, which the chart library uses for its no-data message: 16 dp
     * text in gray with the shared typeface.
     */
    fun setNoChartMassage(pieChart: Chart<*>) {
        val paint: Paint = pieChart.getPaint(Chart.PAINT_INFO)
        paint.textSize = dipToPixels(16f)
        paint.color = resources.getColor(com.norvirex.norvirex.R.color.color_72797f)
        paint.typeface = typeface
    }

    /**
     * Shows a help tooltip below view with id 101, this activity as callback and the
     * touch-anywhere-consume close policy. A SquaredImageView anchor is remembered so the
     * callbacks can recolour it.
     */
    fun showToolTip(view: View, msg: String, autoHideDuration: Long) {
        if (view is SquaredImageView) {
            helpImageView = view
        }
        Tooltip.make(
                this@LiveMatchInsightsActivityKt,
                Tooltip.Builder(101).withStyleId(com.norvirex.norvirex.R.style.ToolTipLayout)
                        .anchor(view,
                                Tooltip.Gravity.BOTTOM)
                        .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, autoHideDuration)
                        .fitToScreen(true)
                        .text(msg)
                        .withCallback(this)
                        .withOverlay(false)
                        .withArrow(true)
                        .typeface(typeface)

                        .build()
        ).show()
    }


    /**
     * To set Bowler analysis content.
     *
     * @param position current position
     */
    fun setBowlerAnalysisData(position: Int) {
        println(" position $position")
        // Bowler analysis counterpart of updateBatsmanAnalysisFragment: each page is filled once
        // per cache reset, and only while its fragment is attached.
        val fragment = bowlerAnalysisAdapter.getFragment(position)
        if (position == 0 && fragment is MatchBowlerAnalysisFragmentKt) {
            if (firstBowlerAnalysisFragment == null) {
                firstBowlerAnalysisFragment = bowlerAnalysisAdapter.getFragment(position) as MatchBowlerAnalysisFragmentKt?
                if (firstBowlerAnalysisFragment != null && firstBowlerAnalysisFragment!!.activity != null)
                    firstBowlerAnalysisFragment!!.setData(
                        bowlerAnalysis.graphDataBestBatsman!!.teamA!!,
                        matchId,
                        liveMatchDetail!!.teamAScore!!.id!!
                    )
            }
        } else if (position == 1 && fragment is MatchBowlerAnalysisFragmentKt) {
            if (secondBowlerAnalysisFragment == null) {
                secondBowlerAnalysisFragment = bowlerAnalysisAdapter.getFragment(position) as MatchBowlerAnalysisFragmentKt?
                if (secondBowlerAnalysisFragment != null && secondBowlerAnalysisFragment!!.activity != null)
                    secondBowlerAnalysisFragment!!.setData(
                        bowlerAnalysis.graphDataBestBatsman!!.teamB!!,
                        matchId,
                        liveMatchDetail!!.teamBScore!!.id!!
                    )
            }
        }
    }

    /**
     * To set bowling suggestion content.
     *
     * @param position current position
     */
    fun setBowlingSuggestions(position: Int) {
        println(" position $position")
        // Fills each bowling page once with its team's bowler list while the cache for that
        // position is null.
        val fragment = statesPagerAdapterBowler.getFragment(position)
        if (position == 0 && fragment is SuggestesBattingOrderFragmentKt) {
            if (frgTeamASuggestedBowling == null) {
                frgTeamASuggestedBowling =
                    statesPagerAdapterBowler.getFragment(position) as SuggestesBattingOrderFragmentKt?
                if (frgTeamASuggestedBowling != null && frgTeamASuggestedBowling!!.activity != null)
                    frgTeamASuggestedBowling!!.setDataBowlingData(teamASuggestedBowlerData)
            }
        } else if (position == 1 && fragment is SuggestesBattingOrderFragmentKt) {
            if (frgTeamBSuggestedBowling == null) {
                frgTeamBSuggestedBowling =
                    statesPagerAdapterBowler.getFragment(position) as SuggestesBattingOrderFragmentKt?
                if (frgTeamBSuggestedBowling != null && frgTeamBSuggestedBowling!!.activity != null)
                    frgTeamBSuggestedBowling!!.setDataBowlingData(teamBSuggestedBowlerData)
            }
        }
    }

    /**
     * Init and setup chart
     * @param chart target chart
     */
    fun setupLineChart(chart: LineChart?) {
        // Static chart: touch and drag on for the marker, no scaling, pinch or double-tap zoom, no
        // right axis, no description and the legend off.
        chart!!.setDrawGridBackground(false)
        chart.description.isEnabled = false
        chart.setDrawBorders(false)
        chart.setTouchEnabled(true)
        chart.isDragEnabled = true
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)
        chart.isDoubleTapToZoomEnabled = false

        val xAxis = chart.xAxis
        styleXAxis(xAxis)

        val leftAxis = chart.axisLeft
        styleYAxis(leftAxis)

        chart.axisRight.isEnabled = false

        val l = chart.legend
        l.isEnabled = false
        chart.extraBottomOffset = 5f
        styleLegend(l)
        chart.tag = 1
        setNoChartMassage(chart)
    }

    /** Check if chart view is visible to user or not.
     *
     * @param view target chart view
     */
    fun checkChartVisible(view: View?): Boolean {
        // True only the first time the view is fully visible while its tag is 1; the tag is then
        // set to 0, so later calls return false. A 400-pixel section with 300 pixels on screen
        // gives false, and once all 400 are visible it gives true. A null tag or one that is not
        // an Int throws.
        val r = Rect()
        return if (view!!.getLocalVisibleRect(r)) {
            if (view.tag as Int == 1 && r.height() >= view.height) {
                view.tag = 0
                true
            } else false
        } else false
    }

    /**
     * Broadcast receiver for handling the mqtt data. It will handle both Sub Topics as well.
     */
    inner class MessageBroadcastReceiver : BroadcastReceiver() {
        /**
         * Routes broadcasts by topic prefix, so sub-topics of the match event topic go to
         * handleScoreUpdate and sub-topics of the insights topic to updateInsightsFromJson; the
         * event topic is checked first. A broadcast without a topic, or with a topic matching
         * neither prefix, is ignored.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val topic = intent.getStringExtra("extra_topic")
            val msg = intent.getStringExtra("extra_mqtt_msg")
            if (topic != null) {
                // Check if topic is the score update by passing just the main topic
                if (topic.startsWith(NorviRex.getApp().topicMatchEvent)) {
                    handleScoreUpdate(msg)
                }   // Else if topic is insights
                else if (topic.startsWith(NorviRex.getApp().topicMatchInsights)) {
                    updateInsightsFromJson(msg)

                }
            }
        }
    }

    /**
     * No action when a tooltip fails or closes; icon state is handled in onTooltipHidden.
     */
    override fun onTooltipFailed(view: Tooltip.TooltipView?) {
    }

    override fun onTooltipClose(
        view: Tooltip.TooltipView?,
        fromUser: Boolean,
        containsTouch: Boolean
    ) {
    }
}
