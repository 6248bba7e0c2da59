package com.norvirex.norvirex.scorecardedit

import android.content.Intent
import android.view.View
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.OverCommentaryData
import com.norvirex.norvirex.model.Player

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner, InsightsFilter {

    val OVER_EDIT: Int


    val ballTypeOne: Int
    val ballTypeTwo: Int
    val ballTypeThree: Int
    val ballTypeFour: Int

    var oldPlayer: Player? = null
    var newPlayer: Player? = null
    var liveMatch: Boolean = false

    var matchId: Int = 0


    /**
     * There is one list per innings. A row's index is the position that comes back in the result's
     * "position" extra.
     */
    var overData1stInn: ArrayList<OverCommentaryData> = ArrayList()
    var overData2ndInn: ArrayList<OverCommentaryData> = ArrayList()
    var overData3rdInn: ArrayList<OverCommentaryData> = ArrayList()
    var overData4thInn: ArrayList<OverCommentaryData> = ArrayList()


    // Replaces the bowler of the selected over when allOver is true, otherwise every over
    // bowled by oldPlayer in that innings.
    fun handleBowlerChange(requestCode: Int, data: Intent?, allOver: Boolean) {
        // Each request code selects one innings. The same number (1 to 4) goes to
        // updateBallsBowler and the database, so the list, the adapter and the stored innings stay
        // in step.
        if (requestCode == ballTypeOne) {
            // data must be non-null here or this throws. A missing "position" extra reads as 0, so
            // the first over is edited rather than none.
            val posi = data!!.extras?.getInt("position") ?: 0
            if (allOver) {
                // The log entry is added before the mutation because it reads the current first
                // bowler's name. Moving it later would log the new name as the one replaced.
                addLogEntry(
                    getString(R.string.over, overData1stInn[posi].over),
                    getString(R.string.change_bowler_tex, newPlayer?.name, overData1stInn[posi].bowlers!![0].playerName)
                )
                // Only the first bowler of the over is changed. Any other entries in bowlers keep
                // their ids and names.
                overData1stInn[posi].bowlers!![0].edited = true
                overData1stInn[posi].bowlers!![0].playerName = newPlayer?.name

                overData1stInn[posi].bowlers!![0].playerId = newPlayer?.pkPlayerId
                // The over's balls are updated after playerId is set, so they see the new bowler.
                updateBallsBowler(1, posi)
                adapter1stInn.notifyDataSetChanged()
                //Update in DB
                NorviRex.getApp().database.changeBowlerForOver(matchId, 1, overData1stInn[posi].over!!.toInt(), newPlayer)
            } else {

                // The old name is taken from the selected row before the loop runs, because the
                // loop overwrites it whenever that row was bowled by oldPlayer.
                addLogEntry(
                    getString(R.string.all_over),
                    getString(
                        R.string.change_bowler_tex,
                        newPlayer?.name,
                        overData1stInn[posi].bowlers!![0].playerName
                    )
                )


                // The match is on the first bowler's id only. If oldPlayer is null, only overs
                // whose first bowler has a null id are replaced.
                for ((index, over) in overData1stInn.withIndex()) {

                    if (over.bowlers!![0].playerId == oldPlayer?.pkPlayerId) {
                        overData1stInn[index].bowlers!![0].edited = true
                        overData1stInn[index].bowlers!![0].playerName = newPlayer?.name
                        overData1stInn[index].bowlers!![0].playerId = newPlayer?.pkPlayerId
                        updateBallsBowler(1, index)

                    }
                }
                // The adapter is notified once, after every matching row has changed, rather than
                // once per row.
                adapter1stInn.notifyDataSetChanged()
                // The database change is keyed by innings and player, not by over. It is not
                // limited to the rows changed in this list.
                NorviRex.getApp().database.changeBowlerForInning(matchId, 1, oldPlayer, newPlayer)
            }
        } else if (requestCode == ballTypeTwo) {
            // This branch does the same as innings 1, for the second innings list and adapter.
            val posi = data!!.extras?.getInt("position") ?: 0
            if (allOver) {
                addLogEntry(
                    getString(R.string.over, overData2ndInn[posi].over),
                    getString(R.string.change_bowler_tex, newPlayer?.name, overData2ndInn[posi].bowlers!![0].playerName)
                )
                overData2ndInn[posi].bowlers!![0].edited = true
                overData2ndInn[posi].bowlers!![0].playerName = newPlayer?.name

                overData2ndInn[posi].bowlers!![0].playerId = newPlayer?.pkPlayerId
                updateBallsBowler(2, posi)
                adapter2ndInn.notifyDataSetChanged()
                //Update in DB
                NorviRex.getApp().database.changeBowlerForOver(matchId, 2, overData2ndInn[posi].over!!.toInt(), newPlayer)
            } else {

                addLogEntry(
                    getString(R.string.all_over),
                    getString(
                        R.string.change_bowler_tex,
                        newPlayer?.name,
                        overData2ndInn[posi].bowlers!![0].playerName
                    )
                )


                for ((index, over) in overData2ndInn.withIndex()) {

                    if (over.bowlers!![0].playerId == oldPlayer?.pkPlayerId) {
                        overData2ndInn[index].bowlers!![0].edited = true
                        overData2ndInn[index].bowlers!![0].playerName = newPlayer?.name
                        overData2ndInn[index].bowlers!![0].playerId = newPlayer?.pkPlayerId
                        updateBallsBowler(2, index)

                    }
                }
                adapter2ndInn.notifyDataSetChanged()
                NorviRex.getApp().database.changeBowlerForInning(matchId, 2, oldPlayer, newPlayer)
            }
        } else if (requestCode == ballTypeThree) {
            // This branch does the same as innings 1, for the third innings.
            val posi = data!!.extras?.getInt("position") ?: 0
            if (allOver) {
                addLogEntry(
                    getString(R.string.over, overData3rdInn[posi].over),
                    getString(R.string.change_bowler_tex, newPlayer?.name, overData3rdInn[posi].bowlers!![0].playerName)
                )
                overData3rdInn[posi].bowlers!![0].edited = true
                overData3rdInn[posi].bowlers!![0].playerName = newPlayer?.name
                overData3rdInn[posi].bowlers!![0].playerId = newPlayer?.pkPlayerId
                updateBallsBowler(3, posi)
                adapter3rdInn.notifyDataSetChanged()
                //Update in DB
                NorviRex.getApp().database.changeBowlerForOver(matchId, 3, overData3rdInn[posi].over!!.toInt(), newPlayer)
            } else {

                addLogEntry(
                    getString(R.string.all_over),
                    getString(
                        R.string.change_bowler_tex,
                        newPlayer?.name,
                        overData3rdInn[posi].bowlers!![0].playerName
                    )
                )


                for ((index, over) in overData3rdInn.withIndex()) {

                    if (over.bowlers!![0].playerId == oldPlayer?.pkPlayerId) {
                        overData3rdInn[index].bowlers!![0].edited = true
                        overData3rdInn[index].bowlers!![0].playerName = newPlayer?.name
                        overData3rdInn[index].bowlers!![0].playerId = newPlayer?.pkPlayerId
                        updateBallsBowler(3, index)

                    }
                }
                adapter3rdInn.notifyDataSetChanged()
                NorviRex.getApp().database.changeBowlerForInning(matchId, 3, oldPlayer, newPlayer)
            }
        } else if (requestCode == ballTypeFour) {
            // This branch does the same as innings 1, for the fourth innings.
            val posi = data!!.extras?.getInt("position") ?: 0
            if (allOver) {
                addLogEntry(
                    getString(R.string.over, overData4thInn[posi].over),
                    getString(R.string.change_bowler_tex, newPlayer?.name, overData4thInn[posi].bowlers!![0].playerName)
                )
                overData4thInn[posi].bowlers!![0].edited = true
                overData4thInn[posi].bowlers!![0].playerName = newPlayer?.name
                overData4thInn[posi].bowlers!![0].playerId = newPlayer?.pkPlayerId
                updateBallsBowler(4, posi)
                adapter4thInn.notifyDataSetChanged()
                //Update in DB
                NorviRex.getApp().database.changeBowlerForOver(matchId, 4, overData4thInn[posi].over!!.toInt(), newPlayer)
            } else {

                addLogEntry(
                    getString(R.string.all_over),
                    getString(
                        R.string.change_bowler_tex,
                        newPlayer?.name,
                        overData4thInn[posi].bowlers!![0].playerName
                    )
                )


                for ((index, over) in overData4thInn.withIndex()) {

                    if (over.bowlers!![0].playerId == oldPlayer?.pkPlayerId) {
                        overData4thInn[index].bowlers!![0].edited = true
                        overData4thInn[index].bowlers!![0].playerName = newPlayer?.name
                        overData4thInn[index].bowlers!![0].playerId = newPlayer?.pkPlayerId
                        updateBallsBowler(4, index)

                    }
                }
                adapter4thInn.notifyDataSetChanged()
                NorviRex.getApp().database.changeBowlerForInning(matchId, 4, oldPlayer, newPlayer)
            }
        }
    }

}
