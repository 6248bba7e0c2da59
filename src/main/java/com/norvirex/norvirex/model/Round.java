package com.norvirex.norvirex.model;

import org.json.JSONObject;

/** A round of a tournament. */
public class Round extends JsonParcelable {
    // Used by the tournament schedule
    /** Rounds go into intents (a tournament's rounds to the schedule form) as their Gson JSON. */
    public static final Creator<Round> CREATOR = new JsonParcelable.Creator<>(Round.class);

    // Used by the tournament rounds
    /** A master round's id (getAllRounds), or a tournament's round's id, whose master is masterRoundId. */
    private int roundId;
    private int masterRoundId;
    private String roundName;
    /** 1 when the round is played in groups. */
    private int hasGroup;
    private boolean isSelected;

    public Round(JSONObject obj) {
        roundId = obj.optInt("round_id");
        masterRoundId = obj.optInt("master_round_id");
        roundName = obj.optString("round_name");
        hasGroup = obj.optInt("has_group");
    }

    public int getRoundId() {
        return roundId;
    }

    public int getMasterRoundId() {
        return masterRoundId;
    }

    public String getRoundName() {
        return roundName;
    }

    public int getHasGroup() {
        return hasGroup;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
