/*
 * Mutable holder for a marketplace post's fields, with snake_case JSON keys set by
 * @SerializedName. Gson turns it into the request body. Its Parcelable code packs the whole object
 * as one Gson JSON string and rebuilds it from that string. Parcelling and the request therefore
 * share one field mapping, and a new field only needs its annotation to survive both.
 */
package com.norvirex.norvirex.api.request;

import android.os.Parcel;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** A marketplace post as the posting steps build it and send it (add or update). */
public class AddMarketPlaceDateRequestKt implements android.os.Parcelable {
    /**
     * Boxed types let any field stay null, and default Gson leaves null fields out of the JSON, so
     * an unset field is neither sent nor parcelled.
     */
    @SerializedName("market_place_id")
    private Integer marketPlaceId;
    @SerializedName("category_id")
    private Integer categoryId;
    @SerializedName("sub_category_id")
    private String subCategoryId;
    @SerializedName("plan_id")
    private Integer planId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("price")
    private String price;
    @SerializedName("currency_symbol")
    private String currencySymbol;
    @SerializedName("tags")
    private String tags;
    @SerializedName("city_ids")
    private String cityIds;
    @SerializedName("is_draft")
    private Integer isDraft;
    @SerializedName("is_publish")
    private Integer isPublish;

    public Integer getMarketPlaceId() {
        return marketPlaceId;
    }

    /**
     * Setters store values as given, null included, with no checks.
     */
    public void setMarketPlaceId(Integer marketPlaceId) {
        this.marketPlaceId = marketPlaceId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCityIds() {
        return cityIds;
    }

    public void setCityIds(String cityIds) {
        this.cityIds = cityIds;
    }

    public Integer getIsDraft() {
        return isDraft;
    }

    public void setIsDraft(Integer isDraft) {
        this.isDraft = isDraft;
    }

    public Integer getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(Integer isPublish) {
        this.isPublish = isPublish;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel holds exactly one string, the Gson JSON of every non-transient field; the flags
     * are ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * Android requires this static CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<AddMarketPlaceDateRequestKt> CREATOR = new Creator<AddMarketPlaceDateRequestKt>() {
        @Override
        public AddMarketPlaceDateRequestKt createFromParcel(Parcel in) {
            // This reads back the single string written by writeToParcel, so both sides must keep
            // one string in the same position.
            return new Gson().fromJson(in.readString(), AddMarketPlaceDateRequestKt.class);
        }

        @Override
        public AddMarketPlaceDateRequestKt[] newArray(int size) {
            return new AddMarketPlaceDateRequestKt[size];
        }
    };
}
