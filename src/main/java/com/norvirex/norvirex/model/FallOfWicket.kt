package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** A fall of wicket of an innings. */
class FallOfWicket(private val row: JSONObject) {
    val contentValues: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.FallOfWicket.COLUMNS)
}
