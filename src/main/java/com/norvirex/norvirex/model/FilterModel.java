package com.norvirex.norvirex.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One option of a filter or picker list. */
public class FilterModel implements Parcelable {
    private String id;
    private String name;
    private boolean isCheck;

    public FilterModel(String id, String name, boolean isCheck) {
        this.id = id;
        this.name = name;
        this.isCheck = isCheck;
    }

    /** An option that is only a name. */
    public FilterModel(String name, boolean isCheck) {
        this(null, name, isCheck);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(isCheck ? 1 : 0);
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel source) {
            return new FilterModel(source.readString(), source.readString(), source.readInt() == 1);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
