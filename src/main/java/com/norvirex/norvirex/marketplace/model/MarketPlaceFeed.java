/*
 * Holds one marketplace feed row as Gson parses it from the server's JSON, each field bound to its
 * JSON key by @SerializedName. The item_type value is compared with the TYPE_* constants, and a
 * multi-type list reads it through getItemType to choose the row's layout. The row travels between
 * screens as a Parcelable by writing the whole object, nested models included, as one JSON string.
 * Its parcel form therefore uses the same keys as the server's JSON.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/** One row of the marketplace feed: a header, a post, a start-selling card, featured brands or a brand ad (TYPE_*). */
public class MarketPlaceFeed implements com.chad.library.adapter.base.entity.MultiItemEntity, android.os.Parcelable {
    @SerializedName("id")
    private String id;
    /**
     * Compared against the TYPE_* constants below. A missing key leaves it 0, which matches none
     * of them.
     */
    @SerializedName("item_type")
    private int itemType;
    /**
     * A single string here, while RecentMarketPlaceAdsData.MarketPlaceAds keeps its cities as a
     * list.
     */
    @SerializedName("cities")
    private String cities;
    @SerializedName("location_text")
    private String locationText;
    @SerializedName("market_place_data")
    private MarketPlaceData marketPlaceData;
    /**
     * Stays 0 when the key is absent, because Gson builds this class through its implicit
     * no-argument constructor, so the initializer runs. An explicit JSON null still sets it to
     * null, and unboxing that throws.
     */
    @SerializedName("is_bookmark")
    private Integer isBookmark = 0;
    /**
     * Same default rule as isBookmark: 0 if the key is missing, null if the JSON sends null.
     */
    @SerializedName("is_like")
    private Integer isLike = 0;
    /**
     * Primitive int, so a missing key gives 0 rather than null.
     */
    @SerializedName("total_likes")
    private int totalLikes;
    @SerializedName("total_views")
    private int totalViews;
    @SerializedName("published_date")
    private String publishedDate;
    @SerializedName("is_view_saved_collection")
    private boolean isViewSavedCollection;
    @SerializedName("is_show_all_cities")
    private boolean isShowAllCities;
    @SerializedName("newsfeed_common_type")
    private NewsfeedCommonType newsfeedCommonType;
    @SerializedName("card_title")
    private String cardTitle;
    @SerializedName("market_brand_list")
    private List<MarketBrandDataModel> marketBrandList;
    @SerializedName("market_brand_ad_model")
    private MarketBrandAdModel marketBrandAdModel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getCities() {
        return cities;
    }

    public void setCities(String cities) {
        this.cities = cities;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public MarketPlaceData getMarketPlaceData() {
        return marketPlaceData;
    }

    public void setMarketPlaceData(MarketPlaceData marketPlaceData) {
        this.marketPlaceData = marketPlaceData;
    }

    public Integer isBookmark() {
        return isBookmark;
    }

    public void setBookmark(Integer isBookmark) {
        this.isBookmark = isBookmark;
    }

    public Integer isLike() {
        return isLike;
    }

    public void setLike(Integer isLike) {
        this.isLike = isLike;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public int getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(int totalViews) {
        this.totalViews = totalViews;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public boolean isViewSavedCollection() {
        return isViewSavedCollection;
    }

    public void setViewSavedCollection(boolean isViewSavedCollection) {
        this.isViewSavedCollection = isViewSavedCollection;
    }

    public boolean getIsShowAllCities() {
        return isShowAllCities;
    }

    public void setIsShowAllCities(boolean isShowAllCities) {
        this.isShowAllCities = isShowAllCities;
    }

    public NewsfeedCommonType getNewsfeedCommonType() {
        return newsfeedCommonType;
    }

    public void setNewsfeedCommonType(NewsfeedCommonType newsfeedCommonType) {
        this.newsfeedCommonType = newsfeedCommonType;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public List<MarketBrandDataModel> getMarketBrandList() {
        return marketBrandList;
    }

    public void setMarketBrandList(List<MarketBrandDataModel> marketBrandList) {
        this.marketBrandList = marketBrandList;
    }

    public MarketBrandAdModel getMarketBrandAdModel() {
        return marketBrandAdModel;
    }

    public void setMarketBrandAdModel(MarketBrandAdModel marketBrandAdModel) {
        this.marketBrandAdModel = marketBrandAdModel;
    }

    /**
     * getItemType returns the raw field, so these constants only label the numbers the server
     * sends. Nothing here checks that itemType is one of them.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_START_SELLING = 3;
    public static final int TYPE_FEATURES_BRAND = 4;
    public static final int TYPE_CUSTOM_ADS = 5;

    // The story viewer's post id
    @SerializedName("market_place_id")
    private Integer marketPlaceId;

    /**
     * Nullable, and with no setter, so only Gson fills it, from the server's JSON or from a
     * parcel.
     */
    public Integer getMarketPlaceId() {
        return marketPlaceId;
    }

    // Handed to the story viewer ("market_place_data") as its JSON
    @Override
    public int describeContents() {
        // 0 because the parcel carries only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Serializes every field under its @SerializedName key, so each field type must be one
        // Gson can handle. createFromParcel must read back exactly this one string.
        dest.writeString(new com.google.gson.Gson().toJson(this));
    }

    public static final Creator<MarketPlaceFeed> CREATOR = new Creator<MarketPlaceFeed>() {
        @Override
        public MarketPlaceFeed createFromParcel(android.os.Parcel in) {
            // Gson omits null fields by default when writing, so a null isBookmark or isLike is
            // absent from the string. The initializer then applies again, and it comes back as 0
            // after the round trip.
            return new com.google.gson.Gson().fromJson(in.readString(), MarketPlaceFeed.class);
        }

        @Override
        public MarketPlaceFeed[] newArray(int size) {
            return new MarketPlaceFeed[size];
        }
    };
}
