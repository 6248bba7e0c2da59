/*
 * Checks the screen that draws a player's wickets per dismissal type as a pie chart. The first
 * test stubs a reply split into "all", "lhb" and "rhb" lists and opens the screen with player,
 * team and name extras. It then reads the slices, picks the second filter option and expects the
 * chart and total redrawn from the "lhb" list. The second test hands the list in through the
 * intent and expects it drawn without any request.
 */
package com.norvirex.norvirex.insights

import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.OutTypeGraph
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlayerTypesOfWicketsActivityKtTest : AppTest() {
    /**
     * Reads the chart's single data set as ordered label-to-value pairs. The cast fails if the
     * chart has no data yet, so callers that run before the reply arrives wrap it in eventually.
     */
    private fun slices(activity: PlayerTypesOfWicketsActivityKt) =
        (activity.findViewById<PieChart>(R.id.chartTypeOfWicket).data as PieData).dataSet.values.map { it.label to it.value }

    @Test
    fun showsTheBowlersWicketsByTypeAndFiltersThemByTheBattersHand() {
        StubServer.answer("getBowlerTypesOfWicketsData", """{
            "all": [{"dismisstype_type": "Bowled", "total_wickets": 3}, {"dismisstype_type": "Caught", "total_wickets": 5},
                    {"dismisstype_type": "Run out", "total_wickets": 0}],
            "lhb": [{"dismisstype_type": "Caught", "total_wickets": 2}], "rhb": []}""")
        val activity = open(PlayerTypesOfWicketsActivityKt::class.java,
            Intent().putExtra("playerId", 41).putExtra("teamId", 5).putExtra("playerName", "R. Sharma"))

        // Three entries come back but only two slices are expected, so the zero-wicket entry must
        // not become a slice.
        eventually { assertEquals(listOf("Bowled" to 3f, "Caught" to 5f), slices(activity)) }
        // The leading-space total " 8" is the sum of the shown wickets, 3 + 5.
        assertTrue(shownTexts(activity).containsAll(listOf("R. Sharma", " 8", "Bowled", "Caught")))
        // The team id goes in as an Int extra 5 and must reach the request as the team_id
        // parameter "5".
        assertEquals("5", StubServer.requestsTo("getBowlerTypesOfWicketsData").single().param("team_id"))

        eventually { (activity.findViewById<View>(R.id.txtCount).parent as View).performClick() }
        val dialog = eventually { activity.supportFragmentManager.findFragmentByTag("fragment_alert") as DialogFragment }
        val options = dialog.requireView().findViewById<ListView>(R.id.listFilter)
        // Position 1 of the filter list is expected to select the "lhb" list, whose only entry is
        // two catches.
        options.performItemClick(options.getChildAt(1), 1, 1)

        eventually { assertEquals(listOf("Caught" to 2f), slices(activity)) }
        // The total is recomputed from the filtered list, so it drops from " 8" to " 2".
        assertEquals(" 2", activity.findViewById<com.norvirex.android.view.TextView>(R.id.tvTypeOfWicketTotalWickets).text)
    }

    @Test
    fun aGivenListIsDrawnWithoutAskingTheServer() {
        val given = arrayListOf(OutTypeGraph().apply { dismisstypeType = "LBW"; totalWickets = 4 })
        val activity = open(PlayerTypesOfWicketsActivityKt::class.java,
            Intent().putExtra("playerId", 41).putParcelableArrayListExtra("filter_data_list", given))
        assertEquals(listOf("LBW" to 4f), slices(activity))
        // A given filter_data_list must stop the screen from calling the server at all.
        assertEquals(0, StubServer.requests.size)
    }
}
