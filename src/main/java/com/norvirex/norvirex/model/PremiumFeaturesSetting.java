package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** Which features the server puts behind Pro (1 = Pro only), and the free quota of highlight videos. */
public class PremiumFeaturesSetting {
    @SerializedName("popular_action")
    private Integer popularAction;

    public Integer getPopularAction() {
        return popularAction;
    }

    @SerializedName("ch_highlight")
    private Integer chHighlight;
    @SerializedName("ch_highlight_free_video_count")
    private Integer chHighlightFreeVideoCount;

    public Integer getChHighlight() {
        return chHighlight;
    }

    public Integer getChHighlightFreeVideoCount() {
        return chHighlightFreeVideoCount;
    }

    @SerializedName("save_player_filter")
    private Integer savePlayerFilter;

    /** 1 when saving a player's filter for the public profile is a Pro feature. */
    public Integer getSavePlayerFilter() {
        return savePlayerFilter;
    }
}
