package com.norvirex.norvirex.insights

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.model.BallWiseBoundaryMatchModel
import com.norvirex.norvirex.model.GraphConfig
import com.norvirex.norvirex.model.InsightPlayer
import com.norvirex.norvirex.model.SuggestedBattingOrder
import com.norvirex.norvirex.model.SuggestedBowlingOrder
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.norvirex.norvirex.model.TopThreeBatsman
import com.norvirex.norvirex.model.TossInsightsData

/**
 * Insights of an upcoming match ("match_id"): top batsmen and bowlers, suggested batting and
 * bowling orders, the toss, and two cards read player by player (ball-wise wickets, bowling options).
 */
class UpcomingMatchInsightsActivityKt : BaseActivity() {
    lateinit var gson: Gson
    var matchId = 0
    var topThreeBatsman: TopThreeBatsman? = null
    var topThreeBowler: TopThreeBatsman? = null
    var suggestedBattingOrder: SuggestedBattingOrder? = null
    var suggestedBowlingOrder: SuggestedBowlingOrder? = null
    var tossInsights: TossInsightsData? = null
    var teamKeys: ArrayList<String>? = null
    var teamASuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null
    var teamBSuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null
    var ballWiseBoundaryMatchData: BallWiseBoundaryMatchModel? = null
    var bowlingOptionsMatchData: BallWiseBoundaryMatchModel? = null
    private val orderFragments = arrayOfNulls<SuggestesBattingOrderFragmentKt>(4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming_match_insights)
        title = getString(R.string.title_match_insight, getString(R.string.upcoming_insights_tag))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        matchId = intent.getIntExtra("match_id", 0)
        val transaction = supportFragmentManager.beginTransaction()
        listOf(R.id.frmTeamABattingOrder, R.id.frmTeamBBattingOrder, R.id.frmTeamABowlingOrder, R.id.frmTeamBBowlingOrder).forEachIndexed { i, id ->
            orderFragments[i] = SuggestesBattingOrderFragmentKt().also { transaction.add(id, it) }
        }
        transaction.commitNow()
        // A card's video icon (shown when it has a help video) plays that video.
        mapOf<Int, () -> GraphConfig?>(R.id.ivVideoBestBatsman to { topThreeBatsman?.graphConfig }, R.id.ivVideoBestBowler to { topThreeBowler?.graphConfig },
            R.id.ivVideoBattingOrder to { suggestedBattingOrder?.graphConfig }, R.id.ivVideoBowlingOrder to { suggestedBowlingOrder?.graphConfig },
            R.id.ivVideoTossInsights to { tossInsights?.graphConfig }, R.id.ivVideoBallWiseWicketPercentage to { ballWiseBoundaryMatchData?.graphConfig },
            R.id.ivVideoBowlingOptions to { bowlingOptionsMatchData?.graphConfig }).forEach { (id, config) ->
            findViewById<View>(id).setOnClickListener {
                startActivity(Intent(this, VideoYouTubePlayerActivity::class.java).putExtra("extra_video_id", config()?.helpVideo).putExtra("video_seek_seconds", 0))
            }
        }
        FirebaseHelper.getInstance(this).logEvent("pro_upcoming_match_insights_activity", "matchId", matchId.toString(),
            "source", intent.getStringExtra("pro_from_tag"))

