/*
 * Tests the expense history screen, which fills a two-page pager from the stubbed
 * "getExpenseHistory" call. Each test logs in user 7, sets a canned answer, opens the activity and
 * runs the main looper for 600 ms. It then reaches list rows through the pager adapter's
 * fragments, retrying until the view holder exists. The first test checks which request type each
 * tab sends and that clicking a row opens the expense. The second checks the settle round trip and
 * the pay button's QR screen.
 */
package com.norvirex.norvirex.team

import android.app.Activity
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
import com.norvirex.norvirex.model.ExpenseModel
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class YourExpenseHistoryActivityKtTest : AppTest() {

    @Test
    fun pendingAndSettledTabsListTheUsersExpenses() {
        // The screen has to be listed in the news feed's SCREENS, whose pairs hold the activity
        // class as their second element.
        assertTrue(NewsFeedActivity.SCREENS.any { it.second == YourExpenseHistoryActivityKt::class.java })
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t"}""")
        // The one canned expense was paid by user 8, not by the logged-in user 7. The same answer
        // serves both tabs' requests.
        StubServer.answer("getExpenseHistory", """[{"expense_id":9,"title":"Ground fee","amount":300,"paid_by_user_id":8,
            "paid_by_user_name":"Bala","payer_upi_id":"bala@okbank","is_settle_up":0}]""")
        val activity = open(YourExpenseHistoryActivityKt::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        val pager = activity.findViewById<ViewPager>(R.id.pager)
        // row(page) casts the pager adapter and takes the page fragment's root as a RecyclerView.
        // Each !! throws until the fragment and its first holder exist, so eventually keeps
        // retrying.
        fun row(page: Int) = eventually {
            val list = (pager.adapter as com.norvirex.norvirex.tournament.CommonPagerAdapter).getFragment(page)!!.view as RecyclerView
            list.findViewHolderForAdapterPosition(0)!!.itemView
        }
        assertEquals("Ground fee", row(0).findViewById<TextView>(R.id.tvExpenseTitle).text.toString())
        assertEquals("Paid by Bala", row(0).findViewById<TextView>(R.id.tvExpensePaidBy).text.toString())
        // Only the first tab has loaded at this point, so exactly one request exists, and its type
        // is PENDING.
        assertEquals("PENDING", StubServer.requestsTo("getExpenseHistory").single().param("type"))
        row(0).performClick()
        // The row click starts the next activity with the row's expense_id, 9, under "expenseId".
        assertEquals(9, shadowOf(activity).nextStartedActivity.getIntExtra("expenseId", 0))

        // Selecting tab 1 makes page 1 load with type SETTLED. row(1) waits for that row before
        // the request list is read.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        row(1)
        assertEquals(listOf("PENDING", "SETTLED"), StubServer.requestsTo("getExpenseHistory").map { it.param("type") })
    }

    @Test
    fun aRowsSettleButtonSettlesItThenOpensItsDetailsAndItsPayButtonShowsThePayersQr() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t"}""")
        // Expense 9 was paid by the logged-in user 7 and carries a team. Expense 10 was paid by
        // user 8 and has a UPI id. The test uses btnSettle on row 0 and btnPay on row 1.
        StubServer.answer("getExpenseHistory", """[{"expense_id":9,"title":"Ground fee","amount":300,"paid_by_user_id":7,
            "is_settle_up":0,"team_id":4,"team_name":"Royal Strikers"},{"expense_id":10,"title":"Balls","amount":90,
            "paid_by_user_id":8,"payer_upi_id":"bala@okbank","is_settle_up":0}]""")
        val activity = open(YourExpenseHistoryActivityKt::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        fun row(position: Int) = eventually {
            // Both rows are on page 0, so this helper varies the adapter position instead of the
            // page.
            val list = (pager.adapter as com.norvirex.norvirex.tournament.CommonPagerAdapter).getFragment(0)!!.view as RecyclerView
            list.findViewHolderForAdapterPosition(position)!!.itemView
        }

        row(0).findViewById<View>(R.id.btnSettle).performClick()
        // Settle starts the user selection screen for result, passing the whole ExpenseModel under
        // "expenseData".
        val settle = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SettleExpenseUserSelectionActivityKt::class.java.name, settle.intent.component!!.className)
        assertEquals(9, settle.intent.getParcelableExtra<ExpenseModel>("expenseData")!!.expenseId)
        // An OK result opens the details screen with the expense id, team_id 4 and the team name.
        // It also triggers a second history request.
        shadowOf(activity).receiveResult(settle.intent, Activity.RESULT_OK, Intent())
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(ExpenseDetailsActivityKt::class.java.name, details.component!!.className)
        assertEquals(9, details.getIntExtra("expenseId", 0))
        assertEquals(4, details.getIntExtra("teamId", 0))
        assertEquals("Royal Strikers", details.getStringExtra("team_name"))
        // The reload after settling is asynchronous, so the count of 2 is polled.
        eventually { assertEquals(2, StubServer.requestsTo("getExpenseHistory").size) }

        row(1).findViewById<View>(R.id.btnPay).performClick()
        val qr = shadowOf(activity).nextStartedActivity
        assertEquals(ViewCricPayUpiQRActivityKt::class.java.name, qr.component!!.className)
        // The QR screen receives the row's model, which carries its payer_upi_id.
        assertEquals("bala@okbank", qr.getParcelableExtra<ExpenseModel>("expenseData")!!.payerUpiId)
    }
}
