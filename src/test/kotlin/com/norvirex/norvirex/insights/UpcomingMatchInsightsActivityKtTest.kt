/*
 * Checks the upcoming-match insights screen, whose cards each load from their own stubbed call.
 * answerInsights stubs every call for the match, openInsights opens it for match 55, and rows and
 * texts read lists and laid-out text. Tests cover each card's content, a per-player spinner that
 * triggers a new request, and cards hidden on errors. Another test enters through the match info
 * screen, where the header loads first and later cards use its team ids.
 */
package com.norvirex.norvirex.insights

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.scorecard.UpcomingMatchInfoActivityKt
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UpcomingMatchInsightsActivityKtTest : AppTest() {
    /**
     * Shared match_info block; its team ids 1 and 2 are what team-based calls can be compared
     * against.
     */
    private val teams = """{"team_a_id": 1, "team_b_id": 2, "team_a_name": "Tigers", "team_b_name": "Lions"}"""
    /**
     * Squad template for the two per-player cards; %s is filled with each card's title and
     * help_video is set, so those cards show their video icon.
     */
    private val squads = """{"graph_config": {"name": "%s", "help_video": "vid1"}, "graph_data": {"team_a_name": "Tigers",
        "team_b_name": "Lions", "team_a_squad": [{"player_id": 11, "player_name": "Ravi"}, {"player_id": 12, "player_name": "Amit"}],
        "team_b_squad": [{"player_id": 21, "player_name": "Sam"}]}}"""

    /**
     * Stubs every call the screen makes for a match. Tests that need a failure call answerError
     * after it, replacing the stub for that call.
     */
    private fun answerInsights() {
        // The help_video here is a single space, not a video id.
        StubServer.answer("getUpcomingTopThreeBatsman", """{"graph_config": {"name": "Top batsmen", "help_video": " "}, "match_info": $teams,
            "graph_data": {"team_a": [{"player_id": 11, "player_name": "Ravi", "stat": "412 runs"}], "team_b": []}}""")
        StubServer.answer("getUpcomingTopThreeBowler", """{"graph_config": {"name": "Top bowlers"}, "match_info": $teams,
            "graph_data": {"team_a": [], "team_b": [{"player_id": 21, "player_name": "Sam", "stat": "18 wickets"}]}}""")
        StubServer.answer("getUpcomingSuggestedBattingOrder", """{"graph_config": {"name": "Batting order", "titles": ["Opener"]},
            "match_info": $teams, "graph_data": {"team_a": [{"player_id": 11, "player_name": "Ravi"}], "team_b": []}}""")
        // Two keys, but team A has bowlers only under "Powerplay" and team B has none, so "Death"
        // must fall back to the placeholder.
        StubServer.answer("getUpcomingSuggestedBowlingOrder", """{"graph_config": {"name": "Bowling order", "keys": ["Powerplay", "Death"]},
            "match_info": $teams, "graph_data": {"team_a": {"Powerplay": [{"player_id": 11, "player_name": "Ravi"},
            {"player_id": 12, "player_name": "Amit"}]}, "team_b": {}}}""")
        // Two toss entries, so the toss list is expected to have two rows.
        StubServer.answer("getUpcomingMatchTossInsights", """{"graph_config": {"name": "Toss"}, "graph_data": [{"title": "Chose to bat", "value": "60%"},
            {"title": "Won after batting first", "value": "55%"}]}""")
        StubServer.answer("getBallWiseWicketUpcomingMatch", squads.format("Ball-wise wickets"))
        StubServer.answer("getBowlingOptionsUpcomingMatch", squads.format("Bowling options"))
        // The per-player wicket reply is a bare array of two entries: two rows.
        StubServer.answer("getBallWiseWicketByPlayerTeam", """[{"title": "Balls 1-10", "value": "40"}, {"title": "Balls 11-30", "value": "35"}]""")
        // One title_value entry, so the legend list is expected to have one row.
        StubServer.answer("getBowlingOptionsAgaintsPlayer", """{"graph_data": [{"title": "Left-arm spin", "value": "3 outs"}],
            "title_value": [{"title": "Outs", "value": "red"}]}""")
    }

    private fun openInsights() = open(UpcomingMatchInsightsActivityKt::class.java, Intent().putExtra("match_id", 55))

    /**
     * Returns null when the list has no adapter yet, so an assertEquals against a count fails
     * instead of throwing.
     */
    private fun rows(activity: UpcomingMatchInsightsActivityKt, id: Int) = activity.findViewById<RecyclerView>(id).adapter?.itemCount

    @Test
    fun showsEachInsightCardOfTheMatch() {
        answerInsights()
        val activity = openInsights()

        eventually { assertEquals("Top batsmen", activity.findViewById<android.widget.TextView>(R.id.tvBestBatsmanTitle).text.toString()) }
        eventually { assertEquals(1, rows(activity, R.id.recycleTeamBBestBowler)) }
        assertEquals(1, rows(activity, R.id.recycleTeamABestBatsman))
        // A blank help video hides the video icon; a given one shows it.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivVideoBestBatsman).visibility)
        // The toss list binds one row per graph_data entry: two.
        eventually { assertEquals(2, rows(activity, R.id.recycleTossInsights)) }
        // Each key is a section; a key without bowlers gets the note that there is none.
        eventually { assertEquals(listOf("Powerplay", "   Ravi", "   Amit", "Death", "   No suggested player for this spell"),
            activity.findViewById<LinearLayout>(R.id.frmTeamABowlingOrder).texts()) }
        // A batting row is numbered from 1 and joins the player to the title at the same index of
        // titles, separated by "  ·  ".
        assertEquals(listOf("1. Ravi  ·  Opener"), activity.findViewById<LinearLayout>(R.id.frmTeamABattingOrder).texts())
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivVideoBallWiseWicketPercentage).visibility) }
        // Exactly one toss request is made, and it carries the intent's match id.
        assertEquals(listOf("55"), StubServer.requestsTo("getUpcomingMatchTossInsights").map { it.param("match_id") })

        // The video icon passes the template's help_video id "vid1" to the player screen.
        activity.findViewById<View>(R.id.ivVideoBallWiseWicketPercentage).performClick()
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoYouTubePlayerActivity::class.java.name, video.component!!.className)
        assertEquals("vid1", video.getStringExtra("extra_video_id"))
    }

    @Test
    fun choosingAPlayerLoadsTheirFigures() {
        answerInsights()
        val activity = openInsights()

        // The first player of each squad is chosen at first.
        eventually { assertEquals(2, rows(activity, R.id.recycleTeamABallWiseWicketPercentage)) }
        // Compared as a set because both teams' first players (11 and 21) are requested with no
        // fixed order.
        eventually { assertEquals(setOf("11", "21"), StubServer.requestsTo("getBallWiseWicketByPlayerTeam").map { it.param("player_id") }.toSet()) }
        eventually { assertEquals(1, rows(activity, R.id.recycleTeamABowlingOptionsLegend)) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lnrTeamABowlingOptionsPlayingSquadLegend).visibility)

        // The error is stubbed before the spinner changes, so only the request for the newly
        // chosen player fails.
        StubServer.answerError("getBowlingOptionsAgaintsPlayer", 404, "No data")
        // Index 1 is the second player of team A's squad, id 12.
        activity.findViewById<Spinner>(R.id.spinnerTeamAPlayerBowlingOptions).setSelection(1)
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvNotDataTeamABowlingOptions).visibility) }
        assertEquals("12", StubServer.requestsTo("getBowlingOptionsAgaintsPlayer").last().param("player_id"))
        // The failure hides only team A's legend; team B's earlier reply still shows its own.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lnrTeamABowlingOptionsPlayingSquadLegend).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lnrTeamBBowlingOptionsPlayingSquadLegend).visibility)
    }

    @Test
    fun anApiErrorHidesItsCard() {
        answerInsights()
        // Two cards fail and one still loads, so each card's visibility must depend only on its
        // own call.
        StubServer.answerError("getUpcomingTopThreeBowler", 500, "No insights")
        StubServer.answerError("getUpcomingMatchTossInsights", 500, "No insights")
        val activity = openInsights()

        eventually { assertEquals(View.GONE, activity.findViewById<View>(R.id.cardBestBowler).visibility) }
        eventually { assertEquals(View.GONE, activity.findViewById<View>(R.id.cardTossInsights).visibility) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardBestBatsman).visibility)
    }

    @Test
    fun fromMatchInfoTheHeaderLoadsFirstThenTheOtherCards() {
        answerInsights()
        StubServer.answer("getMatchType", """{"type": 2}""")
        StubServer.answer("getUpcomingMatchDetail", """{"tournament_name": "City Cup", "city_name": "Pune", "start_datetime": "2024-03-12T10:00:00",
            "overs": 20, "team_a": {"id": 1, "name": "Tigers"}, "team_b": {"id": 2, "name": "Lions"}}""")
        // Template for the four player-list cards; only team A has a player, so team B's lists are
        // empty.
        val players = """{"graph_config": {"name": "%s", "help_video": "vid2"}, "match_info": $teams,
            "graph_data": {"team_a": [{"player_id": 11, "player_name": "Ravi", "stat": "412 runs"}], "team_b": []}}"""
        StubServer.answer("getUpcomingAttackingBatsman", players.format("Attacking batsmen"))
        StubServer.answer("getUpcomingManageableBowlers", players.format("Bowlers to attack"))
        StubServer.answer("getBatsmanAnalysisData", players.format("Batsman analysis"))
        StubServer.answer("getBowlerAnalysisData", players.format("Bowler analysis"))
        // Three groups (ground, team A, team B) give the fighting-total list its three rows.
        StubServer.answer("getUpcomingFightingTotal", """{"graph_config": {"name": "Fighting total"}, "match_info": $teams,
            "graph_data": {"ground": {"fighting_total": "160", "matches": 12}, "team_a": {"fighting_total": "155", "matches": 5},
            "team_b": {"fighting_total": "148", "matches": 4}}}""")
        // Opens the match info screen, taps its insights button and opens the started intent, so
        // the insights screen gets the extras the info screen passes on.
        fun openFromMatchInfo(): UpcomingMatchInsightsActivityKt {
            val info = open(UpcomingMatchInfoActivityKt::class.java, Intent().putExtra("matchId", 55))
            info.findViewById<View>(R.id.btnInsights).performClick()
            return open(UpcomingMatchInsightsActivityKt::class.java, eventually { shadowOf(info).nextStartedActivity!! })
        }
        fun text(activity: UpcomingMatchInsightsActivityKt, id: Int) = activity.findViewById<android.widget.TextView>(id).text.toString()
        var activity = openFromMatchInfo()

        // The header joins the city, the formatted start date and the overs plus " Ov." with "  |
        // " separators.
        eventually { assertEquals("Pune  |  Mar 12, 2024  |  20 Ov.", text(activity, R.id.tvCityDateOver)) }
        assertEquals(listOf("City Cup", "Tigers", "Lions"), listOf(R.id.tvTournamentName, R.id.tvTeamAName, R.id.tvTeamBName).map { text(activity, it) })
        eventually { assertEquals(listOf("Attacking batsmen", "Bowlers to attack", "Batsman analysis", "Bowler analysis", "Fighting total"),
            listOf(R.id.tvAttackingBatsmanTitle, R.id.tvBowlersToAttackTitle, R.id.tvBatsmanAnalysisTitle, R.id.tvBowlerAnalysisTitle, R.id.tvFightingTotal).map { text(activity, it) }) }
        // Team A has one player in each list; the fighting total has one row per group.
        assertEquals(listOf(1, 1, 3), listOf(R.id.recycleTeamAAttackingBatsman, R.id.recycleTeamABowlersToAttack, R.id.recycleFightingTotal).map { rows(activity, it) })
        // Team B's empty list shows the no-data text instead of rows.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvNotDataTeamBAttacking).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivVideoBowlersToAttack).visibility)
        // A bowler-analysis row is the player name and stat joined by two spaces.
        assertEquals(listOf("Ravi  412 runs"), activity.findViewById<LinearLayout>(R.id.frmTeamABowlerAnalysis).texts())
        // The analyses are asked for the teams of the match's header.
        assertEquals("1", StubServer.requestsTo("getBatsmanAnalysisData").single().param("team_a_id"))

        // A failed header is hidden, and the rest of the page still loads; so does a failed card.
        StubServer.answerError("getUpcomingMatchDetail", 500, "No match")
        StubServer.answerError("getUpcomingFightingTotal", 500, "No insights")
        // Opens a second screen; the request log still holds the first run's calls, so the check
        // below reads the last entry.
        activity = openFromMatchInfo()
        eventually { assertEquals(View.GONE, activity.findViewById<View>(R.id.cardMatchDetail).visibility) }
        eventually { assertEquals(View.GONE, activity.findViewById<View>(R.id.cardFightingTotal).visibility) }
        eventually { assertEquals(listOf("Attacking batsmen", "Bowlers to attack", "Batsman analysis", "Bowler analysis"),
            listOf(R.id.tvAttackingBatsmanTitle, R.id.tvBowlersToAttackTitle, R.id.tvBatsmanAnalysisTitle, R.id.tvBowlerAnalysisTitle).map { text(activity, it) }) }
        // With no header the team ids are not known and "0" is sent as team_a_id.
        assertEquals("0", StubServer.requestsTo("getBatsmanAnalysisData").last().param("team_a_id"))
    }

    /**
     * Walks the view tree depth-first and collects every TextView's text in layout order. Buttons
     * are TextView subclasses, so their labels are collected too.
     */
    private fun View.texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is android.widget.TextView) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(this)
        return out
    }

    @Test
    fun aBowlingOrderWithoutOneTeamShowsThatTeamsPlaceholders() {
        answerInsights()
        // graph_data has no team_b key at all; team B's section is still expected, with the
        // placeholder.
        StubServer.answer("getUpcomingSuggestedBowlingOrder", """{"graph_config": {"name": "Bowling order", "keys": ["Powerplay"]},
            "match_info": $teams, "graph_data": {"team_a": {"Powerplay": [{"player_id": 11, "player_name": "Ravi"}]}}}""")
        val activity = openInsights()
        eventually { assertEquals(listOf("Powerplay", "   No suggested player for this spell"),
            activity.findViewById<LinearLayout>(R.id.frmTeamBBowlingOrder).texts()) }
    }
}
