package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** Both teams' running totals over by over, with the statements drawn from them. */
class OverWiseRunComparision {
    @SerializedName("graph_config")
    var graphConfig: GraphConfig? = null
    @SerializedName("match_info")
    var matchInfo: InsightMatchInfo? = null
    @SerializedName("graph_data")
    var graphData: ArrayList<MatchGraphData> = ArrayList()
    @SerializedName("statement")
    var statement: ArrayList<String> = ArrayList()
}
