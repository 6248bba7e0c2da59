/*
 * Renders registration stages as a vertical step list, each with a title, a description, a round
 * marker and a connecting line. Completed steps use the color_e50695 marker and colors, and other
 * steps use grey ones.
 */
package com.norvirex.norvirex.cricketstar.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.model.TitleValueModel
import com.norvirex.stpl.R

class CricketStarRegistrationStatusAdapterKt(layoutResId: Int, data: List<TitleValueModel>?) : BaseQuickAdapter<TitleValueModel, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, cricketStarVideosSample: TitleValueModel?) {
        holder.setText(R.id.tvTitle, cricketStarVideosSample?.title)
        holder.setText(R.id.tvDescription, cricketStarVideosSample?.text)

        // Only the exact value 1 counts as completed; any other value or a null model falls to the
        // grey branch.
        if (cricketStarVideosSample?.isCompleted == 1) {
            holder.setImageResource(R.id.imgRound, R.drawable.circle_e50695)
            holder.setTextColor(R.id.tvTitle, ContextCompat.getColor(mContext, R.color.color_e50695))
            holder.setBackgroundColor(R.id.lnrLine, ContextCompat.getColor(mContext, R.color.color_e50695))
        } else {
            holder.setImageResource(R.id.imgRound, R.drawable.circle_eeeeee)
            holder.setBackgroundColor(R.id.lnrLine, ContextCompat.getColor(mContext, R.color.light_divider))
            holder.setTextColor(R.id.tvTitle, ContextCompat.getColor(mContext, R.color.dark_gray))
        }
        // The connector shows on every row but the last: with 4 items, positions 0 to 2 keep it
        // and position 3 (4 - 1) hides it.
        holder.setGone(R.id.lnrLine, data.size - 1 != holder.adapterPosition)
    }
}
