/*
 * Binds each InsightVideos item to a row of the given layout through BaseQuickAdapter's convert,
 * which sets the title text and loads an image with Utils.setImageFromUrl.
 */
package com.norvirex.norvirex.scorecard

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.InsightVideos

/** Rows of what a live stream needs: each a picture and its title. */
class LiveStreamNeedAdapter(private val context: Context, layoutResId: Int, data: List<InsightVideos>) :
    BaseQuickAdapter<InsightVideos, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: InsightVideos) {
        holder.setText(R.id.tvTitle, item.title)
        // getMedia() is used when it is non-null; otherwise the mediaUrl field supplies the image
        // address.
        Utils.setImageFromUrl(context, item.getMedia() ?: item.mediaUrl, holder.getView<ImageView>(R.id.imgMedia), true, false, -1, false, null, "", "")
    }
}
