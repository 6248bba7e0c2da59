/*
 * Each test hands one tournament adapter two items through the base class's show, reads the bound
 * rows and taps them. taps records each reported click as "row N" or as the view id name followed
 * by N. Where a row is highlighted, the test calls the adapter's selection method itself after the
 * tap and then idles the main looper, so the rows rebind before their ticks are checked.
 */
package com.norvirex.norvirex.tournament

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.norvirex.norvirex.ListPartTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.GalleryModelKt
import com.norvirex.norvirex.model.GroupsModelKt
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.YourAppVideoModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The tournament's list parts that no screen of this checkout shows: two rows each, and a tap. */
class TournamentAdaptersTest : ListPartTest() {

    /**
     * Players are built from JSON holding only the three keys these rows display.
     */
    private fun player(name: String, team: String, award: String) = Player(JSONObject()
        .put("player_name", name).put("team_name", team).put("award_text", award))

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun awardsRowsShowThePlayerAndHighlightTheChosenOne() {
        // Captured through also, so the test can call the adapter after show has returned only the
        // list.
        lateinit var adapter: TournamentAddMoreAwardsAdapterKt
        val list = show(TournamentAddMoreAwardsAdapterKt(R.layout.raw_tournament_award_player,
            listOf(player("Virat", "Lions", ""), player("Rohit", "Tigers", "")), activity).also { adapter = it })
        // The awards row prefixes the team with "Team "; the heroes row below uses "Team: ".
        assertEquals("Team Tigers", text(list.getChildAt(1), R.id.tvTeamName))
        list.getChildAt(1).performClick()
        // The tap is only reported; the selection comes from calling setPlayerSelect with the
        // tapped position.
        adapter.setPlayerSelect(1)
        idle()
        assertEquals(listOf("row 1"), taps)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.imgSelected).visibility)
        // Only the selected position shows imgSelected, and the other row hides it.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.imgSelected).visibility)
    }

    @Test
    fun heroesRowsShowTheAwardAndReportEditAndDelete() {
        val list = show(TournamentHeroesChangeAdapterKt(R.layout.raw_tournament_hero,
            listOf(player("Virat", "Lions", "Player of the series"), player("Bumrah", "Tigers", "Best bowler")),
            activity))
        // The hero row puts the award text in the title slot, above the player and team.
        assertEquals(listOf("Best bowler", "Bumrah", "Team: Tigers"),
            listOf(R.id.tvHeroesTitle, R.id.tvPlayerName, R.id.tvTeamName).map { text(list.getChildAt(1), it) })
        list.getChildAt(0).findViewById<View>(R.id.ivEdit).performClick()
        list.getChildAt(1).findViewById<View>(R.id.ivDelete).performClick()
        // The edit and delete icons report their own view name with the row position, not a plain
        // row tap.
        assertEquals(listOf("ivEdit 0", "ivDelete 1"), taps)
    }

    @Test
    fun galleryRowsHighlightTheTappedPhoto() {
        lateinit var adapter: TournamentGalleryAdapterKt
        val photos = listOf(GalleryModelKt("a.jpg"), GalleryModelKt("b.jpg"))
        val list = show(TournamentGalleryAdapterKt(R.layout.raw_tournament_gallery, photos,
            activity, false).also { adapter = it })
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.imgSelected).visibility)
        list.getChildAt(1).performClick()
        adapter.onRoundClick(1, photos[1])
        idle()
        assertEquals(listOf("row 1"), taps)
        // Selecting photo 1 clears photo 0, so one photo is highlighted at a time. The flag lives
        // on the model objects.
        assertTrue(photos[1].isSelected)
        assertFalse(photos[0].isSelected)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.imgSelected).visibility)
    }

    /**
     * Builds fresh models on each call, so selection flags set in one test never carry into
     * another.
     */
    private fun groups() = listOf("Group A", "Group B").map { GroupsModelKt(JSONObject().put("group_name", it)) }

    @Test
    fun roundWiseGroupRowsToggleTheTappedGroup() {
        lateinit var adapter: RoundWiseGroupsAdapterKt
        val groups = groups()
        // With the last argument true the rows are selectable. The test without selection passes
        // false and gets delete taps instead.
        val list = show(RoundWiseGroupsAdapterKt(R.layout.raw_add_rounds, groups, activity, false, true)
            .also { adapter = it })
        assertEquals("Group B", text(list.getChildAt(1), R.id.tvName))
        list.getChildAt(1).performClick()
        adapter.onRoundClick(1, groups[1])
        idle()
        assertEquals(listOf("row 1"), taps)
        assertEquals(listOf(groups[1]), adapter.selectedRounds)
        // A second click on the same group toggles it off: its flag clears and it leaves
        // selectedRounds.
        adapter.onRoundClick(1, groups[1])
        assertEquals(false, groups[1].isSelected)
        assertTrue(adapter.selectedRounds.isEmpty())
    }

    @Test
    fun roundWiseGroupRowsWithoutSelectionReportTheDeleteTap() {
        val list = show(RoundWiseGroupsAdapterKt(R.layout.raw_add_rounds, groups(), activity, false, false))
        // Without selection the ivTick icon reports itself with the row position.
        list.getChildAt(0).findViewById<View>(R.id.ivTick).performClick()
        assertEquals(listOf("ivTick 0"), taps)
    }
}
