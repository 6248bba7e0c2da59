package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** The server's ad switches: 1 where a screen shows an ad banner. */
public class AppAdsSetting {
    @SerializedName("admob_banner_explore")
    private Integer admobBannerExplore;

    public Integer getAdmobBannerExplore() {
        return admobBannerExplore;
    }
}
