package com.norvirex.norvirex.model

import org.json.JSONObject

/** One innings of a team in the scorecard (get_score_card): its number and summaries. */
class MatchInning(obj: JSONObject, teamName: String) : JsonParcelable() {
    var inning: Int = obj.optInt("inning")
    var teamId: Int = obj.optInt("team_id")
    var scoreSummary: String = obj.optString("score_summary")
    var overSummary: String = obj.optString("over_summary")
    var teamA: String = teamName
    var teamB: String = teamName

    companion object {
        @JvmField
        val CREATOR = Creator(MatchInning::class.java)
    }
}
