package com.norvirex.norvirex.insights

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.TitleValueModel

/** Rows of the bowling options against a player: the bowling type and its figures. */
class BowlingOptionsPreMatchAdapterKt(layout: Int, data: List<TitleValueModel>?) :
    BaseQuickAdapter<TitleValueModel, BaseViewHolder>(layout, data) {
    override fun convert(holder: BaseViewHolder, item: TitleValueModel) {
        holder.setText(R.id.tvTitle, item.title).setText(R.id.tvValue, item.value)
    }
}
