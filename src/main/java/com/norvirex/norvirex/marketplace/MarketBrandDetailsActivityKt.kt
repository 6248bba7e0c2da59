/*
 * Runs one brand's marketplace page. onCreate requests the brand details; setupViews makes the
 * feed adapter over the shared feeds list and preloads the filter choices; loadFeeds replaces that
 * list's contents from the server. The three filter lists hold FilterModel objects whose check
 * state is itself the filter: the dialog, its Apply button and onActivityResult all read it from
 * there. Row taps report a click and open the post, while like and bookmark requests hand the
 * row's position, view and feed to their callbacks. setupViews must run before feeds arrive, or
 * the adapter call in loadFeeds is skipped.
 */
package com.norvirex.norvirex.marketplace

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.norvirex.android.util.Utils
import com.norvirex.android.util.checkMarketCountryEnable
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.adapter.MarketPlaceFeedAdapter
import com.norvirex.norvirex.marketplace.model.MarketBrandDataModel
import com.norvirex.norvirex.marketplace.model.MarketPlaceFeed
import com.norvirex.norvirex.model.FilterModel

/**
 * A brand's page of the marketplace ("market_place_brand_id"): its details, then its feed of posts
 * and ads, which a filter of cities, services and products narrows. Not in this checkout beyond
 * what its callbacks (MarketBrand*Callback) use.
 */
class MarketBrandDetailsActivityKt : BaseActivity(), MarketPlaceFeedAdapter.MarketPlaceItemClickListener {
    /**
     * Same value as the marketplace fragment's constant, so both screens use one request code.
     */
    val REQUEST_ADD_UPDATE_POST = MarketPlaceFragmentKt.REQUEST_ADD_UPDATE_POST
    var marketBrandDataModel: MarketBrandDataModel? = null
    var marketPlaceFeedAdapter: MarketPlaceFeedAdapter? = null
    /**
     * Cities, services and products, in that order, make up the filter dialog's choices; their
     * isCheck is the current filter.
     */
    val marketPlaceCities = ArrayList<FilterModel>()
    val cricketServices = ArrayList<FilterModel>()
    val cricketProducts = ArrayList<FilterModel>()
    var selectedSubCategoryId: Int? = null
    private var brandId = 0
    /**
     * Kept so that refreshFilterDialog can tell whether the dialog is open.
     */
    private var filterDialog: AlertDialog? = null
    /**
     * One list shared with the adapter and indexed by the click handlers, so a row position is an
     * index into it.
     */
    private val feeds = ArrayList<MarketPlaceFeed>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_brand_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        brandId = intent.getIntExtra("market_place_brand_id", 0)
        ApiCallManager.enqueue("getMarketPlaceBrandDetails",
            NorviRex.apiClient.getMarketPlaceBrandDetails(Utils.udid(this), NorviRex.getApp().accessToken, brandId),
            MarketBrandDetailsResponseCallback(Utils.showProgress(this, true), this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_market_brand, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // With no choices loaded yet, the tap loads them and passes true for opening the
            // dialog; otherwise the dialog opens at once. If the server returns none, each tap
            // requests them again.
            R.id.action_filter -> if (marketPlaceCities.isEmpty() && cricketServices.isEmpty() && cricketProducts.isEmpty()) {
                loadFilterData(true)
            } else {
                openFilterDialog()
            }
        }
        // Home still finishes first; the result is whatever the base class returns.
        return super.onOptionsItemSelected(item)
    }

    /** The feed list, and the filter's choices loaded ahead. */
    fun setupViews() {
        val feedList = findViewById<RecyclerView>(R.id.rvBrandFeeds)
        feedList.layoutManager = LinearLayoutManager(this)
        marketPlaceFeedAdapter = MarketPlaceFeedAdapter(this, feeds)
        feedList.adapter = marketPlaceFeedAdapter
        // false: the choices are fetched ahead of time without opening the dialog.
        loadFilterData(false)
    }

