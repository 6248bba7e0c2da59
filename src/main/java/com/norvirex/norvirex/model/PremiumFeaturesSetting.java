package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** Which features the server puts behind Pro (1 = Pro only). */
public class PremiumFeaturesSetting {
    @SerializedName("popular_action")
    private Integer popularAction;

    public Integer getPopularAction() {
        return popularAction;
    }
}
