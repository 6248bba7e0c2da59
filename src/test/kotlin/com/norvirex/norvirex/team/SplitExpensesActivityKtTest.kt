/*
 * Covers the split step of creating an expense. openSplit starts the screen with three players
 * (ids 11 to 13), payer 11, amount 300 and team 5. The tests tick players in the RecyclerView, and
 * in one case switch the spinner to unequal shares, then press the add button. A valid split posts
 * createExpense and returns the new expense id. Rejected input shows a message and posts nothing.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.content.Intent
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.norvirex.android.view.EditText
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.TeamPlayers
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SplitExpensesActivityKtTest : AppTest() {

    private fun openSplit(): SplitExpensesActivityKt {
        // Player ids are 11 + index: Asha 11, Bala 12, Chris 13.
        val players = arrayListOf("Asha", "Bala", "Chris").mapIndexed { i, name ->
            TeamPlayers(JSONObject().put("player_id", 11 + i).put("name", name))
        }
        return open(SplitExpensesActivityKt::class.java, Intent().putExtra("teamId", 5).putExtra("paidById", 11)
            .putExtra("amount", 300.0).putExtra("extraTitle", "New balls").putExtra("extra_init_date", "2026-12-01")
            .putParcelableArrayListExtra("extra_player", ArrayList(players)))
    }

    /**
     * Waits until the row's view holder exists, then returns the view with the given id from that
     * row, failing if it is missing.
     */
    private fun row(activity: Activity, position: Int, id: Int) = eventually {
        activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(id)!!
    }

    /**
     * Reads the single createExpense request and pairs each user id with its split amount as a
     * string.
     */
    private fun sentSplit(): List<Pair<Int, String>> {
        val body = JsonParser.parseString(StubServer.requestsTo("createExpense").single().body).asJsonObject
        return body["split_users"].asJsonArray.map { it.asJsonObject["user_id"].asInt to it.asJsonObject["split_amount"].asString }
    }

    @Test
    fun anEqualSplitSendsTheSameShareForEachChosenPlayer() {
        StubServer.answer("createExpense", """{"expense_id":77}""")
        val activity = openSplit()
        row(activity, 0, R.id.cbFilterCheck).performClick()
        // Ticks Asha and Chris, so the 300 splits into 150.0 for ids 11 and 13 while Bala gets
        // nothing.
        row(activity, 2, R.id.cbFilterCheck).performClick()
        activity.findViewById<android.view.View>(R.id.btnAddTeam).performClick()

        eventually { assertTrue(activity.isFinishing) }
        assertEquals(listOf(11 to "150.0", 13 to "150.0"), sentSplit())
        val body = JsonParser.parseString(StubServer.requestsTo("createExpense").single().body).asJsonObject
        assertEquals("EQUALLY", body["split_type"].asString)
        // mapping_id carries the team id 5 from the teamId extra.
        assertEquals(5, body["mapping_id"].asInt)
        // The expense id 77 from the reply is handed back to the caller.
        assertEquals(77, shadowOf(activity).resultIntent.getIntExtra("expenseId", 0))
    }

    @Test
    fun anUnequalSplitSendsEachTypedShareWhenTheyAddUp() {
        StubServer.answer("createExpense", """{"expense_id":78}""")
        val activity = openSplit()
        // Waits for the first row before the spinner changes, so the rows exist when the split
        // mode switches.
        row(activity, 0, R.id.cbFilterCheck)
        // The spinner tells its listener after laying the chosen row out, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // Position 1 of spSplitBy selects unequal shares, which gives each row an amount field.
        activity.findViewById<Spinner>(R.id.spSplitBy).setSelection(1)
        // Clearing the property keeps the real spinner behaviour from leaking into other tests.
        System.clearProperty("robolectric.useRealSpinnerSelection")
        row(activity, 0, R.id.cbFilterCheck).performClick()
        row(activity, 1, R.id.cbFilterCheck).performClick()
        (row(activity, 0, com.norvirex.stpl.R.id.edtAmount) as EditText).setText("100")
        (row(activity, 1, com.norvirex.stpl.R.id.edtAmount) as EditText).setText("150")
        activity.findViewById<android.view.View>(R.id.btnAddTeam).performClick()
        eventually { assertTrue(shownTexts(activity).contains("The shares do not add up to the amount")) }
        assertTrue(StubServer.requestsTo("createExpense").isEmpty())

        (row(activity, 1, com.norvirex.stpl.R.id.edtAmount) as EditText).setText("200")
        activity.findViewById<android.view.View>(R.id.btnAddTeam).performClick()
        eventually { assertTrue(activity.isFinishing) }
        // Typed shares are sent as the typed text, "100" and "200", not as doubles like the equal
        // split's "150.0".
        assertEquals(listOf(11 to "100", 12 to "200"), sentSplit())
    }

    @Test
    fun noChosenPlayerShowsItsMessageAndSendsNothing() {
        val activity = openSplit()
        // No player is ticked, so the screen shows the message and posts nothing.
        activity.findViewById<android.view.View>(R.id.btnAddTeam).performClick()
        eventually { assertTrue(shownTexts(activity).contains("Please select at least one player to split with")) }
        assertTrue(StubServer.requestsTo("createExpense").isEmpty())
    }
}
