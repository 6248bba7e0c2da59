package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** A note of a match (e.g. an interval). */
class MatchNote(private val row: JSONObject) {
    val contentValues: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.MatchNote.COLUMNS)
}
