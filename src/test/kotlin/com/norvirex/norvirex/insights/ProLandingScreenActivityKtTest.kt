/*
 * Checks the pro landing screen against stubbed replies from getProUserLandingProfile. The
 * logged-in user's is_pro flag decides the blocks: free users get the become-pro card, pro users
 * get the device list, the renew card and pro buttons. Other tests tap the first partner row and
 * the first offer row, checking the screen each one opens. The last test removes the only device
 * through a confirm dialog. firstRow lays out a list so that its first row exists before a test
 * touches it.
 */
package com.norvirex.norvirex.insights

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.booking.EcosystemListingActivityKt
import com.norvirex.norvirex.user.ActivityChooseProPlan
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ProLandingScreenActivityKtTest : AppTest() {
    /**
     * A membership with is_renew set and two devices; only the first test uses it, once as a free
     * user and once as a pro user.
     */
    private val membership = """{"my_pro_membership": {"title": "Pro", "price": "99", "footer_button_1_text": "Go Pro",
        "data": {"is_renew": 1, "renew_text": "Ends soon", "device_note": "Two devices",
          "devices": [{"tracker_id": 4, "device_name": "Phone"}, {"tracker_id": 6, "device_name": "Tablet"}]}}}"""

    @Test
    fun aFreeUserIsOfferedProAndAProUserSeesDevicesAndRenews() {
        StubServer.answer("getProUserLandingProfile", membership)
        // Same user and token as below; only is_pro differs, so any change in the shown blocks
        // comes from that flag.
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "is_pro": 0}""")
        val free = open(ProLandingScreenActivityKt::class.java)
        eventually { assertEquals(View.VISIBLE, free.findViewById<View>(R.id.cardBecomePro).visibility) }
        assertEquals(View.GONE, free.findViewById<View>(R.id.lnrProButtons).visibility)

        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "is_pro": 1}""")
        val pro = open(ProLandingScreenActivityKt::class.java)
        eventually { assertEquals(View.VISIBLE, pro.findViewById<View>(R.id.lnrProButtons).visibility) }
        assertEquals(View.GONE, pro.findViewById<View>(R.id.cardBecomePro).visibility)
        // One row per entry in the devices array: two here.
        assertEquals(2, pro.findViewById<RecyclerView>(R.id.rvDevices).adapter!!.itemCount)
        assertEquals(View.VISIBLE, pro.findViewById<View>(R.id.cardRenew).visibility)
        pro.findViewById<View>(R.id.btnRenew).performClick()
        val renew = shadowOf(pro).nextStartedActivity
        assertEquals(ActivityChooseProPlan::class.java.name, renew.component!!.className)
        // The renew button opens the plan chooser in renew mode; the flag defaults to false, so a
        // missing extra fails the check.
        assertTrue(renew.getBooleanExtra("is_renew_plan", false))
    }

    /**
     * Measures and lays the list out at 1080×1920 so the list creates view holders; without a
     * layout pass, position 0 has no holder and the !! throws. It is wrapped in eventually because
     * the adapter is filled only after the reply arrives.
     */
    private fun RecyclerView.firstRow() = eventually {
        measure(0, 0); layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun thePartnerRowsOpenTheirListingAndAnOfferRowItsCode() {
        StubServer.answer("getProUserLandingProfile", """{"my_pro_membership": {"title": "Pro", "price": "99"},
            "ecosystem_data": [{"type": "GROUND", "type_text": "Grounds", "title": "Book a ground"}],
            "limited_offer_data": [{"is_contain_image": 0, "company_name": "Bat Co", "title": "20% off bats",
              "description": "On every bat", "code": "PRO20", "button_text": "Shop"}]}""")
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "is_pro": 0}""")
        val screen = open(ProLandingScreenActivityKt::class.java)

        // A partner row is expected to be a bare TextView showing the entry's title.
        val partner = screen.findViewById<RecyclerView>(R.id.rvPartners).firstRow() as TextView
        assertEquals("Book a ground", partner.text.toString())
        partner.performClick()
        val listing = shadowOf(screen).nextStartedActivity
        assertEquals(EcosystemListingActivityKt::class.java.name, listing.component!!.className)
        // The extra carries type_text ("Grounds"), not the raw type value "GROUND".
        assertEquals("Grounds", listing.getStringExtra("ecosystemType"))

        screen.findViewById<RecyclerView>(R.id.rvLimitedOffers).firstRow().performClick()
        // The offer row opens a bottom sheet, and exactly one such fragment must be attached.
        val sheet = eventually { screen.supportFragmentManager.fragments.filterIsInstance<OfferCodeBottomSheetFragmentKt>().single() }
        assertEquals("PRO20", sheet.requireView().findViewById<TextView>(R.id.tvOfferCode).text.toString())
    }

    @Test
    fun removingTheLastDeviceEmptiesTheDeviceList() {
        StubServer.answer("getProUserLandingProfile", """{"my_pro_membership": {"title": "Pro", "price": "99",
            "data": {"devices": [{"tracker_id": 4, "device_name": "Phone"}]}}}""")
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "is_pro": 1}""")
        val devices = open(ProLandingScreenActivityKt::class.java).findViewById<RecyclerView>(R.id.rvDevices)
        devices.firstRow().findViewById<View>(R.id.btnRemove).performClick()
        // The removal reply is stubbed after the remove tap and before the confirm tap, so the
        // request is expected only once the dialog is confirmed.
        StubServer.answer("removeRegisteredDevice", """{"devices": []}""")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        eventually { assertEquals(0, devices.adapter!!.itemCount) }
        // The removed row's tracker_id 4 must be the one sent.
        assertEquals("4", StubServer.requestsTo("removeRegisteredDevice").single().param("tracker_id"))
    }
}
