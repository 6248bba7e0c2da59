package com.norvirex.norvirex.tournament

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.api.GlobalConstant
import com.norvirex.norvirex.association.ServerListFragment

/** News headlines from the server. */
class TournamentNewsFragment : ServerListFragment("title") {

    /** Lists the news of this app's association. */
    fun setAssociationNewsData(isAssociation: Boolean) {
        load("get_association_news", NorviRex.apiClient.getAssociationNews(
            Utils.udid(requireContext()), NorviRex.getApp().accessToken, GlobalConstant.ASSOCIATION_ID.toString()))
    }
}
