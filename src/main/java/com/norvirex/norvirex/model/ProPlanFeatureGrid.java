package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One feature row of the Pro plans' comparison grid: per plan column, 1 = included, 0 = not,
 * whether the column shows (isDisplayCol*) and a footer text.
 */
public class ProPlanFeatureGrid {
    @SerializedName("title")
    public String title;
    @SerializedName("is_column_one")
    public Integer isColumnOne;
    @SerializedName("is_column_two")
    public Integer isColumnTwo;
    @SerializedName("is_column_three")
    public Integer isColumnThree;
    @SerializedName("is_display_col_one")
    public int isDisplayColOne;
    @SerializedName("is_display_col_two")
    public int isDisplayColTwo;
    @SerializedName("is_display_col_three")
    public int isDisplayColThree;
    @SerializedName("column_one_footer_text")
    public String columnOneFooterText;
    @SerializedName("column_two_footer_text")
    public String columnTwoFooterText;
    @SerializedName("column_three_footer_text")
    public String columnThreeFooterText;

    public Integer isColumnOne() { return isColumnOne; }
    public Integer isColumnTwo() { return isColumnTwo; }
    public Integer isColumnThree() { return isColumnThree; }
}
