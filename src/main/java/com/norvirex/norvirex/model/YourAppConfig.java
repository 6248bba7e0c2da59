package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The white-label app's settings. */
public class YourAppConfig {
    @SerializedName("leagues_option_text")
    private String leaguesOptionText;
    @SerializedName("contact_us_data")
    private List<YourAppContactUsData> contactUsData;
    @SerializedName("child_association_ids")
    private String childAssociationIds;

    /** The associations whose matches, tournaments and stats the app shows (comma-separated ids). */
    public String getChildAssociationIds() {
        return childAssociationIds;
    }

    public String getLeaguesOptionText() {
        return leaguesOptionText;
    }

    public List<YourAppContactUsData> getContactUsData() {
        return contactUsData;
    }
}
