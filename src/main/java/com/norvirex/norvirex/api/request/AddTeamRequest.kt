package com.norvirex.norvirex.api.request

import com.google.gson.annotations.SerializedName

/** A new team (name and city), added to the tournament when tournamentId is not "0", as addTeam takes it. */
class AddTeamRequest(
    @SerializedName("team_name") val teamName: String,
    @SerializedName("city_id") val cityId: String,
    @SerializedName("tournament_id") val tournamentId: String
)
