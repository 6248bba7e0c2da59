/*
 * Holds the limits that the post form is built around, parsed by Gson and passed between screens
 * as a Parcelable holding one JSON string. Every limit is a nullable Integer, so a key the server
 * leaves out comes back as null, not 0. Any comparison therefore needs a null check before
 * unboxing. Title and description each get a minimum and a maximum. The rest cap how many tags,
 * categories, cities and photos may be picked, plus two values for tag search.
 */
package com.norvirex.norvirex.marketplace.model;

import android.os.Parcel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** The server's limits for a post under the chosen plan. */
public class SettingData implements android.os.Parcelable {
    /**
     * The upper and lower title bounds come from separate keys and are stored as sent, with no
     * check between them here. The description pair below works the same way.
     */
    @SerializedName("title_char_limit")
    private Integer titlecharlimit;
    @SerializedName("title_char_min_limit")
    private Integer titlecharminlimit;
    @SerializedName("desc_char_limit")
    private Integer desccharlimit;
    @SerializedName("desc_char_min_limit")
    private Integer desccharminlimit;
    /**
     * Counts chosen tags. This differs from tagSearchCharLimit, which counts characters of the
     * search text.
     */
    @SerializedName("tag_selection_limit")
    private Integer tagselectionlimit;
    @SerializedName("tag_search_char_limit")
    private Integer tagSearchCharLimit;
    @SerializedName("tag_search_char_duration")
    private Integer tagSearchCharDuration;
    /**
     * Caps for picked categories, cities and photos. Each is null when its key is missing.
     */
    @SerializedName("category_selection_limit")
    private Integer categoryselectionlimit;
    @SerializedName("city_selection_limit")
    private Integer citySelectionLimit;
    @SerializedName("photos_selection_limit")
    private Integer photosselectionlimit;

    public Integer getTitlecharlimit() {
        return titlecharlimit;
    }

    public void setTitlecharlimit(Integer titlecharlimit) {
        this.titlecharlimit = titlecharlimit;
    }

    public Integer getTitlecharminlimit() {
        return titlecharminlimit;
    }

    public void setTitlecharminlimit(Integer titlecharminlimit) {
        this.titlecharminlimit = titlecharminlimit;
    }

    public Integer getDesccharlimit() {
        return desccharlimit;
    }

    public void setDesccharlimit(Integer desccharlimit) {
        this.desccharlimit = desccharlimit;
    }

    public Integer getDesccharminlimit() {
        return desccharminlimit;
    }

    public void setDesccharminlimit(Integer desccharminlimit) {
        this.desccharminlimit = desccharminlimit;
    }

    public Integer getTagselectionlimit() {
        return tagselectionlimit;
    }

    public void setTagselectionlimit(Integer tagselectionlimit) {
        this.tagselectionlimit = tagselectionlimit;
    }

    public Integer getTagSearchCharLimit() {
        return tagSearchCharLimit;
    }

    public void setTagSearchCharLimit(Integer tagSearchCharLimit) {
        this.tagSearchCharLimit = tagSearchCharLimit;
    }

    public Integer getTagSearchCharDuration() {
        return tagSearchCharDuration;
    }

    public void setTagSearchCharDuration(Integer tagSearchCharDuration) {
        this.tagSearchCharDuration = tagSearchCharDuration;
    }

    public Integer getCategoryselectionlimit() {
        return categoryselectionlimit;
    }

    public void setCategoryselectionlimit(Integer categoryselectionlimit) {
        this.categoryselectionlimit = categoryselectionlimit;
    }

    public Integer getCitySelectionLimit() {
        return citySelectionLimit;
    }

    public void setCitySelectionLimit(Integer citySelectionLimit) {
        this.citySelectionLimit = citySelectionLimit;
    }

    public Integer getPhotosselectionlimit() {
        return photosselectionlimit;
    }

    public void setPhotosselectionlimit(Integer photosselectionlimit) {
        this.photosselectionlimit = photosselectionlimit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson omits null limits when writing, so they are still null after createFromParcel reads
        // the string back.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<SettingData> CREATOR = new Creator<SettingData>() {
        @Override
        public SettingData createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SettingData.class);
        }

        @Override
        public SettingData[] newArray(int size) {
            return new SettingData[size];
        }
    };
}
