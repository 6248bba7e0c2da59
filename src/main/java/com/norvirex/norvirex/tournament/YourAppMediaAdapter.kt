/*
 * Binds one YourAppVideoModel to each list row. The imgMedia view shows the image loaded from the
 * item's videoUrl, or a fixed drawable from the app's own resources when that URL is empty. The
 * tvTitle view shows the item's title.
 */
package com.norvirex.norvirex.tournament

import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.YourAppVideoModel
import com.norvirex.stpl.R

class YourAppMediaAdapter(layoutResId: Int, data: MutableList<YourAppVideoModel>?) : BaseQuickAdapter<YourAppVideoModel, BaseViewHolder>(layoutResId, data)  {

    override fun convert(holder: BaseViewHolder, item: YourAppVideoModel) {
        val imgMedia = holder.getView<AppCompatImageView>(R.id.imgMedia)
        // An empty videoUrl never reaches the image loader. The row is still given an image, so a
        // recycled row never keeps the previous item's picture.
        if(Utils.isEmptyString(item.videoUrl)){
            imgMedia.setImageResource(com.norvirex.norvirex.R.drawable.about)
        }else {
            Utils.setImageFromUrl(
                mContext,
                item.videoUrl,
                imgMedia,
                false,
                false,
                -1,
                false,
                null,
                "l",
                "news_media/"
            )
        }
        // The title is set in both branches, after the image.
        holder.setText(R.id.tvTitle,item.title)

    }

}
