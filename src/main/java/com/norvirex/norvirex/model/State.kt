package com.norvirex.norvirex.model

import org.json.JSONObject

/** A state of a country, as the server sends it. */
class State(json: JSONObject) {
    val pkStateId: Int = json.optInt("state_id")
    val stateName: String = json.optString("state_name")
    val fkCountryId: Int = json.optInt("country_id")
}
