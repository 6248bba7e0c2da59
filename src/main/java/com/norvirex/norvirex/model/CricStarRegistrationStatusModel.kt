package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A Cricket Star application's progress: texts of the status screen and its steps. */
class CricStarRegistrationStatusModel {
    @SerializedName("web_page_screen_title")
    var webPageScreenTitle: String? = null

    @SerializedName("head_text")
    var headText: String? = null

    @SerializedName("success_text")
    var successText: String? = null

    @SerializedName("success_url")
    var successUrl: String? = null

    @SerializedName("button_text")
    var buttonText: String? = null

    @SerializedName("progress")
    var progress: ArrayList<TitleValueModel>? = null
}
