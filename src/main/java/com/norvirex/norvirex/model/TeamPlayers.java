/*
 * Builds a team member from a JSON object, reading each key with org.json's opt methods, so a
 * missing key yields 0, 0L or an empty string instead of throwing. On top of the parsed data it
 * keeps two client-side values, the selection flag and the per-person amount, which the
 * constructor never sets and which carry no serialized key.
 */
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
    /**
     * Not read from JSON; it starts false and changes only through setSelected.
     */
    private boolean isSelected;
    @SerializedName("profile_photo")
    private String profilePhoto;
    /** A player registered by an id: the id, its registration and which kind of id it is (1 for the kind). */
    @SerializedName("registration_id")
    private String registrationId;
    @SerializedName("user_registration_id")
    private long userRegistrationId;
    @SerializedName("is_school_id")
    private int schoolId;
    @SerializedName("is_national_id")
    private int nationalId;
    @SerializedName("is_association_id")
    private int associationId;
    @SerializedName("is_mobile_id")
    private int mobileId;
    /** This member's share, as typed (or worked out) on the split screen. */
    private String perPersonAmount = "";

    public TeamPlayers(JSONObject json) {
        playerId = json.optInt("player_id");
        name = json.optString("name");
        isPlayedLastMatch = json.optInt("is_played_last_match");
        profilePhoto = json.optString("profile_photo");
        // optString gives an empty string, not null, for an absent key, so getRegistrationId
        // returns "" for a player without one.
        registrationId = json.optString("registration_id");
        userRegistrationId = json.optLong("user_registration_id");
        // These four fields hold the is_school_id, is_national_id, is_association_id and
        // is_mobile_id values as their keys name them, and each reads 0 when its key is absent.
        schoolId = json.optInt("is_school_id");
        nationalId = json.optInt("is_national_id");
        associationId = json.optInt("is_association_id");
        mobileId = json.optInt("is_mobile_id");
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public long getUserRegistrationId() {
        return userRegistrationId;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public int getNationalId() {
        return nationalId;
    }

    public int getAssociationId() {
        return associationId;
    }

    public int getMobileId() {
        return mobileId;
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
