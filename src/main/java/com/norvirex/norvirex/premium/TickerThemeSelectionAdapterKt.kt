/*
 * Binds each ticker theme row and keeps a single selection across the list. selectedIndex lives in
 * the adapter, and onItemSelect changes it and redraws every row. convert compares each row's
 * position with selectedIndex to pick the tick icon and card style. It also writes a 1 or 0
 * isSelected flag onto that row's model.
 */
package com.norvirex.norvirex.premium

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.LiveStreamOptionSelectionModel

/**
 * Adapter listing score ticker themes,
 * based on the quick adapter library,
 * LiveStreamOptionSelectionModel
 */
class TickerThemeSelectionAdapterKt(layoutResId: Int, data: MutableList<LiveStreamOptionSelectionModel>) : BaseQuickAdapter<LiveStreamOptionSelectionModel, BaseViewHolder>(layoutResId, data) {
    var isRequiredCardWidth: Boolean = false


    /**
     * Internal so the activity can read the choice. It defaults to 0, so the first row starts
     * selected.
     */
    internal var selectedIndex: Int = 0

    override fun convert(holder: BaseViewHolder, team: LiveStreamOptionSelectionModel) {

        holder.setText(R.id.tvThemeTitle, team.title)
        // Rows without media fall back to a fixed drawable in place of the remote image.
        if (team.media != null)
            Utils.setImageFromUrl(mContext, team.media, holder.getView<View>(R.id.imgBanner) as AppCompatImageView?, true,  true,-1,false,null,"","")
        else
            holder.setImageResource(R.id.imgBanner, R.drawable.about)
        holder.setImageResource(R.id.imgSelected,  if (selectedIndex==holder.adapterPosition) R.drawable.tick_active else R.drawable.ic_round_tick_unselected)
        // Also records the selection on the model. With selectedIndex 1, row 1 gets isSelected 1
        // and rows 0 and 2 get 0.
        if (selectedIndex == holder.adapterPosition) {
            data[holder.adapterPosition]!!.isSelected = 1
            applySelectedStyle(holder)
        } else {
            data[holder.adapterPosition]!!.isSelected = 0
            applyUnselectedStyle(holder)
        }
    }

    fun applySelectedStyle(holder: BaseViewHolder) {
        // The row layout's root view must be a CardView for this cast to succeed; the same holds
        // in applyUnselectedStyle.
        val layout = holder.itemView as CardView
        layout.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_bold_text))
        layout.cardElevation = 10f
        holder.setTextColor(R.id.tvThemeTitle,ContextCompat.getColor(mContext, R.color.white))

    }
    fun onItemSelect(position: Int) {
        this.selectedIndex=position
        // Rebinding every row is what clears the tick and style from the row that was selected
        // before.
        this.notifyDataSetChanged()
    }
        fun applyUnselectedStyle(holder: BaseViewHolder) {
        val layout = holder.itemView as CardView
        layout.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
        layout.cardElevation = 4f
        holder.setTextColor(R.id.tvThemeTitle,ContextCompat.getColor(mContext, R.color.dark_bold_text))
    }
}
