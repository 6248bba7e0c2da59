/*
 * Holds one proposed match of an automatic schedule as Gson fills it from the server's keys: start
 * time, both teams, group, city and ground.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One match of a generated schedule, as the server proposes it. */
class AutoScheduleMatchPreview : JsonParcelable() {
    @SerializedName("match_start_time")
    var matchStartTime: String? = null

    @SerializedName("team_a_id")
    var teamAId = 0

    @SerializedName("team_a_name")
    var teamAName: String? = null

    @SerializedName("team_b_id")
    var teamBId = 0

    @SerializedName("team_b_name")
    var teamBName: String? = null

    @SerializedName("group_name")
    var groupName: String? = null

    @SerializedName("city_id")
    var cityId = 0

    @SerializedName("city_name")
    var cityName: String? = null

    @SerializedName("ground_id")
    var groundId = 0

    @SerializedName("ground_name")
    var groundName: String? = null

    companion object {
        @JvmField
        val CREATOR = Creator(AutoScheduleMatchPreview::class.java)
    }
}
