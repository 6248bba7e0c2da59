/*
 * Shows insight video cards at a fixed share of the screen width, each with a title, a description
 * and a thumbnail. Items may be null; the safe calls then pass null to the text views, and the id
 * check decides the image. When an item has an id, the thumbnail URL is the youtube_thumb_url
 * string resource with that id filled in. Otherwise a default picture is shown.
 */
package com.norvirex.norvirex.user.adapter

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.InsightVideos

class GoProv3InsightsVideosAdapterKt(
    context: Context,
    layoutResId: Int,
    var whatYouGetList: ArrayList<InsightVideos>
) : BaseQuickAdapter<InsightVideos?, BaseViewHolder>(
    layoutResId, whatYouGetList
) {
    var width = 0

    init {
        // Each video card takes 45% of the screen width
        width = context.resources.displayMetrics.widthPixels * 45 / 100
    }

    override fun convert(holder: BaseViewHolder, headerVideos: InsightVideos?) {
        val linearLayout = holder.getView<CardView>(R.id.card_header)
        linearLayout.layoutParams.width = width
        holder.setText(R.id.tvTitle, headerVideos?.title)
        holder.setText(R.id.tvDescription, headerVideos?.description)

        val imgMain = holder.getView<AppCompatImageView>(R.id.ivVideos)
        if (Utils.isEmptyString(headerVideos?.id)) {
            // Setting the default here also replaces any image left over from a recycled row.
            imgMain.setImageResource(R.drawable.default_player)
        } else {
            Utils.setImageFromUrl(
                mContext,
                mContext.getString(R.string.youtube_thumb_url, headerVideos?.id),
                imgMain,
                true,
                true,
                -1,
                false,
                null,
                "",
                ""
            )
        }

    }

}
