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

/**
 * One team's page of the batsman analysis card: its players with their figures. Its parts (names,
 * wagon wheel, pace against spin, bowling options) are what a share image is made of.
 */
open class MatchBatsmanAnalysisFragmentKt : Fragment() {
    private var players: List<InsightPlayer> = emptyList()
    var playerNameView: View? = null
    var wagonView: View? = null
    var spaceVsSpinView: View? = null
    var bowlingOptionView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_match_player_analysis, container, false)
        playerNameView = view.findViewById(R.id.layAnalysisPlayers)
        wagonView = view.findViewById(R.id.viewAnalysisWagon)
        spaceVsSpinView = view.findViewById(R.id.layAnalysisSpaceVsSpin)
        bowlingOptionView = view.findViewById(R.id.layAnalysisBowlingOption)
        showPlayers()
        return view
    }

    /** The team's players of a match, with their figures. */
    fun setData(players: List<InsightPlayer>, matchId: Int, teamId: Int) {
        this.players = players
        showPlayers()
    }

    private fun showPlayers() {
        val container = playerNameView as? LinearLayout ?: return
        container.removeAllViews()
        for (player in players) {
            container.addView(TextView(container.context).apply {
                text = listOfNotNull(player.playerName, player.stat).joinToString("  ")
                setPadding(8, 8, 8, 8)
            })
        }
    }
}
