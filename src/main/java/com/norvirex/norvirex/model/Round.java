package com.norvirex.norvirex.model;

/** A round of a tournament. */
public class Round extends JsonParcelable {
    // issue 16: schedule
    /** Rounds go into intents (a tournament's rounds to the schedule form) as their Gson JSON. */
    public static final Creator<Round> CREATOR = new JsonParcelable.Creator<>(Round.class);
}
