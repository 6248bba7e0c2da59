package com.norvirex.norvirex.team

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ExpenseModel
import com.norvirex.norvirex.model.ExpensePerUserModel

/**
 * Each member's share of an expense, settled or pending; the signed-in member's own pending share
 * offers Pay (the payer's UPI QR) when the payer has a UPI id.
 */
class ExpensesPerPersonAdapterKt(layout: Int, users: List<ExpensePerUserModel>, private val expense: ExpenseModel?) :
    BaseQuickAdapter<ExpensePerUserModel, BaseViewHolder>(layout, users) {

    override fun convert(helper: BaseViewHolder, item: ExpensePerUserModel) {
        val userId = NorviRex.getApp().currentUser.userId
        val settled = item.isSettleUp == 1
        helper.setText(R.id.tvPlayerName, item.splitUserName)
            .setText(R.id.tvAmount, "${NorviRex.getApp().database.currentUserCurrency} ${item.splitUserAmount}")
            .setText(R.id.tvSettled, if (settled) R.string.settled else R.string.pending)
            .setGone(R.id.btnPay, !settled && item.splitUserId == userId && expense?.paidByUsersIds != userId
                    && expense?.payerUpiId?.isNotEmpty() == true)
            .addOnClickListener(R.id.btnPay)
    }
}
