package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A suggested bowler (or, with id -1, the note that there is none for the spell). */
class SuggestedBowlingOrderData(
    @SerializedName("player_name") var playerName: String? = null,
    @SerializedName("player_id") var playerId: Int = 0,
) {
    @SerializedName("overs")
    var overs: String? = null
}
