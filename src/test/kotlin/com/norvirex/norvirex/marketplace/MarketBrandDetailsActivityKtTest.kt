/*
 * Tests the brand page. The setup stubs brand details, a two-post feed, and filter data with one
 * city and two categories of one sub-category each. It opens the page for brand 9 and waits for
 * two feed rows and one loaded city. The tests read the header texts and the title, and check that
 * the feed request names the brand. They also tap like and bookmark on the first post and check
 * both requests and the post's model. Finally they pick a city and a sub-category in the filter
 * and check the narrowed feed request. feed reads the adapter's model directly, so counts can be
 * checked without reading the row.
 */
package com.norvirex.norvirex.marketplace

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.marketplace.model.MarketPlaceFeed
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.fakes.RoboMenuItem

class MarketBrandDetailsActivityKtTest : AppTest() {
    private lateinit var activity: MarketBrandDetailsActivityKt

    @Before
    fun openTheBrandsPage() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
        // The description holds HTML and must show with its tags rendered, as "Bats and balls".
        StubServer.answer("getMarketPlaceBrandDetails", """{"marketplace_brand_name": "Kookaburra", "marketplace_brand_description": "<b>Bats</b> and balls",
            "marketplace_brand_country": "India", "total_views": 120}""")
        StubServer.answer("getMarketPlaceBrandFeeds", """[{"id": "f1", "item_type": 2, "is_like": 0, "total_likes": 4, "is_bookmark": 0,
            "market_place_data": {"market_place_id": 42, "title": "Bat", "is_available": 1}}, {"id": "f2", "item_type": 2, "market_place_data": {"market_place_id": 43, "title": "Ball"}}]""")
        // The filter choices are cities first, then sub-categories: Pune, Coaching, Bats. That
        // makes three rows, which the filter test counts and picks from.
        StubServer.answer("getMarketPlaceBrandFilterData", """{"cities": [{"city_id": 11, "city_name": "Pune"}],
            "category_data": [{"category_id": 1, "sub_category_data": [{"sub_category_master_id": 21, "sub_category_name": "Coaching"}]},
            {"category_id": 2, "sub_category_data": [{"sub_category_master_id": 12, "sub_category_name": "Bats"}]}]}""")
        activity = open(MarketBrandDetailsActivityKt::class.java, Intent().putExtra("market_place_brand_id", 9))
        // Waiting for marketPlaceCities to be loaded means the filter has its cities before any
        // test opens it.
        eventually { assertEquals(listOf(2, 1), listOf(feedRows().adapter!!.itemCount, activity.marketPlaceCities.size)) }
    }

    /**
     * A 4000 px tall layout binds both feed rows each time it is called.
     */
    private fun feedRows() = activity.findViewById<RecyclerView>(R.id.rvBrandFeeds).apply { measure(0, 0); layout(0, 0, 1080, 4000) }

    /**
     * Reads the model behind the row at position, cast to MarketPlaceFeed.
     */
    private fun feed(position: Int) = activity.marketPlaceFeedAdapter!!.data[position] as MarketPlaceFeed

    @Test
    fun showsTheBrandAndItsFeed() {
        // The location line is the country, two spaces, a bullet, two spaces, then total_views and
        // " Views".
        assertEquals(listOf("Kookaburra", "Bats and balls", "India  •  120 Views"), listOf(R.id.tvBrandName, R.id.tvDescription, R.id.tvLocationAndViewer)
            .map { activity.findViewById<TextView>(it).text.toString() })
        // The activity title takes the brand name.
        assertEquals("Kookaburra", activity.title.toString())
        assertEquals("9", StubServer.requestsTo("getMarketPlaceBrandFeeds").single().param("market_place_brand_id"))
    }

    @Test
    fun likeAndBookmarkOfAPostAreSentAndShownOnItsRow() {
        StubServer.answer("setMarketPlaceFeedLike", """{"message": "Liked"}""")
        StubServer.answer("setMarketPlaceFeedBookMark", """{"message": "Saved"}""")
        val row = feedRows().findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.layLike).performClick()
        row.findViewById<View>(R.id.imgBookMark).performClick()

        val like = eventually { StubServer.requestsTo("setMarketPlaceFeedLike").single() }
        assertEquals(listOf("f1", "like"), listOf(like.param("id"), like.param("type")))
        val bookmark = eventually { StubServer.requestsTo("setMarketPlaceFeedBookMark").single() }
        assertEquals(listOf("f1", "bookmark"), listOf(bookmark.param("id"), bookmark.param("type")))
        // Trace: post f1 starts at is_like 0, total_likes 4 and is_bookmark 0; after both taps its
        // model reads 1, 5 and 1.
        eventually { assertEquals(listOf(1, 5, 1), listOf(feed(0).isLike, feed(0).totalLikes, feed(0).isBookmark)) }
    }

    @Test
    fun theFilterNarrowsTheFeedToTheCheckedCityAndProduct() {
        // The menu item is passed straight to the handler, with no toolbar involved.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_filter))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val choices = dialog.listView
        assertEquals(3, choices.count)
        // Position 0 is Pune and position 2 is Bats (id 12); Coaching at position 1 stays
        // unchecked.
        choices.performItemClick(choices, 0, 0)
        choices.performItemClick(choices, 2, 2)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Index 1 is the feed request made after the filter, following the first one made on
        // opening.
        val narrowed = eventually { StubServer.requestsTo("getMarketPlaceBrandFeeds")[1] }
        // Only the checked ids are sent: city 11 and sub-category 12.
        assertEquals(listOf("11", "12"), listOf(narrowed.param("city_ids"), narrowed.param("sub_category_ids")))
    }
}
