package com.norvirex.norvirex.api.request

import com.google.gson.annotations.SerializedName

/**
 * A match to create: the two teams, the city and ground (by id, else by name), the start (UTC),
 * the format (overs, balls, innings, match type, ball and pitch), its tournament and round, the
 * bowlers' and pairs' limits, the language; a scheduled match (isScheduled 1) has no toss and no
 * result yet.
 */
class CreateMatchRequest(
    @SerializedName("team_a") val teamA: String,
    @SerializedName("team_b") val teamB: String,
    @SerializedName("city_id") val cityId: String,
    @SerializedName("ground_id") val groundId: String,
    @SerializedName("ground_name") val groundName: String,
    @SerializedName("match_start_time") val matchStartTime: String,
    @SerializedName("overs") val overs: Int,
    @SerializedName("ball_type") val ballType: String?,
    @SerializedName("match_inning") val matchInning: Int,
    @SerializedName("match_type") val matchType: String?,
    @SerializedName("pitch_type") val pitchType: String?,
    @SerializedName("tournament_id") val tournamentId: Int,
    @SerializedName("tournament_round_id") val tournamentRoundId: Int,
    @SerializedName("match_id") val matchId: Int,
    @SerializedName("overs_per_bowler") val oversPerBowler: Int,
    @SerializedName("balls") val balls: Int,
    @SerializedName("balls_per_bowler") val ballsPerBowler: Int,
    @SerializedName("overs_per_pair") val oversPerPair: Int,
    @SerializedName("lang") val lang: String,
    @SerializedName("is_scheduled") val isScheduled: Int,
    @SerializedName("toss_winner_team_id") val tossWinnerTeamId: Int,
    @SerializedName("toss_decision") val tossDecision: Int,
    @SerializedName("winning_team_id") val winningTeamId: Int
)
