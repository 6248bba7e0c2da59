package com.norvirex.norvirex

/** A screen that a filter view reports to: the chosen ids, a reset or a close. */
interface ApplyFilter {
    fun onApplyFilter(filterIds: String)
    fun onResetClick()
    fun onCloseClick()
}
