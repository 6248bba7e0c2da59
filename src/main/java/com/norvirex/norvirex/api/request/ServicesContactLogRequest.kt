package com.norvirex.norvirex.api.request

import com.google.gson.annotations.SerializedName

/** The log of a user's call to a service (ground, umpire, organiser …): which one, of what type, and the number called. */
class ServicesContactLogRequest(
    @SerializedName("service_id") val serviceId: String?,
    @SerializedName("type_id") val typeId: String?,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("name") val name: String?
)
