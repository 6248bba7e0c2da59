package com.norvirex.norvirex.filter

import com.norvirex.norvirex.model.FilterModel

/** A tab of the player/team filter; in the collapsible form, a titled list with a search field. */
class FilterPlayerTeamFragment : FilterCommonFragment() {
    companion object {
        fun newInstance(list: ArrayList<FilterModel>, title: String? = null, note: String? = null, layoutType: Int? = null) =
            FilterPlayerTeamFragment().apply {
                this.list = list
                this.title = title
                this.layoutType = layoutType
            }
    }
}
