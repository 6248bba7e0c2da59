/*
 * Binds promo cards, each with an HTML title and description, two buttons and an optional hex
 * background colour. On the first bind the card's layout colour is saved in a view tag, so later
 * items without a valid colour can restore it. The item's type picks the button style. Null items
 * pass null for every field.
 */
package com.norvirex.norvirex.user.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Html

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ProLearnMoreData

class ProLearnMoreAdapterKt(
    layoutResId: Int,
    var whatYouGetList: ArrayList<ProLearnMoreData>,
    hideGoPro: Boolean
) : BaseQuickAdapter<ProLearnMoreData?, BaseViewHolder>(
    layoutResId,
    whatYouGetList
) {
    var hideGoPro = hideGoPro
    override fun convert(holder: BaseViewHolder, whatYouGetModel: ProLearnMoreData?) {
        val card=holder.getView<CardView>(R.id.cardCricInsights)
        // btnGoPro is shown only while hideGoPro is false.
        holder.setGone(R.id.btnGoPro, !hideGoPro)
        // btnSample is shown only when secondaryButtonText is non-blank.
        holder.setGone(R.id.btnSample, !whatYouGetModel?.secondaryButtonText.isNullOrBlank())
        holder.setText(R.id.tvTitle, Html.fromHtml(whatYouGetModel?.title))
        holder.setText(R.id.tvDescription, Html.fromHtml(whatYouGetModel?.description))
        holder.setText(R.id.btnGoPro, whatYouGetModel?.primaryButtonText)
        holder.setText(R.id.btnSample, whatYouGetModel?.secondaryButtonText)
        // The tag is keyed by the card's id and written once, before any item colour replaces the
        // layout colour it stores.
        if (card.getTag(R.id.cardCricInsights) == null) card.setTag(R.id.cardCricInsights, card.cardBackgroundColor)
        // isValidHex is checked before Color.parseColor, which throws on a string it cannot parse.
        if (Utils.isValidHex(whatYouGetModel?.cardBackgroundColor)){
            card.setCardBackgroundColor(Color.parseColor(whatYouGetModel?.cardBackgroundColor))
        } else {
            card.setCardBackgroundColor(card.getTag(R.id.cardCricInsights) as ColorStateList)
        }

        // Matching ignores case, so "Team" counts as "team". A null type becomes the text "null"
        // and takes the else branch.
        when(whatYouGetModel?.type.toString().toLowerCase()){
            "tournament", "team" -> {
                holder.setBackgroundRes(R.id.btnGoPro, R.drawable.ripple_btn_corner_white)
                if (Utils.isValidHex(whatYouGetModel?.cardBackgroundColor)){
                    holder.setTextColor(R.id.btnGoPro, Color.parseColor(whatYouGetModel?.cardBackgroundColor))
                }
                holder.setTextColor(R.id.btnSample,ContextCompat.getColor(mContext, R.color.white))
            }else -> {
                holder.setBackgroundRes(R.id.btnGoPro, R.drawable.ripple_btn_save_corner)
                    holder.setTextColor(R.id.btnGoPro,ContextCompat.getColor(mContext, R.color.white))
                    holder.setTextColor(R.id.btnSample,ContextCompat.getColor(mContext, R.color.win_team))
                }
            }
            holder.addOnClickListener(R.id.btnGoPro)
            holder.addOnClickListener(R.id.btnSample)
    }



}
