/*
 * Checks the negative-runs screen. It reads the batting score, the bowling score and the match
 * from the intent, lets the user pick a team and a run count, and previews the new score. After a
 * confirmation it returns the runs, the team id and the reason as its result.
 */
package com.norvirex.norvirex.scorecard

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import android.app.AlertDialog
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.model.Match
import com.norvirex.norvirex.model.MatchScore
import com.norvirex.stpl.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class NegativeRunActivityKtTest : AppTest() {

    @Test
    fun deductsTheEnteredRunsFromTheBowlingTeam() {
        val match = Match(JSONObject("""{"fk_teamID_A":1,"fk_teamID_B":2,"team_a":"Lions","team_b":"Tigers"}"""))
        val intent = Intent()
            .putExtra("bat_match_detail", MatchScore(JSONObject("""{"fk_teamID":1,"total_run":150}""")))
            .putExtra("bowl_match_detail", MatchScore(JSONObject("""{"fk_teamID":2,"total_run":90}""")))
            .putExtra("match", match)
        val activity = open(NegativeRunActivityKt::class.java, intent)
        // Team A's id 1 matches the batting score's team, so its option is labelled as batting.
        assertEquals("Lions(Batting)", activity.findViewById<TextView>(R.id.rbTeamA).text.toString())

        activity.findViewById<TextView>(R.id.rbTeamB).performClick()
        activity.findViewById<TextView>(R.id.etRuns).text = "5"
        // Team B is the bowling side with 90 runs, so deducting 5 previews 85.
        assertEquals("Tigers's score will be 85 (90-5)", activity.findViewById<TextView>(R.id.tvRunChanges).text.toString())

        activity.findViewById<TextView>(R.id.etOther).text = "Slow over rate"
        activity.findViewById<TextView>(R.id.btnOk).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(5, result.getIntExtra("run", 0))
        assertEquals(2, result.getIntExtra("teamId", 0))
        assertEquals("Slow over rate", result.getStringExtra("extra_end_reason"))
    }
}
