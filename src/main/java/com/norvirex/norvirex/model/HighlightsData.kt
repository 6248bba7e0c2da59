package com.norvirex.norvirex.model

/** The kinds of a player's highlight cards. */
class HighlightsData {
    val TYPE_BATTING = "BATTING"
    val TYPE_BOWLING = "BOWLING"

    companion object {
        fun newInstance() = HighlightsData()
    }
}
