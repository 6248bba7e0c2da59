package com.norvirex.norvirex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/** A member of a team, as an expense's payer or one who shares it. */
public class TeamPlayers implements Parcelable {
    @SerializedName("player_id")
    private int playerId;
    @SerializedName("name")
    private String name;
    @SerializedName("is_played_last_match")
    public int isPlayedLastMatch;
    private boolean isSelected;
    /** This member's share, as typed (or worked out) on the split screen. */
    private String perPersonAmount = "";

    public TeamPlayers(JSONObject json) {
        playerId = json.optInt("player_id");
        name = json.optString("name");
        isPlayedLastMatch = json.optInt("is_played_last_match");
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getPerPersonAmount() {
        return perPersonAmount;
    }

    public void setPerPersonAmount(String perPersonAmount) {
        this.perPersonAmount = perPersonAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<TeamPlayers> CREATOR = new Creator<TeamPlayers>() {
        @Override
        public TeamPlayers createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), TeamPlayers.class);
        }

        @Override
        public TeamPlayers[] newArray(int size) {
            return new TeamPlayers[size];
        }
    };
}
