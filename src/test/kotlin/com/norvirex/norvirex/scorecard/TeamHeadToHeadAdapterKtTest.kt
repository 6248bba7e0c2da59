/*
 * Binds two head-to-head stats into a list and reads the rows back. Titles with HTML markup are
 * shown as plain text, and each team's figure is rounded to a whole number, so 142.5 reads 143 and
 * 138.4 reads 138.
 */
package com.norvirex.norvirex.scorecard

import android.widget.TextView
import com.norvirex.norvirex.ListPartTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.TeamHeadToHeadStat
import org.junit.Assert.assertEquals
import org.junit.Test

/** The head-to-head rows (no screen of this checkout shows them): title and each team's rounded figure. */
class TeamHeadToHeadAdapterKtTest : ListPartTest() {
    private fun stat(title: String, a: Double, b: Double) = TeamHeadToHeadStat().apply { this.title = title; teamAStats = a; teamBStats = b }

    @Test
    fun rowsShowTheTitleAndBothTeamsRoundedFigures() {
        val list = show(TeamHeadToHeadAdapterKt(mutableListOf(stat("Matches <b>won</b>", 3.0, 2.0), stat("Average score", 142.5, 138.4))))
        // Row 1 holds the second stat, since rows follow the order the list was given in.
        val row = list.getChildAt(1)
        assertEquals(listOf("Average score", "143", "138"),
            listOf(R.id.tvTitle, R.id.tvTeamAStat, R.id.tvTeamBStat).map { row.findViewById<TextView>(it).text.toString() })
        assertEquals("Matches won", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
