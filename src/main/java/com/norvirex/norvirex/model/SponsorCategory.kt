package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A category of tournament sponsor (title sponsor, powered by, …) from the sponsor form data. */
class SponsorCategory {
    @SerializedName("sponsor_category_id")
    var sponsorCategoryId: Int? = null
    @SerializedName("name")
    var name: String? = null
}
