package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** A team (a row of the team master); isMaster: the row comes in the master's columns. */
class Team(@Transient private val row: JSONObject, isMaster: Boolean) : JsonParcelable() {
    var pk_teamID: Int = row.optInt("pk_teamID", row.optInt("team_id"))
    var name: String = row.optString("team_name", row.optString("name"))

    val contentValue: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.TeamMaster.COLUMNS)

    companion object {
        @JvmField
        val CREATOR = Creator(Team::class.java)
    }

    // issue 16: rounds
    constructor() : this(JSONObject(), false)

    constructor(row: JSONObject) : this(row, false)

    var teamLogoUrl: String = row.optString("logo")
    var isSelected: Boolean = false
}
