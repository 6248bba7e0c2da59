/*
 * Tests the share-selection screen for one expense in its two modes, chosen by the isSendReminder
 * extra. chooseFirstShare signs in the payer, lists two shares, picks the first and presses the
 * action button. Without the reminder flag, the screen starts SettleExpenseActivityKt, which needs
 * a payment method before it posts settleExpense. With the flag set, a confirmation dialog leads
 * to one chat message per chosen member.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.ExpenseModel
import com.norvirex.stub.StubServer
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SettleExpenseActivityKtTest : AppTest() {

    /**
     * split_users is empty because the shares are fetched separately from
     * getExpenseSplitUsersDetails.
     */
    private val expense = Gson().fromJson("""{"expense_id":9,"title":"Ground fee","amount":300,"paid_by_user_id":7,
        "paid_by_user_name":"Asha","split_users":[]}""", ExpenseModel::class.java)

    /**
     * Row 0 is Bala, mapping 31, and the reminder flag decides what the same button press does
     * next.
     */
    private fun chooseFirstShare(reminder: Boolean): SettleExpenseUserSelectionActivityKt {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t"}""")
        StubServer.answer("getExpenseSplitUsersDetails", """[{"expense_player_mapping_id":31,"user_id":8,"name":"Bala","split_amount":150},
            {"expense_player_mapping_id":32,"user_id":9,"name":"Chris","split_amount":150}]""")
        val activity = open(SettleExpenseUserSelectionActivityKt::class.java, Intent().putExtra("expenseData", expense)
            .putExtra("isSendReminder", reminder).putExtra("team_name", "Royal Strikers"))
        eventually { activity.findViewById<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(0)!!.itemView }.performClick()
        activity.findViewById<View>(R.id.btnAddTeam).performClick()
        assertEquals("9", StubServer.requestsTo("getExpenseSplitUsersDetails").single().param("expense_id"))
        return activity
    }

    @Test
    fun settlingAChosenShareSendsItsMappingMethodAndDate() {
        val selection = chooseFirstShare(false)
        // In settle mode the button only starts the next activity, which the test builds itself
        // from the captured intent.
        val next = shadowOf(selection).nextStartedActivity
        assertEquals(SettleExpenseActivityKt::class.java.name, next.component!!.className)

        StubServer.answer("getSettlePaymentMethods", """[{"payment_method_id":1,"payment_method":"Cash"},{"payment_method_id":2,"payment_method":"UPI"}]""")
        StubServer.answer("settleExpense", """{"message":"Settled"}""")
        val settle = Robolectric.buildActivity(SettleExpenseActivityKt::class.java, next).setup().get()
        assertTrue(shownTexts(settle).contains("Settle for Bala"))
        // Pressing Next before a payment method is chosen gives the message and posts nothing.
        settle.findViewById<View>(R.id.btnNext).performClick()
        eventually { assertTrue(shownTexts(settle).contains("Please select who paid")) }
        assertTrue(StubServer.requestsTo("settleExpense").isEmpty())

        // Chip index 1 is UPI, payment_method_id 2, so the request must carry "2".
        eventually { settle.findViewById<ViewGroup>(R.id.chipPaymentMethod).getChildAt(1)!! }.performClick()
        settle.findViewById<View>(R.id.btnNext).performClick()
        eventually { assertTrue(settle.isFinishing) }
        val sent = JsonParser.parseString(StubServer.requestsTo("settleExpense").single().body).asJsonObject
        assertEquals(9, sent["expense_id"].asInt)
        // The method and mapping ids are sent as strings, while expense_id and is_settle_up are
        // numbers.
        assertEquals("2", sent["payment_method_type_id"].asString)
        assertEquals("31", sent["expense_player_mapping_id"].asString)
        assertEquals(1, sent["is_settle_up"].asInt)
        // The paid date is today's date in ISO form, for example 2025-03-14.
        assertEquals(LocalDate.now().toString(), sent["paid_on_date"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(settle).resultCode)
    }

    @Test
    fun aReminderSendsAChatMessageToEachChosenMember() {
        StubServer.answer("sendMultipleMessages", """{"message":"Reminder sent"}""")
        val selection = chooseFirstShare(true)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eventually { assertTrue(selection.isFinishing) }
        val message = JsonParser.parseString(StubServer.requestsTo("sendMultipleMessages").single().body)
            .asJsonObject["messages"].asJsonArray.single().asJsonObject
        assertEquals(8, message["to_id"].asInt)
        // The conversation id packs the sender id 7 into the upper 32 bits and the recipient 8
        // into the lower ones: 7 × 2^32 + 8 = 30064771080.
        assertEquals((7L shl 32) or 8L, message["conversation_id"].asLong)
        // The text is built from Bala's name, his share 150 shown as 150.0 and the team name
        // extra.
        assertEquals("Hi Bala, please pay ₹ 150.0 for Royal Strikers.", message["text"].asString)
    }
}
