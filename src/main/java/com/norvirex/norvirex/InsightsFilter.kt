package com.norvirex.norvirex

import com.norvirex.norvirex.model.FilterModel

/** A screen that applies what a picker chose (a filter, or a language by its position). */
interface InsightsFilter {
    fun onApplyFilter(integer: Int?, type: String?)

    /** The option itself that a filter dialog chose. */
    fun onFilterSelected(filterModel: FilterModel?) {}
}
