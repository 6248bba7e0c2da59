package com.norvirex.norvirex.insights

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.FightingTotalTeamGround
import com.norvirex.norvirex.model.GraphConfig
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.github.mikephil.charting.components.Legend

class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter, Tooltip.Callback {
    var suggestedBowlingSections: ArrayList<SuggestedBowlingSection>? = null

    var typeface: Typeface? = null

    fun showAttackingBatsman() {
        findViewById<CardView>(R.id.cardAttackingBatsman).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layAttackingBatsman).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvAttackingBatsmanTitle).text = attackingBatsman.graphConfig!!.name
        findViewById<TextView>(R.id.tvTeamAAttackingBatsmanTitle).text = attackingBatsman.matchInfo!!.teamAName
        findViewById<TextView>(R.id.tvTeamBAttackingBatsmanTitle).text = attackingBatsman.matchInfo!!.teamBName

        // A null team A list throws here; only an empty list falls through to the "no data" text,
        // and then the team A card stays hidden.
        if (attackingBatsman.graphDataBestBatsman!!.teamA!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamAAttackingBatsman).visibility = View.VISIBLE
            attackingPlayerAdapterTeamA = AttackingPlayerAdapter(this, R.layout.raw_attacking_player, attackingBatsman.graphDataBestBatsman!!.teamA!!, true)
            findViewById<RecyclerView>(R.id.recycleTeamAAttackingBatsman).adapter = attackingPlayerAdapterTeamA
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamAAttacking).visibility = View.VISIBLE
        }

        // Same rule as team A: null throws, empty shows the "no data" text and keeps the card
        // hidden.
        if (attackingBatsman.graphDataBestBatsman!!.teamB!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamBAttackingBatsman).visibility = View.VISIBLE
            attackingPlayerAdapterTeamB = AttackingPlayerAdapter(this, R.layout.raw_attacking_player, attackingBatsman.graphDataBestBatsman!!.teamB!!, true)
            findViewById<RecyclerView>(R.id.recycleTeamBAttackingBatsman).adapter = attackingPlayerAdapterTeamB
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamBAttacking).visibility = View.VISIBLE
        }
    }

    fun showBatsmanAnalysis() {
        val layBatsmanAnalysis = findViewById<LinearLayout>(R.id.layBatsmanAnalysis)
        layBatsmanAnalysis.visibility = View.VISIBLE
        layBatsmanAnalysis.tag = 1
        findViewById<TextView>(R.id.tvBatsmanAnalysisTitle).text = batsmanAnalysis.graphConfig!!.name
        // Tabs are built first so that selecting index 0 has a tab to match.
        setupBatsmanAnalysisTabs()
        updateBatsmanAnalysisFragment(0)
    }

    var bowlerAnalysisFragment: MatchBowlerAnalysisFragmentKt? = null

    fun showBowlerAnalysis() {
        val layBowlerAnalysis = findViewById<LinearLayout>(R.id.layBowlerAnalysis)
        layBowlerAnalysis.visibility = View.VISIBLE
        layBowlerAnalysis.tag = 1
        findViewById<TextView>(R.id.tvBowlerAnalysisTitle).text = bowlerAnalysis.graphConfig!!.name
        // Tabs are set up before the first tab's data (index 0) is loaded.
        setupBowlerAnalysisTabs()
        setBowlerAnalysisData(0)
    }

    fun showFightingTotal() {
        val layFightingTotal = findViewById<LinearLayout>(R.id.layFightingTotal)
        layFightingTotal.visibility = View.VISIBLE
        layFightingTotal.tag = 0
        findViewById<TextView>(R.id.tvFightingTotal).text = fightingTotal.graphConfig!!.name
        // The list order is ground, team A, team B, and the adapter shows the cards in that order.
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

    fun logLiveMatchInsightsAction(carName: String?, actionType: String?) {
        try {
            // Logging failures are caught and printed so they never interrupt the screen.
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
     * Stays 0 until assigned, and 0 is then what both log events report as matchId.
     */
    var matchId = 0

    fun bindOverWiseRunHeader(
        teamATitleView: TextView?,
        teamBTitleView: TextView?,
        teamAColorView: SquaredImageView?,
        teamBColorView: SquaredImageView?,
        config: GraphConfig,
    ) {
        // All four views are dereferenced with !!, so callers must pass non-null views even though
        // the parameters are nullable.
        teamATitleView!!.text = overWiseRunComparision.matchInfo!!.teamAName
        teamBTitleView!!.text = overWiseRunComparision.matchInfo!!.teamBName
        // config.color must hold at least two entries, index 0 for team A and index 1 for team B,
        // each in a form Color.parseColor accepts; otherwise this throws and the header is left
        // half bound.
        teamAColorView!!.setBackgroundColor(Color.parseColor(config.color[0]))
        teamBColorView!!.setBackgroundColor(Color.parseColor(config.color[1]))
    }

    fun styleLegend(legend: Legend) {
        // Places the legend above the chart, left aligned, in a single row outside the plot area.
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

    fun setupQuickInsights() {
        var dafaultQuickInsights: ArrayList<DefaultQuickInsightStat>? = ArrayList()
        if (intent.hasExtra("extra_quick_insights")) {
            // The extra is cast without a type check, so a non-list value throws
            // ClassCastException, while a null value falls to the hidden-card branch below.
            dafaultQuickInsights = intent.extras?.get("extra_quick_insights") as ArrayList<DefaultQuickInsightStat>?
        }
        // A missing, null or empty extra hides the whole quick insights card rather than showing
        // an empty list.
        if (!dafaultQuickInsights.isNullOrEmpty()) {
            val recycleStatementQuickInsights = findViewById<RecyclerView>(R.id.recycleStatementQuickInsights)
            recycleStatementQuickInsights.visibility = View.VISIBLE
            // Keeps this list out of nested scrolling with its parent.
            recycleStatementQuickInsights.isNestedScrollingEnabled = false
            recycleStatementQuickInsights.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            val quickInsightsStatementAdapterKt = QuickInsightsStatementAdapterKt(R.layout.raw_match_quick_insights, dafaultQuickInsights)
            recycleStatementQuickInsights.adapter = quickInsightsStatementAdapterKt
        } else {
            findViewById<CardView>(R.id.cardQuickInsights).visibility = View.GONE
        }
    }

    fun showManageableBowlers() {
        findViewById<CardView>(R.id.cardBowlersToAttack).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBowlersToAttack).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBowlersToAttackTitle).text = manageableBowler.graphConfig!!.name
        findViewById<TextView>(R.id.tvTeamABowlersToAttackTitle).text = manageableBowler.matchInfo!!.teamAName
        findViewById<TextView>(R.id.tvTeamBBowlersToAttackTitle).text = manageableBowler.matchInfo!!.teamBName

        // Null teamA throws; an empty list shows the "no data" text and keeps the team A card
        // hidden.
        if (manageableBowler.graphDataBestBatsman!!.teamA!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamABowlersToAttack).visibility = View.VISIBLE
            manageableBowlerAdapterTeamA = TopThreeBatsmanAdapter(this, R.layout.raw_top_player, manageableBowler.graphDataBestBatsman!!.teamA!!, false, true)
            findViewById<RecyclerView>(R.id.recycleTeamABowlersToAttack).adapter = manageableBowlerAdapterTeamA
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamABowlersToAttack).visibility = View.VISIBLE
        }

        // Same null and empty rule for team B.
        if (manageableBowler.graphDataBestBatsman!!.teamB!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamBBowlersToAttack).visibility = View.VISIBLE
            manageableBowlerAdapterTeamB = TopThreeBatsmanAdapter(this, R.layout.raw_top_player, manageableBowler.graphDataBestBatsman!!.teamB!!, false, true)
            findViewById<RecyclerView>(R.id.recycleTeamBBowlersToAttack).adapter = manageableBowlerAdapterTeamB
        } else {
            findViewById<TextView>(R.id.tvNotDataTeamBBowlersToAttack).visibility = View.VISIBLE
        }
    }
}
