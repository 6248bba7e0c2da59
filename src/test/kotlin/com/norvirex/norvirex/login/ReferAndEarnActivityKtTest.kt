/*
 * Drives the refer-and-earn screen against StubServer replies. openWithRewards signs in user 5 and
 * stubs referAndEarnDetails with one unlocked pro step, one locked market step and a footer. It
 * then opens the screen and confirms that the details request carried user_id 5. Three tests build
 * on that helper and then check the code line, the share intent, or what redeeming the first row
 * sends and changes. The last test stubs a bare reply of its own. row lays the list out before it
 * fetches a holder, because a RecyclerView binds no rows until it is laid out.
 */
package com.norvirex.norvirex.login

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ReferAndEarnActivityKtTest : AppTest() {

    /**
     * Step 0 is unlocked but not redeemed, and it carries plan_id 3, payment_id ref-1, price "0"
     * and expire_day 30: exactly the fields the redeem test expects in the request body. Step 1
     * has is_unlock 0.
     */
    private fun openWithRewards(): ReferAndEarnActivityKt {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "mobile": "9876543210", "country_code": "+91"}""")
        StubServer.answer("referAndEarnDetails", """{"description": "Refer friends and earn rewards",
            "steps": [{"type": "pro", "title": "1 month of Pro", "is_unlock": 1, "is_redeem": 0, "plan_id": 3, "payment_id": "ref-1", "price": "0", "expire_day": 30},
                      {"type": "market", "title": "A free post", "is_unlock": 0, "is_redeem": 0, "plan_id": 4}],
            "footer_content": {"text": "Your code:", "code": "AB12", "button_text": "Share code", "share_message": "Join me with"}}""")
        val screen = open(ReferAndEarnActivityKt::class.java)
        // single() also fails if the screen asked for details more than once on opening, so a
        // later count of 2 means exactly one reload.
        eventually { assertEquals("5", StubServer.requestsTo("referAndEarnDetails").single().param("user_id")) }
        return screen
    }

    private fun row(screen: ReferAndEarnActivityKt, position: Int): View {
        val list = screen.findViewById<RecyclerView>(R.id.rvList)
        // measure(0, 0) and layout to a 1080x1920 box make the list bind its rows; without them
        // findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theUsersCodeIsShownAndShared() {
        val screen = openWithRewards()
        // Footer text and code are joined with one space: "Your code:" + " " + "AB12".
        eventually { assertEquals("Your code: AB12", screen.findViewById<TextView>(R.id.tvReferralCode).text.toString()) }
        // Row 1 is the locked market step (is_unlock 0), and its action button is still expected
        // to be visible.
        assertEquals(View.VISIBLE, row(screen, 1).findViewById<View>(R.id.btnAction).visibility)
        screen.findViewById<View>(R.id.lnrShare).performClick()
        // The started intent is a wrapper of the kind Intent.createChooser builds, and the actual
        // send intent sits under EXTRA_INTENT.
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Expected text is share_message, a space, the code, a space, then a download link; the
        // link does not come from the stub reply.
        assertEquals("Join me with AB12 https://scoreapp.example/download", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun anUnlockedProRewardIsRedeemedAndMakesTheUserPro() {
        val screen = openWithRewards()
        eventually { assertEquals(2, screen.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount) }
        StubServer.answer("makeReferAndEarnPro", """{"message": "You are Pro for a month"}""")
        // Tapping row 0's active view redeems the unlocked pro step.
        row(screen, 0).findViewById<View>(R.id.lnrActiveView).performClick()
        // Waiting for a second details request (the reload) comes before the makeReferAndEarnPro
        // request is read below.
        eventually { assertEquals(2, StubServer.requestsTo("referAndEarnDetails").size) }
        val sent = JsonParser.parseString(StubServer.requestsTo("makeReferAndEarnPro").single().body).asJsonObject
        // Only the four payment fields of step 0 are sent. Gson's JsonObject keeps key order in
        // toString, so a reordered body would also fail this check.
        assertEquals("""{"plan_id":3,"payment_id":"ref-1","price":"0","expire_day":30}""", sent.toString())
        // The current user is made pro locally once the redeem succeeds.
        assertEquals(1, NorviRex.getApp().currentUser.isPro)
        // Exactly one shown dialog must contain tvAlertMessage; single() fails on none or several.
        assertEquals("You are Pro for a month", ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tvAlertMessage) }.single().text.toString())
    }

    @Test
    fun aFailedRedeemShowsTheServersMessage() {
        val screen = openWithRewards()
        eventually { assertEquals(2, screen.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount) }
        // A 400 reply with a message, which the screen must show as is.
        StubServer.answerError("makeReferAndEarnPro", 400, "This reward has expired")
        row(screen, 0).findViewById<View>(R.id.lnrActiveView).performClick()
        eventually { assertTrue(shownTexts(screen).contains("This reward has expired")) }
        // isPro stays 0 when the redeem fails.
        assertEquals(0, NorviRex.getApp().currentUser.isPro)
    }

    @Test
    fun aReplyWithoutStepsOrFooterStillShowsTheTitle() {
        // The login has no mobile or country code, and the reply has neither steps nor
        // footer_content. Only the title must appear.
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
        StubServer.answer("referAndEarnDetails", """{"description": "Refer friends and earn rewards"}""")
        val screen = open(ReferAndEarnActivityKt::class.java)
        eventually { assertEquals("Refer friends and earn rewards", screen.findViewById<TextView>(R.id.tvReferAndEarnTitle).text.toString()) }
    }
}
