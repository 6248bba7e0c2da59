package com.norvirex.norvirex.insights

import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import androidx.fragment.app.Fragment
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.view.SquaredImageView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.model.FightingTotal
import com.norvirex.norvirex.model.GraphConfig
import com.norvirex.norvirex.model.OverWiseRunComparision
import com.norvirex.norvirex.model.SuggestedBattingOrder
import com.norvirex.norvirex.model.SuggestedBowlingOrder
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.norvirex.norvirex.model.TopThreeBatsman
import com.norvirex.norvirex.model.UpcomingMatchDetail
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.github.mikephil.charting.charts.Chart
import com.google.gson.Gson
import java.util.ArrayList

class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter, Tooltip.Callback {

    internal var matchId: Int = 0
    internal lateinit var manageableBowler: TopThreeBatsman
    var swapBattingOreder = false
    internal lateinit var shareView: View
    internal lateinit var suggestedBattingOrder: SuggestedBattingOrder
    internal lateinit var actualSuggestedBattingOrder: SuggestedBattingOrder
    internal lateinit var suggestedBowlingOrder: SuggestedBowlingOrder
    internal lateinit var targetScoreConfig: GraphConfig
    internal lateinit var batsmanAnalysis: TopThreeBatsman
    internal lateinit var bowlerAnalysis: TopThreeBatsman
    internal lateinit var topThreeBatsman: TopThreeBatsman
    internal lateinit var topThreeBowler: TopThreeBatsman
    internal lateinit var wicketTaickingBowlers: TopThreeBatsman
    internal lateinit var fightingTotal: FightingTotal
    internal lateinit var overWiseRunComparision: OverWiseRunComparision
    internal lateinit var attackingBatsman: TopThreeBatsman
    internal lateinit var wicketTaikingBowlersAdapterTeamA: AttackingPlayerAdapter
    internal lateinit var wicketTaikingBowlersAdapterTeamB: AttackingPlayerAdapter
    internal lateinit var attackingPlayerAdapterTeamA: AttackingPlayerAdapter
    internal lateinit var attackingPlayerAdapterTeamB: AttackingPlayerAdapter
    internal lateinit var bestBatsmanAdapterTeamA: TopThreeBatsmanAdapter
    internal lateinit var bestBatsmanAdapterTeamB: TopThreeBatsmanAdapter
    internal lateinit var bestBowlerAdapterTeamA: TopThreeBatsmanAdapter
    internal lateinit var bestBowlerAdapterTeamB: TopThreeBatsmanAdapter
    internal lateinit var manageableBowlerAdapterTeamA: TopThreeBatsmanAdapter
    internal lateinit var manageableBowlerAdapterTeamB: TopThreeBatsmanAdapter
    internal lateinit var gson: Gson
    var teamASuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null
    var teamBSuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null
    internal lateinit var statesPagerAdapter: CommonPagerAdapter
    internal lateinit var statesPagerAdapterBowler: CommonPagerAdapter
    private lateinit var batsmanAnalysisAdapter: CommonPagerAdapter
    internal lateinit var liveMatchDetail: UpcomingMatchDetail
    var teamKeys: ArrayList<String>? = null
    private var typeface: Typeface? = null
    internal var frgTeamASuggestedBatting: SuggestesBattingOrderFragmentKt? = null
    internal var frgTeamASuggestedBowling: SuggestesBattingOrderFragmentKt? = null
    internal var frgTeamBSuggestedBatting: SuggestesBattingOrderFragmentKt? = null
    internal var frgTeamBSuggestedBowling: SuggestesBattingOrderFragmentKt? = null
    private var bowlerAnalysisFragment3: MatchBowlerAnalysisFragmentKt? = null
    internal lateinit var fightingTotalAdapterKt: FightingTotalAdapterKt
    private var batsmanAnalysisFragmentTeamA: MatchBatsmanAnalysisFragmentKt? = null
    private var batsmanAnalysisFragmentTeamB: MatchBatsmanAnalysisFragmentKt? = null

    private var helpImageView: SquaredImageView? = null

    /**
     * Sets the batsman analysis graph data once on the team fragment at the given pager position
     */
    internal fun updateBatsmanAnalysisFragment(position: Int) {
        println(" position $position")
        val f: Fragment = batsmanAnalysisAdapter.getFragment(position)
        // Only pages 0 (team A) and 1 (team B) are handled, and only when the page is a
        // MatchBatsmanAnalysisFragmentKt; any other position or fragment type is ignored.
        if (position == 0 && f is MatchBatsmanAnalysisFragmentKt) {
            if (batsmanAnalysisFragmentTeamA == null) {
                // The fragment is cached before the attach check, so later calls for position 0
                // skip setData and team A's graph is filled at most once.
                batsmanAnalysisFragmentTeamA = batsmanAnalysisAdapter.getFragment(position) as MatchBatsmanAnalysisFragmentKt
                // Set full graph data to graph
                if (batsmanAnalysisFragmentTeamA != null) {
                    // setData runs only while the fragment is attached to an activity.
                    if (batsmanAnalysisFragmentTeamA!!.activity != null) {
                        // Throws NullPointerException if the batsman graph data, team A's entry,
                        // team A's score or its id is missing.
                        batsmanAnalysisFragmentTeamA!!.setData(batsmanAnalysis.graphDataBestBatsman!!.teamA!!, matchId, liveMatchDetail.teamAScore!!.id!!) //show team A graph data of batsman
                    }
                }
            }
        } else if (position == 1 && f is MatchBatsmanAnalysisFragmentKt) {
            if (batsmanAnalysisFragmentTeamB == null) {

                // Same caching as team A: once set, later calls for position 1 do nothing.
                batsmanAnalysisFragmentTeamB = batsmanAnalysisAdapter.getFragment(position) as MatchBatsmanAnalysisFragmentKt

                // Set full graph data to graph
                if (batsmanAnalysisFragmentTeamB != null) {
                    if (batsmanAnalysisFragmentTeamB!!.activity != null) {
                        // Throws NullPointerException if team B's graph data, score or score id is
                        // missing.
                        batsmanAnalysisFragmentTeamB!!.setData(batsmanAnalysis.graphDataBestBatsman!!.teamB!!, matchId, liveMatchDetail.teamBScore!!.id!!) //show team B analysis graph of batsman
                    }
                }
            }
        }
    }

    fun setNoChartMassage(pieChart: Chart<*>) {
        // PAINT_INFO is the paint the chart uses for its no-data message, so this styles that text
        // rather than the plotted data.
        val paint: Paint = pieChart.getPaint(Chart.PAINT_INFO)
        // 16 is in dp and converted to pixels so the message size matches across screen densities.
        paint.textSize = dipToPixels(16f)
        paint.color = resources.getColor(com.norvirex.norvirex.R.color.color_72797f)
        // A null typeface leaves the paint on the default font.
        paint.typeface = typeface
    }

    fun showToolTip(view: View, msg: String, autoHideDuration: Long) {
        // Only a SquaredImageView anchor is remembered; any other anchor keeps the previous
        // helpImageView.
        if (view is SquaredImageView) {
            helpImageView = view
        }
        // Every tooltip uses the same id 101. A touch anywhere closes it and is consumed, and it
        // also hides after autoHideDuration. This activity receives its callbacks.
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
}
