/*
 * Holds a list screen's filter choices as nullable strings and parcels them by walking one list of
 * property references, so each field is not named twice.
 */
package com.norvirex.norvirex.model

import android.os.Parcel
import android.os.Parcelable

/** The filter that a list screen applies: comma-separated ids per filter kind (null = all). */
class FilterValue() : Parcelable {
    var tournamentIds: String? = null
    var ballTypes: String? = null
    var matchFormats: String? = null
    var otherIds: String? = null
    var statusIds: String? = null
    var teamIds: String? = null
    var associationIds: String? = null
    var tournamentCategories: String? = null
    var cityIds: String? = null
    var groundIds: String? = null
    var lookingTypeId: String? = null
    var lookingTypeName: String? = null
    var opponentTeamIds: String? = null
    var overs: String? = null
    var years: String? = null
    var matchCategories: String? = null
    var pitchTypeIds: String? = null

    /**
     * The Parcel constructor and writeToParcel both iterate this list, so its order is the parcel
     * order, and a property left out of it is lost when the value crosses a parcel. The list is
     * rebuilt on each access.
     */
    private val fields
        get() = listOf(::tournamentIds, ::ballTypes, ::matchFormats, ::otherIds, ::statusIds, ::teamIds,
            ::associationIds, ::tournamentCategories, ::cityIds, ::groundIds, ::lookingTypeId, ::lookingTypeName,
            ::opponentTeamIds, ::overs, ::years, ::matchCategories, ::pitchTypeIds)

    constructor(parcel: Parcel) : this() {
        // readString gives back null for a null that writeString wrote, so an unset filter stays
        // null.
        fields.forEach { it.set(parcel.readString()) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        fields.forEach { parcel.writeString(it.get()) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FilterValue> {
        override fun createFromParcel(parcel: Parcel) = FilterValue(parcel)
        override fun newArray(size: Int): Array<FilterValue?> = arrayOfNulls(size)
    }
}
