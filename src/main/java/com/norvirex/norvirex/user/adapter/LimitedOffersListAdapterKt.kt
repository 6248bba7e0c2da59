package com.norvirex.norvirex.user.adapter

import android.widget.ImageView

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
        // image values are loaded.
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
        }
    }

}
