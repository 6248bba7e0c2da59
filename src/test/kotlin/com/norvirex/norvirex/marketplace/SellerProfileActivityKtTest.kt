/*
 * Tests the seller's own profile screen, opened by `openTheSellersProfile` after login and with
 * canned answers for the profile and the saved posts. The first test compares the header texts,
 * list sizes and request params with that data. The others check which screen the become-seller,
 * edit-profile and own-post actions start, and which extras they pass.
 */
package com.norvirex.norvirex.marketplace

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.marketplace.model.MarketPlaceProfileModel
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SellerProfileActivityKtTest : AppTest() {
    /**
     * `id` is set to `market_place_id` + 100 so the two fields differ. That way a test can tell
     * which one the screen passes on, for example 41 rather than 141.
     */
    private fun post(id: Int, title: String) = """{"id": ${id + 100}, "market_place_id": $id, "title": "$title", "is_draft": 0, "is_active": 1, "is_available": 1}"""

    private fun openTheSellersProfile(): SellerProfileActivityKt {
        // `country_id` 4 from the login is expected in the profile request and in the country
        // check.
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "country_id": 4}""")
        // The login carries no `seller_id`, so the 7 stored on the current user later can only
        // come from this profile answer.
        StubServer.answer("getMarketPlaceProfileDetails", """{"seller_id": 7, "name": "Ravi Sports", "mobile": "9800011111",
            "city_name": "Pune", "created_date": "2024-03-05T10:00:00", "is_display_weekly_report": 0, "market_place_brand_id": 9,
            "seller_setting": {"my_post_header_title": "Your ads", "is_display_ad_banner_section": 1, "is_display_ad_banner_add_button": 1},
            "payment_info": {"card_header": "Sell more", "is_paid_seller": 0, "button_text": "Become a seller",
            "plan_details": [{"currency": "₹", "plan_price": "99", "plan_type": "month"}]},
            "my_post": [${post(41, "Bat")}], "brand_ads": [{"market_brand_ad_id": 3, "market_brand_ad_media": "ad3.jpg"}]}""")
        // Two saved posts are answered, which is why the saved-posts list is expected to hold two
        // rows.
        StubServer.answer("getSavedPost", "[${post(51, "Pads")}, ${post(52, "Gloves")}]")
        val activity = open(SellerProfileActivityKt::class.java)
        eventually { assertEquals("Ravi Sports", activity.findViewById<TextView>(R.id.tvPlayerName).text.toString()) }
        return activity
    }

    /**
     * Lays out the list before it is returned, so its view holders exist for
     * `findViewHolderForAdapterPosition`.
     */
    private fun rows(activity: SellerProfileActivityKt, list: Int) =
        activity.findViewById<RecyclerView>(list).apply { measure(0, 0); layout(0, 0, 1080, 3000) }

    @Test
    fun showsTheSellersProfilePostsAdsAndSavedPostsAsTheServerSends() {
        val activity = openTheSellersProfile()

        val texts = listOf(R.id.tvLocation, R.id.tvMobileNumber, R.id.tvEmail, R.id.tvSinceDate, R.id.tvMyPostTitle,
            R.id.tvPaymentCardPrice1, R.id.tvPaymentCardUnit1, R.id.btnBecomeSeller).map { activity.findViewById<TextView>(it).text.toString() }
        // The date is shown as "Since 05-Mar-2024". Price and unit are joined from `currency`,
        // `plan_price` and `plan_type`. The answer has no email, so "-" is shown in its place.
        assertEquals(listOf("Pune", "9800011111", "-", "Since 05-Mar-2024", "Your ads", "₹99", "/month", "Become a seller"), texts)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvOr).visibility)
        assertEquals("4", StubServer.requestsTo("getMarketPlaceProfileDetails").single().param("country_id"))
        eventually { assertEquals(2, rows(activity, R.id.rvMySavedPost).adapter!!.itemCount) }
        // One post in `my_post` and one entry in `brand_ads` give one row each.
        assertEquals(listOf(1, 1), listOf(rows(activity, R.id.rvMyPost).adapter!!.itemCount, rows(activity, R.id.rvMyAdBannerPost).adapter!!.itemCount))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvEditProfile).visibility)
        assertEquals(7, NorviRex.getApp().currentUser.sellerId)
    }

    @Test
    fun becomingASellerWhereTheMarketIsOpenOpensItsPlans() {
        val activity = openTheSellersProfile()
        StubServer.answer("checkMarketCountryEnable", """{"is_enabled": true}""")
        activity.findViewById<View>(R.id.btnBecomeSeller).performClick()

        val started = eventually { shadowOf(activity).nextStartedActivityForResult!! }
        assertEquals(ActivityChooseMarketPlacePlan::class.java.name, started.intent.component!!.className)
        // Both ids are passed as -1 when the plan screen is opened from the profile.
        assertEquals(listOf(-1, -1), listOf(started.intent.getIntExtra("market_place_id", 0), started.intent.getIntExtra("seller_id", 0)))
        // The country check sends the user's country "4" and `check_payment` "0".
        assertEquals(listOf("4", "0"), StubServer.requestsTo("checkMarketCountryEnable").single().let { listOf(it.param("country_id"), it.param("check_payment")) })
    }

    @Test
    fun editingTheProfileHandsTheSellerToTheEditScreen() {
        val activity = openTheSellersProfile()
        activity.findViewById<View>(R.id.tvEditProfile).performClick()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditSellerProfileActivityKt::class.java.name, started.intent.component!!.className)
        // The whole profile model is passed as a Serializable extra, carrying the answer's seller
        // id and name.
        val seller = started.intent.getSerializableExtra("seller_info") as MarketPlaceProfileModel
        assertEquals(listOf(7, "Ravi Sports"), listOf(seller.sellerId, seller.name))
    }

    @Test
    fun aPostOfTheSellersOwnOpensItsDetail() {
        val activity = openTheSellersProfile()
        rows(activity, R.id.rvMyPost).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MarketPlacePostDetailActivity::class.java.name, started.intent.component!!.className)
        // The detail screen receives `market_place_id` 41, not the row's `id` 141.
        assertEquals(41, started.intent.getIntExtra("market_place_id", 0))
    }
}
