package com.norvirex.norvirex.insights

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Inning

class LiveMatchInsightsActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter, Tooltip.Callback {

    // Refreshes the scoreboard header: team names, scores, overs and the target summary.
    fun refreshScoreboard() {
        var runText: String
        var oversText: String
        var targetText: String
        var rrText: String
        var rrrText: String
        var tvOvers = liveMatchDetail.overs.toString()
        findViewById<TextView>(R.id.tvTournamentName).text =
            if (Utils.isEmptyString(liveMatchDetail.tournamentName)) getString(R.string.individual) else liveMatchDetail.tournamentName

        findViewById<TextView>(R.id.tvCityDateOver).text = Utils.getSpanTextSingle(
            this,
            "" + liveMatchDetail.cityName + "  |  ",
            " | ",
            ContextCompat.getColor(this, R.color.gray_text),
            1.0f
        )
        // The date is appended after the city text that was just set, so the order of these writes
        // fixes the order shown.
        findViewById<TextView>(R.id.tvCityDateOver).append(
            Utils.getSpanTextSingle(
                this,
                Utils.changeDateformate(
                    liveMatchDetail.startDatetime,
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "MMM dd, yyyy"
                ) + "  |  ", " | ",
                ContextCompat.getColor(this, R.color.gray_text), 1.0f
            )
        )
        // The !! throws if overs is null. Zero or fewer overs is treated as a two-innings match:
        // the header shows that label instead of an over count, and tvOvers is cleared.
        if (liveMatchDetail.overs!! > 0) {
            findViewById<TextView>(R.id.tvCityDateOver).append(liveMatchDetail.overs.toString() + " Ov.")
        } else {
            tvOvers = ""
            findViewById<TextView>(R.id.tvCityDateOver).append(getString(R.string.two_inning))
        }
        findViewById<TextView>(R.id.tvTeamAName).text = liveMatchDetail.teamAScore!!.name
        findViewById<TextView>(R.id.tvTeamBName).text = liveMatchDetail.teamBScore!!.name

        // In a single-innings match, only each team's innings[0] is compared with currentInning.
        // In the multi-innings branch, every innings of each team is searched.
        if (liveMatchDetail.matchInning == 1) {

            findViewById<TextView>(R.id.tvTeamAScore).text = liveMatchDetail.teamAScore!!.summary
            findViewById<TextView>(R.id.tvTeamBScore).text = liveMatchDetail.teamBScore!!.summary

            findViewById<TextView>(R.id.tvTeamBScore).setTextColor(
                ContextCompat.getColor(this, R.color.white)
            )
            findViewById<TextView>(R.id.tvTeamAScore).setTextColor(
                ContextCompat.getColor(this, R.color.white)
            )

            // The team whose first innings is the current one is the batting side. It gets its
            // overs shown and its score in green.
            if (liveMatchDetail.teamAScore!!.innings.isNotEmpty() && liveMatchDetail.currentInning == (liveMatchDetail.teamAScore!!.innings[0] as Inning).inning) {
                findViewById<TextView>(R.id.tvTeamAOvers).text =
                    "(${liveMatchDetail.teamAScore!!.oversPlayed})"

                findViewById<TextView>(R.id.tvTeamAScore).setTextColor(
                    ContextCompat.getColor(this, R.color.green_background_color)
                )
                runText = (liveMatchDetail.teamAScore!!.innings[0] as Inning).totalRun.toString()
                oversText = (liveMatchDetail.teamAScore!!.innings[0] as Inning).oversPlayed.toString()

                // The target is one more than the other side's total (150 runs gives 151). This
                // reads the other team's innings[0] without checking that its list is non-empty.
                if ((liveMatchDetail.teamAScore!!.innings[0] as Inning).revisedTarget!! > 0) {
                    targetText =
                        (liveMatchDetail.teamBScore!!.innings[0] as Inning).revisedTarget.toString()
                } else
                    targetText =
                        ((liveMatchDetail.teamBScore!!.innings[0] as Inning).totalRun!! + 1).toString()

                // A revised overs value replaces the scheduled overs in the target line. A value
                // of 0 keeps the scheduled overs.
                if (!Utils.isEmptyString((liveMatchDetail.teamAScore!!.innings[0] as Inning).revisedOvers.toString()) && ((liveMatchDetail.teamAScore!!.innings[0] as Inning).revisedOvers == null || (liveMatchDetail.teamAScore!!.innings[0] as Inning).revisedOvers != 0)) {
                    tvOvers = (liveMatchDetail.teamAScore!!.innings[0] as Inning).revisedOvers.toString()
                }
                rrText = (liveMatchDetail.teamAScore!!.innings[0] as Inning).summary!!.rr.toString()
                // The !! throws if the required run rate is missing while a side is batting.
                rrrText = liveMatchDetail.rrr!!
                findViewById<TextView>(R.id.tvMatchSummury).text = liveMatchDetail.matchSummary
                updateTargetScore(runText, oversText, targetText, rrText, rrrText, tvOvers)
                // Returning here keeps the computed target line. Only the no-batting-side and
                // multi-innings paths fall through to the blank target values below.
                return
            }

            if (liveMatchDetail.teamBScore!!.innings.isNotEmpty() && liveMatchDetail.currentInning == (liveMatchDetail.teamBScore!!.innings[0] as Inning).inning) {
                findViewById<TextView>(R.id.tvTeamBOvers).text =
                    "(${liveMatchDetail.teamBScore!!.oversPlayed})"

                findViewById<TextView>(R.id.tvTeamBScore).setTextColor(
                    ContextCompat.getColor(this, R.color.green_background_color)
                )
                runText = (liveMatchDetail.teamBScore!!.innings[0] as Inning).totalRun.toString()
                oversText = (liveMatchDetail.teamBScore!!.innings[0] as Inning).oversPlayed.toString()

                if ((liveMatchDetail.teamBScore!!.innings[0] as Inning).revisedTarget!! > 0) {
                    targetText =
                        (liveMatchDetail.teamAScore!!.innings[0] as Inning).revisedTarget.toString()
                } else
                    targetText =
                        ((liveMatchDetail.teamAScore!!.innings[0] as Inning).totalRun!! + 1).toString()

                if (!Utils.isEmptyString((liveMatchDetail.teamBScore!!.innings[0] as Inning).revisedOvers.toString()) && ((liveMatchDetail.teamBScore!!.innings[0] as Inning).revisedOvers == null || (liveMatchDetail.teamBScore!!.innings[0] as Inning).revisedOvers != 0)) {
                    tvOvers = (liveMatchDetail.teamBScore!!.innings[0] as Inning).revisedOvers.toString()
                }

                rrText = (liveMatchDetail.teamBScore!!.innings[0] as Inning).summary!!.rr.toString()
                rrrText = liveMatchDetail.rrr!!
                findViewById<TextView>(R.id.tvMatchSummury).text = liveMatchDetail.matchSummary
                updateTargetScore(runText, oversText, targetText, rrText, rrrText, tvOvers)
                return
            }

            // Neither team's first innings is current, so both overs labels are cleared and no
            // score stays highlighted.
            findViewById<TextView>(R.id.tvTeamAOvers).text = ""
            findViewById<TextView>(R.id.tvTeamBOvers).text = ""

        } else {
            // Scores are reset to white and overs cleared before the loops below, so a team that
            // is not batting keeps no highlight from an earlier refresh.
            findViewById<TextView>(R.id.tvTeamAScore).text = liveMatchDetail.teamAScore!!.summary
            findViewById<TextView>(R.id.tvTeamBScore).text = liveMatchDetail.teamBScore!!.summary

            findViewById<TextView>(R.id.tvTeamBScore).setTextColor(
                ContextCompat.getColor(this, R.color.white)
            )
            findViewById<TextView>(R.id.tvTeamAScore).setTextColor(
                ContextCompat.getColor(this, R.color.white)
            )

            findViewById<TextView>(R.id.tvTeamAOvers).text = ""
            findViewById<TextView>(R.id.tvTeamBOvers).text = ""

            val teamAScore = liveMatchDetail.teamAScore!!
            teamAScore.apply {
                // Only the first innings matching currentInning is shown for each team, then the
                // loop stops.
                for (tmpScr in innings) {
                    if (liveMatchDetail.currentInning == (tmpScr as Inning).inning) {
                        findViewById<TextView>(R.id.tvTeamAOvers).text = "(${tmpScr.oversPlayed})"
                        findViewById<TextView>(R.id.tvTeamAScore).setTextColor(
                            ContextCompat.getColor(this@LiveMatchInsightsActivityKt, R.color.green_background_color)
                        )
                        break
                    }
                }
            }

            val teamBScore = liveMatchDetail.teamBScore!!
            teamBScore.apply {
                for (tmpScr in innings) {
                    if (liveMatchDetail.currentInning == (tmpScr as Inning).inning) {
                        findViewById<TextView>(R.id.tvTeamBOvers).text = "(${tmpScr.oversPlayed})"
                        findViewById<TextView>(R.id.tvTeamBScore).setTextColor(
                            ContextCompat.getColor(this@LiveMatchInsightsActivityKt, R.color.green_background_color)
                        )
                        break
                    }
                }
            }
        }
        // The target line gets empty run, over, target and rate values when no single-innings
        // chase is in progress. tvOvers still carries the scheduled overs, or "" when there are
        // none.
        runText = ""
        oversText = ""
        targetText = ""
        rrText = ""
        rrrText = ""
        findViewById<TextView>(R.id.tvMatchSummury).text = liveMatchDetail.matchSummary

        updateTargetScore(runText, oversText, targetText, rrText, rrrText, tvOvers)
    }

}
