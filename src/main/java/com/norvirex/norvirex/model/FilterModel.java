/*
 * Describes one choice of a filter or picker list and carries it between screens as a Parcelable.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them (id,
 * name, check, labelValue, note, parentId), and CREATOR ties both to Android's unparcelling.
 */
package com.norvirex.norvirex.model;

import android.os.Parcel;
import android.os.Parcelable;

/** One option of a filter or picker list. */
public class FilterModel implements Parcelable {
    private String id;
    private String name;
    private boolean isCheck;
    private String labelValue;
    private String note;
    /** The option's parent: a state's country, a city's state. */
    private Integer parentId;

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public FilterModel() {
    }

    public FilterModel(String id, String name, boolean isCheck) {
        this.id = id;
        this.name = name;
        this.isCheck = isCheck;
    }

    /** An option shown by its name only. */
    public FilterModel(String name, boolean isCheck) {
        // The id stays null for options built this way.
        this.name = name;
        this.isCheck = isCheck;
    }

    protected FilterModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        // The check flag travels as one byte, written as 1 or 0, and any non-zero byte reads back
        // as true.
        isCheck = in.readByte() != 0;
        labelValue = in.readString();
        note = in.readString();
        // readValue pairs with writeValue, so a null parentId comes back null instead of 0.
        parentId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Returns the same flag as isCheck.
     */
    public boolean getCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getLabelValue() {
        return labelValue;
    }

    public void setLabelValue(String labelValue) {
        this.labelValue = labelValue;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeString(labelValue);
        dest.writeString(note);
        // Uses writeValue rather than writeInt because the Integer may be null.
        dest.writeValue(parentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild options from a Parcel and to size arrays of
     * them.
     */
    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return new FilterModel(in);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
