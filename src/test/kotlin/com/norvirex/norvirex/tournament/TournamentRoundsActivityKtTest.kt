/*
 * Robolectric tests for the tournament rounds list and its add-rounds screen, both run against
 * StubServer. openRounds loads the two rounds of tournament 21 and waits for both rows, and
 * confirm presses the positive button of the latest dialog. The tests cover deleting, the help
 * menu, select mode, adding rounds with the bonus switch, and the follow-up offer to add groups.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class TournamentRoundsActivityKtTest : AppTest() {
    /**
     * Each round carries master_round_id, the id of its entry in the catalog below: League is 1
     * and Final is 4.
     */
    private val rounds = """[{"round_id":51,"master_round_id":1,"round_name":"League","has_group":1},
        {"round_id":52,"master_round_id":4,"round_name":"Final","has_group":0}]"""
    /**
     * The catalog splits rounds into round robin and knockout and carries the bonus switch label
     * and state, which is off here.
     */
    private val allRounds = """{"roundRobin":[{"round_id":1,"round_name":"League","has_group":1}],
        "knockOut":[{"round_id":3,"round_name":"Semi-final"},{"round_id":4,"round_name":"Final"}],
        "header":"Bonus point","switch_text":"Give bonus points","is_bonus_point_enable":0}"""

    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rvMatches)

    private fun confirm() =
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun openRounds(intent: Intent = Intent()): TournamentRoundsActivityKt {
        StubServer.answer("getTournamentRound", rounds)
        val activity = open(TournamentRoundsActivityKt::class.java, intent.putExtra("tournament_id", 21))
        eventually { assertEquals(2, rows(activity).childCount) }
        assertEquals("21", StubServer.requestsTo("getTournamentRound").single().param("tournament_id"))
        return activity
    }

    @Test
    fun listsTheRoundsAndDeletesOne() {
        StubServer.answer("deleteTournamentRound", "{}")
        val activity = openRounds()
        assertTrue(shownTexts(activity).containsAll(listOf("Rounds", "League", "Final")))

        // On this list ivTick is the delete control. Confirming it sends the row's round_id, 52
        // for Final.
        rows(activity).getChildAt(1).findViewById<View>(R.id.ivTick).performClick()
        confirm()

        eventually { assertEquals(1, rows(activity).adapter!!.itemCount) }
        assertEquals("52", StubServer.requestsTo("deleteTournamentRound").single().param("round_id"))
    }

    @Test
    fun theInfoMenuShowsTheRoundsHelp() {
        val activity = openRounds()
        // The info menu item opens an alert titled Rounds with the add_Rounds_msg text.
        shadowOf(activity).clickMenuItem(R.id.action_info)
        val info = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Rounds", info.title.toString())
        assertEquals(activity.getString(R.string.add_Rounds_msg), info.message.toString())
    }

    @Test
    fun selectModeAsksForARoundThenReturnsTheTappedOne() {
        val activity = openRounds(Intent().putExtra("hasSelectOption", true))
        // With nothing tapped, btnCancel only shows the prompt and the screen stays open.
        activity.findViewById<View>(R.id.btnCancel).performClick()
        eventually { assertTrue(shownTexts(activity).contains("Please select a round")) }

        rows(activity).getChildAt(1).performClick()
        activity.findViewById<View>(R.id.btnCancel).performClick()
        assertTrue(activity.isFinishing)
        // The round id comes back as an Int extra, 52 for Final, unlike the string group id of the
        // groups screen.
        assertEquals(52, shadowOf(activity).resultIntent.getIntExtra("tournament_round_id", 0))
    }

    @Test
    fun addsTheChosenRoundsThenOffersToAddGroups() {
        StubServer.answer("getAllRounds", allRounds)
        StubServer.answer("enableDisableBonusPoint", """{"message":"Bonus points on"}""")
        StubServer.answer("addTournamentRound", "{}")
        val list = openRounds()
        // btnAddTeam starts the add-rounds screen. Its intent is kept so the result can be routed
        // back later.
        list.findViewById<View>(R.id.btnAddTeam).performClick()
        val toAdd = shadowOf(list).nextStartedActivity
        val add = Robolectric.buildActivity(AddRoundsActivityKt::class.java, toAdd).setup().get()
        val knockOut = add.findViewById<RecyclerView>(R.id.rvKnockOut)
        eventually { assertEquals(2, knockOut.childCount) }
        assertEquals("Give bonus points", add.findViewById<SwitchCompat>(R.id.switchBonusPoint).text.toString())
        // The tournament's rounds come ticked.
        assertEquals(listOf("Final"), (knockOut.adapter as AddRoundAdapterKt).selectedRounds.map { it.roundName })

        // The fixture has the bonus off, so the tap sends is_enable "1" and shows the response's
        // message.
        add.findViewById<View>(R.id.switchBonusPoint).performClick()
        eventually { assertTrue(shownTexts(add).contains("Bonus points on")) }
        assertEquals("1", StubServer.requestsTo("enableDisableBonusPoint").single().param("is_enable"))

        // Child 0 of the knockout list is Semi-final, id 3. The request lists the already-ticked
        // ids 1 and 4 first, then 3.
        knockOut.getChildAt(0).performClick()
        add.findViewById<View>(R.id.btnDone).performClick()
        eventually { assertTrue(add.isFinishing) }
        val sent = JSONObject(StubServer.requestsTo("addTournamentRound").single().body)
        assertEquals("21", sent.getString("tournament_id"))
        assertEquals("""[{"round_id":1},{"round_id":4},{"round_id":3}]""", sent.getJSONArray("rounds").toString())

        // League is played in groups: back on the list the rounds reload and adding groups is offered.
        shadowOf(list).receiveResult(toAdd, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        eventually { assertEquals(2, StubServer.requestsTo("getTournamentRound").size) }
        // Confirming the offer starts the groups screen with extra_is_add_group set to true.
        confirm()
        val groups = eventually { shadowOf(list).nextStartedActivity!! }
        assertEquals(TournamentGroupsActivityKt::class.java.name, groups.component!!.className)
        assertTrue(groups.getBooleanExtra("extra_is_add_group", false))
    }

    @Test
    fun roundsOfOneKindOnlyAreAdded() {
        // There are no round-robin rounds and no rounds passed in, so only the tapped Final, id 4,
        // is sent.
        StubServer.answer("getAllRounds", """{"roundRobin":[],"knockOut":[{"round_id":3,"round_name":"Semi-final"},{"round_id":4,"round_name":"Final"}]}""")
        StubServer.answer("addTournamentRound", "{}")
        val add = open(AddRoundsActivityKt::class.java, Intent().putExtra("tournament_id", 21)
            .putExtra("extra_tournament_rounds", ArrayList<Any>()))
        val knockOut = add.findViewById<RecyclerView>(R.id.rvKnockOut)
        eventually { assertEquals(2, knockOut.childCount) }

        knockOut.getChildAt(1).performClick()
        add.findViewById<View>(R.id.btnDone).performClick()
        eventually { assertTrue(add.isFinishing) }
        assertEquals("""[{"round_id":4}]""", JSONObject(StubServer.requestsTo("addTournamentRound").single().body).getJSONArray("rounds").toString())
    }

    @Test
    fun addingRoundsWithNoneChosenShowsItsMessage() {
        StubServer.answer("getAllRounds", allRounds)
        val add = open(AddRoundsActivityKt::class.java, Intent().putExtra("tournament_id", 21)
            .putExtra("extra_tournament_rounds", ArrayList<Any>()))
        eventually { assertEquals(2, add.findViewById<RecyclerView>(R.id.rvKnockOut).childCount) }
        // With nothing chosen Done is hidden, yet performClick still runs its listener, which
        // shows the prompt and sends nothing.
        assertEquals(View.GONE, add.findViewById<View>(R.id.btnDone).visibility)

        add.findViewById<View>(R.id.btnDone).performClick()
        eventually { assertTrue(shownTexts(add).contains("Please select a round")) }
        assertTrue(StubServer.requestsTo("addTournamentRound").isEmpty())
    }
}
