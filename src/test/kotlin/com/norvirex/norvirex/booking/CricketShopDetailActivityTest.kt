/*
 * Checks CricketShopDetailActivity for a shop fetched with getCricketShopDetail: its name, contact
 * numbers, tabs and overview text, the call dialog, the owner's Promote action and the map link.
 * openShop queues the detail answer, optionally with a different name, then opens shop 3 with a
 * location. It waits until lnr_main shows and one detail request exists. The shop has a primary
 * mobile and a land line, so the call dialog lists two numbers while cardSecondary stays hidden.
 */
package com.norvirex.norvirex.booking

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CricketShopDetailActivityTest : AppTest() {

    /**
     * The name goes into the JSON as written, so it must not contain quotes or backslashes.
     */
    private fun openShop(name: String = "Bat and Ball"): CricketShopDetailActivity {
        StubServer.answer("getCricketShopDetail", """{"shop_name":"$name","address":"4 Market Lane","created_by":40,
            "description":"Bats, pads and balls","primary_mobile":"9811122222","land_line_no":"0792223333","media":[]}""")
        val activity = open(CricketShopDetailActivity::class.java, Intent().putExtra("extra_shop_id", 3)
            .putExtra("key_eco_latitude", 23.0).putExtra("key_eco_longitude", 72.5))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lnr_main).visibility); StubServer.requestsTo("getCricketShopDetail").single() }
        return activity
    }

    @Test
    fun showsTheShopAndCallsANumberFromTheCallDialog() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t7"}""")
        val activity = openShop()
        assertEquals("3", StubServer.requestsTo("getCricketShopDetail").single().param("shop_id"))
        assertEquals("Bat and Ball", activity.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("9811122222", activity.findViewById<TextView>(R.id.tvContactPrimary).text.toString())
        // cardSecondary stays hidden even though a land line is given; that number shows up only
        // in the call dialog.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cardSecondary).visibility)
        assertEquals(3, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        val about = activity.adapter!!.getFragment(0) as OverviewFragmentKt
        assertEquals(true, about.requireView().findViewById<TextView>(R.id.tvOverview).text.contains("Bats, pads and balls"))

        activity.findViewById<View>(R.id.tvContact).performClick()
        // Committing pending transactions makes the dialog shown by the tap findable under the
        // fragment_alert tag.
        activity.supportFragmentManager.executePendingTransactions()
        val dialog = activity.supportFragmentManager.findFragmentByTag("fragment_alert") as CallDialogFragmentKt
        val numbers = dialog.requireView().findViewById<android.widget.LinearLayout>(R.id.layNumbers)
        assertEquals(2, numbers.childCount)
        // Child 1 of layNumbers holds the land line, as the dialled URI confirms, and tapping it
        // starts a dial to that number.
        numbers.getChildAt(1).performClick()
        assertEquals(Uri.parse("tel:0792223333"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun theOwnerPromotesTheShop() {
        // User id 40 matches the shop's created_by, so tvContact offers Promote rather than Call.
        NorviRex.getApp().loginUser("""{"user_id":40,"name":"Mohan","access_token":"t40"}""")
        StubServer.answer("promoteContentToMarket", "{}")
        val activity = openShop()
        assertEquals("Promote", activity.findViewById<TextView>(R.id.tvContact).text.toString())
        activity.findViewById<View>(R.id.tvContact).performClick()
        val sent = eventually { StubServer.requestsTo("promoteContentToMarket").single().body }
        // content_id is the shop id 3 as a number, and content_type is the string SHOP.
        assertEquals(true, sent.contains("\"content_id\":3") && sent.contains("\"content_type\":\"SHOP\""))
    }

    @Test
    fun aShopNamedWithAPercentSignOpensTheMapWithItsName() {
        val activity = openShop("Bats 50% Off")
        activity.findViewById<View>(R.id.tvLocation).performClick()
        // The map URI must end with the shop name in parentheses exactly as given. A percent sign
        // in the name therefore has to survive unchanged in the URI's string form.
        assertEquals(true, shadowOf(activity).nextStartedActivity.data.toString().endsWith("(Bats 50% Off)"))
    }
}
