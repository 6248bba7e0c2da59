package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The white-label app's settings. */
public class YourAppConfig {
    /** "1" where the app offers insights (ground and player insights for Pro users). */
    @SerializedName("is_having_insights")
    private String isHavingInsights;

    public String getIsHavingInsights() {
        return isHavingInsights;
    }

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

    /** The kinds of id by which players are registered (1 where offered), with their names. */
    @SerializedName("is_school_id")
    private Integer isSchoolId;
    @SerializedName("is_nationalid")
    private Integer isNationalid;
    @SerializedName("is_association_id")
    private Integer isAssociationId;
    @SerializedName("school_id_title_text")
    private String schoolIdTitleText;
    @SerializedName("national_id_title_text")
    private String nationalIdTitleText;
    @SerializedName("association_id_title_text")
    private String associationIdTitleText;

    public Integer getIsSchoolId() {
        return isSchoolId;
    }

    public Integer getIsNationalid() {
        return isNationalid;
    }

    public Integer getIsAssociationId() {
        return isAssociationId;
    }

    public String getSchoolIdTitleText() {
        return schoolIdTitleText;
    }

    public String getNationalIdTitleText() {
        return nationalIdTitleText;
    }

    public String getAssociationIdTitleText() {
        return associationIdTitleText;
    }
}
