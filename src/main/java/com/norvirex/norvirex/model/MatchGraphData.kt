package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A team's running total after an over of an innings. */
class MatchGraphData {
    @SerializedName("team_id")
    var teamId: Int? = null
    @SerializedName("inning")
    var inning: Int = 0
    @SerializedName("over")
    var over: Int = 0
    @SerializedName("total_score")
    var totalScore: Int = 0
}
