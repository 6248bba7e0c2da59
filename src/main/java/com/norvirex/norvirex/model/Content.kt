package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A picture with what a tap on it opens: actionType (match, tournament, news_details, url, pdf, app) and action (an id or address). */
class Content {
    @SerializedName("title") var title: String? = null
    @SerializedName("media") var media: String? = null
    @SerializedName("action_type") var actionType: String? = null
    @SerializedName("action") var action: String = ""
}
