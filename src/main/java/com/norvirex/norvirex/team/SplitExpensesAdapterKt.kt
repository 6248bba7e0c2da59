package com.norvirex.norvirex.team

import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.round
import com.norvirex.android.view.EditText
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.TeamPlayers

/**
 * The team's members on the split screen: a tick chooses who shares the expense. Split equally,
 * each chosen member's share is the total over their number (to two places), shown and not
 * editable; split unequally, each chosen member's share is typed in the row.
 */
class SplitExpensesAdapterKt(layout: Int, players: ArrayList<TeamPlayers>, private val totalAmount: Double) :
    BaseQuickAdapter<TeamPlayers, BaseViewHolder>(layout, players) {

    val selectedPlayers = ArrayList<TeamPlayers>()
    private var splitEqually = true
    private var perPersonAmount = 0.0

    fun setSplitEqually(equally: Boolean) {
        splitEqually = equally
    }

    fun getPerPersonAmount(): Double = perPersonAmount

    fun setPerPersonAmount(amount: Double) {
        perPersonAmount = amount
    }

    /** Works the equal share out again for the members chosen now, and gives it to each of them. */
    fun updatePerPersonAmount() {
        if (!splitEqually) return
        perPersonAmount = if (selectedPlayers.isEmpty()) 0.0 else round(totalAmount / selectedPlayers.size, 2)
        data.forEach { it.perPersonAmount = if (it.isSelected) perPersonAmount.toString() else "" }
    }

    /** Chooses the member, or takes them out of the split. */
    fun setOnItemClick(position: Int, player: TeamPlayers) {
        player.isSelected = !player.isSelected
        if (player.isSelected) selectedPlayers.add(player) else {
            selectedPlayers.remove(player)
            player.perPersonAmount = ""
        }
        updatePerPersonAmount()
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: TeamPlayers) {
        helper.setText(com.norvirex.stpl.R.id.tvPlayerName, item.name)
            .setGone(R.id.tvLastMatchPlayed, item.isPlayedLastMatch == 1)
            .addOnClickListener(R.id.cbFilterCheck, com.norvirex.stpl.R.id.imgPlayerLogo, com.norvirex.stpl.R.id.tvPlayerName, R.id.tvLastMatchPlayed)
        helper.getView<CheckBox>(R.id.cbFilterCheck).isChecked = item.isSelected
        val edtAmount = helper.getView<EditText>(com.norvirex.stpl.R.id.edtAmount)
        (edtAmount.tag as? TextWatcher)?.let { edtAmount.removeTextChangedListener(it) }
        edtAmount.setText(item.perPersonAmount)
        edtAmount.isEnabled = item.isSelected && !splitEqually
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                item.perPersonAmount = s.toString()
            }
        }
        edtAmount.addTextChangedListener(watcher)
        edtAmount.tag = watcher
    }
}
