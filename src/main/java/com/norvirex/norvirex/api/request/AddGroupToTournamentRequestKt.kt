package com.norvirex.norvirex.api.request

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

/** A group of a tournament's round and its teams ([{"team_id":…}]); group_id "0" makes a new group. */
class AddGroupToTournamentRequestKt(
    @SerializedName("tournament_id") val tournamentId: Int,
    @SerializedName("round_id") val roundId: Int,
    @SerializedName("group_name") val groupName: String,
    @SerializedName("group_id") val groupId: String,
    @SerializedName("teams") val teams: JsonArray
)
