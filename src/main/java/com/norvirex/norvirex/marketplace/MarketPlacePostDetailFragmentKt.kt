/*
 * Shows one marketplace post and lets the viewer act on it, either from an in-memory draft (the
 * request object plus its media list) or by fetching it by id from the server. The two bottom
 * buttons act as a small state machine: loadPostDetails, bindLocalDraft and markPostAsSold set
 * their labels, and the click handlers choose an action by comparing the current label with string
 * resources. Publishing runs submitPost, then uploadNextMedia and uploadMedia consume the media
 * queue one file at a time, then the draft goes to the category screen or verifySellerPayment,
 * which leads to plan selection, activateMarketPlace or finishing. onActivityResult and
 * onBackPressed turn the isPostChanged and isAdDraft flags into the host activity's result, and
 * onStop and onStart cancel and resume an in-flight detail load.
 */
package com.norvirex.norvirex.marketplace

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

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
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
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
import com.norvirex.norvirex.model.User
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.norvirex.stpl.R
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_post_details.view.*

import java.io.File
import java.util.ArrayList
import java.util.Locale

import org.json.JSONException

class MarketPlacePostDetailFragmentKt : Fragment(), View.OnClickListener {
    /**
     * Progress dialog shared by every request here; each request that shows progress replaces it,
     * and each callback hides whichever dialog is current when it runs.
     */
    var dialog: Dialog? = null
    internal var imagePagerAdapter: ImagePagerAdapter? = null
    /**
     * Draft payload sent by submitPost. The publish dialog and the edit button set its isDraft and
     * isPublish flags first, and uploadNextMedia reads isDraft afterwards to pick the next screen.
     */
    var addMarketPlaceDateRequestKt: AddMarketPlaceDateRequestKt? = null
    /**
     * Seller block used only by bindLocalDraft; when its id is -1 the current user's own profile
     * is shown in its place.
     */
    var sellerOrJobUserInfo: SellerOrJobUserInfo? = null
    internal lateinit var name: String
    internal lateinit var address: String
    /**
     * Built by applyTitleSpan and set as the toolbar title only while the app bar is fully
     * collapsed.
     */
    private var titleSpannable: SpannableString? = null
    /**
     * Set just before checkStoragePermissionAndShare and read later by shareBitmap, which may run
     * only after the permission callback.
     */
    private var shareText: String? = null
    /**
     * Parsed server response. It stays null until loadPostDetails succeeds, and the contact, share
     * and analytics code all read from it.
     */
    private var marketPlaceDetails: MarketPlaceDetailsData? = null
    var adapter: CommonPagerAdapter? = null
    /**
     * Set when the payment check fails with error code 75044; onBackPressed then reports an
     * "is_ad_draft" extra unless isPostChanged is also set.
     */
    private var isAdDraft = false
    /**
     * Set after marking as sold or after an edit result; onBackPressed checks it before isAdDraft.
     */
    private var isPostChanged = false
    /**
     * Results for this code mark the post changed and reload its details; results for
     * requestCodePlanSelect finish the host activity instead.
     */
    private val requestCodeEdit = 3
    private val requestCodePlanSelect = 4
    /**
     * Upload queue consumed from its head by uploadNextMedia and uploadMedia; submitPost refills
     * it from selectedMediaList.
     */
    private var uploadMediaList: ArrayList<Media>? = ArrayList()
    /**
     * Media picked for the draft; removeEmptyMedia drops entries that are both unsaved (mediaId
     * -1) and have no URL.
     */
    private var selectedMediaList: ArrayList<Media>? = ArrayList()
    /**
     * Starts at -1. newInstance sets it, and submitPost overwrites it with the id the server
     * returns; loadPostDetails and loadRelatedPosts force it non-null.
     */
    private var marketPlaceId: Int? = -1
    /**
     * Filled from submitPost's response; verifySellerPayment returns before any request when it is
     * null or -1.
     */
    private var sellerId: Int? = -1
    internal var cityName = ""
    private var isLocalDraft = false
    private var isEditMode = false
    private var isActivePost = false
    private var isPaymentRequired = true
    /**
     * onStop copies this into isDetailsCancelled, so a detail load cut off by the stop is
     * restarted in onStart.
     */
    private var isDetailsLoading = false
    private var isDetailsCancelled = false
    /**
     * Cities behind the tvCity label and its expandable list. buildCityList appends to this list,
     * while loadPostDetails replaces it.
     */
    var cityList: MutableList<City>? = ArrayList()
    /**
     * Backing list for the related-ads row; it is cleared and refilled on each related-posts
     * response.
     */
    val marketPlaceAdsList = ArrayList<RecentMarketPlaceAdsData>()


