package com.norvirex.norvirex.shots

import android.view.View

/** A tap on a view inside a row of a video list (player, download, unlock). */
interface OnItemChildClickListener {
    fun onItemChildClick(view: View, position: Int)
}
