/*
 * Builds one row per stat map, each holding a nested RecyclerView with a new
 * PerformanceByMatchInningAdapterInsideKt over the shared headers; the row at adapter position 0
 * is flagged as the header row.
 */
package com.norvirex.norvirex.login

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.stpl.R

class PerformanceByMatchInningAdapterTopKt(
    layoutResId: Int, val headers: ArrayList<String>?,
    private val statData: ArrayList<HashMap<String, String>>?
) : BaseQuickAdapter<HashMap<String, String>, BaseViewHolder>(layoutResId, statData) {

    override fun convert(helper: BaseViewHolder, item: HashMap<String, String>) {
        val insideAdapter = PerformanceByMatchInningAdapterInsideKt(
            com.norvirex.norvirex.R.layout.raw_player_stats_value_data,
            headers, item, helper.adapterPosition == 0
        )
        helper.getView<RecyclerView>(R.id.recyclerView).apply {
            helper.setBackgroundColor(R.id.lnrMain, ContextCompat.getColor(mContext, com.norvirex.norvirex.R.color.pie_text))
            // headers must be non-null here. At most five columns share the width, and percentage
            // is 102 / count in integer division, so 5 headers give 20. On a 1080 px screen with
            // 60 dp = 180 px, each cell is 900 * 20 / 100 = 180 px.
            var count = headers?.size!!
            if (count >= 5)
                count = 5
            val percentage = 102 / count
            insideAdapter.width =
                (mContext.resources.displayMetrics.widthPixels - Utils.convertDp2Pixels(mContext, 60)) * percentage / 100
            // Assigned after width is set, since the inner adapter reads width when it binds its
            // cells.
            adapter = insideAdapter
        }
    }
}
