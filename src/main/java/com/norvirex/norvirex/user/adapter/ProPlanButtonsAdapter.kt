/*
 * Shows plans as selectable buttons with title, price and footer text. The row at selectedPos gets
 * a green filled background and the rest get a bordered transparent one. onPlanSelect changes
 * selectedPos and rebinds all rows, and the popular tag follows the same selected-row-only rule as
 * the other plan lists.
 */
package com.norvirex.norvirex.user.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.ProPlanItem
import com.norvirex.stpl.R
import com.orhanobut.logger.Logger

class ProPlanButtonsAdapter(layoutResId: Int, data: ArrayList<ProPlanItem>) : BaseQuickAdapter<ProPlanItem, BaseViewHolder>(layoutResId, data) {
    var selectedPos = 0
    override fun convert(holder: BaseViewHolder, proPlanItem: ProPlanItem) {
        holder.setText(R.id.tvPlanName, proPlanItem.title)
        holder.setText(R.id.tvPrice, proPlanItem.price)
        holder.setText(com.norvirex.norvirex.R.id.tvPriceSub, proPlanItem.footerText)
        // Logs the price on every bind of a row.
        Logger.d("price ${proPlanItem.price}")

        // The background is set on both branches, so a row that loses selection is reset when
        // rebound.
        if (selectedPos == holder.adapterPosition) {
            holder.setBackgroundRes(R.id.layMain, com.norvirex.norvirex.R.drawable.round_corner_green_fill_r_12)
        } else {
            holder.setBackgroundRes(R.id.layMain, com.norvirex.norvirex.R.drawable.round_corner_72797f_border_trans_bg_r_12)
        }

        // The plan icon is loaded only when the URL is non-empty.
        if (!proPlanItem.icon.isNullOrEmpty()) {
            Utils.setImageFromUrl(
                    mContext,
                    proPlanItem.icon,
                    holder.getView<ImageView>(R.id.ivPlanIcon),
                    true, true, -1, false, null, "", ""
            )
        }
        // The tag is visible only for the selected row with a non-empty tagText.
        holder.setGone(com.norvirex.norvirex.R.id.cardPopular, !proPlanItem.tagText.isNullOrEmpty() && selectedPos == holder.adapterPosition)
        holder.setText(com.norvirex.norvirex.R.id.tvPopularTag, proPlanItem.tagText)
    }

    /**
     * Stores the new index and redraws all rows.
     */
    fun onPlanSelect(position: Int) {
        selectedPos = position
        notifyDataSetChanged()
    }
}
