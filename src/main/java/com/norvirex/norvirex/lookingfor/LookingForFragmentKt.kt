package com.norvirex.norvirex.lookingfor

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.home.ExploreListFragment

/** The Explore home's looking-for page: the posts of who looks for a team, player or match, as filtered. */
class LookingForFragmentKt : ExploreListFragment() {

    @Suppress("UNUSED_PARAMETER")
    fun setData(cityIds: String?, typeId: String?, ballTypes: String?, isRefresh: Boolean, isFilterApplied: Boolean) {
        load("getLookingForPosts", NorviRex.apiClient.getLookingForPosts(Utils.udid(NorviRex.getApp()), NorviRex.getApp().accessToken,
            cityIds, typeId, ballTypes)) { it.optString("title") + "\n" + it.optString("city_name") }
    }

    fun setSpannedTextForFilter(title: String, city: String) = setSpannedTextForFilter("$title $city")
}
