/*
 * Holds one cricket ground, built from a server JSON object, from a Parcel, or from just its id,
 * name and city. getContentValue turns it into a row of the local ground table. The Parcel
 * constructor reads the fields in the order writeToParcel writes them, so the two must change
 * together.
 */
package com.norvirex.norvirex.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvirex.norvirex.database.NorviRexContract.GroundMaster;

import org.json.JSONObject;

/** A cricket ground: its name, city and place, as the server sends it (ground search, tournaments). */
public class Ground implements Parcelable {
    private int pkGroundId;
    private String groundName;
    private int cityId;
    private double latitude;
    private double longitude;
    private String distance;
    private int isActive;
    private int matchCount;
    private boolean isSelected;

    /**
     * Every other field keeps its Java default here: coordinates 0, distance null, isActive 0 and
     * isSelected false.
     */
    public Ground(int pkGroundId, String groundName, int cityId) {
        this.pkGroundId = pkGroundId;
        this.groundName = groundName;
        this.cityId = cityId;
    }

    public Ground(JSONObject json) {
        // A missing id reads as 0 and a missing name as an empty string, because optInt and
        // optString fall back to those.
        this(json.optInt("ground_id"), json.optString("ground_name"), json.optInt("city_id"));
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        // Checking has and isNull first keeps a missing or JSON-null distance as null, so callers
        // can tell no distance apart from a text value.
        distance = json.has("distance") && !json.isNull("distance") ? json.optString("distance") : null;
        // Unlike with the three-argument constructor, a ground parsed without is_active counts as
        // active (1).
        isActive = json.optInt("is_active", 1);
        matchCount = json.optInt("match_count");
    }

    protected Ground(Parcel in) {
        // Reads id, name and city first because writeToParcel writes them first, then reads the
        // rest in the same order.
        this(in.readInt(), in.readString(), in.readInt());
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readString();
        isActive = in.readInt();
        matchCount = in.readInt();
        // The selection travels as an int, 1 for selected, matching writeToParcel.
        isSelected = in.readInt() == 1;
    }

    /** The row of the local database's ground table. */
    public ContentValues getContentValue() {
        // Only id, name, city and coordinates are stored; distance, isActive, matchCount and the
        // selection are left out of the table row.
        ContentValues values = new ContentValues();
        values.put(GroundMaster.C_PK_GROUNDID, pkGroundId);
        values.put(GroundMaster.C_GROUNDNAME, groundName);
        values.put(GroundMaster.C_FK_CITYID, cityId);
        values.put(GroundMaster.C_LATITUDE, latitude);
        values.put(GroundMaster.C_LONGITUDE, longitude);
        return values;
    }

    public int getPkGroundId() {
        return pkGroundId;
    }

    public String getGroundName() {
        return groundName;
    }

    public int getCityId() {
        return cityId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pkGroundId);
        dest.writeString(groundName);
        dest.writeInt(cityId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(distance);
        dest.writeInt(isActive);
        dest.writeInt(matchCount);
        dest.writeInt(isSelected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Ground> CREATOR = new Creator<Ground>() {
        @Override
        public Ground createFromParcel(Parcel in) {
            return new Ground(in);
        }

        @Override
        public Ground[] newArray(int size) {
            return new Ground[size];
        }
    };

    // Used by the tournament schedule
    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}
