package com.norvirex.norvirex.model

/** A row of the suggested bowling list: a header (the spell's key) or a bowler. */
class SuggestedBowlingSection {
    var isHeader = false
    var header: String? = null
    var data: SuggestedBowlingOrderData? = null

    constructor(isHeader: Boolean, header: String?) {
        this.isHeader = isHeader
        this.header = header
    }

    constructor(data: SuggestedBowlingOrderData) {
        this.data = data
    }
}
