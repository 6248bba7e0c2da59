package com.norvirex.norvirex.user.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.ProLearnMoreData
import com.norvirex.stpl.R

class RemoveAdsDialogAdapter(layoutResId: Int, var whatYouGetList: ArrayList<ProLearnMoreData>) :
    BaseQuickAdapter<ProLearnMoreData, BaseViewHolder>(layoutResId, whatYouGetList) {

    /**
     * This method is used to register to all the desired views in viewHolder. <br></br>
     * You should use [BaseViewHolder.setText],
     * [BaseViewHolder.setImageResource],
     * [BaseViewHolder.setImageBitmap],
     * [BaseViewHolder.setImageDrawable], [BaseViewHolder.setVisible] <br></br>
     * and etc... methods here as more as possiable to set value to the views in item layout
     *
     * @param helper A fully initialized helper instance.
     * @param whatYouGetModel The item that needs to be displayed.
     */
    override fun convert(helper: BaseViewHolder, whatYouGetModel: ProLearnMoreData?) {
        helper.setText(R.id.tvTitle, whatYouGetModel?.title)
        helper.setText(R.id.tvDescription, whatYouGetModel?.description)
        helper.setText(R.id.tvNote, whatYouGetModel?.note)

        // BaseQuickAdapter's setGone takes "visible" as its second argument, so each text view
        // shows only when its text is non-blank and is GONE otherwise, including for a null item.
        helper.setGone(R.id.tvTitle, !whatYouGetModel?.title.isNullOrBlank())
        helper.setGone(R.id.tvDescription, !whatYouGetModel?.description.isNullOrBlank())
        helper.setGone(R.id.tvNote, !whatYouGetModel?.note.isNullOrBlank())
        // The image is loaded only for a non-blank mediaUrl. Otherwise ivIcon is cleared.
        if (!whatYouGetModel?.mediaUrl.isNullOrBlank()){
            Utils.setImageFromUrl(mContext, whatYouGetModel?.mediaUrl, helper.getView<ImageView>(R.id.ivIcon), false, false, -1, false, null, "", "")
        } else {
            helper.setImageDrawable(R.id.ivIcon, null)
        }
    }

}
