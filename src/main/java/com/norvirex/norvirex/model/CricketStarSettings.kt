package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** The server's Cricket Star switches for the signed-in user. */
class CricketStarSettings {
    /** 1: the terms are shown to be accepted before the registration is completed. */
    @SerializedName("is_rr_cricket_star_terms_enable")
    var isRRCricketStarTermsEnable: Int? = null
}
