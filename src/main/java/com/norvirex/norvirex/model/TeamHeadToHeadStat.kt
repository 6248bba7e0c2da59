package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One head-to-head figure of two teams (e.g. matches won): its title (HTML) and each team's value. */
class TeamHeadToHeadStat {
    @SerializedName("title") var title: String? = null
    @SerializedName("team_a_stats") var teamAStats: Double? = null
    @SerializedName("team_b_stats") var teamBStats: Double? = null
}
