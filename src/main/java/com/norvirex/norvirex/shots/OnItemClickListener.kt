package com.norvirex.norvirex.shots

/** A tap on a row of a video list. */
interface OnItemClickListener {
    fun onItemClick(position: Int)
}
