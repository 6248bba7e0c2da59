package com.norvirex.norvirex.insights

import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.model.FightingTotal
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.model.OverWiseRunComparision
import com.norvirex.norvirex.model.SuggestedBattingOrder
import com.norvirex.norvirex.model.TopThreeBatsman
import com.norvirex.norvirex.model.UpcomingMatchDetail
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.gson.Gson

class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter,
    Tooltip.Callback {
    internal lateinit var liveMatchDetail: UpcomingMatchDetail
    internal var matchId = 0
    private var filterList: ArrayList<FilterModel>? = null

    internal lateinit var suggestedBattingOrder: SuggestedBattingOrder
    internal lateinit var actualSuggestedBattingOrder: SuggestedBattingOrder
    internal lateinit var bestBatsmanAdapterTeamA: TopThreeBatsmanAdapter
    internal lateinit var attackingPlayerAdapterTeamA: AttackingPlayerAdapter
    internal lateinit var manageableBowlerAdapterTeamA: TopThreeBatsmanAdapter
    internal lateinit var bestBatsmanAdapterTeamB: TopThreeBatsmanAdapter
    internal lateinit var attackingPlayerAdapterTeamB: AttackingPlayerAdapter
    internal lateinit var manageableBowlerAdapterTeamB: TopThreeBatsmanAdapter
    internal lateinit var attackingBatsman: TopThreeBatsman
    internal lateinit var manageableBowler: TopThreeBatsman
    private var selectedFilter: Int = 0
    internal lateinit var fightingTotal: FightingTotal
    internal lateinit var statesPagerAdapterBowler: CommonPagerAdapter
    internal lateinit var statesPagerAdapter: CommonPagerAdapter
    private lateinit var pagerAdapter: CommonPagerAdapter
    internal lateinit var fightingTotalAdapterKt: FightingTotalAdapterKt
    internal lateinit var overWiseRunComparision: OverWiseRunComparision
    internal lateinit var gson: Gson

    internal lateinit var shareView: View
    internal var frgTeamASuggestedBatting: SuggestesBattingOrderFragmentKt? = null
    internal var frgTeamBSuggestedBatting: SuggestesBattingOrderFragmentKt? = null
    internal var frgTeamASuggestedBowling: SuggestesBattingOrderFragmentKt? = null
    internal var frgTeamBSuggestedBowling: SuggestesBattingOrderFragmentKt? = null
    private var bowlerAnalysisFragment3: MatchBowlerAnalysisFragmentKt? = null


    /*Best bowler for team A and team B*/
    internal lateinit var bestBowlerAdapterTeamA: TopThreeBatsmanAdapter
    internal lateinit var bestBowlerAdapterTeamB: TopThreeBatsmanAdapter
    internal lateinit var bowlerAnalysis: TopThreeBatsman
    internal lateinit var batsmanAnalysis: TopThreeBatsman

    fun showBestBowlerSection() {
        findViewById<CardView>(R.id.cardBestBowler).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layBestBowler).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBestBowlerTitle).text =
            topThreeBowler.graphConfig!!.name
        findViewById<TextView>(R.id.tvTeamABestBowlerTitle).text =
            topThreeBowler.matchInfo!!.teamAName
        findViewById<TextView>(R.id.tvTeamBBestBowlerTitle).text =
            topThreeBowler.matchInfo!!.teamBName
        // An empty team list shows the no-data text instead of the card. Every !! here throws if
        // graphConfig, matchInfo, graphDataBestBatsman or a team list is null.
        if (topThreeBowler.graphDataBestBatsman!!.teamA!!.isNotEmpty()) {
            findViewById<CardView>(R.id.cardTeamABestBowler).visibility = View.VISIBLE

            // A new adapter is built on each call and replaces whatever the RecyclerView held
            // before.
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

        // Team B follows the same empty-list rule as team A.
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


    fun getBatsmanAnalysisData() {
        // The dialog goes to the callback rather than being closed here, because enqueue returns
        // before the response arrives.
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

    fun loadOversFilters() {
        if (filterList == null) {
            filterList = ArrayList()
        }
        filterList?.let {
            // The list is filled only while empty, so calling this again after the first load adds
            // no duplicate entries and keeps the existing selections.
            if (it.size == 0) {
                for (i in fightingTotal.filterData!!.overs!!.indices) {
                    // An overs value of -1 becomes the two-innings label; any other value is shown
                    // as its number, e.g. 20 becomes "20". Every entry starts unselected.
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

    fun getPaint(color: Int, fontSize: Float, typefaceName: String):Paint{
        // typefaceName is a path inside the app's assets. The font is loaded again on every call,
        // and createFromAsset throws if the asset does not exist.
        val typeface = Typeface.createFromAsset(assets, typefaceName)
        val textPaint = Paint()
        // color is a color resource id, resolved here, not an ARGB value.
        textPaint.color = ContextCompat.getColor(this, color)
        // With CENTER alignment, the x passed to drawText is the horizontal middle of the text.
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.typeface = typeface
        // Paint.textSize is in pixels, so fontSize must already be scaled for the screen density.
        textPaint.textSize = fontSize
        return textPaint
    }
}
