package com.norvirex.norvirex.insights

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.TitleValueModel

/** Rows of a ball-wise percentage card: the balls' range and its share (of dismissals, in BALL_WISE_OUT mode). */
class BallWiseBoundaryPercentageAdapterKt(layout: Int, data: List<TitleValueModel>, private val type: Int) :
    BaseQuickAdapter<TitleValueModel, BaseViewHolder>(layout, data) {
    override fun convert(holder: BaseViewHolder, item: TitleValueModel) {
        val value = if (type == BALL_WISE_OUT) holder.itemView.context.getString(R.string.ball_wise_out_value, item.value) else item.value
        holder.setText(R.id.tvTitle, item.title).setText(R.id.tvValue, value)
    }

    companion object {
        const val BALL_WISE_OUT = 2
    }
}
