/*
 * Pairs a GraphConfig with a single PlayerTypeOfWicketGraph, mapped by Gson from "graph_config"
 * and "data", and makes the pair Parcelable. Both fields go through writeValue/readValue in the
 * order config then data, so a null in either one round-trips as null.
 */
package com.norvirex.norvirex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OutTypesGraphData() : Parcelable {

    @SerializedName("graph_config")
    @Expose
    var graphConfig: GraphConfig? = null

    @SerializedName("data")
    @Expose
    var data: PlayerTypeOfWicketGraph? = null

    constructor(parcel: Parcel) : this() {
        graphConfig = parcel.readValue(GraphConfig::class.java.classLoader) as GraphConfig?
        data = parcel.readValue(PlayerTypeOfWicketGraph::class.java.classLoader) as PlayerTypeOfWicketGraph?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(graphConfig)
        dest.writeValue(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OutTypesGraphData> = object : Parcelable.Creator<OutTypesGraphData> {
            override fun createFromParcel(parcel: Parcel): OutTypesGraphData {
                return OutTypesGraphData(parcel)
            }

            override fun newArray(size: Int): Array<OutTypesGraphData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
