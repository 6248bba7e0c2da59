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
    @SerializedName("pro_plan_type")
    private String proPlanType;
    @SerializedName("email")
    private String email;
    @SerializedName("country_id")
    private int countryId = 1;
    @SerializedName("country_code")
    private String countryCode = "+91";
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("pk_playing_role_id")
    private int pkPlayingRoleId;
    @SerializedName("batting_hand")
    private String battingHand;
    @SerializedName("pk_bowling_type_id")
    private int pkBowlingTypeId;
    @SerializedName("dob")
    private String dob;
    @SerializedName("gender")
    private Integer gender;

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

    public void setIsPro(int isPro) {
        this.isPro = isPro;
    }

    public int getIsValidDevice() {
        return isValidDevice;
    }

    public void setIsValidDevice(int isValidDevice) {
        this.isValidDevice = isValidDevice;
    }

    public String getProPlanType() {
        return proPlanType;
    }

    public void setProPlanType(String proPlanType) {
        this.proPlanType = proPlanType;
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

    public String getCountryCode() {
        return countryCode;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getPkPlayingRoleId() {
        return pkPlayingRoleId;
    }

    public String getBattingHand() {
        return battingHand;
    }

    public int getPkBowlingTypeId() {
        return pkBowlingTypeId;
    }

    public String getDob() {
        return dob;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    /** The user's row of the local user table. */
    public android.content.ContentValues getContentValue() {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(com.norvirex.norvirex.database.NorviRexContract.UserMaster.C_PK_USERID, userId);
        values.put(com.norvirex.norvirex.database.NorviRexContract.UserMaster.C_NAME, name);
        values.put(com.norvirex.norvirex.database.NorviRexContract.UserMaster.C_EMAIL, email);
        values.put(com.norvirex.norvirex.database.NorviRexContract.UserMaster.C_MOBILE, mobile);
        return values;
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
