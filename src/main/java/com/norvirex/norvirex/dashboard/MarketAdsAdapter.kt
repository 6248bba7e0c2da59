/*
 * Binds RecentMarketPlaceAdsData items to one of two card layouts chosen by item type: a
 * learn-more promo card or a marketplace post card. Both share a container whose width is set on
 * each bind to 65% of the screen, computed once in init. Post cards fill title, cities through
 * formatCities, image and seller details, falling back to drawables or empty text when data is
 * missing.
 */
package com.norvirex.norvirex.dashboard

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.marketplace.model.RecentMarketPlaceAdsData
import com.norvirex.norvirex.model.Player

class MarketAdsAdapter(context: Context, data: MutableList<RecentMarketPlaceAdsData>) :
    BaseMultiItemQuickAdapter<RecentMarketPlaceAdsData, BaseViewHolder>(data) {
    internal var data: List<Player>? = null
    internal var context: Context = context
    internal var width: Int = 0

    init {
        // Each item's type picks its layout; both layouts must contain lnrRecentMarketCard,
        // because convert resizes it for every type.
        addItemType(RecentMarketPlaceAdsData.TYPE_LEARN_MORE, R.layout.raw_market_post_learn_more)
        addItemType(RecentMarketPlaceAdsData.TYPE_MARKET_POST, R.layout.raw_news_feed_recent_market)
        // For example, a 1080-pixel screen gives 1080 * 65 / 100 = 702 pixels.
        width = context.resources.displayMetrics.widthPixels * 65 / 100
    }

    /**
     * Shows the first city and a count of the rest: ["A", "B", "C"] gives "A +2 more", ["A"] gives
     * "A", and null or empty gives "".
     */
    fun formatCities(cities: List<String>?): String {
        if (cities.isNullOrEmpty()) {
            return ""
        }
        val firstCity = cities[0]
        val additionalText = if (cities.size > 1) {
            " +${cities.size - 1} more"
        } else {
            ""
        }
        return "$firstCity$additionalText"
    }

    public override fun convert(helper: BaseViewHolder, recentMarketPlaceAdsData: RecentMarketPlaceAdsData) {

        val lnrRecentMarketCard: LinearLayout = helper.getView(R.id.lnrRecentMarketCard)
        val layoutParams = lnrRecentMarketCard.layoutParams
        // The existing params object is changed in place, giving both item types the same width.
        layoutParams.width = width

        if (helper.itemViewType == RecentMarketPlaceAdsData.TYPE_LEARN_MORE) {
            val ivBg = helper.getView<ImageView>(com.norvirex.stpl.R.id.ivBg)
            if (!Utils.isEmptyString(recentMarketPlaceAdsData.media)) {
                Utils.setImageFromUrl(
                    mContext,
                    recentMarketPlaceAdsData.media,
                    ivBg,
                    true,
                    true,
                    -1,
                    false,
                    null,
                    "",
                    ""
                )
            } else {
                // Clearing the drawable keeps a reused row from showing the previous item's
                // picture.
                ivBg.setImageDrawable(null)
            }

            helper.setText(com.norvirex.stpl.R.id.tvTitle, recentMarketPlaceAdsData.title)
            helper.setText(com.norvirex.stpl.R.id.tvDescription, recentMarketPlaceAdsData.description)
            helper.setText(com.norvirex.stpl.R.id.btnAction, recentMarketPlaceAdsData.buttonText)
        } else if (helper.itemViewType == RecentMarketPlaceAdsData.TYPE_MARKET_POST) {
            val marketPlaceAds = recentMarketPlaceAdsData.marketPlaceAds
            helper.setText(com.norvirex.stpl.R.id.tvTitle, marketPlaceAds?.title)
            helper.setText(com.norvirex.stpl.R.id.tvCity, formatCities(marketPlaceAds?.cities))
            val ivMarketImage: ImageView = helper.getView(R.id.ivMarketImage)
            // Only null media falls back to default_player; an empty string still goes to
            // setImageFromUrl.
            if (marketPlaceAds?.media == null) {
                ivMarketImage.setImageResource(R.drawable.default_player)
            } else {
                Utils.setImageFromUrl(
                    context,
                    marketPlaceAds.media,
                    ivMarketImage,
                    false,
                    false,
                    -1,
                    false,
                    null,
                    "sq",
                    "marketplace/"
                )
            }
            val sellerOrJobUserInfo = marketPlaceAds?.sellerOrJobUserInfo
            // Without seller info, the name and location are cleared and the icon shows the
            // placeholder.
            if (sellerOrJobUserInfo != null) {
                helper.setText(com.norvirex.stpl.R.id.tvPostByName, sellerOrJobUserInfo.name)
                helper.setText(com.norvirex.stpl.R.id.tvLocation, sellerOrJobUserInfo.cityName)
                val ivPostIcon: ImageView = helper.getView(com.norvirex.stpl.R.id.imgPostByIcon)
                if (Utils.isEmptyString(sellerOrJobUserInfo.profilePhoto)) {
                    ivPostIcon.setImageResource(R.drawable.ic_placeholder_player)
                } else {
                    // The last argument picks the folder: isBrandSeller 1 gives
                    // market_brand_logo/, otherwise isUserProfilePhoto 1 gives user_profile/,
                    // otherwise marketplace_seller/; null flags count as 0.
                    Utils.setImageFromUrl(
                        mContext,
                        sellerOrJobUserInfo.profilePhoto,
                        ivPostIcon,
                        false,
                        false,
                        -1,
                        false,
                        null,
                        "s",
                        if (!(sellerOrJobUserInfo.isBrandSeller
                                ?: 0).equals(1)
                        ) {
                            if (!(sellerOrJobUserInfo.isUserProfilePhoto
                                    ?: 0).equals(1)
                            ) {
                                "marketplace_seller/"
                            } else {
                                "user_profile/"
                            }
                        } else {
                            "market_brand_logo/"
                        }
                    )
                }
                // Puts the location icon at the start of tvLocation; only rows with seller info
                // set it.
                val tvLocation = helper.getView<TextView>(com.norvirex.stpl.R.id.tvLocation)
                tvLocation.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    Utils.setVectorForPreLollipop(
                        R.drawable.ic_location_10,
                        mContext
                    ), null, null, null
                )
            } else {
                helper.setText(com.norvirex.stpl.R.id.tvPostByName, "")
                helper.setText(com.norvirex.stpl.R.id.tvLocation, "")
                helper.getView<ImageView>(com.norvirex.stpl.R.id.imgPostByIcon)
                    .setImageResource(R.drawable.ic_placeholder_player)
            }

        }
    }

}
