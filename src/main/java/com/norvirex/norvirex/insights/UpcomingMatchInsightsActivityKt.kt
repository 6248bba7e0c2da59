/*
 * Builds the insights page of one upcoming match in stages. onCreate sets up the four order
 * fragments and the four analysis fragments, wires each card's video icon and requests only the
 * match header. getUpcomingMatchQuickInsights then sends one request per card. The public fields
 * hold each card's loaded model, and each update method redraws its card from those fields alone,
 * so it has to run after its field is set; a null field leaves empty lists or null text rather
 * than failing. loadPlayerSpinner drives the two per-player cards, and showGraphName and its
 * aliases log which card was shown.
 */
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
import com.norvirex.norvirex.insights.upcoming.AttackingBatsmanCallback
import com.norvirex.norvirex.insights.upcoming.BatsmanAnalysisDataCallback
import com.norvirex.norvirex.insights.upcoming.BowlerAnalysisDataCallback
import com.norvirex.norvirex.insights.upcoming.FightingTotalCallback
import com.norvirex.norvirex.insights.upcoming.ManageableBowlerCallback
import com.norvirex.norvirex.insights.upcoming.MatchDetailCallback
import com.norvirex.norvirex.model.BallWiseBoundaryMatchModel
import com.norvirex.norvirex.model.FightingTotal
import com.norvirex.norvirex.model.GraphConfig
import com.norvirex.norvirex.model.InsightPlayer
import com.norvirex.norvirex.model.SuggestedBattingOrder
import com.norvirex.norvirex.model.SuggestedBowlingOrder
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.norvirex.norvirex.model.TopThreeBatsman
import com.norvirex.norvirex.model.TossInsightsData
import com.norvirex.norvirex.model.UpcomingMatchDetail

/**
 * Insights of an upcoming match ("match_id"): its header, then top batsmen and bowlers, suggested
 * batting and bowling orders, the toss, two cards read player by player (ball-wise wickets, bowling
 * options), attacking batsmen, bowlers to attack, batsman and bowler analyses and the fighting total.
 */
