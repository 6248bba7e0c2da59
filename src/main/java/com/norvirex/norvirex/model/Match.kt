package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** The match (a row of the match master). */
class Match(private val row: JSONObject) {
    val contentValueAll: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.MatchMaster.COLUMNS)
}
