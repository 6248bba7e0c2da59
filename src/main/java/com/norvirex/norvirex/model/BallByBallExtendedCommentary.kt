/*
 * Wraps one commentary row's JSON and converts it, on every read of contentValues, into values
 * keyed by that contract's columns.
 */
package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** The extended commentary of a ball. */
class BallByBallExtendedCommentary(private val row: JSONObject) {
    val contentValues: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.BallByBallExtendedCommentary.COLUMNS)
}
