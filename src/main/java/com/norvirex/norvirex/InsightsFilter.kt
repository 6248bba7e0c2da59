package com.norvirex.norvirex

/** A screen that applies what a picker chose (a filter, or a language by its position). */
interface InsightsFilter {
    fun onApplyFilter(integer: Int?, type: String?)
}
