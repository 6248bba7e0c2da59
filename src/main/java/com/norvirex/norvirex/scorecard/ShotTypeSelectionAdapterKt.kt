package com.norvirex.norvirex.scorecard

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ShotType

/** The shots of a wagon-wheel area, by name (alike for either batting hand, isRHB); the chosen one is marked. */
class ShotTypeSelectionAdapterKt(layoutResId: Int, data: List<ShotType>, isRHB: Boolean) : BaseQuickAdapter<ShotType, BaseViewHolder>(layoutResId, data) {
    private var selectedPosition = -1

    fun setSelection(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: ShotType) {
        val selected = data.indexOf(item) == selectedPosition
        holder.setText(R.id.tvShotType, item.name)
            .setBackgroundColor(R.id.tvShotType, ContextCompat.getColor(mContext, if (selected) R.color.shot_type_selected else R.color.shot_type))
    }
}
