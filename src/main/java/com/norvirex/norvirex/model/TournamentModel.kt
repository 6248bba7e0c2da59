package com.norvirex.norvirex.model

import org.json.JSONObject

/** A tournament of the server's lists (one JSON object), handed on to the screen that picks one. */
@Suppress("UNUSED_PARAMETER")
class TournamentModel(jsonObject: JSONObject) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = Creator(TournamentModel::class.java)
    }
}
