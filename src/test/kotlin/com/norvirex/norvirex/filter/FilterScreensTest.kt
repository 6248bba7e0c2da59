/*
 * Opens the filter screens with a filter type and a prior FilterValue in the Intent, and answers
 * their filter-data requests from StubServer. The tests check the tabs built from each response,
 * the request parameters, and the FilterValue and count returned when Apply is pressed. Two
 * top-level helpers tap a check box by its label and read the tab titles. The player-filter tests
 * share a helper that opens the player screen and checks its seven tabs, and the last test
 * compares a free user and a pro user saving a filter.
 */
package com.norvirex.norvirex.filter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import com.norvirex.android.util.AppConstants
import com.norvirex.android.view.Button
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.FilterValue
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Taps the option [name] on the filter page that shows it. */
fun checkOption(activity: Activity, name: String) {
    // A depth-first walk of the view tree that collects every CheckBox; first throws when no label
    // matches, so callers wrap the call in eventually until the page exists.
    fun walk(view: View): List<CheckBox> = when (view) {
        is CheckBox -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { walk(view.getChildAt(it)) }
        else -> emptyList()
    }
    walk(activity.window.decorView).first { it.text == name }.performClick()
}

fun tabTitles(activity: Activity): List<String> {
    val tabs = activity.findViewById<TabLayout>(R.id.tabLayoutMatches)
    // Reads each tab's title in tab order; getTabAt returns a tab for every index below tabCount.
    return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
}

class FilterScreensTest : AppTest() {

    @Test
    fun allMatchesFilterShowsTheServersOptionsAndReturnsTheChosenOnes() {
        // The association ids in the app settings are sent as association_id on the filter
        // request.
        NorviRex.getApp().setAppSetting("""{"your_app_config": {"child_association_ids": "7,9"}}""")
        StubServer.answer("getMatchesFilterData", """{"ball_type": ["Leather", "Tennis"],
            "inning": [{"inning_type_id": "1", "inning_type": "T20"}],
            "match_status": [{"match_status_id": "2", "match_status_name": "Live", "is_selected": 1}]}""")
        // The incoming filter already has Tennis chosen, which the screen restores before Leather
        // is added.
        val intent = Intent().putExtra("filterType", "ALL_MATCHES").putExtra("activity_title", "Filter matches")
            .putExtra("extra_filter_value", FilterValue().apply { ballTypes = "Tennis" })
        val activity = open(FilterCommonActivity::class.java, intent)

        eventually { assertEquals(listOf("Status", "Ball type", "Match type"), tabTitles(activity)) }
        val request = StubServer.requestsTo("getMatchesFilterData").single()
        // For ALL_MATCHES the request asks with created_by -1.
        assertEquals("-1", request.param("created_by"))
        assertEquals("7,9", request.param("association_id"))

        // Tab 1 is Ball type, and checkOption is retried until the Leather box is found.
        activity.findViewById<TabLayout>(R.id.tabLayoutMatches).getTabAt(1)!!.select()
        eventually { checkOption(activity, "Leather") }
        activity.findViewById<Button>(R.id.btnApplyFilter).performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val chosen = result.getParcelableExtra<FilterValue>("extra_filter_value")!!
        // Worked result: the checked Leather plus the restored Tennis give Leather,Tennis; the
        // Live status marked is_selected 1 gives statusIds 2; the three options chosen in all give
        // the count 3.
        assertEquals("Leather,Tennis", chosen.ballTypes)
        assertEquals("2", chosen.statusIds)
        assertEquals(3, result.getIntExtra("extra_filter_count", 0))
    }

    @Test
    fun myMatchesFilterAsksForTheUsersMatchesAndKeepsTheStatusesItWasGiven() {
        NorviRex.getApp().setAppSetting("""{"your_app_config": {"child_association_ids": "7"}}""")
        StubServer.answer("getMatchesFilterData", """{"ball_type": ["Tennis"], "other": [{"other_type_id": "4", "other_type": "Scored by me"}],
            "teams": [{"team_id": "6", "team_name": "Blue Hawks"}, {"team_id": "5", "team_name": "Aces"}]}""")
        val intent = Intent().putExtra("filterType", "MY_MATCHES")
            .putExtra("extra_filter_value", FilterValue().apply { statusIds = "3"; teamIds = "6" })
        val activity = open(FilterCommonActivity::class.java, intent)

        // MY_MATCHES shows Teams and Others tabs and no Status tab, and it keeps the teams in the
        // server's order.
        eventually { assertEquals(listOf("Teams", "Ball type", "Match type", "Others"), tabTitles(activity)) }
        assertEquals(listOf("Blue Hawks", "Aces"), activity.teamsList.map { it.name })
        val request = StubServer.requestsTo("getMatchesFilterData").single()
        // For MY_MATCHES, created_by is 0 and show_matches is mymatches.
        assertEquals("0" to "mymatches", request.param("created_by") to request.param("show_matches"))
        activity.findViewById<Button>(R.id.btnApplyFilter).performClick()

        val chosen = shadowOf(activity).resultIntent.getParcelableExtra<FilterValue>("extra_filter_value")!!
        // Status 3 has no tab here, yet it comes back unchanged, as does the restored team 6.
        assertEquals("3" to "6", chosen.statusIds to chosen.teamIds)
    }

