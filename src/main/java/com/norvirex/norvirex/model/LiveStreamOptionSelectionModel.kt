package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/**
 * A live streaming option (live stream or score ticker) or a score ticker theme. The flag says
 * which screen follows its choice: 0 or 1 the plans (1 to select one), 2 the themes, 3 already paid.
 */
class LiveStreamOptionSelectionModel {
    @SerializedName("type") var type: String? = null
    @SerializedName("title") var title: String? = null
    @SerializedName("media") var media: String? = null
    @SerializedName("purchase_plan_text") var purchasePlanText: String? = null
    @SerializedName("after_selection_screen_flag") var afterSelectionScreenFlag: Int = 0
    @SerializedName("streaming_paid_transaction_id") var streamingPaidTransactionId: String? = null
    @SerializedName("theme_type") var themeType: String? = null
    @SerializedName("is_selected") var isSelected: Int = 0
}
