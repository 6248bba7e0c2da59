/*
 * Binds weekly report cards that show a title, four statistic title/value pairs and a collapsible
 * detail section. Expanded state is kept on each WeeklyReport's isExpand, so opening or closing a
 * card means changing that field and rebinding the row.
 */
package com.norvirex.norvirex.marketplace.adapter

import android.app.Activity
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.marketplace.model.WeeklyReport
import com.norvirex.stpl.R

class WeeklyReporterAdapterKt(
    mContext: Activity,
    layoutResId: Int,
    data: MutableList<WeeklyReport>
) : BaseQuickAdapter<WeeklyReport, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: WeeklyReport?) {
        holder.setText(R.id.tvHeaderTitle, item!!.title)
        val lnrMoreDetailsRaw = holder.getView<RelativeLayout>(R.id.lnrMoreDetailsRaw)

        // statistics must be non-null and hold at least four entries, or indexing throws; each
        // title gets a trailing colon, so "Views" becomes "Views:".
        holder.setText(R.id.tvFirstTitle, "${item.statistics!![0].title}:")
        holder.setText(R.id.tvFirstValue, item.statistics!![0].value)
        holder.setText(R.id.tvSecondTitle, "${item.statistics!![1].title}:")
        holder.setText(R.id.tvSecondValue, item.statistics!![1].value)
        holder.setText(R.id.tvthirdTitle, "${item.statistics!![2].title}:")
        holder.setText(R.id.tvThirdValue, item.statistics!![2].value)
        holder.setText(R.id.tvFourthTitle, "${item.statistics!![3].title}:")
        holder.setText(R.id.tvFourthtValue, item.statistics!![3].value)

        // isExpand must be non-null. Expand or collapse runs on every bind so a recycled row
        // matches its current item, with the arrow pointing up when open.
        if (item.isExpand!!) {
            holder.setImageResource(R.id.ivArrow, R.drawable.ic_up_arrow)
            Utils.expand(lnrMoreDetailsRaw)
        } else {
            holder.setImageResource(R.id.ivArrow, R.drawable.ic_down_arrow)
            Utils.collapse(lnrMoreDetailsRaw)
        }
    }
}
