package com.norvirex.norvirex.booking

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.FilterModel

/** The legend of the slot colours: one chip per state (its id is the slot state). */
class LegendsAdapter(layoutResId: Int, data: List<FilterModel>) : BaseQuickAdapter<FilterModel, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, legend: FilterModel) {
        holder.setText(R.id.tvLegend, legend.name)
        holder.setBackgroundRes(R.id.viewLegendColor, when (legend.id) {
            "0" -> R.color.slot_available
            "3" -> R.color.slot_half_booked
            else -> R.color.slot_booked
        })
    }

    /** Shows every legend again as it first was. */
    fun reset() = notifyDataSetChanged()
}
