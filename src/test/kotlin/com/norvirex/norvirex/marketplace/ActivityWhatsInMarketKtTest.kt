/*
 * Covers the marketplace landing screen. openLanding stubs the landing reply and a one-city
 * active-users reply, opens the screen, and waits until the line built from that city shows. One
 * test signs in a user in city 11, stores that city under country 4, and checks texts from each
 * section of the landing reply plus the query params sent. Two tests press Start selling. A seller
 * in a country where selling is paid gets the plan chooser with seller and post extras. A test
 * that signs no one in gets a sign-in message and no country check.
 */
package com.norvirex.norvirex.marketplace

import android.content.ContentValues
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.view.Button
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ActivityWhatsInMarketKtTest : AppTest() {
    /**
     * post_ad_cards hold HTML, and the first card is expected as "Free to start" with the tags
     * rendered. get_best_data is empty, so the tips section has no items to show.
     */
    private val landing = """{"screen_header": "Sell on NorviRex", "post_ad_title": "Reach players near you",
        "post_ad_cards": ["<b>Free</b> to start", "Buyers call you"], "plan_card_title": "Plans",
        "plan_card_data": [{"plan_id": 0, "plan_note": "", "save_text": "", "plan_name": "Free", "post_count": "1"}, {"plan_id": 2, "plan_note": "", "save_text": "", "plan_name": "Gold"}],
        "testimonials_title": "What sellers say", "testimonials": [{"name": "Ravi", "rating": 4, "body_content": "Sold my bat"}],
        "tips_title": "Tips", "get_best_data": [], "footer_button_text": "Start selling"}"""

    private fun openLanding(): ActivityWhatsInMarketKt {
        StubServer.answer("getMarketPlaceLandingPage", landing)
        StubServer.answer("getCityWithActiveUsers", """[{"city_id": 11, "city_name": "Pune", "active_users": 120}]""")
        val activity = open(ActivityWhatsInMarketKt::class.java)
        // The line is active_users + " registered users in " + city_name, which gives 120 and Pune
        // from the stub.
        eventually { assertTrue(visibleTexts(activity.window.decorView).contains("120 registered users in Pune")) }
        return activity
    }

    @Test
    fun showsTheMarketsPlansStatementsAndTestimonials() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "city_id": 11}""")
        // City 11 is stored with country 4 so the landing request can send country_id 4, which the
        // login JSON does not carry.
        NorviRex.getApp().database.insert(NorviRexContract.CityMaster.TABLE,
            arrayOf(ContentValues().apply { put("pk_cityId", 11); put("cityName", "Pune"); put("fk_countryId", 4) }))
        val activity = openLanding()
        // Both lists are laid out so their rows are bound before visibleTexts reads the whole
        // window.
        for (id in listOf(R.id.rvPostPlans, R.id.rvMarketStatements)) {
            activity.findViewById<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1080, 2000) }
        }

        val shown = visibleTexts(activity.window.decorView)
        assertTrue(shown.containsAll(listOf("Sell on NorviRex", "Reach players near you", "Plans", "Free", "Gold",
            "Free to start", "Buyers call you", "What sellers say", "Ravi", "Sold my bat")))
        val asked = StubServer.requestsTo("getMarketPlaceLandingPage").single()
        // lang is "en", and country_id "4" is the country of the stored row for the user's city
        // 11.
        assertEquals(listOf("en", "4"), listOf(asked.param("lang"), asked.param("country_id")))
        // city_ids carries the signed-in user's city, 11.
        assertEquals("11", StubServer.requestsTo("getCityWithActiveUsers").single().param("city_ids"))
    }

    @Test
    fun startSellingWhereSellingIsPaidOpensThePlansToChooseFrom() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "city_id": 11, "seller_id": 7}""")
        // is_payment_flag true marks selling as paid in this country, which sends Start selling to
        // the plan chooser.
        StubServer.answer("checkMarketCountryEnable", """{"is_payment_flag": true}""")
        val activity = openLanding()
        activity.findViewById<Button>(R.id.btnStartSelling).performClick()

        val started = eventually { shadowOf(activity).nextStartedActivityForResult!! }
        assertEquals(ActivityChooseMarketPlacePlan::class.java.name, started.intent.component!!.className)
        // Trace: select mode is on, market_place_id is -1 because no post exists yet, and
        // seller_id 7 comes from the login.
        assertEquals(listOf(true, -1, 7), listOf(started.intent.getBooleanExtra("is_plan_select_mode", false),
            started.intent.getIntExtra("market_place_id", 0), started.intent.getIntExtra("seller_id", 0)))
        // check_payment "1" asks the country check about paid selling.
        assertEquals("1", StubServer.requestsTo("checkMarketCountryEnable").single().param("check_payment"))
    }

    @Test
    fun aGuestIsAskedToSignInBeforeSelling() {
        // This test signs no user in before opening the screen.
        val activity = openLanding()
        activity.findViewById<Button>(R.id.btnStartSelling).performClick()

        eventually { assertTrue(shownTexts(activity).contains(activity.getString(R.string.please_login_msg))) }
        // No country check is made when no user is signed in.
        assertEquals(0, StubServer.requestsTo("checkMarketCountryEnable").size)
    }
}
