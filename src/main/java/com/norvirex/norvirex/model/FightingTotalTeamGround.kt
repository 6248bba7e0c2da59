package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** A fighting total card: whose it is (title), the total and the matches it comes from. */
class FightingTotalTeamGround {
    var title: String? = null
    @SerializedName("fighting_total")
    var fightingTotal: String? = null
    @SerializedName("matches")
    var matches: Int = 0
}
