/*
 * Holds one unlocked badge as Gson fills it from the name, icon, player_name and player_photo
 * keys; it exposes only getters, so the values are read as parsed.
 */
package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** A badge that a player unlocked. */
public class Gamification {
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("player_name")
    private String playerName;
    @SerializedName("player_photo")
    private String playerPhoto;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerPhoto() {
        return playerPhoto;
    }
}
