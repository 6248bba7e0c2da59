/*
 * Fills the brand details screen from the brand-details API reply. It hides the progress dialog
 * and parses the JSON into a MarketBrandDataModel stored on the activity. It then writes the name,
 * HTML description, location and view count, and logo into their views. After that it runs
 * setupViews and setupListeners, builds the cover image pager or shows a default image, and
 * finally starts the feed load. On an error the main layout is hidden and nothing is filled in.
 */
package com.norvirex.norvirex.marketplace

import android.app.Dialog
import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager
import com.norvirex.android.util.Utils
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.viewindicator.ScrollingPagerIndicator
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.booking.ImagePagerAdapter
import com.norvirex.norvirex.marketplace.model.MarketBrandDataModel
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import org.json.JSONException

class MarketBrandDetailsResponseCallback(
        private val dialog: Dialog,
        private val activity: MarketBrandDetailsActivityKt,
        ) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        // The main layout is made visible for every reply; the error branch below hides it again.
        activity.findViewById<CoordinatorLayout>(R.id.lnrMain).visibility = View.VISIBLE

        if (err != null) {
            Logger.d("getMarketPlaceBrandDetails $err")
            activity.findViewById<CoordinatorLayout>(R.id.lnrMain).visibility = View.GONE

        } else {
            Logger.d("getMarketPlaceBrandDetails $response")

            // When the reply has no JSON body, the layout stays visible but no field is filled and
            // feeds are not loaded.
            response?.jsonObject?.let {
                try {
                    val gson = Gson()
                    activity.marketBrandDataModel = gson.fromJson(
                            it.toString(),
                            MarketBrandDataModel::class.java
                    )
                    // The brand name is used both as the activity title and as the header text.
                    activity.title = activity.marketBrandDataModel?.marketplaceBrandName
                    activity.findViewById<com.norvirex.android.view.TextView>(R.id.tvBrandName).text = activity.marketBrandDataModel?.marketplaceBrandName
                    // The description is stored as HTML, so Html.fromHtml renders its tags instead
                    // of showing them as text.
                    activity.findViewById<com.norvirex.android.view.TextView>(R.id.tvDescription).text = Html.fromHtml(activity.marketBrandDataModel?.marketplaceBrandDescription)
                    // The two values are joined with a bullet, for example "Country  •  120
                    // Views".
                    activity.findViewById<com.norvirex.android.view.TextView>(R.id.tvLocationAndViewer).text = "${activity.marketBrandDataModel?.marketplaceBrandCountry}  •  ${activity.marketBrandDataModel?.totalViews} Views"
                    // An empty or missing logo URL falls back to the default_player drawable, so
                    // the logo never keeps a stale image.
                    if (!Utils.isEmptyString(activity.marketBrandDataModel?.marketplaceBrandLogo)) {
                        Utils.setImageFromUrl(activity, activity.marketBrandDataModel?.marketplaceBrandLogo, activity.findViewById<CircleImageView>(R.id.imgLogo), true, true, -1,
                                false, null, "m", "market_brand_logo/")
                    } else {
                        activity.findViewById<CircleImageView>(R.id.imgLogo).setImageResource(R.drawable.default_player)
                    }

                    // These run only after marketBrandDataModel is assigned, so they can read the
                    // parsed brand.
                    activity.setupViews()
                    activity.setupListeners()
                    // The pager is used only when mediaList is non-null and has at least one item;
                    // otherwise the default image replaces it.
                    if (activity.marketBrandDataModel?.mediaList != null && activity.marketBrandDataModel?.mediaList?.isNotEmpty()!!) {
                        val adapter = ImagePagerAdapter(activity, activity.marketBrandDataModel?.mediaList)
                        // The bucket tells the adapter which storage folder the cover images come
                        // from.
                        adapter.bucket = "market_brand_cover/"
                        activity.findViewById<ViewPager>(R.id.pagerImages).adapter = adapter
                        // The indicator is attached after the adapter is set, so it can count the
                        // pages.
                        activity.findViewById<ScrollingPagerIndicator>(R.id.indicator).attachToPager(activity.findViewById<ViewPager>(R.id.pagerImages))
                        activity.findViewById<ViewPager>(R.id.pagerImages).clipToPadding = false
                    } else {
                        activity.findViewById<AppCompatImageView>(R.id.ivDefault).visibility = View.VISIBLE
                        activity.findViewById<ViewPager>(R.id.pagerImages).visibility = View.GONE
                    }

                    // Feeds are loaded last, and only after a successful parse of the brand
                    // details.
                    activity.loadFeeds(null, null, false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
