/*
 * Holds a marketplace category as Gson reads it, with its sub-categories. The category adapter
 * flips isSelected here and on the sub-categories as chips are tapped, so this object carries
 * screen state as well as server data.
 */
package com.norvirex.norvirex.marketplace.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/** A marketplace category with its sub-categories. */
public class CategoryData {
    @SerializedName("category_master_id")
    private Integer categoryMasterId;
    @SerializedName("category_name")
    private String categoryName;
    /**
     * Starts false, so a category whose JSON lacks "is_selected" reads as unselected. An explicit
     * JSON null still replaces it with null.
     */
    @SerializedName("is_selected")
    private Boolean isSelected = false;
    @SerializedName("sub_category_data")
    private List<SubCategoryData> subCategoryData;

    public Integer getCategoryMasterId() {
        return categoryMasterId;
    }

    public void setCategoryMasterId(Integer categoryMasterId) {
        this.categoryMasterId = categoryMasterId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public List<SubCategoryData> getSubCategoryData() {
        return subCategoryData;
    }

    public void setSubCategoryData(List<SubCategoryData> subCategoryData) {
        this.subCategoryData = subCategoryData;
    }
}
