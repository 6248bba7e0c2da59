/*
 * Holds one batsman or bowler entry that Gson fills for an over's batsmen and bowlers lists; the
 * class extends JsonParcelable.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A batsman or bowler of an over in the scorecard. */
class PlayerDetail : JsonParcelable() {
    @SerializedName("player_id")
    var playerId: Int? = null
    @SerializedName("player_name")
    var playerName: String? = null
    @SerializedName("team_id")
    var teamId: Int = 0
    @SerializedName("edited")
    var edited: Boolean = false

    val isEdited: Boolean
        get() = edited

    companion object {
        @JvmField
        val CREATOR = Creator(PlayerDetail::class.java)
    }
}
