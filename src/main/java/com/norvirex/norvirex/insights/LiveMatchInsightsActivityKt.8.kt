package com.norvirex.norvirex.insights

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.model.GraphConfig
import com.norvirex.norvirex.model.SuggestedBowlingOrder
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.norvirex.norvirex.model.TopThreeBatsman
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import java.util.ArrayList

class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener,
    InsightsFilter, Tooltip.Callback {
    var battingOrderFragment: SuggestesBattingOrderFragmentKt? = null
    var frgTeamBSuggestedBatting: SuggestesBattingOrderFragmentKt? = null
    internal lateinit var topThreeBatsman: TopThreeBatsman
    private var matchId = 0
    private var swapBattingOrder = false
    internal lateinit var targetScoreConfig: GraphConfig
    private var typeface: Typeface? = null
    private lateinit var batsmanAnalysisAdapter: CommonPagerAdapter
    internal lateinit var topThreeBowler: TopThreeBatsman
    private lateinit var bowlerAnalysisAdapter: CommonPagerAdapter
    internal lateinit var wicketTaickingBowlers : TopThreeBatsman
    var teamKeys: ArrayList<String>? = null
    private fun loadBowlerAnalysis() {
        val dialog = Utils.showProgress(this, true)
        // Both team score ids in liveMatchDetail must be loaded before this runs; a null detail,
        // score or id throws here.
        ApiCallManager.enqueue("get_suggested_batting_order_insights", NorviRex.apiClient.getBowlerAnalysisData(Utils.udid(this),NorviRex.getApp().accessToken, matchId,liveMatchDetail!!.teamAScore!!.id!!,liveMatchDetail!!.teamBScore!!.id!!), BowlerAnalysisDataCallback(dialog,this))
    }



    internal lateinit var wicketTaikingBowlersAdapterTeamA : AttackingPlayerAdapter
    internal lateinit var wicketTaikingBowlersAdapterTeamB : AttackingPlayerAdapter

    /**
     * graphConfig, matchInfo and both team lists must be non-null; an empty list shows that team's
     * no-data text instead of its card.
     */
    private fun showWicketTakingBowlers() {
        findViewById<CardView>(R.id.cardWicketTackingBowlers).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layWicketTackingBowlers).visibility = View.VISIBLE
        findViewById<com.norvirex.android.view.TextView>(R.id.tvWicketTackingBowlersTitle).text = wicketTaickingBowlers.graphConfig!!.name
        findViewById<com.norvirex.android.view.TextView>(R.id.tvTeamAWicketTackingBowlersTitle).text = wicketTaickingBowlers.matchInfo!!.teamAName
        findViewById<com.norvirex.android.view.TextView>(R.id.tvTeamBWicketTackingBowlersTitle).text = wicketTaickingBowlers.matchInfo!!.teamBName

        //team A
        if (wicketTaickingBowlers.graphDataBestBatsman!!.teamA!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamAWicketTackingBowlers).visibility = View.VISIBLE
            // This adapter is only created when team A has bowlers, so it stays uninitialized when
            // the list is empty.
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
            // Like team A's adapter, this is only created for a non-empty team B list.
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
    private fun loadFightingTotal(teamName: String) {
        val dialog = Utils.showProgress(this, true)
        // The progress dialog is handed to the callback along with this activity, and teamName is
        // sent as given.
        ApiCallManager.enqueue("get_fighting_total_insights", NorviRex.apiClient.getLiveFightingTotal(Utils.udid(this),NorviRex.getApp().accessToken, matchId,teamName), FightingTotalCallback(dialog,this))
    }


    private fun styleXAxis(xAxis: XAxis) {
        xAxis.typeface = typeface
        xAxis.textSize = 12f
        // A granularity of 1 keeps x-axis labels at whole-number steps, so fractional positions
        // get no labels.
        xAxis.granularity = 1f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = resources.getColor(R.color.color_72797f)
        xAxis.axisLineColor = resources.getColor(R.color.dark_gray)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
    }



    /**
     * This returns the stored list itself, not a copy, so callers see and share later changes to
     * suggestedBowlingSections.
     */
    val teamASuggestedBowlerData: ArrayList<SuggestedBowlingSection>?
        get() {
            return suggestedBowlingSections
        }

    internal lateinit var suggestedBowlingOrder: SuggestedBowlingOrder
    private var suggestedBowlingSections: ArrayList<SuggestedBowlingSection>? = null
    var teamBSuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null
    fun initFragment(position: Int) {
        System.out.println(" position "+  position)
        val f = statesPagerAdapter.getFragment(position)
        // Position 0 is team A's batting order and position 1 is team B's; each fragment field is
        // assigned once, so later calls for the same position do nothing.
        if (position == 0 && f is SuggestesBattingOrderFragmentKt) {
            if (battingOrderFragment == null) {
                battingOrderFragment = statesPagerAdapter.getFragment(position) as SuggestesBattingOrderFragmentKt?
                if (battingOrderFragment != null && battingOrderFragment!!.activity != null) {

                    // When the order is swapped, the actual batting order is shown in place of the
                    // suggested one; both sources need graph data, config and match info, or the
                    // !! calls throw.
                    if (swapBattingOrder) {
                        battingOrderFragment!!.setData(
                            actualSuggestedBattingOrder.graphDataSuggestedBatting!!.teamA,
                            actualSuggestedBattingOrder.graphConfig!!.titles,
                            actualSuggestedBattingOrder.matchInfo!!.teamAId!!,
                            liveMatchDetail,
                            swapBattingOrder
                        )
                    } else {
                        battingOrderFragment!!.setData(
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
                // The field is set before the attachment check, so a fragment with no activity
                // here is kept and never receives data on a later call.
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
     * This is a read-only view of the swap flag, so fragments can tell which batting order they
     * were given.
     */
    val isSwapBattingOreder: Boolean
        get() = swapBattingOrder

    private fun createLineDataSet(values: ArrayList<Entry>, title: String, color: Int): LineDataSet {
        val lineDataSet = LineDataSet(values, title)
        // Point values are hidden and each point is marked with a 3-unit black circle on a 2-unit
        // line.
        lineDataSet.setDrawValues(false)
        lineDataSet.color = color
        lineDataSet.setCircleColor(Color.BLACK)
        lineDataSet.lineWidth = 2f
        lineDataSet.circleRadius = 3f
        lineDataSet.setDrawCircles(true)
        return lineDataSet
    }


    private fun styleYAxis(yAxis: YAxis) {
        yAxis.typeface = typeface
        // The label count is not forced, so the chart may show fewer than 8 labels to keep steps
        // even.
        yAxis.setLabelCount(8, false)
        yAxis.textSize = 12f
        yAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        // This leaves 15 percent headroom above the highest value, so the top point does not touch
        // the chart edge.
        yAxis.spaceTop = 15f
        yAxis.gridColor = resources.getColor(R.color.dark_gray)
        yAxis.setDrawGridLines(true)
        yAxis.textColor = resources.getColor(R.color.color_72797f)
        // With the minimum fixed at 0 and granularity 1, the axis always starts at zero and counts
        // in whole steps.
        yAxis.axisMinimum = 0f
        yAxis.granularity = 1f
        yAxis.axisLineColor = resources.getColor(R.color.dark_gray)
        yAxis.setDrawAxisLine(true)
    }



    private fun loadMatchDetail() {
        val dialog = Utils.showProgress(this, true)
        // The same progress dialog and activity pattern is used here, with the match id as the
        // only key.
        ApiCallManager.enqueue("get_live_match_detail", NorviRex.apiClient.getLiveMatchDetail(Utils.udid(this),NorviRex.getApp().accessToken, matchId), MatchDetailCallback(dialog,this))
    }

}
