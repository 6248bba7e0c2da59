/*
 * Holds the marketplace landing page as the server sends it, read by Gson through the
 * @SerializedName keys. It groups a screen header, a post-ad block with its cards, a plan block
 * with its plans, a help block with a button and its URL, a footer button, testimonials and tips.
 * Every field has a plain getter and setter and no logic. A key missing from the JSON therefore
 * just leaves its field null, and whoever reads it must allow for that.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;
import com.norvirex.norvirex.model.Testimonials;
import java.util.List;

/** The marketplace landing page: texts, plans, statements, testimonials and tips. */
public class MarketLandingData {
    @SerializedName("screen_header")
    private String screenHeader;
    @SerializedName("post_ad_title")
    private String postAdTitle;
    @SerializedName("post_ad_button_text")
    private String postAdButtonText;
    /**
     * A plain list of strings, one per card. Gson leaves it null, not empty, when the key is
     * absent.
     */
    @SerializedName("post_ad_cards")
    private List<String> postAdCards;
    @SerializedName("plan_card_title")
    private String planCardTitle;
    @SerializedName("plan_card_button_text")
    private String planCardButtonText;
    /**
     * Gson takes the element type from the declared List<MarketPlacePlan>, so this declaration
     * alone tells it how to read each plan.
     */
    @SerializedName("plan_card_data")
    private List<MarketPlacePlan> planCardData;
    @SerializedName("help_text")
    private String helpText;
    @SerializedName("help_button_text")
    private String helpButtonText;
    /**
     * Kept as the server's string, with no parsing here.
     */
    @SerializedName("help_button_url")
    private String helpButtonUrl;
    @SerializedName("footer_button_text")
    private String footerButtonText;
    @SerializedName("testimonials_title")
    private String testimonialsTitle;
    /**
     * The element type comes from com.norvirex.norvirex.model, outside the marketplace package, so
     * the keys for each testimonial are defined there.
     */
    @SerializedName("testimonials")
    private List<Testimonials> testimonials;
    @SerializedName("tips_title")
    private String tipsTitle;
    /**
     * Its getter reads getGetBestData because the field name itself begins with get. Gson uses the
     * field and its annotation, not the getter.
     */
    @SerializedName("get_best_data")
    private List<String> getBestData;

    public String getScreenHeader() {
        return screenHeader;
    }

    public void setScreenHeader(String screenHeader) {
        this.screenHeader = screenHeader;
    }

    public String getPostAdTitle() {
        return postAdTitle;
    }

    public void setPostAdTitle(String postAdTitle) {
        this.postAdTitle = postAdTitle;
    }

    public String getPostAdButtonText() {
        return postAdButtonText;
    }

    public void setPostAdButtonText(String postAdButtonText) {
        this.postAdButtonText = postAdButtonText;
    }

    public List<String> getPostAdCards() {
        return postAdCards;
    }

    public void setPostAdCards(List<String> postAdCards) {
        this.postAdCards = postAdCards;
    }

    public String getPlanCardTitle() {
        return planCardTitle;
    }

    public void setPlanCardTitle(String planCardTitle) {
        this.planCardTitle = planCardTitle;
    }

    public String getPlanCardButtonText() {
        return planCardButtonText;
    }

    public void setPlanCardButtonText(String planCardButtonText) {
        this.planCardButtonText = planCardButtonText;
    }

    public List<MarketPlacePlan> getPlanCardData() {
        return planCardData;
    }

    /**
     * Setters keep the list passed in as the same reference, so later changes a caller makes to
     * that list show through this object too.
     */
    public void setPlanCardData(List<MarketPlacePlan> planCardData) {
        this.planCardData = planCardData;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getHelpButtonText() {
        return helpButtonText;
    }

    public void setHelpButtonText(String helpButtonText) {
        this.helpButtonText = helpButtonText;
    }

    public String getHelpButtonUrl() {
        return helpButtonUrl;
    }

    public void setHelpButtonUrl(String helpButtonUrl) {
        this.helpButtonUrl = helpButtonUrl;
    }

    public String getFooterButtonText() {
        return footerButtonText;
    }

    public void setFooterButtonText(String footerButtonText) {
        this.footerButtonText = footerButtonText;
    }

    public String getTestimonialsTitle() {
        return testimonialsTitle;
    }

    public void setTestimonialsTitle(String testimonialsTitle) {
        this.testimonialsTitle = testimonialsTitle;
    }

    public List<Testimonials> getTestimonials() {
        return testimonials;
    }

    public void setTestimonials(List<Testimonials> testimonials) {
        this.testimonials = testimonials;
    }

    public String getTipsTitle() {
        return tipsTitle;
    }

    public void setTipsTitle(String tipsTitle) {
        this.tipsTitle = tipsTitle;
    }

    public List<String> getGetBestData() {
        return getBestData;
    }

    public void setGetBestData(List<String> getBestData) {
        this.getBestData = getBestData;
    }
}
