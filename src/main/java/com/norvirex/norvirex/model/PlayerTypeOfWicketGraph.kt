package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A bowler's wickets by type of dismissal: against all batters, left-handed and right-handed. */
class PlayerTypeOfWicketGraph {
    @SerializedName("all") var all: List<OutTypeGraph> = ArrayList()
    @SerializedName("lhb") var lhb: List<OutTypeGraph> = ArrayList()
    @SerializedName("rhb") var rhb: List<OutTypeGraph> = ArrayList()
}
