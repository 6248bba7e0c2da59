package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A slot of a day: its times and its state (0 available, 1 booked, 3 half booked). */
class SlotData : Serializable {
    @SerializedName("slot_id")
    var slotId: Int = 0

    @SerializedName("start_time")
    var startTime: String = ""

    @SerializedName("end_time")
    var endTime: String = ""

    @SerializedName("is_slot_book")
    var isSlotBook: Int = 0
}
