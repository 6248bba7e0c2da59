package com.norvirex.norvirex.api.request

import com.google.gson.annotations.SerializedName

/** Where a sign-in code goes: the mobile number (with its country code) or the e-mail address. */
class ResendOtpRequest(
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("email") val email: String? = null
)
