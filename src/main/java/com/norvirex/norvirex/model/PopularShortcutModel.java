package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** A shortcut of the home: its label and the action it runs. */
public class PopularShortcutModel {
    @SerializedName("name")
    private String name;
    @SerializedName("action")
    private String action;

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }
}
