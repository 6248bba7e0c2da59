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

    /** The price as the plan list shows it, the card's icon and its tag ("Popular"). */
    @SerializedName("price")
    public String price;
    @SerializedName("icon")
    public String icon;
    @SerializedName("tag_text")
    public String tagText;
    /** A line under the plan's price ("per month"). */
    @SerializedName("footer_text")
    public String footerText;
    /** 1 on the plan that the user holds now. */
    @SerializedName("is_user_current_plan")
    public Integer isUserCurrentPlan;
    /** 0 on a plan that can't be chosen for an upgrade. */
    @SerializedName("is_display")
    public Integer isDisplay;

    public String getPrice() { return price; }
    public String getIcon() { return icon; }
    public Integer isUserCurrentPlan() { return isUserCurrentPlan; }
    public Integer isDisplay() { return isDisplay; }
}
