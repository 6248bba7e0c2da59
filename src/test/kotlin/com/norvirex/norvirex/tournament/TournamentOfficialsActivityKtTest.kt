/*
 * Robolectric tests for the tournament officials screen, which shows one pager page per official
 * type, each loading its own list from getTournamentOfficials. rows reaches the RecyclerView
 * inside the pager's current fragment, so asserts read only the page on show. The tests cover
 * listing, select mode returning an official, and removing an official that the logged-in user
 * created.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.MatchOfficials
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class TournamentOfficialsActivityKtTest : AppTest() {
    /**
     * Two officials with empty photos. Every type's request gets this same answer.
     */
    private val officials = """[{"user_id":4,"name":"Anil Chaudhary","profile_photo":""},{"user_id":9,"name":"Harsha B","profile_photo":""}]"""

    private fun rows(activity: Activity): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        // Fails through !! or requireView until the current page's fragment has its view, so the
        // tests first read it inside eventually.
        return (pager.adapter as CommonPagerAdapter).getFragment(pager.currentItem)!!.requireView().findViewById(R.id.rvOfficials)
    }

    @Test
    fun listsTheOfficialsOfEachType() {
        StubServer.answer("getTournamentOfficials", officials)
        val activity = open(TournamentOfficialsActivityKt::class.java, Intent().putExtra("tournament_id", 21))
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Umpire", "Commentator", "Live streamer"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        eventually { assertEquals(2, rows(activity).childCount) }
        assertEquals("Harsha B", rows(activity).getChildAt(1).findViewById<TextView>(R.id.tvTeamName).text.toString())
        // Each of the three type pages sends its own request, so three arrive. Their order is not
        // fixed, which is why the types are compared as a set.
        eventually { assertEquals(3, StubServer.requestsTo("getTournamentOfficials").size) }
        val sent = StubServer.requestsTo("getTournamentOfficials")
        assertEquals(setOf("1", "3", "7"), sent.map { it.param("official_type") }.toSet())
        assertTrue(sent.all { it.param("tournament_id") == "21" })
    }

    @Test
    fun selectModeReturnsTheTappedOfficial() {
        StubServer.answer("getTournamentOfficials", officials)
        val activity = open(TournamentOfficialsActivityKt::class.java, Intent().putExtra("tournament_id", 21)
            .putExtra("extra_select_tournament", true).putExtra("official_type", 3))
        assertEquals("Select commentator", activity.title.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tabLayout).visibility)

        eventually { assertEquals(2, rows(activity).childCount) }
        // Tapping a row in select mode finishes the screen with the official as a serializable
        // MatchOfficials under "selected_official".
        rows(activity).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        val chosen = shadowOf(activity).resultIntent.getSerializableExtra("selected_official") as MatchOfficials
        assertEquals("Anil Chaudhary", chosen.name)
    }

    @Test
    fun anOfficialThatTheUserAddedIsRemovedOnceConfirmed() {
        // User 5 is logged in, so only the row whose created_by is "5" shows btnDelete.
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
        StubServer.answer("getTournamentOfficials", """[{"user_id":4,"name":"Anil Chaudhary","created_by":"5"},{"user_id":9,"name":"Harsha B","created_by":"2"}]""")
        StubServer.answer("removeOfficialFromTournament", "{}")
        val activity = open(TournamentOfficialsActivityKt::class.java, Intent().putExtra("tournament_id", 21))
        eventually { assertEquals(2, rows(activity).childCount) }
        assertEquals(View.GONE, rows(activity).getChildAt(1).findViewById<View>(R.id.btnDelete).visibility)

        rows(activity).getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // eventually returns its block's value, here the single removal request.
        val sent = eventually { StubServer.requestsTo("removeOfficialFromTournament").single() }
        // The request names the tournament, the official's user_id and the open tab's type, "1" on
        // the first tab. After it, the row is dropped.
        assertEquals(listOf("21", "4", "1"), listOf(sent.param("tournament_id"), sent.param("user_id"), sent.param("official_type")))
        eventually { assertEquals(1, rows(activity).childCount) }
        assertEquals("Harsha B", rows(activity).getChildAt(0).findViewById<TextView>(R.id.tvTeamName).text.toString())
    }
}
