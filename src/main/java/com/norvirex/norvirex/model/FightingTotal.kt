package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** The fighting total at the ground and for each team, with the overs that it can be filtered by. */
class FightingTotal {
    @SerializedName("graph_config")
    var graphConfig: GraphConfig? = null
    @SerializedName("match_info")
    var matchInfo: InsightMatchInfo? = null
    @SerializedName("graph_data")
    var graphData: FightingTotalData? = null
    @SerializedName("filter_data")
    var filterData: FightingTotalFilter? = null

    class FightingTotalData {
        @SerializedName("ground")
        var ground: FightingTotalTeamGround? = null
        @SerializedName("team_a")
        var teamA: FightingTotalTeamGround? = null
        @SerializedName("team_b")
        var teamB: FightingTotalTeamGround? = null
    }

    class FightingTotalFilter {
        @SerializedName("overs")
        var overs: ArrayList<Int>? = null
    }
}
