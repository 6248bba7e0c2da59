/*
 * Robolectric tests for the onboarding screen that asks for the user's role. openOnboarding stubs
 * the role list and its save, opens the screen and waits for the two role rows; choose taps one
 * row and idles the main looper. Choosing a role saves it, fills the header, text and two buttons
 * from that role's fields, and hides the list. Each button then starts its own screen, and back
 * asks for a reason before leaving.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.GlobalSearchActivityV1
import com.norvirex.norvirex.R
import com.norvirex.norvirex.home.ExploreHomeActivityKt
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TournamentOnboardingActivityKtTest : AppTest() {

    private fun openOnboarding(): TournamentOnboardingActivityKt {
        StubServer.answer("chooseYourRole", """{"choose_your_role":[
            {"role":"Player","title":"I play cricket","role_text":"Follow your matches","primary_button_text":"My matches","secondary_button_text":"Search"},
            {"role":"organiser","title":"I organise tournaments","role_text":"Register your tournament","primary_button_text":"Register","secondary_button_text":"All tournaments"}]}""")
        StubServer.answer("saveChooseYourRole", "{}")
        val activity = open(TournamentOnboardingActivityKt::class.java)
        // Waiting for two rows makes sure the chooseYourRole answer is shown before any tap.
        eventually { assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvRoleData).childCount) }
        return activity
    }

    private fun choose(activity: Activity, position: Int) {
        activity.findViewById<RecyclerView>(R.id.rvRoleData).getChildAt(position).performClick()
        // Idling lets the work posted by the tap run before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aPlayerGoesToItsMatchesOrToSearch() {
        val activity = openOnboarding()
        // The action bar title is checked before any role is chosen.
        assertEquals("Register your tournament", activity.supportActionBar!!.title.toString())
        assertEquals("I organise tournaments", activity.findViewById<RecyclerView>(R.id.rvRoleData).getChildAt(1)
            .findViewById<TextView>(R.id.tvRoleData).text.toString())

        choose(activity, 0)
        // The save request carries the chosen role's role value in its JSON body.
        eventually { assertEquals("Player", JSONObject(StubServer.requestsTo("saveChooseYourRole").single().body).getString("role")) }
        assertEquals(listOf("I play cricket", "Follow your matches", "My matches", "Search"),
            listOf(R.id.tvHeader, R.id.tvRole, R.id.btnOk, R.id.btnCheck).map { text(activity, it) })
        // The header, text and button labels come from the first role's fields, and the role list
        // is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvRoleData).visibility)

        activity.findViewById<Button>(R.id.btnOk).performClick()
        // My matches starts NewsFeedActivity with a my-matches link. Opening that screen with the
        // intent starts nothing further, and onboarding stays open.
        val matches = shadowOf(activity).nextStartedActivity
        assertEquals(NewsFeedActivity::class.java.name, matches.component!!.className)
        assertEquals("https://home-screen.in/my-cricket/my-matches", matches.dataString)
        assertNull(shadowOf(open(NewsFeedActivity::class.java, matches)).nextStartedActivity)
        assertFalse(activity.isFinishing)

        // Search starts global search and closes onboarding, unlike the primary button.
        activity.findViewById<Button>(R.id.btnCheck).performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(GlobalSearchActivityV1::class.java.name, search.component!!.className)
        assertEquals("global", search.getStringExtra("extra_search_type"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anOrganiserSeesAllTournamentsOrRegisters() {
        val activity = openOnboarding()
        choose(activity, 1)
        // For the organiser, the secondary button opens the all-tournaments link and keeps
        // onboarding open.
        activity.findViewById<Button>(R.id.btnCheck).performClick()
        val tournaments = shadowOf(activity).nextStartedActivity
        assertEquals("https://home-screen.in/my-cricket/all-tournaments", tournaments.dataString)
        assertFalse(activity.isFinishing)
        // NewsFeedActivity forwards that link to ExploreHomeActivityKt, which opens titled all
        // tournaments on pager page 1.
        val explore = open(ExploreHomeActivityKt::class.java, shadowOf(open(NewsFeedActivity::class.java, tournaments)).nextStartedActivity)
        assertEquals(explore.getString(R.string.all_tournaments), explore.title.toString())
        assertEquals(1, explore.findViewById<ViewPager>(R.id.pagerTournament).currentItem)

        // Register starts the registration screen and closes onboarding.
        activity.findViewById<Button>(R.id.btnOk).performClick()
        assertEquals(TournamentRegistrationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAsksWhyNotAndSendsTheReason() {
        val activity = openOnboarding()
        // The reasons are stubbed before back is pressed, which is when they are needed.
        StubServer.answer("getReasonForNotRegisteringTournament", """{"header_title":"Why not register?",
            "header_description":"Tell us","reasons":[{"value":"1","title":"Just looking"},{"value":"9","title":"Other"}]}""")
        StubServer.answer("setReasonForNotRegisteringTournament", "{}")
        // Back does not leave at once; it shows the reason sheet under the tag "fragment_alert".
        activity.onBackPressed()
        val sheet = eventually { activity.supportFragmentManager.findFragmentByTag("fragment_alert") as DeleteReasonBottomSheetFragmentKt }
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.rvFilters)
        eventually { assertEquals(2, rows.childCount) }
        assertEquals("Why not register?", sheet.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Other", rows.getChildAt(1).findViewById<TextView>(R.id.tvName).text.toString())

        // Done with no reason chosen only shows a toast.
        sheet.requireView().findViewById<Button>(R.id.btnDone).performClick()
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast())

        // Row 1 is "Other", with value "9".
        rows.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<EditText>(R.id.etComments).setText("Too costly")
        sheet.requireView().findViewById<Button>(R.id.btnDone).performClick()
        eventually { assertTrue(activity.isFinishing) }
        // The body names reason_id "9" and language "en". The screen then finishes with RESULT_OK
        // and is_refresh set to true.
        val sent = JSONObject(StubServer.requestsTo("setReasonForNotRegisteringTournament").single().body)
        assertEquals(listOf("9", "", "en"), listOf(sent.getString("reason_id"), sent.getString("reason"), sent.getString("language")))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("is_refresh", false))
    }
}
