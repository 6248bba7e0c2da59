package com.norvirex.norvirex.model

/** The settings of a round's automatic schedule, from the schedule form to its preview. */
class AutoScheduleData : JsonParcelable() {
    var tournamentId = 0
    var tournamentName = ""
    var tournamentRoundId = 0
    var tournamentRoundName: String? = null
    var totalTeams = 0
    var cityId = 0
    var ballType = ""
    var pitchType: String? = null
    var matchType = ""
    var matchOvers = 0
    var oversPerPair = 0
    var matchBalls = 0
    var matchInning = 0
    var oversPerBowler = 0
    var ballsPerBowler = 0
    var tournamentFromDate: String? = null
    var tournamentToDate: String? = null
    var breakTime = ""
    var dailyPerGroundMatches = ""
    var matchDuration = ""
    var numberOfTimeTeamPlay = ""
    var startDate = ""
    var startTime = ""

    /** Days of the week, 0 (Monday) to 6 (Sunday). */
    var weekDays: ArrayList<Int> = ArrayList()

    companion object {
        @JvmField
        val CREATOR = Creator(AutoScheduleData::class.java)
    }
}
