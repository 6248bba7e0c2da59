/*
 * Holds one story that the server describes, and carries it between components by parcelling the
 * whole object as a single Gson JSON string. writeToParcel writes that string and CREATOR parses
 * it back with Gson, so every field, the badges list included, comes back under its serialized
 * key. A viewed value changed through setViewed before parcelling therefore arrives changed on the
 * other side.
 */
package com.norvirex.norvirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A story of the home's stories row, as the server sends it (parcelled as that JSON). */
public class StoryHome implements Parcelable {
    @SerializedName("type_code")
    private int typeCode;
    @SerializedName("viewed")
    private int viewed;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("badges")
    private List<Gamification> badges;

    public int getTypeCode() {
        return typeCode;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<Gamification> getBadges() {
        return badges;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object travels as exactly one string, so createFromParcel must read exactly
        // one string back and nothing else.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<StoryHome> CREATOR = new Creator<StoryHome>() {
        @Override
        public StoryHome createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), StoryHome.class);
        }

        @Override
        public StoryHome[] newArray(int size) {
            return new StoryHome[size];
        }
    };
}
