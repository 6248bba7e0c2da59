/*
 * Checks two operations on the app's database: rewriting the bowler of one innings in stored ball
 * rows, and reading a squad player back with the mobile stored in the user table.
 */
package com.norvirex.norvirex.database

import android.content.ContentValues
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.model.BallStatistics
import com.norvirex.norvirex.model.Player
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class NorviRexDbOperationsTest : AppTest() {
    private val db get() = NorviRex.getApp().database

    /**
     * Builds the ContentValues of one ball of match 7, team 1, worth one run; the id also forms
     * the ball label, over.id.
     */
    private fun ball(id: Int, inning: Int, over: Int, striker: Int, nonStriker: Int, bowler: Int) =
        BallStatistics("""{"pk_match_ballID":$id,"fk_matchID":7,"fk_teamID":1,"inning":$inning,"current_over":$over,
            "ball":"$over.$id","fk_strikerID":$striker,"fk_non_strikerID":$nonStriker,"fk_bowlerID":$bowler,"run":1}""").contentValuesAll

    /**
     * Reads one integer column from each synced ball row of match 7; the test passes inning 0 and
     * expects the rows of both innings back, in insertion order.
     */
    private fun column(column: String, inning: Int) = db.getSyncDataOfBallStatistics(7, inning).let { rows ->
        (0 until rows.length()).map { rows.getJSONObject(it).getInt(column) }
    }

    @Test
    fun aBowlerChangedForTheInningsReplacesHimInAllHisOversOfThatInningsOnly() {
        db.insert(NorviRexContract.BallByBallStatistic.TABLE, arrayOf(ball(1, 1, 1, 10, 20, 30), ball(2, 1, 2, 10, 20, 31), ball(3, 1, 3, 10, 20, 30), ball(4, 2, 1, 10, 20, 30)))
        val player = { id: Int -> Player(JSONObject().put("pk_userID", id)) }

        db.changeBowlerForInning(7, 1, player(30), player(60))

        // Balls 1 and 3 of innings 1 change from 30 to 60, while ball 2 by bowler 31 and the
        // innings-2 ball by 30 stay as they were.
        assertEquals(listOf(60, 31, 60, 30), column("fk_bowlerID", 0))
    }

    @Test
    fun aSquadPlayersMobileComesBackAsItWasStored() {
        db.insert(NorviRexContract.UserMaster.TABLE, Player(JSONObject().put("pk_userID", 11).put("name", "Asha")).contentValue
            .apply { put(NorviRexContract.UserMaster.C_MOBILE, "0987654321") })
        db.insert(NorviRexContract.MatchPlayingSquad.TABLE, ContentValues().apply { put("fk_matchID", 7); put("fk_teamID", 1); put("fk_playerID", 11) })

        // The mobile comes back as stored, leading zero included.
        assertEquals("0987654321", db.getPlayingSquad(7, 1).single().mobile)
    }
}
