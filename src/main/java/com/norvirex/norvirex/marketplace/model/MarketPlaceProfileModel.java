/*
 * Holds a seller's profile as Gson parses it. The first part covers identity and contact details.
 * The second feeds the seller's own screen with section labels (SellerSetting), plan state
 * (PaymentInfo), the seller's posts and brand ads. The outer class and its nested classes are
 * java.io.Serializable, so a field of a non-Serializable type added to them makes Java
 * serialization of the profile fail at run time. Integer flags here stay null when their keys are
 * absent.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;

/** A marketplace seller's profile: who they are, where, and how to reach them. */
public class MarketPlaceProfileModel implements java.io.Serializable {
    /**
     * No setter, so the seller id comes only from the JSON.
     */
    @SerializedName("seller_id")
    private Integer sellerId;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("website")
    private String website;
    /**
     * cityId and cityName are set independently, so nothing here keeps them naming the same city.
     * Change both together.
     */
    @SerializedName("city_id")
    private Integer cityId;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("profile_photo")
    private String profilePhoto;
    /**
     * Read through isUserProfilePhoto(). It is null when the key is missing, so unboxing it
     * directly can throw.
     */
    @SerializedName("is_user_profile_photo")
    private Integer isUserProfilePhoto;

    public Integer getSellerId() {
        return sellerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public Integer isUserProfilePhoto() {
        return isUserProfilePhoto;
    }

    // The seller's own profile screen (SellerProfileActivityKt)
    @SerializedName("created_date")
    private String createdDate;
    /**
     * None of the fields from here down has a setter, so this data is read-only once Gson has
     * built it.
     */
    @SerializedName("market_place_brand_id")
    private Integer marketPlaceBrandId;
    @SerializedName("seller_setting")
    private SellerSetting sellerSetting;
    @SerializedName("payment_info")
    private PaymentInfo paymentInfo;
    /**
     * myPost and brandAds are ArrayLists, which are Serializable themselves. Either is null, not
     * empty, when its key is missing.
     */
    @SerializedName("my_post")
    private java.util.ArrayList<Post> myPost;
    @SerializedName("brand_ads")
    private java.util.ArrayList<MarketBrandAdModel> brandAds;

    public String getCreatedDate() {
        return createdDate;
    }

    public Integer getMarketPlaceBrandId() {
        return marketPlaceBrandId;
    }

    public SellerSetting getSellerSetting() {
        return sellerSetting;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public java.util.ArrayList<Post> getMyPost() {
        return myPost;
    }

    public java.util.ArrayList<MarketBrandAdModel> getBrandAds() {
        return brandAds;
    }

    /** The server's labels of the profile's sections, and which ad banner parts show (1). */
    public static class SellerSetting implements java.io.Serializable {
        /**
         * Each label is kept as sent and is null when its key is missing.
         */
        @SerializedName("my_post_header_title")
        private String mypostheadertitle;
        @SerializedName("my_post_text")
        private String myposttext;
        @SerializedName("my_post_button_text")
        private String mypostbuttontext;
        @SerializedName("my_ad_banner_header_title")
        private String myadbannerheadertitle;
        @SerializedName("my_ad_banner_text")
        private String myadbannertext;
        @SerializedName("my_ad_banner_button_text")
        private String myadbannerbuttontext;
        @SerializedName("my_saved_post_header_title")
        private String mysavedpostheadertitle;
        @SerializedName("my_saved_post_text")
        private String mysavedposttext;
        @SerializedName("my_profile_header_text")
        private String myprofileheadertext;
        @SerializedName("my_profile_button_text")
        private String myprofilebuttontext;
        /**
         * Nullable Integer flags: a missing key gives null, and an unboxing check such as == 1
         * then throws a NullPointerException.
         */
        @SerializedName("is_display_ad_banner_section")
        private Integer isDisplayAdBannerSection;
        @SerializedName("is_display_ad_banner_add_button")
        private Integer isDisplayAdBannerAddButton;

        public String getMypostheadertitle() { return mypostheadertitle; }
        public String getMyposttext() { return myposttext; }
        public String getMypostbuttontext() { return mypostbuttontext; }
        public String getMyadbannerheadertitle() { return myadbannerheadertitle; }
        public String getMyadbannertext() { return myadbannertext; }
        public String getMyadbannerbuttontext() { return myadbannerbuttontext; }
        public String getMysavedpostheadertitle() { return mysavedpostheadertitle; }
        public String getMysavedposttext() { return mysavedposttext; }
        public String getMyprofileheadertext() { return myprofileheadertext; }
        public String getMyprofilebuttontext() { return myprofilebuttontext; }
        public Integer isDisplayAdBannerSection() { return isDisplayAdBannerSection; }
        public Integer isDisplayAdBannerAddButton() { return isDisplayAdBannerAddButton; }
    }

    /** The seller's plan: paid (1) with its dates and posts left, or else the plans to buy. */
    public static class PaymentInfo implements java.io.Serializable {
        @SerializedName("card_header")
        private String cardHeader;
        @SerializedName("card_description")
        private String cardDescription;
        /**
         * Nullable. A missing key gives null, which is not 1, so a null-safe comparison treats the
         * seller as unpaid.
         */
        @SerializedName("is_paid_seller")
        private Integer isPaidSeller;
        /**
         * Both dates are kept as unparsed strings, so comparing them with the current date needs
         * parsing first.
         */
        @SerializedName("plan_activated_date")
        private String planActivatedDate;
        @SerializedName("plan_expiry_date")
        private String planExpiryDate;
        @SerializedName("post_left_text")
        private String postLeftText;
        @SerializedName("button_text")
        private String buttonText;
        /**
         * MarketPlacePlan is Serializable, so this list keeps PaymentInfo, and with it the
         * profile, serializable.
         */
        @SerializedName("plan_details")
        private java.util.ArrayList<MarketPlacePlan> planDetails;

        public String getCardHeader() { return cardHeader; }
        public String getCardDescription() { return cardDescription; }
        public Integer isPaidSeller() { return isPaidSeller; }
        public String getPlanActivatedDate() { return planActivatedDate; }
        public String getPlanExpiryDate() { return planExpiryDate; }
        public String getPostLeftText() { return postLeftText; }
        public String getButtonText() { return buttonText; }
        public java.util.ArrayList<MarketPlacePlan> getPlanDetails() { return planDetails; }
    }
}
