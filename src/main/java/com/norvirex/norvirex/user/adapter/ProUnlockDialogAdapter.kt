/*
 * Binds "what you get" entries into rows with a title, description, optional note and optional
 * image. The model parameter is nullable; each field is read through safe calls, so a null model
 * yields null texts and no image load.
 */
package com.norvirex.norvirex.user.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.ProLearnMoreData
import com.norvirex.stpl.R

class ProUnlockDialogAdapter(layoutResId: Int, whatYouGetList: ArrayList<ProLearnMoreData>) : BaseQuickAdapter<ProLearnMoreData, BaseViewHolder>(layoutResId, whatYouGetList) {

    /**
     * Holds the list passed to the constructor as its own property. Reassigning it does not change
     * the adapter's data that convert binds from.
     */
    var whatYouGetList = whatYouGetList

    override fun convert(holder: BaseViewHolder, whatYouGetModel: ProLearnMoreData?) {
        holder.setText(R.id.tvTitle, whatYouGetModel?.title)
        holder.setText(R.id.tvDescription, whatYouGetModel?.description)
        // The note row is visible only when Utils.isEmptyString reports the note as not empty.
        holder.setGone(R.id.tvNote, !Utils.isEmptyString(whatYouGetModel?.note))
        holder.setText(R.id.tvNote, whatYouGetModel?.note)
        val image = whatYouGetModel?.mediaUrl
        // An image load is made only when mediaUrl is non-blank.
        if (!image.isNullOrBlank()) {
            Utils.setImageFromUrl(
                mContext, image, holder.getView<ImageView>(R.id.ivIcon),
                false, false, -1, false, null, "", "")
        }
    }
}
