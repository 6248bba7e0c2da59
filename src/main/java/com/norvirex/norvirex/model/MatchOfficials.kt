package com.norvirex.norvirex.model

import org.json.JSONObject

/** An official of a match (umpire, scorer, commentator, live streamer). */
class MatchOfficials(obj: JSONObject) {
    var name: String = obj.optString("name")
    var type: String = obj.optString("type")
    var profilePhoto: String = obj.optString("profile_photo")
}
