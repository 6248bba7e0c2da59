/*
 * Binds marketplace plan cards in a list and, when isSelectable is true, keeps one card
 * highlighted. convert fills each card's texts from a MarketPlacePlan and shows or hides the
 * optional rows. It then picks applySelectedStyle or applyUnselectedStyle by comparing the row's
 * adapter position with selectedPos. onPlanSelect is the only method here that moves the
 * highlight: it stores the new position and rebinds every row, so the old card gets its unselected
 * colors back. isSetWidth and width are plain mutable fields read during binding, so they only
 * take effect on rows bound after they are set.
 */
package com.norvirex.norvirex.marketplace.adapter

import android.content.Context
import android.text.Html
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.marketplace.model.MarketPlacePlan
import com.norvirex.stpl.R

/**
 * isSelectable is fixed at construction; context is only read to compute the default width, while
 * binding uses the base class's mContext.
 */
class MarketPlacePlanAdapter(
    layoutResId: Int,
    context: Context,
    data: MutableList<MarketPlacePlan>,
    val isSelectable: Boolean
) : BaseQuickAdapter<MarketPlacePlan, BaseViewHolder>(layoutResId, data) {

    // Card width used when isSetWidth is on: 84% of the screen width
    var width: Int = context.resources.displayMetrics.widthPixels * 84 / 100
    /**
     * Adapter position of the highlighted card; starting at 0 means the first plan looks selected
     * before any onPlanSelect call, and it is only read when isSelectable is true.
     */
    var selectedPos = 0
    var isSetWidth: Boolean = false

    override fun convert(holder: BaseViewHolder, marketPlacePlan: MarketPlacePlan) {
        val cardView = holder.getView<CardView>(R.id.cardView)
        // With the flag off the layout's own card width is kept; with it on, a 1080 px wide screen
        // gives 1080 * 84 / 100 = 907 px after integer division.
        if (isSetWidth)
            cardView.layoutParams.width = width
        holder.setText(R.id.tvTitle, marketPlacePlan.planHeader)
        holder.setText(R.id.tvPlanName, marketPlacePlan.planName)
        holder.setText(R.id.tvUptoPhotos, marketPlacePlan.photosCount)
        holder.setText(R.id.tvUptoCategories, marketPlacePlan.categoriesCount)
        holder.setText(R.id.tvUptoLocation, marketPlacePlan.locationsCount)
        // Currency and price are joined with no separator.
        holder.setText(R.id.tvPrice, "${marketPlacePlan.currency}${marketPlacePlan.planPrice}")
        holder.setText(R.id.tvDescription, Html.fromHtml(marketPlacePlan.planNote))
        holder.setText(R.id.tvSave, Html.fromHtml(marketPlacePlan.saveText))
        // In this library's holder, setGone(id, true) shows the view and false hides it, so each
        // count row and the save text appear only when their string is non-null and non-blank; the
        // setText calls above run either way.
        holder.setGone(R.id.tvUptoPhotos, !marketPlacePlan.photosCount.isNullOrBlank())
        holder.setGone(R.id.tvUptoCategories, !marketPlacePlan.categoriesCount.isNullOrBlank())
        holder.setGone(R.id.tvUptoLocation, !marketPlacePlan.locationsCount.isNullOrBlank())
        holder.setGone(R.id.tvSave, !marketPlacePlan.saveText.isNullOrBlank())

        // Selectable lists show the tick and color only the card whose position equals
        // selectedPos; non-selectable lists always get the unselected style and a hidden tick. A
        // style is applied on every bind because holders are recycled and would otherwise keep the
        // previous card's colors.
        if (isSelectable) {
            holder.setGone(R.id.ivTick, true)
            if (selectedPos == holder.adapterPosition) {
                applySelectedStyle(holder)
            } else {
                applyUnselectedStyle(holder)
            }
        } else {
            applyUnselectedStyle(holder)
            holder.setGone(R.id.ivTick, false)
        }
        // A null planId or any non-zero planId takes the first branch; only planId == 0 fills
        // tvPostLeft with the free-post count from postCount, and both branches hide tvPostLeft
        // and show lnrPrice.
        if (marketPlacePlan.planId == null || marketPlacePlan.planId != 0) {
            holder.setGone(R.id.tvPostLeft, false)
            holder.setGone(R.id.lnrPrice, true)
        } else {
            holder.setText(R.id.tvPostLeft, mContext.getString(R.string.free_post_left, marketPlacePlan.postCount.toString()))
            holder.setGone(R.id.tvPostLeft, false)
            holder.setGone(R.id.lnrPrice, true)
        }
        // tvNote is hidden for every plan.
        holder.setGone(R.id.tvNote,false)
        holder.getView<TextView>(R.id.tvPostLeft).setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.ic_clock,mContext),null,null,null)
    }

    /**
     * Dark card background, white texts, yellow plan name, white divider and the selected tick;
     * applyUnselectedStyle sets the same views, so switching between them leaves no stray color.
     */
    fun applySelectedStyle(holder: BaseViewHolder) {
        val cardView = holder.getView<CardView>(R.id.cardView)
        cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_bold_text))
        holder.setTextColor(R.id.tvTitle, ContextCompat.getColor(mContext, R.color.white))
        holder.setTextColor(R.id.tvPlanName, ContextCompat.getColor(mContext, R.color.yellow_text))
        holder.setTextColor(R.id.tvSave, ContextCompat.getColor(mContext, R.color.white))
        holder.setTextColor(R.id.tvDescription, ContextCompat.getColor(mContext, R.color.white))
        holder.setTextColor(R.id.tvUptoPhotos, ContextCompat.getColor(mContext, R.color.white))
        holder.setTextColor(R.id.tvUptoCategories, ContextCompat.getColor(mContext, R.color.white))
        holder.setTextColor(R.id.tvUptoLocation, ContextCompat.getColor(mContext, R.color.white))
        holder.setBackgroundColor(R.id.ivDivider, ContextCompat.getColor(mContext, R.color.white))
        holder.setImageResource(R.id.ivTick, R.drawable.ic_round_tick_selected)
    }

    fun applyUnselectedStyle(holder: BaseViewHolder) {
        val cardView = holder.getView<CardView>(R.id.cardView)
        cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
        holder.setTextColor(R.id.tvTitle, ContextCompat.getColor(mContext, R.color.dark_gray))
        holder.setTextColor(R.id.tvPlanName, ContextCompat.getColor(mContext, R.color.dark_gray))
        holder.setTextColor(R.id.tvSave, ContextCompat.getColor(mContext, R.color.dark_gray))
        holder.setTextColor(R.id.tvDescription, ContextCompat.getColor(mContext, R.color.dark_gray))
        holder.setTextColor(R.id.tvUptoPhotos, ContextCompat.getColor(mContext, R.color.dark_gray))
        holder.setTextColor(R.id.tvUptoCategories, ContextCompat.getColor(mContext, R.color.dark_gray))
        holder.setTextColor(R.id.tvUptoLocation, ContextCompat.getColor(mContext, R.color.dark_gray))
        holder.setBackgroundColor(R.id.ivDivider, ContextCompat.getColor(mContext, R.color.gray_divider))
        holder.setImageResource(R.id.ivTick, R.drawable.ic_round_tick_unselected)
    }

    /**
     * notifyDataSetChanged rebinds all rows, which clears the old highlight as well as drawing the
     * new one; position is not range-checked, so a value outside the list leaves no card
     * highlighted.
     */
    fun onPlanSelect(position: Int) {
        selectedPos = position
        notifyDataSetChanged()
    }
}
