package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A tournament's bowling figures of one bowling type (spin or pace). */
class SpinVsPaceData {
    @SerializedName("type") var type: String? = null
    @SerializedName("innings") var innings: String? = null
    @SerializedName("overs") var overs: String? = null
    @SerializedName("wickets") var wickets: String? = null
    @SerializedName("avg") var avg: String? = null
    @SerializedName("sr") var sr: String? = null
    @SerializedName("economy") var economy: String? = null
}
