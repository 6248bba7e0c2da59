package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** Server switches of premium features: the match highlights paywall and its free quota. */
public class PremiumFeaturesSetting {
    @SerializedName("ch_highlight")
    public Integer chHighlight;
    @SerializedName("ch_highlight_free_video_count")
    public Integer chHighlightFreeVideoCount;
}
