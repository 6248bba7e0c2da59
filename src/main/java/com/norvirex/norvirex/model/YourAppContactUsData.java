/*
 * Holds one contact as Gson reads it from the contact_us_data list of YourAppConfig. Each field is
 * filled from the JSON key in its @SerializedName, and a key the server leaves out leaves that
 * field null. There are no setters, so the getters return only what deserialization set.
 */
package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** One contact on the white-label app's contact-us list. */
public class YourAppContactUsData {
    @SerializedName("name")
    private String name;
    @SerializedName("role")
    private String role;
    @SerializedName("email")
    private String email;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("whatsapp_mobile")
    private String whatsappMobile;

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWhatsappMobile() {
        return whatsappMobile;
    }
}
