/*
 * Binds a multi-type marketplace feed list, where each row kind (header, post, start-selling card,
 * featured brands strip, custom brand ad) has its own layout registered in the init block and
 * filled in convert. Row data comes from MarketPlaceFeed items in the shared dataList. Clicks on
 * child views are registered per bind through addOnClickListener and handled outside this adapter.
 * Featured-brand taps and every row bind are reported through MarketPlaceItemClickListener. Post
 * rows also keep per-view state across recycling: a delayed collapse task is stored in a view tag,
 * and the item's isViewSavedCollection flag records whether the saved-collection bar is still
 * open.
 */
package com.norvirex.norvirex.marketplace.adapter

import android.app.Activity
import android.os.Handler
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ablanco.zoomy.Zoomy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.marketplace.LocationsAdapterKt
import com.norvirex.norvirex.marketplace.model.MarketBrandDataModel
import com.norvirex.norvirex.marketplace.model.MarketPlaceFeed
import com.norvirex.norvirex.model.City
import com.orhanobut.logger.Logger

/**
 * The listener is dereferenced with !! in convert, so it must be set before the list binds any
 * row, while featured-brand clicks tolerate a null listener.
 */
class MarketPlaceFeedAdapter(
    internal var marketPlaceItemClickListener: MarketPlaceItemClickListener?,
    private val dataList: MutableList<MarketPlaceFeed>
) :
    BaseMultiItemQuickAdapter<MarketPlaceFeed, BaseViewHolder>(dataList) {
    /**
     * When true, post rows from other sellers hide the layViewDetails button; the seller's own
     * posts hide it either way.
     */
    var isSearch = false
    /**
     * Refreshed from the context resources on every custom-ad bind and then used to size the
     * banner.
     */
    internal var displayMetrics: DisplayMetrics? = null
    internal var height = 0
    var lifecycle: Lifecycle? = null
    internal lateinit var imageView: ImageView

    private var highlightSeparator = ""
    private var normalSeparator = ""
    var volumeIsMute: Boolean = true
    /**
     * Stays 0 for guest users, because the init block only fills it in when a user is logged in.
     */
    internal var loginUserId = 0

    init {
        // Each feed type constant maps to one row layout; convert branches on the same constants
        // through itemViewType.
        addItemType(MarketPlaceFeed.TYPE_HEADER, R.layout.raw_market_header)
        addItemType(MarketPlaceFeed.TYPE_POST, R.layout.raw_market_post_feed)
        addItemType(MarketPlaceFeed.TYPE_START_SELLING, R.layout.raw_market_start_selling)
        addItemType(MarketPlaceFeed.TYPE_FEATURES_BRAND, R.layout.raw_market_feaured_brand)
        addItemType(MarketPlaceFeed.TYPE_CUSTOM_ADS, R.layout.raw_brand_ad_item)

        highlightSeparator =
            "<font color='#14987D'>&#160&#160 | &#160&#160</font>"
        normalSeparator =
            "<font color='#444444'>&#160&#160 | &#160&#160</font>"

        if (!NorviRex.getApp().isGuestUser)
            loginUserId = NorviRex.getApp().currentUser!!.userId
    }

    /**
     * Returns the first city name, plus a count of the rest, so three cities give the first name
     * followed by " +2 more". A null or empty list gives an empty string.
     */
    private fun getCitiesText(cityList: List<City>?): String {
        if (cityList != null) {
            if (!cityList.isNullOrEmpty()) {
                var cityCount = ""
                if (cityList.size > 1) {
                    cityCount = " +" + (cityList.size - 1) + " more"
                }
                return cityList[0].cityName + cityCount
            }
        }
        return ""
    }

    /**
     * Runs once per created holder, not per bind, so setup that must not repeat on recycling
     * (layout manager, touch listener) lives here.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        Logger.d("VIEW TYPE $viewType")

        val baseViewHolder = super.onCreateDefViewHolder(parent, viewType)
        when (viewType) {
            MarketPlaceFeed.TYPE_POST -> {
            }
            MarketPlaceFeed.TYPE_FEATURES_BRAND -> {
                val featuredRecyclerView =
                    baseViewHolder.getView<RecyclerView>(R.id.recyclerViewBrands)
                // The featured brands strip scrolls sideways; its adapter is swapped on every bind
                // in convert, but this layout manager is kept.
                featuredRecyclerView.layoutManager =
                    LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                // The touch listener reads the inner adapter's current data at tap time, so it
                // stays valid after convert installs a new MarketBrandAdapterKt. Each element is
                // cast to MarketBrandDataModel.
                featuredRecyclerView.addOnItemTouchListener(object :
                    com.chad.library.adapter.base.listener.OnItemClickListener() {
                    override fun onSimpleItemClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        Logger.e("onSimpleItemClick")
                        marketPlaceItemClickListener?.onFeaturedBrandClick(adapter.data[position] as MarketBrandDataModel)
                    }
                })
            }
        }
        return baseViewHolder
    }

    override fun convert(helper: BaseViewHolder, item: MarketPlaceFeed) {
        // Fires on every bind, including rebinds of the same item after scrolling, so the receiver
        // sees repeated view events for one item.
        marketPlaceItemClickListener!!.onFeedView(item.id, "NEWS_FEED_VIEW", item)

        when (helper.itemViewType) {
            MarketPlaceFeed.TYPE_POST -> {
                bindFeedStats(helper, item)
                helper.addOnClickListener(R.id.imgBookMark)
                // BaseViewHolder.setGone shows the view when the flag is true, so the bookmark
                // button only appears for available posts.
                helper.setGone(R.id.imgBookMark, item.marketPlaceData?.isAvailable == 1)

                if (item.isBookmark == 0)
                    helper.setImageResource(R.id.imgBookMark, R.drawable.ic_bookmark_empty)
                else
                    helper.setImageResource(R.id.imgBookMark, R.drawable.ic_bookmark_fill)

                // Holders are recycled. A collapse task still pending from the item this view
                // showed before is cancelled here, so it cannot fold the bar for the new item or
                // clear the old item's flag later.
                val rtlSavedCollection = helper.getView<RelativeLayout>(R.id.rtlSavedCollection)
                (rtlSavedCollection.getTag(R.id.rtlSavedCollection) as? Runnable)?.let { rtlSavedCollection.removeCallbacks(it) }
                if (item.isViewSavedCollection) {
                    helper.getView<TextView>(R.id.tvViewSavedCollection).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        Utils.setVectorForPreLollipop(R.drawable.ic_right_arrow_white, mContext),
                        null
                    )
                    Utils.expand(rtlSavedCollection)
                    // After 3000 ms the bar folds and the item's flag is cleared, so rebinding the
                    // same item later does not expand it again. The task is kept in the view tag
                    // so the next bind can cancel it.
                    val collapseTask = Runnable {
                        collapseSavedCollection(
                            rtlSavedCollection,
                            item
                        )
                    }
                    rtlSavedCollection.setTag(R.id.rtlSavedCollection, collapseTask)
                    rtlSavedCollection.postDelayed(collapseTask, 3000)
                }

                val marketPlaceData = item.marketPlaceData
                // Html.fromHtml turns any markup in the title into styled text before it is set.
                helper.setText(R.id.tvCardTitle, Html.fromHtml(marketPlaceData?.title))
                helper.setText(com.norvirex.stpl.R.id.tvCity, getCitiesText(marketPlaceData?.cities))
                helper.getView<TextView>(com.norvirex.stpl.R.id.tvCity).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    Utils.setVectorForPreLollipop(
                        R.drawable.ic_location_white_18,
                        mContext
                    ), null, null, null
                )
                // The full image starts visible here; the multi-image branch below hides it again
                // when there are more than two media entries.
                helper.setGone(R.id.ivFullImage, true)
                val imageView = helper.getView<SquaredImageView>(R.id.ivFullImage)

                // Pinch-zoom is attached only to available posts and only when the context is an
                // Activity. Otherwise it is unregistered, because a recycled image view may still
                // carry a registration from an earlier row.
                if (marketPlaceData?.isAvailable == 1) {
                    if (mContext is Activity) {
                        Zoomy.Builder((mContext as Activity))
                            .target(imageView)
                            .register()
                    }
                } else {
                    Zoomy.unregister(imageView)
                }

                // With no media the placeholder is shown. Otherwise the first media URL is loaded
                // into the full image with the "sq" variant, and an empty first URL leaves the
                // view untouched.
                if (marketPlaceData?.marketPlaceMedia.isNullOrEmpty()) {
                    helper.setImageResource(R.id.ivFullImage, R.drawable.ic_placeholder_player)
                } else {
                    if (marketPlaceData?.marketPlaceMedia?.size!! > 0 && !Utils.isEmptyString(
                            marketPlaceData.marketPlaceMedia!![0].mediaUrl
                        )
                    ) {
                        Utils.setImageFromUrl(
                            mContext,
                            marketPlaceData.marketPlaceMedia!![0].mediaUrl,
                            imageView,
                            true,
                            true,
                            -1,
                            false,
                            null,
                            "sq",
                            "marketplace/"
                        )
                    }
                }


                if (!Utils.isEmptyString(marketPlaceData?.actionButtonName)) {
                    helper.setGone(R.id.layAction, true)
                    helper.setText(com.norvirex.stpl.R.id.btnAction, marketPlaceData?.actionButtonName)
                } else {
                    helper.setGone(R.id.layAction, true)
                }


                val btnAction = helper.getView<TextView>(com.norvirex.stpl.R.id.btnAction)
                // A post whose sellerId matches the logged-in user's sellerId gets a
                // WhatsApp-styled "set your status" button and no details button. Guests always
                // take the else branch.
                if (!NorviRex.getApp().isGuestUser && marketPlaceData?.sellerId == NorviRex.getApp().currentUser.sellerId) {
                    helper.setText(com.norvirex.stpl.R.id.btnAction, mContext.getString(R.string.set_your_status))
                    btnAction.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        Utils.setVectorForPreLollipop(R.drawable.whatsapp_white, mContext),
                        null,
                        null,
                        null
                    )
                    helper.setBackgroundColor(
                        R.id.layAction,
                        ContextCompat.getColor(mContext, R.color.whats_app_color)
                    )
                    helper.setBackgroundColor(
                        com.norvirex.stpl.R.id.btnAction,
                        ContextCompat.getColor(mContext, R.color.whats_app_color)
                    )
                    helper.setGone(R.id.layViewDetails, false)
                } else {
                    // Both branches set the drawable and colours, because a recycled holder may
                    // still show the WhatsApp icon and colour from the user's own post.
                    btnAction.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                    helper.setBackgroundColor(
                        R.id.layAction,
                        ContextCompat.getColor(mContext, R.color.win_team)
                    )
                    helper.setBackgroundColor(
                        com.norvirex.stpl.R.id.btnAction,
                        ContextCompat.getColor(mContext, R.color.win_team)
                    )
                    helper.setGone(R.id.layViewDetails, !isSearch)
                }
                helper.addOnClickListener(R.id.layAction)
                helper.addOnClickListener(R.id.layViewDetails)
                helper.addOnClickListener(com.norvirex.stpl.R.id.cvCity)
                helper.addOnClickListener(com.norvirex.stpl.R.id.rvCities)
                helper.addOnClickListener(R.id.rtlSavedCollection)

                // selection image multiview
                val ImgCount = marketPlaceData?.marketPlaceMedia?.size ?: 0
                when {
                    ImgCount > 2 -> {
                        helper.setGone(R.id.lnrMultiImageView, true)
                        helper.setGone(R.id.ivFullImage, false)

                        if (!Utils.isEmptyString(marketPlaceData!!.marketPlaceMedia!![0].mediaUrl)) {
                            Utils.setImageFromUrl(
                                mContext,
                                marketPlaceData.marketPlaceMedia!![0].mediaUrl,
                                helper.getView(R.id.ivImageOne),
                                true,
                                true,
                                -1,
                                false,
                                null,
                                "sq",
                                "marketplace/"
                            )
                        }

                        if (!Utils.isEmptyString(marketPlaceData.marketPlaceMedia!![1].mediaUrl)) {
                            Utils.setImageFromUrl(
                                mContext,
                                marketPlaceData.marketPlaceMedia!![1].mediaUrl,
                                helper.getView(R.id.ivImageTwo),
                                true,
                                true,
                                -1,
                                false,
                                null,
                                "m",
                                "marketplace/"
                            )
                        }

                        if (!Utils.isEmptyString(marketPlaceData.marketPlaceMedia!![2].mediaUrl)) {
                            Utils.setImageFromUrl(
                                mContext,
                                marketPlaceData.marketPlaceMedia!![2].mediaUrl,
                                helper.getView(R.id.ivImageThree),
                                true,
                                true,
                                -1,
                                false,
                                null,
                                "m",
                                "marketplace/"
                            )
                        }

                        // With more than three images the third tile gets an overlay counting the
                        // rest, so five images show "+2"; exactly three hides the overlay.
                        if ((marketPlaceData.marketPlaceMedia?.size ?: 0) > 3) {
                            helper.setBackgroundColor(
                                R.id.ivImageThree,
                                ContextCompat.getColor(mContext, R.color.red_5cad2112)
                            )
                            helper.setGone(R.id.tvMoreImages, true)
                            helper.setGone(R.id.frmOverlay, true)
                            helper.setText(
                                R.id.tvMoreImages,
                                "+" + (marketPlaceData.marketPlaceMedia!!.size - 3)
                            )
                        } else {
                            helper.setGone(R.id.tvMoreImages, false)
                            helper.setGone(R.id.frmOverlay, false)
                        }
                    }
                    else -> {
                        helper.setGone(R.id.lnrMultiImageView, false)
                    }
                }

                // The city list is only built when there is more than one city, and a fresh
                // LocationsAdapterKt replaces the adapter on every such bind.
                val citySize = marketPlaceData?.cities?.size ?: 0
                when {
                    citySize > 1 -> {
                        val rvCities = helper.getView<RecyclerView>(com.norvirex.stpl.R.id.rvCities)
                        rvCities.layoutManager =
                            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                        val locationsAdapter = LocationsAdapterKt(R.layout.raw_city, marketPlaceData?.cities!!)
                        locationsAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN)
                        rvCities.adapter = locationsAdapter
                    }
                }

                // The item's isShowAllCities flag picks one view: the single-city chip when false,
                // the full city list when true.
                helper.setGone(com.norvirex.stpl.R.id.cvCity,!item.isShowAllCities)
                helper.setGone(com.norvirex.stpl.R.id.rvCities,item.isShowAllCities)
                // These calls run last, so they decide the final visibility: the action button
                // shows only for available posts, and the full overlay only for unavailable ones,
                // whatever the earlier branches set.
                helper.setGone(R.id.layAction,marketPlaceData?.isAvailable == 1)
                helper.setGone(R.id.frmFullOverlay,marketPlaceData?.isAvailable == 0)
                // For unavailable posts, the image overlay is only shown when there are at most
                // two images, meaning the grid is not in use.
                helper.setGone(R.id.ivFullImageOverLay,marketPlaceData?.isAvailable == 0 && (marketPlaceData?.marketPlaceMedia?.size?:0) <= 2)
            }
            MarketPlaceFeed.TYPE_HEADER -> {
                // The header text puts item.cities into the today_ads_in format string, and its
                // four links are reported as child clicks.
                helper.setText(com.norvirex.stpl.R.id.tvPostLocation, mContext.getString(R.string.today_ads_in, item.cities))
                helper.setText(com.norvirex.stpl.R.id.tvChangeLocation, item.locationText)
                helper.getView<TextView>(com.norvirex.stpl.R.id.tvWhatsInMarketPlace).setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.ic_info_14, mContext), null, null, null)
                helper.getView<TextView>(com.norvirex.stpl.R.id.tvPost).setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.ic_plus_button_14, mContext), null, null, null)
                helper.getView<TextView>(com.norvirex.stpl.R.id.tvYou).setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.ic_user_icon_14, mContext), null, null, null)
                helper.addOnClickListener(com.norvirex.stpl.R.id.tvWhatsInMarketPlace)
                helper.addOnClickListener(com.norvirex.stpl.R.id.tvPost)
                helper.addOnClickListener(com.norvirex.stpl.R.id.tvYou)
                helper.addOnClickListener(com.norvirex.stpl.R.id.tvChangeLocation)
            }
            MarketPlaceFeed.TYPE_START_SELLING -> {
                // Every text comes from newsfeedCommonType; when it is null, the three views are
                // set with null text.
                helper.setText(com.norvirex.stpl.R.id.tvTitle, item.newsfeedCommonType?.title)
                helper.setText(com.norvirex.stpl.R.id.tvDescription, item.newsfeedCommonType?.description)
                helper.setText(com.norvirex.stpl.R.id.btnAction, item.newsfeedCommonType?.actionText)
            }
            MarketPlaceFeed.TYPE_FEATURES_BRAND -> {
                helper.setText(R.id.tvFeaturedShops, item.cardTitle)
                val rv = helper.getView<RecyclerView>(R.id.recyclerViewBrands)
                val brandList = item.marketBrandList
                // A new brand adapter is built on each bind from the item's list, and the click
                // listener added in onCreateDefViewHolder reads from whichever adapter is current.
                val adapter = MarketBrandAdapterKt(R.layout.raw_featured_tournaments, brandList)
                rv.adapter = adapter
            }
            MarketPlaceFeed.TYPE_CUSTOM_ADS -> {
                // The menu icon is always hidden on ad rows.
                helper.setGone(R.id.imgMenu, false)
                val sellerImage = item.marketBrandAdModel?.marketBrandAdMedia
                // With no ad media, the seller icon gets a placeholder and the banner image is
                // cleared.
                if (sellerImage.isNullOrBlank()) {
                    helper.setImageResource(R.id.imgSellerIcon, R.drawable.ic_job_filled_gray)
                    helper.setImageDrawable(com.norvirex.stpl.R.id.imgBannerImage, null)
                } else {

                    val imageView = helper.getView<AppCompatImageView>(com.norvirex.stpl.R.id.imgBannerImage)
                    // The banner is sized to the full screen width and a quarter of it in height,
                    // so a 1080 px wide screen gives a 270 px banner; with no metrics the height
                    // falls back to 0.
                    displayMetrics = mContext.resources.displayMetrics
                    var bannerHeight = (displayMetrics?.widthPixels ?: 0) * 25
                    bannerHeight /= 100
                    val lp = imageView.layoutParams
                    lp.height = bannerHeight
                    lp.width = displayMetrics!!.widthPixels
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                    // The ad image is loaded with an empty variant string under the
                    // "market_brand_ad/" folder, unlike post images, which use "sq" or "m" under
                    // "marketplace/".
                    Utils.setImageFromUrl(
                        mContext,
                        item.marketBrandAdModel?.marketBrandAdMedia,
                        helper.getView(com.norvirex.stpl.R.id.imgBannerImage),
                        false,
                        false,
                        -1,
                        false,
                        null,
                        "",
                        "market_brand_ad/"
                    )
                }
            }
        }
    }

    /**
     * Fills the engagement strip of a post row and registers its like, share and likes-list taps
     * as child clicks.
     */
    private fun bindFeedStats(helper: BaseViewHolder, item: MarketPlaceFeed) {
        // A like count of zero or below shows an empty label instead of "0".
        if (item.totalLikes > 0) {
            helper.setText(R.id.tvLikes, item.totalLikes.toString())
        } else {
            helper.setText(R.id.tvLikes, "")
        }
        helper.setText(com.norvirex.stpl.R.id.tvDateTime, item.publishedDate)
        val tvLike = helper.getView<TextView>(R.id.tvLike)
        // An isLike value of 1 picks the filled like icon; any other value shows the outline icon.
        tvLike.setCompoundDrawablesWithIntrinsicBounds(if (item.isLike == 1) R.drawable.liked else R.drawable.like_newsfeed,
            0,
            0,
            0)
        helper.addOnClickListener(R.id.layLike)
        helper.addOnClickListener(R.id.layShare)
        helper.addOnClickListener(R.id.layLikes)
        // The views block is hidden when the count is zero; its text is only written when shown,
        // so a hidden block may keep stale text from a recycled row.
        helper.setGone(R.id.layViews, item.totalViews > 0)
        if (item.totalViews > 0) {
            helper.setText(R.id.tvViews, item.totalViews.toString())
        }
    }

    /**
     * Callbacks for events the adapter cannot handle through child click ids: taps inside the
     * nested brand list, and a view report for each bound row.
     */
    interface MarketPlaceItemClickListener {
        fun onFeaturedBrandClick(marketBrandDataModel: MarketBrandDataModel?)
        fun onFeedView(id: String?, type: String?, item: MarketPlaceFeed?)
    }

    companion object {
        /**
         * Folds the saved-collection bar and resets the item's flag, so the bar stays closed when
         * the row is bound again.
         */
        private fun collapseSavedCollection(layout: RelativeLayout, item: MarketPlaceFeed) {
            Utils.collapse(layout)
            item.isViewSavedCollection = false
        }
    }


}
