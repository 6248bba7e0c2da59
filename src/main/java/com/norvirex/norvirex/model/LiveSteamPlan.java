package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A live streaming or score ticker plan: one match, a bundle of matches (priced per match) or unlimited. */
public class LiveSteamPlan implements Serializable {
    @SerializedName("plan_id") private Integer planId;
    @SerializedName("plan_name") private String planName;
    @SerializedName("plan_price") private String planPrice;
    @SerializedName("currency") private String currency;
    @SerializedName("plan_type") private String planType;
    @SerializedName("plan_note") private String planNote;
    @SerializedName("transaction_id") private String transactionId;
    @SerializedName("is_recommended") private Integer isRecommended;
    /** 1 for a free plan, which starts streaming without payment. */
    @SerializedName("is_free_plan") public Integer isFreePlan;
    /** 1 while the plan is the checked one of its list. */
    private int check;

    public Integer isFreePlan() { return isFreePlan; }
    public Integer getPlanId() { return planId; }
    public String getPlanName() { return planName; }
    public String getPlanPrice() { return planPrice; }
    public String getCurrency() { return currency; }
    public String getPlanType() { return planType; }
    public String getPlanNote() { return planNote; }
    public String getTransactionId() { return transactionId; }
    public Integer getIsRecommended() { return isRecommended; }
    public int getCheck() { return check; }
    public void setCheck(int check) { this.check = check; }
}
