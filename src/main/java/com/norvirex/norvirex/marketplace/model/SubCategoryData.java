/*
 * Holds one sub-category as Gson reads it, plus an isSelected flag recording whether its chip is
 * picked.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;

/** A sub-category of the marketplace, chosen as a chip. */
public class SubCategoryData {
    @SerializedName("sub_category_master_id")
    private Integer subCategoryMasterId;
    @SerializedName("sub_category_name")
    private String subCategoryName;
    /**
     * Starts false when the key is absent, because Gson builds the object through the implicit
     * no-argument constructor and so keeps the initializer. A JSON null or setIsSelected(null)
     * still makes it null, so Boolean.TRUE.equals is the null-safe test.
     */
    @SerializedName("is_selected")
    private Boolean isSelected = false;

    public Integer getSubCategoryMasterId() {
        return subCategoryMasterId;
    }

    public void setSubCategoryMasterId(Integer subCategoryMasterId) {
        this.subCategoryMasterId = subCategoryMasterId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
}
