package com.norvirex.android.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spacing around a list's items (in pixels); the last of the count items gets no right spacing. */
class ItemDecorator(private val left: Int, private val right: Int, private val top: Int, private val bottom: Int, private val count: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val last = parent.getChildAdapterPosition(view) == count - 1
        outRect.set(left, top, if (last) 0 else right, bottom)
    }
}
