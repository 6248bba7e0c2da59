package com.norvirex.norvirex.api.request

import com.google.gson.annotations.SerializedName

/**
 * A service person's profile (umpire, scorer, commentator … by typeId) to create, or to update
 * when serviceId is not 0: name, city, mobile, matches done, fee per match and per day, experience.
 */
class AddUmpireRequest(
    @SerializedName("name") val name: String,
    @SerializedName("city_id") val cityId: Int,
    @SerializedName("service_id") val serviceId: Int,
    @SerializedName("mobile") val mobile: String,
    @SerializedName("match_count") val matchCount: String,
    @SerializedName("price_per_match") val pricePerMatch: String,
    @SerializedName("price_per_day") val pricePerDay: String,
    @SerializedName("experience") val experience: String,
    @SerializedName("type_id") val typeId: Int
)
