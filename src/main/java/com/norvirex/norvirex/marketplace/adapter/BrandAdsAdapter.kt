/*
 * Binds each of the seller's ad banners into a row through BaseQuickAdapter's convert. The image
 * comes from the banner's media name, passed to the loader with "market_brand_ad/", and the menu
 * icon is registered so taps on it reach the adapter's child-click listener.
 */
package com.norvirex.norvirex.marketplace.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.marketplace.model.MarketBrandAdModel

/** The seller's own ad banners: each banner's image, and its menu (a child click on imgMenu). */
class BrandAdsAdapter(layoutResId: Int, data: MutableList<MarketBrandAdModel>) :
    BaseQuickAdapter<MarketBrandAdModel, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: MarketBrandAdModel) {
        // A null or blank media name never reaches the image loader, so the gray drawable is set
        // directly instead.
        if (item.marketBrandAdMedia.isNullOrBlank()) {
            holder.setImageResource(R.id.imgBannerImage, R.drawable.ic_job_filled_gray)
        } else {
            Utils.setImageFromUrl(mContext, item.marketBrandAdMedia, holder.getView(R.id.imgBannerImage),
                false, false, -1, false, null, "", "market_brand_ad/")
        }
        // The adapter's child-click listener receives the tap together with the row position.
        holder.addOnClickListener(R.id.imgMenu)
    }
}
