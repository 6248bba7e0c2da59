package com.norvirex.norvirex.database

import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.model.BallStatistics
import com.norvirex.norvirex.model.Player
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class NorviRexDbOperationsTest : AppTest() {
    private val db get() = NorviRex.getApp().database

    private fun ball(id: Int, inning: Int, over: Int, striker: Int, nonStriker: Int, bowler: Int) =
        BallStatistics("""{"pk_match_ballID":$id,"fk_matchID":7,"fk_teamID":1,"inning":$inning,"current_over":$over,
            "ball":"$over.$id","fk_strikerID":$striker,"fk_non_strikerID":$nonStriker,"fk_bowlerID":$bowler,"run":1}""").contentValuesAll

    private fun column(column: String, inning: Int) = db.getSyncDataOfBallStatistics(7, inning).let { rows ->
        (0 until rows.length()).map { rows.getJSONObject(it).getInt(column) }
    }

    @Test
    fun batsmenSwapPlacesInOneInningsOnlyThroughTheParkedId() {
        db.insert(NorviRexContract.BallByBallStatistic.TABLE, arrayOf(ball(1, 1, 1, 10, 20, 30), ball(2, 1, 1, 20, 10, 30), ball(3, 2, 1, 10, 20, 40)))

        db.swapBatsman(7, 1, 20, -1, 1)
        db.swapBatsman(7, 1, 10, 20, 1)
        db.swapBatsman(7, 1, -1, 10, 1)

        assertEquals(listOf(20, 10), column("fk_strikerID", 1))
        assertEquals(listOf(10, 20), column("fk_non_strikerID", 1))
        assertEquals(listOf(20, 10, 10), column("fk_strikerID", 0))
    }

    @Test
    fun bowlerChangesForOneOverOrForAllHisOversOfTheInnings() {
        db.insert(NorviRexContract.BallByBallStatistic.TABLE, arrayOf(ball(1, 1, 1, 10, 20, 30), ball(2, 1, 2, 10, 20, 31), ball(3, 1, 3, 10, 20, 30), ball(4, 2, 1, 10, 20, 30)))
        val player = { id: Int -> Player(JSONObject().put("pk_userID", id)) }

        db.changeBowlerForOver(7, 1, 2, player(50))
        assertEquals(listOf(30, 50, 30), column("fk_bowlerID", 1))

        db.changeBowlerForInning(7, 1, player(30), player(60))
        assertEquals(listOf(60, 50, 60, 30), column("fk_bowlerID", 0))
        assertEquals("1.4", db.getLastBall(7)!!.getBall())
    }
}
