package com.norvirex.norvirex.api.request

import com.google.gson.annotations.SerializedName

/** A marketplace seller's profile fields, as updateSellerProfile takes them. */
class UpdateSellerProfileRequest(
    @SerializedName("seller_id") val sellerId: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("city_id") val cityId: String?,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("website") val website: String?
)
