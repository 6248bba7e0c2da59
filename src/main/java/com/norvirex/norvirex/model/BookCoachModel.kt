package com.norvirex.norvirex.model

import org.json.JSONObject

/** One of the user's coaching academies (centres), as the server sends it. */
class BookCoachModel(json: JSONObject) {
    val centerId: Int = json.optInt("center_id")
    val name: String = json.optString("name")
    private val isActive: Int = json.optInt("is_active")
    private val isPublished: Int = json.optInt("is_published")

    fun getIsActive() = isActive

    fun getIsPublished() = isPublished
}
