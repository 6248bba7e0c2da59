package com.norvirex.norvirex.filter

/** The kind of options that a filter tab lists. */
enum class FilterTabType {
    BALL_TYPE, TOURNAMENT, OTHERS, INNINGS, LOCATION, OVERS, YEARS, GROUND, MATCH_TYPE, TEAMS,
    OPPONENT_TEAM, STATUS, TOURNAMENT_CATEGORY, ASSOCIATIONS, CATEGORY, MATCH_CATEGORY, PITCH_TYPE
}
