/*
 * Builds one card of the related-posts row from the server's JSON. The constructor parses the
 * JSONObject with Gson into a temporary instance and copies its fields across, because fromJson
 * always returns a new object. getItemType then lets a multi-type list pick the card's layout. For
 * post cards, marketPlaceAds carries the post's id, title, cities, image and seller.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.List;

/** One card of the related-posts row: a "learn more" card (TYPE_LEARN_MORE) or a post (TYPE_MARKET_POST). */
public class RecentMarketPlaceAdsData implements com.chad.library.adapter.base.entity.MultiItemEntity {
    /**
     * A missing item_type leaves itemType 0, which matches neither constant.
     */
    public static final int TYPE_LEARN_MORE = 1;
    public static final int TYPE_MARKET_POST = 2;

    @SerializedName("item_type")
    private int itemType;
    @SerializedName("media")
    private String media;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("button_text")
    private String buttonText;
    @SerializedName("market_place_ads")
    private MarketPlaceAds marketPlaceAds;

    /** Reads the card from the server's JSON. */
    public RecentMarketPlaceAdsData(JSONObject json) {
        // Gson cannot call this JSONObject constructor. With no no-argument constructor, it
        // allocates the temporary instance without running any constructor, so this call does not
        // recurse.
        RecentMarketPlaceAdsData card = new Gson().fromJson(json.toString(), RecentMarketPlaceAdsData.class);
        // Each field is copied by hand, so a field added to the class stays at its default unless
        // a line is added here too.
        itemType = card.itemType;
        media = card.media;
        title = card.title;
        description = card.description;
        buttonText = card.buttonText;
        marketPlaceAds = card.marketPlaceAds;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getMedia() {
        return media;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public MarketPlaceAds getMarketPlaceAds() {
        return marketPlaceAds;
    }

    /** The post of a TYPE_MARKET_POST card. */
    public static class MarketPlaceAds {
        @SerializedName("market_place_id")
        private Integer marketPlaceId;
        @SerializedName("title")
        private String title;
        /**
         * A list of city names, while MarketPlaceFeed keeps its cities as one string.
         */
        @SerializedName("cities")
        private List<String> cities;
        @SerializedName("media")
        private String media;
        /**
         * SellerOrJobUserInfo is Parcelable, but Gson fills it here as a plain nested object.
         */
        @SerializedName("seller_or_job_user_info")
        private SellerOrJobUserInfo sellerOrJobUserInfo;

        public Integer getMarketPlaceId() {
            return marketPlaceId;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getCities() {
            return cities;
        }

        public String getMedia() {
            return media;
        }

        public SellerOrJobUserInfo getSellerOrJobUserInfo() {
            return sellerOrJobUserInfo;
        }
    }
}
