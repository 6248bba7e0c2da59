package com.norvirex.norvirex

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import org.junit.Assert.assertEquals
import org.junit.Before

/** Base of the tests of list parts that no screen of this checkout shows: two rows each, and a tap. */
abstract class ListPartTest : AppTest() {
    lateinit var activity: Activity
    val taps = ArrayList<String>()

    @Before
    fun host() {
        activity = open(GlobalSearchActivityV1::class.java)
    }

    /** Shows adapter in a list; taps on rows and row buttons are written to taps. */
    fun show(adapter: BaseQuickAdapter<*, *>): RecyclerView {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                taps.add("row $position")
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                taps.add("${activity.resources.getResourceEntryName(view!!.id)} $position")
            }
        })
        activity.setContentView(list, FrameLayout.LayoutParams(-1, -1))
        eventually { assertEquals(2, list.childCount) }
        return list
    }
}
