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

    // Used by the tournament rounds and teams
    constructor() : this(JSONObject(), false)

    constructor(row: JSONObject) : this(row, false)

    /** The logo's address; kept in the row's "logo", which the team master stores. */
    var teamLogoUrl: String = row.optString("logo")
        set(value) {
            field = value
            row.put("logo", value)
        }

    var isSelected: Boolean = false

    /** The user who created the team. */
    var fk_createdBy: Int = 0
}
