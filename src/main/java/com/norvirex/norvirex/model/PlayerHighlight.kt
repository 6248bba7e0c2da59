/*
 * Holds one highlight clip that Gson fills from the server; PlayerHighlightVideo is an alias for
 * this same class.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One highlight video of a player in a match (get_player_highlight). */
class PlayerHighlight {
    /**
     * Every property has a default, so Kotlin gives the class a no-argument constructor, and Gson
     * leaves matchId at 0 and the rest null when their keys are absent.
     */
    @SerializedName("match_id")
    var matchId: Int = 0
    @SerializedName("type")
    var type: String? = null
    @SerializedName("ball")
    var ball: String? = null
    @SerializedName("commentary")
    var commentary: String? = null
    @SerializedName("video_url")
    var videoUrl: String? = null
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null
    @SerializedName("match_date")
    var matchDate: String? = null
    @SerializedName("opponent_team")
    var opponentTeam: String? = null
    @SerializedName("player_name")
    var playerName: String? = null
    @SerializedName("summary")
    var summary: String? = null
}
