package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;

/** A marketplace seller's profile: who they are, where, and how to reach them. */
public class MarketPlaceProfileModel implements java.io.Serializable {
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
    @SerializedName("city_id")
    private Integer cityId;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("profile_photo")
    private String profilePhoto;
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

    public Integer getIsUserProfilePhoto() {
        return isUserProfilePhoto;
    }
}
