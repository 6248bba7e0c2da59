/*
 * Opens the Explore screen the way the news feed's entry buttons do, and checks which lists it
 * loads from StubServer and with which parameters. It covers matches and tournaments with their
 * filters, the user's city for tournaments and looking-for posts, and the start-a-match route that
 * depends on whether the user scores tournaments. Filter results are fed back as activity results,
 * and the tests read the reload request and the count badge.
 */
package com.norvirex.norvirex.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import com.google.android.material.tabs.TabLayout
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.filter.FilterCommonActivity
import com.norvirex.norvirex.matches.StartMatchActivityNew
import com.norvirex.norvirex.matches.StartMatchSelectionActivity
import com.norvirex.norvirex.model.FilterValue
import com.norvirex.norvirex.model.TournamentModel
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ExploreHomeActivityKtTest : AppTest() {

    /** Opens Explore as the home's entry [title] opens it. */
    private fun openFromHome(title: Int): ExploreHomeActivityKt {
        val home = open(NewsFeedActivity::class.java)
        val text = home.getString(title)
        // A depth-first collection of every android.widget.Button in the home window; the first
        // one whose text equals the entry's string is tapped.
        fun buttons(view: View): List<Button> = when (view) {
            is Button -> listOf(view)
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
            else -> emptyList()
        }
        buttons(home.window.decorView).first { it.text == text }.performClick()
        // The Intent that the home started is used to build the Explore activity, so its extras
        // are the ones the entry sets.
        val activity = open(ExploreHomeActivityKt::class.java, shadowOf(home).nextStartedActivity)
        // Advances the main looper by 600 ms so that tasks the screen posts with a delay of up to
        // that long have run before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return activity
    }

    @Test
    fun matchesAndTournamentsTabsShowTheServersListsAndAFilterReloadsThem() {
        StubServer.answer("getAllMatches", """[{"team_a": "Lions", "team_b": "Tigers"}]""")
        StubServer.answer("getAllTournaments", """[{"tournament_name": "Winter Cup"}]""")
        val activity = openFromHome(R.string.all_matches)

        // A match row shows team_a vs team_b, and the first load asks for status_ids 1.
        eventually { assertTrue(shownTexts(activity).contains("Lions vs Tigers")) }
        assertEquals("1", StubServer.requestsTo("getAllMatches").single().param("status_ids"))
        assertEquals(activity.getString(R.string.start_match_msg), activity.findViewById<TextView>(R.id.tvTopTitle).text.toString())

        // Tab 1 switches the screen to tournaments and the top title to the hosting message.
        activity.findViewById<TabLayout>(R.id.tabLayoutTournament).getTabAt(1)!!.select()
        eventually { assertTrue(shownTexts(activity).contains("Winter Cup")) }
        assertEquals(activity.getString(R.string.tournament_host_mesg), activity.findViewById<TextView>(R.id.tvTopTitle).text.toString())

        StubServer.answer("getAllTournaments", """[{"tournament_name": "Tennis Trophy"}]""")
        // With the tournament tab showing, the filter opens FilterCommonActivity for a result with
        // type ALL_TOURNAMENT.
        activity.filterView!!.performClick()
        val filter = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FilterCommonActivity::class.java.name, filter.intent.component!!.className)
        assertEquals("ALL_TOURNAMENT", filter.intent.getStringExtra("filterType"))
        val chosen = Intent().putExtra("extra_filter_value", FilterValue().apply { ballTypes = "Tennis"; statusIds = "2" })
            .putExtra("extra_filter_count", 2)
        // Feeding back Tennis and status 2 with a count of 2 reloads tournaments with ball_types
        // Tennis and status_ids 2, and the badge shows 2.
        shadowOf(activity).receiveResult(filter.intent, Activity.RESULT_OK, chosen)

        eventually { assertTrue(shownTexts(activity).contains("Tennis Trophy")) }
        val reload = StubServer.requestsTo("getAllTournaments").last()
        assertEquals("Tennis" to "2", reload.param("ball_types") to reload.param("status_ids"))
        eventually { assertEquals("2", activity.txtViewCount!!.text.toString()) }
    }

    @Test
    fun tournamentsEntryOpensOnTheTournamentPageFilteredByTheUsersCity() {
        NorviRex.getApp().loginUser("""{"user_id": 3, "access_token": "t3", "city_id": 12}""")
        StubServer.answer("getAllTournaments", """[{"tournament_name": "Winter Cup"}]""")
        val activity = openFromHome(R.string.all_tournaments)

        eventually { assertTrue(shownTexts(activity).contains("Winter Cup")) }
        // The signed-in user's city 12 is sent as city_ids, and the badge shows 1 without any
        // filter chosen by hand.
        assertEquals("12", StubServer.requestsTo("getAllTournaments").single().param("city_ids"))
        assertEquals(activity.getString(R.string.all_tournaments), activity.title.toString())
        eventually { assertEquals("1", activity.txtViewCount!!.text.toString()) }
    }

    @Test
    fun aMatchFilterKeepsOnlyTheFirstStatus() {
        StubServer.answer("getAllMatches", "[]")
        val activity = openFromHome(R.string.all_matches)
        activity.filterView!!.performClick()
        val filter = shadowOf(activity).nextStartedActivityForResult
        assertEquals("ALL_MATCHES", filter.intent.getStringExtra("filterType"))

        // A match filter with statuses 2 and 3 reloads matches with status_ids 2 only.
        val chosen = Intent().putExtra("extra_filter_value", FilterValue().apply { statusIds = "2,3" }).putExtra("extra_filter_count", 2)
        shadowOf(activity).receiveResult(filter.intent, Activity.RESULT_OK, chosen)
        eventually { assertEquals("2", StubServer.requestsTo("getAllMatches").last().param("status_ids")) }
    }

    @Test
    fun lookingForShowsThePostsOfTheUsersCity() {
        NorviRex.getApp().loginUser("""{"user_id": 3, "access_token": "t3", "city_id": 12}""")
        StubServer.answer("getLookingForPosts", """[{"title": "Team looking for a keeper", "city_name": "Pune"}]""")
        val activity = openFromHome(R.string.looking)

        // A post shows its title and city on two lines, and the tournament tabs are hidden for
        // this entry.
        eventually { assertTrue(shownTexts(activity).contains("Team looking for a keeper\nPune")) }
        assertEquals("12", StubServer.requestsTo("getLookingForPosts").single().param("city_ids"))
        assertEquals(View.GONE, activity.findViewById<TabLayout>(R.id.tabLayoutTournament).visibility)
    }

    @Test
    fun startAMatchOpensTheTournamentChoiceOnlyForAScorerOfTournaments() {
        NorviRex.getApp().loginUser("""{"user_id": 3, "access_token": "t3"}""")
        StubServer.answer("getAllMatches", "[]")
        StubServer.answer("get-tournaments-by-scorer", """[{"tournament_id": 8}, {"tournament_id": 9}]""")
        val activity = openFromHome(R.string.all_matches)

        // When the scorer's tournaments load, the start button goes to the tournament choice and
        // passes both tournaments, 8 and 9.
        activity.findViewById<TextView>(R.id.btnRegister).performClick()
        val selection = eventually { shadowOf(activity).nextStartedActivity!! }
        assertEquals(StartMatchSelectionActivity::class.java.name, selection.component!!.className)
        assertEquals(2, selection.getParcelableArrayListExtra<TournamentModel>("tournaments")!!.size)

        // When that request fails, the same press goes straight to starting a match.
        StubServer.answerError("get-tournaments-by-scorer", 500, "Try again")
        activity.findViewById<TextView>(R.id.btnRegister).performClick()
        val start = eventually { shadowOf(activity).nextStartedActivity!! }
        assertEquals(StartMatchActivityNew::class.java.name, start.component!!.className)
    }
}
