package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One live stream or video of a match: its YouTube video id, Facebook video, status and start second. */
class StreamDetails : JsonParcelable() {
    @SerializedName("streaming_url") var streamingUrl: String? = null
    @SerializedName("facebook_url") var facebookUrl: String? = null
    @SerializedName("status") var status: String? = null
    @SerializedName("stream_start_time") var streamStartTime: Int = 0

    companion object {
        @JvmField
        val CREATOR = Creator(StreamDetails::class.java)
    }
}
