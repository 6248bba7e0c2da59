package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A role offered by tournament onboarding, with the texts and actions shown once it is chosen. */
class ChooseYourRole {
    @SerializedName("role")
    var role: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("role_text")
    var roleText: String? = null
    @SerializedName("primary_button_text")
    var primaryButtonText: String? = null
    @SerializedName("secondary_button_text")
    var secondaryButtonText: String? = null
}
