package com.norvirex.norvirex.scorecardedit

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.MatchInning
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.OverCommentaryData

/**
 * Screen for editing a match scorecard ball by ball; it also receives over clicks and insight
 * filter callbacks.
 */
class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener ,OnMatchOverClickListner, InsightsFilter {
    /**
     * Request code for the fourth-innings bowler change; the result handler must match on this
     * same value.
     */
    private val ballTypeFour = 4
    internal var overData4thInn = ArrayList<OverCommentaryData>()
    private var teamId1: Int = 0
    private var team1: String = ""
    private var team2: String = ""
    private var ballView: View? = null


    // Adds a change-log entry for every detail that differs between the old and the edited ball.
    fun logBallChanges(tempBall: OverBall, ball: OverBall) {

        // Each differing field adds its own entry, so one edit can log several lines, all labelled
        // with the original ball's number.
        if (tempBall.run != ball.run) {
            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_run_change_detail,
                    tempBall.run.toString(),
                    ball.run.toString()
                )
            )

        }


        if (tempBall.extraRun != ball.extraRun) {
            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_run_change_detail,
                    tempBall.extraRun.toString(),
                    ball.extraRun.toString()
                )
            )

        }

        if (tempBall.extraTypeId != ball.extraTypeId) {
            // Both balls carry an extra, so only the extra codes are compared.
            if (tempBall.extraTypeId > 0 && ball.extraTypeId > 0) {
                addLogEntry(
                    getString(R.string.ball, tempBall.ball),
                    getString(
                        R.string.ball_extra_change_detail,
                        tempBall.extraTypeCode,
                        ball.extraTypeCode
                    )
                )
            } else if (tempBall.extraTypeId == 0 && ball.extraTypeId > 0) {
                // Extra added: old plain runs against new code plus extra runs, e.g. run 2
                // becoming "WD+1" when the code is "WD" and extraRun is 1.
                addLogEntry(
                    getString(R.string.ball, tempBall.ball),
                    getString(
                        R.string.ball_run_extra_change_detail,
                        tempBall.run.toString(),
                        ball.extraTypeCode + "+" + ball.extraRun
                    )
                )
            } else if (tempBall.extraTypeId > 0 && ball.extraTypeId == 0) {

                addLogEntry(
                    getString(R.string.ball, tempBall.ball),
                    getString(
                        R.string.ball_extra_run_change_detail,
                        ball.extraTypeCode + "+" + ball.extraRun,
                        tempBall.run.toString()
                    )
                )
            }

        }

        if (tempBall.dismissTypeId != ball.dismissTypeId) {
            val newPlyr = NorviRex.getApp().database.getPlayerName(tempBall.dismissPlayerId)
            // Both dismissal type ids are force-unwrapped, so either being null throws here.
            val dtNew = NorviRex.getApp().database.getDismissType(ball.dismissTypeId!!)
            val dtOld = NorviRex.getApp().database.getDismissType(tempBall.dismissTypeId!!)
            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(R.string.ball_out_change_detail, newPlyr, dtNew.type, dtOld.type)
            )
        }

        if (tempBall.bowlerPlayerID != ball.bowlerPlayerID) {

            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_bowler_change_detail,
                    NorviRex.getApp().database.getPlayerName(ball.bowlerPlayerID!!),
                    NorviRex.getApp().database.getPlayerName(tempBall.bowlerPlayerID!!)
                )
            )
        }

        if (tempBall.dcPlayerId != ball.dcPlayerId) {

            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_drop_catch,
                    NorviRex.getApp().database.getPlayerName(ball.dcPlayerId!!)
                )
            )
        }

        // A change in either the missed-run count or the fielder logs one entry; the new fielder
        // id must be non-null.
        if (tempBall.missedRuns != ball.missedRuns || tempBall.fkRMPlayerID != ball.fkRMPlayerID) {
            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_change_miss_run_with_fielder,
                    ball.missedRuns.toString(),
                    NorviRex.getApp().database.getPlayerName(ball.fkRMPlayerID!!)
                )
            )
        }

        // Same rule as missed runs: count or fielder change logs once, and the new fielder id must
        // be non-null.
        if (tempBall.savedRuns != ball.savedRuns || tempBall.fkRSPlayerID != ball.fkRSPlayerID) {
            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_change_save_run_with_fielder,
                    ball.savedRuns.toString(),
                    NorviRex.getApp().database.getPlayerName(ball.fkRSPlayerID!!)
                )
            )
        }

        // A null previous striker is looked up as id 0; the new striker id must be non-null.
        if (tempBall.sbPlayerID != ball.sbPlayerID) {

            addLogEntry(
                getString(R.string.ball, tempBall.ball),
                getString(
                    R.string.ball_striker_change_detail,
                    NorviRex.getApp().database.getPlayerName(ball.sbPlayerID!!),
                    NorviRex.getApp().database.getPlayerName(tempBall.sbPlayerID ?: 0)
                )
            )
        }
    }


    fun bind4thInning(innings: MatchInning) {

        // With no overs no adapter is set, but the innings header below is still shown.
        if (overData4thInn.size > 0) {

            adapter4thInn =
                OverEditScorecardAdapterKt(
                    R.layout.raw_over_edit_scorecard,
                    overData4thInn,
                    this,
                    4
                )

            findViewById<RecyclerView>(R.id.recycle4thInn).adapter = adapter4thInn

        }

        findViewById<RelativeLayout>(R.id.lay4thInn).visibility = View.VISIBLE


        // Any team id other than teamId1 shows team2's name.
        findViewById<TextView>(R.id.tv4thInnTeamName).text =
            if (innings.teamId == teamId1) team1 else team2
        findViewById<TextView>(R.id.tv4thInnScore).text =
            innings.scoreSummary
        findViewById<TextView>(R.id.tv4thInnOvers).text =
            innings.overSummary

        findViewById<RecyclerView>(R.id.recycle4thInn).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, pos: Int) {

            }

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // The base click handling runs before the bowler-change check.
                super.onItemChildClick(adapter, view, position)

                if (view!!.id == R.id.tvBowler) {

                    // Non-scorers may change the bowler only when the over's first bowler's team
                    // passes matchesBowlerForType; otherwise an error bar shows and nothing opens.
                    if (!isScorer() && !matchesBowlerForType(overData4thInn[position].bowlers!![0].teamId)) {
                        showBottomErrorBar(this@ScoreboardEditActivityKt, getString(R.string.error_edit_rights))
                        return
                    }

                    val intent = Intent(this@ScoreboardEditActivityKt, ChangesPlayerActivityKt::class.java)

                    intent.putExtra("extra_player",  overData4thInn[position].bowlers!![0])
                    intent.putExtra("teamId", overData4thInn[position].bowlers!![0].teamId)
                    intent.putExtra("match_id", matchId)
                    intent.putExtra("extra_is_bowler_change", true)
                    // The position is returned with the result so the edited over can be found in
                    // overData4thInn.
                    intent.putExtra("position", position)

                    startActivityForResult(intent, ballTypeFour)
                }
            }
        })
    }
}
