/*
 * Two list adapters share one row-binding helper. LastMatchesAdapter shows a player's past
 * matches, with wickets and economy for a bowler and runs (balls) otherwise.
 * TeamLastMatchesAdapter shows a team's past matches with its score and result. Both reformat the
 * match time to dd/MM/yy and pass the overs to showOvers, which turns the value "-1" into a
 * tappable, underlined "T".
 */
package com.norvirex.norvirex.insights

import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.LastMatch

/**
 * A player's recent matches with the player's figures: runs (balls) when batting, wickets and
 * economy when bowling. A Test match's overs show an underlined "T" that can be tapped.
 */
class LastMatchesAdapter(val context: Context, layoutResId: Int, matches: List<LastMatch>, private val isBowler: Boolean) :
    BaseQuickAdapter<LastMatch, BaseViewHolder>(layoutResId, matches) {
    var hasHeaderView = false

    /**
     * hasHeaderView adds one row to the count, so three matches with a header give 4.
     */
    override fun getItemCount() = data.size + if (hasHeaderView) 1 else 0

    override fun convert(holder: BaseViewHolder, item: LastMatch) {
        // The source pattern must match the format of matchDateTime for the short form to be
        // produced.
        holder.setText(R.id.tvDate, Utils.changeDateformate(item.matchDateTime, "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"))
        holder.setText(R.id.tvMatch, item.teamAName + " vs " + item.teamBName)
        showOvers(holder, item.overs)
        if (isBowler) {
            holder.setText(R.id.tvWickets, item.wickets)
            holder.setText(R.id.tvEconomy, item.economy)
        } else {
            holder.setText(R.id.tvRuns, "${item.runs} (${item.balls})")
        }
    }
}

/** A team's recent matches: the opponent, the team's score and the result. */
class TeamLastMatchesAdapter(val teamId: String, layoutResId: Int, matches: List<com.norvirex.norvirex.model.TeamLastMatches>) :
    BaseQuickAdapter<com.norvirex.norvirex.model.TeamLastMatches, BaseViewHolder>(layoutResId, matches) {
    var hasHeaderView = false

    override fun getItemCount() = data.size + if (hasHeaderView) 1 else 0

    override fun convert(holder: BaseViewHolder, item: com.norvirex.norvirex.model.TeamLastMatches) {
        holder.setText(R.id.tvDate, Utils.changeDateformate(item.matchDateTime, "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"))
        holder.setText(R.id.tvMatch, item.opponentTeamName)
        holder.setText(R.id.tvRuns, item.score)
        // "Won" is shown only when the winning team id equals this adapter's teamId; otherwise the
        // server's result text is shown.
        holder.setText(R.id.tvResult, if (item.winningTeamId == teamId) "Won" else item.matchResult)
        showOvers(holder, item.overs)
    }
}

/**
 * Rows are recycled, so the else branch clears the underline that a reused "T" row would otherwise
 * keep. Only "-1" rows register a child click on tvOvers, which reaches the host through the
 * adapter's child-click listener.
 */
private fun showOvers(holder: BaseViewHolder, overs: String) {
    val tvOvers = holder.getView<TextView>(R.id.tvOvers)
    if (overs == "-1") {
        tvOvers.text = "T"
        tvOvers.paintFlags = tvOvers.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        holder.addOnClickListener(R.id.tvOvers)
    } else {
        tvOvers.paintFlags = tvOvers.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        tvOvers.text = overs
    }
}
