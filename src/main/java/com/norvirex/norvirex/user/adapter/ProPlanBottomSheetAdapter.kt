/*
 * Lists plans for a bottom sheet using the same single-selection model as the plan cards, with
 * discount pricing added. When a discounted price applies, the price line shows currency plus the
 * discounted amount and a struck-through original price appears beside it. Selection only swaps
 * the card border and radio icon. onPlanSelect updates selectedPos and rebinds every row.
 */
package com.norvirex.norvirex.user.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ProPlanItem

class ProPlanBottomSheetAdapter(layoutResId: Int, data: ArrayList<ProPlanItem>, val isUpgrade: Boolean) :
    BaseQuickAdapter<ProPlanItem, BaseViewHolder>(layoutResId, data) {
    var selectedPos = 0
    override fun convert(holder: BaseViewHolder, proPlanItem: ProPlanItem) {
        holder.setText(com.norvirex.stpl.R.id.tvPlanName, proPlanItem.title)
        // This is the default price text; the discount branch below replaces it.
        holder.setText(com.norvirex.stpl.R.id.tvPrice, proPlanItem.price.toString())

        // A discount counts only when discountedPrice is non-blank and not the string "0". For
        // example, "0" keeps the plain price and leaves tvOriginalPrice untouched.
        if (!proPlanItem.discountedPrice.isNullOrBlank() && proPlanItem.discountedPrice != "0") {
            holder.setText(com.norvirex.stpl.R.id.tvPrice, proPlanItem.currency + proPlanItem.discountedPrice)
            holder.setText(R.id.tvOriginalPrice, proPlanItem.currency + proPlanItem.actualPrice)
            holder.setGone(R.id.tvOriginalPrice, true)
            holder.getView<TextView>(R.id.tvOriginalPrice).apply {
                // The or keeps any paint flags already set and adds strikethrough on top.
                paintFlags = (paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
            }
        }
        // This comes after the discount text, so one visibility rule covers both cases: the price
        // is hidden in upgrade mode.
        holder.setGone(com.norvirex.stpl.R.id.tvPrice, !isUpgrade)

        // The row whose adapterPosition equals selectedPos gets the selected style; every other
        // row is reset to unselected.
        if (selectedPos == holder.adapterPosition) {
            applySelectedStyle(holder, isUpgrade)
        } else {
            applyUnselectedStyle(holder)
        }

        if (!proPlanItem.icon.isNullOrEmpty()) {
            Utils.setImageFromUrl(
                mContext,
                proPlanItem.icon,
                holder.getView<ImageView>(com.norvirex.stpl.R.id.ivPlanIcon),
                true, true, -1, false, null, "", ""
            )
        } else {
            holder.setGone(R.id.lnrPlanIcon, false)
        }

        // The popular tag needs both a non-empty tagText and the row being the selected one.
        holder.setGone(
            R.id.cardPopular,
            !proPlanItem.tagText.isNullOrEmpty() && selectedPos == holder.adapterPosition
        )
        holder.setText(R.id.tvPopularTag, proPlanItem.tagText)
    }

    fun applyUnselectedStyle(holder: BaseViewHolder) {
        holder.setBackgroundRes(R.id.lnrCard, R.drawable.round_border_gray_trans_bg)
        holder.setImageResource(R.id.imgTick, R.drawable.poll_radio_inactive)
    }

    fun applySelectedStyle(holder: BaseViewHolder, upgrade: Boolean) {
        // A green border and the active radio icon mark the selected row.
        holder.setBackgroundRes(R.id.lnrCard, R.drawable.round_border_green_trans_bg)
        holder.setImageResource(R.id.imgTick, R.drawable.poll_radio_active)
    }

    /**
     * Rebinds every row so the previous selection loses its highlight.
     */
    fun onPlanSelect(position: Int) {
        selectedPos = position
        notifyDataSetChanged()
    }
}
