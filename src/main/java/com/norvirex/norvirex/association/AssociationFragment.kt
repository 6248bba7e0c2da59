package com.norvirex.norvirex.association

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex

/** A list of associations (clubs, leagues) from the server. */
class AssociationFragment : ServerListFragment("name") {

    /** Lists the associations of one category (4: cricket clubs). */
    fun setAssociationCategory(category: Int) {
        load("get_associations", NorviRex.apiClient.getAssociations(
            Utils.udid(requireContext()), NorviRex.getApp().accessToken, category, null))
    }

    /** Lists the child associations (leagues) of [associationId]. */
    fun setChildAssociationList(isChild: Boolean, associationId: String) {
        load("get_associations", NorviRex.apiClient.getAssociations(
            Utils.udid(requireContext()), NorviRex.getApp().accessToken, null, associationId))
    }
}
