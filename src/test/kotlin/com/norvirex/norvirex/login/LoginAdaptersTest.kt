/*
 * Checks three login-area list adapters outside any real screen. Before each test the search
 * activity is opened only to host a list. show builds a RecyclerView around an adapter, records
 * row taps in taps and makes the list the content view. It also waits until both rows exist. text
 * and shown read a view inside one laid-out row.
 */
package com.norvirex.norvirex.login

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.GlobalSearchActivityV1
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ArrangeMatchTeamData
import com.norvirex.norvirex.model.PlayerHighlight
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The login area's list parts that no screen of this checkout shows: two rows each, and a tap. */
class LoginAdaptersTest : AppTest() {
    /**
     * Replaced in every test by host; only its Context and window are used.
     */
    private lateinit var activity: Activity
    /**
     * Row taps recorded as "row N". JUnit creates a new instance per test, so the list starts
     * empty each time.
     */
    private val taps = ArrayList<String>()

    @Before
    fun host() {
        activity = open(GlobalSearchActivityV1::class.java)
    }

    /**
     * Every adapter here is given exactly two items, so the check for two children also shows that
     * the list has bound its rows.
     */
    private fun show(adapter: BaseQuickAdapter<*, *>): RecyclerView {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        // The listener reports only the tapped position, so a tap check proves that the row
        // reaches the adapter's item click.
        list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                taps.add("row $position")
            }
        })
        // -1 is MATCH_PARENT for both sides, so the list fills the window and lays out both rows.
        activity.setContentView(list, FrameLayout.LayoutParams(-1, -1))
        eventually { assertEquals(2, list.childCount) }
        return list
    }

    /**
     * Reads from a laid-out child view, which is valid only for rows that show() found.
     */
    private fun RecyclerView.text(row: Int, id: Int) = getChildAt(row).findViewById<TextView>(id).text.toString()

    private fun RecyclerView.shown(row: Int, id: Int) = getChildAt(row).findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun teamsToPlayShowTheirRecordResultsBallTypesAndBadge() {
        // The first team fills every field; the second lacks the date, last results and verified
        // flag, so its badge is expected hidden.
        val teams = Gson().fromJson("""[{"team_name": "Royals", "last_played_match_date": "2024-03-09T10:00:00", "matches_played": "12",
            "won_per": "58", "last_match_stat": ["W", "l", "D", "W"], "ball_types": "TENNIS,LEATHER", "is_verified": 1},
            {"team_name": "Strikers", "matches_played": "3", "won_per": "0", "ball_types": "OTHER"}]""", Array<ArrangeMatchTeamData>::class.java)
        val list = show(ArrangeMatchTeamListAdapter(R.layout.raw_arrange_match_team, ArrayList(teams.toList())))
        assertEquals("Last played on 09 Mar, 2024", list.text(0, R.id.tvSinceDate))
        assertEquals("Won: 58%", list.text(0, R.id.txt_player_won))
        // From ["W","l","D","W"] the expected text is "W L W ": the lowercase l is shown as L, D
        // is left out and each shown letter is followed by a space.
        assertEquals("W L W ", list.text(0, R.id.txt_player_lost))
        // The comma-separated ball_types turn on one icon per listed type; OTHER is not listed for
        // the first team.
        assertEquals(listOf(true, true, false), listOf(R.id.ivTennis, R.id.ivLeather, R.id.ivOther).map { list.shown(0, it) })
        assertEquals(listOf(true, false), listOf(0, 1).map { list.shown(it, R.id.ivVerifiedTag) })
        list.getChildAt(1).performClick()
        assertEquals(listOf("row 1"), taps)
    }

    @Test
    fun performanceRowsShowEachHeadersValueAndMarkTheHeaderRow() {
        val headers = arrayListOf("Runs", "Balls")
        // The first row's values equal the header names; that row is treated as the header row.
        val rows = arrayListOf(hashMapOf("Runs" to "Runs", "Balls" to "Balls"), hashMapOf("Runs" to "54", "Balls" to "38"))
        val list = show(PerformanceByMatchInningAdapterTopKt(R.layout.raw_performance_by_match_inning, headers, rows))
        // Each row holds its own inner list of cells, which needs its own measure and layout
        // before its holders exist.
        val cells = list.getChildAt(1).findViewById<RecyclerView>(R.id.recyclerView)
        cells.measure(0, 0); cells.layout(0, 0, 1080, 200)
        // Cells follow the order of the headers list, not the map's order.
        assertEquals(listOf("54", "38"), (0 until 2).map { cells.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString() })
        val header = list.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView)
        header.measure(0, 0); header.layout(0, 0, 1080, 200)
        // Cells in the header row use color_72797f.
        assertEquals(activity.getColor(R.color.color_72797f),
            header.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTitle).currentTextColor)
        list.getChildAt(0).performClick()
        assertEquals(listOf("row 0"), taps)
    }

    @Test
    fun highlightsNameTheMatchAndShowALockWhenLocked() {
        val highlights = Gson().fromJson("""[{"summary": "54 (38)", "opponent_team": "Strikers", "match_date": "2024-03-09T10:00:00"},
            {"summary": "3/21", "opponent_team": "Royals", "match_date": "2024-04-01T10:00:00"}]""", Array<PlayerHighlight>::class.java)
        // The last argument true marks the highlights as locked, so each row shows the lock icon.
        val list = show(PlayerHighlightAdapterKt(activity, R.layout.raw_player_highlight, highlights.toMutableList(), true))
        // The title is summary, " vs ", the opponent, then the match date as day-month-year joined
        // by dashes.
        assertEquals("3/21 vs Royals 01-04-2024", list.text(1, R.id.tvTitle))
        assertEquals(R.drawable.ic_lock_white, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.ivPlay).drawable).createdFromResId)
        list.getChildAt(0).performClick()
        assertEquals(listOf("row 0"), taps)
    }
}
