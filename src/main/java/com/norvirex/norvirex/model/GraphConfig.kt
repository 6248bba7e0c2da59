package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** How the server wants an insight card shown: its name, help, share text, colours and labels. */
class GraphConfig {
    @SerializedName("name")
    var name: String? = null
    @SerializedName("help_text")
    var helpText: String = ""
    @SerializedName("help_video")
    var helpVideo: String? = null
    @SerializedName("share_text")
    var shareText: String? = null
    @SerializedName("color")
    var color: ArrayList<String> = ArrayList()
    @SerializedName("titles")
    var titles: ArrayList<String>? = null
    @SerializedName("keys")
    var keys: ArrayList<String>? = null
    @SerializedName("x_axis_text")
    var xAxisText: String? = null
    @SerializedName("y_axis_text")
    var yAxisText: String? = null
}
