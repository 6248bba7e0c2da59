/*
 * Binds a list of groups into selectable cards and keeps their selection state. The two
 * constructor flags pick one of three display modes. In multiple mode each row's own isSelected
 * flag drives its look. In single mode only the row at selectedPos is highlighted. Otherwise every
 * row shows a delete icon whose taps go to the host's child-click listener. onRoundClick toggles a
 * row and records the position, then forces a full rebind so convert repaints every card.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.GroupsModelKt

/**
 * If both flags are true, the multiple-selection branch in convert wins and the single-selection
 * branch is never reached.
 */
class RoundWiseGroupsAdapterKt(
    layoutId: Int,
    data: List<GroupsModelKt>,
    mContext: Activity,
    private val hasSingleSelection: Boolean,
    private val hasMultipleSelection: Boolean
) :
    BaseQuickAdapter<GroupsModelKt, BaseViewHolder>(layoutId, data) {

    /**
     * Because this starts at 0, in single mode the first row is highlighted before any tap; a
     * negative value leaves every row unhighlighted.
     */
    var selectedPos: Int = 0
    /**
     * Holds the rows whose isSelected is true, in the order they were tapped; onRoundClick keeps
     * it in step with the flags.
     */
    internal var selectedRounds: ArrayList<GroupsModelKt> =
        ArrayList()

    /**
     * The white background and elevation 4 here are the resting look; markSelected switches to
     * green and 10.
     */
    fun markUnselected(helper: BaseViewHolder) {
        val cardView = helper.getView<CardView>(R.id.card_view)
        cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
        cardView.cardElevation = 4f
    }

    fun markSelected(helper: BaseViewHolder) {
        val cardView = helper.getView<CardView>(R.id.card_view)
        cardView.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext,
                R.color.green_background_color
            )
        )
        cardView.cardElevation = 10f
    }

    /**
     * For example, tapping row 2 twice first adds its group and then removes it, while selectedPos
     * stays 2 after both taps. In single mode that row therefore stays highlighted, because
     * convert reads only selectedPos there.
     */
    fun onRoundClick(position: Int, round: GroupsModelKt) {
        selectedPos = position
        if (data[position].isSelected!!) {
            data[position].isSelected = false
            selectedRounds.remove(round)
        } else {
            data[position].isSelected = true
            selectedRounds.add(round)
        }
        notifyDataSetChanged()
    }

    /**
     * Selection is read from data at the holder's adapter position rather than from item; both
     * refer to the same row while the list is unchanged.
     */
    override fun convert(helper: BaseViewHolder, item: GroupsModelKt?) {
        helper.setText(com.norvirex.stpl.R.id.tvName, item!!.groupName)
        if (hasMultipleSelection) {
            if (data[helper.adapterPosition].isSelected!!) {
                markSelected(helper)
                helper.setImageResource(R.id.ivTick, R.drawable.player_selection_active)
            } else {
                markUnselected(helper)
                helper.setImageResource(R.id.ivTick, R.drawable.player_selection)
            }
        } else if (hasSingleSelection) {
            if (selectedPos >= 0) {
                if (selectedPos == helper.adapterPosition) {
                    markSelected(helper)
                    helper.setImageResource(R.id.ivTick, R.drawable.player_selection_active)
                } else {
                    markUnselected(helper)
                    helper.setImageResource(R.id.ivTick, R.drawable.player_selection)
                }
            } else {
                markUnselected(helper)
                helper.setImageResource(R.id.ivTick, R.drawable.player_selection)
            }
        } else {
            // The listener is registered on ivTick so that a tap on the delete icon reaches the
            // host's item-child click handling.
            helper.setImageResource(R.id.ivTick, R.drawable.delete)
            helper.addOnClickListener(R.id.ivTick)
        }
    }
}
