/*
 * Holds a card's three texts as Gson reads them. Unlike MarketPlaceFeed, which contains it, it is
 * neither Parcelable nor Serializable, and it crosses screens inside that row's JSON parcel
 * string.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;

/** A card's texts: title, description and its action. */
public class NewsfeedCommonType {
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("action_text")
    private String actionText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }
}
