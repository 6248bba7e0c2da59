package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One over of an innings (get_over_commentary): its balls, batsmen and bowlers. */
class OverCommentaryData {
    @SerializedName("over")
    var over: String? = null
    @SerializedName("balls")
    var balls: ArrayList<OverBall>? = null
    @SerializedName("batsmen")
    var batsmen: ArrayList<PlayerDetail>? = null
    @SerializedName("bowlers")
    var bowlers: ArrayList<PlayerDetail>? = null
    var teamId: Int = 0
    var innings: Int = 0
}
