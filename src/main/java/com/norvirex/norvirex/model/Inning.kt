/*
 * Gson fills an innings from the server's keys; the nested InningSummary holds only the run rate
 * text.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One innings of a team in a match. */
class Inning {
    @SerializedName("inning")
    var inning: Int? = null
    @SerializedName("total_run")
    var totalRun: Int? = null
    @SerializedName("overs_played")
    var oversPlayed: String? = null
    /**
     * Starts at 0, so a reply without revised_target leaves 0, while an explicit JSON null sets
     * null.
     */
    @SerializedName("revised_target")
    var revisedTarget: Int? = 0
    @SerializedName("revised_overs")
    var revisedOvers: Int? = 0
    @SerializedName("summary")
    var summary: InningSummary? = null

    class InningSummary {
        @SerializedName("rr")
        var rr: String? = null
    }
}
