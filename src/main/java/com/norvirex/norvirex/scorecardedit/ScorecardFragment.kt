/*
 * Reads the stored figures of one innings straight from the local database when the view is
 * created. It lays them out as plain text lines in a vertical list, so the lines show the database
 * as it was at that moment.
 */
package com.norvirex.norvirex.scorecardedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R

/**
 * One innings' scorecard ("extra_match_innings") of the match ("match_id") as the local database
 * holds it: the total, then each batsman's runs and balls, then each bowler's figures.
 */
class ScorecardFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws if the fragment was created without arguments.
        val matchId = requireArguments().getInt("match_id")
        val inning = requireArguments().getInt("extra_match_innings")
        val db = NorviRex.getApp().database
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val line = { text: String -> list.addView(TextView(requireContext()).apply { this.text = text }) }
        // Score rows of other innings are skipped, and each row that matches this innings adds its
        // own total line.
        db.getScoreDataOfMatchDetail(matchId).filter { it.inning == inning }.forEach {
            val score = it.contentValues
            line(getString(R.string.innings_total, inning, score.getAsString("total_run"), score.getAsString("total_wicket"), score.getAsString("overs_played")))
        }
        val batting = db.getSyncDataOfMatchPlayerBat(matchId, inning)
        for (i in 0 until batting.length()) {
            val row = batting.getJSONObject(i)
            line(getString(R.string.batsman_score, db.getPlayerName(row.optInt("fk_playerID")), row.optInt("run"), row.optInt("ball")))
        }
        val bowling = db.getSyncDataOfMatchPlayerBowl(matchId, inning)
        for (i in 0 until bowling.length()) {
            val row = bowling.getJSONObject(i)
            val balls = row.optInt("balls")
            // Balls are printed in overs notation, so 23 balls show as 3.5 (three overs and five
            // balls).
            line(getString(R.string.bowler_figures, db.getPlayerName(row.optInt("fk_playerID")), "${balls / 6}.${balls % 6}", row.optInt("run"), row.optInt("wickets")))
        }
        return list
    }
}
