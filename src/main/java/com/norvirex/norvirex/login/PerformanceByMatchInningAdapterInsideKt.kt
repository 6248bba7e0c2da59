/*
 * Binds one cell per header key and looks each key up in statData for its value. In grid mode a
 * cell shows both the key and its value. Otherwise it shows only the value, in a cell whose width
 * the caller sets through the width field, coloured by whether this is the header row.
 */
package com.norvirex.norvirex.login

import android.graphics.Typeface
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.stpl.R

class PerformanceByMatchInningAdapterInsideKt(
    layoutResId: Int,
    headers: ArrayList<String>?,
    private val statData: HashMap<String, String>?,
    val isHeader: Boolean //true it means header
) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, headers) {
    var isGridView = false
    var width = 0

    override fun convert(helper: BaseViewHolder, item: String) {
        if (isGridView) {
            helper.setText(R.id.tvTitle, item)
            helper.setText(com.norvirex.norvirex.R.id.tvValue, statData?.get(item))
        } else {
            (helper.getView(R.id.tvTitle) as com.norvirex.android.view.TextView).apply {
                val layoutParams = (helper.getView<LinearLayout>(R.id.lnrData)).layoutParams

                //set width
                layoutParams.width = this@PerformanceByMatchInningAdapterInsideKt.width

                // A key missing from statData, or a null map, gives null text.
                text = statData?.get(item)
                textSize = 12f
                typeface = Typeface.createFromAsset(
                    mContext.assets,
                    mContext.getString(com.norvirex.norvirex.R.string.font_sourcesans_pro_regular)
                )

                if (isHeader) {
                    setTextColor(ContextCompat.getColor(mContext, com.norvirex.norvirex.R.color.color_72797f))
                    helper.setBackgroundColor(R.id.lnrData, ContextCompat.getColor(mContext, com.norvirex.norvirex.R.color.pie_text))
                } else {
                    setTextColor(ContextCompat.getColor(mContext, com.norvirex.norvirex.R.color.white))
                    helper.setBackgroundColor(
                        R.id.lnrData,
                        ContextCompat.getColor(mContext, com.norvirex.norvirex.R.color.dark_bold_text)
                    )
                }
            }
        }

    }
}
