package com.norvirex.norvirex.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** The signed-in user, as the server sends it. */
public class User {
    @SerializedName("user_id")
    private int userId;
    @SerializedName("name")
    private String name;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("is_pro")
    private int isPro;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getIsPro() {
        return isPro;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** The user's marketplace seller id, once the server has made one. */
    @SerializedName("seller_id")
    private int sellerId;

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }
}
