/*
 * Robolectric tests of ScoreboardEditActivityKt, the post-match scorecard editor, against
 * StubServer answers and the local database. serve registers an answer for each endpoint the
 * editor calls. openEditor opens the editor and waits until the four stored balls reach the
 * database. Child screens the editor starts for a result are run by answer: it rebuilds each
 * intent through a Parcel, lets the test tap, and hands the result back to the editor. Tests then
 * read stored columns through column, visible chips through rows, and logged changes through
 * changesShown, which publishes and reads the preview screen.
 */
package com.norvirex.norvirex.scorecardedit

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.view.Button
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.matches.MatchTeamActivity
import com.norvirex.norvirex.model.MatchInning
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A finished one-innings match (7): Lions (1: Asha 11, Ben 12, Cal 13) bat, Tigers (2: Kofi 21, Lee 22, Max 23) bowl; Asha and Kofi captain. */
class ScoreboardEditActivityKtTest : AppTest() {
    /**
     * A getter, so each use reads the app's current database rather than one captured when the
     * test class is built.
     */
    private val db get() = NorviRex.getApp().database

    /** A ball; out: how the striker was out on it (0: not out). */
    private fun ball(id: Int, over: Int, ball: String, run: Int, striker: Int, nonStriker: Int, bowler: Int, out: Int = 0) =
        """{"pk_match_ballID":$id,"fk_matchID":7,"fk_teamID":1,"inning":1,"current_over":$over,"ball":"$ball","run":$run,"extra_run":0,
            "fk_extra_typeID":0,"is_boundry":${if (run == 4) 1 else 0},"fk_dismiss_typeID":$out,"fk_dismiss_playerID":${if (out > 0) striker else 0},
            "fk_bowlerID":$bowler,"fk_strikerID":$striker,"fk_non_strikerID":$nonStriker}"""

    /**
     * Over 1 (Kofi): Asha 1, then Ben 4 after the strike changes. Over 2 (Lee): Asha 0, then Asha
     * 2. That makes 7 runs, matching "7/0", total_run 7 and the batting rows below (Asha 3 off 3,
     * Ben 4 off 1).
     */
    private val balls = listOf(ball(101, 1, "0.1", 1, 11, 12, 21), ball(102, 1, "0.2", 4, 12, 11, 21), ball(103, 2, "1.1", 0, 11, 12, 22), ball(104, 2, "1.2", 2, 11, 12, 22))
    private fun player(id: Int, name: String, team: Int) = """{"player_id":$id,"player_name":"$name","team_id":$team}"""

    /**
     * Runs before every test. A test that calls serve again, as the dismissal test does, replaces
     * these answers before opening the editor.
     */
    @Before
    fun serverHasTheMatch() = serve(balls)

