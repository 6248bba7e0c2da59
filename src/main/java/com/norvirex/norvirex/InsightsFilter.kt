package com.norvirex.norvirex

import com.norvirex.norvirex.model.FilterModel

/**
 * A screen that applies what a picker chose (a filter, or a language by its position). A scoring
 * screen also tells whether its match is live, whether the user scores it and which super over it is.
 */
interface InsightsFilter {
    fun onApplyFilter(integer: Int?, type: String?)

    /** The option itself that a filter dialog chose. */
    fun onFilterSelected(filterModel: FilterModel?) {}

    fun isLiveMatch(): Boolean = false

    fun isScorer(): Boolean = false

    fun isSuperOver(): Int = 0
}
