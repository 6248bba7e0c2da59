package com.norvirex.norvirex.insights

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.github.mikephil.charting.charts.LineChart

class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter, Tooltip.Callback {
    var matchId = 0
    lateinit var bowlerAnalysisAdapter: CommonPagerAdapter
    var frgTeamASuggestedBowling: SuggestesBattingOrderFragmentKt? = null
    var frgTeamBSuggestedBowling: SuggestesBattingOrderFragmentKt? = null
    var bowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    var bowlerAnalysisFragment2: MatchBowlerAnalysisFragmentKt? = null
    var suggestedBowlingSections: ArrayList<SuggestedBowlingSection>? = null
    var teamBSuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null

    var typeface: Typeface? = null
    var teamKeys: ArrayList<String>? = null

    var lastFilterType: String? = ""

    /**
     * To set Bowler analysis content.
     *
     * @param position current position
     */
    fun setBowlerAnalysisData(position: Int) {
        println(" position $position")
        val fragment = bowlerAnalysisAdapter.getFragment(position)
        if (position == 0 && fragment is MatchBowlerAnalysisFragmentKt) {
            // Data is pushed only on the first call for position 0. Once the field is set, later
            // calls skip setData even if the fragment had no activity at that time.
            if (bowlerAnalysisFragment == null) {
                bowlerAnalysisFragment = bowlerAnalysisAdapter.getFragment(position) as MatchBowlerAnalysisFragmentKt?
                if (bowlerAnalysisFragment != null && bowlerAnalysisFragment!!.activity != null)
                    bowlerAnalysisFragment!!.setData(
                        bowlerAnalysis.graphDataBestBatsman!!.teamA!!,
                        matchId,
                        liveMatchDetail!!.teamAScore!!.id!!
                    )
            }
        } else if (position == 1 && fragment is MatchBowlerAnalysisFragmentKt) {
            // Position 1 maps to team B; any other position is ignored.
            if (bowlerAnalysisFragment2 == null) {
                bowlerAnalysisFragment2 = bowlerAnalysisAdapter.getFragment(position) as MatchBowlerAnalysisFragmentKt?
                if (bowlerAnalysisFragment2 != null && bowlerAnalysisFragment2!!.activity != null)
                    bowlerAnalysisFragment2!!.setData(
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
        val fragment = statesPagerAdapterBowler.getFragment(position)
        if (position == 0 && fragment is SuggestesBattingOrderFragmentKt) {
            // Same once-only rule as the bowler analysis: team A's sections go to position 0 and
            // team B's to position 1.
            if (frgTeamASuggestedBowling == null) {
                frgTeamASuggestedBowling =
                    statesPagerAdapterBowler.getFragment(position) as SuggestesBattingOrderFragmentKt?
                if (frgTeamASuggestedBowling != null && frgTeamASuggestedBowling!!.activity != null)
                    frgTeamASuggestedBowling!!.setDataBowlingData(suggestedBowlingSections)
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
        // Marks the chart as not yet shown fully. checkChartVisible reads this flag and clears it
        // the first time the whole height is on screen.
        chart.tag = 1
        setNoChartMassage(chart)
    }

    /** Check if chart view is visible to user or not.
     *
     * @param view target chart view
     */
    fun checkChartVisible(view: View?): Boolean {
        val r = Rect()
        // getLocalVisibleRect is false when no part of the view is visible. The height check then
        // requires the chart to be fully visible vertically, not just partly visible.
        return if (view!!.getLocalVisibleRect(r)) {
            // Returns true only once per chart: the tag 1 set in setupLineChart is cleared to 0
            // here, so later calls return false until the tag is set to 1 again. A view whose tag
            // is not an Int makes this cast throw.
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
        override fun onReceive(context: Context, intent: Intent) {
            val topic = intent.getStringExtra("extra_topic")
            val msg = intent.getStringExtra("extra_mqtt_msg")
            // Intents with no topic are dropped. The message may be null and is passed on as is.
            // The match event prefix is checked first, so a topic matching both prefixes is
            // handled only as a score update.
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

    override fun onTooltipFailed(view: Tooltip.TooltipView?) {
    }

    override fun onTooltipClose(
        view: Tooltip.TooltipView?,
        fromUser: Boolean,
        containsTouch: Boolean
    ) {
    }

}