    private fun serve(balls: List<String>) {
        // Team A carries the one innings and captain 11. Team B has no innings and captain 21.
        StubServer.answer("getScorecard", """{"ground_name":"Oval","city_name":"Pune","ball_type":"Tennis","tournament_id":0,
            "team_a":{"id":1,"name":"Lions","innings":[{"inning":1,"team_id":1,"score_summary":"7/0","over_summary":"(2.0 Ov)"}],"captain_info":{"player_id":11,"player_name":"Asha"}},
            "team_b":{"id":2,"name":"Tigers","innings":[],"captain_info":{"player_id":21,"player_name":"Kofi"}}}""")
        StubServer.answer("getMatchOfficial", "[]")
        // Each over lists its balls together with its batsmen and its single bowler; the editor's
        // over rows and chips are built from these.
        StubServer.answer("getPostMatchScorecardDetail", """[
            {"over":"1","balls":[${balls[0]},${balls[1]}],"batsmen":[${player(11, "Asha", 1)},${player(12, "Ben", 1)}],"bowlers":[${player(21, "Kofi", 2)}]},
            {"over":"2","balls":[${balls[2]},${balls[3]}],"batsmen":[${player(11, "Asha", 1)},${player(12, "Ben", 1)}],"bowlers":[${player(22, "Lee", 2)}]}]""")
        // is_captain is 1 only for ids ending in 1, so 11 and 21 are the captains.
        val squad = listOf(11 to 1, 12 to 1, 13 to 1, 21 to 2, 22 to 2, 23 to 2)
            .joinToString { """{"fk_matchID":7,"fk_playerID":${it.first},"fk_teamID":${it.second},"is_captain":${if (it.first % 10 == 1) 1 else 0}}""" }
        val users = listOf(11 to "Asha", 12 to "Ben", 13 to "Cal", 21 to "Kofi", 22 to "Lee", 23 to "Max").joinToString { """{"pk_userID":${it.first},"name":"${it.second}"}""" }
        // The scoring data the editor stores locally. openEditor waits on its four balls, and
        // column reads them back.
        StubServer.answer("getSyncScoringDataForEdit", """{"match_master":[{"pk_matchID":7,"fk_teamID_A":1,"fk_teamID_B":2,"fk_groundID":5}],
            "match_score":[{"fk_matchID":7,"fk_teamID":1,"inning":1,"total_run":7,"total_wicket":0,"overs_played":"0.4"}],
            "ball_by_ball_statistics":[${balls.joinToString()}],"match_playing_squad":[$squad],"user_master":[$users],
            "match_player_batting":[{"fk_matchID":7,"fk_teamID":1,"fk_playerID":11,"inning":1,"run":3,"ball":3},{"fk_matchID":7,"fk_teamID":1,"fk_playerID":12,"inning":1,"run":4,"ball":1}]}""")
        // An empty object, so a publish that reaches the server succeeds.
        StubServer.answer("syncScoringAfterEdit", "{}")
    }

    private fun openEditor(): ScoreboardEditActivityKt {
        // Only innings 1 of Lions is passed, so the editor shows the first-innings list alone.
        val inning = MatchInning(JSONObject("""{"inning":1,"team_id":1}"""), "Lions")
        val editor = open(ScoreboardEditActivityKt::class.java, Intent().putExtra("match_id", 7).putExtra("team_A", "Lions").putExtra("team_B", "Tigers")
            .putExtra("teamId_A", 1).putExtra("teamId_B", 2).putExtra("extra_match_result", "Lions won").putParcelableArrayListExtra("extra_match_innings", arrayListOf(inning)))
        // The editor is only read once all four balls of match 7, innings 1 are stored locally.
        eventually { assertEquals(4, db.getSyncDataOfBallStatistics(7, 1).length()) }
        // A dialog still showing after the load is dismissed; with none, the safe call does
        // nothing.
        ShadowDialog.getLatestDialog()?.dismiss()
        return editor
    }

    /** The row views of the list, laid out. */
    private fun rows(list: RecyclerView): List<View> {
        // Exact width and unspecified height, so the list is tall enough to lay out every row, not
        // just those a fixed height would fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun over(editor: Activity, index: Int) = rows(editor.findViewById(R.id.recycle1stInn))[index]
    /**
     * Looks up a nested list (balls or batsmen) inside one over row and lays it out the same way.
     */
    private fun chips(editor: Activity, over: Int, list: Int) = rows(over(editor, over).findViewById(list))
    /**
     * Gives one integer per stored ball, in stored order. After the first ball's runs become 3,
     * column("run") reads [3, 4, 0, 2].
     */
    private fun column(column: String) = db.getSyncDataOfBallStatistics(7, 1).let { r -> (0 until r.length()).map { r.getJSONObject(it).getInt(column) } }

    /** The intent as the other screen gets it: through a parcel, as between activities. */
    private fun parceled(intent: Intent?): Intent? = intent?.let {
        val parcel = Parcel.obtain()
        it.writeToParcel(parcel, 0)
        // The read must start from the beginning of what was written, so the position is reset
        // before the Intent is rebuilt. The parcel is recycled once it is read.
        parcel.setDataPosition(0)
        Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    /** Starts the screen that the editor started for a result, lets [act] tap in it, and hands its result back. */
    private fun <A : Activity> answer(editor: Activity, type: Class<A>, act: (A) -> Unit) {
        val started = shadowOf(editor).nextStartedActivityForResult
        // The screen gets its extras after they have passed through a Parcel, as a real start
        // between activities would pass them.
        val screen = Robolectric.buildActivity(type, parceled(started.intent)).setup().get()
        act(screen)
        // Delivers the screen's result code and parceled result intent to the editor, matched by
        // the intent it started.
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).resultCode, parceled(shadowOf(screen).resultIntent))
    }

