package com.norvirex.norvirex

/**
 * A screen that hears the choice made in a filter or option dialog (FilterDialogFragmentKt):
 * the chosen option's index and the dialog's filter type. A scoring screen also tells the
 * dialogs whether its match is live, whether the user scores it and which super over it is.
 */
interface InsightsFilter {
    fun onApplyFilter(filter: Int?, type: String?)

    fun isLiveMatch(): Boolean = false

    fun isScorer(): Boolean = false

    fun isSuperOver(): Int = 0
}
