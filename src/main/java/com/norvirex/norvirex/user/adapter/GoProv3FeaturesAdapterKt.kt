/*
 * Lays out feature cards at a fixed width, which is worked out once from the screen. Each card
 * holds two title and description pairs.
 */
package com.norvirex.norvirex.user.adapter

import android.content.Context
import android.text.Html

import androidx.cardview.widget.CardView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.model.ProLandingV3Feature
import com.norvirex.stpl.R

class GoProv3FeaturesAdapterKt(
    context: Context,
    layoutResId: Int,
    data: ArrayList<ProLandingV3Feature>
) : BaseQuickAdapter<ProLandingV3Feature, BaseViewHolder>(layoutResId, data) {
    var width = 0

    init {
        // Each card takes 80% of the screen width
        width = context.resources.displayMetrics.widthPixels * 80 / 100
    }

    override fun convert(holder: BaseViewHolder, proLandingV3Feature: ProLandingV3Feature) {
        val linearLayout = holder.getView<CardView>(R.id.cardView)
        // The width is reapplied on every bind and overrides the width in the item layout.
        linearLayout.layoutParams.width = width
        holder.setText(R.id.tvTitleOne, proLandingV3Feature.title1)
        // Descriptions are parsed as HTML, so markup in them is rendered as styled text.
        holder.setText(R.id.tvDescriptionOne, Html.fromHtml(proLandingV3Feature.description1))

        holder.setText(R.id.tvTitleTwo, proLandingV3Feature.title2)
        holder.setText(R.id.tvDescriptionTwo, Html.fromHtml(proLandingV3Feature.description2))
    }
}