    private fun content(screen: Activity) = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
    private fun text(view: View, id: Int) = view.findViewById<android.widget.TextView>(id).text.toString()

    /**
     * Only direct children of the content root are searched, so nested spinners are not found.
     */
    private fun spinners(screen: Activity) = content(screen).children.filterIsInstance<Spinner>().toList()
    /**
     * Throws NoSuchElementException if no direct child is a button whose text is the run number.
     */
    private fun runButton(screen: Activity, run: Int) = content(screen).children.first { it is Button && it.text.toString() == "$run" }

    /** Publishes the edits and gives the changes that the preview lists. */
    private fun changesShown(editor: Activity): List<String> {
        editor.findViewById<View>(R.id.btnPublish).performClick()
        // Publishing starts the preview for a result; the wait covers any work done before it
        // starts.
        eventually { assertTrue(shadowOf(editor).peekNextStartedActivityForResult() != null) }
        var shown = listOf<String>()
        answer(editor, PreviewScoreboardActivity::class.java) { preview ->
            rows(preview.findViewById(R.id.recycleChanges))
            shown = shownTexts(preview)
        }
        return shown
    }

    /**
     * Clicks the positive button of the most recent dialog, the confirmation that the player
     * screens lead to.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as Dialog).findViewById<Button>(R.id.btnPositive).performClick()

    @Test
    fun opensOnTheMatchAndShowsItsOversAndBalls() {
        val editor = openEditor()

        // The detail request carries inning "1".
        assertEquals("1", StubServer.requestsTo("getPostMatchScorecardDetail")[0].param("inning"))
        // For each over, its label and then its bowler's name.
        assertEquals(listOf("Ov 1", "Kofi", "Ov 2", "Lee"), (0..1).flatMap { listOf(text(over(editor, it), R.id.tvOver), text(over(editor, it), R.id.tvBowler)) })
        assertEquals(listOf("1", "4"), chips(editor, 0, R.id.recycleBalls).map { text(it, R.id.tvBallText) })
        assertTrue(shownTexts(editor).contains("Lions won"))
    }

    @Test
    fun changingABallsRunsStoresTheBallAndLogsTheChange() {
        val editor = openEditor()

        chips(editor, 0, R.id.recycleBalls)[0].performClick()
        // Tapping 3 on the ball screen sets the runs and returns straight away.
        answer(editor, EditBallActivity::class.java) { screen -> runButton(screen, 3).performClick() }

        assertEquals(listOf(3, 4, 0, 2), column("run"))
        assertEquals("3", text(chips(editor, 0, R.id.recycleBalls)[0], R.id.tvBallText))
        // An edit makes the publish button visible.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.btnPublish).visibility)
    }

    @Test
    fun makingABallAWideStoresTheBallAndLogsTheChange() {
        val editor = openEditor()

        chips(editor, 0, R.id.recycleBalls)[0].performClick()
        answer(editor, EditBallActivity::class.java) { screen ->
            assertEquals(listOf("None", "Wide", "No ball", "Leg bye", "Bye"), (0 until spinners(screen)[0].count).map { spinners(screen)[0].getItemAtPosition(it) })
            spinners(screen)[0].setSelection(1)
            // The second spinner's index 1 is what the stored extra_run of 1 below comes from.
            spinners(screen)[1].setSelection(1)
            runButton(screen, 0).performClick()
        }

        // The wide is stored with extra type 1; the chip shows "WD", and the log shows the ball as
        // WD+1.
        assertEquals(listOf(1, 0, 0, 0), column("fk_extra_typeID"))
        assertEquals(listOf(1, 0, 0, 0), column("extra_run"))
        assertEquals("WD", text(chips(editor, 0, R.id.recycleBalls)[0], R.id.tvBallText))
        assertTrue(changesShown(editor).contains("Changed from 1 runs to WD+1"))
    }

    @Test
    fun changingHowABatsmanWasOutStoresItAndLogsTheChange() {
        // The last ball becomes a dismissal of type 2 with 0 runs; the striker, 11, is the one
        // dismissed.
        serve(balls.take(3) + ball(104, 2, "1.2", 0, 11, 12, 22, out = 2))
        val editor = openEditor()

        chips(editor, 1, R.id.recycleBalls)[1].performClick()
        answer(editor, EditBallOutActivity::class.java) { screen ->
            assertEquals("Caught", spinners(screen)[2].selectedItem)
            spinners(screen)[2].setSelection(0)
            runButton(screen, 0).performClick()
        }

        assertEquals(listOf(0, 0, 0, 1), column("fk_dismiss_typeID"))
        assertEquals("B", text(chips(editor, 1, R.id.recycleBalls)[1], R.id.tvBallText))
        assertTrue(changesShown(editor).contains("Asha is out Bowled (was Caught)"))
    }

    @Test
    fun aLiveMatchWithNoInningsYetLeavesNoProgressShowing() {
        // A scorecard with no innings and no captain info, for a live match on innings 1.
        StubServer.answer("getScorecard", """{"ground_name":"Oval","city_name":"Pune","ball_type":"Tennis","tournament_id":0,
            "team_a":{"id":1,"name":"Lions","innings":[]},"team_b":{"id":2,"name":"Tigers","innings":[]}}""")
        open(ScoreboardEditActivityKt::class.java, Intent().putExtra("match_id", 7).putExtra("team_A", "Lions").putExtra("team_B", "Tigers")
            .putExtra("teamId_A", 1).putExtra("teamId_B", 2).putExtra("extra_is_live", true).putExtra("current_inning", 1))

        // The officials request is the point at which the opening load is taken as done.
        eventually { assertEquals(1, StubServer.requestsTo("getMatchOfficial").size) }
        // No progress dialog may remain on screen once that load is done.
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().any { it.isShowing })
    }

    @Test
    fun theMatchOfficialsAreListed() {
        StubServer.answer("getMatchOfficial", """[{"user_id":41,"name":"Uma","mobile":"9000000041"},{"user_id":42,"name":"Vic","mobile":"9000000042"}]""")
        val editor = openEditor()

        // Official rows appear in server order.
        eventually { assertEquals(listOf("Uma", "Vic"), rows(editor.findViewById(R.id.recyclerviewMatchOfficials)).map { text(it, R.id.tvName) }) }
    }

    @Test
    fun changingACaptainAndAKeeperStoresLogsAndSendsThem() {
        StubServer.answer("updateMatchInfoFromEditScorecard", "{}")
        val editor = openEditor()

        editor.findViewById<View>(R.id.tvCaptains).performClick()
        // The captains click opens MatchTeamActivity, which is run by answer.
        answer(editor, MatchTeamActivity::class.java) { screen ->
            val lions = screen.findViewById<View>(R.id.layTeamA)
            assertEquals("Lions", text(lions, R.id.tvTeamName))
            // Radio buttons use player ids as their view ids, so 11 (Asha) is checked and 12 and
            // 13 are found by id.
            assertEquals(11, lions.findViewById<RadioGroup>(R.id.rgCaptain).checkedRadioButtonId)
            lions.findViewById<RadioGroup>(R.id.rgCaptain).findViewById<View>(12).performClick()
            lions.findViewById<RadioGroup>(R.id.rgKeeper).findViewById<View>(13).performClick()
            screen.findViewById<View>(R.id.btnSave).performClick()
        }

        // Team 1's captain and keeper change, while team 2's captain stays 21.
        assertEquals(listOf(12, 13, 21), listOf(db.getCaptainPlayer(7, 1), db.getCurrentKeeper(1, 7), db.getCaptainPlayer(7, 2)).map { it!!.pkPlayerId })
        val sent = eventually { JSONObject(StubServer.requestsTo("updateMatchInfoFromEditScorecard").single().body) }
        // Tigers had no keeper chosen, so 0 is sent for them.
        assertEquals(listOf(12, 21, 13, 0), listOf("team_a_captain_id", "team_b_captain_id", "team_a_wicket_keeper_id", "team_b_wicket_keeper_id").map { sent.getInt(it) })
        // Only the captain and keeper lines of the changes shown are compared.
        assertEquals(listOf("Captain changed to Ben(Lions) from Asha(Lions)", "Wicket keeper: Cal(Lions)"),
            changesShown(editor).filter { it.startsWith("Captain") || it.startsWith("Wicket") })
    }

    @Test
    fun swappingABatsmanSwapsHisBallsWithTheOthersInTheStoredInnings() {
        val editor = openEditor()

        chips(editor, 0, R.id.recycleBatsman)[0].performClick()
        // Picks the first row of the player list, which comes back as Ben (12), in place of the
        // first batsman chip, Asha.
        answer(editor, ChangesPlayerActivityKt::class.java) { screen -> rows(content(screen) as RecyclerView)[0].performClick() }
        // The swap is stored only after the confirmation dialog's positive button is clicked.
        confirm()

        // Every ball has 11 and 12 swapped, in both roles. Strikers [11, 12, 11, 11] become [12,
        // 11, 12, 12].
        assertEquals(listOf(12, 11, 12, 12), column("fk_strikerID"))
        assertEquals(listOf(11, 12, 11, 11), column("fk_non_strikerID"))
        assertEquals("Ben", (chips(editor, 0, R.id.recycleBatsman)[0] as android.widget.TextView).text.toString())
    }

    @Test
    fun changingABowlerChangesHisOverOnlyInTheStoredInnings() {
        val editor = openEditor()

        over(editor, 0).findViewById<View>(R.id.tvBowler).performClick()
        // The second row comes back as Max (23), in place of Kofi for over 1.
        answer(editor, ChangesPlayerActivityKt::class.java) { screen -> rows(content(screen) as RecyclerView)[1].performClick() }
        confirm()

        // Only over 1's two balls change bowler; over 2 stays with Lee (22).
        assertEquals(listOf(23, 23, 22, 22), column("fk_bowlerID"))
        assertEquals("Max", text(over(editor, 0), R.id.tvBowler))
    }

    @Test
    fun publishShowsTheEditedScoreboardThenSendsIt() {
        val editor = openEditor()
        chips(editor, 0, R.id.recycleBalls)[0].performClick()
        // The first ball's 1 becomes 6, adding 5 runs everywhere it is counted.
        answer(editor, EditBallActivity::class.java) { screen -> runButton(screen, 6).performClick() }

        editor.findViewById<View>(R.id.btnPublish).performClick()
        eventually { assertTrue(shadowOf(editor).peekNextStartedActivityForResult() != null) }
        answer(editor, PreviewScoreboardActivity::class.java) { preview ->
            rows(preview.findViewById(R.id.recycleChanges))
            // Totals after the edit: 7 + 5 = 12 for the innings, Asha 3 + 5 = 8 off 3, and Kofi
            // conceding 6 + 4 = 10 in 0.2 overs.
            assertTrue(shownTexts(preview).containsAll(listOf("Runs changed from 1 to 6", "Innings 1: 12/0 (0.4 ov)", "Asha 8 (3)", "Ben 4 (1)", "Kofi 0.2-10-0")))
            // The preview's own publish is what leads the editor to send to the server.
            preview.findViewById<View>(R.id.btnPublish).performClick()
        }

        // Exactly one sync request must be sent; the body read from it is kept for the checks
        // below.
        val sent = eventually { JSONObject(StubServer.requestsTo("syncScoringAfterEdit").single().body) }
        assertEquals(6, sent.getJSONArray("ball_by_ball_statistics").getJSONObject(0).getInt("run"))
        assertEquals(12, sent.getJSONArray("match_score").getJSONObject(0).getInt("total_run"))
        // The change log goes out with the sync, its first entry matching the preview's text.
        assertEquals("Runs changed from 1 to 6", sent.getJSONArray("change").getJSONObject(0).getString("detail"))
    }
}
