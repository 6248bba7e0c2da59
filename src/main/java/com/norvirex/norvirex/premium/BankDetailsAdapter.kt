/*
 * Binds each TitleValueModel to one row of the given layout, setting the title as plain text and
 * rendering the value as HTML markup; titleValues refers to the same list handed to the base
 * adapter.
 */
package com.norvirex.norvirex.premium

import android.text.Html

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.model.TitleValueModel
import com.norvirex.stpl.R

class BankDetailsAdapter(layoutResId: Int, playerAData: List<TitleValueModel>) :
    BaseQuickAdapter<TitleValueModel, BaseViewHolder>(layoutResId, playerAData) {

    val titleValues: List<TitleValueModel> = playerAData


    /**
     * Runs once per row that becomes visible; Html.fromHtml turns tags in the value into styled
     * text, so a value such as "<b>12</b>" shows as bold 12.
     */
    override fun convert(holder: BaseViewHolder, item: TitleValueModel) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(com.norvirex.norvirex.R.id.tvPlayerA, Html.fromHtml(item.value))

    }
}
