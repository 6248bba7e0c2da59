/*
 * Fetches matches from getAllMatches, filtered by city, ball type, format and the stored status
 * ids, and labels each row by its two teams.
 */
package com.norvirex.norvirex

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.home.ExploreHomeActivityKt
import com.norvirex.norvirex.home.ExploreListFragment

/** The Explore home's matches page: all matches of the chosen status ("1" until a filter picks one), as filtered. */
class MatchesLiveFragment : ExploreListFragment() {
    private var statusIds: String? = "1"

    @Suppress("UNUSED_PARAMETER")
    fun setData(cityIds: String?, ballTypes: String?, matchFormats: String?, isRefresh: Boolean) {
        // statusIds comes from the field, not a parameter. Each JSON item is titled from team_a
        // and team_b, so "Lions" and "Tigers" give "Lions vs Tigers".
        load("getAllMatches", NorviRex.apiClient.getAllMatches(Utils.udid(NorviRex.getApp()), NorviRex.getApp().accessToken,
            cityIds, ballTypes, matchFormats, statusIds)) { it.optString("team_a") + " vs " + it.optString("team_b") }
    }

    fun setData(cityIds: String?, ballTypes: String?, matchFormats: String?, statusIds: String?) {
        // The field must be set before delegating, since that overload reads it. A null replaces
        // the default "1".
        this.statusIds = statusIds
        setData(cityIds, ballTypes, matchFormats, true)
    }

    fun displayFilterHelp() {
        (activity as? ExploreHomeActivityKt)?.displayMatchTournamentFilterHelp()
    }
}
