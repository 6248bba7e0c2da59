package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A player in an insight list (top batsmen, bowlers to attack, a batting order …) with the figure shown for them. */
class InsightPlayer {
    @SerializedName("player_id")
    var playerId: Int = 0
    @SerializedName("player_name")
    var playerName: String? = null
    @SerializedName("profile_photo")
    var profilePhoto: String? = null
    @SerializedName("stat")
    var stat: String? = null
}

/** A list of players for each team. */
class InsightTeamPlayers {
    @SerializedName("team_a")
    var teamA: ArrayList<InsightPlayer>? = null
    @SerializedName("team_b")
    var teamB: ArrayList<InsightPlayer>? = null
}
