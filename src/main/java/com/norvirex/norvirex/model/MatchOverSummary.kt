/*
 * Wraps one over-summary row from the server and converts it, on each read, into ContentValues
 * using the column list in NorviRexContract.MatchOverSummary.COLUMNS.
 */
package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** An over's summary in an innings. */
class MatchOverSummary(private val row: JSONObject) {
    val contentValues: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.MatchOverSummary.COLUMNS)
}
