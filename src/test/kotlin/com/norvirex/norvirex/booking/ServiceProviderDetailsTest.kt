/*
 * Tests for the profile screens of a live stream provider and of an other service provider.
 * openProvider first stubs the detail call and one review, then opens with ecosystemId 21 and
 * advances the main looper 500 ms. It then waits for the detail request. shownReviews selects the
 * second tab and reads the single review row out of the ViewPager. The tests check the header
 * fields, the about text, the reviews, the call flow with the two requests it posts, and the
 * owner's promote action.
 */
package com.norvirex.norvirex.booking

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The live stream provider's and the other service provider's profiles. */
class ServiceProviderDetailsTest : AppTest() {

    /**
     * Generic over the activity class so one helper serves both screens. Only the detail path and
     * its JSON change; every call also stubs the same single review by Ravi.
     */
    private fun <A : android.app.Activity> openProvider(type: Class<A>, path: String, detail: String): A {
        StubServer.answer(path, detail)
        StubServer.answer("getEcosystemReviews", """[{"name":"Ravi","rating":4.0,"review":"Clear stream, good overlays"}]""")
        val activity = open(type, Intent().putExtra("ecosystemId", 21))
        // Advancing the main looper 500 ms runs tasks posted within that time before the detail
        // request is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        eventually { StubServer.requestsTo(path).single() }
        return activity
    }

    private fun shownReviews(activity: android.app.Activity): List<String> {
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.select()
        return eventually {
            val pager = activity.findViewById<ViewPager>(R.id.viewPager)
            // Several pages can hold an rvList. The reviews list is the one whose adapter has
            // exactly one item, matching the one stubbed review; single throws if none or several
            // match.
            val reviews = (0 until pager.childCount).mapNotNull { pager.getChildAt(it).findViewById<RecyclerView?>(R.id.rvList) }
                .single { it.adapter?.itemCount == 1 }
            // Without measure and layout the list has no child views, so getChildAt(0) would be
            // null.
            reviews.measure(0, 0); reviews.layout(0, 0, 1000, 1000)
            listOf((reviews.getChildAt(0).findViewById<TextView>(R.id.tvRowText)).text.toString())
        }
    }

    /**
     * The call button asks for confirmation first; this taps its positive button.
     */
    private fun confirmCall() =
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun theLiveStreamProviderShowsItsProfileAndReviewsAndLogsACallBeforeDialling() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t7"}""")
        val activity = openProvider(LiveStreamProviderDetailsActivityKt::class.java, "getLiveStreamProviderDetails",
            """{"live_stream_provider_id":21,"company_name":"Boundary Live","type_id":9,"created_by":40,"mobile":"9800022222",
            "about_us":"<p>Four cameras, live score</p>","rating":4.0,"total_rating":3}""")
        // The ecosystemId extra 21 goes out as live_stream_provider_id.
        assertEquals("21", StubServer.requestsTo("getLiveStreamProviderDetails").single().param("live_stream_provider_id"))
        assertEquals("Boundary Live", activity.findViewById<TextView>(R.id.tvPlayerName).text.toString())
        // total_rating 3 is shown as "(3)".
        assertEquals("(3)", activity.findViewById<TextView>(R.id.tvRatingsCount).text.toString())
        val about = activity.pagerAdapter!!.getFragment(0) as ServiceAboutFragmentKt
        // about_us is HTML, so the check only needs the text to be contained, whatever the markup
        // becomes.
        assertTrue(about.requireView().findViewById<TextView>(R.id.tvOverview).text.contains("Four cameras, live score"))
        assertTrue(shownReviews(activity).single().contains("Clear stream, good overlays"))
        // Reviews are requested with service_id 21 and type LIVE_STREAM_PROVIDER.
        assertEquals(listOf("21", "LIVE_STREAM_PROVIDER"), StubServer.requestsTo("getEcosystemReviews").single().let { listOf(it.param("service_id"), it.param("type")) })

        StubServer.answer("servicesContactLog", "{}")
        StubServer.answer("setLiveStreamProviderViewClick", "{}")
        // User 7 is not the creator (created_by 40), so the call button applies.
        activity.findViewById<View>(R.id.btnCall).performClick()
        confirmCall()
        // Dialling uses a tel: URI built from the provider's mobile.
        eventually { assertEquals(Uri.parse("tel:9800022222"), shadowOf(activity).nextStartedActivity.data) }
        val log = JSONObject(StubServer.requestsTo("servicesContactLog").single().body)
        // The contact log posts id 21, type_id 9, the mobile and company_name as name, all read
        // back as strings.
        assertEquals(listOf("21", "9", "9800022222", "Boundary Live"), listOf("service_id", "type_id", "mobile", "name").map { log.getString(it) })
        val click = eventually { JSONObject(StubServer.requestsTo("setLiveStreamProviderViewClick").single().body) }
        // The click record marks is_called 1 and is_clicked 0 for id 21.
        assertEquals(listOf(21, 0, 1), listOf("id", "is_clicked", "is_called").map { click.getInt(it) })
    }

    @Test
    fun theOwnerOfAnOtherServicePromotesItFromItsProfile() {
        // User 40 matches created_by 40, which makes tvContact read Promote.
        NorviRex.getApp().loginUser("""{"user_id":40,"name":"Mohan","access_token":"t40"}""")
        StubServer.answer("promoteContentToMarket", "{}")
        val activity = openProvider(OtherServiceProviderDetailsActivityKt::class.java, "getOtherServiceProviderDetails",
            """{"service_provider_id":31,"name":"Ace Groundsmen","service_name":"Pitch curator","created_by":40,
            "about_us":"Turf and matting pitches","media":[{"media_id":1,"media_url":"pitch.jpg"}]}""")
        // The request uses the extra's 21, while the promote body below uses service_provider_id
        // 31 from the reply.
        assertEquals("21", StubServer.requestsTo("getOtherServiceProviderDetails").single().param("service_provider_id"))
        assertEquals("Ace Groundsmen", activity.findViewById<TextView>(R.id.tvCenterTitle).text.toString())
        assertEquals("Pitch curator", activity.findViewById<TextView>(R.id.tvAddress).text.toString())
        // One media entry gives an image pager with count 1.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.pagerImages).adapter!!.count)
        assertTrue(shownReviews(activity).single().contains("Ravi"))

        assertEquals("Promote", activity.findViewById<TextView>(R.id.tvContact).text.toString())
        activity.findViewById<View>(R.id.tvContact).performClick()
        val sent = eventually { JSONObject(StubServer.requestsTo("promoteContentToMarket").single().body) }
        assertEquals(listOf(31, "OTHER_SERVICE_PROVIDER"), listOf(sent.getInt("content_id"), sent.getString("content_type")))
    }

    @Test
    fun anOtherServiceThatCannotBeLoadedShowsTheServersMessage() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t7"}""")
        StubServer.answerError("getOtherServiceProviderDetails", 404, "No such provider")
        // Opened directly, without openProvider, so the 404 message must reach the screen with no
        // review stub.
        val activity = open(OtherServiceProviderDetailsActivityKt::class.java, Intent().putExtra("ecosystemId", 99))
        eventually { assertTrue(shownTexts(activity).contains("No such provider")) }
    }
}
