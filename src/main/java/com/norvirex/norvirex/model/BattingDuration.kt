/*
 * Wraps one batting-duration row's JSON and converts it, on every read of contentValues, into
 * values keyed by that contract's columns.
 */
package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** When a batsman's innings started and ended. */
class BattingDuration(private val row: JSONObject) {
    val contentValues: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.BattingDurations.COLUMNS)
}
