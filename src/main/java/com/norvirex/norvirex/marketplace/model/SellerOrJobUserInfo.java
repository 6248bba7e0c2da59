/*
 * Holds the seller of a post as Gson reads it. The id and name have setters, while the photo,
 * brand flag, city and user id below can be filled only from JSON. It is Parcelable through a
 * single JSON string. writeToParcel and createFromParcel stay in step only while both use Gson on
 * this same class.
 */
package com.norvirex.norvirex.marketplace.model;

import android.os.Parcel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** The seller of a post. */
public class SellerOrJobUserInfo implements android.os.Parcelable {
    @SerializedName("seller_or_job_user_id")
    private Integer sellerOrJobUserId;
    @SerializedName("name")
    private String name;

    public Integer getSellerOrJobUserId() {
        return sellerOrJobUserId;
    }

    public void setSellerOrJobUserId(Integer sellerOrJobUserId) {
        this.sellerOrJobUserId = sellerOrJobUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // The post detail, story and related posts
    @SerializedName("profile_photo")
    private String profilePhoto;
    /**
     * Nullable Integer flags with no initializer. Missing keys give null, and because Gson drops
     * nulls when writing the parcel, they are still null after a round trip.
     */
    @SerializedName("is_brand_seller")
    private Integer isBrandSeller;
    @SerializedName("is_user_profile_photo")
    private Integer isUserProfilePhoto;
    @SerializedName("city_name")
    private String cityName;
    /**
     * userId is a separate value from sellerOrJobUserId, each filled from its own key.
     */
    @SerializedName("user_id")
    private Integer userId;

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public Integer isBrandSeller() {
        return isBrandSeller;
    }

    public Integer isUserProfilePhoto() {
        return isUserProfilePhoto;
    }

    public String getCityName() {
        return cityName;
    }

    public Integer getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<SellerOrJobUserInfo> CREATOR = new Creator<SellerOrJobUserInfo>() {
        @Override
        public SellerOrJobUserInfo createFromParcel(Parcel in) {
            // Reads back the one string that writeToParcel wrote.
            return new Gson().fromJson(in.readString(), SellerOrJobUserInfo.class);
        }

        @Override
        public SellerOrJobUserInfo[] newArray(int size) {
            return new SellerOrJobUserInfo[size];
        }
    };
}
