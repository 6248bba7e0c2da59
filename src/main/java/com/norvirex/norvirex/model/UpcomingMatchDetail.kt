/*
 * Gson maps the insights header JSON onto these fields, and the nested Team and TeamScore classes
 * take the team_a, team_b and score objects. Inside this class the name Team means the nested
 * class, not the package's Team model, so the two must not be confused when editing.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A match's header for the insights screens: teams, scores, innings and where and when it is played. */
class UpcomingMatchDetail {
    @SerializedName("tournament_name")
    var tournamentName: String? = null
    @SerializedName("city_name")
    var cityName: String? = null
    @SerializedName("start_datetime")
    var startDatetime: String? = null
    /**
     * These are boxed Ints, like the innings and batting team fields below, so each reads null
     * when its key is absent.
     */
    @SerializedName("overs")
    var overs: Int? = null
    @SerializedName("ball_type")
    var ballType: String? = null
    @SerializedName("match_inning")
    var matchInning: Int? = null
    @SerializedName("current_inning")
    var currentInning: Int? = null
    @SerializedName("batting_team_id")
    var battingTeamId: Int? = null
    @SerializedName("rrr")
    var rrr: String? = null
    @SerializedName("match_summary")
    var matchSummary: String? = null
    @SerializedName("team_a")
    var teamA: Team? = null
    @SerializedName("team_b")
    var teamB: Team? = null
    @SerializedName("team_a_score")
    var teamAScore: TeamScore? = null
    @SerializedName("team_b_score")
    var teamBScore: TeamScore? = null

    class Team {
        @SerializedName("id")
        var id: Int? = null
        @SerializedName("name")
        var name: String? = null
    }

    /** A team's score: its summary ("150/4"), overs played and innings. */
    class TeamScore {
        @SerializedName("id")
        var id: Int? = null
        @SerializedName("name")
        var name: String? = null
        @SerializedName("summary")
        var summary: String? = null
        @SerializedName("overs_played")
        var oversPlayed: String? = null
        /**
         * Starts as an empty list, so a score without an innings key can still be iterated. An
         * explicit JSON null would replace it with null.
         */
        @SerializedName("innings")
        var innings: ArrayList<Inning> = ArrayList()
    }
}
