/*
 * Holds one brand ad banner as Gson reads it from the server. It is Serializable, so it can be put
 * whole into an Intent or Bundle. The id and media name have setters, while the sub-category and
 * position have getters only.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;

/** A brand's ad banner. */
public class MarketBrandAdModel implements java.io.Serializable {
    @SerializedName("market_brand_ad_id")
    private Integer marketBrandAdId;
    @SerializedName("market_brand_ad_media")
    private String marketBrandAdMedia;

    public Integer getMarketBrandAdId() {
        return marketBrandAdId;
    }

    public void setMarketBrandAdId(Integer marketBrandAdId) {
        this.marketBrandAdId = marketBrandAdId;
    }

    public String getMarketBrandAdMedia() {
        return marketBrandAdMedia;
    }

    public void setMarketBrandAdMedia(String marketBrandAdMedia) {
        this.marketBrandAdMedia = marketBrandAdMedia;
    }

    /**
     * These fields sit after the accessors, which does not matter: Gson maps each field by its
     * annotation, not by its place in the class.
     */
    @SerializedName("market_brand_sub_category_id")
    private Integer marketBrandSubCategoryId;
    @SerializedName("market_brand_ad_position")
    private Integer marketBrandAdPosition;

    public Integer getMarketBrandSubCategoryId() {
        return marketBrandSubCategoryId;
    }

    public Integer getMarketBrandAdPosition() {
        return marketBrandAdPosition;
    }
}
