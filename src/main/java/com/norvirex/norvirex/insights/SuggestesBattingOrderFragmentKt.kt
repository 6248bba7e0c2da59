package com.norvirex.norvirex.insights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.InsightPlayer
import com.norvirex.norvirex.model.SuggestedBowlingSection
import com.norvirex.norvirex.model.UpcomingMatchDetail

/**
 * One team's page of a batting or bowling order card: the players in order (batting, under the
 * order's titles), or the bowlers under each spell's header (bowling).
 */
class SuggestesBattingOrderFragmentKt : Fragment() {
    private var rows: List<String> = emptyList()
    private var layRows: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_suggested_order, container, false)
        layRows = view.findViewById(R.id.layOrderRows)
        showRows()
        return view
    }

    /** A batting order: players in order, each under its title (the titles' last one for the rest). */
    fun setData(players: List<InsightPlayer>?, titles: List<String>?, teamId: Int, matchDetail: UpcomingMatchDetail?, isActualOrder: Boolean) {
        rows = players.orEmpty().mapIndexed { i, player ->
            val title = titles?.getOrNull(i) ?: titles?.lastOrNull()
            listOfNotNull("${i + 1}. ${player.playerName}", title, player.stat).joinToString("  ·  ")
        }
        showRows()
    }

    /** A bowling order: each spell's header, then its bowlers (or the note that it has none). */
    fun setDataBowlingData(sections: List<SuggestedBowlingSection>?) {
        rows = sections.orEmpty().map { if (it.isHeader) it.header.orEmpty() else "   " + it.data?.playerName.orEmpty() }
        showRows()
    }

    private fun showRows() {
        val container = layRows ?: return
        container.removeAllViews()
        for (row in rows) {
            container.addView(TextView(container.context).apply { text = row; setPadding(8, 8, 8, 8) })
        }
    }
}
