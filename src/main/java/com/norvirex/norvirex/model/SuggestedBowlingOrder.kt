package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** The suggested bowling order's card; its graph data (bowlers by key, per team) is read apart. */
class SuggestedBowlingOrder {
    @SerializedName("graph_config")
    var graphConfig: GraphConfig? = null
    @SerializedName("match_info")
    var matchInfo: InsightMatchInfo? = null
}
