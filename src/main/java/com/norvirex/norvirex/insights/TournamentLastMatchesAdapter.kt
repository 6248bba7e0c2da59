/*
 * Binds one past match per row: the date converted from a timestamp pattern to day/month/two-digit
 * year, the pairing with the winner's name coloured when the match has a result, the result text,
 * the overs cell and the toss winner.
 */
package com.norvirex.norvirex.insights

import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.model.LastMatch
import com.norvirex.stpl.R

/**
 * The row count comes from the same list handed to the base adapter.
 */
class TournamentLastMatchesAdapter(layoutResId: Int, private val lastMatches: List<LastMatch>) : BaseQuickAdapter<LastMatch, BaseViewHolder>(layoutResId, lastMatches) {

    override fun getItemCount(): Int {
        return lastMatches.size
    }

    override fun convert(holder: BaseViewHolder, item: LastMatch) {
        holder.setText(R.id.tvDate, Utils.changeDateformate(item.matchDateTime, "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yy"))
        val tvMatch = holder.getView<TextView>(R.id.tvMatch)

        val matchName = item.teamAName + " vs " + item.teamBName

        // Only a "Resulted" match, in any letter case, shows a winning margin and a highlight; any
        // other result is shown as its own text.
        if (item.matchResult.equals("Resulted", ignoreCase = true)) {
            holder.setText(R.id.tvResult, "Won by " + item.winBy)

            val sb = SpannableString(matchName)

            // Highlight the winning team's name
            val fcs = ForegroundColorSpan(Color.parseColor("#14b393"))
            // Example: "A vs B" with winner "B" gives start 5 and end 6, so only the second name
            // is coloured.
            val winnerStart: Int = matchName.indexOf(item.winningTeamName)
            sb.setSpan(fcs, winnerStart, matchName.indexOf(item.winningTeamName) + item.winningTeamName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            tvMatch.text = sb
        } else {
            holder.setText(R.id.tvResult, item.matchResult)
            tvMatch.text = matchName
        }

        val tvOvers = holder.getView<TextView>(R.id.tvOvers)
        // Overs of "-1" show an underlined, clickable "T". The else branch clears the underline flag
        // because recycled holders may still carry the underline.
        if (item.overs.equals("-1", ignoreCase = true)) {
            holder.setText(R.id.tvOvers, "T")
            // Registers tvOvers so its taps reach the adapter's child click listener.
            holder.addOnClickListener(R.id.tvOvers)

            tvOvers.paintFlags = tvOvers.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        } else {
            tvOvers.paintFlags = tvOvers.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
            holder.setText(R.id.tvOvers, item.overs + "")
        }

        holder.setText(R.id.tvTossWonBy, item.tossWonTeamName)
    }
}
