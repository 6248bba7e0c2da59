/*
 * Binds feature promo items, each sized to 80% of the screen width. Every text view is filled, and
 * then hidden if its text is empty. The action button is registered as a child click, backgrounds
 * alternate by position, and the media image is loaded from its URL when one is given and cleared
 * otherwise.
 */
package com.norvirex.norvirex.user.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.ProChildABTesting
import com.norvirex.stpl.R

class ProFeaturesAbTestingAdapter(
    context: Context,
    layoutResId: Int,
    data: List<ProChildABTesting>
) : BaseQuickAdapter<ProChildABTesting, BaseViewHolder>(layoutResId, data) {
    // Each item takes 80% of the screen width
    var width = context.resources.displayMetrics.widthPixels * 80 / 100

    override fun convert(holder: BaseViewHolder, proItem: ProChildABTesting) {
        val linearLayout = holder.getView<LinearLayout>(R.id.layMain)
        linearLayout.layoutParams.width = width
        holder.setText(R.id.tvTitle, proItem.title)
        holder.setText(R.id.tvDescription, proItem.description)
        holder.setText(R.id.btnAction, proItem.buttonText)
        holder.setText(R.id.tvFooterNote, proItem.footerNote)
        // Each of these views stays visible only when its text is non-empty, so an item without
        // buttonText shows no button.
        holder.setGone(R.id.btnAction, !Utils.isEmptyString(proItem.buttonText))
        holder.setGone(R.id.tvFooterNote, !Utils.isEmptyString(proItem.footerNote))
        holder.setGone(R.id.tvTitle, !Utils.isEmptyString(proItem.title))
        holder.setGone(R.id.tvDescription, !Utils.isEmptyString(proItem.description))
        holder.addOnClickListener(R.id.btnAction)
        // Even positions get yellow_text and odd ones get yellow_light, so rows 0, 1 and 2 come
        // out as yellow_text, yellow_light and yellow_text.
        if (holder.adapterPosition % 2 == 0) {
            holder.setBackgroundRes(R.id.layMain, R.color.yellow_text)
        } else {
            holder.setBackgroundRes(R.id.layMain, R.color.yellow_light)
        }
        if (!proItem.media.isNullOrEmpty()) {
            val imgMain = holder.getView<ImageView>(R.id.imgMain)
            Utils.setImageFromUrl(
                mContext,
                proItem.media,
                imgMain,
                true,
                true,
                -1,
                false,
                null,
                "",
                ""
            )
        } else {
            // Clearing the image stops a recycled row from showing the previous item's media.
            holder.getView<ImageView>(R.id.imgMain).setImageDrawable(null)
        }
    }
}