    @Test
    fun aFilterDataErrorIsShown() {
        // The message of a 500 answer is shown on the screen.
        StubServer.answerError("getLookingForCitiesData", 500, "Filters unavailable")
        val activity = open(FilterCommonActivity::class.java, Intent().putExtra("filterType", "LOOKING_FOR"))
        eventually { assertTrue(shownTexts(activity).contains("Filters unavailable")) }
    }

    /**
     * Opens the player filter for player 41 with team 6 already chosen, after checking the seven
     * tabs and that the request named the player; saveFilter sets extra_enable_save_filter.
     */
    private fun openPlayerFilter(saveFilter: Boolean): FilterPlayerTeamActivity {
        NorviRex.getApp().setAppSetting("""{"your_app_config": {"child_association_ids": "7"}}""")
        StubServer.answer("getPlayerFilterNew", """{"overs": ["10", "20"], "years": ["2023"],
            "teams": [{"team_id": "5", "team_name": "Royal Strikers"}, {"team_id": "6", "team_name": "Blue Hawks"}]}""")
        val intent = Intent().putExtra("playerId", 41).putExtra("extra_enable_save_filter", saveFilter)
            .putExtra("extra_filter_value", FilterValue().apply { teamIds = "6" })
        val activity = open(FilterPlayerTeamActivity::class.java, intent)
        eventually { assertEquals(listOf("Overs", "Ball type", "Match type", "Year", "Teams", "Tournament", "Tournament category"), tabTitles(activity)) }
        assertEquals("41", StubServer.requestsTo("getPlayerFilterNew").single().param("player_id"))
        return activity
    }

    @Test
    fun playerFilterRestoresAndReturnsTheChosenTeams() {
        val activity = openPlayerFilter(false)
        // Tab 4 is Teams; checking Royal Strikers adds team 5 after the restored 6, which gives
        // 6,5.
        activity.findViewById<TabLayout>(R.id.tabLayoutMatches).getTabAt(4)!!.select()
        eventually { checkOption(activity, "Royal Strikers") }
        activity.findViewById<Button>(R.id.btnApplyFilter).performClick()

        val chosen = shadowOf(activity).resultIntent.getParcelableExtra<FilterValue>("extra_filter_value")!!
        assertEquals("6,5", chosen.teamIds)
    }

    @Test
    fun savingAFilterForThePublicNeedsPro() {
        // A free user (is_pro 0) whose premium settings enable save_player_filter.
        NorviRex.getApp().loginUser("""{"user_id": 3, "access_token": "t3", "is_pro": 0, "premium_features_setting": {"save_player_filter": 1}}""")
        val free = openPlayerFilter(true)
        // With saving enabled, pressing btnResetFilter as a free user shows a dialog fragment and
        // leaves the screen open.
        free.findViewById<Button>(R.id.btnResetFilter).performClick()
        eventually { assertTrue((free.supportFragmentManager.fragments.last() as DialogFragment).dialog!!.isShowing) }
        assertTrue(!free.isFinishing)

        NorviRex.getApp().loginUser("""{"user_id": 3, "access_token": "t3", "is_pro": 1, "premium_features_setting": {"save_player_filter": 1}}""")
        // Clearing the stub lets the second openPlayerFilter find a single getPlayerFilterNew
        // request again.
        StubServer.reset()
        val pro = openPlayerFilter(true)
        pro.findViewById<Button>(R.id.btnResetFilter).performClick()
        // For a pro user, the same press sets extra_save_for_public in the result.
        assertTrue(shadowOf(pro).resultIntent.getBooleanExtra("extra_save_for_public", false))
    }
}
