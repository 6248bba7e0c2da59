package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A photo or video of the white-label app's media pages: its picture (or thumbnail) and title. */
class YourAppVideoModel {
    @SerializedName("video_url")
    var videoUrl: String? = null
    @SerializedName("title")
    var title: String? = null
}
