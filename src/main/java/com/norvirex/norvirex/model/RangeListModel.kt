package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A bookable range of a ground: its name, slot configuration and the dates it runs between (dd-MM-yyyy). */
class RangeListModel : Serializable {
    @SerializedName("slot_config_id")
    var slotConfigId: Int = 0

    @SerializedName("range_name")
    var rangeName: String? = null

    @SerializedName("from_date")
    var fromDate: String? = null

    @SerializedName("to_date")
    var toDate: String? = null
}
