/*
 * Holds a post's full details as Gson reads them: the post as a nested MarketPlaceData, the seller
 * or job user's info, media and cities. Category, sub-category and tag values are kept as strings.
 * It is Parcelable the same way as MarketPlaceData, writing itself as one JSON string with Gson.
 * The nested post is therefore serialised inside that string, not through MarketPlaceData's own
 * writeToParcel.
 */
package com.norvirex.norvirex.marketplace.model;

import android.os.Parcel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norvirex.norvirex.model.City;
import com.norvirex.norvirex.model.Media;
import java.util.ArrayList;

/** A post's details: the post, its seller, photos, cities, categories and tags. */
public class MarketPlaceDetailsData implements android.os.Parcelable {
    @SerializedName("market_place_data")
    private MarketPlaceData marketPlaceData;
    @SerializedName("seller_or_job_user_info")
    private SellerOrJobUserInfo sellerOrJobUserInfo;
    /**
     * These media and cities sit at this level, beside the lists MarketPlaceData has under the
     * same keys. The two sets are separate fields, and nothing here keeps them in step.
     */
    @SerializedName("market_place_media")
    private ArrayList<Media> marketPlaceMedia;
    @SerializedName("cities")
    private ArrayList<City> cities;
    /**
     * categoryId and subCategoryId are Strings, unlike the Integer ids in MarketPlaceData. Gson
     * still fills them from JSON numbers as well as strings, keeping the text as written.
     */
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("sub_category_id")
    private String subCategoryId;
    @SerializedName("tags")
    private String tags;

    public MarketPlaceData getMarketPlaceData() {
        return marketPlaceData;
    }

    public void setMarketPlaceData(MarketPlaceData marketPlaceData) {
        this.marketPlaceData = marketPlaceData;
    }

    public SellerOrJobUserInfo getSellerOrJobUserInfo() {
        return sellerOrJobUserInfo;
    }

    public void setSellerOrJobUserInfo(SellerOrJobUserInfo sellerOrJobUserInfo) {
        this.sellerOrJobUserInfo = sellerOrJobUserInfo;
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

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<MarketPlaceDetailsData> CREATOR = new Creator<MarketPlaceDetailsData>() {
        @Override
        public MarketPlaceDetailsData createFromParcel(Parcel in) {
            // A null string read from the parcel makes fromJson return null rather than an empty
            // object.
            return new Gson().fromJson(in.readString(), MarketPlaceDetailsData.class);
        }

        @Override
        public MarketPlaceDetailsData[] newArray(int size) {
            return new MarketPlaceDetailsData[size];
        }
    };
}
