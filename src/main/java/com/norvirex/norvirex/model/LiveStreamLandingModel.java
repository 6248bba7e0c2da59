/*
 * Holds the landing content that Gson parses from the server, exposed through getters only. It
 * travels between screens as that same JSON through JsonParcelable.
 */
package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The texts, media, feature cards and contact of the (older) score ticker and live stream plan landings. */
public class LiveStreamLandingModel extends JsonParcelable {
    @SerializedName("title") private String title;
    @SerializedName("title2") private String title2;
    @SerializedName("description") private String description;
    @SerializedName("buy_button_text") private String buyButtonText;
    /**
     * A reply without media_list or cards leaves these lists null.
     */
    @SerializedName("media_list") private List<InsightVideos> mediaList;
    @SerializedName("cards") private List<ProChildABTesting> cards;
    @SerializedName("contact_us_section") private PremiumFeaturesContactUsSection premiumFeaturesContactUsSection;
    /**
     * The warning text, balance note and the two button labels come as separate fields, each null
     * when absent.
     */
    @SerializedName("warning_msg") private String warningMsg;
    @SerializedName("warning_balance_note") private String warningBalanceNote;
    @SerializedName("positive_button_text") private String positiveButtonText;
    @SerializedName("negative_button_text") private String negativeButtonText;
    @SerializedName("help_video") private String helpVideo;
    /** 0 when a one-match plan can't be paid for now (errorMessage says why). */
    @SerializedName("is_enable_for_payment") private Integer isEnableForPayment;
    /**
     * Paired with isEnableForPayment; null when the reply has no error_message.
     */
    @SerializedName("error_message") private String errorMessage;
    @SerializedName("terms") private String terms;

    /**
     * Android reads this static field to rebuild the model. The Creator parses the JSON string
     * that writeToParcel wrote, so a field survives a parcel only if Gson serialises it.
     */
    public static final Creator<LiveStreamLandingModel> CREATOR = new JsonParcelable.Creator<>(LiveStreamLandingModel.class);

    public String getTitle() { return title; }
    public String getTitle2() { return title2; }
    public String getDescription() { return description; }
    public String getBuyButtonText() { return buyButtonText; }
    public List<InsightVideos> getMediaList() { return mediaList; }
    public List<ProChildABTesting> getCards() { return cards; }
    public PremiumFeaturesContactUsSection getPremiumFeaturesContactUsSection() { return premiumFeaturesContactUsSection; }
    public String getWarningMsg() { return warningMsg; }
    public String getWarningBalanceNote() { return warningBalanceNote; }
    public String getPositiveButtonText() { return positiveButtonText; }
    public String getNegativeButtonText() { return negativeButtonText; }
    public String getHelpVideo() { return helpVideo; }
    /**
     * Returns the boxed Integer, which is null when is_enable_for_payment is absent, so unboxing
     * it to int would throw.
     */
    public Integer getIsEnableForPayment() { return isEnableForPayment; }
    public String getErrorMessage() { return errorMessage; }
    public String getTerms() { return terms; }
}
