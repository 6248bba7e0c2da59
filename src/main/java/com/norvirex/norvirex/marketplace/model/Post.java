/*
 * Holds one entry of a seller's post list as Gson reads it. It is Serializable so the list can
 * travel inside MarketPlaceProfileModel. It keeps two separate nullable ids, id and marketPlaceId,
 * filled from different keys, so code that opens the post must pick the one its target expects.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;

/** A post in a seller's list. */
public class Post implements java.io.Serializable {
    @SerializedName("id")
    private Integer id;
    @SerializedName("market_place_id")
    private Integer marketPlaceId;
    @SerializedName("title")
    private String title;
    @SerializedName("media")
    private String media;
    @SerializedName("ago")
    private String ago;
    /**
     * The status flags are nullable Integers rather than booleans. A missing key leaves null and
     * the setters accept null, so compare them with equals rather than unboxing.
     */
    @SerializedName("is_draft")
    private Integer isDraft;
    @SerializedName("is_active")
    private Integer isActive;
    @SerializedName("is_available")
    private Integer isAvailable;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMarketPlaceId() {
        return marketPlaceId;
    }

    public void setMarketPlaceId(Integer marketPlaceId) {
        this.marketPlaceId = marketPlaceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getAgo() {
        return ago;
    }

    public void setAgo(String ago) {
        this.ago = ago;
    }

    public Integer isDraft() {
        return isDraft;
    }

    public void setIsDraft(Integer isDraft) {
        this.isDraft = isDraft;
    }

    public Integer isActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    public Integer isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Integer isAvailable) {
        this.isAvailable = isAvailable;
    }
}
