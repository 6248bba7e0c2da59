/*
 * Opens an expense's detail screen the way a user does, from the team's CricPay expense list, and
 * tests what members can do there. openExpense signs in a chosen user, sets the list and detail
 * replies, clicks the first list row and builds the detail activity from the captured intent. The
 * payer (user 7) can unsettle a share and delete the expense. A member who owes (user 9) sees his
 * own share first and can message the payer in the chat.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.chat.ChatActivity
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ExpenseDetailsActivityKtTest : AppTest() {

    /** Asha (7) paid 300 for the ground; Bala (8) has settled his share, Chris (9) has not. */
    private fun openExpense(userId: Int): ExpenseDetailsActivityKt {
        NorviRex.getApp().loginUser("""{"user_id":$userId,"name":"Member","access_token":"t"}""")
        StubServer.answer("getExpenseList", """[{"expense_id":9,"title":"Ground fee","amount":300,"paid_by_user_id":7,
            "paid_by_user_name":"Asha"}]""")
        StubServer.answer("getExpenseDetailById", """{"expense_id":9,"title":"Ground fee","amount":300,"paid_by_user_id":7,
            "paid_by_user_name":"Asha","added_by_user_id":7,"added_by_user_name":"Asha","expense_date":"2024-05-01T10:00:00",
            "is_settle_up":0,"payer_upi_id":"asha@upi","split_users":[
            {"expense_player_mapping_id":31,"user_id":8,"name":"Bala","split_amount":150,"is_settle_up":1},
            {"expense_player_mapping_id":32,"user_id":9,"name":"Chris","split_amount":150,"is_settle_up":0}]}""")
        // The team's CricPay list opens the expense.
        val list = open(CricPayExpensesActivityKt::class.java, Intent().putExtra("teamId", 3).putExtra("team_name", "Royal Strikers"))
        // The first list row is the only expense, id 9, so the click must request
        // getExpenseDetailById with expense_id 9.
        eventually { list.findViewById<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(0)!!.itemView }.performClick()
        assertEquals("3", StubServer.requestsTo("getExpenseList").single().param("team_id"))
        val next = shadowOf(list).nextStartedActivity
        // Robolectric only records the started intent, so the detail activity is built from it
        // here and receives the expense id and team name the list put in.
        val activity = Robolectric.buildActivity(ExpenseDetailsActivityKt::class.java, next).setup().get()
        eventually { assertTrue(shownTexts(activity).contains("Chris")) }
        assertEquals("9", StubServer.requestsTo("getExpenseDetailById").single().param("expense_id"))
        return activity
    }

    /**
     * Presses the positive button of the most recent AlertDialog, the confirmation shown before
     * unsettle and delete.
     */
    private fun confirm() =
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun theDetailShowsEachShareAndThePayerUnsettlesASettledOne() {
        StubServer.answer("unsettleExpense", """{"message":"Settlement removed"}""")
        val activity = openExpense(7)
        val shown = shownTexts(activity)
        // Amounts are shown as doubles, so 300 becomes "₹ 300.0", and user 7 is the payer, so the
        // screen reads "Paid by you".
        assertTrue(shown.containsAll(listOf("₹ 300.0", "Paid by you", "Bala", "Chris", "₹ 150.0", "Settled", "Pending")))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnSettleExpense).visibility)

        // Row 0 is Bala's settled share (mapping 31), because the signed-in payer has no share of
        // his own to sort first.
        activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        confirm()

        eventually { assertTrue(shownTexts(activity).contains("Settlement removed")) }
        val sent = StubServer.requestsTo("unsettleExpense").single()
        assertEquals("31", sent.param("expense_player_mapping_id"))
        assertEquals("9", sent.param("expense_id"))
        // A second detail request shows that the screen reloads after the unsettle reply.
        eventually { assertEquals(2, StubServer.requestsTo("getExpenseDetailById").size) }
    }

    @Test
    fun thePayerDeletesTheExpense() {
        StubServer.answer("deleteExpense", "{}")
        val activity = openExpense(7)

        // Deleting goes through the options menu and then the same confirmation dialog.
        shadowOf(activity).clickMenuItem(R.id.action_delete)
        confirm()

        eventually { assertTrue(activity.isFinishing) }
        assertEquals("9", StubServer.requestsTo("deleteExpense").single().param("expense_id"))
        // RESULT_OK lets the calling list know the expense is gone.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aMemberWhoOwesMessagesThePayerInTheChat() {
        // Signed in as Chris (9), who still owes his 150.
        val activity = openExpense(9)
        // The member's own share comes first.
        assertEquals(listOf("Chris", "Bala"), shownTexts(activity).filter { it == "Chris" || it == "Bala" })

        activity.findViewById<View>(R.id.btnSendMessage).performClick()

        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(7, chat.getIntExtra("playerId", 0))
        // The chat opens with the payer, id 7, and the message is built from the share 150.0, the
        // title and the team name that the list passed along.
        assertEquals("Hi Asha, I am paying you 150.0 (Ground fee) for Royal Strikers.", chat.getStringExtra("extra_message"))
    }
}
