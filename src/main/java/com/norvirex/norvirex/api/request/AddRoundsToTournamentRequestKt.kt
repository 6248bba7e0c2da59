package com.norvirex.norvirex.api.request

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

/** The rounds ([{"round_id":…}]) to add to a tournament, as addTournamentRound takes them. */
class AddRoundsToTournamentRequestKt(
    @SerializedName("rounds") val rounds: JsonArray,
    @SerializedName("tournament_id") val tournamentId: String
)
