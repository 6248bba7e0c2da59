/*
 * Checks BookGroundDetailActivity for a ground fetched with getGroundDetail. It covers the header
 * fields, tabs and images, plus what tvContact does for a signed-in user, the ground's owner, a
 * bookable ground and a guest. openGround queues the detail answer, opens ground 5 with a
 * location, and waits until lnr_main shows and one detail request exists. A failed detail call
 * shows viewEmpty instead. A booking result fetches the detail again.
 */
package com.norvirex.norvirex.booking

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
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
import com.norvirex.norvirex.model.BookGroundModel
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class BookGroundDetailActivityTest : AppTest() {

    /**
     * The JSON is left without its closing brace; openGround adds it, so callers can first append
     * fields such as is_available_for_booking.
     */
    private val ground = """{"name":"Riverside Oval","address":"12 River Road","price":"1500","created_by":40,
        "rating":4.5,"total_rating":12,"primary_mobile":"9800011111","contact_person_name":"Mohan","book_ground":1,
        "description":"Turf wicket, floodlights","media":[{"media_id":1,"media":"oval.jpg"}]"""

    private fun openGround(detail: String): BookGroundDetailActivity {
        StubServer.answer("getGroundDetail", "$detail}")
        val activity = open(BookGroundDetailActivity::class.java, Intent().putExtra("groundId", 5)
            .putExtra("key_eco_latitude", 23.0).putExtra("key_eco_longitude", 72.5))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // single throws unless exactly one detail request exists. A second request before this
        // point would therefore also fail the wait.
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lnr_main).visibility); StubServer.requestsTo("getGroundDetail").single() }
        return activity
    }

    private fun text(activity: BookGroundDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheGroundAndLogsACallBeforeDialling() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t7"}""")
        val activity = openGround(ground)
        assertEquals("5", StubServer.requestsTo("getGroundDetail").single().param("ground_id"))
        assertEquals("Riverside Oval", text(activity, R.id.tvCenterTitle))
        // The price is shown with a rupee sign in front, and the rating as the rating out of 5.
        assertEquals("₹1500", text(activity, R.id.tvCost))
        assertEquals("4.5/5", text(activity, R.id.tvRatings))
        assertEquals(5, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // Fragment 0 of the activity's pager adapter is the overview, which must contain the
        // ground's description.
        val about = activity.adapter!!.getFragment(0) as OverviewFragmentKt
        assertEquals(true, about.requireView().findViewById<TextView>(R.id.tvOverview).text.contains("Turf wicket, floodlights"))
        assertEquals(1, activity.findViewById<ViewPager>(R.id.pagerImages).adapter!!.count)

        assertEquals("Call", text(activity, R.id.tvContact))
        // The tap first shows an AlertDialog. Only pressing its positive button leads to the dial
        // intent and the contact log request.
        activity.findViewById<View>(R.id.tvContact).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eventually { assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action) }
        val log = StubServer.requestsTo("servicesContactLog").single().body
        // The log body carries the ground id as the string service_id, a type_id of "4" and the
        // ground's primary number.
        assertEquals(true, log.contains("\"service_id\":\"5\"") && log.contains("\"type_id\":\"4\"") && log.contains("9800011111"))
    }

    @Test
    fun theOwnerPromotesTheGround() {
        // User id 40 matches the ground's created_by, which turns tvContact into Promote instead
        // of Call.
        NorviRex.getApp().loginUser("""{"user_id":40,"name":"Mohan","access_token":"t40"}""")
        StubServer.answer("promoteContentToMarket", "{}")
        val activity = openGround(ground)
        assertEquals("Promote", text(activity, R.id.tvContact))
        activity.findViewById<View>(R.id.tvContact).performClick()
        val sent = eventually { StubServer.requestsTo("promoteContentToMarket").single().body }
        // content_id is sent as the number 5 and content_type as the string GROUND.
        assertEquals(true, sent.contains("\"content_id\":5") && sent.contains("\"content_type\":\"GROUND\""))
    }

    @Test
    fun aBookableGroundOpensItsRanges() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t7"}""")
        // Appending is_available_for_booking 1 turns the button into Book now.
        // booking_app_ground_id 88 reaches GroundRangeListActivityKt inside the parcelable
        // BookGroundModel extra.
        val activity = openGround("$ground,\"is_available_for_booking\":1,\"booking_app_ground_id\":88")
        assertEquals("Book now", text(activity, R.id.tvContact))
        activity.findViewById<View>(R.id.tvContact).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GroundRangeListActivityKt::class.java.name, started.component!!.className)
        assertEquals(88, started.getParcelableExtra<BookGroundModel>("extra_ground_details")!!.bookingAppGroundId)
    }

    @Test
    fun theTabsLoadTheGroundsMatchesAndReviews() {
        StubServer.answer("getEcosystemMatches", """[{"team_a":"Lions","team_b":"Tigers","match_result":"Lions won"}]""")
        StubServer.answer("getEcosystemReviews", """[{"name":"Ravi","rating":4,"review":"Good pitch"}]""")
        val activity = openGround(ground)
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // Tabs 1 and 4 are selected so their fragments exist and load their lists before being
        // read.
        tabs.getTabAt(1)!!.select()
        tabs.getTabAt(4)!!.select()
        // A manual measure and layout makes the list create its rows so getChildAt(0) can return
        // one.
        fun firstRow(position: Int) = activity.adapter!!.getFragment(position)!!.requireView().findViewById<RecyclerView>(R.id.rvList)
            .apply { measure(0, 0); layout(0, 0, 1000, 2000) }.getChildAt(0)!!.findViewById<TextView>(R.id.tvRowText).text.toString()
        // Match rows read team_a vs team_b, a newline, then the result. Review rows read name and
        // rating out of 5 in parentheses, then the review, with the rating printed as a decimal,
        // so 4 shows as 4.0.
        eventually { assertEquals("Lions vs Tigers\nLions won", firstRow(1)) }
        eventually { assertEquals("Ravi (4.0/5)\nGood pitch", firstRow(4)) }
        assertEquals("GROUND", StubServer.requestsTo("getEcosystemReviews").single().param("type"))
    }

    @Test
    fun aGuestIsAskedToSignInAndAnErrorShowsTheEmptyView() {
        // No user is signed in for this test, so the tap shows please_login_msg instead of
        // calling.
        val activity = openGround(ground)
        activity.findViewById<View>(R.id.tvContact).performClick()
        eventually { assertEquals(true, com.norvirex.norvirex.association.shownTexts(activity).contains(activity.getString(R.string.please_login_msg))) }

        // Switching the answer to a 404 before opening ground 6 makes that second activity show
        // viewEmpty and keep lnr_main hidden.
        StubServer.answerError("getGroundDetail", 404, "Ground not found")
        val missing = open(BookGroundDetailActivity::class.java, Intent().putExtra("groundId", 6)
            .putExtra("key_eco_latitude", 23.0).putExtra("key_eco_longitude", 72.5))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        eventually { assertEquals(View.VISIBLE, missing.findViewById<View>(R.id.viewEmpty).visibility) }
        assertEquals(View.GONE, missing.findViewById<View>(R.id.lnr_main).visibility)
    }

    @Test
    fun aCompletedBookingReloadsTheGroundWithEachImageOnce() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t7"}""")
        val activity = openGround("$ground,\"is_available_for_booking\":1,\"booking_app_ground_id\":88")
        activity.findViewById<View>(R.id.tvContact).performClick()
        // Feeding RESULT_OK back for the booking screen's request is what makes the activity fetch
        // the detail a second time.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        eventually { assertEquals(2, StubServer.requestsTo("getGroundDetail").size); assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lnr_main).visibility) }
        // After the reload, the pager still holds one page for the single media item, so images
        // are not appended again.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.pagerImages).adapter!!.count)
    }
}
