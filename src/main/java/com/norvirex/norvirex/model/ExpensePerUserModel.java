/*
 * Holds one member's share of an expense as Gson fills it from the JSON keys named by
 * @SerializedName. The parsed values are read through getters, and isSelected, which has no
 * annotation, carries a screen's selection through setSelected.
 */
package com.norvirex.norvirex.model;

import com.google.gson.annotations.SerializedName;

/** One member's share of an expense. */
public class ExpensePerUserModel {
    @SerializedName("expense_player_mapping_id")
    private int expensePlayerMappingId;
    @SerializedName("user_id")
    private int splitUserId;
    @SerializedName("name")
    private String splitUserName;
    @SerializedName("split_amount")
    private double splitUserAmount;
    /** 1 once this share is settled. */
    @SerializedName("is_settle_up")
    public int isSettleUp;
    /**
     * Not annotated, so it starts false unless the JSON has a key spelled isSelected.
     */
    private boolean isSelected;

    public int getExpensePlayerMappingId() {
        return expensePlayerMappingId;
    }

    public int getSplitUserId() {
        return splitUserId;
    }

    public String getSplitUserName() {
        return splitUserName;
    }

    public double getSplitUserAmount() {
        return splitUserAmount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
