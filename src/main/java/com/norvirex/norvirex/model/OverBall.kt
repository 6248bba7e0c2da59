package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One ball of an over in the scorecard (a row of the ball by ball statistics). */
class OverBall : JsonParcelable() {
    @SerializedName("pk_match_ballID")
    var matchBallId: Int = 0
    @SerializedName("fk_teamID")
    var teamId: Int = 0
    @SerializedName("ball")
    var ball: String = ""
    @SerializedName("run")
    var run: Int = 0
    @SerializedName("extra_run")
    var extraRun: Int = 0
    @SerializedName("fk_extra_typeID")
    var extraTypeId: Int = 0
    @SerializedName("extra_type_code")
    var extraTypeCode: String? = null
    @SerializedName("is_boundry")
    var isBoundry: Int = 0
    @SerializedName("fk_bowlerID")
    var bowlerPlayerID: Int? = null
    @SerializedName("fk_strikerID")
    var sbPlayerID: Int? = null
    @SerializedName("fk_dismiss_typeID")
    var dismissTypeId: Int? = 0
    @SerializedName("fk_dismiss_playerID")
    var dismissPlayerId: Int = 0
    @SerializedName("fk_dc_playerID")
    var dcPlayerId: Int? = null
    @SerializedName("missed_runs")
    var missedRuns: Int = 0
    @SerializedName("fk_rm_playerID")
    var fkRMPlayerID: Int? = null
    @SerializedName("saved_runs")
    var savedRuns: Int = 0
    @SerializedName("fk_rs_playerID")
    var fkRSPlayerID: Int? = null
    @SerializedName("is_edit")
    var isEdit: Boolean = false

    companion object {
        @JvmField
        val CREATOR = Creator(OverBall::class.java)
    }

    // Used by the wagon wheel
    /** Where the ball went: degrees clockwise from straight, and distance in percent of the radius. */
    @SerializedName("wagon_degrees")
    var wagonDegrees: Double? = null
    @SerializedName("wagon_percentage")
    var wagonPercentage: Double? = null
}
