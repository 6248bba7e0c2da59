/*
 * A mutable bag of payment settings that one screen fills through setters and hands to the payment
 * screen; being Serializable lets it be passed whole as an extra. Nothing here checks values or
 * ties fields together: prices stay strings, dates stay unparsed, and what the shared id slots
 * mean is left to whoever sets paymentFor.
 */
package com.norvirex.norvirex.model;

import java.io.Serializable;

/** What a screen asks the payment screen to charge for ("extra_payment_details"). */
public class PaymentRequestDetails implements Serializable {
    /**
     * With no explicit serialVersionUID, Java computes one from the class shape, so adding or
     * removing a field changes it and a copy serialized before the change no longer reads back.
     */
    private String title;
    /** go_pro, GIFT_PRO, market_place, BUY_T_SHIRTS, LIVE_STREAM, SCORE_TICKER or SUPER_SPONSOR. */
    private String paymentFor;
    /**
     * planId, matchCount and the two id slots are object wrappers, so they read null when never
     * set, unlike the int flags below, which start at 0.
     */
    private Integer planId;
    /**
     * price, actualPrice and discountedPrice are independent strings; no code here derives one
     * from another or formats them with the currency.
     */
    private String price;
    private String actualPrice;
    private String discountedPrice;
    private String currency;
    private String couponCode;
    private String planNote;
    private String planTitle;
    private String planType;
    private String planStartDate;
    private Integer matchCount;
    /**
     * One id slot is shared by three kinds of target, and sellerOrJobUserId likewise; the class
     * does not record which kind was stored.
     */
    private Integer marketPlaceOrJobOrTournamentId;
    private Integer sellerOrJobUserId;
    /**
     * A single string, not a list; any separator inside it is up to the code that builds it.
     */
    private String paymentForIds;
    /**
     * Plain ints defaulting to 0; nothing here limits them to 0 or 1.
     */
    private int isRenewPlan;
    private int isUpgradePlan;
    /**
     * These four strings are only carried along; they stay null unless the sending screen sets
     * them.
     */
    private String tagForEvent;
    private String paymentSuccessFullEventName;
    private String paymentCancelEventName;
    private String paymentGatewaySelectionEventName;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPaymentFor() { return paymentFor; }
    public void setPaymentFor(String paymentFor) { this.paymentFor = paymentFor; }
    public Integer getPlanId() { return planId; }
    public void setPlanId(Integer planId) { this.planId = planId; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getActualPrice() { return actualPrice; }
    public void setActualPrice(String actualPrice) { this.actualPrice = actualPrice; }
    public String getDiscountedPrice() { return discountedPrice; }
    public void setDiscountedPrice(String discountedPrice) { this.discountedPrice = discountedPrice; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getCouponCode() { return couponCode; }
    public void setCouponCode(String couponCode) { this.couponCode = couponCode; }
    public String getPlanNote() { return planNote; }
    public void setPlanNote(String planNote) { this.planNote = planNote; }
    public String getPlanTitle() { return planTitle; }
    public void setPlanTitle(String planTitle) { this.planTitle = planTitle; }
    public String getPlanType() { return planType; }
    public void setPlanType(String planType) { this.planType = planType; }
    public String getPlanStartDate() { return planStartDate; }
    public void setPlanStartDate(String planStartDate) { this.planStartDate = planStartDate; }
    public Integer getMatchCount() { return matchCount; }
    public void setMatchCount(Integer matchCount) { this.matchCount = matchCount; }
    public Integer getMarketPlaceOrJobOrTournamentId() { return marketPlaceOrJobOrTournamentId; }
    public void setMarketPlaceOrJobOrTournamentId(Integer id) { this.marketPlaceOrJobOrTournamentId = id; }
    public Integer getSellerOrJobUserId() { return sellerOrJobUserId; }
    public void setSellerOrJobUserId(Integer sellerOrJobUserId) { this.sellerOrJobUserId = sellerOrJobUserId; }
    public String getPaymentForIds() { return paymentForIds; }
    public void setPaymentForIds(String paymentForIds) { this.paymentForIds = paymentForIds; }
    public int getIsRenewPlan() { return isRenewPlan; }
    public void setIsRenewPlan(int isRenewPlan) { this.isRenewPlan = isRenewPlan; }
    /**
     * The getter is isUpgradePlan() and the setter setUpgradePlan(int), not the get/set pair the
     * other fields use, and the getter returns an int rather than a boolean.
     */
    public int isUpgradePlan() { return isUpgradePlan; }
    public void setUpgradePlan(int isUpgradePlan) { this.isUpgradePlan = isUpgradePlan; }
    public String getTagForEvent() { return tagForEvent; }
    public void setTagForEvent(String tagForEvent) { this.tagForEvent = tagForEvent; }
    public String getPaymentSuccessFullEventName() { return paymentSuccessFullEventName; }
    public void setPaymentSuccessFullEventName(String name) { this.paymentSuccessFullEventName = name; }
    public String getPaymentCancelEventName() { return paymentCancelEventName; }
    public void setPaymentCancelEventName(String name) { this.paymentCancelEventName = name; }
    public String getPaymentGatewaySelectionEventName() { return paymentGatewaySelectionEventName; }
    public void setPaymentGatewaySelectionEventName(String name) { this.paymentGatewaySelectionEventName = name; }
}
