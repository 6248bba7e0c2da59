package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A tournament sponsor, shown as a banner. */
class SponsorModel {
    @SerializedName("logo")
    var logo: String? = null
}
