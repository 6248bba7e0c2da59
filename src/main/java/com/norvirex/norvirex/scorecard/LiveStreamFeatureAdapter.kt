/*
 * Binds each ProChildABTesting to a card from the given layout. BaseQuickAdapter calls convert for
 * each row, which sets the title, renders the description as HTML and loads the media into
 * imgMedia.
 */
package com.norvirex.norvirex.scorecard

import android.content.Context
import android.text.Html
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.ProChildABTesting

/** Feature cards of a live streaming or premium feature page: a picture, a title and its description. */
class LiveStreamFeatureAdapter(private val context: Context, layoutResId: Int, data: List<ProChildABTesting>?) :
    BaseQuickAdapter<ProChildABTesting, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: ProChildABTesting) {
        holder.setText(R.id.tvTitle, item.title)
        // A null description becomes an empty string, so fromHtml always gets text and the field
        // shows blank.
        holder.setText(R.id.tvDescription, Html.fromHtml(item.description ?: ""))
        Utils.setImageFromUrl(context, item.media, holder.getView<ImageView>(R.id.imgMedia), true, false, -1, false, null, "", "")
    }
}
