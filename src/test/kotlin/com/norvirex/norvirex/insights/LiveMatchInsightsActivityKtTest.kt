/*
 * Opens the live match insights screen for match 77 against a stub server and a stub message
 * broker. It checks how each insight card fills, filters, hides, refreshes, shares and links to
 * other screens. The helpers answer every endpoint the screen calls on opening, reusing one teams
 * block so that charts and player lists can tell the two sides apart. Cards lower down load only
 * once scrolled into view, so those tests scroll and then fire the scroll listeners by hand.
 * Messages published on the broker update the cards and, on a match event, offer the past match
 * insights.
 */
package com.norvirex.norvirex.insights

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ListView
import com.github.mikephil.charting.data.LineData
import com.norvirex.norvirex.AppTest
import com.norvirex.stub.StubBroker
import com.norvirex.stub.StubServer
import kotlinx.android.synthetic.main.activity_live_match_insights.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class LiveMatchInsightsActivityKtTest : AppTest() {
    /**
     * Shared match_info: team ids 1 and 2 let the chart and the player lists split the data by
     * side and name each side.
     */
    private val teams = """{"team_a_id": 1, "team_b_id": 2, "team_a_name": "Tigers", "team_b_name": "Lions"}"""

    /**
     * Only team B's summary varies, so a published score can be told apart from the first load
     * (100/3 against 120/4). Team A made 150 in the first innings, which the target field shows as
     * 151.
     */
    private fun matchScore(teamBSummary: String) = """{"tournament_name": "City Cup", "city_name": "Pune",
        "start_datetime": "2024-03-12T10:00:00", "overs": 20, "match_inning": 1, "current_inning": 2, "rrr": "8.50",
        "match_summary": "Lions need 51 runs", "ball_type": "leather",
        "team_a_score": {"id": 1, "name": "Tigers", "summary": "150/6", "overs_played": "20.0",
            "innings": [{"inning": 1, "total_run": 150, "overs_played": "20.0", "summary": {"rr": "7.50"}}]},
        "team_b_score": {"id": 2, "name": "Lions", "summary": "$teamBSummary", "overs_played": "14.0",
            "innings": [{"inning": 2, "total_run": 100, "overs_played": "14.0", "summary": {"rr": "7.14"}}]}}"""

    /**
     * Two points for team 1 and one for team 2, so the chart should draw two lines of those sizes
     * in the two colours given, in order.
     */
    private val overComparison = """{"graph_config": {"name": "Run comparison", "color": ["#FF0000", "#0000FF"],
        "x_axis_text": "Overs", "y_axis_text": "Runs"}, "match_info": $teams,
        "graph_data": [{"team_id": 1, "inning": 1, "over": 1, "total_score": 8}, {"team_id": 1, "inning": 1, "over": 2, "total_score": 20},
            {"team_id": 2, "inning": 2, "over": 1, "total_score": 6}], "statement": ["Lions are 14 behind after 2 overs"]}"""

    /**
     * Team A has one player and team B none, which lets a test check both a filled list and the
     * no-data view.
     */
    private fun players(name: String) = """{"graph_config": {"name": "$name"}, "match_info": $teams,
        "graph_data": {"team_a": [{"player_id": 11, "player_name": "Ravi", "stat": "64(40)"}], "team_b": []}}"""

    /**
     * Covers every request made on opening. A test that needs a different answer for one endpoint
     * answers it again after this call, as the first-innings test does for the match detail, and
     * expects the later answer.
     */
    private fun answerLiveMatch() {
        StubServer.answer("getLiveMatchDetail", matchScore("100/3"))
        StubServer.answer("getOverWiseRunComparision", overComparison)
        StubServer.answer("getLiveTargetScore", """{"graph_config": {"name": "Target score"}}""")
        StubServer.answer("getLiveFightingTotal", """{"graph_config": {"name": "Fighting total",
            "help_text": "What a side must make here to fight", "share_text": "The fighting total at Pune"}, "match_info": $teams,
            "graph_data": {"ground": {"fighting_total": "160", "matches": 12}, "team_a": {"fighting_total": "155", "matches": 5},
                "team_b": {"fighting_total": "148", "matches": 4}}, "filter_data": {"overs": [20, -1]}}""")
        StubServer.answer("getLiveTopThreeBatsman", players("Top batsmen"))
        StubServer.answer("getLiveTopThreeBowler", players("Top bowlers"))
        StubServer.answer("getLiveWicketTakingBowlers", players("Wicket takers"))
        StubServer.answer("getLiveAttackingBatsman", players("Attacking batsmen"))
        StubServer.answer("getLiveManageableBowlers", players("Bowlers to attack"))
    }

    /**
     * Match id 77 is the value that every request's match_id and both broker topics are checked
     * against.
     */
    private fun openLiveMatch() = open(LiveMatchInsightsActivityKt::class.java, Intent().putExtra("match_id", 77).putExtra("pro_from_tag", "Feed"))

    @Test
    fun showsTheLiveMatchAndItsInsightCards() {
        answerLiveMatch()
        val activity = openLiveMatch()

        // Three rows: the ground's fighting total and each team's.
        eventually { assertEquals(3, activity.recycleFightingTotal.adapter!!.itemCount) }
        assertEquals("City Cup", activity.tvTournamentName.text.toString())
        assertEquals("Lions", activity.tvTeamBName.text.toString())
        assertEquals("(14.0)", activity.tvTeamBOvers.text.toString())
        // 150 from team A's first innings plus one.
        assertEquals("151", activity.edtTargetScore.text.toString())
        assertEquals("8.50", activity.tvTargetScoreRRR.text.toString())
        eventually { assertEquals("Target score", activity.tvTargetScore.text.toString()) }
        val lines = activity.chartOverComparision.data as LineData
        // Points are grouped by team_id and labelled with the team names from match_info.
        assertEquals(listOf("Tigers" to 2, "Lions" to 1), lines.dataSets.map { it.label to it.values.size })
        // These are the ARGB ints that the config's two hex colours parse to, in the same order as
        // the lines.
        assertEquals(listOf(-65536, -16776961), lines.dataSets.map { it.color })
        assertEquals("Fighting total", activity.tvFightingTotal.text.toString())
        eventually { assertEquals(View.VISIBLE, activity.cardTeamABestBatsman.visibility) }
        assertEquals("Top batsmen", activity.tvBestBatsmanTitle.text.toString())
        // Team B's list is empty in the answer, so its no-data view shows while team A's card
        // shows its player.
        assertEquals(View.VISIBLE, activity.tvNotDataTeamBBestBatsman.visibility)
        eventually { assertEquals(1, activity.recycleTeamABowlersToAttack.adapter!!.itemCount) }
        for (path in listOf("getLiveMatchDetail", "getLiveFightingTotal", "getLiveTopThreeBatsman", "getLiveManageableBowlers"))
            assertEquals("77", StubServer.requestsTo(path).single().param("match_id"))
        // No overs filter has been chosen yet, so the first request sends 0.
        assertEquals("0", StubServer.requestsTo("getLiveFightingTotal").single().param("overs"))
    }

    @Test
    fun anOversFilterReloadsTheFightingTotal() {
        answerLiveMatch()
        val activity = openLiveMatch()
        eventually { assertEquals(3, activity.recycleFightingTotal.adapter!!.itemCount) }

        activity.ivFilterFightingTotal.performClick()
        val dialog = eventually { activity.supportFragmentManager.fragments.filterIsInstance<FilterDialogFragmentKt>().single() }
        val list = dialog.requireView().findViewById<ListView>(com.norvirex.norvirex.R.id.listFilter)
        // The options come from filter_data overs [20, -1], with -1 shown as the text for two
        // innings.
        assertEquals(listOf("20", "Two innings"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Picking the first option reloads with overs 20, after the first load's 0.
        list.performItemClick(null, 0, 0)

        eventually { assertEquals(listOf("0", "20"), StubServer.requestsTo("getLiveFightingTotal").map { it.param("overs") }) }
    }

    @Test
    fun anApiErrorHidesItsCard() {
        answerLiveMatch()
        // Two endpoints fail, and each failure hides only its own card.
        StubServer.answerError("getLiveTopThreeBowler", 500, "No insights")
        StubServer.answerError("getOverWiseRunComparision", 500, "No insights")
        val activity = openLiveMatch()

        eventually { assertEquals(View.GONE, activity.cardBestBowler.visibility) }
        eventually { assertEquals(View.GONE, activity.cardOverComparision.visibility) }
        // The chain goes on to the fighting total after the comparison's error.
        eventually { assertEquals(3, activity.recycleFightingTotal.adapter!!.itemCount) }
        // A card whose endpoint answered stays visible next to the hidden ones.
        assertEquals(View.VISIBLE, activity.cardBestBatsman.visibility)
    }

    @Test
    fun aPublishedInsightRefreshesTheScreen() {
        StubBroker.start()
        answerLiveMatch()
        val activity = openLiveMatch()
        eventually { assertEquals("100/3", activity.tvTeamBScore.text.toString()) }
        // Runs the main looper three seconds ahead so that any work the screen posts with a delay
        // after loading is done before the publish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        // One message on the insights topic carries several cards at once, each under its own key.
        // It includes a batting order that was not loaded before, since that card had not been
        // scrolled to.
        StubBroker.publish("norvirex/match/insights/77", """{"match_score": ${matchScore("120/4")},
            "suggested_batting_order": {"graph_config": {"name": "Batting order", "titles": ["Opener"]}, "match_info": $teams,
                "graph_data": {"team_a": [{"player_id": 11, "player_name": "Ravi"}], "team_b": []}},
            "over_wiser_run_comparison": $overComparison}""")

        eventually { assertEquals("120/4", activity.tvTeamBScore.text.toString()) }
        assertEquals("Batting order", activity.tvBattingOrder.text.toString())
        assertEquals(View.VISIBLE, activity.cardOverComparision.visibility)

        // The match's end comes on its event topic: the screen offers the past match's insights.
        StubBroker.publish("norvirex/match/event/77", """{"type": 3}""")
        val alert = eventually {
            (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog).also { assertEquals("The match is over now", shadowOf(it).title) }
        }
        // Accepting starts the past match insights for the same match id and finishes this screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PastMatchInsightActivityKT::class.java.name, started.component!!.className)
        assertEquals(77, started.getIntExtra("match_id", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scrolledIntoViewTheOrdersLoadAndTheSwapShowsTheActualOrder() {
        answerLiveMatch()
        StubServer.answer("getLiveSuggestedBattingOrder", order("Suggested batting order", "Ravi"))
        StubServer.answer("getLiveActualBattingOrder", order("Actual batting order", "Anil"))
        val activity = openLiveMatch()
        eventually { assertEquals(3, activity.recycleFightingTotal.adapter!!.itemCount) }

        // The batting order card loads only when scrolled to; scrollTo fires the listeners that
        // start its request.
        scrollTo(activity, activity.cardBattingOrder.top)
        eventually { assertEquals("Suggested batting order", activity.tvBattingOrder.text.toString()) }
        // Each row is the position, the player name and the title from titles.
        assertEquals(listOf("1. Ravi  ·  Opener"), rows(activity.viewPager))

        activity.ivSwapBattingOrder.performClick()
        eventually { assertEquals("Actual batting order", activity.tvBattingOrder.text.toString()) }
        assertEquals(listOf("1. Anil  ·  Opener"), rows(activity.viewPager))
        activity.ivSwapBattingOrder.performClick()
        // Swapping back asks the server for the suggested order again rather than reusing the
        // first answer, so that path has been requested twice.
        eventually { assertEquals(2, StubServer.requestsTo("getLiveSuggestedBattingOrder").size) }
    }

    /** Scrolls the insights, then tells the scroll listeners as the next frame would (Robolectric draws none). */
    private fun scrollTo(activity: LiveMatchInsightsActivityKt, y: Int) {
        activity.nestedScrollView.scrollTo(0, y)
        // dispatchOnScrollChanged is hidden, so it is reached by reflection with isAccessible set.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }
            .invoke(activity.nestedScrollView.viewTreeObserver)
    }

    /**
     * Both orders share this shape and differ only in card name and player, so the swap test can
     * tell which order is shown.
     */
    private fun order(name: String, player: String) = """{"graph_config": {"name": "$name", "titles": ["Opener"]}, "match_info": $teams,
        "graph_data": {"team_a": [{"player_id": 11, "player_name": "$player"}], "team_b": []}}"""

    /** The rows that the pager's first page shows. */
    private fun rows(pager: View, id: Int = com.norvirex.norvirex.R.id.layOrderRows): List<String> {
        // Each child of the row layout is cast to a TextView, so any other view type there would
        // fail the cast.
        val rows = pager.findViewById<android.widget.LinearLayout>(id)
        return (0 until rows.childCount).map { (rows.getChildAt(it) as android.widget.TextView).text.toString() }
    }

    @Test
    fun aTargetTypedInTheFirstInningsGivesTheRequiredRate() {
        answerLiveMatch()
        // Replaces the match detail: the first innings is still in progress, team A is on 90 after
        // 10 of 20 overs, and team B has no summary.
        StubServer.answer("getLiveMatchDetail", """{"overs": 20, "match_inning": 1, "current_inning": 1, "rrr": "0",
            "team_a_score": {"id": 1, "name": "Tigers", "summary": "90/2", "overs_played": "10.0",
                "innings": [{"inning": 1, "total_run": 90, "overs_played": "10.0", "summary": {"rr": "9.00"}}]},
            "team_b_score": {"id": 2, "name": "Lions", "innings": [{"inning": 2, "total_run": 0}]}}""")
        val activity = openLiveMatch()
        eventually { assertEquals("9.00", activity.tvTargetScoreCRR.text.toString()) }
        assertEquals(View.GONE, activity.cardOverComparision.visibility)

        activity.edtTargetScore.setText("150")
        // A target of 150 with 90 made leaves 60 runs over the 10 remaining overs, which is 6.0 an
        // over.
        assertEquals("6.0", activity.tvTargetScoreRRR.text.toString())
        activity.edtTargetScore.setText("85")
        // A target of 85, below the 90 already made, leaves the rate empty.
        assertEquals("", activity.tvTargetScoreRRR.text.toString())
    }

    @Test
    fun aBatsmanRowOpensThePlayersWagonWheel() {
        answerLiveMatch()
        val activity = openLiveMatch()
        eventually { assertEquals(View.VISIBLE, activity.cardTeamABestBatsman.visibility) }
        // Idling lets the list bind its rows so that the first view holder exists.
        shadowOf(Looper.getMainLooper()).idle()

        val row = activity.recycleTeamABestBatsman.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(com.norvirex.norvirex.R.id.ivTopPlayerWagonWheel).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerWagonWheelActivityKt::class.java.name, started.component!!.className)
        // The row passes the player's id, the player's name and a flag marking the player as a
        // batsman.
        assertEquals(listOf(11, "Ravi", true), listOf(started.getIntExtra("playerId", 0), started.getStringExtra("playerName"), started.getBooleanExtra("isBatsman", false)))
    }

    @Test
    fun scrolledFurtherTheBowlingOrderAndTheAnalysesLoad() {
        answerLiveMatch()
        // The bowling order comes as spells named in keys, each holding a list of bowlers per
        // team; the Death spell has none.
        StubServer.answer("getLiveSuggestedBowlingOrder", """{"graph_config": {"name": "Bowling order", "keys": ["Powerplay", "Death"]},
            "match_info": $teams, "graph_data": {"team_a": {"Powerplay": [{"player_id": 21, "player_name": "Kumar"}], "Death": []},
                "team_b": {}}}""")
        StubServer.answer("getBatsmanAnalysisData", players("Batsman analysis"))
        val activity = openLiveMatch()
        eventually { assertEquals(3, activity.recycleFightingTotal.adapter!!.itemCount) }

        scrollTo(activity, activity.cardBowlingOrder.top)
        eventually { assertEquals("Bowling order", activity.tvBowlingOrder.text.toString()) }
        // Each spell is a header over its bowlers, or over the note that it has none.
        assertEquals(listOf("Powerplay", "   Kumar", "Death", "   No suggested player for this spell"), rows(activity.viewPagerBowling))

        scrollTo(activity, activity.cardBatsmanAnalysis.top)
        eventually { assertEquals("Batsman analysis", activity.tvBatsmanAnalysisTitle.text.toString()) }
        assertEquals(listOf("Ravi  64(40)"), rows(activity.viewPagerBatsmanAnalysis, com.norvirex.norvirex.R.id.layAnalysisPlayers))
        // The analysis request names both teams' ids from match_info.
        assertEquals(listOf("1", "2"), StubServer.requestsTo("getBatsmanAnalysisData").single().let { listOf(it.param("team_a_id"), it.param("team_b_id")) })
    }

    @Test
    fun aCardIsSharedAsAnImageWithItsTextAndExplainedInATooltip() {
        answerLiveMatch()
        val activity = openLiveMatch()
        eventually { assertEquals(3, activity.recycleFightingTotal.adapter!!.itemCount) }

        activity.ivInfoFightingTotal.performClick()
        // The info icon shows the card's help_text in a popup.
        val tooltip = shadowOf(activity.application).latestPopupWindow
        assertEquals("What a side must make here to fight", (tooltip.contentView as android.widget.TextView).text.toString())

        // Storage permission is granted first, so the share click goes on to the bottom sheet
        // instead of asking for it.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.ivShareFightingTotal.performClick()
        val sheet = eventually { activity.supportFragmentManager.fragments.filterIsInstance<com.norvirex.norvirex.ShareBottomSheetFragment>().single() }
        // The shared picture is taller than the card alone, so it is drawn from more than the
        // card.
        assertTrue(sheet.bitmap!!.height > activity.cardFightingTotal.height)
        // The share arguments are the card's share_text, the screen's content type and the card's
        // name.
        assertEquals(listOf("The fighting total at Pune", "Live Match Insights", "Fighting total"),
            listOf("extra_share_text", "extra_share_content_type", "extra_share_content_name").map { sheet.requireArguments().getString(it) })
        // The icons hidden for the picture are back.
        assertEquals(View.VISIBLE, activity.ivShareFightingTotal.visibility)
    }
}
