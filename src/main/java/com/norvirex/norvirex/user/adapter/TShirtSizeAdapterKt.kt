/*
 * Shows a list of T-shirt sizes with at most one marked as selected. setSelection stores the
 * chosen position and redraws every row, and convert compares each row's position with that value
 * to pick the green or gray style.
 */
package com.norvirex.norvirex.user.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.TShirtSize

class TShirtSizeAdapterKt(layoutResId: Int, data: List<TShirtSize>) : BaseQuickAdapter<TShirtSize, BaseViewHolder>(layoutResId, data) {

    var selectedPos = -1

    /**
     * Choosing the selected position again clears the selection. With selectedPos 2,
     * setSelection(2) gives -1 while setSelection(3) gives 3. The full refresh rebinds the
     * previously marked row back to the plain style.
     */
    fun setSelection(position: Int) {
        selectedPos = if (selectedPos == position) {
            -1
        } else {
            position
        }
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, tShirtSize: TShirtSize?) {
        helper.setText(R.id.tvLabel, tShirtSize?.size)
        when {
            // The >= 0 test keeps the -1 "nothing selected" value from matching any row.
            selectedPos >= 0 && selectedPos == helper.adapterPosition -> {
                helper.setBackgroundRes(R.id.tvLabel, R.drawable.round_border_round_green)
                helper.setTextColor(R.id.tvLabel, ContextCompat.getColor(mContext, R.color.win_team))
            }
            else -> {
                helper.setBackgroundRes(R.id.tvLabel, R.drawable.round_border_dark_gray)
                helper.setTextColor(R.id.tvLabel, ContextCompat.getColor(mContext, R.color.black_text))
            }
        }
    }
}
