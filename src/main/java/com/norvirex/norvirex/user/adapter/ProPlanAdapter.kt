/*
 * Binds plan items into selectable cards, with exactly one highlighted position held in
 * selectedPos. convert first applies the selected or unselected style and then the current-plan
 * block, so for the user's current plan the later block decides how the upgrade badge looks.
 * Callers move the highlight only through onPlanSelect, which rebinds every row. isUpgrade decides
 * whether the price and the upgrade badge can appear.
 */
package com.norvirex.norvirex.user.adapter

import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ProPlanItem

class ProPlanAdapter(layoutResId: Int, data: ArrayList<ProPlanItem>, val isUpgrade: Boolean) :
    BaseQuickAdapter<ProPlanItem, BaseViewHolder>(layoutResId, data) {
    /**
     * Index of the highlighted row, compared with each holder's adapterPosition; it starts at 0,
     * so the first row is highlighted before any selection.
     */
    var selectedPos = 0
    override fun convert(holder: BaseViewHolder, proPlanItem: ProPlanItem) {
        holder.setText(com.norvirex.stpl.R.id.tvPlanName, proPlanItem.title)
        holder.setText(com.norvirex.stpl.R.id.tvPrice, proPlanItem.price.toString())
        // In this adapter library setGone's flag means visible, so the price shows only when
        // isUpgrade is false.
        holder.setGone(com.norvirex.stpl.R.id.tvPrice, !isUpgrade)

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
            // With no icon URL the whole icon container is hidden, not just the image.
            holder.setGone(R.id.lnrPlanIcon, false)
        }

        // This runs after the style call so it overrides it. In upgrade mode the user's current
        // plan shows the badge in yellow with the "current" label, even on an unselected row where
        // applyUnselectedStyle had hidden it. A null isUserCurrentPlan compares as not true, so
        // that plan counts as not current.
        if (isUpgrade && proPlanItem.isUserCurrentPlan?.equals(1) == true) {
            holder.setGone(com.norvirex.stpl.R.id.cardUpgrade, true)
            holder.getView<CardView>(com.norvirex.stpl.R.id.cardUpgrade).setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext, R.color.yellow_text
                )
            )
            holder.setText(R.id.tvUpgradePlan, mContext.getString(R.string.current))
            holder.setTextColor(
                R.id.tvUpgradePlan,
                ContextCompat.getColor(mContext, R.color.dark_bold_text)
            )
        }

        // The popular tag appears only on the selected row and only when tagText is non-empty. For
        // example, a tag on position 2 stays hidden until onPlanSelect(2).
        holder.setGone(
            R.id.cardPopular,
            !proPlanItem.tagText.isNullOrEmpty() && selectedPos == holder.adapterPosition
        )
        holder.setText(R.id.tvPopularTag, proPlanItem.tagText)
    }

    /**
     * The unselected look is a flat background color, the inactive radio icon and a hidden upgrade
     * badge.
     */
    fun applyUnselectedStyle(holder: BaseViewHolder) {
        holder.setBackgroundColor(R.id.lnrCard, ContextCompat.getColor(mContext, R.color.dark_bold_text))
        holder.setImageResource(R.id.imgTick, R.drawable.poll_radio_inactive)
        holder.setGone(com.norvirex.stpl.R.id.cardUpgrade, false)
    }

    /**
     * The selected look is a rounded background and the active radio icon. The upgrade badge is
     * visible only when upgrade is true and is colored and labeled as an upgrade.
     */
    fun applySelectedStyle(holder: BaseViewHolder, upgrade: Boolean) {
        holder.setBackgroundRes(R.id.lnrCard, R.drawable.top_round_corner_2a373f)
        holder.setImageResource(R.id.imgTick, R.drawable.poll_radio_active)
        holder.setGone(com.norvirex.stpl.R.id.cardUpgrade, upgrade)
        holder.getView<CardView>(com.norvirex.stpl.R.id.cardUpgrade).setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.win_team
            )
        )
        holder.setText(R.id.tvUpgradePlan, mContext.getString(R.string.upgrade))
        holder.setTextColor(
            R.id.tvUpgradePlan,
            ContextCompat.getColor(mContext, R.color.white)
        )
    }

    /**
     * Stores the new index and rebinds all rows, because both the old row and the new row must
     * change style. No range check is made on position.
     */
    fun onPlanSelect(position: Int) {
        selectedPos = position
        notifyDataSetChanged()
    }
}
