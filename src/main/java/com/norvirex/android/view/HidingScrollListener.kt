package com.norvirex.android.view

import androidx.recyclerview.widget.RecyclerView

/** Tells when a list has scrolled down far enough to hide the views above it, and back up to show them. */
abstract class HidingScrollListener : RecyclerView.OnScrollListener() {
    private var scrolled = 0
    private var shown = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if ((shown && dy > 0) || (!shown && dy < 0)) scrolled += dy
        if (shown && scrolled > THRESHOLD) {
            onHide()
            shown = false
            scrolled = 0
        } else if (!shown && scrolled < -THRESHOLD) {
            onShow()
            shown = true
            scrolled = 0
        }
    }

    abstract fun onHide()

    abstract fun onShow()

    companion object {
        private const val THRESHOLD = 20
    }
}
