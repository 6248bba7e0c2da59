/*
 * Wraps one raw JSON row of a match and reads each value from it on every access instead of
 * copying fields, so the row is the only state. Parcelling writes the row as text and parses it
 * back.
 */
package com.norvirex.norvirex.model

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import com.norvirex.norvirex.database.NorviRexContract
import org.json.JSONObject

/** The match (a row of the match master). */
class Match(private val row: JSONObject) : Parcelable {
    val fkTeamIdA: Int
        get() = row.optInt("fk_teamID_A")
    val teamA: String
        get() = row.optString("team_a")
    val teamB: String
        get() = row.optString("team_b")

    val contentValueAll: ContentValues
        get() = NorviRexContract.rowValues(row, NorviRexContract.MatchMaster.COLUMNS)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(row.toString())

    companion object CREATOR : Parcelable.Creator<Match> {
        // The !! throws if the parcel holds no string.
        override fun createFromParcel(source: Parcel) = Match(JSONObject(source.readString()!!))
        override fun newArray(size: Int) = arrayOfNulls<Match>(size)
    }

    // Used by the wagon wheel
    val pkMatchId: Int
        get() = row.optInt(NorviRexContract.MatchMaster.C_PK_MATCHID)
    val overs: Int
        get() = row.optInt("overs")
}
