package com.norvirex.norvirex.user.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ProLearnMoreData

class LimitedOffersListAdapterKt(
    layoutResId: Int,
    var whatYouGetList: ArrayList<ProLearnMoreData>
) : BaseQuickAdapter<ProLearnMoreData?, BaseViewHolder>(
    layoutResId, whatYouGetList
) {

    override fun convert(holder: BaseViewHolder, whatYouGetModel: ProLearnMoreData?) {
        val offerImage=whatYouGetModel?.offerImage
        // Both the item and its offerImage must be non-null, or the !! throws. Only non-blank
        // image values are loaded; a blank one clears the row's earlier image.
        if (!offerImage?.isBlank()!!){
            Utils.setImageFromUrl(
                mContext,
                offerImage,
                holder.getView<ImageView>(R.id.imgOffer),
                false,
                false,
                -1,
                false,
                null,
                "",
                ""
            )
        } else {
            Glide.with(mContext).clear(holder.getView<ImageView>(R.id.imgOffer))
        }
    }

}
