package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A reward of refer-and-earn: unlocked by referring friends, then redeemed (type "pro", "market" or "crictshirt"). */
class ReferEarnStep {
    @SerializedName("type")
    var type: String = ""

    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("is_unlock")
    var isUnlock: Int = 0

    @SerializedName("is_redeem")
    var isRedeem: Int = 0

    @SerializedName("plan_id")
    var planId: Int? = null

    @SerializedName("payment_id")
    var paymentId: String? = null

    @SerializedName("price")
    var price: String? = null

    @SerializedName("expire_day")
    var expireDay: Int? = null
}
