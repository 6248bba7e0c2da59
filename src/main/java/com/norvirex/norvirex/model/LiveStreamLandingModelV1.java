/*
 * Holds the v1 landing content as Gson parses it from the server and moves it between screens as
 * that same JSON through JsonParcelable. Unlike the older landing, it has a single title media and
 * media string instead of media lists and cards.
 */
package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** The texts and media of the live streaming / score ticker landing (v1), and its contact and warning. */
public class LiveStreamLandingModelV1 extends JsonParcelable {
    @SerializedName("title") private String title;
    @SerializedName("description") private String description;
    @SerializedName("title_media") private String titleMedia;
    @SerializedName("media") private String media;
    @SerializedName("button_text") private String buttonText;
    /**
     * The coupon code and its text arrive as two separate fields, each null when absent.
     */
    @SerializedName("coupon_code") private String couponCode;
    @SerializedName("coupon_code_text") private String couponCodeText;
    /**
     * The WhatsApp number and prefilled message are kept as plain strings; nothing here checks
     * their format.
     */
    @SerializedName("whatsapp_contact_number") private String whatsAppContactNumber;
    @SerializedName("whatsapp_contact_message") private String whatsAppContactMessage;
    /**
     * The warning text, balance note and both button labels are separate strings, each null when
     * absent.
     */
    @SerializedName("warning_msg") private String warningMsg;
    @SerializedName("warning_balance_note") private String warningBalanceNote;
    @SerializedName("positive_button_text") private String positiveButtonText;
    @SerializedName("negative_button_text") private String negativeButtonText;
    @SerializedName("help_video") private String helpVideo;
    /** 0 when a one-match plan can't be paid for now (errorMessage says why). */
    @SerializedName("is_enable_for_payment") public Integer isEnableForPayment;
    @SerializedName("error_message") private String errorMessage;
    @SerializedName("terms") private String terms;

    /**
     * Android reads this static field to rebuild the model; the Creator parses the JSON string
     * that writeToParcel wrote.
     */
    public static final Creator<LiveStreamLandingModelV1> CREATOR = new JsonParcelable.Creator<>(LiveStreamLandingModelV1.class);

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getTitleMedia() { return titleMedia; }
    public String getMedia() { return media; }
    public String getButtonText() { return buttonText; }
    public String getCouponCode() { return couponCode; }
    public String getCouponCodeText() { return couponCodeText; }
    public String getWhatsAppContactNumber() { return whatsAppContactNumber; }
    public String getWhatsAppContactMessage() { return whatsAppContactMessage; }
    public String getWarningMsg() { return warningMsg; }
    public String getWarningBalanceNote() { return warningBalanceNote; }
    public String getPositiveButtonText() { return positiveButtonText; }
    public String getNegativeButtonText() { return negativeButtonText; }
    public String getHelpVideo() { return helpVideo; }
    /**
     * Named like a predicate but returns the boxed Integer, which is null when
     * is_enable_for_payment is absent, so an int comparison would throw on unboxing.
     */
    public Integer isEnableForPayment() { return isEnableForPayment; }
    public String getErrorMessage() { return errorMessage; }
    public String getTerms() { return terms; }
}
