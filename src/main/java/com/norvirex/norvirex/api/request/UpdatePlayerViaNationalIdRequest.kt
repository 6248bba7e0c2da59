package com.norvirex.norvirex.api.request

import com.google.gson.annotations.SerializedName

/** A player registered by an id (school, national or association id, or a mobile number), as edit_player_registration takes it. */
class UpdatePlayerViaNationalIdRequest(
    @SerializedName("user_registration_id") val userRegistrationId: Long,
    @SerializedName("player_id") val playerId: Int,
    @SerializedName("registration_id") val registrationId: String,
    @SerializedName("name") val name: String,
    @SerializedName("association_id") val associationId: Int,
    @SerializedName("is_school_id") val isSchoolId: Int,
    @SerializedName("is_national_id") val isNationalId: Int,
    @SerializedName("team_id") val teamId: Int,
    @SerializedName("is_mobile_id") val isMobileId: Int,
    @SerializedName("is_association_id") val isAssociationId: Int
)
