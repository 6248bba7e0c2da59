/*
 * List adapter that binds each TitleValueModel row by putting its text into tvSearchKey and
 * setting the same trending icon in imgIcon for every row.
 */
package com.norvirex.norvirex

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.model.TitleValueModel

class TrendingSearchAdapterKt(layoutResId:Int, data:ArrayList<TitleValueModel>):BaseQuickAdapter<TitleValueModel, BaseViewHolder>(layoutResId,data) {
    override fun convert(holder: BaseViewHolder, searchKey: TitleValueModel?) {
        holder.setText(R.id.tvSearchKey,searchKey?.text)
        holder.setImageResource(R.id.imgIcon, R.drawable.ic_trending_icon)
    }
}
