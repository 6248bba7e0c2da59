/*
 * Drives the service provider's profile screen under Robolectric, with answers registered on
 * StubServer. The first test signs in and opens the screen with an ecosystem id and a user id. It
 * checks that the details request carries both ids, and that the header and the About tab fill
 * from the answer. It then selects the second tab and checks the matches request. The second test
 * keeps the details request open while the screen is paused and stopped, lets it finish, and
 * checks that the name shows once the screen resumes.
 */
package com.norvirex.norvirex.booking

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A scorer's (umpire's, commentator's) profile. */
class ServicesProfileActivityTest : AppTest() {

    @Test
    fun aScorersProfileShowsItsDetailsAndListsItsMatches() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t7"}""")
        StubServer.answer("getServicesDetails", """{"service_id":31,"type_id":2,"type":"Scorer","name":"Kiran","city_name":"Pune",
            "price":"500","is_certified":1,"created_by":40,"user_id":40,"experience":"6 years","primary_mobile":"9800033333"}""")
        StubServer.answer("getEcosystemMatches", """[{"team_a":"Lions","team_b":"Tigers","match_result":"Lions won by 4 runs"}]""")
        val activity = open(ServicesProfileActivity::class.java, Intent().putExtra("ecosystemId", 31).putExtra("extra_user_id", 40))
        // Advances the main looper by 500 ms, so that work the screen posted with a delay runs
        // before the requests are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val request = eventually { StubServer.requestsTo("getServicesDetails").single() }
        assertEquals(listOf("31", "40"), listOf(request.param("service_id"), request.param("user_id")))
        eventually { assertEquals("Kiran", activity.findViewById<TextView>(R.id.tvPlayerName).text.toString()) }
        // The type and the city from the answer are joined as "(type-city)": Scorer and Pune give
        // (Scorer-Pune).
        assertEquals("(Scorer-Pune)", activity.findViewById<TextView>(R.id.tvServiceType).text.toString())
        assertEquals(activity.getString(R.string.rupees) + "500", activity.findViewById<TextView>(R.id.tvCost).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivBadge).visibility)
        val about = activity.supportFragmentManager.fragments.filterIsInstance<ServiceAboutFragmentKt>().single()
        assertTrue(about.requireView().findViewById<TextView>(R.id.tvOverview).text.contains("6 years"))

        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val matches = eventually { StubServer.requestsTo("getEcosystemMatches").single() }
        // type_id 2 comes from the details answer, not from the intent, so this check relies on
        // the details having loaded above.
        assertEquals(listOf("31", "2"), listOf(matches.param("service_id"), matches.param("type_id")))
    }

    @Test
    fun detailsStillLoadingWhenTheUserLeavesShowWhenTheyReturn() {
        StubServer.answer("getServicesDetails", """{"service_id":31,"type_id":2,"type":"Scorer","name":"Kiran","city_name":"Pune","created_by":40,"user_id":40}""")
        // Holds the answer, so the request is still open while the screen is paused and stopped
        // below.
        StubServer.hold("getServicesDetails")
        val screen = Robolectric.buildActivity(ServicesProfileActivity::class.java,
            Intent().putExtra("ecosystemId", 31).setClassName("com.norvirex.stpl", ServicesProfileActivity::class.java.name)).setup()
        eventually { StubServer.requestsTo("getServicesDetails").single() }
        screen.pause().stop()
        StubServer.release("getServicesDetails")
        // restart comes before start, as it does for a stopped activity that comes back.
        screen.restart().start().resume()
        eventually { assertEquals("Kiran", screen.get().findViewById<TextView>(R.id.tvPlayerName).text.toString()) }
    }
}
