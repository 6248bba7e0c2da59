package com.norvirex.norvirex.api.request

import com.google.gson.annotations.SerializedName

/** The user's profile fields, as update_user takes them. */
class UpdateProfileRequest(
    @SerializedName("user_id") val userId: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("city_id") val cityId: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("playing_role_id") val playingRoleId: String?,
    @SerializedName("batting_hand") val battingHand: String?,
    @SerializedName("bowling_type_id") val bowlingTypeId: String?,
    @SerializedName("dob") val dob: String?,
    @SerializedName("gender") val gender: Int?
)
