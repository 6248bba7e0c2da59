/*
 * Fills in the add-expense form and checks what it hands to the split screen. Signing in as user 8
 * and answering getTeamPlayer with two players lets the test see the payer preselected. A zero
 * amount with no title is rejected, and a valid form starts SplitExpensesActivityKt with the
 * amount, payer, title and the full player list.
 */
package com.norvirex.norvirex.team

import android.content.Intent
import android.view.View
import android.widget.Spinner
import com.norvirex.android.view.EditText
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.TeamPlayers
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AddTeamExpenseActivityKtTest : AppTest() {

    @Test
    fun anExpenseIsFilledInAndGoesOnToBeSplitAmongTheTeam() {
        // User 8 is Bala, so the payer spinner is expected to default to the signed-in user.
        NorviRex.getApp().loginUser("""{"user_id":8,"name":"Bala","access_token":"t"}""")
        StubServer.answer("getTeamPlayer", """[{"player_id":7,"name":"Asha"},{"player_id":8,"name":"Bala"}]""")
        val activity = open(AddTeamExpenseActivityKt::class.java, Intent().putExtra("teamId", 5))
        // Bala, the second of the two players, is expected at spinner position 2, and the check
        // runs inside eventually because the player list loads from the server.
        eventually { assertEquals(2, activity.findViewById<Spinner>(R.id.spinPaidBy).selectedItemPosition) }
        assertEquals("5", StubServer.requestsTo("getTeamPlayer").single().param("team_id"))
        assertEquals("Amount (₹)*", (activity.findViewById<View>(R.id.ilAmount) as com.google.android.material.textfield.TextInputLayout).hint.toString())

        // Amount 0 with an empty title gives the title message, so the split screen is not
        // started.
        activity.findViewById<EditText>(R.id.edtAmount).setText("0")
        activity.findViewById<View>(R.id.btnNext).performClick()
        eventually { assertTrue(shownTexts(activity).contains("Please enter a title")) }

        activity.findViewById<EditText>(R.id.edtAmount).setText("300")
        activity.findViewById<EditText>(R.id.edtTitle).setText("Ground fee")
        activity.findViewById<View>(R.id.btnNext).performClick()
        val split = shadowOf(activity).nextStartedActivity
        assertEquals(SplitExpensesActivityKt::class.java.name, split.component!!.className)
        assertEquals(300.0, split.getDoubleExtra("amount", 0.0), 0.0)
        // The payer id 8 comes from the spinner's preselected entry, since the test never changes
        // it.
        assertEquals(8, split.getIntExtra("paidById", 0))
        assertEquals("Ground fee", split.getStringExtra("extraTitle"))
        // Both players are passed on so the split screen can offer all of them.
        assertEquals(listOf("Asha", "Bala"), split.getParcelableArrayListExtra<TeamPlayers>("extra_player")!!.map { it.name })
    }
}