    /**
     * Sends the id with is_sold = 1. On success it shows the server's message and relabels both
     * buttons to Copy and Delete, so the same click handlers now route to showCopyPostDialog and
     * showDeleteDialog. Only JSONException is caught while reading the reply.
     */
    private fun markPostAsSold() {
        val jsonBody = JsonObject()
        jsonBody.addProperty("market_place_id", marketPlaceId)
        jsonBody.addProperty("is_sold", 1)

        // The "markPostAsSold" tag lets onStop cancel this call.
        ApiCallManager.enqueue("markPostAsSold", NorviRex.apiClient.markPostAsSold(Utils.udid(requireActivity()), NorviRex.getApp().accessToken, jsonBody), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("markPostAsSold $err")
                    activity?.showBottomErrorBar(err.message)
                    return
                }
                try {
                    val jsonObject = baseResponse!!.jsonObject
                    val data = baseResponse.data

                    Logger.d("markPostAsSold $data")
                    activity?.showBottomSuccessBar("", jsonObject.optString("message"))

                    // Makes onBackPressed report RESULT_OK so the caller knows the post changed.
                    isPostChanged = true
                    requireView().btnPositive.text = getString(R.string.copy_post)
                    requireView().btnNegative.text = getString(R.string.delete_post)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Used after copyPost with the new copy's id. Asks the server whether the current user's
     * seller account must pay. If so, it opens plan selection; if not, it opens the category
     * editor. Both use requestCodeEdit, so an OK result reloads this post's details.
     */
    private fun openPlanOrCategory(marketPlaceId: Int?) {
        activity?.checkSellerPayment(NorviRex.getApp().currentUser?.sellerId, marketPlaceId, object : OnCallBackResponse {
            override fun doOnSuccess(result: Any?) {
                val jsonObject = (result as BaseResponse).jsonObject
                if (jsonObject.optBoolean("is_payment_flag")) {
                    val intent = Intent(activity, ActivityChooseMarketPlacePlan::class.java)
                    // optInt gives 0 for a missing or zero plan_id, so any value that is not
                    // positive is sent as -1.
                    val planId = if (jsonObject.optInt("plan_id")>0) jsonObject.optInt("plan_id") else -1
                    intent.putExtra("market_place_id", marketPlaceId)
                    intent.putExtra("is_plan_select_mode", true)
                    intent.putExtra("is_tournament_edit", true)
                    intent.putExtra("extra_plan_id", planId)
                    intent.putExtra("seller_id", NorviRex.getApp().currentUser?.sellerId)
                    startActivityForResult(intent, requestCodeEdit)
                    Utils.activityChangeAnimationSlide(activity, true)

                } else {
                    val intent = Intent(activity, ActivityChooseCategoryKt::class.java)
                    intent.putExtra("market_place_id", marketPlaceId)
                    intent.putExtra("is_tournament_edit", true)
                    startActivityForResult(intent, requestCodeEdit)
                    Utils.activityChangeAnimationSlide(activity, true)
                }
            }

            // A failed check takes no action here, so neither screen opens.
            override fun doOnError(err: Any?) {

            }

        })
    }


    /**
     * A null id returns before any progress is shown or any request is made. On success it toasts,
     * sets RESULT_OK and finishes the host activity; the progress dialog is hidden on both the
     * success and the error path.
     */
    private fun activateMarketPlace(marketPlaceId: Int?) {
        if (marketPlaceId == null) return

        val call = NorviRex.apiClient.activeMarketPlace(Utils.udid(requireActivity()), NorviRex.getApp().accessToken, marketPlaceId
                        , 0, Utils.getCurrentDateByFormat("yyyy-MM-dd"))
        dialog = Utils.showProgress(requireActivity(), true)
        ApiCallManager.enqueue("activeMarketPlace", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {

                if (err != null) {
                    Logger.d("err $err")
                    activity?.showBottomErrorBar("", err.message)
                    Utils.hideProgress(dialog)
                    return
                }

                val data = baseResponse!!.data
                Logger.d("activeMarketPlace $data")

                Utils.showToast(activity, getString(R.string.post_published_msg), 2, false)
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
                Utils.hideProgress(dialog)
            }

        })
    }

    /**
     * Keeps saved media and any media with a URL. Example: [id -1 with "", id 5 with "", id -1
     * with a file path] loses only the first entry. The caller must ensure selectedMediaList is
     * non-null, because every access uses !!.
     */
    private fun removeEmptyMedia() {
        // Walk backwards so removing an item does not shift the ones still to be checked
        for (i in selectedMediaList!!.size - 1 downTo 0) {
            if (selectedMediaList!![i].mediaId == -1) {
                if (selectedMediaList!![i].mediaUrl == null || selectedMediaList!![i].mediaUrl.isEmpty()) {
                    selectedMediaList!!.removeAt(i)
                }
            }
        }
    }

    /**
     * Fills the screen from the in-memory draft without any network call. The pager is built only
     * when media remain, and the seller panel comes from sellerOrJobUserInfo or else from the
     * logged-in user.
     */
    private fun bindLocalDraft() {
        requireView().layBottom.visibility = View.VISIBLE

        if (!selectedMediaList.isNullOrEmpty()) {
            // Empty slots are dropped before the list reaches the pager adapter, so no blank pages
            // are shown.
            removeEmptyMedia()
            imagePagerAdapter = ImagePagerAdapter(activity, selectedMediaList)
            imagePagerAdapter?.bucket = "marketplace/"
            requireView().pagerImages.adapter = imagePagerAdapter
            requireView().indicator.attachToPager(requireView().pagerImages)
            requireView().pagerImages.setClipToPadding(false)
        }

        addMarketPlaceDateRequestKt?.let {
            requireView().tvPostTitle.text = it.title
            applyTitleSpan(it.title!!)

            // A draft has no server post date, so the current time is reformatted from
            // yyyy-MM-dd'T'HH:mm:ss into dd-MM-yyyy hh:mm a.
            requireView().tvPostDate.text = "Posted on  " + Utils.changeDateformate(Utils.getCurrentDateTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy hh:mm a")
            var price = "Price -"
            // The label stays "Price -" when price is null, empty or parses to 0.0 (so "0" and
            // "0.00" both give "Price -"). Otherwise the user's stored currency and the raw price
            // are formatted together.
            if (!it.price.isNullOrEmpty()) {
                price = if (it.price?.toDouble() != 0.0) {
                    getString(R.string.price_rupees, NorviRex.getApp().database.currentUserCurrency, it.price)
                } else {
                    "Price -"
                }
            }

            requireView().tvPrice.text = price
            // Newlines become <br> so line breaks survive in HTML. Base64-encoding the page and
            // passing "base64" lets WebView.loadData take characters such as # and % without
            // percent-escaping them.
            requireView().tvDescription.loadData(Base64.encodeToString(it.description!!.trim().replace("\n", "<br>").toByteArray(), Base64.DEFAULT), "text/html; charset=UTF-8", "base64"
            )

            // cityIds is comma-separated, so "3,7" becomes two City entries appended to cityList,
            // and the label becomes the first name plus " +1 more".
            val list = it.cityIds?.split(",")
            requireView().tvCity.text = formatCityLabel(buildCityList(list))
            requireView().rvCities.visibility = View.VISIBLE
        }

        // A real seller id (not -1) fills the panel from the draft's seller and returns early,
        // which skips the current-user fallback below.
        sellerOrJobUserInfo?.let {
            if (it.sellerOrJobUserId != -1) {

                requireView().tvPostByName.text = it.name
                requireView().tvLocation.text = it.cityName
                if (Utils.isEmptyString(it.profilePhoto)) {
                    requireView().imgPostByIcon.setImageResource(R.drawable.ic_placeholder_player)

                    requireView().tvViewProfile.visibility = View.GONE

                } else {
                    // The image folder is the brand logo folder when isBrandSeller is 1, otherwise
                    // the user-profile folder when isUserProfilePhoto is 1, otherwise the seller
                    // folder.
                    Utils.setImageFromUrl(activity, it.profilePhoto, requireView().imgPostByIcon, false, false, -1, false, null, "m", if (it.isBrandSeller == 1) {
                        "market_brand_logo/"
                    } else if (it.isUserProfilePhoto == 1) "user_profile/" else "marketplace_seller/")
                    requireView().tvViewProfile.visibility = View.GONE

                }
                return
            }

        }


        // Fallback to the logged-in user, with the city looked up by id. With no current user
        // these fields keep their layout values.
        NorviRex.getApp().currentUser?.run {
            requireView().tvPostByName.text = name
            requireView().tvLocation.text = NorviRex.getApp().database.getCityFromId(cityId)

            if (Utils.isEmptyString(profilePhoto)) {
                requireView().imgPostByIcon.setImageResource(R.drawable.ic_placeholder_player)

            } else {
                Utils.setImageFromUrl(activity, profilePhoto, requireView().imgPostByIcon, false, false, -1, false, null, "m", "user_profile/")
            }
        }
        requireView().tvViewProfile.visibility = View.GONE
    }

    /**
     * Shows the title only while the bar is fully collapsed. verticalOffset goes negative as the
     * bar collapses, so with a range of 400, an offset of -400 sums to 0 and sets the title.
     * isShow makes the reset to " " happen once per expansion instead of on every scroll callback.
     */
    private fun setupCollapsingToolbar() {
        requireView().appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            internal var scrollRange = -1
            internal var isShow = false
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The scroll range is read once, on the first callback, and then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                if (scrollRange + verticalOffset == 0) {
                    requireView().collapsingToolbar.title = titleSpannable
                    // The typeface is loaded from assets again each time the collapsed state is
                    // reached.
                    val font = Typeface.createFromAsset(activity?.assets, getString(R.string.font_roboto_slab_regular))
                    requireView().collapsingToolbar.setCollapsedTitleTypeface(font)


                    isShow = true
                } else if (isShow) {
                    requireView().collapsingToolbar.title = " "
                    isShow = false
                }
            }
        })
    }

    /**
     * An empty title leaves titleSpannable as it was, which is null if no title was ever applied.
     * A non-empty title gets one font span over its whole length.
     */
    private fun applyTitleSpan(title: String) {
        if (!Utils.isEmptyString(title)) {

            titleSpannable = SpannableString(title)
            titleSpannable?.setSpan(TypefaceSpan(requireActivity(), getString(R.string.font_roboto_slab_regular)), 0, titleSpannable!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Shares the pager's first child view as an image. Before API 23 there are no runtime
     * permissions, so it shares at once; otherwise it shares if storage write is granted, or else
     * shows an explanation whose action button requests the permission with code 102.
     */
    private fun checkStoragePermissionAndShare() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shareBitmap((requireView().pagerImages.getChildAt(0)))
        } else {
            if (ContextCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                shareBitmap((requireView().pagerImages.getChildAt(0)))
            } else {
                Utils.showNewPermission(requireActivity(), R.drawable.files_graphic, getString(R.string.permission_title), getString(R.string.file_permission_msg), getString(R.string.im_ok), getString(R.string.not_now), View.OnClickListener {
                    when (it.id) {
                        R.id.btnAction -> {
                            // Code 102 is matched in onRequestPermissionsResult, which retries the
                            // share.
                            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
                        }
                    }

                }, false)
            }
        }
    }


    /**
     * Confirmation dialog; only the action button starts copyPost, and cancel simply closes it.
     */
    private fun showCopyPostDialog(postId: Int) {
        Utils.showAlertNew(requireActivity(), getString(R.string.copy_post), getString(R.string.copy_post_msg), "", true, 3, getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), View.OnClickListener {

            when (it.id) {
                R.id.btnAction -> {

                    copyPost(postId)
                }
            }

        }, false)
    }


    /**
     * Confirmation before markPostAsSold; only the action button proceeds.
     */
    private fun showMarkSoldDialog() {
        Utils.showAlertNew(requireActivity(), getString(R.string.btn_mark_as_sold), getString(R.string.mark_sold_post_msg), "", true, 3, getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), View.OnClickListener {

            when (it.id) {
                R.id.btnAction -> {

                    markPostAsSold()
                }
            }

        }, false)
    }

    /**
     * On confirm, the draft is turned into a published post (isDraft 0, isPublish 1) with the
     * user's currency and then submitted. Because isDraft is now 0, uploadNextMedia later goes to
     * verifySellerPayment instead of the category screen.
     */
    private fun showPublishDialog() {
        Utils.showAlertNew(requireActivity(), getString(R.string.publish_ad), getString(R.string.publish_post_msg), "", true, 3, getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), View.OnClickListener {

            when (it.id) {
                R.id.btnAction -> {
                    addMarketPlaceDateRequestKt!!.apply {
                        this.isDraft = 0
                        this.isPublish = 1
                        this.currencySymbol = NorviRex.getApp().database.currentUserCurrency
                        submitPost()
                        // The analytics call is wrapped so a logging failure cannot stop the
                        // submit that has already started.
                        try {
                            FirebaseHelper.getInstance(requireActivity()).logEvent("market_add_post_confirmation_click")
                        }catch (e: java.lang.Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }

        }, false)
    }

    /**
     * Confirmation before deletePost; only the action button proceeds.
     */
    private fun showDeleteDialog() {
        Utils.showAlertNew(activity, getString(R.string.delete), getString(R.string.delete_active_post_msg), "", true, 1, getString(R.string.btn_delete), getString(R.string.btn_cancel), View.OnClickListener {

            when (it.id) {
                R.id.btnAction -> {

                    deletePost()
                }
            }

        }, false)
    }

    /**
     * Uploads one local file as a multipart part tied to marketPlaceId. Progress is shown again
     * only when a dialog object exists but is no longer showing. On error and on success alike,
     * the queue head is removed and the chain continues, so a failed file is skipped rather than
     * retried.
     */
    private fun uploadMedia(path: String, marketPlaceId: Int) {
        val file = File(path)
        val part = ProgressRequestBody.createMultipartBodyPart(file, null)
        if (dialog != null) {
            if (!dialog!!.isShowing) {
                dialog = Utils.showProgress(requireActivity(), true)
            }
        }

        // The access token is sent only for non-guest users; the remaining optional fields are
        // passed as null.
        ApiCallManager.enqueue("upload_media", NorviRex.apiClient.uploadMedia(Utils.udid(requireActivity()), if (!NorviRex.getApp().isGuestUser) NorviRex.getApp().currentUser!!.accessToken else null, null, null, null, null, null, null, null,
                null, null, marketPlaceId, null, null, part
        ), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    if (uploadMediaList!!.size > 0)
                        uploadMediaList!!.removeAt(0)
                    uploadNextMedia(marketPlaceId)
                    return
                }
                val jsonObject = baseResponse!!.data as JsonObject
                Logger.d("JSON $jsonObject")

                baseResponse.jsonObject
                if (uploadMediaList!!.size > 0)
                    uploadMediaList!!.removeAt(0)

                uploadNextMedia(marketPlaceId)
            }
        })
    }

    /**
     * Sends the draft as an update in edit mode and as a new post otherwise. The reply supplies
     * the active and payment flags and the seller id. In edit mode the post id is taken from the
     * request, otherwise from the reply. The media upload chain then starts from a fresh copy of
     * selectedMediaList.
     */
    private fun submitPost() {
        dialog = Utils.showProgress(requireActivity(), true)

        Logger.d("addMarketPlacePostRequest $addMarketPlaceDateRequestKt")
        val call = if (isEditMode) {
            NorviRex.apiClient.updateMarketPlacePost(Utils.udid(requireActivity()), NorviRex.getApp().accessToken, addMarketPlaceDateRequestKt)
        } else {
            NorviRex.apiClient.addMarketPlacePost(Utils.udid(requireActivity()), NorviRex.getApp().accessToken, addMarketPlaceDateRequestKt)
        }

        ApiCallManager.enqueue("getAddMarketPlacePost", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {

                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("addMarketPlacePost err $err")
                    activity?.showBottomErrorBar(err.message)
                    return
                }

                Utils.hideProgress(dialog)

                try {
                    val jsonObject = baseResponse!!.jsonObject
                    Logger.d("addMarketPlacePost $jsonObject")
                    isActivePost = jsonObject.optBoolean("is_active_flag")
                    // In edit mode the request's own marketPlaceId is used and must be non-null.
                    marketPlaceId = if (isEditMode) addMarketPlaceDateRequestKt?.marketPlaceId!! else jsonObject.optInt("market_place_id")
                    isPaymentRequired = jsonObject.optBoolean("is_payment_flag")
                    // optInt yields 0 when seller_id is missing, so the -1 fallback below applies
                    // only if sellerId is somehow null.
                    sellerId = jsonObject.optInt("seller_id")
                    if (!NorviRex.getApp().isGuestUser) {
                        val user: User = NorviRex.getApp().currentUser!!
                        user.sellerId = sellerId ?: -1
                        // The updated user is stored again through loginUser, so the saved session
                        // carries the new seller id.
                        NorviRex.getApp().loginUser(user.toJson())
                    }

                    // The queue is cleared before refilling, so media left over from an earlier
                    // attempt are not uploaded twice.
                    uploadMediaList?.clear()
                    uploadMediaList?.addAll(selectedMediaList!!)
                    uploadNextMedia(marketPlaceId!!)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })

    }


    /**
     * Wires every button. The bottom buttons dispatch on their current label text, compared
     * case-insensitively against string resources.
     */
    private fun setClickListeners() {
        requireView().tvCity.setOnClickListener {
            cityList?.apply {
                // Only more than one city expands the list; with zero or one city a tap does
                // nothing.
                if (cityList!!.size > 1) {
                    requireView().rvCities.visibility = View.VISIBLE
                    requireView().rvCities.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

                    val locationsAdapter = LocationsAdapterKt(R.layout.raw_city, cityList!!)
                    locationsAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN)
                    requireView().rvCities.adapter = locationsAdapter
                    requireView().cvCity.visibility = View.GONE
                }

            }
        }

        // With the Edit label, a local draft is saved as a draft through submitPost, while a
        // server post opens the category editor. The Delete label confirms a delete. The Share
        // label builds a link from the id and title and opens the share sheet.
        requireView().btnNegative.setOnClickListener {
            if (requireView().btnNegative.text.toString().equals(getString(R.string.edit_post), true)) {
                if (isLocalDraft) {
                    addMarketPlaceDateRequestKt!!.apply {
                        this.isDraft = 1
                        this.isPublish = 0
                        val marketPlaceData = marketPlaceDetails?.marketPlaceData
                        // The flags set just above are overwritten here. Editing an active server
                        // post keeps the server's own isDraft and isPublish; every other case is
                        // saved as draft 1 and publish 0.
                        if (isEditMode && marketPlaceData != null && marketPlaceData.isActive == 1) {
                            this.isDraft = marketPlaceData.isDraft
                            this.isPublish = marketPlaceData.isPublish
                        } else {
                            this.isDraft = 1
                            this.isPublish = 0
                        }
                    }
                    submitPost()

                    try {
                        FirebaseHelper.getInstance(requireActivity()).logEvent("market_add_post_editad_click")
                    }catch (e: java.lang.Exception){
                        e.printStackTrace()
                    }
                } else {
                    val intent = Intent(activity, ActivityChooseCategoryKt::class.java)
                    intent.putExtra("market_place_id", marketPlaceId)
                    intent.putExtra("is_tournament_edit", true)
                    startActivityForResult(intent, requestCodeEdit)
                    Utils.activityChangeAnimationSlide(activity, true)
                }

            } else if (requireView().btnNegative.text.toString().equals(getString(R.string.delete_post), true)) {
                showDeleteDialog()
            } else if (requireView().btnNegative.text.toString().equals(getString(R.string.share), true)) {
                // Spaces become hyphens across the whole string, so post 12 titled "Red Bat" gives
                // a path ending in "12/Red-Bat".
                shareText = "https://marketplace.example/market-place/$marketPlaceId/${marketPlaceDetails?.marketPlaceData?.title}".replace(" ", "-")
                checkStoragePermissionAndShare()
                logCardAction("Detailed Share")
            }
        }
        // Publish confirms a local draft, or sends a server post to the payment check when its
        // seller info is loaded. Sold only warns. Mark as sold and Copy ask for confirmation. Any
        // other label (Buy now or the server's custom button name) contacts the seller.
        requireView().btnPositive.setOnClickListener {
            if (requireView().btnPositive.text.toString().equals(getString(R.string.publish), true)) {
                if (isLocalDraft) {
                    try {
                        FirebaseHelper.getInstance(requireActivity()).logEvent("market_add_post_publish_click")
                    }catch (e: java.lang.Exception){
                        e.printStackTrace()
                    }
                    showPublishDialog()
                } else {
                    marketPlaceDetails?.sellerOrJobUserInfo?.let { verifySellerPayment(it.sellerOrJobUserId, marketPlaceId) }
                }

            } else if (requireView().btnPositive.text.toString().equals(getString(R.string.sold), true)){
                activity?.showBottomWarningBar("", getString(R.string.sold_out_msg))
            } else if (requireView().btnPositive.text.toString().equals(getString(R.string.btn_mark_as_sold), true)) {
                showMarkSoldDialog()
            } else if (requireView().btnPositive.text.toString().equals(getString(R.string.copy_post), true)) {
                // A null id is sent as -1.
                showCopyPostDialog(marketPlaceId ?: -1)
            } else {

                // contactType, compared case-insensitively, picks the contact channel: call,
                // WhatsApp, in-app chat, email or website.
                if (marketPlaceDetails?.marketPlaceData?.contactType!!.equals("CALL_ME", true)) {
                    logCardAction("Detailed CTA")
                    try {
                        // ACTION_DIAL opens the dialer with country code and mobile prefilled but
                        // does not place the call; if no activity can handle it, the catch shows
                        // the not-supported bar.
                        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${marketPlaceDetails?.marketPlaceData?.countryCode}${marketPlaceDetails?.marketPlaceData?.mobile}"))
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(callIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        activity?.showBottomErrorBar(getString(R.string.error_device_not_supported))
                    }

                } else if (marketPlaceDetails?.marketPlaceData?.contactType!!.equals("WHATSAPP_ME", true)) {
                    // Guests get a message with only the seller's name; logged-in users get one
                    // with the seller's name and their own name.
                    val shareText = if (NorviRex.getApp().isGuestUser) {
                        getString(R.string.market_contact_text_guest, marketPlaceDetails?.sellerOrJobUserInfo?.name)
                    } else {
                        getString(R.string.market_contact_text, marketPlaceDetails?.sellerOrJobUserInfo?.name, NorviRex.getApp().currentUser?.name)
                    }

                    // The phone number is the country code concatenated directly with the mobile
                    // number.
                    Utils.startShareWhatsAppStatus(activity, shareText, marketPlaceDetails?.marketPlaceData?.countryCode + marketPlaceDetails?.marketPlaceData?.mobile)
                    logCardAction("Detailed CTA")

                } else if (marketPlaceDetails?.marketPlaceData?.contactType!!.equals("CHAT", true)) {
                    val shareText = if (NorviRex.getApp().isGuestUser) {
                        getString(R.string.market_contact_text_guest, marketPlaceDetails?.sellerOrJobUserInfo?.name)
                    } else {
                        getString(R.string.market_contact_text, marketPlaceDetails?.sellerOrJobUserInfo?.name, NorviRex.getApp().currentUser?.name)
                    }
                    // Opens a chat with the seller's user id and the prefilled message; the source
                    // extra marks where the chat came from.
                    val intent = Intent(requireActivity(), ChatActivity::class.java)
                    intent.putExtra("playerId", marketPlaceDetails?.sellerOrJobUserInfo?.userId)
                    intent.putExtra("extra_message", shareText)
                    intent.putExtra("isFromSource", "market_post_detail")

                    startActivity(intent)
                    logCardAction("Detailed CTA")
                } else if (marketPlaceDetails?.marketPlaceData?.contactType!!.equals("EMAIL_ME", true)) {
                    logCardAction("Detailed CTA")
                    try {
                        activity?.run {
                            // The message/rfc822 type limits the chooser to email apps; a missing
                            // address is sent as an empty string.
                            ShareCompat.IntentBuilder.from(this).setType("message/rfc822").addEmailTo(marketPlaceDetails?.marketPlaceData?.email
                                    ?: "").setSubject(marketPlaceDetails?.marketPlaceData?.title).setText(if (NorviRex.getApp().isGuestUser) {
                                getString(R.string.market_contact_text_guest, marketPlaceDetails?.sellerOrJobUserInfo?.name)
                            } else {
                                getString(R.string.market_contact_text, marketPlaceDetails?.sellerOrJobUserInfo?.name, NorviRex.getApp().currentUser?.name)
                            }).setChooserTitle("Email").startChooser()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else if (marketPlaceDetails?.marketPlaceData?.contactType!!.equals("WEBSITE", true)) {
                    logCardAction("Detailed CTA")
                    // Opens only when the URL is non-empty. The host activity must be
                    // MarketMultiplePostActivityKt for this cast to succeed.
                    if (!Utils.isEmptyString(marketPlaceDetails?.marketPlaceData?.websiteUrl)) {
                        (activity as MarketMultiplePostActivityKt).openDefaultAppBrowser(marketPlaceDetails?.marketPlaceData?.websiteUrl)
                    }
                }

            }
        }
        // Opens the seller's public profile by sellerOrJobUserId.
        requireView().tvViewProfile.setOnClickListener {

            var intent = Intent(requireActivity(), SellerProfileForBuyerActivityKt::class.java)
            intent.putExtra("seller_id", marketPlaceDetails?.sellerOrJobUserInfo?.sellerOrJobUserId)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out)

        }
        // Builds the same link as the Share label path but does not log the analytics event.
        requireView().btnShare.setOnClickListener {
            shareText = "https://marketplace.example/market-place/$marketPlaceId/${marketPlaceDetails?.marketPlaceData?.title}".replace(" ", "-")

            checkStoragePermissionAndShare()

        }

        // A market-post item opens another detail activity for that post's id, and a learn-more
        // item opens the info screen. Items of any other type are ignored.
        requireView().rvRelatedAds.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val data = adapter.data[position] as RecentMarketPlaceAdsData?
                if (data?.itemType == RecentMarketPlaceAdsData.TYPE_MARKET_POST) {
                    val intent = Intent(activity, MarketPlacePostDetailActivity::class.java)
                    intent.putExtra("market_place_id", data.marketPlaceAds!!.marketPlaceId)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(activity, true)
                } else if (data?.itemType == RecentMarketPlaceAdsData.TYPE_LEARN_MORE) {
                    val intent = Intent(activity, ActivityWhatsInMarketKt::class.java)

                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(activity, true)
                }
            }
        })
    }

    /**
     * Only inflates the layout. All view access goes through requireView(), so setup waits until
     * onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.activity_post_details, container, false)


    /**
     * Prepares icons, the horizontal related-ads row with start-gravity snapping, a blank
     * collapsing title and the description WebView. The bottom bar stays hidden until content is
     * bound. It then either binds the local draft or starts the server load.
     */
    private fun setupViews() {

        requireView().tvLocation.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.ic_location_16, requireActivity()), null, null, null)
        requireView().tvCity.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.ic_location_white_18, requireActivity()), null, null, null)

        requireView().rvRelatedAds.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        requireView().rvRelatedAds.onFlingListener = null  //when using SnapHelper, the RecyclerView should not have an OnFlingListener. We need to remove the listener.

        // Snaps each fling so the nearest item aligns with the start edge.
        GravitySnapHelper(Gravity.START, false).attachToRecyclerView(requireView().rvRelatedAds)

        requireView().collapsingToolbar.title = " "
        requireView().layBottom.visibility = View.GONE
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        requireView().tvDescription.settings.builtInZoomControls = true;
        requireView().tvDescription.settings.displayZoomControls = false
        requireView().tvDescription.setScrollbarFadingEnabled(true)
        requireView().tvDescription.isHorizontalScrollBarEnabled = false;

        requireView().toolbar.setNavigationIcon(R.drawable.ic_back_arrow_white)

        requireView().toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        if (isLocalDraft) {
            bindLocalDraft()
        } else {
            loadPostDetails()
        }

    }

    /**
     * Renders the given view into an ARGB_8888 bitmap of its current size and opens the share
     * sheet with that image and shareText. A null view gives a null bitmap, and the sheet still
     * opens. A view not yet laid out (zero width or height) makes createBitmap throw; the catch
     * then skips the sheet.
     */
    fun shareBitmap(shareImageView: View?) {
        var bitmap: Bitmap? = null
        try {
            if (shareImageView != null) {
                // Create a bitmap of the same size as the image view
                bitmap = Bitmap.createBitmap(shareImageView!!.getWidth(), shareImageView.getHeight(),
                        Bitmap.Config.ARGB_8888)
                // Creates the canvas with this bitmap
                bitmap?.let {
                    val canvas = Canvas(it)
                    // Draws the image view on the canvas
                    shareImageView.draw(canvas)
                }
            }
            val bottomSheetFragment = ShareBottomSheetFragment.newInstance(bitmap)
            val args = Bundle()
            args.putString("extra_share_type", "image/*")
            args.putString("dialog_title", "Share via")
            args.putString("extra_share_text", shareText)
            args.putBoolean("extra_is_share", true)
            args.putString("extra_share_content_type", "Ground share")
            bottomSheetFragment.arguments = args
            bottomSheetFragment.show(fragmentManager!!, bottomSheetFragment.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    companion object {
        /**
         * Sets only the id field and leaves isLocalDraft false, so setupViews fetches the post
         * from the server.
         */
        fun newInstance(marketPlaceId: Int?): MarketPlacePostDetailFragmentKt {
            val f = MarketPlacePostDetailFragmentKt()
            f.marketPlaceId = marketPlaceId
            return f
        }
    }


    /**
     * Only RESULT_OK is handled. An edit result marks the post changed and reloads it; if the
     * returned extras say is_market_place is true, the data is passed up and the host finishes. A
     * plan-selection result always passes the data up and finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeEdit) {
                isPostChanged = true
                loadPostDetails()
                if (data != null && data.hasExtra("is_market_place")) {
                    val bundle = data.extras
                    if (bundle != null) {
                        if (bundle.getBoolean("is_market_place")) {
                            activity?.setResult(Activity.RESULT_OK, data)
                            activity?.finish()
                        }
                    }

                }
            } else if (requestCode == requestCodePlanSelect) {
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            }
        }
    }

    /**
     * Called from the toolbar home item and from the payment snack bar. A changed post reports a
     * plain OK; otherwise a blocked draft reports OK with is_ad_draft; otherwise no result is set.
     * The host then finishes with a slide.
     */
    fun onBackPressed() {
        if (isPostChanged) {
            activity?.setResult(Activity.RESULT_OK)
        } else if (isAdDraft) {
            val intent = Intent()
            intent.putExtra("is_ad_draft", true)
            activity?.setResult(Activity.RESULT_OK, intent)
        }

        Utils.finishActivitySlide(requireActivity())
    }

    /**
     * Here the share text is the server's shareMessage rather than the link that the button
     * handlers build.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivShare -> {
                shareText = marketPlaceDetails?.marketPlaceData?.shareMessage
                checkStoragePermissionAndShare()
            }
        }
    }


    /**
     * Home triggers the result-setting back path, but super is still called afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The grant is re-checked with checkSelfPermission instead of reading grantResults; a denial
     * shows an error bar. Other request codes go only to super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        println("requestCode $requestCode")
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                shareBitmap(requireView().pagerImages.getChildAt(0))
            } else {
                activity?.showBottomErrorBar(getString(R.string.permission_not_granted))
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Restarts the detail load only when onStop interrupted it, then clears the flag so the reload
     * happens once.
     */
    override fun onStart() {
        super.onStart()
        if (isDetailsCancelled) {
            isDetailsCancelled = false
            loadPostDetails()
        }
    }

    /**
     * Records whether a detail load was in flight before cancelling it, so onStart knows to repeat
     * it. Example: leaving during loading sets isDetailsCancelled to true, and returning reloads.
     * The other tags cancel in-flight sold, upload, delete and activate calls.
     */
    override fun onStop() {
        isDetailsCancelled = isDetailsLoading
        ApiCallManager.cancelCall("get_shop_detail")
        ApiCallManager.cancelCall("markPostAsSold")
        ApiCallManager.cancelCall("upload_media")
        ApiCallManager.cancelCall("removeMarketPlacePost")
        ApiCallManager.cancelCall("activeMarketPlace")
        super.onStop()
    }

    /**
     * Content binding and any server load start before the click listeners are attached; the load
     * callbacks run later, asynchronously.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        setupCollapsingToolbar()
        setClickListeners()
    }

 

    /**
     * Switches between the empty-state view and the main layout. msg is used only when the empty
     * view is shown; its image is made INVISIBLE, so its space is kept, and the detail text is
     * hidden.
     */
    fun emptyViewVisibility(isVisible: Boolean, msg: String) {
        if (!isVisible) {
            requireView().viewEmpty.visibility = View.GONE
            requireView().layCoordinate.visibility = View.VISIBLE

        } else {
            requireView().viewEmpty.visibility = View.VISIBLE
            requireView().layCoordinate.visibility = View.GONE
            requireView().ivImage.visibility = View.INVISIBLE
            requireView().tvTitle.text = msg
            requireView().tvDetail.visibility = View.GONE
        }

    }

    /**
     * Fetches the post by id and binds it. An error shows both a bar and the empty state with the
     * message, and a missing JSON object shows the no-data message. Any exception while binding is
     * caught, which can leave the screen partly filled.
     */
    private fun loadPostDetails() {

        requireView().progressBar.visibility = View.VISIBLE
        emptyViewVisibility(false, "")
        isDetailsLoading = true
        ApiCallManager.enqueue("get_shop_detail", NorviRex.apiClient.getMarketPlacePostDetails(Utils.udid(activity), NorviRex.getApp().accessToken, marketPlaceId!!), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                // The flag is cleared before the isAdded check, so a reply that arrives after
                // detaching still counts as finished for onStop.
                isDetailsLoading = false
                if (!isAdded) return
                requireView().progressBar.visibility = View.GONE

                if (err != null) {
                    Logger.d("getMarketPlacePostDetails $err")
                    activity?.showBottomErrorBar(err.message)
                    emptyViewVisibility(true, err.message)

                    return
                }

                Logger.d("getMarketPlacePostDetails $baseResponse")
                val jsonObject = baseResponse!!.jsonObject

                emptyViewVisibility(false, "")
                if (jsonObject != null) {
                    try {
                        marketPlaceDetails = Gson().fromJson(jsonObject.toString(), MarketPlaceDetailsData::class.java)
                        marketPlaceDetails?.marketPlaceData?.let {
                            requireView().tvPostTitle.text = it.title
                            applyTitleSpan(it.title!!)

                            // The server date is reformatted from yyyy-MM-dd'T'HH:mm:ss to
                            // dd-MM-yyyy hh:mm a.
                            requireView().tvPostDate.text = "Posted on  " + Utils.changeDateformate(it.postedDate, "yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy hh:mm a")
                            var price = "Price -"
                            if (!it.price.isNullOrEmpty()) {
                                price = if (it.price?.toDouble() != 0.0) {
                                    // Unlike the draft path, the price uses the currency symbol
                                    // the server sent with the post.
                                    getString(R.string.price_rupees, it.currencySymbol, it.price)
                                } else {
                                    "Price -"
                                }
                            }
                            requireView().tvPrice.text = price
                            requireView().tvDescription.loadData(Base64.encodeToString(it.description!!.trim().replace("\n", "<br>").toByteArray(), Base64.DEFAULT), "text/html; charset=UTF-8", "base64")

                            // Parsed as (totalView ?: 0) > 0, so a null or zero count leaves the
                            // views label hidden.
                            if (it.totalView ?: 0 > 0) {
                                requireView().tvTotalViews.visibility = View.VISIBLE
                                requireView().tvTotalViews.text = it.totalView.toString()
                                requireView().tvTotalViews.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.setVectorForPreLollipop(R.drawable.ic_view_eye, activity), null, null, null)
                            }

                        }

                        marketPlaceDetails?.sellerOrJobUserInfo?.let {

                            requireView().tvPostByName.text = it.name
                            requireView().tvLocation.text = it.cityName
                            if (Utils.isEmptyString(it.profilePhoto)) {
                                requireView().imgPostByIcon.setImageResource(R.drawable.ic_placeholder_player)


                            } else {
                                Utils.setImageFromUrl(activity, it.profilePhoto, requireView().imgPostByIcon, false, false, -1, false, null, "m", if (it.isBrandSeller == 1) {
                                    "market_brand_logo/"
                                } else if (it.isUserProfilePhoto == 1) "user_profile/" else "marketplace_seller/")

                            }

                        }

                        // Three cases. A viewer who is not the seller gets the seller panel, a buy
                        // or custom button (or Sold) and Share, plus related posts. The seller
                        // gets a share icon and owner actions. With no logged-in user or missing
                        // data, the screen is treated like a non-seller's view.
                        val userId = NorviRex.getApp().currentUser
                        if (marketPlaceDetails?.marketPlaceData != null && marketPlaceDetails?.sellerOrJobUserInfo != null && userId != null) {
                            val sellerUserId = marketPlaceDetails?.sellerOrJobUserInfo?.userId

                            if (userId?.userId!! != sellerUserId) {
                                requireView().imgSellerProfileDivider.visibility = View.VISIBLE
                                requireView().rtlSellerProfile.visibility = View.VISIBLE

                                requireView().tvViewProfile.visibility = if (marketPlaceDetails?.marketPlaceData?.isBrandPost == 1) View.GONE else View.VISIBLE
                                requireView().tvPostByName.setMaxEms(8)
                                // Any isAvailable value other than 0, including null, counts as
                                // available.
                                if (marketPlaceDetails?.marketPlaceData?.isAvailable != 0) {
                                    requireView().btnPositive.text = if (marketPlaceDetails?.marketPlaceData?.actionButtonName.isNullOrBlank()) getString(R.string.btn_buy_now) else marketPlaceDetails?.marketPlaceData?.actionButtonName
                                } else {
                                    requireView().btnPositive.text = getString(R.string.sold)
                                }

                                requireView().btnNegative.text = getString(R.string.share)

                                loadRelatedPosts(marketPlaceDetails?.marketPlaceData?.marketPlaceBrandId)
                            } else {
                                requireView().btnShare.visibility = View.VISIBLE
                                requireView().tvPostTitle.maxEms = 10
                                requireView().imgSellerProfileDivider.visibility = View.GONE
                                requireView().rtlSellerProfile.visibility = View.GONE
                                // For the owner, Mark as sold appears only when the post is
                                // available, active and published; an isAvailable of 0 switches
                                // the buttons to Copy and Delete. Any other state leaves the
                                // labels unchanged.
                                if (marketPlaceDetails?.marketPlaceData?.isAvailable != 0) {
                                    if (marketPlaceDetails?.marketPlaceData?.isAvailable == 1 && marketPlaceDetails?.marketPlaceData?.isActive == 1 && marketPlaceDetails?.marketPlaceData?.isPublish == 1) {
                                        requireView().btnPositive.text = getString(R.string.btn_mark_as_sold)
                                    }
                                } else {
                                    requireView().btnPositive.text = getString(R.string.copy_post)
                                    requireView().btnNegative.text = getString(R.string.delete_post)
                                }
                            }

                        } else {
                            requireView().imgSellerProfileDivider.visibility = View.VISIBLE
                            requireView().rtlSellerProfile.visibility = View.VISIBLE
                            requireView().tvViewProfile.visibility = if (marketPlaceDetails?.marketPlaceData?.isBrandPost == 1) View.GONE else View.VISIBLE
                            requireView().tvPostByName.setMaxEms(8)
                            if (marketPlaceDetails?.marketPlaceData?.isAvailable == 0) {
                                requireView().btnPositive.text = getString(R.string.sold)
                            } else {
                                requireView().btnPositive.text = if (marketPlaceDetails?.marketPlaceData?.actionButtonName.isNullOrBlank()) getString(R.string.btn_buy_now) else marketPlaceDetails?.marketPlaceData?.actionButtonName
                            }
                            requireView().btnNegative.text = getString(R.string.share)
                            loadRelatedPosts(marketPlaceDetails?.marketPlaceData?.marketPlaceBrandId)

                        }

                        requireView().layBottom.visibility = View.VISIBLE
                        requireView().tvNote.visibility = View.VISIBLE
                        // Only a non-empty city list replaces cityList and the label; for example,
                        // three cities give the first name plus " +2 more".
                        marketPlaceDetails?.cities?.apply {
                            if (this!!.isNotEmpty()) {
                                cityList = this.toMutableList()
                                requireView().tvCity.text = formatCityLabel(cityList)
                                requireView().rvCities.visibility = View.VISIBLE
                            }
                        }
                        // With no media, the pager is hidden and a default image is shown instead.
                        if (!marketPlaceDetails?.marketPlaceMedia.isNullOrEmpty()) {
                            imagePagerAdapter = ImagePagerAdapter(activity, marketPlaceDetails?.marketPlaceMedia)
                            imagePagerAdapter?.bucket = "marketplace/"
                            requireView().pagerImages.adapter = imagePagerAdapter
                            requireView().indicator.attachToPager(requireView().pagerImages)
                            requireView().pagerImages.setClipToPadding(false)

                        } else {
                            requireView().ivDefault.visibility = View.VISIBLE
                            requireView().pagerImages.visibility = View.GONE
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    emptyViewVisibility(true, getString(R.string.no_data))

                }

            }
        })
    }

    /**
     * Loads ads related to this post, with a null brand id sent as -1. An error hides the section.
     * An empty array leaves the section's visibility unchanged.
     */
    private fun loadRelatedPosts(brandId: Int?) {
        ApiCallManager.enqueue("getRelatedPosts", NorviRex.apiClient.getRelatedPosts(Utils.udid(activity), NorviRex.getApp().accessToken, marketPlaceId!!, brandId
                ?: -1), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (!isAdded) return
                // Hides the main spinner again in case the detail load left it visible.
                requireView().progressBar.visibility = View.GONE

                if (err != null) {
                    Logger.d("getRelatedPosts $err")
                    requireView().rtlRelatedAds.visibility = View.GONE


                    return
                }

                Logger.d("getRelatedPosts $baseResponse")
                val jsonArray = baseResponse!!.jsonArray
                if (jsonArray != null && jsonArray.length() > 0) {

                    requireView().rtlRelatedAds.visibility = View.VISIBLE

                    marketPlaceAdsList.clear()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        val data = RecentMarketPlaceAdsData(jsonObject)
                        // Items whose type is 0 are left out of the row.
                        if (data.itemType != 0) {
                            marketPlaceAdsList.add(data)
                        }
                    }

                    val marketAdsAdapter = MarketAdsAdapter(requireActivity(), marketPlaceAdsList)
                    requireView().rvRelatedAds.adapter = marketAdsAdapter

                }


            }
        })
    }

    /**
     * Any null or -1 id returns before any progress is shown. If payment is needed, it opens plan
     * selection. If not, an active post is activated, and an inactive one just reports OK and
     * finishes. Both no-payment paths set the user property IS_POST_DRAFT to "0".
     */
    private fun verifySellerPayment(sellerId: Int?, marketPlaceId: Int?) {
        if (sellerId == null || sellerId == -1 || marketPlaceId == null || marketPlaceId == -1) return

        dialog = Utils.showProgress(requireActivity(), true)
        ApiCallManager.enqueue("checkSellerPayment", NorviRex.apiClient.checkSellerPayment(Utils.udid(requireActivity()), NorviRex.getApp().accessToken, sellerId, marketPlaceId!!), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("err $err")
                    // For this code the post is treated as a blocked draft, and the snack bar's OK
                    // goes back through onBackPressed with the draft flag set. Any other error
                    // shows a plain error bar.
                    if (err.code == 75044) {
                        isAdDraft = true
                        Utils.showSnackBar(activity, Flashbar.Gravity.BOTTOM, 0, "", err.message, 1, false, getString(R.string.btn_ok).uppercase(Locale.getDefault()), object : Flashbar.OnActionTapListener {
                            override fun onActionTapped(bar: Flashbar) {
                                bar.dismiss()
                                onBackPressed()
                            }
                        }, "", null)
                    } else
                        activity?.showBottomErrorBar(err.message)
                    return
                }
                Utils.hideProgress(dialog)

                try {
                    val jsonObject = baseResponse!!.jsonObject
                    Logger.d("checkSellerPayment $jsonObject")

                    isActivePost = jsonObject.optBoolean("is_active_flag")
                    isPaymentRequired = jsonObject.optBoolean("is_payment_flag")
                    if (isPaymentRequired) {
                        val intent = Intent(activity, ActivityChooseMarketPlacePlan::class.java)
                        intent.putExtra("market_place_id", marketPlaceId)
                        // The plan id comes from the draft request and is null when there is no
                        // draft request.
                        intent.putExtra("extra_plan_id", addMarketPlaceDateRequestKt?.planId)
                        intent.putExtra("seller_id", sellerId)
                        startActivityForResult(intent, requestCodePlanSelect)
                        Utils.activityChangeAnimationSlide(activity, true)

                    } else {
                        if (isActivePost)
                        {
                            FirebaseHelper.getInstance(activity).setUserProperty("IS_POST_DRAFT", "0")
                            activateMarketPlace(marketPlaceId)
                        }
                        else {
                            FirebaseHelper.getInstance(activity).setUserProperty("IS_POST_DRAFT", "0")
                            activity?.setResult(Activity.RESULT_OK)
                            activity?.finish()
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Drives the upload chain. Each call handles the queue head, and uploadMedia's callback calls
     * back in. Example: [remote URL, local path, remote URL] drops the first, uploads the second,
     * then drops the third and finishes. An empty queue ends the chain, and a null queue only
     * hides progress.
     */
    private fun uploadNextMedia(marketPlaceId: Int) {
        if (uploadMediaList != null && uploadMediaList?.size == 0) {
            Utils.hideProgress(dialog)
            // A draft goes to the category editor under requestCodePlanSelect, so its OK result
            // finishes this screen too. A non-draft goes to the payment check with the seller id
            // from submitPost.
            val isDraft = addMarketPlaceDateRequestKt != null && addMarketPlaceDateRequestKt?.isDraft == 1
            if (isDraft) {
                val intent = Intent(activity, ActivityChooseCategoryKt::class.java)
                intent.putExtra("market_place_id", marketPlaceId)
                intent.putExtra("is_tournament_edit", true)
                startActivityForResult(intent, requestCodePlanSelect)
                Utils.activityChangeAnimationSlide(activity, false)

                FirebaseHelper.getInstance(activity).setUserProperty("IS_POST_DRAFT", "1")
            } else {
                verifySellerPayment(sellerId, marketPlaceId)

            }
            return
        }


        if (uploadMediaList != null && uploadMediaList!!.size > 0) {
            val media = uploadMediaList!![0]
            val path = media.mediaUrl
            // Paths containing "http" are already on the server and are skipped; only local paths
            // are uploaded.
            if (path != null && !path.contains("http")) {
                uploadMedia(path, marketPlaceId)
            } else {
                uploadMediaList!!.removeAt(0)
                uploadNextMedia(marketPlaceId)
            }
        } else {
            Utils.hideProgress(dialog)
        }
    }

    /**
     * Asks the server to duplicate the post, then runs the plan or category step on the new id. A
     * reply without market_place_id yields 0 from optInt.
     */
    private fun copyPost(marketPlaceId: Int) {
        val call = NorviRex.apiClient.copyMarketPost(Utils.udid(requireActivity()), NorviRex.getApp().accessToken, marketPlaceId)
        dialog = Utils.showProgress(requireActivity(), true)
        ApiCallManager.enqueue("copyMarketPost", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    activity?.showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                Logger.d("copyMarketPost $baseResponse")
                val object_ = baseResponse!!.jsonObject
                if (object_ != null) {
                    openPlanOrCategory(object_.optInt("market_place_id"))
                }
                Utils.hideProgress(dialog)
            }

        })
    }

    /**
     * A null id returns before any dialog is shown. On success the host gets RESULT_OK and is
     * finished with a slide after the toast.
     */
    private fun deletePost() {
        if (marketPlaceId == null) return
        val call = NorviRex.apiClient.removeMarketPlacePost(Utils.udid(requireActivity()), NorviRex.getApp().accessToken, marketPlaceId!!)
        dialog = Utils.showProgress(requireActivity(), true)
        ApiCallManager.enqueue("removeMarketPlacePost", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    activity?.showBottomErrorBar("", err.message)
                    Utils.hideProgress(dialog)
                    return
                }

                val data = baseResponse!!.data
                Logger.d("removeMarketPlacePost $data")

                activity?.setResult(Activity.RESULT_OK)

                Utils.showToast(activity, getString(R.string.post_delete_successfully), 2, false)
                Utils.finishActivitySlide(activity)
                Utils.hideProgress(dialog)
            }
        })
    }


    /**
     * Logs a card action with the post's id, title, view count, seller and city names. Null
     * numbers are logged as the string "null". A null cities list makes the !! throw inside the
     * try, so the event is skipped.
     */
    private fun logCardAction(actionType: String) {
        try {
            FirebaseHelper.getInstance(activity).logEvent("market_feed_card_action",
                    "actionType", actionType,
                    "cardId", marketPlaceDetails?.marketPlaceData?.marketPlaceId.toString(),
                    "cardTitle", marketPlaceDetails?.marketPlaceData?.title,
                    "TotalViews", marketPlaceDetails?.marketPlaceData?.totalView.toString(),
                    "sellerID", marketPlaceDetails?.marketPlaceData?.sellerId.toString(),
                    "locations", joinCityNames(marketPlaceDetails?.marketPlaceData?.cities!!))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Joins the names with commas, so [A, B, C] gives "A,B,C". A blank first name adds nothing, so
     * the next name starts the string without a leading comma.
     */
    private fun joinCityNames(cities: List<City>): String {
        var locations = ""
        for (i in cities.indices) {
            locations += if (locations.isBlank()) {
                cities[i].cityName.toString()
            } else {
                "," + cities[i].cityName
            }

        }
        return locations
    }

    /**
     * Appends parsed ids and their looked-up names to the shared cityList and returns that same
     * list, so each call adds to what earlier calls left there. Null or empty input returns
     * cityList unchanged.
     */
    private fun buildCityList(list: List<String>?): List<City>? {

        if (list != null && list.isNotEmpty()) {
            for (i in list.indices) {
                val city = City()
                city.pkCityId = list[i].toInt()
                city.cityName = NorviRex.getApp()?.database?.getCityFromId(list[i].toInt())
                cityList!!.add(city)
            }
        }

        return cityList
    }

    /**
     * Null or empty input gives "". Otherwise the label is the first city's name plus a count of
     * the rest, so [A, B, C] gives "A +2 more" and [A] gives just "A".
     */
    private fun formatCityLabel(mCityList: List<City>?): String {
        if (mCityList.isNullOrEmpty()) {
            return ""
        }

        val label = StringBuilder()
        val count = mCityList.size

        label.append(mCityList[0].cityName)
        if (count > 1) {
            label.append(" +").append(count - 1).append(" more")
        }

        return label.toString()
    }
}
