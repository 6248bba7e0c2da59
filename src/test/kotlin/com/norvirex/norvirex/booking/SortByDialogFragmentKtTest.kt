/*
 * Shows the sort dialog over a host activity that records every choice the dialog reports through
 * SortByListener. showDialog passes a title, the preselected value and two options as arguments.
 * It then runs the pending transaction so that the dialog's view exists at once. rows lays out the
 * list so that its child rows are created. One test checks that a tapped option other than the
 * preselected one is reported on Done. The other checks that tapping the preselected option
 * reports null.
 */
package com.norvirex.norvirex.booking

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.TitleValueModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

/** A host screen, as the dialog's callers are: it hears the chosen sort option. */
class SortHostActivity : AppCompatActivity(), SortByDialogFragmentKt.SortByListener {
    /**
     * Every callback is appended, so a test can check both the value and that exactly one report
     * came.
     */
    val chosen = mutableListOf<TitleValueModel?>()
    override fun onSortByFilter(model: TitleValueModel?) {
        chosen.add(model)
    }
}

class SortByDialogFragmentKtTest : AppTest() {

    private fun showDialog(): Pair<SortHostActivity, SortByDialogFragmentKt> {
        val host = Robolectric.buildActivity(SortHostActivity::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        val dialog = SortByDialogFragmentKt.newInstance()
        dialog.arguments = Bundle().apply {
            putString("dialog_title", "Sort by")
            putString("selectedFilter", "distance")
            putParcelableArrayList("filter_data_list", arrayListOf(TitleValueModel("Distance", "distance"), TitleValueModel("Rating", "rating")))
        }
        dialog.show(host.supportFragmentManager, "sort")
        // Runs the show transaction now, so requireView() works straight after.
        host.supportFragmentManager.executePendingTransactions()
        return host to dialog
    }

    /**
     * Measuring and laying out at 1000 by 2000 makes the RecyclerView create its child rows;
     * without layout there are no children to click.
     */
    private fun rows(dialog: SortByDialogFragmentKt): RecyclerView =
        dialog.requireView().findViewById<RecyclerView>(R.id.rvFilters).apply { measure(0, 0); layout(0, 0, 1000, 2000) }

    @Test
    fun aTappedOptionIsReportedOnDone() {
        val (host, dialog) = showDialog()
        assertEquals("Sort by", dialog.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        val list = eventually { rows(dialog).also { it.getChildAt(1)!! } }
        assertEquals("Rating", list.getChildAt(1).findViewById<TextView>(R.id.tvName).text.toString())
        list.getChildAt(1).performClick()
        dialog.requireView().findViewById<Button>(R.id.btnDone).performClick()
        assertEquals(listOf("rating"), host.chosen.map { it?.value })
    }

    @Test
    fun tappingTheHighlightedOptionClearsTheChoice() {
        val (host, dialog) = showDialog()
        val list = eventually { rows(dialog).also { it.getChildAt(0)!! } }
        // Row 0 is Distance, whose value equals selectedFilter, so this tap deselects it and Done
        // reports null.
        list.getChildAt(0).performClick()
        dialog.requireView().findViewById<Button>(R.id.btnDone).performClick()
        assertEquals(1, host.chosen.size)
        assertNull(host.chosen.single())
    }
}
