package com.norvirex.norvirex.scorecardedit

import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.database.NorviRexContract

/**
 * Works out the scorecard of the match's innings again from their stored balls (after edits):
 * each innings' score, its batsmen's runs, balls, fours, sixes and dismissals, and its bowlers'
 * balls, runs and wickets. A live match redoes its current innings only.
 */
class ScoreboardGenerateManager(
    private val matchId: Int, private val matchInningsSize: Int,
    private val isLiveMatch: Boolean, private val matchInning: Int
) {
    fun executeTask() {
        val db = NorviRex.getApp().database.writableDatabase
        val innings = if (isLiveMatch) listOf(matchInning) else (1..matchInningsSize).toList()
        val balls = "FROM ${NorviRexContract.BallByBallStatistic.TABLE} WHERE fk_matchID = ? AND inning = ?"
        // Wides (extra type 1) and no balls (2) are not legal balls; run outs (dismiss type 4) are not the bowler's.
        val out = "FROM ${NorviRexContract.BallByBallStatistic.TABLE} d WHERE d.fk_matchID = ? AND d.inning = ? AND d.fk_dismiss_playerID = b.fk_strikerID AND d.fk_dismiss_typeID > 0"
        val legal = "CASE WHEN fk_extra_typeID IN (1, 2) THEN 0 ELSE 1 END"
        db.beginTransaction()
        try {
            for (inning in innings) {
                // The match and innings, once for each place that the statement asks for them.
                val args = { times: Int -> Array<Any>(2 * times) { if (it % 2 == 0) matchId else inning } }
                db.execSQL("UPDATE ${NorviRexContract.MatchScore.TABLE} SET total_run = (SELECT IFNULL(SUM(run + IFNULL(extra_run, 0)), 0) $balls), " +
                        "total_wicket = (SELECT COUNT(*) $balls AND fk_dismiss_typeID > 0), " +
                        "overs_played = (SELECT (SUM($legal) / 6) || '.' || (SUM($legal) % 6) $balls) WHERE fk_matchID = ? AND inning = ?",
                    args(4))
                db.execSQL("DELETE FROM ${NorviRexContract.MatchPlayerBat.TABLE} WHERE fk_matchID = ? AND inning = ?", args(1))
                db.execSQL("INSERT INTO ${NorviRexContract.MatchPlayerBat.TABLE} (fk_matchID, fk_teamID, fk_playerID, inning, run, ball, fours, sixes, fk_dismiss_typeID, fk_bowlerID) " +
                        "SELECT fk_matchID, fk_teamID, fk_strikerID, inning, SUM(run), SUM(CASE WHEN fk_extra_typeID = 1 THEN 0 ELSE 1 END), " +
                        "SUM(is_boundry = 1 AND run = 4), SUM(is_boundry = 1 AND run = 6), " +
                        "(SELECT d.fk_dismiss_typeID $out), (SELECT d.fk_bowlerID $out) " +
                        "FROM ${NorviRexContract.BallByBallStatistic.TABLE} b WHERE fk_matchID = ? AND inning = ? GROUP BY fk_strikerID ORDER BY MIN(pk_match_ballID)",
                    args(3))
                db.execSQL("DELETE FROM ${NorviRexContract.MatchPlayerBowl.TABLE} WHERE fk_matchID = ? AND inning = ?", args(1))
                db.execSQL("INSERT INTO ${NorviRexContract.MatchPlayerBowl.TABLE} (fk_matchID, fk_teamID, fk_playerID, inning, balls, run, wickets) " +
                        "SELECT fk_matchID, (SELECT s.fk_teamID FROM ${NorviRexContract.MatchPlayingSquad.TABLE} s WHERE s.fk_matchID = b.fk_matchID AND s.fk_playerID = b.fk_bowlerID), " +
                        "fk_bowlerID, inning, SUM($legal), SUM(run + IFNULL(extra_run, 0)), SUM(fk_dismiss_typeID > 0 AND fk_dismiss_typeID <> 4) " +
                        "FROM ${NorviRexContract.BallByBallStatistic.TABLE} b WHERE fk_matchID = ? AND inning = ? GROUP BY fk_bowlerID ORDER BY MIN(pk_match_ballID)", args(1))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
