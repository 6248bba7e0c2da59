package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** The YouTube ids of the app's help videos, as the server sends them. */
class HelpVideos {
    @SerializedName("round_group_video") var roundGroupVideo: String? = null
    @SerializedName("add_tournament_team_video") var addTournamentTeamVideo: String? = null
}