class UpcomingMatchInsightsActivityKt : BaseActivity() {
    lateinit var gson: Gson
    /**
     * 0 when the intent carries no "match_id"; every request below sends it as it is.
     */
    var matchId = 0
    var topThreeBatsman: TopThreeBatsman? = null
    var topThreeBowler: TopThreeBatsman? = null
    var suggestedBattingOrder: SuggestedBattingOrder? = null
    var suggestedBowlingOrder: SuggestedBowlingOrder? = null
    var tossInsights: TossInsightsData? = null
    var teamKeys: ArrayList<String>? = null
    /**
     * Team A and team B bowling rows, which updateSuggestedBowlingOrderViews reads instead of
     * suggestedBowlingOrder itself.
     */
    var teamASuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null
    var teamBSuggestedBowlerData: ArrayList<SuggestedBowlingSection>? = null
    /**
     * Both per-player cards share one model type; in this class these two fields are read only for
     * their video icon's config.
     */
    var ballWiseBoundaryMatchData: BallWiseBoundaryMatchModel? = null
    var bowlingOptionsMatchData: BallWiseBoundaryMatchModel? = null
    /**
     * Its team ids feed the two analysis requests, which send 0 for a team when this or the team
     * is null.
     */
    var upcomingMatchDetail: UpcomingMatchDetail? = null
    var attackingBatsman: TopThreeBatsman? = null
    var manageableBowler: TopThreeBatsman? = null
    /**
     * The analysis models reuse TopThreeBatsman: graphDataBestBatsman holds each team's players
     * whatever their role.
     */
    var batsmanAnalysis: TopThreeBatsman? = null
    var bowlerAnalysis: TopThreeBatsman? = null
    var fightingTotal: FightingTotal? = null
    /**
     * Slots 0 and 1 are the team A and team B batting order, and 2 and 3 their bowling order,
     * following the order of the ids in onCreate.
     */
    private val orderFragments = arrayOfNulls<SuggestesBattingOrderFragmentKt>(4)
    /**
     * Slots 0 and 1 are the teams' batsman analyses and 2 and 3 their bowler analyses;
     * showAnalysis addresses a pair by its first slot.
     */
    private val analysisFragments = arrayOfNulls<MatchBatsmanAnalysisFragmentKt>(4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming_match_insights)
        title = getString(R.string.title_match_insight, getString(R.string.upcoming_insights_tag))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        matchId = intent.getIntExtra("match_id", 0)
        val transaction = supportFragmentManager.beginTransaction()
        // A fragment that the manager already holds in the container, as after recreation, is
        // reused rather than added again, so no container gets a second copy; only new fragments
        // join the transaction.
        listOf(R.id.frmTeamABattingOrder, R.id.frmTeamBBattingOrder, R.id.frmTeamABowlingOrder, R.id.frmTeamBBowlingOrder).forEachIndexed { i, id ->
            orderFragments[i] = (supportFragmentManager.findFragmentById(id) as? SuggestesBattingOrderFragmentKt)
                ?: SuggestesBattingOrderFragmentKt().also { transaction.add(id, it) }
        }
        // The same reuse rule applies here; slots 2 and 3 get the bowler analysis fragment, stored
        // through the batsman analysis type.
        listOf(R.id.frmTeamABatsmanAnalysis, R.id.frmTeamBBatsmanAnalysis, R.id.frmTeamABowlerAnalysis, R.id.frmTeamBBowlerAnalysis).forEachIndexed { i, id ->
            analysisFragments[i] = (supportFragmentManager.findFragmentById(id) as? MatchBatsmanAnalysisFragmentKt)
                ?: (if (i < 2) MatchBatsmanAnalysisFragmentKt() else MatchBowlerAnalysisFragmentKt()).also { transaction.add(id, it) }
        }
        // commitNow adds the new fragments synchronously, so they are in place before onCreate
        // goes on and before any response can reach them.
        transaction.commitNow()
        // A card's video icon (shown when it has a help video) plays that video.
        mapOf<Int, () -> GraphConfig?>(R.id.ivVideoBestBatsman to { topThreeBatsman?.graphConfig }, R.id.ivVideoBestBowler to { topThreeBowler?.graphConfig },
            R.id.ivVideoBattingOrder to { suggestedBattingOrder?.graphConfig }, R.id.ivVideoBowlingOrder to { suggestedBowlingOrder?.graphConfig },
            R.id.ivVideoTossInsights to { tossInsights?.graphConfig }, R.id.ivVideoBallWiseWicketPercentage to { ballWiseBoundaryMatchData?.graphConfig },
            R.id.ivVideoBowlingOptions to { bowlingOptionsMatchData?.graphConfig }, R.id.ivVideoAttackingBatsman to { attackingBatsman?.graphConfig },
            R.id.ivVideoBowlersToAttack to { manageableBowler?.graphConfig }, R.id.ivVideoBatsmanAnalysis to { batsmanAnalysis?.graphConfig },
            R.id.ivVideoBowlerAnalysis to { bowlerAnalysis?.graphConfig }, R.id.ivVideoFightingTotal to { fightingTotal?.graphConfig }).forEach { (id, config) ->
            findViewById<View>(id).setOnClickListener {
                // config() runs on each tap, so the icon uses whatever model has been stored since
                // onCreate; the video starts from second 0.
                startActivity(Intent(this, VideoYouTubePlayerActivity::class.java).putExtra("extra_video_id", config()?.helpVideo).putExtra("video_seek_seconds", 0))
            }
        }
        // The source comes from "pro_from_tag" and may be absent from the intent.
        FirebaseHelper.getInstance(this).logEvent("pro_upcoming_match_insights_activity", "matchId", matchId.toString(),
            "source", intent.getStringExtra("pro_from_tag"))
        // Only the header is requested here; the remaining cards are requested by
        // getUpcomingMatchQuickInsights.
        ApiCallManager.enqueue("get_upcoming_match_detail", NorviRex.apiClient.getUpcomingMatchDetail(Utils.udid(this), NorviRex.getApp().accessToken, matchId),
            MatchDetailCallback(Utils.showProgress(this, true), this))
    }

    /** The rest of the page, once the match's header has loaded (or failed). */
    fun getUpcomingMatchQuickInsights() {
        // The device id and the token are read once and reused for all twelve requests below.
        val udid = Utils.udid(this)
        val token = NorviRex.getApp().accessToken
        val api = NorviRex.apiClient
        // Most requests hand a progress dialog of their own to their callback, so the requests run
        // side by side; the ball-wise and bowling-options requests get none.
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
        ApiCallManager.enqueue("get_attacking_batsman", api.getUpcomingAttackingBatsman(udid, token, matchId),
            AttackingBatsmanCallback().also { it.activity = this; it.progressDialog = Utils.showProgress(this, true) })
        ApiCallManager.enqueue("get_manageable_bowlers", api.getUpcomingManageableBowlers(udid, token, matchId),
            ManageableBowlerCallback().also { it.activity = this; it.progressDialog = Utils.showProgress(this, true) })
        // A team id is sent as 0 when the header or its team is null, for example after the header
        // request failed.
        val teamAId = upcomingMatchDetail?.teamA?.id ?: 0
        val teamBId = upcomingMatchDetail?.teamB?.id ?: 0
        ApiCallManager.enqueue("get_batsman_analysis_data", api.getBatsmanAnalysisData(udid, token, matchId, teamAId, teamBId),
            BatsmanAnalysisDataCallback(Utils.showProgress(this, true), this))
        ApiCallManager.enqueue("get_bowler_analysis_data", api.getBowlerAnalysisData(udid, token, matchId, teamAId, teamBId),
            BowlerAnalysisDataCallback(Utils.showProgress(this, true), this))
        ApiCallManager.enqueue("get_fighting_total_insights", api.getUpcomingFightingTotal(udid, token, matchId),
            FightingTotalCallback(Utils.showProgress(this, true), this))
    }

    /** The match's header: tournament, city, date and overs, and the two teams. */
    fun updateMatchDetailView() {
        // A missing header leaves the views as they were.
        val detail = upcomingMatchDetail ?: return
        // An empty tournament name shows the individual label instead.
        findViewById<TextView>(R.id.tvTournamentName).text =
            if (Utils.isEmptyString(detail.tournamentName)) getString(R.string.individual) else detail.tournamentName
        // Overs of 20 give "20 Ov."; null or 0 shows the two-innings label.
        val overs = if ((detail.overs ?: 0) > 0) "${detail.overs} Ov." else getString(R.string.two_inning)
        // The parts are joined with a padded bar: city, then the start date recast from
        // yyyy-MM-dd'T'HH:mm:ss to MMM dd, yyyy, then for example "20 Ov.".
        findViewById<TextView>(R.id.tvCityDateOver).text =
            listOf(detail.cityName, Utils.changeDateformate(detail.startDatetime, "yyyy-MM-dd'T'HH:mm:ss", "MMM dd, yyyy"), overs).joinToString("  |  ")
        findViewById<TextView>(R.id.tvTeamAName).text = detail.teamA?.name
        findViewById<TextView>(R.id.tvTeamBName).text = detail.teamB?.name
    }

    /**
     * Attacking batsmen use AttackingPlayerAdapter; the bowlers-to-attack card below uses
     * TopThreeBatsmanAdapter with its last flag true.
     */
    fun updateAttackingBatsmanView() = showTeamPlayers(attackingBatsman, R.id.tvAttackingBatsmanTitle, R.id.tvTeamAAttackingBatsmanTitle,
        R.id.tvTeamBAttackingBatsmanTitle, R.id.recycleTeamAAttackingBatsman, R.id.recycleTeamBAttackingBatsman,
        R.id.tvNotDataTeamAAttacking, R.id.tvNotDataTeamBAttacking) { AttackingPlayerAdapter(this, R.layout.raw_attacking_player, it, true) }

    fun updateManageableBowlerView() = showTeamPlayers(manageableBowler, R.id.tvBowlersToAttackTitle, R.id.tvTeamABowlersToAttackTitle,
        R.id.tvTeamBBowlersToAttackTitle, R.id.recycleTeamABowlersToAttack, R.id.recycleTeamBBowlersToAttack,
        R.id.tvNotDataTeamABowlersToAttack, R.id.tvNotDataTeamBBowlersToAttack) { TopThreeBatsmanAdapter(this, R.layout.raw_top_player, it, false, true) }

    /** A card of each team's players under the team's name, or the team's no-data text when it has none. */
    private fun showTeamPlayers(model: TopThreeBatsman?, titleId: Int, teamATitleId: Int, teamBTitleId: Int, teamAListId: Int, teamBListId: Int,
                                teamANoDataId: Int, teamBNoDataId: Int, adapter: (List<InsightPlayer>) -> RecyclerView.Adapter<*>) {
        // A null model blanks the three titles and gives both lists an empty adapter.
        findViewById<TextView>(titleId).text = model?.graphConfig?.name
        findViewById<TextView>(teamATitleId).text = model?.matchInfo?.teamAName
        findViewById<TextView>(teamBTitleId).text = model?.matchInfo?.teamBName
        // Pairs each team's players with its list and its no-data view, so both teams go through
        // one loop.
        listOf(Triple(model?.graphDataBestBatsman?.teamA, teamAListId, teamANoDataId), Triple(model?.graphDataBestBatsman?.teamB, teamBListId, teamBNoDataId))
            .forEach { (players, listId, noDataId) ->
                findViewById<RecyclerView>(listId).adapter = adapter(players.orEmpty())
                // The list always gets a fresh adapter, even an empty one, so rows from an earlier
                // model are cleared; the no-data text shows only for a null or empty team.
                findViewById<View>(noDataId).visibility = if (players.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
    }

    /**
     * The batsman analysis fills slots 0 and 1, and the bowler analysis below fills slots 2 and 3.
     */
    fun updateBatsmanAnalysisView() = showAnalysis(batsmanAnalysis, R.id.tvBatsmanAnalysisTitle, 0)

    fun updateBowlerAnalysisView() = showAnalysis(bowlerAnalysis, R.id.tvBowlerAnalysisTitle, 2)

    /** Each team's page of an analysis card: the analysis fragments from [first] on. */
    private fun showAnalysis(model: TopThreeBatsman?, titleId: Int, first: Int) {
        findViewById<TextView>(titleId).text = model?.graphConfig?.name
        // A null slot is skipped; a missing team sends an empty list and team id 0.
        analysisFragments[first]?.setData(model?.graphDataBestBatsman?.teamA.orEmpty(), matchId, model?.matchInfo?.teamAId ?: 0)
        analysisFragments[first + 1]?.setData(model?.graphDataBestBatsman?.teamB.orEmpty(), matchId, model?.matchInfo?.teamBId ?: 0)
    }

    /** The fighting total at the ground and for each team, in that order. */
    fun updateFightingTotalView() {
        // With no graph data nothing changes, not even the title.
        val data = fightingTotal?.graphData ?: return
        findViewById<TextView>(R.id.tvFightingTotal).text = fightingTotal?.graphConfig?.name
        // The titles are written into the model's own entries before they become cards.
        data.ground?.title = getString(R.string.ground_title)
        data.teamA?.title = fightingTotal?.matchInfo?.teamAName
        data.teamB?.title = fightingTotal?.matchInfo?.teamBName
        // Missing parts are dropped: with no teamA, for example, the list holds two cards, ground
        // and then teamB.
        findViewById<RecyclerView>(R.id.recycleFightingTotal).adapter =
            FightingTotalAdapterKt(R.layout.raw_fighting_total_card, listOfNotNull(data.ground, data.teamA, data.teamB), this)
    }

    /**
     * Top batsmen pass isBatsman true and top bowlers false; both pass false as the last flag,
     * which the bowlers-to-attack card sets true.
     */
    fun updateTopThreeBatsmanViews() = showPlayers(topThreeBatsman, R.id.tvBestBatsmanTitle, R.id.recycleTeamABestBatsman, R.id.recycleTeamBBestBatsman, true)

    fun updateTopThreeBowlerViews() = showPlayers(topThreeBowler, R.id.tvBestBowlerTitle, R.id.recycleTeamABestBowler, R.id.recycleTeamBBestBowler, false)

    /** Each team's players under the card's name, as the live insights show them. */
    private fun showPlayers(model: TopThreeBatsman?, titleId: Int, teamAListId: Int, teamBListId: Int, isBatsman: Boolean) {
        findViewById<TextView>(titleId).text = model?.graphConfig?.name
        // Each list gets a new adapter, which is empty when the model or the team is null.
        findViewById<RecyclerView>(teamAListId).adapter =
            TopThreeBatsmanAdapter(this, R.layout.raw_top_player, model?.graphDataBestBatsman?.teamA.orEmpty(), isBatsman, false)
        findViewById<RecyclerView>(teamBListId).adapter =
            TopThreeBatsmanAdapter(this, R.layout.raw_top_player, model?.graphDataBestBatsman?.teamB.orEmpty(), isBatsman, false)
    }

    fun updateSuggestedBattingOrderViews() {
        // With no order loaded, the card stays as it was.
        val order = suggestedBattingOrder ?: return
        findViewById<TextView>(R.id.tvBattingOrder).text = order.graphConfig?.name
        // The batting order uses slots 0 and 1 with the graph titles, the team id (0 if unknown),
        // null and false.
        orderFragments[0]?.setData(order.graphDataSuggestedBatting?.teamA, order.graphConfig?.titles, order.matchInfo?.teamAId ?: 0, null, false)
        orderFragments[1]?.setData(order.graphDataSuggestedBatting?.teamB, order.graphConfig?.titles, order.matchInfo?.teamBId ?: 0, null, false)
    }

    fun updateSuggestedBowlingOrderViews() {
        // Unlike the batting order, this method has no early return: the title may be set to null,
        // and the fragments get the separate bowler-data fields, which may still be null.
        findViewById<TextView>(R.id.tvBowlingOrder).text = suggestedBowlingOrder?.graphConfig?.name
        orderFragments[2]?.setDataBowlingData(teamASuggestedBowlerData)
        orderFragments[3]?.setDataBowlingData(teamBSuggestedBowlerData)
    }

    fun updateTossInsightsViews() {
        findViewById<TextView>(R.id.tvTossInsightsTitle).text = tossInsights?.graphConfig?.name
        // The adapter is built even when graphData is null.
        findViewById<RecyclerView>(R.id.recycleTossInsights).adapter = TitleValueLegendAdapterKt(R.layout.raw_player_legend, tossInsights?.graphData)
    }

    /** Notes that the card of this name was shown. */
    fun showGraphName(name: String?) {
        // The key is "carName" as written, paired with the match id.
        FirebaseHelper.getInstance(this).logEvent("upcoming_match_insights", "carName", name, "matchId", matchId.toString())
    }

    /**
     * setGraphName and setGraphTitle log exactly as showGraphName does.
     */
    fun setGraphName(name: String?) = showGraphName(name)

    fun setGraphTitle(name: String?) = showGraphName(name)

    /**
     * Lists the team's squad in the spinner; choosing a player loads that player's figures into the
     * card's list: the bowling options against them (with legend) when [bowlingOptions], else the
     * ball-wise wickets.
     */
    fun loadPlayerSpinner(spinner: Spinner, squad: List<InsightPlayer>?, recycleView: RecyclerView, legendRecycler: RecyclerView?,
                          legendLayout: LinearLayout?, noDataView: TextView, bowlingOptions: Boolean) {
        // A null squad gives an empty spinner, which selects nothing and so sends no request.
        val players = squad.orEmpty()
        // The names follow the squad's order, so a spinner position indexes players directly.
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, players.map { it.playerName })
        // A Spinner normally reports its first item as selected once it is laid out, so the first
        // player's figures load without a tap; each later choice sends a new request.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val playerId = players[position].playerId
                val udid = Utils.udid(this@UpcomingMatchInsightsActivityKt)
                val token = NorviRex.getApp().accessToken
                // The flag picks both the endpoint and the callback; only the bowling-options path
                // uses the legend views.
                if (bowlingOptions) {
                    ApiCallManager.enqueue("getBowlingOptionsAgaintsPlayer", NorviRex.apiClient.getBowlingOptionsAgaintsPlayer(udid, token, matchId, playerId),
                        BowlingOptionsAgainstPlayerCallback(recycleView, legendRecycler!!, noDataView, legendLayout, this@UpcomingMatchInsightsActivityKt))
                } else {
                    ApiCallManager.enqueue("getBallWiseWicketByPlayerTeam", NorviRex.apiClient.getBallWiseWicketByPlayerTeam(udid, token, matchId, playerId),
                        BallWiseWicketByPlayerTeamCallback(recycleView, noDataView, this@UpcomingMatchInsightsActivityKt))
                }
            }

            // Losing the selection leaves the list as it is.
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
