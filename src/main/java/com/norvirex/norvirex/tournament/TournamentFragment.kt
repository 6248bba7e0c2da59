/*
 * Loads the tournaments that match the given filter values and labels each row with its
 * tournament_name. The filter help shows only when the host is the Explore home.
 */
package com.norvirex.norvirex.tournament

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.home.ExploreHomeActivityKt
import com.norvirex.norvirex.home.ExploreListFragment

/** The Explore home's tournaments page: all tournaments, as filtered. */
class TournamentFragment : ExploreListFragment() {

    fun setFilterData(cityIds: String?, ballTypes: String?, statusIds: String?, categories: String?, matchFormats: String?) {
        // Each filter argument is passed to the request as given, null included.
        load("getAllTournaments", NorviRex.apiClient.getAllTournaments(Utils.udid(NorviRex.getApp()), NorviRex.getApp().accessToken,
            cityIds, ballTypes, statusIds, categories, matchFormats)) { it.optString("tournament_name") }
    }

    fun displayFilterHelp() {
        (activity as? ExploreHomeActivityKt)?.displayMatchTournamentFilterHelp()
    }
}
