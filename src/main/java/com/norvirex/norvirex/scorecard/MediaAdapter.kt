package com.norvirex.norvirex.scorecard

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Media
import java.io.File

/**
 * A grid of photos: server photos (under [bucket]) and local files still to upload. An item with
 * mediaId -1 is the "add a photo" tile (when [isAddOption]); [showDelete] shows each photo's
 * delete button (a child click on ivDelete).
 */
class MediaAdapter(layoutResId: Int, data: MutableList<Media>?) : BaseQuickAdapter<Media, BaseViewHolder>(layoutResId, data) {
    var showDelete = false
    var isAddOption = false
    var bucket = ""

    override fun convert(holder: BaseViewHolder, media: Media) {
        val image = holder.getView<ImageView>(R.id.imgMedia)
        val isPlaceholder = isAddOption && media.mediaId == -1
        holder.setGone(R.id.ivDelete, showDelete && !isPlaceholder)
        holder.addOnClickListener(R.id.ivDelete)
        when {
            isPlaceholder -> image.setImageResource(R.drawable.ic_add_photo)
            media.mediaUrl?.startsWith("/") == true -> Glide.with(mContext).load(File(media.mediaUrl)).centerCrop().into(image)
            else -> Utils.setImageFromUrl(mContext, media.mediaUrl, image, true, false, R.drawable.ic_placeholder_player, false, null, "m", bucket)
        }
    }
}
