/*
 * Renders a plan comparison grid in which each ProPlanFeatureGrid row shows a title and up to
 * three columns, each with a tick or cross icon and an optional footer text. onPlanSelect stores a
 * column index and refreshes the whole list, so each row's convert repaints that column with the
 * highlight colour and the others with the dark one. Taps on the column containers are forwarded
 * as child clicks, and the caller decides which index to pass to onPlanSelect.
 */
package com.norvirex.norvirex.user.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ProPlanFeatureGrid
import com.norvirex.norvirex.model.ProPlanItem

class YourAppPlanGridAdapter(layoutResId: Int, data: List<ProPlanFeatureGrid>, val planData: List<ProPlanItem>) :
    BaseQuickAdapter<ProPlanFeatureGrid, BaseViewHolder>(layoutResId, data) {

    /**
     * Defaults to 0, so the first column is highlighted before any selection is made.
     */
    var selectedPos = 0

    fun onPlanSelect(position: Int) {
        selectedPos = position
        notifyDataSetChanged()
    }


    /**
     * This method is used to register to all the desired views in viewHolder. <br></br>
     * You should use [BaseViewHolder.setText],
     * [BaseViewHolder.setImageResource],
     * [BaseViewHolder.setImageBitmap],
     * [BaseViewHolder.setImageDrawable], [BaseViewHolder.setVisible] <br></br>
     * and etc... methods here as more as possiable to set value to the views in item layout
     *
     * @param helper A fully initialized helper instance.
     * @param proPlanItem The item that needs to be displayed.
     */
    override fun convert(helper: BaseViewHolder, proPlanItem: ProPlanFeatureGrid) {
        helper.setText(com.norvirex.stpl.R.id.tvTitle, proPlanItem.title)
        // These registrations let the adapter's item-child-click listener learn which column
        // container was tapped.
        helper.addOnClickListener(R.id.lnrRawOne)
        helper.addOnClickListener(R.id.lnrRawTwo)
        helper.addOnClickListener(R.id.lnrRawThree)

        // Passing false makes the third column container GONE on every bind, so its text, icon and
        // colour set below are not shown.
        helper.setGone(R.id.lnrRawThree, false)
        helper.setText(R.id.tvColumnOneText, proPlanItem.columnOneFooterText)
        // The footer shows only when it is non-blank; null, empty or whitespace-only text hides
        // the view.
        helper.setGone(R.id.tvColumnOneText, !proPlanItem.columnOneFooterText.isNullOrBlank())
        // Only a value of exactly 1 gives a tick, and 0 or any other number shows a cross. The
        // other two columns follow the same rule.
        helper.setImageResource(R.id.imgColumnOneTick, if (proPlanItem.isColumnOne() == 1) R.drawable.ic_tick_white_16 else R.drawable.ic_cross_white_16)

        helper.setText(R.id.tvColumnTwoText, proPlanItem.columnTwoFooterText)
        helper.setGone(R.id.tvColumnTwoText, !proPlanItem.columnTwoFooterText.isNullOrBlank())
        helper.setImageResource(R.id.imgColumnTwoTick, if (proPlanItem.isColumnTwo() == 1) R.drawable.ic_tick_white_16 else R.drawable.ic_cross_white_16)

        helper.setText(R.id.tvColumnThreeText, proPlanItem.columnThreeFooterText)
        helper.setGone(R.id.tvColumnThreeText, !proPlanItem.columnThreeFooterText.isNullOrBlank())
        helper.setImageResource(R.id.imgColumnThreeTick, if (proPlanItem.isColumnThree() == 1) R.drawable.ic_tick_white_16 else R.drawable.ic_cross_white_16)

        // selectedPos picks the one container that gets pie_text, while the rest get
        // dark_bold_text. For example, onPlanSelect(1) highlights lnrRawTwo in every row. A value
        // outside 0..2 matches no branch, so no background colour is set in that bind.
        when (selectedPos) {
            0 -> {
                helper.setBackgroundColor(R.id.lnrRawOne, ContextCompat.getColor(mContext, R.color.pie_text))
                helper.setBackgroundColor(R.id.lnrRawTwo, ContextCompat.getColor(mContext, R.color.dark_bold_text))
                helper.setBackgroundColor(R.id.lnrRawThree, ContextCompat.getColor(mContext, R.color.dark_bold_text))
            }
            1 -> {
                helper.setBackgroundColor(R.id.lnrRawOne, ContextCompat.getColor(mContext, R.color.dark_bold_text))
                helper.setBackgroundColor(R.id.lnrRawTwo, ContextCompat.getColor(mContext, R.color.pie_text))
                helper.setBackgroundColor(R.id.lnrRawThree, ContextCompat.getColor(mContext, R.color.dark_bold_text))
            }
            2 -> {
                helper.setBackgroundColor(R.id.lnrRawOne, ContextCompat.getColor(mContext, R.color.dark_bold_text))
                helper.setBackgroundColor(R.id.lnrRawTwo, ContextCompat.getColor(mContext, R.color.dark_bold_text))
                helper.setBackgroundColor(R.id.lnrRawThree, ContextCompat.getColor(mContext, R.color.pie_text))
            }
        }
    }
}
