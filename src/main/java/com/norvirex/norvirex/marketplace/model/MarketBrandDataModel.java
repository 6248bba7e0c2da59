/*
 * Holds a marketplace brand as Gson reads it. The id, name and logo are what the featured-brand
 * rows show. The remaining fields, with getters only, carry the brand's own page, from its
 * description and country to its view count and media. The two groups use different JSON keys, so
 * a response that fills one group leaves the other null.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;

/** A featured brand (shop) of the marketplace. */
public class MarketBrandDataModel {
    @SerializedName("market_place_brand_id")
    private Integer marketPlaceBrandId;
    @SerializedName("name")
    private String name;
    @SerializedName("logo")
    private String logo;

    public Integer getMarketPlaceBrandId() {
        return marketPlaceBrandId;
    }

    public void setMarketPlaceBrandId(Integer marketPlaceBrandId) {
        this.marketPlaceBrandId = marketPlaceBrandId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    // A brand's own page (MarketBrandDetailsActivityKt)
    @SerializedName("marketplace_brand_name")
    private String marketplaceBrandName;
    @SerializedName("marketplace_brand_description")
    private String marketplaceBrandDescription;
    @SerializedName("marketplace_brand_country")
    private String marketplaceBrandCountry;
    @SerializedName("marketplace_brand_logo")
    private String marketplaceBrandLogo;
    @SerializedName("total_views")
    private Integer totalViews;
    /**
     * Declared as ArrayList, so Gson builds an ArrayList of Media directly. An absent key leaves
     * the field null, not empty.
     */
    @SerializedName("media_list")
    private java.util.ArrayList<com.norvirex.norvirex.model.Media> mediaList;

    public String getMarketplaceBrandName() {
        return marketplaceBrandName;
    }

    public String getMarketplaceBrandDescription() {
        return marketplaceBrandDescription;
    }

    public String getMarketplaceBrandCountry() {
        return marketplaceBrandCountry;
    }

    public String getMarketplaceBrandLogo() {
        return marketplaceBrandLogo;
    }

    public Integer getTotalViews() {
        return totalViews;
    }

    public java.util.ArrayList<com.norvirex.norvirex.model.Media> getMediaList() {
        return mediaList;
    }
}
