/*
 * Lists each share of an expense, with its amount in the user's currency and a checkbox. Toggling
 * a row keeps selectedPlayers matched to the shares' isSelected flags.
 */
package com.norvirex.norvirex.team

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ExpensePerUserModel

/** The shares of an expense, to choose whom to settle with or remind; a settled share can't be chosen. */
class ExpenseUsersAdapterKt(layout: Int, users: List<ExpensePerUserModel>) :
    BaseQuickAdapter<ExpensePerUserModel, BaseViewHolder>(layout, users) {

    val selectedPlayers = ArrayList<ExpensePerUserModel>()

    fun setOnItemClick(position: Int, user: ExpensePerUserModel) {
        // A share whose isSettleUp is 1 is skipped, so it never enters selectedPlayers and its
        // checkbox stays as it was.
        if (user.isSettleUp == 1) return
        user.isSelected = !user.isSelected
        if (user.isSelected) selectedPlayers.add(user) else selectedPlayers.remove(user)
        notifyItemChanged(position)
    }

    override fun convert(helper: BaseViewHolder, item: ExpensePerUserModel) {
        // The settled label shows only when isSettleUp is 1; the amount text is the currency, a
        // space, then the amount.
        helper.setText(com.norvirex.stpl.R.id.tvPlayerName, item.splitUserName)
            .setText(R.id.tvAmount, "${NorviRex.getApp().database.currentUserCurrency} ${item.splitUserAmount}")
            .setGone(R.id.tvSettled, item.isSettleUp == 1)
        helper.getView<CheckBox>(R.id.cbFilterCheck).isChecked = item.isSelected
    }
}
