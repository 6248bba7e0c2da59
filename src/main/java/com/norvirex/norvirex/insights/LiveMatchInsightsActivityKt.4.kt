package com.norvirex.norvirex.insights

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.TextView
import com.norvirex.android.view.VerticalTextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.chart.WormMarkerView
import com.norvirex.norvirex.model.MatchGraphData
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter, Tooltip.Callback {
    var battingOrderFragment: SuggestesBattingOrderFragmentKt? = null
    var frgTeamBSuggestedBatting: SuggestesBattingOrderFragmentKt? = null
    var bowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null
    /**
     * Rebuilds the over-wise comparison chart from overWiseRunComparision. The two flags choose
     * which team's line is drawn. The team name labels are underlined when their line is shown and
     * plain when it is hidden.
     */
    fun updateOverComparisonChart(teamAVisible: Boolean, teamBVisible: Boolean) {
        val graphDataTeamA = ArrayList<MatchGraphData>()
        val graphDataTeamB = ArrayList<MatchGraphData>()
        for (i in overWiseRunComparision.graphData.indices) {
            // Only innings 2 and 4 fill the lists. For any other currentInning both lists stay
            // empty, so the chart ends up cleared.
            if (liveMatchDetail.currentInning == 2) {
                if (overWiseRunComparision.matchInfo!!.teamAId != null && overWiseRunComparision.matchInfo!!.teamAId == overWiseRunComparision.graphData[i].teamId && overWiseRunComparision.graphData[i].inning == 1) {
                    graphDataTeamA.add(overWiseRunComparision.graphData[i])
                } else if (overWiseRunComparision.graphData[i].inning == 2) {
                    graphDataTeamB.add(overWiseRunComparision.graphData[i])
                }
            } else if (liveMatchDetail.currentInning == 4) {
                // In inning 4 a team's rows from both inning 3 and inning 4 land in the same list.
                // Rows with a null or unmatched team id are dropped.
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
        // Clearing first keeps a previous call's lines from showing if this call ends with no data
        // sets. The marker is then recreated and attached to the chart.
        chartOverComparision.clear()
        val markerView = WormMarkerView(this)
        markerView.setChartView(chartOverComparision)
        chartOverComparision.setMarker(markerView)
        val allLineData = ArrayList<ILineDataSet>()
        val listChartEtnryTeamA = ArrayList<Entry>()
        val listChartEtnryTeamB = ArrayList<Entry>()
        if (teamAVisible) {
            tvOverComparisionTeamAName.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            var j = 0
            while (j < graphDataTeamA.size) {
                var over = overWiseRunComparision.matchInfo!!.teamAName + " : " + graphDataTeamA[j].totalScore + "(" + graphDataTeamA[j].over + ")"
                // Marker text pairs points by list index, not by over value. Point j of A shows
                // B's point j when B has one, for example "A : 45(6)\nB : 40(6)".
                if (j < graphDataTeamB.size) {
                    over = ("$over\n${overWiseRunComparision.matchInfo!!.teamBName} : ${graphDataTeamB[j].totalScore}" + "(" + graphDataTeamB[j].over + ")")
                }

                // x is the over and y is the running total. The last argument is the marker text
                // for this point.
                listChartEtnryTeamA.add(Entry(graphDataTeamA[j].over.toFloat(), graphDataTeamA[j].totalScore.toFloat(), resources.getDrawable(R.drawable.chart_dots), over))
                j++
            }
            if (listChartEtnryTeamA.size > 0) {
                // Team A always takes graphConfig.color[0] and team B color[1], so color needs at
                // least two parseable entries.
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
                // When A has fewer points than B, the A part is empty and the newline is left out.
                // B's marker then shows only B's line.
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


        // A LineData is built only when at least one team has entries. Otherwise the chart is
        // cleared and left empty.
        if (!allLineData.isEmpty()) {
            val data = LineData(allLineData)


            chartOverComparision.setData(data)
            chartOverComparision.invalidate()
            (chartOverComparision.data as LineData).isHighlightEnabled = true
            // Animates along x over 500 ms. A y duration of 0 means no vertical animation.
            chartOverComparision.animateXY(500, 0)
        } else {
            chartOverComparision.clear()
        }


    }

    /**
     * Shows both teams, reveals the axis labels and share icon, and fills titles and legends from
     * graphConfig.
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

        // The statements list is shown only when there is at least one statement; otherwise it
        // keeps its layout visibility.
        if (overWiseRunComparision.statement.size > 0) {
            val recycleStatementOverComparision = findViewById<RecyclerView>(R.id.recycleStatementOverComparision)
            recycleStatementOverComparision.visibility = View.VISIBLE
            // Nested scrolling is off so the list moves with the outer scroll view instead of
            // scrolling on its own.
            recycleStatementOverComparision.isNestedScrollingEnabled = false
            recycleStatementOverComparision.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            val adapter = StatmentAdaperKt(this, R.layout.raw_insights_statements, overWiseRunComparision.statement)
            recycleStatementOverComparision.adapter = adapter
        }
    }

    fun setupInsightsLayouts() {
        // Loads match details before the sections are laid out.
        loadMatchDetail()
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
        // INVISIBLE rather than GONE keeps each section's space in the layout while it is hidden.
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

        // Every scroll change rechecks which sections are on screen. Each call to this method adds
        // another listener.
        findViewById<NestedScrollView>(R.id.nestedScrollView).viewTreeObserver.addOnScrollChangedListener {
            updateVisibleSections(this)
        }
    }

    /**
     * Hidden icons use GONE, so they take no space in their rows.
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

    }
}
