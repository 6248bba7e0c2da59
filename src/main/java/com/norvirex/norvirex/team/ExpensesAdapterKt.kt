/*
 * Binds each expense row and decides from the signed-in user which action button to show. Taps on
 * Settle and Pay go to the adapter's child-click listener.
 */
package com.norvirex.norvirex.team

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ExpenseModel

/**
 * Expenses: title, amount, payer and date. While unsettled, the payer may settle it and a member
 * may pay the payer's UPI id.
 */
class ExpensesAdapterKt(layout: Int, expenses: List<ExpenseModel>) : BaseQuickAdapter<ExpenseModel, BaseViewHolder>(layout, expenses) {

    override fun convert(helper: BaseViewHolder, item: ExpenseModel) {
        // The user counts as the payer only when their id equals paidByUsersIds exactly.
        val isPayer = NorviRex.getApp().currentUser.userId == item.paidByUsersIds
        // Settle needs the payer and Pay needs someone who is not the payer, so at most one of
        // them shows, and only while isSettleUp is 0. Pay also needs a non-empty UPI id. The date
        // is reparsed from the stored timestamp pattern into weekday, day, month and year.
        helper.setText(R.id.tvExpenseTitle, item.expenseTitle)
            .setText(R.id.tvExpenseAmount, "${NorviRex.getApp().database.currentUserCurrency} ${item.totalExpense}")
            .setText(R.id.tvExpensePaidBy, mContext.getString(R.string.expense_paid_by_note, item.paidByUsers))
            .setText(R.id.tvExpenseDate, Utils.changeDateformate(item.expenseDate, "yyyy-MM-dd'T'HH:mm:ss", "EEE, dd-MM-yyyy"))
            .setGone(R.id.btnSettle, isPayer && item.isSettleUp == 0)
            .setGone(R.id.btnPay, !isPayer && item.isSettleUp == 0 && !Utils.isEmptyString(item.payerUpiId))
            .addOnClickListener(R.id.btnSettle, R.id.btnPay)
    }
}
