/*
 * Binds each live stream option to a list row, showing an HTML-rendered title with an optional
 * plan label, and a banner loaded from a URL or a fixed fallback drawable. onItemSelect records a
 * position and then forces every visible row to rebind.
 */
package com.norvirex.norvirex.premium

import android.text.Html
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.model.LiveStreamOptionSelectionModel
import com.norvirex.stpl.R

class LiveStreamOptionSelectionAdapterKt(layoutResId: Int, data: List<LiveStreamOptionSelectionModel>) : BaseQuickAdapter<LiveStreamOptionSelectionModel, BaseViewHolder>(layoutResId, data) {
    var isRequiredCardWidth: Boolean = false
    internal var selectedIndex: Int = 0

    /**
     * Rebinds all rows rather than one, so the newly recorded position reaches every visible row.
     */
    fun onItemSelect(position: Int) {
        selectedIndex = position
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, liveStreamOptionSelectionModel: LiveStreamOptionSelectionModel) {


        // The plan text is appended in parentheses only when it is non-blank. For example, title
        // "Gold" with "Monthly" gives "Gold (Monthly)", while null or all-space plan text gives
        // just "Gold".
        holder.setText(R.id.tvTitle, Html.fromHtml("${liveStreamOptionSelectionModel.title}${if (liveStreamOptionSelectionModel.purchasePlanText.isNullOrBlank()) "" else " (${liveStreamOptionSelectionModel.purchasePlanText})"}"))



        if (liveStreamOptionSelectionModel.media != null) {
            Utils.setImageFromUrl(mContext, liveStreamOptionSelectionModel.media, holder.getView<AppCompatImageView>(com.norvirex.norvirex.R.id.imgBanner), true, true, -1, false, null, "", "")
        } else {
            holder.setImageResource(com.norvirex.norvirex.R.id.imgBanner, com.norvirex.norvirex.R.drawable.about)
        }


    }

}
