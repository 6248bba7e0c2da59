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
}
