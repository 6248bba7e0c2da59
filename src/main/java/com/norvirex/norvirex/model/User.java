/*
 * Holds the signed-in user as Gson maps it from the server, with getters and setters for the
 * fields that screens read or edit. toJson writes the whole object back through Gson under the
 * same serialized keys, access token included. getContentValue copies only four fields into a row
 * of the local user table. Fields declared after the methods are mapped the same way as those at
 * the top, because Gson's mapping does not depend on declaration order.
 */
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
    /**
     * Kept as the server's int rather than a boolean.
     */
    @SerializedName("is_pro")
    private int isPro;
    @SerializedName("is_valid_device")
    private int isValidDevice;
    @SerializedName("pro_plan_type")
    private String proPlanType;
    @SerializedName("email")
    private String email;
    /**
     * Field initialisers run in the implicit no-arg constructor that Gson uses. So these defaults,
     * country id 1 and code "+91", remain whenever the JSON leaves out those keys.
     */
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
    /**
     * A user parsed without a gender key keeps -1 until setGender changes it.
     */
    @SerializedName("gender")
    private int gender = -1;
    @SerializedName("player_role")
    private String playerRole;
    @SerializedName("bowling_type")
    private String bowlingType;
    /** 0 where the user signs in with the mobile number, 1 with the e-mail address. */
    @SerializedName("is_primary_login")
    private int isPrimaryLogin;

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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPlayerRole() {
        return playerRole;
    }

    public void setPlayerRole(String playerRole) {
        this.playerRole = playerRole;
    }

    public void setPkPlayingRoleId(int pkPlayingRoleId) {
        this.pkPlayingRoleId = pkPlayingRoleId;
    }

    public void setBattingHand(String battingHand) {
        this.battingHand = battingHand;
    }

    public String getBowlingType() {
        return bowlingType;
    }

    public void setBowlingType(String bowlingType) {
        this.bowlingType = bowlingType;
    }

    public void setPkBowlingTypeId(int pkBowlingTypeId) {
        this.pkBowlingTypeId = pkBowlingTypeId;
    }

    /**
     * Changes only this object; getContentValue does not include the city, so the row it builds is
     * unaffected.
     */
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getIsPrimaryLogin() {
        return isPrimaryLogin;
    }

    /** The user's row of the local user table. */
    public android.content.ContentValues getContentValue() {
        // Only the id, name, e-mail and mobile go into the row. Every other field is left out of
        // it and appears only in toJson's output.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(com.norvirex.norvirex.database.NorviRexContract.UserMaster.C_PK_USERID, userId);
        values.put(com.norvirex.norvirex.database.NorviRexContract.UserMaster.C_NAME, name);
        values.put(com.norvirex.norvirex.database.NorviRexContract.UserMaster.C_EMAIL, email);
        values.put(com.norvirex.norvirex.database.NorviRexContract.UserMaster.C_MOBILE, mobile);
        return values;
    }

    public String toJson() {
        // A new Gson instance is made on each call, and fields whose value is null are left out of
        // the output, because Gson skips nulls by default.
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

    /**
     * Reads 0 when the JSON has no seller_id, until setSellerId changes it.
     */
    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    @SerializedName("profile_photo")
    private String profilePhoto;

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }
}
