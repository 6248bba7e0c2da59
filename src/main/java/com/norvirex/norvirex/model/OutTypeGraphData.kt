/*
 * Pairs a list of OutTypeGraph rows with a GraphConfig, both read by Gson from "data" and
 * "graph_config", and carries the pair through a Parcel. writeToParcel writes graphConfig first
 * and the list second, and the Parcel constructor reads them back in that order.
 */
package com.norvirex.norvirex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OutTypeGraphData() : Parcelable {

    @SerializedName("data")
    @Expose
    var data: MutableList<OutTypeGraph>? = mutableListOf()

    @SerializedName("graph_config")
    @Expose
    var graphConfig: GraphConfig? = null

    constructor(parcel: Parcel) : this() {
        graphConfig = parcel.readValue(GraphConfig::class.java.classLoader) as GraphConfig?
        @Suppress("UNCHECKED_CAST")
        data?.let { parcel.readList(it as MutableList<Any?>, OutTypeGraph::class.java.classLoader) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(graphConfig)
        dest.writeList(data as MutableList<Any?>?)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OutTypeGraphData> {
        override fun createFromParcel(parcel: Parcel): OutTypeGraphData {
            return OutTypeGraphData(parcel)
        }

        override fun newArray(size: Int): Array<OutTypeGraphData?> {
            return arrayOfNulls(size)
        }
    }

}
