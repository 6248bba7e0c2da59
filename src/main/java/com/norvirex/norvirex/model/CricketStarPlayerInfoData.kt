/*
 * Holds a player's Cricket Star registration as Gson reads it: contact details, gender, date of
 * birth, city, role, photo and the videos already sent. Every field is nullable, so a key missing
 * from the server's reply stays null rather than 0.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A player's Cricket Star registration, as the server keeps it. */
class CricketStarPlayerInfoData : JsonParcelable() {
    @SerializedName("cricket_star_id")
    var cricketStarId: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("mobile")
    var mobile: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("gender")
    var gender: Int? = null

    @SerializedName("dob")
    var dob: String? = null

    @SerializedName("city_id")
    var cityId: Int? = null

    @SerializedName("playing_role")
    var playingRole: String? = null

    @SerializedName("photo")
    var photo: String? = null

    @SerializedName("is_post_registration_communication")
    var isPostRegistrationCommunication: Int? = null

    /** The videos already sent, by slot (video_order). */
    @SerializedName("videos")
    var videos: ArrayList<CricketStarVideosModel>? = null

    /**
     * CREATOR lets the registration be rebuilt from a Parcel through the creator built for this
     * class.
     */
    companion object {
        @JvmField
        val CREATOR = Creator(CricketStarPlayerInfoData::class.java)
    }
}
