/*
 * Holds one row of out-type (dismissal) statistics, filled by Gson from the JSON keys given in
 * each @SerializedName, and makes it Parcelable so it can travel between Android components.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order. Nullable
 * Ints use writeValue/readValue so a null survives the trip, the Int counts use writeInt/readInt,
 * and the text fields use writeString/readString.
 */
package com.norvirex.norvirex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OutTypeGraph() : Parcelable {

    @SerializedName("team_id")
    @Expose
    var teamId: Int? = null

    @SerializedName("inning")
    @Expose
    var inning: Int? = null

    @SerializedName("player_id")
    @Expose
    var playerId: Int? = null

    @SerializedName("dismiss_type_id")
    @Expose
    var dismissTypeId: Int? = null

    @SerializedName("dismiss_id")
    @Expose
    var dismissId: Int? = null

    @SerializedName("dismiss_type")
    @Expose
    var dismissType: String? = null

    /**
     * Non-null and defaulting to 0, so it is written with a plain writeInt and never carries null.
     */
    @SerializedName("total_count")
    @Expose
    var totalCount: Int = 0

    @SerializedName("dismisstype_type")
    @Expose
    var dismisstypeType: String? = null

    @SerializedName("total_wickets")
    @Expose
    var totalWickets: Int = 0

    @SerializedName("player_a_total_count")
    @Expose
    var totalCountPlayerA: Int = 0

    @SerializedName("player_b_total_count")
    @Expose
    var totalCountPlayerB: Int = 0

    @SerializedName("fielding_type")
    @Expose
    var fieldingType: String? = null

    @SerializedName("bowling_type_id")
    @Expose
    var bowlingTypeId: String? = null

    @SerializedName("bowling_type_name")
    @Expose
    var bowlingTypeName: String? = null

    @SerializedName("bowling_type_code")
    @Expose
    var bowlingTypeCode: String? = null

    /**
     * Reads back fields in the same order writeToParcel writes them. Adding a field means
     * inserting it at the same position in both methods, or every later read shifts. The safe cast
     * as? Int yields null instead of throwing if the value read is not an Int.
     */
    constructor(parcel: Parcel) : this() {
        teamId = parcel.readValue(Int::class.java.classLoader) as? Int
        inning = parcel.readValue(Int::class.java.classLoader) as? Int
        playerId = parcel.readValue(Int::class.java.classLoader) as? Int
        dismissTypeId = parcel.readValue(Int::class.java.classLoader) as? Int
        dismissId = parcel.readValue(Int::class.java.classLoader) as? Int
        dismissType = parcel.readString()
        totalCount = parcel.readInt()
        dismisstypeType = parcel.readString()
        totalWickets = parcel.readInt()
        totalCountPlayerA = parcel.readInt()
        totalCountPlayerB = parcel.readInt()
        fieldingType = parcel.readString()
        bowlingTypeId = parcel.readString()
        bowlingTypeName = parcel.readString()
        bowlingTypeCode = parcel.readString()
    }

    /**
     * Fills only six fields. teamId, playerId, dismissTypeId, dismisstypeType, fieldingType and
     * bowlingTypeCode stay null, while totalWickets and both player counts stay 0.
     */
    constructor(inning: Int?, dismissId: Int?, dismissType: String, totalCount: Int, bowlingTypeId: String, bowlingTypeName: String) : this() {
        this.inning = inning
        this.dismissId = dismissId
        this.dismissType = dismissType
        this.totalCount = totalCount
        this.bowlingTypeId = bowlingTypeId
        this.bowlingTypeName = bowlingTypeName
    }

    /**
     * writeValue stores a type tag before each value, so a null inning is read back as null rather
     * than a number.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(teamId)
        parcel.writeValue(inning)
        parcel.writeValue(playerId)
        parcel.writeValue(dismissTypeId)
        parcel.writeValue(dismissId)
        parcel.writeString(dismissType)
        parcel.writeInt(totalCount)
        parcel.writeString(dismisstypeType)
        parcel.writeInt(totalWickets)
        parcel.writeInt(totalCountPlayerA)
        parcel.writeInt(totalCountPlayerB)
        parcel.writeString(fieldingType)
        parcel.writeString(bowlingTypeId)
        parcel.writeString(bowlingTypeName)
        parcel.writeString(bowlingTypeCode)
    }

    /**
     * 0 means the parcel contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR that Android looks up to
     * rebuild instances. newArray returns an all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<OutTypeGraph> {
        override fun createFromParcel(parcel: Parcel): OutTypeGraph {
            return OutTypeGraph(parcel)
        }

        override fun newArray(size: Int): Array<OutTypeGraph?> {
            return arrayOfNulls(size)
        }
    }

}
