/*
 * Drives the screen that lists a player's or a team's current form, opened with id 41 and a form
 * type, against a stub server. It checks the rows, the requests and the empty state. The batting
 * test runs the whole filter round trip. The count's parent view starts the filter screen for a
 * result, and that screen is built from the started intent and applies an option. Its result
 * intent is then handed back, which reloads the list and then pages it. The team test skips the
 * filter screen and feeds back a hand-made result so that a failing reload can be checked. Each
 * answer is queued before the action that sends its request.
 */
package com.norvirex.norvirex.insights

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.AppConstants
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.filter.FilterPlayerTeamActivity
import com.norvirex.norvirex.filter.checkOption
import com.norvirex.norvirex.model.FilterValue
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CurrentFormViewAllActivityTest : AppTest() {
    /**
     * Every test opens through here, so 41 is the value that the player_id and team_id params and
     * the team filter's teamId extra are checked against. The empty FilterValue means the first
     * load carries no filter.
     */
    private fun open(type: CurrentFormType): CurrentFormViewAllActivity = open(CurrentFormViewAllActivity::class.java,
        Intent().putExtra("Conntent Id", 41).putExtra("extra_type", type).putExtra("activity_title", "Current form")
            .putExtra("extra_filter_value", FilterValue()))

    /**
     * Measuring with zero (unspecified) specs and laying out at 480 by 2000 makes the RecyclerView
     * bind its rows, which a Robolectric screen does not do on its own, so shownTexts can read
     * them.
     */
    private fun shownRows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rvList).let {
        it.measure(0, 0); it.layout(0, 0, 480, 2000); shownTexts(activity)
    }

    @Test
    fun aPlayersBattingFormReloadsWithTheFilterChosenOnTheFilterScreen() {
        StubServer.answer("getBattingInsightsAllCurrentForm", """[{"match_id": 9, "team_a_name": "Royal Strikers",
            "team_b_name": "Blue Hawks", "runs": "54", "balls": "31", "overs": "-1", "match_date_time": "2024-03-02T10:00:00"}]""")
        val activity = open(CurrentFormType.BATTING_INSIGHTS)
        // The row shows the two team names joined by vs, and runs with balls in brackets. It shows
        // the date as day/month/two-digit year, so 2024-03-02 gives 02/03/24.
        eventually { assertTrue(shownRows(activity).containsAll(listOf("Royal Strikers vs Blue Hawks", "54 (31)", "T", "02/03/24"))) }
        assertEquals("41", StubServer.requestsTo("getBattingInsightsAllCurrentForm").single().param("player_id"))

        NorviRex.getApp().setAppSetting("""{"your_app_config": {"child_association_ids": "7"}}""")
        StubServer.answer("getPlayerFilterInsight", """{"overs": ["10", "20"], "ball_type": ["Leather"]}""")
        (activity.findViewById<View>(R.id.txtCount).parent as View).performClick()
        // The filter screen is started for a result and flagged as the insights filter; its intent
        // is reused below to build that screen.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertTrue(started.intent.getBooleanExtra(AppConstants.EXTRA_IS_INSIGHTS_FILTER, false))
        val filter = Robolectric.buildActivity(FilterPlayerTeamActivity::class.java, started.intent).setup().get()
        eventually { checkOption(filter, "20") }
        filter.findViewById<Button>(R.id.btnApplyFilter).performClick()
        StubServer.answer("getBattingInsightsAllCurrentForm", """[{"match_id": 10, "team_a_name": "Royal Strikers",
            "team_b_name": "Red Lions", "runs": "12", "balls": "9", "overs": "20"}]""", """{"next_page": 2, "datetime": 5}""")
        // The reload's answer is queued before the result arrives; its second part gives next_page
        // 2 and datetime 5, which the following page request must send back.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)

        eventually { assertTrue(StubServer.requestsTo("getBattingInsightsAllCurrentForm").size >= 2) }
        assertEquals("20", StubServer.requestsTo("getBattingInsightsAllCurrentForm")[1].param("overs"))
        // The count follows the single row of the filtered answer.
        eventually { assertEquals("1", activity.findViewById<TextView>(R.id.txtCount).text.toString()) }

        // The filtered list's rows follow its data, and its end asks for the next page.
        StubServer.answer("getBattingInsightsAllCurrentForm", """[{"match_id": 11, "team_a_name": "Royal Strikers",
            "team_b_name": "Green Giants", "runs": "70", "balls": "40", "overs": "20"}]""", """{"next_page": 0}""")
        eventually { assertTrue(shownRows(activity).containsAll(listOf("Royal Strikers vs Red Lions", "Royal Strikers vs Green Giants"))) }
        // The first two requests are the initial load and the filtered reload, so every later one
        // is a paging request carrying page 2 and datetime 5 from the reload's answer.
        assertTrue(StubServer.requestsTo("getBattingInsightsAllCurrentForm").drop(2).all { it.param("page") == "2" && it.param("datetime") == "5" })
    }

    @Test
    fun aTeamsFormShowsItsMatchesAndAFailedReloadShowsTheEmptyState() {
        StubServer.answer("getTeamInsightsAllCurrentForm", """[{"match_id": 3, "opponent_team_name": "Blue Hawks",
            "score": "154/6", "overs": "20", "winning_team_id": "41"}]""")
        val team = open(CurrentFormType.TEAM_INSIGHTS)
        eventually { assertTrue(shownRows(team).containsAll(listOf("Blue Hawks", "154/6", "Won"))) }
        assertEquals("41", StubServer.requestsTo("getTeamInsightsAllCurrentForm").single().param("team_id"))

        // The error is queued before the result is handed back, so the reload that the result
        // triggers fails with this message.
        StubServer.answerError("getTeamInsightsAllCurrentForm", 500, "No matches for this filter")
        (team.findViewById<View>(R.id.txtCount).parent as View).performClick()
        val started = shadowOf(team).nextStartedActivityForResult
        assertEquals(41, started.intent.getIntExtra("teamId", 0))
        shadowOf(team).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("extra_filter_value", FilterValue().apply { years = "2023" }).putExtra("extra_filter_count", 1))

        // A failed reload shows the server's message in the empty view, and the failed request
        // still carried the years value from the returned filter.
        eventually { assertTrue(shownTexts(team).contains("No matches for this filter")) }
        assertEquals(View.VISIBLE, team.findViewById<View>(R.id.viewEmpty).visibility)
        assertEquals("2023", StubServer.requestsTo("getTeamInsightsAllCurrentForm")[1].param("years"))
    }
}
