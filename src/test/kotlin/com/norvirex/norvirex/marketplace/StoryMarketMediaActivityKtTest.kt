/*
 * Tests the full-screen story viewer for one marketplace post. The post is built with Gson from a
 * feed JSON that has three media items and is passed as an extra. The viewer then shows the seller
 * name from a separate mini-profile answer. The tests tap through the media, bookmark the post,
 * use the call action, and open the post's detail page. They also mark the post as sold there and
 * check that going back reports the change.
 */
package com.norvirex.norvirex.marketplace

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.marketplace.model.MarketPlaceFeed
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class StoryMarketMediaActivityKtTest : AppTest() {
    private lateinit var activity: StoryMarketMediaActivityKt

    @Before
    fun openTheStoryOfAPost() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "name": "Asha"}""")
        StubServer.answer("getSellerMiniProfile", """{"seller_or_job_user_id": 7, "name": "Ravi Sports"}""")
        val feed = Gson().fromJson("""{"id": "f42", "is_bookmark": 0, "market_place_data": {"market_place_id": 42, "seller_id": 7,
            "title": "Bat", "seller_name": "Ravi", "action_button_name": "CALL ME", "contact_type": "CALL_ME", "country_code": "+91",
            "mobile": "9800011111", "market_place_media": [{"media_url": ""}, {"media_url": ""}, {"media_url": ""}]}}""", MarketPlaceFeed::class.java)
        activity = open(StoryMarketMediaActivityKt::class.java, Intent().putExtra("market_place_data", feed))
        eventually { assertEquals("Ravi Sports", activity.findViewById<TextView>(R.id.tvSellerName).text.toString()) }
    }

    /**
     * Sends a real down/up touch pair 50 ms apart instead of `performClick`, so touch handlers on
     * the next and previous areas receive the events.
     */
    private fun tap(id: Int) {
        val view = activity.findViewById<View>(id)
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    @Test
    fun tapsStepThroughThePostsMediaAndTheLastOneClosesTheStory() {
        // The button name "CALL ME" is shown as "Call me".
        assertEquals("Call me", activity.findViewById<TextView>(R.id.tvActionButton).text.toString())
        tap(R.id.next)
        tap(R.id.next)
        // Two forward taps move from media 0 to media 2.
        assertEquals(2, activity.currentIndex)
        tap(R.id.previous)
        assertEquals(1, activity.currentIndex)
        tap(R.id.next)
        // From index 1, one tap returns to index 2, the last of the three. The next tap passes the
        // end, which finishes the story with `RESULT_OK`.
        tap(R.id.next)

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun bookmarkingTellsTheServerAndFillsTheIcon() {
        StubServer.answer("setMarketPlaceFeedBookMark", """{"message": "Saved"}""")
        activity.findViewById<View>(R.id.lnrBookmark).performClick()

        val sent = eventually { StubServer.requestsTo("setMarketPlaceFeedBookMark").single() }
        // The bookmark is sent under the feed id "f42", not the post id 42.
        assertEquals(listOf("f42", "bookmark"), listOf(sent.param("id"), sent.param("type")))
        // The icon counts as filled when its drawable was created from `ic_bookmark_fill`.
        eventually { assertEquals(R.drawable.ic_bookmark_fill,
            shadowOf(activity.findViewById<ImageView>(R.id.ivBookMark).drawable).createdFromResId) }
    }

    @Test
    fun theActionCallsTheSellerAndReportsTheCall() {
        activity.findViewById<View>(R.id.lnrAction).performClick()

        val dial = shadowOf(activity).nextStartedActivity
        // The dial number is the country code followed by the mobile number, with no separator.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+919800011111"), listOf(dial.action, dial.dataString))
        val reported = eventually { StubServer.requestsTo("setMarketPlaceClickView").single() }
        // Besides opening the dialer, the screen reports the call to the server with `is_called`
        // 1.
        assertTrue(reported.body.contains("\"is_called\":1"))
    }

    @Test
    fun theSellersRowOpensThePostsDetailPage() {
        StubServer.answer("getMarketPlacePostDetails", """{"market_place_data": {"market_place_id": 42, "title": "English willow bat",
            "description": "Grade 1", "price": "4500", "currency_symbol": "₹"}, "seller_or_job_user_info": {"user_id": 9, "name": "Ravi Sports"}}""")
        activity.findViewById<View>(R.id.lnrInfo).performClick()

        // The seller row starts the multi-post page for a result. The test then opens that page
        // itself from the same Intent.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MarketMultiplePostActivityKt::class.java.name, started.component!!.className)
        val pages = open(MarketMultiplePostActivityKt::class.java, started)
        eventually { assertEquals("English willow bat", pages.findViewById<TextView>(R.id.tvPostTitle).text.toString()) }
        assertEquals(listOf("42", "₹ 4500"), listOf(StubServer.requestsTo("getMarketPlacePostDetails").single().param("market_place_id"),
            pages.findViewById<TextView>(R.id.tvPrice).text.toString()))
    }

    @Test
    fun backFromTheDetailPageAfterMarkingThePostSoldReportsTheChange() {
        // The post's `user_id` 5 matches the logged-in user, and the post is available, active and
        // published, so the positive button offers "mark as sold".
        StubServer.answer("getMarketPlacePostDetails", """{"market_place_data": {"market_place_id": 42, "title": "English willow bat",
            "description": "Grade 1", "is_available": 1, "is_active": 1, "is_publish": 1}, "seller_or_job_user_info": {"user_id": 5, "name": "Asha"}}""")
        StubServer.answer("markPostAsSold", """{"message": "Marked as sold"}""")
        activity.findViewById<View>(R.id.lnrInfo).performClick()
        val pages = open(MarketMultiplePostActivityKt::class.java, shadowOf(activity).nextStartedActivityForResult.intent)
        val button = pages.findViewById<TextView>(R.id.btnPositive)
        eventually { assertEquals(pages.getString(R.string.btn_mark_as_sold), button.text.toString()) }
        button.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the confirmed sale the same button offers "copy post".
        eventually { assertEquals(pages.getString(R.string.copy_post), button.text.toString()) }

        pages.onBackPressed()
        assertTrue(pages.isFinishing)
        // Leaving the page after the change returns `RESULT_OK`.
        assertEquals(Activity.RESULT_OK, shadowOf(pages).resultCode)
    }
}
