/*
 * Wraps one innings' score row from the server and reads team, runs and innings straight from the
 * JSON. contentValues turns the row into database values, and parceling sends the JSON text across
 * and parses it back.
 */
package com.norvirex.norvirex.model

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** An innings' score (a row of the match score). */
class MatchScore(private val row: JSONObject) : Parcelable {
    /**
     * Each getter reads row on every call, and optInt gives 0 when the key is missing.
     */
    val fkTeamId: Int
        get() = row.optInt(NorviRexContract.C_FK_TEAMID)
    val totalRun: Int
        get() = row.optInt("total_run")

    val inning: Int
        get() = row.optInt(NorviRexContract.C_INNING)

    val contentValues: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.MatchScore.COLUMNS)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(row.toString())

    companion object CREATOR : Parcelable.Creator<MatchScore> {
        // The parcel carries only row.toString(); this parses that text into a fresh JSONObject,
        // and the !! throws if the string read back is null.
        override fun createFromParcel(source: Parcel) = MatchScore(JSONObject(source.readString()!!))
        override fun newArray(size: Int) = arrayOfNulls<MatchScore>(size)
    }

    // Used by the wagon wheel
    val oversPlayed: String
        get() = row.optString("overs_played")
}
