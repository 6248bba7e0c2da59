package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A match's live stream: the match, where it is played, its YouTube video and status. */
class MatchLiveStreamModel {
    @SerializedName("match_name") var matchName: String? = null
    @SerializedName("ground") var ground: String? = null
    @SerializedName("city") var city: String? = null
    @SerializedName("overs") var overs: String? = null
    @SerializedName("video_id") var videoId: String? = null
    @SerializedName("status") var status: String? = null
}
