package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** The suggested (or actual) batting order of both teams; isExpand: the whole list is shown. */
class SuggestedBattingOrder {
    @SerializedName("graph_config")
    var graphConfig: GraphConfig? = null
    @SerializedName("match_info")
    var matchInfo: InsightMatchInfo? = null
    @SerializedName("graph_data")
    var graphDataSuggestedBatting: InsightTeamPlayers? = null
    var isExpand = false
}
