/*
 * Wraps one partnership row from the server and converts it, on each read, into ContentValues
 * using NorviRexContract.Partnership.COLUMNS.
 */
package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** A partnership of an innings. */
class Partnership(private val row: JSONObject) {
    val contentValues: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.Partnership.COLUMNS)
}
