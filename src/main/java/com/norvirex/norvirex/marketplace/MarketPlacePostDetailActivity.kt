/*
 * Shows one marketplace post, either as a preview of an unsaved post built from intent extras or
 * as a saved post fetched from the server by id, and carries out the seller and buyer actions on
 * it. In preview mode, publishing or editing sends the add or update request. The returned id then
 * drives a chain that uploads local media one file at a time through uploadMediaAndSubmit and
 * uploadMedia. After that the flow either reopens the category screen for drafts or checks the
 * seller's payment state, which leads to the plan screen, activation or finishing. In detail mode,
 * loadPostDetails fills the views and relabels the two bottom buttons by whether the signed-in
 * user owns the post, and each click handler dispatches on the button's current text. Shared state
 * such as marketPlaceId, the upload queue, the progress dialog and the isDataChanged and isAdDraft
 * flags links these steps, and onBackPressed turns the flags into the result returned to the
 * caller.
 */
package com.norvirex.norvirex.marketplace

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.flashbar.Flashbar
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.checkSellerPayment
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.view.GravitySnapHelper
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.AddMarketPlaceDateRequestKt
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.booking.ImagePagerAdapter
import com.norvirex.norvirex.chat.ChatActivity
import com.norvirex.norvirex.dashboard.MarketAdsAdapter
import com.norvirex.norvirex.marketplace.model.MarketPlaceDetailsData
import com.norvirex.norvirex.marketplace.model.RecentMarketPlaceAdsData
import com.norvirex.norvirex.marketplace.model.SellerOrJobUserInfo
import com.norvirex.norvirex.model.City
import com.norvirex.norvirex.model.Media
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.activity_post_details.*

import okhttp3.MultipartBody

import org.json.JSONException

import retrofit2.Call

class MarketPlacePostDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Parsed post details, taken either from the "market_place_data" extra or from the JSON parsed
     * in loadPostDetails; the click handlers, share text and analytics all read from it, so they
     * see null fields until one of those sources has filled it.
     */
    private var marketPlaceDetails: MarketPlaceDetailsData? = null
    /**
     * The most recent progress dialog. Each network action replaces it before enqueuing, and its
     * callback hides whichever dialog this field holds when the response arrives.
     */
    var dialog: Dialog? = null
    internal var imagePagerAdapter: ImagePagerAdapter? = null
    /**
     * Request object for the post being previewed, taken from the "add_post_request" extra. Its
     * draft and publish flags are set just before publishPost sends it, and uploadMediaAndSubmit
     * later reads isDraft to choose where to go once the uploads finish.
     */
    var addMarketPlaceDateRequestKt: AddMarketPlaceDateRequestKt? = null
    var sellerOrJobUserInfo: SellerOrJobUserInfo? = null
    /**
     * Styled title built by setTitleSpan; the app bar listener puts it on the toolbar only while
     * the bar is fully collapsed.
     */
    private var titleSpannable: SpannableString? = null
    var adapter: CommonPagerAdapter? = null
    /**
     * Link appended to the share text. Each share trigger rebuilds it just before sharePostImage
     * reads it, with spaces replaced by hyphens.
     */
    private var shareLink: String? = null
    /**
     * Set only when the payment check fails with a specific error code; onBackPressed then reports
     * the post as a draft to the caller.
     */
    private var isAdDraft = false
    /**
     * Set when the post was edited, sold or came from a deep-link extra; onBackPressed then
     * returns RESULT_OK so the caller knows to refresh.
     */
    private var isDataChanged = false
    /**
     * True from the start of a detail request until its callback runs, so onRestart can tell that
     * a load cancelled in onStop never completed.
     */
    private var isDetailsLoading = false
    /**
     * Result of the category and plan screens started with this code triggers a reload of the
     * details.
     */
    private val editRequestCode = 3
    /**
     * Result of screens started with this code is passed straight back to the caller, and this
     * screen finishes.
     */
    private val planRequestCode = 4

    /**
     * Work queue for the upload chain. publishPost fills it from imageList, and each step consumes
     * the head entry whether or not its upload succeeded.
     */
    private var uploadMediaList: ArrayList<Media>? = ArrayList()
    /**
     * Media chosen for the preview, taken from the "image_list" extra. showPreview prunes invalid
     * entries from it before paging, and publishPost copies it into the upload queue.
     */
    private var imageList: ArrayList<Media>? = ArrayList()
    /**
     * Post id. It starts at -1, becomes null when the intent has no extras or 0 when the extras
     * lack the id, and after a publish it is replaced by the request's id (edit) or the id
     * returned by the server (new post).
     */
    private var marketPlaceId: Int? = -1
    /**
     * Seller id returned by the publish response; uploadMediaAndSubmit passes it to the payment
     * check once all media are uploaded.
     */
    private var sellerId: Int? = -1

    /**
     * Only used as a path segment in the link built by onClick.
     */
    internal var cityName: String = ""
    internal lateinit var name: String
    internal lateinit var address: String

    /**
     * Read from intent extras in initViews and unwrapped with !! afterwards, so each one keeps a
     * non-null default until then.
     */
    private var isPreview: Boolean? = false
    private var isEdit: Boolean? = false
    private var isActive: Boolean? = false
    /**
     * Overwritten from is_payment_flag in the publish and payment-check responses; when true the
     * payment check opens the plan screen instead of activating the post.
     */
    private var isPaymentFlag: Boolean? = true
    /**
     * Starts as a mutable ArrayList because buildCityList casts it and appends to it;
     * loadPostDetails replaces it with the server's list when the response has cities.
     */
    var cityList: List<City>? = ArrayList()
    /**
     * Reused across related-post loads: it is cleared before each refill and handed to a fresh
     * adapter.
     */
    val marketPlaceAdsList = ArrayList<RecentMarketPlaceAdsData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews must run after the layout is set because it touches the synthetic view
        // references, and it reads the extras that decide between preview and loading.
        setContentView(R.layout.activity_post_details)
        FirebaseHelper.getInstance(this@MarketPlacePostDetailActivity)
        initViews()
        setupCollapsingTitle()
        setupClickListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through onBackPressed so the same result (changed, draft or
        // none) is set as for the system back key.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        println("requestCode $requestCode")
        // Code 102 matches the request made in shareImageWithPermission. The permission is checked
        // again here instead of reading grantResults, and on success the first child of the image
        // pager is shared.
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                sharePostImage(pagerImages!!.getChildAt(0))
            } else {
                showBottomErrorBar(getString(R.string.permission_not_granted))
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun shareImageWithPermission() {
        // Below API 23 runtime permissions do not exist and the permission is granted at install
        // time, so the image is shared directly.
        if (Build.VERSION.SDK_INT < 23) {
            sharePostImage(pagerImages!!.getChildAt(0))
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                sharePostImage(pagerImages!!.getChildAt(0))
            } else {

                // Only the dialog's action button requests the permission, with the same code 102
                // that onRequestPermissionsResult looks for; any other view that reaches this
                // listener leaves the share unfinished.
                val listener = View.OnClickListener { v ->
                    if (v.id == com.norvirex.stpl.R.id.btnAction) {
                        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
                    }
                }
                Utils.showNewPermission(this@MarketPlacePostDetailActivity, R.drawable.files_graphic,
                        getString(R.string.permission_title),
                        getString(R.string.file_permission_msg),
                        getString(R.string.im_ok),
                        getString(R.string.not_now), listener, false)

            }
        }
    }

    /**
     * Post details whose load was cancelled when the screen stopped are loaded again.
     */
    override fun onRestart() {
        super.onRestart()
        if (isDetailsLoading) {
            loadPostDetails()
        }
    }

    override fun onStop() {
        // Calls are cancelled by the tags they were enqueued with, so only these six stop when the
        // screen is hidden. Cancelling "get_shop_detail" leaves isDetailsLoading true, which is
        // what makes onRestart load the details again.
        ApiCallManager.cancelCall("get_shop_detail")
        ApiCallManager.cancelCall("markPostAsSold")
        ApiCallManager.cancelCall("upload_media")
        ApiCallManager.cancelCall("removeMarketPlacePost")
        ApiCallManager.cancelCall("activeMarketPlace")
        ApiCallManager.cancelCall("get-custom-token")
        super.onStop()
    }

    private fun setupCollapsingTitle() {
        appBarLayout!!.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            internal var isShow = false
            internal var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The total scroll range is read once, on the first offset callback, and cached
                // for every later check.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 down to minus the scroll range, so the sum is zero
                // only when the bar is fully collapsed; for a range of 400, an offset of -400
                // shows the title, while -399 does not.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar!!.title = titleSpannable
                    val typeface = Typeface.createFromAsset(assets, getString(R.string.font_roboto_slab_regular))
                    collapsingToolbar!!.setCollapsedTitleTypeface(typeface)
                    isShow = true
                } else if (isShow) {
                    // A single space rather than an empty title keeps the toolbar from showing any
                    // other text while the bar is expanded; isShow makes this happen once per
                    // expand instead of on every scroll step.
                    collapsingToolbar!!.title = " "
                    isShow = false
                }
            }
        })
    }

    private fun setTitleSpan(title: String) {
        // A blank title leaves the previous spannable in place, which is still null on first use.
        if (!Utils.isEmptyString(title)) {
            titleSpannable = SpannableString(title)
            val typeface = TypefaceSpan(this, getString(R.string.font_roboto_slab_regular))
            titleSpannable!!.setSpan(typeface, 0, titleSpannable!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun sharePostImage(view: View?) {
        try {
            var b: Bitmap? = null
            if (view != null) {
                // The view is drawn into a bitmap of its current size, so the view must already be
                // laid out; a null view skips the composition and b stays null when it is passed
                // to the sheet.
                b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val c = Canvas(b!!)
                view.draw(c)

                // The title bitmap is 30 px taller than the text view, which leaves a gap between
                // the title and the footer in the stacked image.
                val titleBitmap = Bitmap.createBitmap(tvPostTitle!!.width, tvPostTitle.height + 30, Bitmap.Config.ARGB_8888)
                val titleCanvas = Canvas(titleBitmap)
                tvPostTitle.draw(titleCanvas)


                val bitmap = BitmapFactory.decodeResource(resources, R.drawable.norvirex_market_logo_header)

                // Footer strip with the website link
                val footerBitmap = Bitmap.createBitmap(b.width, Utils.convertDp2Pixels(this@MarketPlacePostDetailActivity, 35), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(footerBitmap)
                val font = Typeface.createFromAsset(assets, getString(R.string.font_sourcesans_pro_regular))
                val textPaint = Paint()
                textPaint.color = ContextCompat.getColor(this@MarketPlacePostDetailActivity, R.color.color_72797f)
                textPaint.textAlign = Paint.Align.CENTER
                textPaint.typeface = font
                textPaint.textSize = Utils.convertDp2Pixels(this@MarketPlacePostDetailActivity, 14).toFloat()
                canvas.drawColor(ContextCompat.getColor(this@MarketPlacePostDetailActivity, R.color.background_color_old))
                // The text is centred horizontally through Align.CENTER at half the strip width,
                // with its baseline 16 dp from the top of the 35 dp strip.
                canvas.drawText(getString(R.string.website_link), canvas.width / 2.toFloat(), Utils.convertDp2Pixels(this@MarketPlacePostDetailActivity, 16).toFloat(), textPaint)

                // Stack logo, post image, title and footer into one image
                val shareImage = Bitmap.createBitmap(b.width, b.height + bitmap.height + titleBitmap.height + footerBitmap.height, Bitmap.Config.ARGB_8888)
                val canvas1 = Canvas(shareImage)
                canvas1.drawColor(ContextCompat.getColor(this@MarketPlacePostDetailActivity, R.color.white))
                // The logo is centred horizontally 10 px from the top, and the post image starts
                // 20 px below the logo's height, so it sits 10 px under the logo.
                canvas1.drawBitmap(bitmap, (b.width / 2 - bitmap.width / 2).toFloat(), 10f, null)
                canvas1.drawBitmap(b, 0f, (bitmap.height + 20).toFloat(), null)
                canvas1.drawBitmap(titleBitmap, 20f, (bitmap.height + b.height + 20).toFloat(), null)
                canvas1.drawBitmap(footerBitmap, 0f, (shareImage.height - footerBitmap.height).toFloat(), null)
                b = shareImage
            }

            var join = ""
            // Both branches use the same format string; without a link, the link slot is filled
            // with an empty argument so the title is still shared.
            join = if (!Utils.isEmptyString(shareLink)) {
                getString(R.string.share_market_place_post, marketPlaceDetails?.marketPlaceData?.title, shareLink)
            } else {
                getString(R.string.share_market_place_post, marketPlaceDetails?.marketPlaceData?.title, "")
            }


            val frag = ShareBottomSheetFragment.newInstance(b)
            val bundle = Bundle()
            bundle.putString("extra_share_type", "image/*")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", join)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", "Ground share")
            // title here is the Activity's own title property, not a field of the post.
            bundle.putString("extra_share_content_name", title!!.toString())
            frag.arguments = bundle
            frag.show(supportFragmentManager, frag.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun markAsSold() {
        val `object` = JsonObject()
        `object`.addProperty("market_place_id", marketPlaceId)
        // The post is identified by marketPlaceId alone, and is_sold is always sent as 1; this
        // call never marks a post as unsold.
        `object`.addProperty("is_sold", 1)
        ApiCallManager.enqueue("markPostAsSold", NorviRex.apiClient.markPostAsSold(Utils.udid(this), NorviRex.getApp().accessToken, `object`), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, resp: BaseResponse?) {
                if (err != null) {
                    Logger.d("markPostAsSold $err")
                    showBottomErrorBar(err.message)
                } else {
                    try {
                        val jsonObject = resp!!.jsonObject
                        Logger.d("markPostAsSold " + resp.data)
                        showBottomSuccessBar("", jsonObject.optString("message"))
                        // Flags the caller to refresh and relabels the buttons to the same pair
                        // loadPostDetails shows for a sold own post, so the text-based click
                        // dispatch now routes to copy and delete.
                        isDataChanged = true

                        btnPositive!!.text = getString(R.string.copy_post)
                        btnNegative!!.text = getString(R.string.delete_post)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }

    private fun showCopyConfirm(marketId: Int) {
        // Only the dialog's action button starts the copy; the listener ignores every other view
        // id, so cancelling does nothing here.
        val listener = View.OnClickListener { view ->
            if (view.id == com.norvirex.stpl.R.id.btnAction) {
                copyMarketPost(marketId)
            }
        }
        Utils.showAlertNew(this@MarketPlacePostDetailActivity, getString(R.string.copy_post), getString(R.string.copy_post_msg), "", true, 3, getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), listener, false)
    }

    private fun showMarkSoldConfirm() {
        val listener = View.OnClickListener { view ->
            if (view.id == com.norvirex.stpl.R.id.btnAction) {
                markAsSold()
            }
        }
        Utils.showAlertNew(this@MarketPlacePostDetailActivity, getString(R.string.btn_mark_as_sold), getString(R.string.mark_sold_post_msg), "", true, 3, getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), listener, false)
    }

    private fun showPublishConfirm() {
        val listener = View.OnClickListener { view ->
            if (view.id == com.norvirex.stpl.R.id.btnAction) {
                // Confirming turns the preview into a published post: draft off, publish on and
                // the current user's currency attached, before publishPost sends the request.
                addMarketPlaceDateRequestKt!!.isDraft = 0
                addMarketPlaceDateRequestKt!!.isPublish = 1
                addMarketPlaceDateRequestKt!!.currencySymbol = NorviRex.getApp().database.currentUserCurrency
                publishPost()

                try {
                    // Analytics failures are caught so they can never stop the publish that was
                    // already started.
                    FirebaseHelper.getInstance(this@MarketPlacePostDetailActivity).logEvent("market_add_post_confirmation_click")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        Utils.showAlertNew(this@MarketPlacePostDetailActivity, getString(R.string.publish_ad), getString(R.string.publish_post_msg), "", true, 3, getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), listener, false)
    }

    private fun showDeleteConfirm() {
        val listener = View.OnClickListener { view ->
            if (view.id == com.norvirex.stpl.R.id.btnAction) {
                removeMarketPlacePost()
            }
        }
        Utils.showAlertNew(this@MarketPlacePostDetailActivity, getString(R.string.delete), getString(R.string.delete_active_post_msg), "", true, 1, getString(R.string.btn_delete), getString(R.string.btn_cancel), listener, false)
    }

    private fun uploadMedia(filePath: String, marketId: Int) {

        val file = File(filePath)

        val body: MultipartBody.Part

        // filePath is the local path taken from Media.mediaUrl; uploadMediaAndSubmit only passes
        // entries whose URL lacks "http".
        body = ProgressRequestBody.createMultipartBodyPart(file, null)

        // A new progress dialog is shown only when one already exists and is hidden; if no dialog
        // was ever created, the upload runs without one.
        if (dialog != null) {
            if (!dialog!!.isShowing) {
                dialog = Utils.showProgress(this, true)
            }
        }

        var accessToken: String? = null
        // Guests upload with a null access token; signed-in users use the current user's token.
        if (!NorviRex.getApp().isGuestUser) {
            accessToken = NorviRex.getApp().currentUser!!.accessToken
        }

        val call: Call<JsonObject>

        // All the optional parts are passed as null and only the market id and the file part are
        // set, so the media is attached to that post.
        call = NorviRex.apiClient.uploadMedia(Utils.udid(this), accessToken, null, null,
                null, null, null, null, null, null, null, marketId, null, null, body)

        ApiCallManager.enqueue("upload_media", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, resp: BaseResponse?) {
                // Both branches drop the head of the queue and continue the chain, so a failed
                // file is skipped rather than retried and the rest still upload.
                if (err != null) {
                    Logger.d("err $err")
                    if (uploadMediaList!!.size > 0) {
                        uploadMediaList!!.removeAt(0)
                    }

                    uploadMediaAndSubmit(marketId)
                } else {
                    val json = resp!!.data as JsonObject
                    Logger.d("JSON " + json!!)
                    val jsonObject = resp.jsonObject
                    if (uploadMediaList!!.size > 0) {
                        uploadMediaList!!.removeAt(0)
                    }

                    uploadMediaAndSubmit(marketId)
                }

            }
        })
    }

    private fun publishPost() {
        dialog = Utils.showProgress(this, true)
        Logger.d("addMarketPlacePostRequest " + addMarketPlaceDateRequestKt)
        val addMarketPlacePost: Call<JsonObject>
        // isEdit chooses between updating the existing post and creating a new one; both send the
        // same request object.
        addMarketPlacePost = if (isEdit!!) {
            NorviRex.apiClient.updateMarketPlacePost(Utils.udid(this), NorviRex.getApp().accessToken, addMarketPlaceDateRequestKt)
        } else {
            NorviRex.apiClient.addMarketPlacePost(Utils.udid(this), NorviRex.getApp().accessToken, addMarketPlaceDateRequestKt)
        }
        ApiCallManager.enqueue("getAddMarketPlacePost", addMarketPlacePost, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("addMarketPlacePost err $err")
                    showBottomErrorBar(err.message)
                } else {
                    Utils.hideProgress(dialog)
                    try {
                        val resp = response!!.jsonObject
                        Logger.d("addMarketPlacePost $resp")
                        isActive = resp.optBoolean("is_active_flag")
                        // An edit keeps the id already in the request, while a new post takes the
                        // id the server returns; this id drives the uploads and the payment check
                        // that follow.
                        marketPlaceId = if (isEdit!!) addMarketPlaceDateRequestKt!!.marketPlaceId!! else resp.optInt("market_place_id")
                        isPaymentFlag = resp.optBoolean("is_payment_flag")
                        sellerId = resp.optInt("seller_id")
                        // The returned seller id is written into the stored current user and saved
                        // again with loginUser, so later screens see the user as a seller.
                        if (!NorviRex.getApp().isGuestUser) {
                            val currentUser = NorviRex.getApp().currentUser!!
                            currentUser.sellerId = sellerId ?: -1
                            NorviRex.getApp().loginUser(currentUser.toJson())
                        }



                        // The upload queue is rebuilt from the chosen images each time, so media
                        // from an earlier attempt is not uploaded twice.
                        uploadMediaList?.clear()
                        uploadMediaList?.addAll(imageList!!)

                        uploadMediaAndSubmit(marketPlaceId!!)


                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }


    private fun setupClickListeners() {

        tvCity!!.setOnClickListener {
            if (cityList != null) {
                // The city list opens only when there is more than one city; with a single city
                // the label already shows it, and tapping does nothing.
                if (cityList!!.size > 1) {
                    rvCities!!.visibility = View.VISIBLE
                    rvCities!!.layoutManager = LinearLayoutManager(this@MarketPlacePostDetailActivity, RecyclerView.VERTICAL, false)
                    val locationsAdapter = LocationsAdapterKt(R.layout.raw_city, cityList!!)
                    locationsAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN)
                    rvCities!!.adapter = locationsAdapter
                    cvCity!!.visibility = View.GONE
                }
            }

        }
        btnNegative!!.setOnClickListener {
            // The negative button has no fixed role: its label, set by loadPostDetails, markAsSold
            // or the layout, decides whether it edits, deletes or shares.
            if (btnNegative!!.text.toString().equals(getString(R.string.edit_post), true)) {
                // In preview, "edit" saves the post as a draft (draft 1, publish 0), except that
                // editing an already active post keeps its current draft and publish flags so it
                // is not pulled back to a draft.
                if (isPreview!!) {
                    addMarketPlaceDateRequestKt!!.isDraft = 1
                    addMarketPlaceDateRequestKt!!.isPublish = 0
                    if (isEdit!! && marketPlaceDetails?.marketPlaceData != null && marketPlaceDetails?.marketPlaceData?.isActive != null && marketPlaceDetails?.marketPlaceData?.isActive == 1) {
                        addMarketPlaceDateRequestKt!!.isDraft = marketPlaceDetails?.marketPlaceData?.isDraft
                        addMarketPlaceDateRequestKt!!.isPublish = marketPlaceDetails?.marketPlaceData?.isPublish
                    }

                    publishPost()

                    try {
                        FirebaseHelper.getInstance(this@MarketPlacePostDetailActivity).logEvent("market_add_post_editad_click")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // For a saved post, editing reopens the category screen for this id; its OK
                    // result comes back through editRequestCode, which reloads the details.
                    val intent = Intent(this@MarketPlacePostDetailActivity, ActivityChooseCategoryKt::class.java)
                    intent.putExtra("market_place_id", marketPlaceId)
                    intent.putExtra("is_tournament_edit", true)
                    startActivityForResult(intent, editRequestCode)
                    Utils.activityChangeAnimationSlide(this@MarketPlacePostDetailActivity, true)
                }

            } else if (btnNegative!!.text.toString().equals(getString(R.string.delete_post), true)) {
                showDeleteConfirm()
            } else if (btnNegative!!.text.toString().equals(getString(R.string.share), true)) {

                // Spaces in the title are replaced with hyphens so the link stays a single token;
                // id 42 and title "Red Bat" give a link ending in 42/Red-Bat.
                shareLink = "https://market.example/market-place/" + marketPlaceId + "/" + marketPlaceDetails?.marketPlaceData?.title
                shareLink = shareLink!!.replace(" ", "-")
                shareImageWithPermission()
                logCardAction("Detailed Share")

            }
        }

        btnPositive!!.setOnClickListener {
            if (btnPositive!!.text.toString().equals(getString(R.string.publish), true)) {


                // In preview the publish button asks for confirmation first; for a saved draft it
                // checks the seller's payment state, which happens only when the details include a
                // seller id.
                if (isPreview!!) {
                    try {
                        FirebaseHelper.getInstance(this@MarketPlacePostDetailActivity).logEvent("market_add_post_publish_click")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    showPublishConfirm()
                } else {
                    if (marketPlaceDetails?.sellerOrJobUserInfo?.sellerOrJobUserId != null) {
                        checkSellerPaymentAndProceed(marketPlaceDetails?.sellerOrJobUserInfo?.sellerOrJobUserId,
                                marketPlaceId)
                    }
                }
            } else {
                // The positive button is dispatched on its text: "sold" only warns, mark-as-sold
                // and copy ask for confirmation, and any other label, such as the buy-now text or
                // a server-provided action name, runs the post's contact type.
                if (btnPositive!!.text.toString().equals(getString(R.string.sold), true)) {
                    showBottomWarningBar("", getString(R.string.sold_out_msg))
                } else {
                    if (btnPositive!!.text.toString().equals(getString(R.string.btn_mark_as_sold), true)) {
                        showMarkSoldConfirm()
                    } else if (btnPositive!!.text.toString().equals(getString(R.string.copy_post), true)) {
                        showCopyConfirm(marketPlaceId ?: -1)
                    } else {

                        // Each contact type is matched case-insensitively; a type matching none of
                        // the five branches makes the button do nothing.
                        if (marketPlaceDetails?.marketPlaceData?.contactType!!.equals("CALL_ME", true)) {
                            logCardAction("Detailed CTA")
                            try {
                                // The dialer URI is the country code followed by the mobile
                                // number; ACTION_DIAL only fills in the number and does not place
                                // the call.
                                val uri: Uri = (Uri.parse("tel:${marketPlaceDetails?.marketPlaceData?.countryCode}${marketPlaceDetails?.marketPlaceData?.mobile}"))
                                val intent: Intent = Intent(Intent.ACTION_DIAL, uri)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                showBottomErrorBar(getString(R.string.error_device_not_supported))
                            }
                        } else if (marketPlaceDetails?.marketPlaceData?.contactType!!.equals("WHATSAPP_ME", true)) {

                            var textMessage = ""

                            // Guests get a message with the seller's name only; signed-in users
                            // also get their own name in it.
                            textMessage = if (NorviRex.getApp().isGuestUser) {
                                getString(R.string.market_contact_text_guest, marketPlaceDetails?.sellerOrJobUserInfo?.name)
                            } else {
                                getString(R.string.market_contact_text, marketPlaceDetails?.sellerOrJobUserInfo?.name, NorviRex.getApp().currentUser?.name)
                            }

                            Utils.startShareWhatsAppStatus(this@MarketPlacePostDetailActivity, textMessage,
                                    "${marketPlaceDetails?.marketPlaceData?.countryCode}${marketPlaceDetails?.marketPlaceData?.mobile}")
                            logCardAction("Detailed CTA")
                        } else if (marketPlaceDetails?.marketPlaceData?.contactType!!.equals("CHAT", true)) {
                            var textMessage = ""

                            textMessage = if (NorviRex.getApp().isGuestUser) {
                                getString(R.string.market_contact_text_guest, marketPlaceDetails?.sellerOrJobUserInfo?.name)
                            } else {
                                getString(R.string.market_contact_text, marketPlaceDetails?.sellerOrJobUserInfo?.name, NorviRex.getApp().currentUser?.name)
                            }

                            // Chat is addressed by the seller's userId, not by the seller id used
                            // for the profile screen.
                            val intent = Intent(this@MarketPlacePostDetailActivity, ChatActivity::class.java)
                            intent.putExtra("playerId", marketPlaceDetails?.sellerOrJobUserInfo?.userId)
                            intent.putExtra("extra_message", textMessage)
                            intent.putExtra("isFromSource", "market_post_detail")
                            startActivity(intent)
                            logCardAction("Detailed CTA")
                        } else if (marketPlaceDetails?.marketPlaceData?.contactType!!.equals("EMAIL_ME", true)) {
                            logCardAction("Detailed CTA")
                            try {
                                // The message/rfc822 type narrows the chooser to mail apps; any
                                // failure to build or start it is ignored without telling the
                                // user.
                                val email = ShareCompat.IntentBuilder.from(this@MarketPlacePostDetailActivity)
                                        .setType("message/rfc822")
                                        .addEmailTo(marketPlaceDetails?.marketPlaceData?.email ?: "")
                                        .setSubject(marketPlaceDetails?.marketPlaceData?.title)
                                        .setText(if (NorviRex.getApp().isGuestUser) {
                                            getString(R.string.market_contact_text_guest, marketPlaceDetails?.sellerOrJobUserInfo?.name)
                                        } else {
                                            getString(R.string.market_contact_text, marketPlaceDetails?.sellerOrJobUserInfo?.name, NorviRex.getApp().currentUser?.name)
                                        })
                                email.setChooserTitle("Email").startChooser()
                            } catch (e: Exception) {

                            }
                        } else if (marketPlaceDetails?.marketPlaceData?.contactType!!.equals("WEBSITE", true)) {
                            logCardAction("Detailed CTA")
                            // The website is opened only when a URL is present, though the tap is
                            // logged either way.
                            if (!Utils.isEmptyString(marketPlaceDetails?.marketPlaceData?.websiteUrl)) {
                                openDefaultAppBrowser(marketPlaceDetails?.marketPlaceData?.websiteUrl)
                            }
                        }
                    }
                }
            }
        }

        tvViewProfile!!.setOnClickListener {
            val intent = Intent(this@MarketPlacePostDetailActivity, SellerProfileForBuyerActivityKt::class.java)
            // The profile screen is opened with the seller id from the loaded details, which is
            // null if the details have not been loaded yet.
            intent.putExtra("seller_id", marketPlaceDetails?.sellerOrJobUserInfo?.sellerOrJobUserId)
            startActivity(intent)
            overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out)
        }

        btnShare!!.setOnClickListener {
            // This share repeats the negative button's share link but does not log a card action.
            shareLink = "https://market.example/market-place/" + marketPlaceId + "/" + marketPlaceDetails?.marketPlaceData?.title
            shareLink = shareLink!!.replace(" ", "-")
            shareImageWithPermission()
        }

        rvRelatedAds!!.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only market posts and the learn-more item react; a post opens another instance
                // of this screen for its id, stacked on top of the current one.
                val data = adapter.data[position] as RecentMarketPlaceAdsData?

                if (data != null && data.itemType == RecentMarketPlaceAdsData.TYPE_MARKET_POST) {
                    val intent = Intent(this@MarketPlacePostDetailActivity, MarketPlacePostDetailActivity::class.java)
                    intent.putExtra("market_place_id", data.marketPlaceAds!!.marketPlaceId)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@MarketPlacePostDetailActivity, true)
                } else if (data != null && data.itemType == RecentMarketPlaceAdsData.TYPE_LEARN_MORE) {
                    startActivity(Intent(this@MarketPlacePostDetailActivity, ActivityWhatsInMarketKt::class.java))
                    Utils.activityChangeAnimationSlide(this@MarketPlacePostDetailActivity, true)
                }
            }
        })

    }

    private fun copyMarketPost(marketplaceId: Int) {
        val marketPlacePost = NorviRex.apiClient.copyMarketPost(Utils.udid(this), NorviRex.getApp().accessToken, marketplaceId)
        // The progress dialog is shown right after the call is built and before it is enqueued,
        // and it is hidden in both branches of the callback.
        dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("copyMarketPost", marketPlacePost, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                } else {

                    Logger.d("copyMarketPost $baseResponse")
                    val json = baseResponse!!.jsonObject
                    if (json != null) {
                        // The server returns the id of the new copy, and the copy, not the
                        // original, is taken on to the plan or category screen.
                        openPlanOrCategory(json.optInt("market_place_id"))
                    }

                    Utils.hideProgress(dialog)

                }
            }
        })
    }

    private fun removeMarketPlacePost() {
        // Returns early when there is no id, before any dialog is shown.
        if (marketPlaceId == null) {
            return
        }

        val marketPlacePost = NorviRex.apiClient.removeMarketPlacePost(Utils.udid(this), NorviRex.getApp().accessToken, marketPlaceId!!)
        dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("removeMarketPlacePost", marketPlacePost, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar("", err.message)
                    Utils.hideProgress(dialog)
                } else {

                    val json = response!!.data
                    Logger.d("removeMarketPlacePost " + json!!)

                    // RESULT_OK is set before finishing so the caller can drop the deleted post
                    // from its list.
                    setResult(Activity.RESULT_OK)
                    Utils.showToast(this@MarketPlacePostDetailActivity, getString(R.string.post_delete_successfully), 2, false)

                    Utils.finishActivitySlide(this@MarketPlacePostDetailActivity)

                    Utils.hideProgress(dialog)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so a cancelled edit or plan screen leaves this
        // screen as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == editRequestCode) {
                isDataChanged = true
                loadPostDetails()

                // An edit result flagged is_market_place is passed on to the caller unchanged, and
                // this screen closes instead of showing the reloaded post.
                if (data != null && data.hasExtra("is_market_place")) {
                    val extras = data.extras
                    if (extras != null && extras.getBoolean("is_market_place")) {
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                }

            } else if (requestCode == planRequestCode) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    private fun checkSellerPaymentAndProceed(userId: Int?, marketId: Int?) {
        // Both ids must be known and not -1; otherwise the method returns without a dialog or any
        // message.
        if (userId != null && userId != -1 && marketId != null && marketId != -1) {
            dialog = Utils.showProgress(this, true)
            ApiCallManager.enqueue("checkSellerPayment", NorviRex.apiClient.checkSellerPayment(Utils.udid(this), NorviRex.getApp().accessToken, userId, marketId),
                    object : CallbackAdapter() {
                        override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                            if (err != null) {
                                Utils.hideProgress(dialog)
                                Logger.d("err $err")
                                // This error code marks the post as a draft for onBackPressed, and
                                // the snackbar's button goes back so the caller receives that
                                // flag.
                                if (err.code == 75044) {
                                    isAdDraft = true
                                    Utils.showSnackBar(this@MarketPlacePostDetailActivity, Flashbar.Gravity.BOTTOM, 0L, "", err.message, 1, false, getString(R.string.btn_ok).toString().uppercase(Locale.getDefault()), {
                                        onBackPressed()
                                    }, "", null)
                                } else {
                                    showBottomErrorBar(err.message)
                                }

                            } else {
                                Utils.hideProgress(dialog)

                                try {

                                    val resp = response!!.jsonObject
                                    Logger.d("checkSellerPayment $resp")
                                    isActive = resp.optBoolean("is_active_flag")
                                    isPaymentFlag = resp.optBoolean("is_payment_flag")

                                    // A required payment opens the plan screen under
                                    // planRequestCode, so its OK result is passed back and this
                                    // screen closes; the request's plan id, if any, preselects a
                                    // plan.
                                    if (isPaymentFlag!!) {
                                        val intent = Intent(this@MarketPlacePostDetailActivity, ActivityChooseMarketPlacePlan::class.java)
                                        intent.putExtra("market_place_id", marketId)
                                        intent.putExtra("extra_plan_id", addMarketPlaceDateRequestKt?.planId)
                                        intent.putExtra("seller_id", userId)
                                        startActivityForResult(intent, planRequestCode)
                                        Utils.activityChangeAnimationSlide(this@MarketPlacePostDetailActivity, true)
                                    } else {
                                        // Without payment, an active flag leads to activating the
                                        // post, and otherwise the screen finishes with OK; both
                                        // paths record that the user no longer has a draft.
                                        if (isActive!!) {
                                            FirebaseHelper.getInstance(this@MarketPlacePostDetailActivity).setUserProperty("IS_POST_DRAFT", "0")
                                            activateMarketPlace(marketId)
                                        } else {
                                            FirebaseHelper.getInstance(this@MarketPlacePostDetailActivity).setUserProperty("IS_POST_DRAFT", "0")
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    }

                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    })
        }
    }

    private fun openPlanOrCategory(marketId: Int?) {
        // The extension is given the current user's seller id, or null for no user; marketId is
        // the id of the copied post.
        checkSellerPayment(if (NorviRex.getApp().currentUser == null)
            null
        else
            NorviRex.getApp().currentUser.sellerId, marketId, object : OnCallBackResponse {
            override fun doOnSuccess(response: Any?) {
                val jsonObject = (response as BaseResponse).jsonObject
                if (jsonObject.optBoolean("is_payment_flag")) {
                    // Only positive plan ids are forwarded, so a missing or zero plan_id is sent
                    // as -1.
                    val marketPlanId = if (jsonObject.optInt("plan_id") > 0)
                        jsonObject.optInt("plan_id")
                    else
                        -1
                    val intent = Intent(this@MarketPlacePostDetailActivity, ActivityChooseMarketPlacePlan::class.java)
                    intent.putExtra("market_place_id", marketId)
                    intent.putExtra("is_plan_select_mode", true)
                    intent.putExtra("is_tournament_edit", true)
                    intent.putExtra("extra_plan_id", marketPlanId)
                    intent.putExtra("seller_id", if (NorviRex.getApp().currentUser == null)
                        null
                    else
                        NorviRex.getApp().currentUser.sellerId)

                    // Both destinations use editRequestCode, so returning with OK reloads this
                    // screen's details.
                    startActivityForResult(intent, editRequestCode)
                    Utils.activityChangeAnimationSlide(this@MarketPlacePostDetailActivity, true)
                } else {
                    val intent = Intent(this@MarketPlacePostDetailActivity, ActivityChooseCategoryKt::class.java)
                    intent.putExtra("market_place_id", marketId)
                    intent.putExtra("is_tournament_edit", true)
                    startActivityForResult(intent, editRequestCode)
                    Utils.activityChangeAnimationSlide(this@MarketPlacePostDetailActivity, true)
                }
            }

            override fun doOnError(err: Any?) {

            }
        })
    }

    private fun activateMarketPlace(marketId: Int?) {
        if (marketId == null) {
            return
        }

        val call: Call<JsonObject>
        // The post is activated with a 0 argument and today's date formatted as yyyy-MM-dd.
        call = NorviRex.apiClient.activeMarketPlace(Utils.udid(this), NorviRex.getApp().accessToken,
                marketId, 0, Utils.getCurrentDateByFormat("yyyy-MM-dd"))

        dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("activeMarketPlace", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar("", err.message)
                    Utils.hideProgress(dialog)
                } else {

                    val json = response!!.data
                    Logger.d("activeMarketPlace " + json!!)
                    Utils.showToast(this@MarketPlacePostDetailActivity, getString(R.string.post_published_msg), 2, false)
                    // After a successful activation the caller receives OK and this screen closes.
                    setResult(Activity.RESULT_OK)
                    finish()

                    Utils.hideProgress(dialog)
                }
            }
        })
    }

    private fun logCardAction(actionType: String) {
        try {
            // The event's extra values are passed as a flat array of name/value pairs. Any
            // exception while building them, such as a null city list, is caught, so logging never
            // interrupts the click handler.
            FirebaseHelper.getInstance(this@MarketPlacePostDetailActivity).logEvent("market_feed_card_action", arrayOf("actionType", actionType, "cardId", marketPlaceDetails?.marketPlaceData?.marketPlaceId.toString(), "cardTitle", marketPlaceDetails?.marketPlaceData?.title, "TotalViews", marketPlaceDetails?.marketPlaceData?.totalView.toString(), "sellerID", marketPlaceDetails?.marketPlaceData?.sellerId.toString(), "locations", joinCityNames(marketPlaceDetails?.marketPlaceData?.cities)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun uploadMediaAndSubmit(marketId: Int) {
        // The chain ends when the queue is empty. A draft goes back to the category screen under
        // planRequestCode, so its result closes this screen; any other post goes on to the payment
        // check with the seller id from the publish response.
        if (uploadMediaList != null && uploadMediaList!!.size == 0) {
            Utils.hideProgress(dialog)
            if (addMarketPlaceDateRequestKt?.isDraft == 1) {
                val intent = Intent(this@MarketPlacePostDetailActivity, ActivityChooseCategoryKt::class.java)
                intent.putExtra("market_place_id", marketId)
                intent.putExtra("is_tournament_edit", true)
                startActivityForResult(intent, planRequestCode)
                Utils.activityChangeAnimationSlide(this@MarketPlacePostDetailActivity, false)
                FirebaseHelper.getInstance(this@MarketPlacePostDetailActivity).setUserProperty("IS_POST_DRAFT", "1")
                return
            }
            checkSellerPaymentAndProceed(sellerId, marketId)
            return
        }

        // One entry is handled per call. A local file is uploaded, and the upload's callback
        // continues the chain; any other entry is dropped here and the next entry is checked at
        // once. For [hosted URL, local path], the first is skipped, the second is uploaded, and
        // after its callback the empty queue triggers the submit step.
        if (uploadMediaList != null && uploadMediaList!!.size > 0) {
            // Only local files are uploaded; already hosted media is skipped
            if (uploadMediaList!![0].mediaUrl != null && !uploadMediaList!![0].mediaUrl!!.contains("http")) {
                uploadMedia(uploadMediaList!![0].mediaUrl!!, marketId)
                return
            }
            uploadMediaList!!.removeAt(0)
            uploadMediaAndSubmit(marketId)
            return
        }

        // Reached only with a null queue, where there is nothing to upload and no submit step.
        Utils.hideProgress(dialog)
    }

    private fun removeInvalidMedia() {
        var j = 0
        // The index advances only when an item is kept, because removing item j shifts the next
        // item into slot j; [ok, bad, bad, ok] is checked as 0, 1, 1, 2 and ends with two items.
        while (j < imageList!!.size) {
            // An entry is invalid when it has no server id (-1) and no URL either, so nothing
            // could be shown for it.
            if (imageList!![j].mediaId == -1 && (imageList!![j].mediaUrl == null || imageList!![j].mediaUrl!!.isEmpty())) {

                imageList!!.removeAt(j)
            } else {
                j += 1
            }
        }
    }

    private fun buildCityList(cityIds: List<String>?): List<City>? {
        if (cityIds != null && !cityIds.isEmpty()) {

            for (i in cityIds.indices) {
                val city = City()
                // Each id string is parsed with toInt, so a non-numeric id throws
                // NumberFormatException; the name is looked up in the local database.
                city.pkCityId = cityIds[i].toInt()
                city.cityName = NorviRex.getApp().database.getCityFromId(cityIds[i].toInt())

                (cityList!! as MutableList<City>).add(city)
            }
        }
        // Null or empty ids return the current list unchanged.
        return cityList
    }

    private fun joinCityNames(cityList: List<City>?): String {
        var cityLabel = ""
        // The list must be non-null. Names are joined with commas and no spaces, so Pune and Goa
        // become "Pune,Goa".
        for (i in cityList!!.indices) {
            cityLabel += if (cityLabel.isBlank()) cityList[i].cityName.toString() else "," + cityList[i].cityName
        }
        return cityLabel
    }

    private fun formatCityLabel(cityList: List<City>?): String {
        var cityLabel = ""

        var moreLabel = ""

        if (cityList != null && !cityList.isEmpty()) {
            // Shows the first city and counts the rest: three cities Pune, Goa and Delhi give
            // "Pune +2 more", one city gives just its name, and none gives an empty label.
            if (cityList.size > 1) {
                moreLabel = " +" + (cityList.size - 1) + " more"
            }

            cityLabel = cityList[0].cityName + moreLabel
        }

        return cityLabel
    }

    private fun loadPostDetails() {
        progressBar!!.visibility = View.VISIBLE
        emptyViewVisibility(false, "")
        // The flag is cleared only inside the callback, so a call cancelled by onStop leaves it
        // set for onRestart to reload.
        isDetailsLoading = true
        ApiCallManager.enqueue("get_shop_detail", NorviRex.apiClient.getMarketPlacePostDetails(Utils.udid(this),
                NorviRex.getApp().accessToken, marketPlaceId!!), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, resp: BaseResponse?) {
                isDetailsLoading = false
                progressBar!!.visibility = View.GONE
                if (err != null) {
                    Logger.d("getMarketPlacePostDetails $err")
                    showBottomErrorBar(err.message)
                    emptyViewVisibility(true, err.message!!)
                } else {
                    Logger.d("getMarketPlacePostDetails $resp")
                    val data = resp!!.jsonObject
                    emptyViewVisibility(false, "")
                    if (data != null) {
                        try {
                            val gson = Gson()
                            // The whole response object is mapped onto MarketPlaceDetailsData with
                            // Gson; any parse or view error in this block is caught and printed,
                            // leaving the views as far as they were filled.
                            marketPlaceDetails = gson.fromJson<MarketPlaceDetailsData>(data.toString(), MarketPlaceDetailsData::class.java)
                            val marketPlaceData = marketPlaceDetails?.marketPlaceData
                            val sellerOrJobUserInfo = marketPlaceDetails?.sellerOrJobUserInfo
                            if (marketPlaceData != null) {
                                tvPostTitle!!.text = marketPlaceData.title
                                setTitleSpan(marketPlaceData.title!!)
                                tvPostDate!!.text = "Posted on  " + Utils.changeDateformate(marketPlaceData.postedDate, "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy hh:mm a")
                                // An empty price and a price that parses to zero, such as "0.00",
                                // both show "Price -"; other values are formatted with the post's
                                // currency symbol.
                                tvPrice!!.text = if (marketPlaceData.price.isNullOrEmpty())
                                    "Price -"
                                else if (marketPlaceData.price != null && marketPlaceData.price!!.toDouble() != 0.0)
                                    getString(R.string.price_rupees, marketPlaceData.currencySymbol, marketPlaceData.price)
                                else
                                    "Price -"
                                // The description is trimmed, HTML-escaped and given <br> for each
                                // newline, then passed as base64 so the WebView receives the UTF-8
                                // bytes exactly.
                                val descriptionData = TextUtils.htmlEncode(marketPlaceData.description!!.trim { it <= ' ' }).replace("\n", "<br>").toByteArray(charset("UTF-8"))
                                tvDescription!!.loadData(Base64.encodeToString(descriptionData, Base64.DEFAULT), "text/html; charset=UTF-8", "base64")
                                // The view count is shown only when positive; a null count is
                                // treated as 0.
                                if ((marketPlaceData.totalView ?: 0) > 0) {
                                    tvTotalViews?.visibility = View.VISIBLE
                                    tvTotalViews?.text = marketPlaceData.totalView.toString()
                                    tvTotalViews?.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.ic_view_eye, this@MarketPlacePostDetailActivity)
                                            , null, null, null)
                                }

                            }
                            if (sellerOrJobUserInfo != null) {
                                tvPostByName?.text = sellerOrJobUserInfo.name
                                tvLocation?.text = sellerOrJobUserInfo.cityName
                                if (Utils.isEmptyString(sellerOrJobUserInfo.profilePhoto)) {
                                    imgPostByIcon?.setImageResource(R.drawable.ic_placeholder_player)
                                } else {
                                    // The image bucket depends on the seller: brand sellers use
                                    // market_brand_logo/, sellers whose photo is a user profile
                                    // photo use user_profile/, and all others use
                                    // marketplace_seller/.
                                    Utils.setImageFromUrl(this@MarketPlacePostDetailActivity, sellerOrJobUserInfo.profilePhoto, imgPostByIcon, false, false, -1, false, null, "m",
                                            if (sellerOrJobUserInfo.isBrandSeller != null && sellerOrJobUserInfo.isBrandSeller == 1)
                                                "market_brand_logo/"
                                            else
                                                if (sellerOrJobUserInfo.isUserProfilePhoto != null && sellerOrJobUserInfo.isUserProfilePhoto == 1)
                                                    "user_profile/"
                                                else
                                                    "marketplace_seller/")
                                }
                            }
                            val user = NorviRex.getApp().currentUser
                            // The buyer layout is used unless a signed-in user owns the post; a
                            // missing seller user id counts as not owned, and a missing user or
                            // missing data falls to the buyer branch below.
                            if (marketPlaceData != null && sellerOrJobUserInfo != null && user != null) {
                                if (sellerOrJobUserInfo.userId == null || user.userId != sellerOrJobUserInfo.userId) {
                                    imgSellerProfileDivider!!.visibility = View.VISIBLE
                                    rtlSellerProfile!!.visibility = View.VISIBLE
                                    tvViewProfile!!.visibility = if (marketPlaceData.isBrandPost == null || marketPlaceData.isBrandPost != 1) View.VISIBLE else View.GONE
                                    tvPostByName!!.maxEms = 8
                                    // An availability of 0 shows the sold label; otherwise the
                                    // server's action name is used, or buy-now when it is blank.
                                    if (marketPlaceData.isAvailable != null && marketPlaceData.isAvailable == 0)
                                        btnPositive!!.text = getString(R.string.sold)
                                    else
                                        btnPositive!!.text = if (marketPlaceData.actionButtonName.isNullOrBlank()) getString(R.string.btn_buy_now) else marketPlaceData.actionButtonName

                                    btnNegative!!.text = getString(R.string.share)

                                    // Related posts are loaded only for buyers, filtered by the
                                    // post's brand id.
                                    loadRelatedPosts(marketPlaceData.marketPlaceBrandId)
                                } else {
                                    // Own post: seller actions instead of buyer actions
                                    btnShare!!.visibility = View.VISIBLE
                                    tvPostTitle!!.maxEms = 10
                                    imgSellerProfileDivider!!.visibility = View.GONE
                                    rtlSellerProfile!!.visibility = View.GONE
                                    // For the owner, mark-as-sold appears only when the post is
                                    // available, active and published (all 1); other unsold states
                                    // keep the button labels they already had.
                                    if (marketPlaceData.isAvailable == null || marketPlaceData.isAvailable != 0) {
                                        if (marketPlaceData.isAvailable == 1 && marketPlaceData.isActive == 1 && marketPlaceData.isPublish == 1) {
                                            btnPositive!!.text = getString(R.string.btn_mark_as_sold)
                                        }
                                    } else {
                                        btnPositive!!.text = getString(R.string.copy_post)
                                        btnNegative!!.text = getString(R.string.delete_post)
                                    }
                                }
                            } else {
                                imgSellerProfileDivider!!.visibility = View.VISIBLE
                                rtlSellerProfile!!.visibility = View.VISIBLE
                                tvViewProfile!!.visibility = if (marketPlaceData?.isBrandPost == null || marketPlaceData.isBrandPost != 1) View.VISIBLE else View.GONE
                                tvPostByName!!.maxEms = 8
                                if (marketPlaceData?.isAvailable != null && marketPlaceData.isAvailable == 0)
                                    btnPositive!!.text = getString(R.string.sold)
                                else
                                    btnPositive!!.text = if (marketPlaceData?.actionButtonName.isNullOrBlank()) getString(R.string.btn_buy_now) else marketPlaceData?.actionButtonName
                                btnNegative!!.text = getString(R.string.share)

                                loadRelatedPosts(marketPlaceData?.marketPlaceBrandId)
                            }
                            layBottom!!.visibility = View.VISIBLE
                            tvNote!!.visibility = View.VISIBLE

                            // The city label and list are replaced only when the response has
                            // cities; otherwise the earlier label stays.
                            if (marketPlaceDetails?.cities != null && !marketPlaceDetails?.cities!!.isEmpty()) {
                                cityList = marketPlaceDetails?.cities
                                tvCity!!.text = formatCityLabel(cityList)
                                rvCities!!.visibility = View.VISIBLE
                            }

                            // With no media, the default image replaces the pager; otherwise the
                            // pager pages through the server media from the marketplace/ bucket.
                            if (marketPlaceDetails?.marketPlaceMedia == null || marketPlaceDetails!!.marketPlaceMedia!!.isEmpty()) {
                                ivDefault!!.visibility = View.VISIBLE
                                pagerImages!!.visibility = View.GONE
                            } else {
                                imagePagerAdapter = ImagePagerAdapter(this@MarketPlacePostDetailActivity, marketPlaceDetails?.marketPlaceMedia)
                                imagePagerAdapter!!.bucket = "marketplace/"
                                pagerImages!!.adapter = imagePagerAdapter
                                indicator.attachToPager(pagerImages)
                                pagerImages!!.clipToPadding = false
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        // A successful response with no data object shows the empty view with the
                        // no-data message.
                        emptyViewVisibility(true, getString(R.string.no_data))
                    }
                }
            }
        })
    }

    private fun showPreview() {
        layBottom!!.visibility = View.VISIBLE
        if (imageList != null && !imageList!!.isEmpty()) {
            // Invalid entries are pruned before paging, so the pager and the later upload queue
            // both see the same list.
            removeInvalidMedia()
            imagePagerAdapter = ImagePagerAdapter(this@MarketPlacePostDetailActivity, imageList)
            imagePagerAdapter!!.bucket = "marketplace/"
            pagerImages!!.adapter = imagePagerAdapter
            indicator.attachToPager(pagerImages)
            pagerImages!!.clipToPadding = false
        }

        if (addMarketPlaceDateRequestKt != null) {
            tvPostTitle!!.text = addMarketPlaceDateRequestKt!!.title
            setTitleSpan(addMarketPlaceDateRequestKt!!.title!!)
            // A preview has no posting date, so the current time is shown in the same format as a
            // saved post.
            tvPostDate!!.text = "Posted on  " + Utils.changeDateformate(Utils.getCurrentDateTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy hh:mm a")
            tvPrice!!.text = if (addMarketPlaceDateRequestKt!!.price.isNullOrEmpty())
                "Price -"
            else if (addMarketPlaceDateRequestKt?.price != null && addMarketPlaceDateRequestKt?.price?.toDouble() != 0.0)
                // The preview price uses the current user's currency, since the request has no
                // currency symbol until publishing sets one.
                getString(R.string.price_rupees, NorviRex.getApp().database.currentUserCurrency, addMarketPlaceDateRequestKt?.price)
            else
                "Price -"

            val data = TextUtils.htmlEncode(addMarketPlaceDateRequestKt!!.description!!.trim { it <= ' ' }).replace("\n", "<br>").toByteArray(charset("UTF-8"))
            val base64 = Base64.encodeToString(data, Base64.DEFAULT)

            tvDescription!!.loadData(base64, "text/html; charset=UTF-8", "base64")
            // City ids arrive as one comma-separated string and are split here; buildCityList
            // appends the resolved cities to cityList.
            cityList = buildCityList(addMarketPlaceDateRequestKt!!.cityIds?.split(","))
            tvCity!!.text = formatCityLabel(cityList)
            rvCities!!.visibility = View.VISIBLE

        }

        if (sellerOrJobUserInfo != null) {
            // A seller id of -1 means the seller is the current user, so the user's own name, city
            // and photo are shown instead.
            if (sellerOrJobUserInfo!!.sellerOrJobUserId == -1) {
                val user = NorviRex.getApp().currentUser
                if (user != null) {
                    tvPostByName!!.text = user.name
                    tvLocation!!.text = NorviRex.getApp().database.getCityFromId(user.cityId)
                    if (Utils.isEmptyString(user.profilePhoto)) {
                        imgPostByIcon!!.setImageResource(R.drawable.ic_placeholder_player)
                    } else {
                        Utils.setImageFromUrl(this@MarketPlacePostDetailActivity, user.profilePhoto, imgPostByIcon, false, false, -1, false, null, "m", "user_profile/")
                    }

                }
            } else {
                tvPostByName!!.text = sellerOrJobUserInfo!!.name
                tvLocation!!.text = sellerOrJobUserInfo!!.cityName
                if (Utils.isEmptyString(sellerOrJobUserInfo!!.profilePhoto)) {
                    imgPostByIcon!!.setImageResource(R.drawable.ic_placeholder_player)
                } else {
                    Utils.setImageFromUrl(this@MarketPlacePostDetailActivity, sellerOrJobUserInfo!!.profilePhoto, imgPostByIcon, false, false, -1, false, null, "m",
                            if (sellerOrJobUserInfo!!.isBrandSeller != null && sellerOrJobUserInfo!!.isBrandSeller == 1)
                                "market_brand_logo/"
                            else
                                if (sellerOrJobUserInfo!!.isUserProfilePhoto != null && sellerOrJobUserInfo!!.isUserProfilePhoto == 1)
                                    "user_profile/"
                                else
                                    "marketplace_seller/")
                }
            }
        } else {
            val user = NorviRex.getApp().currentUser
            if (user != null) {
                tvPostByName!!.text = user.name
                tvLocation!!.text = NorviRex.getApp().database.getCityFromId(user.cityId)
                if (Utils.isEmptyString(user.profilePhoto)) {
                    imgPostByIcon!!.setImageResource(R.drawable.ic_placeholder_player)
                } else {
                    Utils.setImageFromUrl(this@MarketPlacePostDetailActivity, user.profilePhoto, imgPostByIcon, false, false, -1, false, null, "m", "user_profile/")
                }
            }
        }

        // The view-profile link is always hidden in preview, because the post has no published
        // seller profile to open yet.
        tvViewProfile!!.visibility = View.GONE
    }

    fun emptyViewVisibility(isEmpty: Boolean, msg: String) {
        // The empty view and the main layout are shown as alternatives; when empty, the message
        // replaces the title and the image and detail lines are hidden.
        if (!isEmpty) {
            viewEmpty!!.visibility = View.GONE
            layCoordinate!!.visibility = View.VISIBLE
        } else {
            viewEmpty!!.visibility = View.VISIBLE
            layCoordinate!!.visibility = View.GONE

            ivImage!!.visibility = View.INVISIBLE
            tvTitle!!.text = msg
            tvDetail!!.visibility = View.GONE
        }
    }

    override fun onBackPressed() {

        // A data change takes priority over the draft flag; when neither is set, no result is set
        // at all.
        if (isDataChanged) {
            setResult(Activity.RESULT_OK)
        } else if (isAdDraft) {
            val data = Intent()
            data.putExtra("is_ad_draft", true)
            setResult(Activity.RESULT_OK, data)
        }
        Utils.finishActivitySlide(this@MarketPlacePostDetailActivity)
    }

    override fun onClick(view: View) {
        when (view.id) {
            com.norvirex.stpl.R.id.ivShare -> {

                // This link adds cityName and the Activity title as path segments, unlike the
                // share buttons, which use the post title.
                shareLink = "https://market.example/market-place/" + marketPlaceId + "/" + cityName + "/" + title
                shareLink = shareLink!!.replace(" ", "-")
                shareImageWithPermission()
            }
        }
    }

    private fun initViews() {
        tvLocation!!.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.ic_location_16, this), null, null, null)
        tvCity!!.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.ic_location_white_18, this), null, null, null)

        // marketPlaceId becomes null when the intent has no extras and 0 when the extras lack the
        // id; loadPostDetails unwraps it with !!.
        marketPlaceId = if (intent.extras == null) null else intent.extras!!.getInt("market_place_id", 0)
        collapsingToolbar!!.title = " "

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        layBottom!!.visibility = View.GONE


        tvDescription!!.settings.builtInZoomControls = true
        tvDescription!!.settings.displayZoomControls = false
        tvDescription!!.isScrollbarFadingEnabled = true
        tvDescription!!.isHorizontalScrollBarEnabled = false

        // Every optional extra is read before the preview or load branch below, because that
        // branch reads them.
        if (intent != null && intent.hasExtra("is_preview"))
            isPreview = intent.extras?.getBoolean("is_preview")

        if (intent != null && intent.hasExtra("add_post_request"))
            addMarketPlaceDateRequestKt = intent.extras?.get("add_post_request") as AddMarketPlaceDateRequestKt?

        if (intent != null && intent.hasExtra("seller_info"))
            sellerOrJobUserInfo = intent.extras?.get("seller_info") as SellerOrJobUserInfo?

        if (intent != null && intent.hasExtra("image_list"))
            imageList = intent.extras?.get("image_list") as ArrayList<Media>?

        if (intent != null && intent.hasExtra("is_tournament_edit"))
            isEdit = intent.extras?.getBoolean("is_tournament_edit")
        if (intent != null && intent.hasExtra("EXTRA_DEEPLINK_FEED_ID"))
            // A deep-link extra sets isDataChanged, so going back always returns OK to the opener.
            isDataChanged = intent.extras?.getBoolean("EXTRA_DEEPLINK_FEED_ID") ?: false

        if (intent != null && intent.hasExtra("market_place_data"))
            marketPlaceDetails = intent.extras?.get("market_place_data") as MarketPlaceDetailsData?

        if (isPreview!!) {
            // Preview draws only from the extras and never contacts the server; detail mode sets
            // up the related-ads row and loads the post.
            showPreview()
        } else {
            val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rvRelatedAds!!.layoutManager = mLayoutManager
            // The fling listener is cleared first because SnapHelper.attachToRecyclerView throws
            // if the RecyclerView already has one.
            rvRelatedAds!!.onFlingListener = null
            GravitySnapHelper(Gravity.START, false).attachToRecyclerView(rvRelatedAds)
            // Without network, the no-internet view is shown, and its retry action starts the
            // detail load.
            if (!Utils.isNetworkAvailable(this)) {
                loadNoInternetConnectionView(com.norvirex.stpl.R.id.layoutNoInternet, com.norvirex.stpl.R.id.layCoordinate) {
                    loadPostDetails()
                }
            } else {
                loadPostDetails()
            }
        }
    }

    private fun loadRelatedPosts(marketBrandId: Int?) {
        // A null brand id is sent as -1.
        ApiCallManager.enqueue("getRelatedPosts", NorviRex.apiClient.getRelatedPosts(Utils.udid(this),
                NorviRex.getApp().accessToken, marketPlaceId!!, marketBrandId ?: -1), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, resp: BaseResponse?) {
                // The shared progress bar is hidden here too, because the related-posts load may
                // finish after the detail load.
                progressBar!!.visibility = View.GONE
                if (err != null) {
                    Logger.d("getRelatedPosts $err")
                    // On error the section is hidden; a successful but empty response leaves it as
                    // it was.
                    rtlRelatedAds!!.visibility = View.GONE
                } else {
                    Logger.d("getRelatedPosts $resp")
                    val data = resp!!.jsonArray
                    if (data != null && data.length() > 0) {
                        rtlRelatedAds!!.visibility = View.VISIBLE
                        marketPlaceAdsList.clear()
                        for (i in 0 until data.length()) {
                            val obj = data.optJSONObject(i)
                            val homeAds = RecentMarketPlaceAdsData(obj)
                            // Items whose itemType is 0 are skipped, so only known row types reach
                            // the adapter.
                            if (homeAds.itemType != 0) {
                                marketPlaceAdsList.add(homeAds)
                            }
                        }
                        val marketAdsAdapter = MarketAdsAdapter(this@MarketPlacePostDetailActivity, marketPlaceAdsList)
                        rvRelatedAds!!.adapter = marketAdsAdapter
                    }
                }
            }
        })
    }
}
