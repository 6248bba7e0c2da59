package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A place where Cricket Star physical trials are held. */
class TrialLocationModel {
    @SerializedName("location_id")
    var locationId: Int? = null

    @SerializedName("location_name")
    var locationName: String? = null

    @SerializedName("location_description")
    var locationDescription: String? = null
}
