/*
 * Shows each string of an insight's statement list as one row in tvStatement. mContext is set from
 * the constructor's context argument.
 */
package com.norvirex.norvirex.insights

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R

/** An insight's statements, one a row. */
class StatmentAdaperKt(context: Context, layout: Int, data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layout, data) {
    init {
        mContext = context
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvStatement, item)
    }
}
