package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One day of a range with its slots. */
class SlotPerDayData : Serializable {
    @SerializedName("slot_date")
    var slotDate: String = ""

    @SerializedName("slots")
    var slots: List<SlotData> = emptyList()
}