    /** A post opens its detail; like, bookmark and "post" act on the row. */
    fun setupListeners() {
        findViewById<RecyclerView>(R.id.rvBrandFeeds).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val feed = feeds[position]
                // Only posts open a detail screen; other row types ignore a plain tap.
                if (feed.itemType == MarketPlaceFeed.TYPE_POST) {
                    // The click is reported before the detail opens.
                    onFeedView(feed.id, "NEWS_FEED_CLICK", feed)
                    val intent = Intent(this@MarketBrandDetailsActivityKt, MarketPlacePostDetailActivity::class.java)
                    intent.putExtra("market_place_id", feed.marketPlaceData?.marketPlaceId)
                    // A RESULT_OK from this screen reloads the feed in onActivityResult.
                    startActivityForResult(intent, MarketPlaceFragmentKt.REQUEST_POST_DETAILS)
                }
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val feed = feeds[position]
                when (view?.id) {
                    // Guests get a login warning and no request is sent.
                    R.id.layLike -> if (NorviRex.getApp().isGuestUser) {
                        showBottomWarningBar(getString(R.string.please_login_msg))
                    } else {
                        // The action follows the current state: isLike 1 sends "unlike", anything
                        // else sends "like".
                        ApiCallManager.enqueue("setMarketPlaceFeedLike", NorviRex.apiClient.setMarketPlaceFeedLike(Utils.udid(this@MarketBrandDetailsActivityKt),
                            NorviRex.getApp().accessToken, feed.id, if (feed.isLike == 1) "unlike" else "like"),
                            MarketBrandLikeFeedCallback(position, this@MarketBrandDetailsActivityKt, view!!, feed))
                    }
                    R.id.imgBookMark -> if (NorviRex.getApp().isGuestUser) {
                        showBottomWarningBar(getString(R.string.please_login_msg))
                    } else {
                        // Bookmarks follow the same rule: isBookmark 1 sends "unbookmark".
                        ApiCallManager.enqueue("setMarketPlaceFeedLike", NorviRex.apiClient.setMarketPlaceFeedBookMark(Utils.udid(this@MarketBrandDetailsActivityKt),
                            NorviRex.getApp().accessToken, feed.id, if (feed.isBookmark == 1) "unbookmark" else "bookmark"),
                            MarketBrandBookmarkFeedCallback(position, this@MarketBrandDetailsActivityKt, view!!, feed))
                    }
                    // The post action goes through checkMarketCountryEnable, with
                    // MarketBrandItemClickCallback as its follow-up.
                    com.norvirex.stpl.R.id.tvPost -> checkMarketCountryEnable(this@MarketBrandDetailsActivityKt,
                        MarketBrandItemClickCallback(this@MarketBrandDetailsActivityKt), true)
                }
            }
        })
    }

    /** The brand's feed, narrowed to the given cities and sub-categories (comma-separated ids) when they are given. */
    fun loadFeeds(cityIds: String?, subCategoryIds: String?, isFilter: Boolean) {
        // The dialog is hidden on both outcomes.
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getMarketPlaceBrandFeeds", NorviRex.apiClient.getMarketPlaceBrandFeeds(Utils.udid(this),
            NorviRex.getApp().accessToken, brandId, cityIds, subCategoryIds), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    showBottomErrorBar(err.message)
                    return
                }
                // The list is cleared only on success, so an error keeps the feed already shown.
                feeds.clear()
                val list = response?.jsonArray
                // A null array gives a length of 0 and leaves an empty feed; each element is
                // parsed on its own with Gson.
                for (i in 0 until (list?.length() ?: 0)) {
                    feeds.add(Gson().fromJson(list!!.optJSONObject(i).toString(), MarketPlaceFeed::class.java))
                }
                // setNewData receives the same list, so feeds stays the adapter's data.
                marketPlaceFeedAdapter?.setNewData(feeds)
                // The empty warning shows only for a filter the user applied, not for reloads.
                if (isFilter && feeds.isEmpty()) {
                    showBottomWarningBar(getString(R.string.no_data))
                }
            }
        })
    }

    /**
     * The flag goes to MarketBrandFilterDataCallback together with a new progress dialog.
     */
    private fun loadFilterData(openFilterDialog: Boolean) {
        ApiCallManager.enqueue("getMarketPlaceBrandFilterData", NorviRex.apiClient.getMarketPlaceBrandFilterData(Utils.udid(this),
            NorviRex.getApp().accessToken, brandId), MarketBrandFilterDataCallback(Utils.showProgress(this, true), this, openFilterDialog))
    }

    /** Cities, then services, then products, each to check; applying loads the feed they narrow. */
    fun openFilterDialog() {
        // Indexes run across the joined list: with 3 cities, 2 services and 4 products, which 0 to
        // 2 are cities, 3 and 4 services, and 5 to 8 products.
        val choices = marketPlaceCities + cricketServices + cricketProducts
        // Each tick is written to its FilterModel at once, not on Apply, so the state carries into
        // later openings and reloads.
        filterDialog = AlertDialog.Builder(this)
            .setTitle(R.string.filter)
            .setMultiChoiceItems(choices.map { it.name }.toTypedArray(), choices.map { it.isCheck }.toBooleanArray()) { _, which, checked ->
                choices[which].setCheck(checked)
            }
            .setPositiveButton(R.string.apply) { _, _ ->
                val cityIds = marketPlaceCities.filter { it.isCheck }.joinToString(",") { it.id }
                // Services and products go out together as sub-category ids.
                val subCategoryIds = (cricketServices + cricketProducts).filter { it.isCheck }.joinToString(",") { it.id }
                // An empty selection sends null; with nothing checked, for example, the whole feed
                // loads.
                loadFeeds(cityIds.ifEmpty { null }, subCategoryIds.ifEmpty { null }, true)
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .show()
    }

    /** An open filter shows the choices again, as they now stand. */
    fun refreshFilterDialog() {
        // Only an open dialog is rebuilt, with the choices and checks as they now stand.
        if (filterDialog?.isShowing == true) {
            filterDialog?.dismiss()
            openFilterDialog()
        }
    }

    fun trackFeedAction(action: String, feed: MarketPlaceFeed) {
        // Logged with the brand id as a string.
        FirebaseHelper.getInstance(this).logEvent("market_feed_card_action", "actionType", action, "cardId", feed.id,
            "brandId", brandId.toString())
    }

    /**
     * Opens a new page of this same screen for the featured brand, on top of this one.
     */
    override fun onFeaturedBrandClick(marketBrandDataModel: MarketBrandDataModel?) {
        val intent = Intent(this, MarketBrandDetailsActivityKt::class.java)
        intent.putExtra("market_place_brand_id", marketBrandDataModel?.marketPlaceBrandId)
        startActivity(intent)
    }

    /** A view or click of a row is reported to the server ("set-market-place-feed-view-and-click"). */
    override fun onFeedView(id: String?, type: String?, item: MarketPlaceFeed?) {
        val data = JsonObject()
        data.addProperty("id", id)
        // The match is case-insensitive: "NEWS_FEED_CLICK" gives is_viewed 0 and is_clicked 1,
        // "NEWS_FEED_VIEW" the reverse, and any other type gives 0 for both.
        data.addProperty("is_viewed", if (type.equals("NEWS_FEED_VIEW", true)) 1 else 0)
        data.addProperty("is_clicked", if (type.equals("NEWS_FEED_CLICK", true)) 1 else 0)
        ApiCallManager.enqueue("set-market-place-feed-view-and-click", NorviRex.apiClient.setMarketPlaceClickView(Utils.udid(this),
            NorviRex.getApp().accessToken, data), MarketBrandSponsoredClickCallback())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result, whatever the request code, reloads with the filter still checked; false
        // keeps the empty warning off.
        if (resultCode == RESULT_OK) {
            val cityIds = marketPlaceCities.filter { it.isCheck }.joinToString(",") { it.id }
            val subCategoryIds = (cricketServices + cricketProducts).filter { it.isCheck }.joinToString(",") { it.id }
            loadFeeds(cityIds.ifEmpty { null }, subCategoryIds.ifEmpty { null }, false)
        }
    }
}
