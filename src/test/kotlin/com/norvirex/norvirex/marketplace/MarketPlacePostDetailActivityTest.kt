/*
 * Tests the post detail screen from two viewers. openThePost signs in the given user id and stubs
 * post 42, sold by the user with user_id 9, with two cities and a call-me contact. It also stubs
 * two related items, opens the post and waits for its title. User 5, a buyer, sees the price,
 * cities, seller and action buttons, gets related posts, and dials the seller with the action
 * button. User 9, the owner, gets Mark as sold. After the confirm dialog and the markPostAsSold
 * reply, the owner's buttons become copy and delete, and no related posts are asked for.
 */
package com.norvirex.norvirex.marketplace

import android.app.AlertDialog
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MarketPlacePostDetailActivityTest : AppTest() {
    private fun openThePost(viewerId: Int): MarketPlacePostDetailActivity {
        NorviRex.getApp().loginUser("""{"user_id": $viewerId, "access_token": "tok"}""")
        // user_id 9 in seller_or_job_user_info is what the buyer and owner cases differ on: viewer
        // 9 gets the owner's buttons.
        StubServer.answer("getMarketPlacePostDetails", """{"market_place_data": {"market_place_id": 42, "title": "English willow bat",
            "description": "Grade 1", "price": "4500", "currency_symbol": "₹", "posted_date": "2024-03-05T10:00:00", "total_view": 12,
            "is_available": 1, "is_active": 1, "is_publish": 1, "contact_type": "CALL_ME", "country_code": "+91", "mobile": "9800011111",
            "action_button_name": "Call seller"},
            "seller_or_job_user_info": {"seller_or_job_user_id": 7, "user_id": 9, "name": "Ravi Sports", "city_name": "Pune"},
            "cities": [{"city_id": 11, "city_name": "Pune"}, {"city_id": 12, "city_name": "Nagpur"}]}""")
        // The two related items have different item_type values, an ad (2) and a card (1), and
        // both count as adapter rows.
        StubServer.answer("getRelatedPosts", """[{"item_type": 2, "market_place_ads": {"market_place_id": 43, "title": "Pads", "cities": ["Pune"]}},
            {"item_type": 1, "title": "Sell yours", "button_text": "Learn more"}]""")
        val activity = open(MarketPlacePostDetailActivity::class.java, Intent().putExtra("market_place_id", 42))
        eventually { assertEquals("English willow bat", activity.findViewById<TextView>(R.id.tvPostTitle).text.toString()) }
        return activity
    }

    private fun text(activity: MarketPlacePostDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aBuyerSeesThePostAndItsRelatedPostsAndCallsTheSeller() {
        val activity = openThePost(viewerId = 5)

        // Trace: the price is the symbol, a space and the amount; two cities show as the first
        // plus " +1 more"; total_view 12 shows as "12"; the positive button takes
        // action_button_name.
        assertEquals(listOf("₹ 4500", "Pune +1 more", "Ravi Sports", "12", "Call seller", activity.getString(R.string.share)),
            listOf(R.id.tvPrice, R.id.tvCity, R.id.tvPostByName, R.id.tvTotalViews, R.id.btnPositive, R.id.btnNegative).map { text(activity, it) })
        val related = eventually { activity.findViewById<RecyclerView>(R.id.rvRelatedAds).adapter!! }
        assertEquals(2, related.itemCount)
        // No brand is given with the post, so market_place_brand_id goes out as -1.
        assertEquals(listOf("42", "-1"), StubServer.requestsTo("getRelatedPosts").single().let { listOf(it.param("market_place_id"), it.param("market_place_brand_id")) })

        activity.findViewById<TextView>(R.id.btnPositive).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        // CALL_ME dials country_code joined to mobile: "+91" + "9800011111" gives
        // tel:+919800011111.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+919800011111"), listOf(dial.action, dial.dataString))
    }

    @Test
    fun theSellerMarksTheirPostSoldAndIsThenOfferedCopyAndDelete() {
        val activity = openThePost(viewerId = 9)
        StubServer.answer("markPostAsSold", """{"message": "Marked as sold"}""")
        assertEquals(activity.getString(R.string.btn_mark_as_sold), text(activity, R.id.btnPositive))
        activity.findViewById<TextView>(R.id.btnPositive).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val sent = JSONObject(eventually { StubServer.requestsTo("markPostAsSold").single() }.body)
        // The JSON body carries post 42 and is_sold 1 as numbers.
        assertEquals(listOf(42, 1), listOf(sent.getInt("market_place_id"), sent.getInt("is_sold")))
        // After the sold reply the positive button turns to copy and the negative to delete.
        eventually { assertEquals(activity.getString(R.string.copy_post), text(activity, R.id.btnPositive)) }
        assertEquals(activity.getString(R.string.delete_post), text(activity, R.id.btnNegative))
        // The owner's view of the post makes no related-posts request.
        assertEquals(0, StubServer.requestsTo("getRelatedPosts").size)
    }
}
