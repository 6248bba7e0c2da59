/*
 * Binds each Content to a row of the layout passed in. BaseQuickAdapter inflates layoutResId for
 * each row and calls convert, which sets tvTitle from the title and loads the media address into
 * imgMedia through Utils.setImageFromUrl with the given context.
 */
package com.norvirex.norvirex.premium

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Content

/** Examples of a premium feature in use: each a picture with its title. */
class PremiumFeatureExampleAdapter(private val context: Context, layoutResId: Int, data: List<Content>?) :
    BaseQuickAdapter<Content, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: Content) {
        holder.setText(R.id.tvTitle, item.title)
        Utils.setImageFromUrl(context, item.media, holder.getView<ImageView>(R.id.imgMedia), true, false, -1, false, null, "", "")
    }
}
