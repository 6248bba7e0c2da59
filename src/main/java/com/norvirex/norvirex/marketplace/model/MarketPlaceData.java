/*
 * Holds one marketplace post as Gson reads it from the server. It is Parcelable by writing the
 * whole object as a single JSON string and reading it back with Gson. The first block of fields
 * has getters and setters, and the second block has getters only. Because parceling goes through
 * Gson, every non-transient field travels through an Intent or saved state, and a newly added
 * field needs no parcel code.
 */
package com.norvirex.norvirex.marketplace.model;

import android.os.Parcel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norvirex.norvirex.model.City;
import com.norvirex.norvirex.model.Media;
import java.util.ArrayList;

/** A marketplace post as the server keeps it. */
public class MarketPlaceData implements android.os.Parcelable {
    @SerializedName("market_place_id")
    private Integer marketPlaceId;
    @SerializedName("plan_id")
    private Integer planId;
    @SerializedName("seller_id")
    private Integer sellerId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    /**
     * The price stays a string, exactly as the server sends it, and is never turned into a number
     * here.
     */
    @SerializedName("price")
    private String price;
    /**
     * isActive, isDraft, isPublish and isAvailable are Integers, not Booleans, so Gson reads
     * numeric JSON flags into them. A JSON true or false in these keys makes Gson throw a parse
     * error.
     */
    @SerializedName("is_active")
    private Integer isActive;
    @SerializedName("is_draft")
    private Integer isDraft;
    @SerializedName("is_publish")
    private Integer isPublish;
    @SerializedName("is_available")
    private Integer isAvailable;
    @SerializedName("action_button_name")
    private String actionButtonName;
    /**
     * The post's own media list. MarketPlaceDetailsData also has a separate list under the same
     * key at its top level.
     */
    @SerializedName("market_place_media")
    private ArrayList<Media> marketPlaceMedia;
    @SerializedName("cities")
    private ArrayList<City> cities;

    public Integer getMarketPlaceId() {
        return marketPlaceId;
    }

    public void setMarketPlaceId(Integer marketPlaceId) {
        this.marketPlaceId = marketPlaceId;
    }

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public Integer getSellerId() {
        return sellerId;
    }

    public void setSellerId(Integer sellerId) {
        this.sellerId = sellerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Integer getIsActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    public Integer getIsDraft() {
        return isDraft;
    }

    public void setIsDraft(Integer isDraft) {
        this.isDraft = isDraft;
    }

    public Integer getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(Integer isPublish) {
        this.isPublish = isPublish;
    }

    public Integer getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Integer isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getActionButtonName() {
        return actionButtonName;
    }

    public void setActionButtonName(String actionButtonName) {
        this.actionButtonName = actionButtonName;
    }

    public ArrayList<Media> getMarketPlaceMedia() {
        return marketPlaceMedia;
    }

    public void setMarketPlaceMedia(ArrayList<Media> marketPlaceMedia) {
        this.marketPlaceMedia = marketPlaceMedia;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    // The post detail, story and related posts
    @SerializedName("posted_date")
    private String postedDate;
    @SerializedName("currency_symbol")
    private String currencySymbol;
    /**
     * The key is "total_view" here, while MarketBrandDataModel reads a brand's count from
     * "total_views".
     */
    @SerializedName("total_view")
    private Integer totalView;
    @SerializedName("is_brand_post")
    private Integer isBrandPost;
    @SerializedName("market_place_brand_id")
    private Integer marketPlaceBrandId;
    @SerializedName("contact_type")
    private String contactType;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("email")
    private String email;
    @SerializedName("website_url")
    private String websiteUrl;
    @SerializedName("share_message")
    private String shareMessage;
    @SerializedName("seller_name")
    private String sellerName;
    @SerializedName("profile_photo")
    private String profilePhoto;
    /**
     * userId is kept beside sellerId, and neither is derived from the other in this class.
     */
    @SerializedName("user_id")
    private Integer userId;

    public String getShareMessage() {
        return shareMessage;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getPostedDate() {
        return postedDate;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public Integer getTotalView() {
        return totalView;
    }

    public Integer getIsBrandPost() {
        return isBrandPost;
    }

    public Integer getMarketPlaceBrandId() {
        return marketPlaceBrandId;
    }

    public String getContactType() {
        return contactType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object becomes one JSON string, so the nested Media and City objects are
        // written by Gson, not by any parcel code of their own. The flags argument is ignored.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<MarketPlaceData> CREATOR = new Creator<MarketPlaceData>() {
        @Override
        public MarketPlaceData createFromParcel(Parcel in) {
            // Reads back the single string written by writeToParcel, so the write and the read
            // must stay one string each. A null string makes fromJson return null.
            return new Gson().fromJson(in.readString(), MarketPlaceData.class);
        }

        @Override
        public MarketPlaceData[] newArray(int size) {
            // Only sizes an array of nulls, as the Parcelable contract asks.
            return new MarketPlaceData[size];
        }
    };
}
