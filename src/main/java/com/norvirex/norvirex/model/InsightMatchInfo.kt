/*
 * Gson fills the two compared teams. The names start empty, so a reply without them shows empty
 * text, while missing ids stay null.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** The two teams that an insight compares. */
class InsightMatchInfo {
    @SerializedName("team_a_id")
    var teamAId: Int? = null
    @SerializedName("team_b_id")
    var teamBId: Int? = null
    @SerializedName("team_a_name")
    var teamAName: String = ""
    @SerializedName("team_b_name")
    var teamBName: String = ""
}
