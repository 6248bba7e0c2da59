package com.norvirex.norvirex

import com.norvirex.norvirex.model.FilterModel

/** A screen whose insights a filter dialog filters: it hears the chosen option. */
interface InsightsFilter {
    /** The option at index filter of the list of the given filter type was chosen. */
    fun onApplyFilter(filter: Int?, type: String?) {}

    fun onFilterSelected(filterModel: FilterModel?) {}
}
