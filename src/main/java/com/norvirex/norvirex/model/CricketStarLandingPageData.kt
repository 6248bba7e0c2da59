package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** The Cricket Star landing screen's data: its web page, the user's registration state and the registration's settings. */
class CricketStarLandingPageData : JsonParcelable() {
    @SerializedName("web_page_url")
    var webPageUrl: String? = null

    @SerializedName("web_page_screen_title")
    var webPageScreenTitle: String? = null

    @SerializedName("button_text")
    var buttonText: String? = null

    @SerializedName("is_skip_landing_page")
    var isSkipLandingPage: Int? = null

    /** 0-1: not registered, 2: videos sent, 3: under review, 4: choose a physical trial, 5: trial booked (QR). */
    @SerializedName("registration_progress_flag")
    var registrationProgressFlag: Int? = null

    @SerializedName("cricket_star_id")
    var cricketStarId: Int? = null

    @SerializedName("min_age")
    var minAge: Int? = null

    @SerializedName("terms_condition_url")
    var termsConditionUrl: String? = null

    @SerializedName("upload_screen_title")
    var uploadScreenTitle: String? = null

    @SerializedName("qr_code_url")
    var qrCodeUrl: String? = null

    @SerializedName("qr_code_note")
    var qrCodeNote: String? = null

    /** The roles that a player can register for, each with its sample-video slots. */
    @SerializedName("playing_role")
    var playingRole: ArrayList<PlayingRole>? = null

    @SerializedName("application_progress")
    var applicationProgress: CricStarRegistrationStatusModel? = null

    /** The video asked for at the physical-trial step. */
    @SerializedName("cricket_star_videos")
    var cricketStarVideosModel: CricketStarVideosModel? = null

    @SerializedName("trial_location")
    var trialLocation: ArrayList<TrialLocationModel>? = null

    class PlayingRole {
        @SerializedName("role")
        var role: String? = null

        @SerializedName("sample_data")
        var sampleData: ArrayList<CricketStarVideosModel>? = null
    }

    companion object {
        @JvmField
        val CREATOR = Creator(CricketStarLandingPageData::class.java)
    }
}
