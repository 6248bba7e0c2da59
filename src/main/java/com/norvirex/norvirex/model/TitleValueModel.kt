package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A text with its value, e.g. a trending search key. */
class TitleValueModel {
    @SerializedName("text")
    var text: String? = null
}
