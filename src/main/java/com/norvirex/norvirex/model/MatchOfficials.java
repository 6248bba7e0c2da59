/*
 * Turns one official's JSON object into an immutable, serializable record: the constructor reads
 * each field once with optInt or optString, and the getters only hand those stored values back.
 */
package com.norvirex.norvirex.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A match official (umpire, scorer, commentator or live streamer) as the server sends it. */
public class MatchOfficials implements Serializable {
    private final int userId;
    private final String name;
    private final String mobile;
    private final String profilePhoto;
    private final String creatorId;

    /**
     * A missing key gives 0 for userId and an empty string for the text fields, so a caller can't
     * tell an absent field from a blank one.
     */
    public MatchOfficials(JSONObject json) {
        userId = json.optInt("user_id");
        name = json.optString("name");
        mobile = json.optString("mobile");
        profilePhoto = json.optString("profile_photo");
        creatorId = json.optString("created_by");
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getCreatorId() {
        return creatorId;
    }
}
