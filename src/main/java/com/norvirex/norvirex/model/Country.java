package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** A country that the app serves: its dialling code, currency and mobile number rules. */
public class Country {
    @SerializedName("country_id")
    private int countryId;
    @SerializedName("name")
    private String name;
    @SerializedName("currency")
    private String currency;
    @SerializedName("mobile_min_length")
    private int mobileMinLength;
    @SerializedName("mobile_max_length")
    private int mobileMaxLength;
    /** 1 where players sign in by e-mail, so a mobile number is not checked. */
    @SerializedName("is_email_login_enabled")
    private int isEmailLoginEnabled;

    public int getCountryId() {
        return countryId;
    }

    public String getCurrency() {
        return currency;
    }

    public int getMobileMinLength() {
        return mobileMinLength;
    }

    public int getMobileMaxLength() {
        return mobileMaxLength;
    }

    public int getIsEmailLoginEnabled() {
        return isEmailLoginEnabled;
    }
}
