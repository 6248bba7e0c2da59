package com.norvirex.norvirex.model

import org.json.JSONArray
import org.json.JSONObject

/** A tournament of the server's lists (one JSON object), handed on to the screen that picks one. */
@Suppress("UNUSED_PARAMETER")
class TournamentModel(jsonObject: JSONObject) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = Creator(TournamentModel::class.java)
    }

    // Used by the tournament schedule
    var name: String? = jsonObject.optString("tournament_name")
    var cityId: String = jsonObject.optString("city_id")
    var cityName: String = jsonObject.optString("city_name")
    var ballType: String = jsonObject.optString("ball_type")
    var pitchType: String? = jsonObject.optString("pitch_type")
    var fromDate: String? = jsonObject.optString("from_date")
    var toDate: String? = jsonObject.optString("to_date")

    /** The tournament's grounds ({"ground_name": …} each), kept as text so that the model travels as JSON. */
    private val groundsJson: String? = jsonObject.optJSONArray("grounds")?.toString()

    val grounds: JSONArray?
        get() = groundsJson?.let { JSONArray(it) }
}
