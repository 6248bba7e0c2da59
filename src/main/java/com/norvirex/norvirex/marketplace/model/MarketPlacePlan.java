/*
 * Holds one listing plan parsed by Gson. Every displayed value, including price and counts, is
 * kept as a server-formatted String, so nothing here does arithmetic or currency formatting. It is
 * java.io.Serializable, so it can sit in an Intent extra or in PaymentInfo's Serializable plan
 * list. That works only while every field type stays Serializable.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;

/** A listing plan, as its card shows it. */
public class MarketPlacePlan implements java.io.Serializable {
    /**
     * No setter, so only Gson fills it.
     */
    @SerializedName("plan_type")
    private String planType;

    public String getPlanType() {
        return planType;
    }

    /**
     * Nullable: null when plan_id is missing. Compare it with equals, or check for null, before
     * unboxing.
     */
    @SerializedName("plan_id")
    private Integer planId;
    @SerializedName("plan_header")
    private String planHeader;
    @SerializedName("plan_name")
    private String planName;
    @SerializedName("plan_price")
    private String planPrice;
    @SerializedName("currency")
    private String currency;
    @SerializedName("plan_note")
    private String planNote;
    @SerializedName("save_text")
    private String saveText;
    /**
     * The counts arrive as strings, for example "10" photos. Comparing one with a numeric limit
     * such as SettingData's Integers needs parsing first.
     */
    @SerializedName("photos_count")
    private String photosCount;
    @SerializedName("categories_count")
    private String categoriesCount;
    @SerializedName("locations_count")
    private String locationsCount;
    @SerializedName("post_count")
    private String postCount;

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public String getPlanHeader() {
        return planHeader;
    }

    public void setPlanHeader(String planHeader) {
        this.planHeader = planHeader;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanPrice() {
        return planPrice;
    }

    public void setPlanPrice(String planPrice) {
        this.planPrice = planPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPlanNote() {
        return planNote;
    }

    public void setPlanNote(String planNote) {
        this.planNote = planNote;
    }

    public String getSaveText() {
        return saveText;
    }

    public void setSaveText(String saveText) {
        this.saveText = saveText;
    }

    public String getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(String photosCount) {
        this.photosCount = photosCount;
    }

    public String getCategoriesCount() {
        return categoriesCount;
    }

    public void setCategoriesCount(String categoriesCount) {
        this.categoriesCount = categoriesCount;
    }

    public String getLocationsCount() {
        return locationsCount;
    }

    public void setLocationsCount(String locationsCount) {
        this.locationsCount = locationsCount;
    }

    public String getPostCount() {
        return postCount;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }
}
