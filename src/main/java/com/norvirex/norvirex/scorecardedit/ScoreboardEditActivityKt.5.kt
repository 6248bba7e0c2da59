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
import com.orhanobut.logger.Logger

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner,
        InsightsFilter {

    var oldPlayer: Player? = null
    var newPlayer: Player? = null
    var matchId = 0
    /**
     * lateinit: the innings picked by ballType must be assigned before handleBatsmanChange runs,
     * or reading it throws.
     */
    lateinit var overData1stInn: ArrayList<OverCommentaryData>
    lateinit var overData2ndInn: ArrayList<OverCommentaryData>
    lateinit var overData3rdInn: ArrayList<OverCommentaryData>
    lateinit var overData4thInn: ArrayList<OverCommentaryData>

    /**
     * ballTypeFive to ballTypeEight pick the first to fourth innings below, matching innings
     * numbers 1 to 4 in the database swaps.
     */
    val ballTypeFive: Int
    val ballTypeSix: Int
    val ballTypeSeven: Int
    val ballTypeEight: Int

    // Applies a batsman change to the innings selected by ballType: the new batsman's balls are
    // parked under id -1, the old batsman's balls move to the new one, then the parked ones move back.
    fun handleBatsmanChange(ballType: Int, intent: Intent?) {
        // The intent must not be null; the !! throws otherwise.
        intent!!.extras?.getInt("position")
        intent.extras?.getInt("extra_parent_position")

        // Read once before any entry changes. If oldPlayer is null these are null, and the
        // database calls use 0 in place of the id.
        val oldBatsmanId = oldPlayer?.pkPlayerId
        val oldBatsmanName = oldPlayer?.name

        addLogEntry(getString(R.string.overall), getString(R.string.batsman_change_detail, newPlayer?.name, oldBatsmanName))

        // Example: old id 10, new id 20. An entry holding 20 becomes -1, then 10, and one holding
        // 10 becomes 20, so the two batsmen trade places in every over of the chosen innings and
        // each touched entry is marked edited.
        when (ballType) {
            ballTypeFive -> {
                // Every over must carry a non-null batsmen list; the !! throws otherwise.
                for (i in overData1stInn.indices) {
                    for (j in overData1stInn[i].batsmen!!.indices) {
                        Logger.d("i - $i J - $j id ${overData1stInn[i].batsmen!![j].playerId} old id $oldBatsmanId")
                        when (overData1stInn[i].batsmen!![j].playerId) {
                            // Park the new batsman's entries under -1 first. Without this step the
                            // old-to-new move below would leave both batsmen under the new id.
                            newPlayer?.pkPlayerId -> {
                                overData1stInn[i].batsmen!![j].edited = true
                                overData1stInn[i].batsmen!![j].playerId = -1
                                overData1stInn[i].batsmen!![j].playerName = ""
                            }
                        }
                        // Runs on the same entry right after the parking step, so a parked -1
                        // never matches here unless oldBatsmanId is itself -1.
                        if (overData1stInn[i].batsmen!![j].playerId == oldBatsmanId) {
                            overData1stInn[i].batsmen!![j].edited = true
                            overData1stInn[i].batsmen!![j].playerId = newPlayer?.pkPlayerId
                            overData1stInn[i].batsmen!![j].playerName = newPlayer?.name
                        }
                    }
                }
                // -1 must never be a real player id, because any entry already holding it is
                // turned into the old batsman here.
                for (i in overData1stInn.indices) {
                    for (j in overData1stInn[i].batsmen!!.indices) {
                        when (overData1stInn[i].batsmen!![j].playerId) {
                            -1 -> {
                                overData1stInn[i].batsmen!![j].edited = true
                                overData1stInn[i].batsmen!![j].playerId = oldBatsmanId
                                overData1stInn[i].batsmen!![j].playerName = oldBatsmanName
                            }
                        }
                    }
                }
                // Redrawn before the database is touched. The stored balls then get the same three
                // steps (new to -1, old to new, -1 to old), and reordering those calls would merge
                // both batsmen under one id. teamId comes from the first ball of the first over,
                // so this innings needs at least one over with a ball or it throws.
                adapter1stInn.notifyDataSetChanged()

                // Update the batting batsman in db to match balls changed
                NorviRex.getApp().database.swapBatsman(matchId, overData1stInn[0].balls!![0].teamId, newPlayer?.pkPlayerId ?: 0, -1, 1)
                NorviRex.getApp().database.swapBatsman(matchId, overData1stInn[0].balls!![0].teamId, oldBatsmanId ?: 0, newPlayer?.pkPlayerId ?: 0, 1)
                NorviRex.getApp().database.swapBatsman(matchId, overData1stInn[0].balls!![0].teamId, -1, oldBatsmanId ?: 0, 1)
            }

            // Same three steps for the second innings; the database calls pass innings 2.
            ballTypeSix -> {
                for (i in overData2ndInn.indices) {
                    for (j in overData2ndInn[i].batsmen!!.indices) {
                        when (overData2ndInn[i].batsmen!![j].playerId) {
                            newPlayer?.pkPlayerId -> {
                                overData2ndInn[i].batsmen!![j].edited = true
                                overData2ndInn[i].batsmen!![j].playerId = -1
                                overData2ndInn[i].batsmen!![j].playerName = ""
                            }
                        }
                        if (overData2ndInn[i].batsmen!![j].playerId == oldBatsmanId) {
                            overData2ndInn[i].batsmen!![j].edited = true
                            overData2ndInn[i].batsmen!![j].playerId = newPlayer?.pkPlayerId
                            overData2ndInn[i].batsmen!![j].playerName = newPlayer?.name
                        }
                    }
                }

                for (i in overData2ndInn.indices) {
                    for (j in overData2ndInn[i].batsmen!!.indices) {
                        when (overData2ndInn[i].batsmen!![j].playerId) {
                            -1 -> {
                                overData2ndInn[i].batsmen!![j].edited = true
                                overData2ndInn[i].batsmen!![j].playerId = oldBatsmanId
                                overData2ndInn[i].batsmen!![j].playerName = oldBatsmanName
                            }
                        }
                    }
                }
                adapter2ndInn.notifyDataSetChanged()

                // Update the batting batsman in db to match balls changed
                NorviRex.getApp().database.swapBatsman(matchId, overData2ndInn[0].balls!![0].teamId, newPlayer?.pkPlayerId ?: 0, -1, 2)
                NorviRex.getApp().database.swapBatsman(matchId, overData2ndInn[0].balls!![0].teamId, oldBatsmanId ?: 0, newPlayer?.pkPlayerId ?: 0, 2)
                NorviRex.getApp().database.swapBatsman(matchId, overData2ndInn[0].balls!![0].teamId, -1, oldBatsmanId ?: 0, 2)
            }

            // Same three steps for the third innings; the database calls pass innings 3.
            ballTypeSeven -> {
                for (i in overData3rdInn.indices) {
                    for (j in overData3rdInn[i].batsmen!!.indices) {
                        when (overData3rdInn[i].batsmen!![j].playerId) {
                            newPlayer?.pkPlayerId -> {
                                overData3rdInn[i].batsmen!![j].edited = true
                                overData3rdInn[i].batsmen!![j].playerId = -1
                                overData3rdInn[i].batsmen!![j].playerName = ""
                            }
                        }
                        if (overData3rdInn[i].batsmen!![j].playerId == oldBatsmanId) {
                            overData3rdInn[i].batsmen!![j].edited = true
                            overData3rdInn[i].batsmen!![j].playerId = newPlayer?.pkPlayerId
                            overData3rdInn[i].batsmen!![j].playerName = newPlayer?.name
                        }
                    }
                }
                for (i in overData3rdInn.indices) {
                    for (j in overData3rdInn[i].batsmen!!.indices) {
                        when (overData3rdInn[i].batsmen!![j].playerId) {
                            -1 -> {
                                overData3rdInn[i].batsmen!![j].edited = true
                                overData3rdInn[i].batsmen!![j].playerId = oldBatsmanId
                                overData3rdInn[i].batsmen!![j].playerName = oldBatsmanName
                            }
                        }
                    }
                }
                adapter3rdInn.notifyDataSetChanged()

                // Update the batting batsman in db to match balls changed
                NorviRex.getApp().database.swapBatsman(matchId, overData3rdInn[0].balls!![0].teamId, newPlayer?.pkPlayerId ?: 0, -1, 3)
                NorviRex.getApp().database.swapBatsman(matchId, overData3rdInn[0].balls!![0].teamId, oldBatsmanId ?: 0, newPlayer?.pkPlayerId ?: 0, 3)
                NorviRex.getApp().database.swapBatsman(matchId, overData3rdInn[0].balls!![0].teamId, -1, oldBatsmanId ?: 0, 3)
            }

            // Same three steps for the fourth innings; the database calls pass innings 4.
            ballTypeEight -> {
                for (i in overData4thInn.indices) {
                    for (j in overData4thInn[i].batsmen!!.indices) {
                        when (overData4thInn[i].batsmen!![j].playerId) {
                            newPlayer?.pkPlayerId -> {
                                overData4thInn[i].batsmen!![j].edited = true
                                overData4thInn[i].batsmen!![j].playerId = -1
                                overData4thInn[i].batsmen!![j].playerName = ""
                            }
                        }
                        if (overData4thInn[i].batsmen!![j].playerId == oldBatsmanId) {
                            overData4thInn[i].batsmen!![j].edited = true
                            overData4thInn[i].batsmen!![j].playerId = newPlayer?.pkPlayerId
                            overData4thInn[i].batsmen!![j].playerName = newPlayer?.name
                        }
                    }
                }
                for (i in overData4thInn.indices) {
                    for (j in overData4thInn[i].batsmen!!.indices) {
                        when (overData4thInn[i].batsmen!![j].playerId) {
                            -1 -> {
                                overData4thInn[i].batsmen!![j].edited = true
                                overData4thInn[i].batsmen!![j].playerId = oldBatsmanId
                                overData4thInn[i].batsmen!![j].playerName = oldBatsmanName
                            }
                        }
                    }
                }
                adapter4thInn.notifyDataSetChanged()

                // Update the batting batsman in db to match balls changed
                NorviRex.getApp().database.swapBatsman(matchId, overData4thInn[0].balls!![0].teamId, newPlayer?.pkPlayerId ?: 0, -1, 4)
                NorviRex.getApp().database.swapBatsman(matchId, overData4thInn[0].balls!![0].teamId, oldBatsmanId ?: 0, newPlayer?.pkPlayerId ?: 0, 4)
                NorviRex.getApp().database.swapBatsman(matchId, overData4thInn[0].balls!![0].teamId, -1, oldBatsmanId ?: 0, 4)
            }
        }
    }

}
