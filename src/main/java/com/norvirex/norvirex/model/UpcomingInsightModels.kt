package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** The toss insight of an upcoming match: what toss winners chose here and how they fared. */
class TossInsightsData {
    @SerializedName("graph_config")
    var graphConfig: GraphConfig? = null
    @SerializedName("graph_data")
    var graphData: ArrayList<TitleValueModel>? = null
}

/** A card of an upcoming match that is read player by player: its squads, for each team. */
class BallWiseBoundaryMatchModel {
    @SerializedName("graph_config")
    var graphConfig: GraphConfig? = null
    @SerializedName("graph_data")
    var graphData: SquadsData? = null

    class SquadsData {
        @SerializedName("team_a_name")
        var teamAName: String? = null
        @SerializedName("team_b_name")
        var teamBName: String? = null
        @SerializedName("team_a_squad")
        var teamASquad: ArrayList<InsightPlayer>? = null
        @SerializedName("team_b_squad")
        var teamBSquad: ArrayList<InsightPlayer>? = null
    }
}

/** How each bowling type has fared against a player, with the legend of its figures. */
class BowlingOptionsPreMatchModel {
    @SerializedName("graph_data")
    var graphData: ArrayList<TitleValueModel>? = null
    @SerializedName("title_value")
    var titleValueModel: ArrayList<TitleValueModel>? = null
}
