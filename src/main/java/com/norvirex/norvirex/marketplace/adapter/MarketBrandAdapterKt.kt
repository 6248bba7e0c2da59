/*
 * Binds each featured brand into a row: its name as text, and its logo through
 * Utils.setImageFromUrl with ic_placeholder_player and "market_brand/" passed along.
 */
package com.norvirex.norvirex.marketplace.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.marketplace.model.MarketBrandDataModel

/** The featured brands of the marketplace feed: logo and name. */
class MarketBrandAdapterKt(layoutResId: Int, data: List<MarketBrandDataModel>?) :
    BaseQuickAdapter<MarketBrandDataModel, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, brand: MarketBrandDataModel) {
        holder.setText(R.id.tvBrandName, brand.name)
        // Unlike the ad banner rows, this call passes true as the first flag and "m" as a later
        // argument, and a null logo is handed to the loader as it is.
        Utils.setImageFromUrl(mContext, brand.logo, holder.getView<ImageView>(R.id.imgBrandLogo), true, false,
            R.drawable.ic_placeholder_player, false, null, "m", "market_brand/")
    }
}
