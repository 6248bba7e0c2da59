/*
 * Binds TrendingSearchAdapterKt, with the raw_trending_search layout and two TitleValueModel
 * items, to a RecyclerView used as a ScoreBoardActivity's content. It checks that both rows are
 * laid out and that the second row's tvSearchKey shows the second item's text.
 */
package com.norvirex.norvirex

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.model.TitleValueModel
import com.norvirex.norvirex.scorecard.ScoreBoardActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class TrendingSearchAdapterKtTest : AppTest() {

    @Test
    fun showsEachSearchKey() {
        val activity = open(ScoreBoardActivity::class.java)
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = TrendingSearchAdapterKt(R.layout.raw_trending_search,
            arrayListOf(TitleValueModel().apply { text = "Ravi" }, TitleValueModel().apply { text = "Lions XI" }))
        // Both -1 arguments are MATCH_PARENT, which gives the list a size so its rows get laid
        // out. eventually then waits for that layout pass.
        activity.setContentView(list, FrameLayout.LayoutParams(-1, -1))

        eventually { assertEquals(2, list.childCount) }
        assertEquals("Lions XI", list.getChildAt(1).findViewById<TextView>(R.id.tvSearchKey).text.toString())
    }
}
