package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** A stored ball (a row of the ball by ball statistics), from its JSON. */
class BallStatistics(json: String) {
    private val row = JSONObject(json)

    val contentValuesAll: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.BallByBallStatistic.COLUMNS)

    fun getBall(): String = row.optString("ball")
}
