/*
 * Holds a city's id, name, user count and state id, filled by Gson, from a JSON object or from a
 * Parcel. Two cities are equal and hash alike whenever their ids match, whatever their names.
 */
package com.norvirex.norvirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A city, as the server and the local database hold it. */
public class City implements Parcelable {
    @com.google.gson.annotations.SerializedName("city_id")
    private int pkCityId;
    @com.google.gson.annotations.SerializedName("city_name")
    private String cityName;
    /** How many users the city has (the server sends it with a city's details). */
    @com.google.gson.annotations.SerializedName("active_users")
    private int activeUsers;

    public City() {
    }

    public City(int pkCityId, String cityName) {
        this.pkCityId = pkCityId;
        this.cityName = cityName;
    }

    public City(JSONObject json) {
        // Sets the id and name first through the two-argument constructor; missing keys give 0 and
        // the empty string.
        this(json.optInt("city_id"), json.optString("city_name"));
        activeUsers = json.optInt("active_users");
        fkStateId = json.optInt("state_id");
    }

    /** The city's state (the server sends it with a state's cities). */
    private int fkStateId;

    public int getFkStateId() {
        return fkStateId;
    }

    public int getActiveUsers() {
        return activeUsers;
    }

    /** Cities are the same city when their ids are. */
    @Override
    public boolean equals(Object other) {
        // Only the id counts: City(5, "A") equals City(5, null), and an instance of a subclass can
        // equal a City.
        return other instanceof City && ((City) other).pkCityId == pkCityId;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which matches equals, so equal cities always share a hash code.
        return pkCityId;
    }

    protected City(Parcel in) {
        // Reads the fields in the order writeToParcel writes them (id, name, user count, state
        // id); changing one order without the other shifts every later field.
        this(in.readInt(), in.readString());
        activeUsers = in.readInt();
        fkStateId = in.readInt();
    }

    public int getPkCityId() {
        return pkCityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setPkCityId(int pkCityId) {
        this.pkCityId = pkCityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public String toString() {
        // Returns the name alone, so anything that prints a City shows its name, or null when no
        // name is set.
        return cityName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pkCityId);
        dest.writeString(cityName);
        dest.writeInt(activeUsers);
        dest.writeInt(fkStateId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
