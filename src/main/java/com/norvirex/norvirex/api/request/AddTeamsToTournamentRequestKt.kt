package com.norvirex.norvirex.api.request

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

/** The teams ([{"team_id":…, "name":…}]) to add to a tournament, as addTeamsToTournament takes them. */
class AddTeamsToTournamentRequestKt(
    @SerializedName("teams") val teams: JsonArray,
    @SerializedName("tournament_id") val tournamentId: String
)
