package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** A bowler's innings (a row of the match bowling). */
class PlayerBowlingInfo(private val row: JSONObject) {
    val contentValues: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.MatchPlayerBowl.COLUMNS)
}
