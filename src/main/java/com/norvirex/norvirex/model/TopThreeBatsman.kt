package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A player-list insight (top batsmen or bowlers, attacking batsmen, bowlers to attack, analyses) for both teams. */
class TopThreeBatsman {
    @SerializedName("graph_config")
    var graphConfig: GraphConfig? = null
    @SerializedName("match_info")
    var matchInfo: InsightMatchInfo? = null
    @SerializedName("graph_data")
    var graphDataBestBatsman: InsightTeamPlayers? = null
}
