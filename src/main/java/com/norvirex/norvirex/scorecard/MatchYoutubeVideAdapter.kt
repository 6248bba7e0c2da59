/*
 * Binds each StreamDetails to a row of the given layout. convert loads a thumbnail whose address
 * is the youtube_thumb_url string resource formatted with the stream's streamingUrl, and it sets
 * the status text.
 */
package com.norvirex.norvirex.scorecard

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.StreamDetails

/** A match's videos: each row shows the YouTube thumbnail of its video and, with [showStatus], the stream's status. */
class MatchYoutubeVideAdapter(private val context: Context, data: List<StreamDetails>?, layoutResId: Int, private val showStatus: Boolean) :
    BaseQuickAdapter<StreamDetails, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: StreamDetails) {
        Utils.setImageFromUrl(context, context.getString(R.string.youtube_thumb_url, item.streamingUrl),
            holder.getView<ImageView>(R.id.imgMedia), true, false, -1, false, null, "", "")
        holder.setText(R.id.tvStatus, item.status)
        // The status view stays visible only when showStatus is set and the status is non-empty;
        // otherwise it is gone.
        holder.setGone(R.id.tvStatus, showStatus && !Utils.isEmptyString(item.status))
    }
}
