/*
 * Holds one team expense as Gson reads it from the server: title, total, the amount still payable,
 * the payer's UPI id, date, split type, who paid and who added it, and each member's share.
 * Amounts are doubles and ids are ints, so missing keys give 0, or null for text and lists. Only
 * the payable amount and the shares can be changed after parsing, and the object crosses a Parcel
 * through the creator built for this class.
 */
package com.norvirex.norvirex.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A team expense (CricPay): who paid, how much, and each member's share. */
public class ExpenseModel extends JsonParcelable {
    @SerializedName("expense_id")
    private int expenseId;
    @SerializedName("title")
    private String expenseTitle;
    @SerializedName("description")
    private String description;
    /**
     * The expense's full amount; amount_payable comes from the server as a separate value and is
     * not derived from this one here.
     */
    @SerializedName("amount")
    private double totalExpense;
    @SerializedName("amount_payable")
    private double amountPayable;
    @SerializedName("payer_upi_id")
    private String payerUpiId;
    @SerializedName("expense_date")
    private String expenseDate;
    @SerializedName("split_type")
    private String splitType;
    @SerializedName("paid_by_user_id")
    private int paidByUsersIds;
    @SerializedName("paid_by_user_name")
    private String paidByUsers;
    @SerializedName("added_by_user_id")
    private int addedByUserId;
    @SerializedName("added_by_user_name")
    private String addedByUserName;
    /** 1 once every share is settled. */
    @SerializedName("is_settle_up")
    public int isSettleUp;
    @SerializedName("split_users")
    private ArrayList<ExpensePerUserModel> splitUsers;
    /** The expense's team (in the user's expense history, which spans teams). */
    @SerializedName("team_id")
    private int teamId;
    @SerializedName("team_name")
    private String teamName;

    /**
     * Returns the raw flag, 1 when settled; it is an int rather than a boolean, so callers compare
     * it with 1.
     */
    public int isSettleUp() {
        return isSettleUp;
    }

    public int getExpenseId() {
        return expenseId;
    }

    public String getExpenseTitle() {
        return expenseTitle;
    }

    public String getDescription() {
        return description;
    }

    public double getTotalExpense() {
        return totalExpense;
    }

    public double getAmountPayable() {
        return amountPayable;
    }

    /**
     * Replaces the payable amount from the server; nothing here keeps it in step with the shares.
     */
    public void setAmountPayable(double amountPayable) {
        this.amountPayable = amountPayable;
    }

    public String getPayerUpiId() {
        return payerUpiId;
    }

    public String getExpenseDate() {
        return expenseDate;
    }

    public String getSplitType() {
        return splitType;
    }

    public int getPaidByUsersIds() {
        return paidByUsersIds;
    }

    public String getPaidByUsers() {
        return paidByUsers;
    }

    public int getAddedByUserId() {
        return addedByUserId;
    }

    public String getAddedByUserName() {
        return addedByUserName;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public ArrayList<ExpensePerUserModel> getSplitUsers() {
        return splitUsers;
    }

    /**
     * Stores the given list reference itself, not a copy.
     */
    public void setSplitUsers(ArrayList<ExpensePerUserModel> splitUsers) {
        this.splitUsers = splitUsers;
    }

    public static final Creator<ExpenseModel> CREATOR = new JsonParcelable.Creator<>(ExpenseModel.class);
}
