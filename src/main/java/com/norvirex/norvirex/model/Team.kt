package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** A team (a row of the team master); isMaster: the row comes in the master's columns. */
class Team(private val row: JSONObject, isMaster: Boolean) {
    val contentValue: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.TeamMaster.COLUMNS)
}
