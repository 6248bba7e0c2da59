package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A cricket ground; id 0 is a ground typed by name only. */
class Ground : JsonParcelable() {
    @SerializedName("pk_groundID")
    var pkGroundId: Int = 0
    @SerializedName("ground_name")
    var groundName: String? = null

    companion object {
        @JvmField
        val CREATOR = Creator(Ground::class.java)
    }
}
