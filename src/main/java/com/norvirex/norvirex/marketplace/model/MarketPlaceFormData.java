/*
 * Carries the post form's category-step data, plus three read-only fields for the brand ad banner
 * form. Gson fills it from the server's JSON, and it crosses screens as one JSON string in a
 * Parcel. A field added here is therefore carried along as long as Gson can serialize its type.
 */
package com.norvirex.norvirex.marketplace.model;

import android.os.Parcel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** What the category step offers: categories, the plan's limits and the seller. */
public class MarketPlaceFormData implements android.os.Parcelable {
    @SerializedName("category_data")
    private List<CategoryData> categoryData;
    @SerializedName("setting_data")
    private SettingData settingData;
    @SerializedName("seller_or_job_user_info")
    private SellerOrJobUserInfo sellerOrJobUserInfo;

    public List<CategoryData> getCategoryData() {
        return categoryData;
    }

    public void setCategoryData(List<CategoryData> categoryData) {
        this.categoryData = categoryData;
    }

    public SettingData getSettingData() {
        return settingData;
    }

    public void setSettingData(SettingData settingData) {
        this.settingData = settingData;
    }

    public SellerOrJobUserInfo getSellerOrJobUserInfo() {
        return sellerOrJobUserInfo;
    }

    public void setSellerOrJobUserInfo(SellerOrJobUserInfo sellerOrJobUserInfo) {
        this.sellerOrJobUserInfo = sellerOrJobUserInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested SettingData and SellerOrJobUserInfo are written as plain JSON objects inside
        // this string, not through their own writeToParcel.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<MarketPlaceFormData> CREATOR = new Creator<MarketPlaceFormData>() {
        @Override
        public MarketPlaceFormData createFromParcel(Parcel in) {
            // Must read the single string written above. Gson returns null rather than an object
            // when that string is null.
            return new Gson().fromJson(in.readString(), MarketPlaceFormData.class);
        }

        @Override
        public MarketPlaceFormData[] newArray(int size) {
            return new MarketPlaceFormData[size];
        }
    };

    // The brand ad banner's form (PostBrandAdBannerActivityKt)
    @SerializedName("category_title")
    private String categoryTitle;
    /**
     * None of the three banner fields has a setter, so they come only from JSON. Each is null when
     * its key is missing, and positions is then null rather than an empty list.
     */
    @SerializedName("banner_add_title")
    private String bannerAddTitle;
    @SerializedName("positions")
    private java.util.ArrayList<Integer> positions;

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public String getBannerAddTitle() {
        return bannerAddTitle;
    }

    public java.util.ArrayList<Integer> getPositions() {
        return positions;
    }
}
