package com.norvirex.norvirex.insights

/** Whose current form a list shows: a player's batting or bowling, or a team's matches. */
enum class CurrentFormType {
    BATTING_INSIGHTS, BOWLING_INSIGHTS, TEAM_INSIGHTS
}
