package com.norvirex.norvirex.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** The signed-in user, as the server sends it. */
public class User {
    @SerializedName("user_id")
    private int userId;
    @SerializedName("name")
    private String name;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("is_pro")
    private int isPro;
    @SerializedName("is_valid_device")
    private int isValidDevice;
    @SerializedName("country_id")
    private int countryId = 1;
    @SerializedName("country_code")
    private String countryCode = "+91";
    @SerializedName("mobile")
    private String mobile;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getIsPro() {
        return isPro;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getIsValidDevice() {
        return isValidDevice;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @SerializedName("city_id")
    private int cityId;

    public int getCityId() {
        return cityId;
    }

    /** The user's marketplace seller id, once the server has made one. */
    @SerializedName("seller_id")
    private int sellerId;

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    @SerializedName("profile_photo")
    private String profilePhoto;

    public String getProfilePhoto() {
        return profilePhoto;
    }
}
