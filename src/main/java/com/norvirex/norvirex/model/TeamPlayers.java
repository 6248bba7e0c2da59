package com.norvirex.norvirex.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/** A member of a team, as an expense's payer or one who shares it. */
public class TeamPlayers extends JsonParcelable {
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

    public static final Creator<TeamPlayers> CREATOR = new JsonParcelable.Creator<>(TeamPlayers.class);
}
