package com.norvirex.norvirex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A text with its value, e.g. a trending search key or a sort option (title shown, value sent). */
class TitleValueModel() : Parcelable {
    @SerializedName("text")
    var text: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("value")
    var value: String = ""

    /** 1 when the step that the row stands for is done. */
    @SerializedName("is_completed")
    var isCompleted: Int = 0

    constructor(title: String?, value: String) : this() {
        this.title = title
        this.value = value
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(title)
        dest.writeString(value)
        dest.writeInt(isCompleted)
        dest.writeString(type)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TitleValueModel> {
            override fun createFromParcel(source: Parcel) = TitleValueModel().apply {
                text = source.readString()
                title = source.readString()
                value = source.readString() ?: ""
                isCompleted = source.readInt()
                type = source.readString() ?: ""
            }

            override fun newArray(size: Int) = arrayOfNulls<TitleValueModel>(size)
        }
    }

    // Used by the tournament schedule
    /** The kind that the row stands for, e.g. a match type ("Limited Overs"). */
    @SerializedName("type")
    var type: String = ""
}
