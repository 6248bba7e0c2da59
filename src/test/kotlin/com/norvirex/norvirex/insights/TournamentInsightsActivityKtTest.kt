/*
 * Checks the tournament insights screen. The first test stubs the insights and filter-data
 * replies, opens the screen with a tournament id and title, and reads the rendered texts. It then
 * drives the filter screen that the count view starts for a result and hands that result back by
 * hand. It expects a second insights request carrying the chosen ground and a count of one. The
 * second test expects a server error message to appear on the page.
 */
package com.norvirex.norvirex.insights

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.norvirex.android.view.Button
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.filter.FilterTournamentInsightsActivity
import com.norvirex.norvirex.filter.checkOption
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class TournamentInsightsActivityKtTest : AppTest() {

    @Test
    fun showsTheTournamentsInsightsAndReloadsWithTheChosenGroundAndTeams() {
        StubServer.answer("getTournamentInsights", """{"last_matches": [{"match_id": 9, "team_a_name": "Royal Strikers",
            "team_b_name": "Blue Hawks", "match_result": "Resulted", "win_by": "12 runs", "winning_team_name": "Blue Hawks",
            "overs": "20", "toss_won_team_name": "Royal Strikers", "match_date_time": "2024-03-02T10:00:00"}],
            "spin_vs_pace": [{"type": "Spin", "innings": "4", "overs": "31", "wickets": "9", "avg": "18.2", "sr": "20.6", "economy": "5.3"}]}""")
        StubServer.answer("getTournamentInsightsFilterData", """{"grounds": [{"ground_id": "3", "name": "Azad Maidan"}],
            "teams": [{"team_id": "5", "team_name": "Royal Strikers"}, {"team_id": "6", "team_name": "Blue Hawks"}]}""")
        val activity = open(TournamentInsightsActivityKt::class.java,
            Intent().putExtra("tournament_id", 77).putExtra("title", "City Cup"))
        // Advances the main looper clock by 900 ms before checking for content; the same step
        // follows the filter result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))

        // The result line is "Won by " plus win_by, and the match date-time is shown as two-digit
        // day/month/year.
        eventually { assertTrue(shownTexts(activity).containsAll(listOf("Won by 12 runs", "02/03/24", "Spin", "5.3"))) }
        assertEquals("City Cup", activity.title.toString())
        // The Int extra 77 must reach the request as the tournament_id parameter "77".
        assertEquals("77", StubServer.requestsTo("getTournamentInsights").single().param("tournament_id"))

        (activity.findViewById<View>(R.id.txtCount).parent as View).performClick()
        // The filter screen is started for a result, and the test builds that screen itself from
        // the started intent.
        val filterIntent = eventually { shadowOf(activity).nextStartedActivityForResult!! }
        val filter = Robolectric.buildActivity(FilterTournamentInsightsActivity::class.java, filterIntent.intent).setup().get()
        eventually { checkOption(filter, "Azad Maidan") }
        filter.findViewById<Button>(R.id.btnApplyFilter).performClick()
        // Passes the filter screen's result intent back to the insights screen as a RESULT_OK
        // result for the same request.
        shadowOf(activity).receiveResult(filterIntent.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))

        eventually { assertEquals(2, StubServer.requestsTo("getTournamentInsights").size) }
        // The reload carries the chosen ground's ground_id "3", taken from the filter-data reply.
        assertEquals("3", StubServer.requestsTo("getTournamentInsights")[1].param("ground_id"))
        // The count shows how many filter options are chosen: one ground, no teams.
        assertEquals("1", activity.findViewById<com.norvirex.android.view.TextView>(R.id.txtCount).text.toString())
    }

    @Test
    fun anInsightsErrorIsShownOnThePage() {
        // The 403 reply's message text is what the page is expected to show.
        StubServer.answerError("getTournamentInsights", 403, "Insights need Pro")
        val activity = open(TournamentInsightsActivityKt::class.java, Intent().putExtra("tournament_id", 77))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        eventually { assertTrue(shownTexts(activity).contains("Insights need Pro")) }
    }
}
