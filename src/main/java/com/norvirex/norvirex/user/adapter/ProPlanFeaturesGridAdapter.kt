/*
 * Each row is one feature, with three columns (one per plan) showing a tick, cross or dash plus
 * optional footer text. selectedPos here is a column index from 0 to 2, not a row, so every row
 * highlights the same column and onPlanSelect redraws them all. The three column containers are
 * registered as child-click targets, so the adapter's item-child-click listener receives taps on a
 * specific column.
 */
package com.norvirex.norvirex.user.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ProPlanFeatureGrid
import com.norvirex.norvirex.model.ProPlanItem

class ProPlanFeaturesGridAdapter(layoutResId: Int, data: List<ProPlanFeatureGrid>, val planData: List<ProPlanItem>) : BaseQuickAdapter<ProPlanFeatureGrid, BaseViewHolder>(layoutResId, data) {
    /**
     * Column index of the highlighted plan. Any value other than 0, 1 or 2 matches no branch
     * below, so backgrounds keep whatever they were last set to.
     */
    var selectedPos = 0
    override fun convert(holder: BaseViewHolder, proPlanItem: ProPlanFeatureGrid) {
        holder.setText(com.norvirex.stpl.R.id.tvTitle, proPlanItem.title)
        // Registers each column container for child-click callbacks, so a tap reports the view id
        // of the column rather than a whole-row click.
        holder.addOnClickListener(R.id.lnrRawOne)
        holder.addOnClickListener(R.id.lnrRawTwo)
        holder.addOnClickListener(R.id.lnrRawThree)

        /* init display layout */
        holder.setGone(R.id.lnrRawOne, proPlanItem.isDisplayColOne == 1)
        // A display flag of 1 shows the column; any other value hides it.
        holder.setGone(R.id.lnrRawTwo, proPlanItem.isDisplayColTwo == 1)
        holder.setGone(R.id.lnrRawThree, proPlanItem.isDisplayColThree == 1)

        holder.setText(R.id.tvColumnOneText, proPlanItem.columnOneFooterText)
        // The footer text is shown only when it is non-blank.
        holder.setGone(R.id.tvColumnOneText, !proPlanItem.columnOneFooterText.isNullOrBlank())
        // The icon maps as follows: 1 gives a tick, 0 gives a cross, and any other value gives a
        // dash. For example, isColumnOne = 2 shows the dash.
        val drawableId = when (proPlanItem.isColumnOne) {
            1 -> R.drawable.ic_tick_white_16
            0 -> R.drawable.ic_cross_white_16
            else -> R.drawable.ic_dash
        }
        holder.setImageResource(R.id.imgColumnOneTick, drawableId)

        holder.setText(R.id.tvColumnTwoText, proPlanItem.columnTwoFooterText)
        holder.setGone(R.id.tvColumnTwoText, !proPlanItem.columnTwoFooterText.isNullOrBlank())
        // Column two alone hides its icon when the value is 2. Its dash therefore appears only for
        // values other than 0, 1 and 2, while columns one and three show a dash for 2.
        holder.setGone(R.id.imgColumnTwoTick, proPlanItem.isColumnTwo != 2)
        val drawableTwoId = when (proPlanItem.isColumnTwo) {
            1 -> R.drawable.ic_tick_white_16
            0 -> R.drawable.ic_cross_white_16
            else -> R.drawable.ic_dash
        }
        holder.setImageResource(R.id.imgColumnTwoTick, drawableTwoId)

        holder.setText(R.id.tvColumnThreeText, proPlanItem.columnThreeFooterText)
        holder.setGone(R.id.tvColumnThreeText, !proPlanItem.columnThreeFooterText.isNullOrBlank())
        val drawableViewId = when (proPlanItem.isColumnThree) {
            1 -> R.drawable.ic_tick_white_16
            0 -> R.drawable.ic_cross_white_16
            else -> R.drawable.ic_dash
        }
        holder.setImageResource(R.id.imgColumnThreeTick, drawableViewId)


        // The selected column gets the highlight color and the other two get the base color, in
        // the same way on every row.
        when (selectedPos) {
            0 -> {
                holder.setBackgroundColor(R.id.lnrRawOne, ContextCompat.getColor(mContext, R.color.pie_text))
                holder.setBackgroundColor(R.id.lnrRawTwo, ContextCompat.getColor(mContext, R.color.dark_bold_text))
                holder.setBackgroundColor(R.id.lnrRawThree, ContextCompat.getColor(mContext, R.color.dark_bold_text))
            }
            1 -> {
                holder.setBackgroundColor(R.id.lnrRawOne, ContextCompat.getColor(mContext, R.color.dark_bold_text))
                holder.setBackgroundColor(R.id.lnrRawTwo, ContextCompat.getColor(mContext, R.color.pie_text))
                holder.setBackgroundColor(R.id.lnrRawThree, ContextCompat.getColor(mContext, R.color.dark_bold_text))
            }
            2 -> {
                holder.setBackgroundColor(R.id.lnrRawOne, ContextCompat.getColor(mContext, R.color.dark_bold_text))
                holder.setBackgroundColor(R.id.lnrRawTwo, ContextCompat.getColor(mContext, R.color.dark_bold_text))
                holder.setBackgroundColor(R.id.lnrRawThree, ContextCompat.getColor(mContext, R.color.pie_text))
            }
        }
    }

    /**
     * Takes a column index, not a row, and rebinds all rows so the whole column highlights.
     */
    fun onPlanSelect(position: Int) {
        selectedPos = position
        notifyDataSetChanged()
    }
}
