package com.norvirex.norvirex.model

import org.json.JSONObject

/** A match official (umpire, scorer, commentator or live streamer) as the server sends one. */
class MatchOfficials(obj: JSONObject) : JsonParcelable() {
    var id: Int = obj.optInt("user_id")
    var name: String = obj.optString("name")
    var profilePhoto: String = obj.optString("profile_photo")

    companion object {
        @JvmField
        val CREATOR = Creator(MatchOfficials::class.java)
    }
}
