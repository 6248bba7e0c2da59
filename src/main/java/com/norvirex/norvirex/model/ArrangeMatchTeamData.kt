package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A team to arrange a match with: its record, recent results ("W", "L"), ball types and whether it is verified. */
class ArrangeMatchTeamData {
    @SerializedName("team_name") var teamName: String? = null
    @SerializedName("logo") var logo: String? = null
    @SerializedName("last_played_match_date") var lastPlayedMatchDate: String? = null
    @SerializedName("matches_played") var matchesPlayed: String? = null
    @SerializedName("won_per") var wonPer: String? = null
    @SerializedName("last_match_stat") var lastMatchStat: List<String>? = null
    @SerializedName("ball_types") var ballTypes: String? = null
    @SerializedName("is_verified") var isVerified: Int = 0
}
