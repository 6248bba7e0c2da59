package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One recent match of a team: the opponent, the team's score and the result. */
class TeamLastMatches {
    @SerializedName("match_id") var matchId: Int = 0
    @SerializedName("match_date_time") var matchDateTime: String? = null
    @SerializedName("opponent_team_name") var opponentTeamName: String? = null
    @SerializedName("overs") var overs: String = ""
    @SerializedName("score") var score: String? = null
    @SerializedName("winning_team_id") var winningTeamId: String? = null
    @SerializedName("match_result") var matchResult: String? = null
}
