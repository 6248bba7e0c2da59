/*
 * Loads a tournament's scoring settings from the stub server and checks that each one lands in its
 * view. It then changes the wide-ball runs and the ignored overs and confirms the save. The overs
 * sheet returns its picks to the screen, and only the confirmation dialog's positive button sends
 * the values as a JSON body, after which the screen finishes.
 */
package com.norvirex.norvirex.scorecard

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.norvirex.norvirex.AppTest
import com.norvirex.stpl.R
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TournamentSettingsActivityKtTest : AppTest() {

    @Test
    fun showsTheTournamentSettingsAndSendsTheChangedOnes() {
        StubServer.answer("get-tournament-scoring-settings", """{"wides_runs":2,"no_balls_runs":1,"wides_legal_delivery":1,
            "wide_no_balls_ignore_for_these_overs":"1,2","wide_no_balls_ignore_rules":"wides_runs","runs_loos_per_wicket_pair":4}""")
        StubServer.answer("set-tournament-scoring-settings", "{}")
        // Pair Cricket as the match type shows the pair cricket section and hides the wagon wheel
        // one.
        val intent = Intent().putExtra("tournament_id", 7).putExtra("match_overs", 20).putExtra("match_type", "Pair Cricket")
        val activity = open(TournamentSettingsActivityKt::class.java, intent)
        val wideRuns = activity.findViewById<TextView>(R.id.tvWideBallRuns)
        eventually { assertEquals("2", wideRuns.text.toString()) }
        assertEquals("7", StubServer.requestsTo("get-tournament-scoring-settings").single().param("tournament_id"))
        assertEquals("1,2", activity.findViewById<TextView>(R.id.tvSelectedOvers).text.toString())
        // The ignore rule wides_runs maps to the rule B box.
        assertTrue(activity.findViewById<CheckBox>(R.id.cbRuleB).isChecked)
        assertEquals("4", activity.findViewById<TextView>(R.id.tvRunLoos).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layPairCricket).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layWagonWheel).visibility)

        activity.findViewById<View>(R.id.ivWideBallPlus).performClick()
        activity.findViewById<View>(R.id.tvSelectedOvers).performClick()
        val sheet = eventually { activity.supportFragmentManager.fragments.filterIsInstance<OversSelectionBottomSheetFragmentKt>().single() }
        val sheetView = sheet.requireView() as ViewGroup
        // The sheet's root holds the overs grid in its first child and the confirming view as its
        // second child.
        val grid = (sheetView.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(50, grid.childCount)
        // Child 5 is the sixth cell, and tapping it adds over 6 to the overs already chosen, 1 and
        // 2.
        grid.getChildAt(5).performClick()
        sheetView.getChildAt(1).performClick()
        assertEquals("1,2,6", activity.findViewById<TextView>(R.id.tvSelectedOvers).text.toString())

        activity.findViewById<View>(R.id.btnDone).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val sent = eventually { StubServer.requestsTo("set-tournament-scoring-settings").single() }
        assertEquals("7", sent.param("tournament_id"))
        val body = JSONObject(sent.body)
        // One tap on the plus raised the wide runs from 2 to 3, which is sent as a string; the
        // untouched settings go back as loaded.
        assertEquals("3", body.getString("wides_runs"))
        assertEquals("1,2,6", body.getString("wide_no_balls_ignore_for_these_overs"))
        assertEquals("wides_runs", body.getString("wide_no_balls_ignore_rules"))
        assertEquals(1, body.getInt("wides_legal_delivery"))
        assertEquals("4", body.getString("runs_loos_per_wicket_pair"))
        eventually { assertTrue(activity.isFinishing) }
    }
}
