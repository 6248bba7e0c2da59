package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** The YouTube ids of the server's help videos, one per screen that offers one. */
class HelpVideos {
    // issue 16: teams
    @SerializedName("add_tournament_team_video")
    var addTournamentTeamVideo: String? = null
}
