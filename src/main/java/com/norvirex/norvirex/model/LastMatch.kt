/*
 * Gson fills one recent match and keeps scores, overs and figures as server text. The non-null
 * strings start empty, so a missing key reads as empty text.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One recent match of a player or a tournament, with the player's figures in it. */
class LastMatch {
    @SerializedName("match_id") var matchId: Int = 0
    @SerializedName("match_date_time") var matchDateTime: String? = null
    @SerializedName("team_a_name") var teamAName: String = ""
    @SerializedName("team_b_name") var teamBName: String = ""
    @SerializedName("match_result") var matchResult: String = ""
    @SerializedName("win_by") var winBy: String? = null
    @SerializedName("winning_team_name") var winningTeamName: String = ""
    @SerializedName("overs") var overs: String = ""
    @SerializedName("toss_won_team_name") var tossWonTeamName: String? = null
    /**
     * runs, balls, wickets and economy are the player's own figures in this match, and they stay
     * null when absent.
     */
    @SerializedName("runs") var runs: String? = null
    @SerializedName("balls") var balls: String? = null
    @SerializedName("wickets") var wickets: String? = null
    @SerializedName("economy") var economy: String? = null
}
