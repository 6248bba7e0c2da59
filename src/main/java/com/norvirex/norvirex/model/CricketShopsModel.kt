package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A cricket shop's listing, as the server sends it. */
class CricketShopsModel {
    @SerializedName("shop_id") var shopId: Int = 0
    @SerializedName("shop_name") var shopName: String? = null
    @SerializedName("is_active") var isActive: Int = 0
    @SerializedName("is_publish") var isPublish: Int = 0
}
