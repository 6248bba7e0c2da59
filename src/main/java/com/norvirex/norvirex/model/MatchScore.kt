package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** An innings' score (a row of the match score). */
class MatchScore(private val row: JSONObject) {
    val inning: Int
        get() = row.optInt(NorviRexContract.C_INNING)

    val contentValues: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.MatchScore.COLUMNS)
}
