package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** One Pro plan that the server offers. */
public class ProPlanItem {
    @SerializedName("plan_id")
    private Integer planId;
    @SerializedName("title")
    private String title;
    @SerializedName("plan_type")
    private String planType;
    @SerializedName("actual_price")
    private String actualPrice;
    @SerializedName("discounted_price")
    private String discountedPrice;
    @SerializedName("currency")
    private String currency;
    @SerializedName("note")
    private String note;

    public Integer getPlanId() { return planId; }
    public String getTitle() { return title; }
    public String getPlanType() { return planType; }
    public String getActualPrice() { return actualPrice; }
    public String getDiscountedPrice() { return discountedPrice; }
    public String getCurrency() { return currency; }
    public String getNote() { return note; }
}