        val udid = Utils.udid(this)
        val token = NorviRex.getApp().accessToken
        val api = NorviRex.apiClient
        ApiCallManager.enqueue("get_top_three_batsman", api.getUpcomingTopThreeBatsman(udid, token, matchId),
            GetTop3BatsmanCallback().also { it.insightsActivity = this; it.progressDialog = Utils.showProgress(this, true) })
        ApiCallManager.enqueue("get_top_three_bowling", api.getUpcomingTopThreeBowler(udid, token, matchId),
            GetTop3BowlerCallback().also { it.insightsActivity = this; it.progressDialog = Utils.showProgress(this, true) })
        ApiCallManager.enqueue("get_suggested_batting_order_insights", api.getUpcomingSuggestedBattingOrder(udid, token, matchId),
            GetSuggestedBattingOrderCallback(Utils.showProgress(this, true), this))
        ApiCallManager.enqueue("get_suggested_bowling_order_insights", api.getUpcomingSuggestedBowlingOrder(udid, token, matchId),
            GetSuggestedBowlingOrderCallback(Utils.showProgress(this, true), this))
        ApiCallManager.enqueue("get_upcoming_match_toss_insights", api.getUpcomingMatchTossInsights(udid, token, matchId),
            GetTossInsightsCallback(Utils.showProgress(this, true), this))
        ApiCallManager.enqueue("getBallWiseWicketUpcomingMatch", api.getBallWiseWicketUpcomingMatch(udid, token, matchId),
            BallWiseWicketUpcomingMatchCallback().also { it.activity = this })
        ApiCallManager.enqueue("getBowlingOptionsUpcomingMatch", api.getBowlingOptionsUpcomingMatch(udid, token, matchId),
            BowlingOptionsUpcomingMatchCallback().also { it.activity = this })
    }

    fun updateTopThreeBatsmanViews() = showPlayers(topThreeBatsman, R.id.tvBestBatsmanTitle, R.id.recycleTeamABestBatsman, R.id.recycleTeamBBestBatsman, true)

    fun updateTopThreeBowlerViews() = showPlayers(topThreeBowler, R.id.tvBestBowlerTitle, R.id.recycleTeamABestBowler, R.id.recycleTeamBBestBowler, false)

    /** Each team's players under the card's name, as the live insights show them. */
    private fun showPlayers(model: TopThreeBatsman?, titleId: Int, teamAListId: Int, teamBListId: Int, isBatsman: Boolean) {
        findViewById<TextView>(titleId).text = model?.graphConfig?.name
        findViewById<RecyclerView>(teamAListId).adapter =
            TopThreeBatsmanAdapter(this, R.layout.raw_top_player, model?.graphDataBestBatsman?.teamA.orEmpty(), isBatsman, false)
        findViewById<RecyclerView>(teamBListId).adapter =
            TopThreeBatsmanAdapter(this, R.layout.raw_top_player, model?.graphDataBestBatsman?.teamB.orEmpty(), isBatsman, false)
    }

    fun updateSuggestedBattingOrderViews() {
        val order = suggestedBattingOrder ?: return
        findViewById<TextView>(R.id.tvBattingOrder).text = order.graphConfig?.name
        orderFragments[0]?.setData(order.graphDataSuggestedBatting?.teamA, order.graphConfig?.titles, order.matchInfo?.teamAId ?: 0, null, false)
        orderFragments[1]?.setData(order.graphDataSuggestedBatting?.teamB, order.graphConfig?.titles, order.matchInfo?.teamBId ?: 0, null, false)
    }

    fun updateSuggestedBowlingOrderViews() {
        findViewById<TextView>(R.id.tvBowlingOrder).text = suggestedBowlingOrder?.graphConfig?.name
        orderFragments[2]?.setDataBowlingData(teamASuggestedBowlerData)
        orderFragments[3]?.setDataBowlingData(teamBSuggestedBowlerData)
    }

    fun updateTossInsightsViews() {
        findViewById<TextView>(R.id.tvTossInsightsTitle).text = tossInsights?.graphConfig?.name
        findViewById<RecyclerView>(R.id.recycleTossInsights).adapter = TitleValueLegendAdapterKt(R.layout.raw_player_legend, tossInsights?.graphData)
    }

    /** Notes that the card of this name was shown. */
    fun showGraphName(name: String?) {
        FirebaseHelper.getInstance(this).logEvent("upcoming_match_insights", "carName", name, "matchId", matchId.toString())
    }

    /**
     * Lists the team's squad in the spinner; choosing a player loads that player's figures into the
     * card's list: the bowling options against them (with legend) when [bowlingOptions], else the
     * ball-wise wickets.
     */
    fun loadPlayerSpinner(spinner: Spinner, squad: List<InsightPlayer>?, recycleView: RecyclerView, legendRecycler: RecyclerView?,
                          legendLayout: LinearLayout?, noDataView: TextView, bowlingOptions: Boolean) {
        val players = squad.orEmpty()
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, players.map { it.playerName })
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val playerId = players[position].playerId
                val udid = Utils.udid(this@UpcomingMatchInsightsActivityKt)
                val token = NorviRex.getApp().accessToken
                if (bowlingOptions) {
                    ApiCallManager.enqueue("getBowlingOptionsAgaintsPlayer", NorviRex.apiClient.getBowlingOptionsAgaintsPlayer(udid, token, matchId, playerId),
                        BowlingOptionsAgainstPlayerCallback(recycleView, legendRecycler!!, noDataView, legendLayout, this@UpcomingMatchInsightsActivityKt))
                } else {
                    ApiCallManager.enqueue("getBallWiseWicketByPlayerTeam", NorviRex.apiClient.getBallWiseWicketByPlayerTeam(udid, token, matchId, playerId),
                        BallWiseWicketByPlayerTeamCallback(recycleView, noDataView, this@UpcomingMatchInsightsActivityKt))
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
