/*
 * Asks the server for the signed-in user's teams, sending the device's id and the access token,
 * and hands that call to the base list's load under the key get_my_teams.
 */
package com.norvirex.norvirex.matches

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.association.ServerListFragment

/** The signed-in user's teams from the server. */
class MyTeamsFragment : ServerListFragment("name") {

    fun setTeamsData(isSelection: Boolean) {
        load("get_my_teams", NorviRex.apiClient.getMyTeams(Utils.udid(requireContext()), NorviRex.getApp().accessToken))
    }
}
