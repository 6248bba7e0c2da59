/*
 * Binds each DefaultQuickInsightStat to a row that shows only its statement; the title is not
 * displayed.
 */
package com.norvirex.norvirex.insights

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R

/** The quick insight statements, one a row. */
class QuickInsightsStatementAdapterKt(layout: Int, data: List<DefaultQuickInsightStat>?) :
    BaseQuickAdapter<DefaultQuickInsightStat, BaseViewHolder>(layout, data) {
    override fun convert(holder: BaseViewHolder, item: DefaultQuickInsightStat) {
        holder.setText(R.id.tvStatement, item.statement)
    }
}
