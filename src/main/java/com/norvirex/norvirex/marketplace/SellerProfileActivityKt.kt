/*
 * Shows the signed-in user's marketplace seller profile and lets them manage it. The header, my
 * posts, saved posts and brand ad banner sections are filled from a profile request made with
 * userId. Callbacks put the result in profileModel, which the bind and update methods then read.
 * The profile photo changes through a chain: permission check, then picker, then cropper, then
 * upload. Each post or banner has a popup menu whose actions call the API and then reload the
 * profile or the list. Child screens are started for a result, and onActivityResult uses the
 * request code to choose what to reload. onStop cancels every pending call by the tag it was
 * enqueued under.
 */
package com.norvirex.norvirex.marketplace

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.View

import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.checkMarketCountryEnable
import com.norvirex.android.util.checkSellerPayment
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.DevicesFragment
import com.norvirex.norvirex.insights.GoProActivityKt
import com.norvirex.norvirex.insights.InsightsHistoryActivityKt
import com.norvirex.norvirex.insights.PlayerInsighsActivity
import com.norvirex.norvirex.marketplace.adapter.BrandAdsAdapter
import com.norvirex.norvirex.marketplace.adapter.PostAdapter
import com.norvirex.norvirex.marketplace.model.MarketBrandAdModel
import com.norvirex.norvirex.marketplace.model.MarketPlaceProfileModel
import com.norvirex.norvirex.marketplace.model.Post
import com.norvirex.norvirex.model.Device
import com.norvirex.norvirex.model.User
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import java.io.File

import kotlinx.android.synthetic.main.activity_market_place_profile.*

class SellerProfileActivityKt : BaseActivity(), OnPhotoSelect {
    // Request codes for the child screens and permission prompts, which onActivityResult and
    // onRequestPermissionsResult branch on. requestCodePostList is shared by post detail, "see
    // all", and the plan or category screens, so a RESULT_OK from any of them reloads the whole
    // profile. requestCodeRefreshPost is handled exactly like requestCodePostList.
    private val requestCodePermissions = 2
    private val requestCodeEditProfile = 1
    internal val requestCodePostList = 3
    private val requestCodeAdBanner = 6
    private val requestCodeSavedPostList = 5
    internal val requestCodeRefreshPost = 4
    // Used for the camera permission prompt. onRequestPermissionsResult has no branch for 23, so
    // that result goes to imageFileSelector.
    private val requestCodeCamera = 23
    // Set to true by checkStoragePermissions or by a granted CAMERA result. Nothing in this class
    // sets it back to false. onRequestPermissionsResult uses it to decide whether to open the
    // picker.
    internal var cameraGranted: Boolean = false
    private var imageFileSelector: ImageFileSelector? = null
    private var imageCropper: ImageCropper? = null
    // Holds the picked image from picker success until onCropResult clears it.
    private var mCurrentSelectFile: File? = null
    // Path of the cropped image. It is reset to null before each new pick, and uploadProfilePhoto
    // needs it to be non-null.
    private var photoPath: String? = null
    // Filled in setupToolbar from the current user and left at 0 when no user is signed in. It is
    // sent as the user parameter of the profile request.
    private var userId: Int = 0
    // Built by setTitleSpan from the seller name. It becomes the toolbar title only while the app
    // bar is collapsed.
    private var titleSpannable: SpannableString? = null
    internal var user: User? = null
    // Copied from the "pro_from_tag" intent extra. It stays empty when the extra is absent.
    var tagForEvent: String = ""
    internal var progress: Int = 0
    // Progress dialog shared by the saved-post, remove and copy calls. Starting one of these calls
    // replaces the reference held by an earlier one.
    internal var dialog: Dialog? = null
    internal var devices: List<Device>? = null
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    // The latest seller profile, replaced by the profile callback and by the edit-profile result.
    // Most actions read the seller id, brand id or lists from it, and they tolerate null through
    // safe calls.
    internal var profileModel: MarketPlaceProfileModel? = null
    private var myPostAdapter: PostAdapter? = null
    private var savedPostAdapter: PostAdapter? = null
    private var brandAdsAdapter: BrandAdsAdapter? = null
    // Cleared and refilled by loadSavedPosts. savedPostAdapter is first built on this same list,
    // and later refreshes pass it to setNewData again.
    internal var savedPostDataSet = arrayListOf<Post>()

    // Set by the share menu item. They are read later by shareMarketPlacePost, which can run after
    // the storage permission round trip with code 102.
    private var shareLink: String? = ""
    private var shareTitle: String? = ""
    // setupToolbar runs first so that userId is set before loadProfile uses it. The image selector
    // is created even when offline, because onRestoreInstanceState, onSaveInstanceState and
    // onActivityResult dereference it with !!.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_place_profile)
        setupToolbar()
        // Offline, the no-internet layout is shown instead of the scroll view, and its retry
        // button calls loadProfile.
        if (!Utils.isNetworkAvailable(this))
            loadNoInternetConnectionView(com.norvirex.stpl.R.id.layoutNoInternet, com.norvirex.stpl.R.id.nestedScrollView) {
                onRetryClick(it)
            }
        else
            loadProfile()
        // Turns off the lists' own nested scrolling so they scroll together with the enclosing
        // nestedScrollView.
        rvMyPost.isNestedScrollingEnabled = false
        rvMyAdBannerPost.isNestedScrollingEnabled = false
        setupClickListeners()
        setupImageSelector()
    }

    fun onResumeRefresh() {

    }

    // Wires the photo chain. A picked file is handed to the cropper, and the cropper's result goes
    // to onCropResult.
    private fun setupImageSelector() {
        imageFileSelector = ImageFileSelector(this)
        imageFileSelector!!.setCallback(object : ImageFileSelector.Callback {
            // A non-empty path is cropped to a square 800 by 800 output. An empty path is reported
            // the same way as a selector error.
            override fun onSuccess(file: String) {
                if (!Utils.isEmptyString(file)) {
                    mCurrentSelectFile = File(file)
                    Logger.e("mCurrentSelectFile ", "- $mCurrentSelectFile")
                    imageCropper!!.setOutPut(800, 800)
                    imageCropper!!.setOutPutAspect(1, 1)
                    imageCropper!!.setScale(true)
                    imageCropper!!.cropImage(mCurrentSelectFile)
                } else {
                    showBottomErrorBar(this@SellerProfileActivityKt, "select image file error")
                }
            }

            override fun onError() {
                showBottomErrorBar(this@SellerProfileActivityKt, "select image file error")
            }

        })

        // The cropper is created after the selector callback is registered. This is fine because
        // that callback only touches imageCropper later, when a pick completes.
        imageCropper = ImageCropper(this)
        imageCropper!!.setCallback { result, inputFile, outputFile, uri ->
            onCropResult(result, inputFile, outputFile, uri)
        }
    }

    // On success with a non-empty uri, the cropped path is stored, the upload starts, and the
    // image is previewed straight away without waiting for the upload result. The two illegal-file
    // results show an error bar. Any other result shows nothing.
    private fun onCropResult(result: ImageCropper.CropperResult?, inputFile: File?, outputFile: File?, uri: Uri?) {

        mCurrentSelectFile = null

        if (result == ImageCropper.CropperResult.success) {
            if (uri != null && !Utils.isEmptyString(uri.toString())) {
                photoPath = uri.path
                uploadProfilePhoto()
                Utils.setImageFromUri(
                    this,
                    uri,
                    imgPlayer,
                    true,
                    true
                )
            }
        } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
            showBottomErrorBar(this, "input file error")
        } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
            showBottomErrorBar(this, "output file error")
        }
    }

    // Forwards saved state to the selector and cropper so a pick or crop in progress survives the
    // activity being recreated.
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imageFileSelector!!.onRestoreInstanceState(savedInstanceState)
        imageCropper!!.onRestoreInstanceState(savedInstanceState)
    }

    // Pairs with onRestoreInstanceState. Both helpers must already exist, which onCreate ensures.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageFileSelector!!.onSaveInstanceState(outState)
        imageCropper!!.onSaveInstanceState(outState)
    }

    private fun setupClickListeners() {
        // Puts the location icon at the start of the location text.
        tvLocation.setCompoundDrawablesRelativeWithIntrinsicBounds(
            Utils.setVectorForPreLollipop(R.drawable.ic_location_16, this), null, null, null
        )

        tvEditProfile.setOnClickListener {
            onEditProfileClick(it)
        }

        tvCompletedProfile.setOnClickListener { onCompletedProfileClick(it) }

        btnStartSelling.setOnClickListener {
            onStartSellingClick(it)
        }

        // Touch listener for the my-posts list. It reads items from myPostAdapter, so it only
        // responds once updateMyPostSection has created that adapter.
        rvMyPost.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A post that is neither a draft (isDraft 1) nor inactive (isActive 0) opens its
                // detail screen. A draft or inactive post instead goes through the payment and
                // plan check in openChoosePlan.
                val item = myPostAdapter!!.data[position] as Post?
                if (item?.isDraft() != 1 && item?.isActive() != 0) {
                    val intent = Intent(this@SellerProfileActivityKt, MarketPlacePostDetailActivity::class.java)
                    intent.putExtra("market_place_id", item?.getMarketPlaceId())
                    startActivityForResult(intent, requestCodePostList)
                    Utils.activityChangeAnimationSlide(this@SellerProfileActivityKt, true)
                } else {
                    openChoosePlan(item?.getMarketPlaceId())

                }
            }

            // Only the row's menu icon opens a popup. isMyPost is true, so owner actions are
            // offered.
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.imgMenu) {
                    val model = myPostAdapter!!.data[position] as Post?
                    showPostMenu(view, model, position, true)
                }
            }
        })

        // Saved posts always open detail, without the draft or active check. They use
        // requestCodePostList, so returning with RESULT_OK reloads the profile.
        rvMySavedPost.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = savedPostAdapter!!.data[position] as Post?
                val intent = Intent(this@SellerProfileActivityKt, MarketPlacePostDetailActivity::class.java)
                intent.putExtra("market_place_id", item?.getMarketPlaceId())
                startActivityForResult(intent, requestCodePostList)
                Utils.activityChangeAnimationSlide(this@SellerProfileActivityKt, true)
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.imgMenu) {
                    // isMyPost is false, so the menu offers unsave and share instead of owner
                    // actions.
                    val model = savedPostAdapter!!.data[position] as Post?
                    showPostMenu(view, model, position, false)
                }
            }
        })

        // Opens the full seller post list. See onMyPostSeeAllClick.
        tvMyPostSeeAll.setOnClickListener {
            onMyPostSeeAllClick(it)
        }

        tvSavedPostSeeAll.setOnClickListener {
            onSavedPostSeeAllClick(it)
        }

        // Both "become seller" and "start selling" go through the marketplace country check and
        // differ only in the flag they pass.
        btnBecomeSeller.setOnClickListener {
            onBecomeSellerClick(it)
        }

        btnMyInsights.setOnClickListener {
            onMyInsightsClick(it)
        }

        btnHistory.setOnClickListener {
            onHistoryClick(it)
        }

        // The camera icon and the photo itself do the same thing: both start the profile photo
        // change for an existing seller.
        ivCamera.setOnClickListener {
            onCameraIconClick(it)
        }

        imgPlayer.setOnClickListener {
            onProfilePhotoClick(it)
        }

        btnRenew.setOnClickListener {
            onRenewClick(it)
        }

        // The string resource holds HTML markup, so it is rendered through Html.fromHtml rather
        // than set directly.
        tvWeeklyReport.text = Html.fromHtml(getString(R.string.title_weekly_report))

        tvWeeklyReport.setOnClickListener {
            onWeeklyReportClick(it)
        }

        btnAdBanner.setOnClickListener {
            onAdBannerClick(it)
        }

        // Delegates to the ad banner button so both entry points share one launch path.
        tvMyAdBannerAdd.setOnClickListener {
            onAddAdBannerClick(it)
        }

        // Touch listener for the ad banner list. A tap opens the banner editor for that ad under
        // the profile's brand id.
        rvMyAdBannerPost.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The safe cast gives null for a missing adapter or an item of another type, and
                // such a tap is ignored.
                val item = brandAdsAdapter?.data?.get(position) as? MarketBrandAdModel
                if (item != null) {
                    val intent = Intent(this@SellerProfileActivityKt, PostBrandAdBannerActivityKt::class.java)
                    intent.putExtra("market_place_brand_id", profileModel?.getMarketPlaceBrandId())
                    intent.putExtra("market_place_brand_ad_id", item.getMarketBrandAdId())
                    intent.putExtra("is_tournament_edit", true)
                    startActivityForResult(intent, requestCodeAdBanner)
                    Utils.activityChangeAnimationSlide(this@SellerProfileActivityKt, true)
                }
            }

            // The menu icon opens the edit and delete popup. Unlike the tap handler, this path
            // force-unwraps the view and uses a nullable cast.
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.imgMenu) {
                    val model = brandAdsAdapter?.data?.get(position) as MarketBrandAdModel?
                    showAdBannerMenu(view, model, position)
                }
            }

        })
    }

    private fun onRetryClick(view: View) {
        loadProfile()
    }

    private fun onHistoryClick(view: View) {
        startActivity(Intent(this, InsightsHistoryActivityKt::class.java))
        Utils.activityChangeAnimationSlide(this, true)
    }

    // Insights open only when the current user exists and getIsValidDevice returns 1. Otherwise
    // the devices dialog is shown, and only if the activity is not already finishing.
    private fun onMyInsightsClick(view: View) {
        val user = NorviRex.getApp().currentUser
        if (user != null && user.getIsValidDevice() == 1) {
            val playerInsightsIntent = Intent(this, PlayerInsighsActivity::class.java)
            playerInsightsIntent.putExtra("playerId", user.getUserId())
            startActivity(playerInsightsIntent)
            Utils.activityChangeAnimationSlide(this, true)
        } else {
            if (!isFinishing) {
                val addDeviceFrag = DevicesFragment.newInstance()
                addDeviceFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                addDeviceFrag.isCancelable = true
                addDeviceFrag.show(supportFragmentManager, "fragment_alert")
            }
        }
    }

    private fun onBecomeSellerClick(view: View) {
        checkMarketplaceCountry(false)
    }

    // Opens the saved list under requestCodeSavedPostList. Returning with RESULT_OK reloads only
    // the saved posts, not the whole profile.
    private fun onSavedPostSeeAllClick(view: View) {
        val intent = Intent(this, ActivityPostListKt::class.java)
        intent.putExtra("extra_list_type", "SAVED_POST")
        intent.putExtra("seller_id", profileModel?.getSellerId())
        startActivityForResult(intent, requestCodeSavedPostList)
        overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out)
    }

    // Opens the seller's own post list under requestCodePostList. Returning with RESULT_OK reloads
    // the full profile.
    private fun onMyPostSeeAllClick(view: View) {
        val intent = Intent(this, ActivityPostListKt::class.java)
        intent.putExtra("extra_list_type", "SELLER")
        intent.putExtra("seller_id", profileModel?.getSellerId())
        startActivityForResult(intent, requestCodePostList)
        overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out)
    }

    // Acts only when the profile has a seller id greater than 0. For example, a null id or an id
    // of 0 makes the tap do nothing.
    private fun onCameraIconClick(view: View) {
        val profileModel = profileModel
        if (profileModel?.getSellerId() != null && profileModel.getSellerId()!! > 0) {
            photoPath = null
            pickProfilePhotoIfPermitted()
        }
    }

    // Passes the current profileModel to the edit screen. On RESULT_OK, the updated model comes
    // back under the same "seller_info" key.
    private fun onCompletedProfileClick(view: View) {
        val intent = Intent(this, EditSellerProfileActivityKt::class.java)
        intent.putExtra("seller_info", profileModel)
        startActivityForResult(intent, requestCodeEditProfile)
        overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out)
    }

    private fun onStartSellingClick(view: View) {
        checkMarketplaceCountry(true)
    }

    private fun onAdBannerClick(view: View) {
        val intent = Intent(this, PostBrandAdBannerActivityKt::class.java)
        intent.putExtra("market_place_brand_id", profileModel?.getMarketPlaceBrandId())
        startActivityForResult(intent, requestCodeAdBanner)
        Utils.activityChangeAnimationSlide(this, true)
    }

    private fun onWeeklyReportClick(view: View) {
        startActivity(Intent(this, WeeklyReportActivityKt::class.java))
        Utils.activityChangeAnimationSlide(this, true)
    }

    private fun onAddAdBannerClick(view: View) {
        btnAdBanner.callOnClick()
    }

    private fun onRenewClick(view: View) {
        startActivity(Intent(this, GoProActivityKt::class.java))
        Utils.activityChangeAnimationSlide(this, true)
    }

    // Same guard and flow as onCameraIconClick.
    private fun onProfilePhotoClick(view: View) {
        val profileModel = profileModel
        if (profileModel?.getSellerId() != null && profileModel.getSellerId()!! > 0) {
            photoPath = null
            pickProfilePhotoIfPermitted()
        }
    }

    private fun onEditProfileClick(view: View) {
        val intent = Intent(this, EditSellerProfileActivityKt::class.java)
        intent.putExtra("seller_info", profileModel)
        startActivityForResult(intent, requestCodeEditProfile)
        overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out)
    }

    // Sets up the action bar with an up arrow and no shadow, reads userId, and reads the event
    // tag. The collapsing title starts as a single space, and onAppBarOffsetChanged swaps in the
    // seller name only when the bar collapses.
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0F
        if (NorviRex.getApp().getCurrentUser() != null)
            userId = NorviRex.getApp().getCurrentUser()!!.getUserId()

        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = " "

        if (intent.hasExtra("pro_from_tag")) {
            tagForEvent = intent.extras?.getString("pro_from_tag") ?: ""
        }
    }

    // The name appears in the collapsed toolbar only after this listener has been registered.
    fun setupAppBarListener() {
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset -> onAppBarOffsetChanged(appBarLayout, verticalOffset) })
    }

    // The bar counts as collapsed once the offset reaches the scroll range minus the toolbar
    // height. For example, with a range of 500 and a toolbar of 150 the threshold is -350: at -400
    // the name is shown, and at -200 the title goes back to a space. The typeface is loaded from
    // assets on every offset change that counts as collapsed.
    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (verticalOffset <= -appBarLayout.totalScrollRange + toolbar.height) {
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = titleSpannable
            val khandFont = Typeface.createFromAsset(assets, getString(R.string.font_roboto_slab_regular))
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).setCollapsedTitleTypeface(khandFont)
        } else {
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = " "
        }
    }

    // Shows a progress dialog and hands it to MarketPlaceProfileCallback together with this
    // activity. It sends the device id, access token, userId and the country id stored in the
    // local database. The call uses the tag "getMarketPlaceProfileDetails", which onStop cancels.
    private fun loadProfile() {
        val progress = Utils.showProgress(this, true)
        val call = NorviRex.apiClient.getMarketPlaceProfileDetails(Utils.udid(this),
            NorviRex.getApp().accessToken,
            userId, NorviRex.getApp().database.getCurrentUserCountryId()
        )
        ApiCallManager.enqueue(
            "getMarketPlaceProfileDetails", call,
            MarketPlaceProfileCallback(progress, this)
        )
    }

    // A non-empty ad list builds the adapter on first use and replaces its data later. A null or
    // empty list shows the "no banners" layout. The add link appears only when the seller
    // setting's display flag equals 1.
    fun updateAdBannerSection() {
        if (profileModel != null && profileModel?.getBrandAds() != null && profileModel?.getBrandAds()!!.isNotEmpty()) {
            if (brandAdsAdapter == null) {
                rvMyAdBannerPost.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                brandAdsAdapter = BrandAdsAdapter(R.layout.raw_brand_ad_item, profileModel?.getBrandAds()!!)
                rvMyAdBannerPost.adapter = brandAdsAdapter
                rvMyAdBannerPost.visibility = View.VISIBLE
                lnrNoAdBanner.visibility = View.GONE
            } else {
                rvMyAdBannerPost.visibility = View.VISIBLE
                lnrNoAdBanner.visibility = View.GONE
                brandAdsAdapter?.setNewData(profileModel?.getBrandAds()!!)
            }
            tvMyAdBannerAdd.visibility =
                if (profileModel?.getSellerSetting()?.isDisplayAdBannerAddButton() == 1) View.VISIBLE else View.GONE
        } else {
            rvMyAdBannerPost.visibility = View.GONE
            tvMyAdBannerAdd.visibility = View.GONE
            lnrNoAdBanner.visibility = View.VISIBLE
        }
    }

    // Requires a non-null profileModel and a non-null name, because both are force-unwrapped. An
    // empty email or website is shown as "-". The photo URL prefix depends on isUserProfilePhoto:
    // 1 selects the user profile folder, and any other value selects the seller folder.
    internal fun bindProfileData() {
        val marketPlaceProfileModel = profileModel!!
        title = marketPlaceProfileModel.getName()
        tvPlayerName.text = marketPlaceProfileModel.getName()
        tvLocation.text = marketPlaceProfileModel.getCityName()
        tvMobileNumber.text = marketPlaceProfileModel.getMobile()
        tvEmail.text = if (Utils.isEmptyString(marketPlaceProfileModel.getEmail())) "-" else marketPlaceProfileModel.getEmail()
        tvWebsite.text =
            if (!Utils.isEmptyString(marketPlaceProfileModel.getWebsite())) marketPlaceProfileModel.getWebsite() else "-"
        setTitleSpan(marketPlaceProfileModel.getName()!!)
        if (Utils.isEmptyString(marketPlaceProfileModel.getProfilePhoto())) {
            imgPlayer.setImageResource(R.drawable.ic_placeholder_player)
        } else {
            Utils.setImageFromUrl(
                this, marketPlaceProfileModel.getProfilePhoto(), imgPlayer, false,
                false, -1, false, null, "m",
                if (marketPlaceProfileModel.isUserProfilePhoto() == 1
                ) "user_profile/" else "marketplace_seller/"
            )
        }
    }

    // Requires photoPath to be set, which onCropResult does just before calling this. Of the many
    // optional upload fields, only the seller id and the multipart image are sent. A guest sends a
    // null token. The call is tagged "upload_media" so onStop can cancel it.
    private fun uploadProfilePhoto() {
        val imageFile = File(photoPath!!)
        val imageBody = ProgressRequestBody.createMultipartBodyPart(imageFile, null)
        val progress = Utils.showProgress(this, true)

        val apiCall = NorviRex.apiClient.uploadMedia(
            Utils.udid(this),
            if (NorviRex.getApp().isGuestUser) null else NorviRex.getApp().currentUser!!.getAccessToken(),
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            profileModel?.getSellerId(),
            null,
            imageBody
        )
        ApiCallManager.enqueue("upload_media", apiCall, UploadPlayerProfilePicCallback(progress, this))

    }

    // Asks the server, through checkSellerPayment, whether this seller and post need payment. A
    // plan_id of 0 or an absent plan_id becomes -1. When is_payment_flag is true, the plan screen
    // opens with the seller id; otherwise the category screen opens. Both use requestCodePostList,
    // so a RESULT_OK reloads the profile. Errors from the check are not shown.
    fun openChoosePlan(marketPlaceId: Int?) {
        checkSellerPayment(this, profileModel?.getSellerId(), marketPlaceId,
            object : OnCallBackResponse {
                override fun doOnSuccess(`object`: Any?) {
                    val jsonObject = (`object` as BaseResponse).jsonObject
                    val planId = if (jsonObject.optInt("plan_id") > 0) jsonObject.optInt("plan_id") else -1

                    if (jsonObject.optBoolean("is_payment_flag")) {
                        val intent = Intent(this@SellerProfileActivityKt, ActivityChooseMarketPlacePlan::class.java)
                        intent.putExtra("market_place_id", marketPlaceId)
                        intent.putExtra("is_plan_select_mode", true)
                        intent.putExtra("is_tournament_edit", true)
                        intent.putExtra("extra_plan_id", planId)
                        intent.putExtra("seller_id", profileModel?.getSellerId())
                        startActivityForResult(intent, requestCodePostList)
                        Utils.activityChangeAnimationSlide(this@SellerProfileActivityKt, true)
                    } else {
                        val intent = Intent(this@SellerProfileActivityKt, ActivityChooseCategoryKt::class.java)
                        intent.putExtra("market_place_id", marketPlaceId)
                        intent.putExtra("is_tournament_edit", true)
                        intent.putExtra("extra_plan_id", planId)
                        startActivityForResult(intent, requestCodePostList)
                        Utils.activityChangeAnimationSlide(this@SellerProfileActivityKt, true)
                    }
                }

                override fun doOnError(error: Any?) {

                }
            })
    }

    // Hides any showcase already on screen before building a new one around the target, so two
    // overlays are never stacked by this method. A null target does nothing.
    private fun setupShowcaseView(targetView: View?) {
        if (targetView == null) return
        val showcaseListener = ShowcaseListener { id, view ->
            onShowcaseClick(targetView, id, view)
        }

        if (showcaseViewBuilder != null)
            showcaseViewBuilder?.hide()

        showcaseViewBuilder = ShowcaseViewBuilder(this, targetView)
        showcaseViewBuilder!!
            .setShowcaseShape(1).setTitle(
                Utils.getLocaleString(
                    this,
                    R.string.edit_player_title_help
                )
            )
            .setDescription(
                Utils.getLocaleString(
                    this,
                    R.string.edit_player_detail_help
                )
            )
            .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            .hasSkipButton(true).setHideOnTargetClick(targetView.id, showcaseListener)

        showcaseViewBuilder!!.show()
    }

    // Tapping the highlighted view closes the tip. Tapping the language label switches the guide
    // language and rebuilds the tip so the text is reloaded in the new language.
    private fun onShowcaseClick(targetView: View?, id: Int, view: View?) {
        if (id == targetView?.id) {
            showcaseViewBuilder!!.hide()
        } else if (id == R.id.tvShowCaseLanguage) {
            Utils.setAppGuideLanguage(this)
            showcaseViewBuilder!!.hide()
            setupShowcaseView(tvEditProfile)
        }
    }

    // Only the dialog's action button requests write storage. It uses code 102, whose result
    // continues the pending share.
    private fun onStoragePermissionResult(view: View) {
        if (view.id == com.norvirex.stpl.R.id.btnAction)
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                102
            )
    }

    // Only the action button requests the camera permission, with requestCodeCamera. That result
    // is passed on to imageFileSelector.
    private fun onCameraPermissionResult(view: View) {
        if (view.id == com.norvirex.stpl.R.id.btnAction)
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA
                ), requestCodeCamera
            )
    }

    // Opens the picker straight away only when every permission is already held. Otherwise
    // checkStoragePermissions has just asked for the missing ones, and the picker may open later
    // from onRequestPermissionsResult.
    private fun pickProfilePhotoIfPermitted() {
        var storageGranted = false
        if (checkStoragePermissions()) {
            storageGranted = true
        }

        if (storageGranted) openImagePicker()
    }

    private fun openImagePicker() {
        Utils.selectImage(this, this, false, getString(R.string.title_select_photo))
    }

    // Below API 23, the install-time permissions are taken as granted. Otherwise it lists
    // whichever of write, read and camera are missing. For example, with storage granted and
    // camera denied, the list is [CAMERA], a prompt is raised with requestCodePermissions, and
    // false is returned. As a side effect, cameraGranted is recorded when the camera is already
    // held.
    private fun checkStoragePermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionWriteStorage =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionRead =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

            val permissions = ArrayList<String>()
            if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            if (permissionRead != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA)
            } else {
                cameraGranted = true
            }

            if (permissions.isNotEmpty()) {
                requestPermissions(permissions.toTypedArray(), requestCodePermissions)
                return false
            } else {
                return true
            }
        } else {
            return true
        }
    }

    /**
     * Builds the collapsed toolbar title with the slab font
     */
    private fun setTitleSpan(title: String) {
        // The span covers the whole name, from 0 to its length, so the entire collapsed title uses
        // the slab font.
        titleSpannable = SpannableString(title)
        val customTypefaceSpan = TypefaceSpan(
            this, getString(R.string.font_roboto_slab_regular)
        )
        titleSpannable!!.setSpan(customTypefaceSpan, 0, titleSpannable!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // For requestCodePermissions, storage results are only logged. The picker opens whenever
    // cameraGranted is true, including when it was set on an earlier check. Code 102 re-reads the
    // write permission and then shares or shows an error. Every other code, including 23, goes to
    // imageFileSelector.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == requestCodePermissions) {
            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices) {
                    if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "storage granted")
                        }
                    } else if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "READ granted")
                        }
                    } else if (permissions[i] == Manifest.permission.CAMERA) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "CAMERA granted")
                            cameraGranted = true
                        }
                    }
                }
            }
            if (cameraGranted) {
                openImagePicker()
            }
        } else if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                shareMarketPlacePost()
            } else {
                showBottomErrorBar(this, getString(R.string.permission_not_granted))
            }
        } else {
            imageFileSelector!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    // The gallery and camera routes both ask the selector for a 1000-pixel image, which the
    // cropper then reduces to 800 by 800.
    override fun onGalleryClick() {
        imageFileSelector!!.setOutPutImageSize(1000, 1000)
        imageFileSelector!!.selectImage(this)
    }

    // The camera route goes through the camera permission check first, and the gallery route does
    // not.
    override fun onCameraClick() {
        checkCameraPermission()
    }

    override fun onVideoClick() {

    }

    override fun onMultiPhotoClick() {

    }

    // Only RESULT_OK is handled. A cancelled result, including one from the image selector or
    // cropper, is dropped without forwarding.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // After an edit, only the header is rebound from the returned model. The post and
            // banner lists stay as they are.
            if (requestCode == requestCodeEditProfile) {
                if (data != null && data.hasExtra("seller_info")) {
                    profileModel = data.extras?.get("seller_info") as MarketPlaceProfileModel?
                    if (profileModel != null) {
                        bindProfileData()
                    }
                }
            } else if ((requestCode == requestCodePostList) || (requestCode == requestCodeRefreshPost)) {
                loadProfile()
                if (data != null && data.hasExtra("hasAddOption")) {
                    val hasAddOption = data.extras?.getBoolean("hasAddOption")
                    if (hasAddOption == true) {
                        // The short delay lets the returning screen settle before the
                        // start-selling flow begins.
                        Handler().postDelayed({
                            clickStartSellingButton()
                        }, 100)
                    }
                }
                if (data != null && data.hasExtra("is_market_place")) {
                    val hasAddOption = data.extras?.getBoolean("is_market_place")
                    if (hasAddOption == true) {
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                }
            } else if (requestCode == requestCodeSavedPostList) {
                loadSavedPosts()
            } else if (requestCode == requestCodeAdBanner) {
                loadProfile()
            } else {
                imageFileSelector!!.onActivityResult(requestCode, resultCode, data)
                imageCropper!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun clickStartSellingButton() {
        btnStartSelling.callOnClick()
    }

    // Clears the list before the request finishes, so an error leaves the saved section showing
    // its empty state. Each array element is turned into a Post through Gson. If parsing throws,
    // the list is left partly filled and the section is not refreshed, but the progress dialog is
    // still hidden.
    internal fun loadSavedPosts() {
        val call = NorviRex.apiClient.getSavedPost(Utils.udid(this), NorviRex.getApp().accessToken)
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getSavedPost", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                savedPostDataSet.clear()

                if (err != null) {
                    Logger.d("err $err")
                    updateSavedPostSection()
                    Utils.hideProgress(dialog)
                    return
                }

                val result: Any = response!!.data
                Logger.d("getSavedPost $result")
                try {
                    val jsonArray = response.jsonArray
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val gson = Gson()
                            val model = gson.fromJson(jsonArray.optJSONObject(i).toString(), Post::class.java)
                            savedPostDataSet.add(model)
                        }
                    }
                    updateSavedPostSection()
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                Utils.hideProgress(dialog)
            }
        })
    }

    // "See all" shows only when the adapter holds exactly 3 items. For example, 2 items hide it, 3
    // show it, and 4 hide it again.
    internal fun updateSavedPostSection() {
        if (savedPostDataSet.isNotEmpty()) {
            if (savedPostAdapter == null) {
                rvMySavedPost.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
                    this, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false
                )
                savedPostAdapter = PostAdapter(R.layout.raw_post, savedPostDataSet, "SELLER", true)
                rvMySavedPost.adapter = savedPostAdapter
                rvMySavedPost.visibility = View.VISIBLE
                lnrNoSavedPost.visibility = View.GONE
            } else {
                rvMySavedPost.visibility = View.VISIBLE
                lnrNoSavedPost.visibility = View.GONE
                savedPostAdapter?.setNewData(savedPostDataSet)
            }
            tvSavedPostSeeAll.visibility =
                if (savedPostAdapter?.data?.size == 3) View.VISIBLE else View.GONE
        } else {
            rvMySavedPost.visibility = View.GONE
            tvSavedPostSeeAll.visibility = View.GONE
            lnrNoSavedPost.visibility = View.VISIBLE
        }
    }

    // Assumes that a non-null profile has a non-null post list, which is force-unwrapped. The
    // adapter is built once and then refreshed with setNewData. Its "see all" rule is the same
    // exactly-3 check used for saved posts.
    fun updateMyPostSection() {
        if (profileModel != null && profileModel!!.getMyPost()!!.isNotEmpty()) {
            if (myPostAdapter == null) {
                rvMyPost.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
                    this, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false
                )
                myPostAdapter = PostAdapter(R.layout.raw_post, profileModel?.getMyPost()!!, "SELLER", true)
                rvMyPost.adapter = myPostAdapter
                rvMyPost.visibility = View.VISIBLE
                tvMyPostSeeAll.visibility = View.VISIBLE
                lnrNoPost.visibility = View.GONE
            } else {
                rvMyPost.visibility = View.VISIBLE
                lnrNoPost.visibility = View.GONE
                myPostAdapter?.setNewData(profileModel?.getMyPost()!!)
            }
            tvMyPostSeeAll.visibility = if (myPostAdapter?.data?.size == 3) View.VISIBLE else View.GONE
        } else {
            rvMyPost.visibility = View.GONE
            tvMyPostSeeAll.visibility = View.GONE
            lnrNoPost.visibility = View.VISIBLE
        }
    }

    // The same menu resource is used for both lists, and items are switched on by state. For owned
    // posts the checks go in order: a draft, then an inactive post, gets only resume; an
    // unavailable post gets only copy; any other post gets share, edit and copy. Saved posts get
    // unsave and share, with delete hidden. A null model returns before the menu is shown.
    fun showPostMenu(anchor: View, model: Post?, position: Int, isMyPost: Boolean) {
        val popupMenu = PopupMenu(this, anchor)
        if (model == null) return
        popupMenu.menuInflater.inflate(R.menu.draft_post_menu, popupMenu.menu)
        if (isMyPost) {
            if (model.isDraft() == 1) {
                popupMenu.menu.findItem(R.id.action_resume).isVisible = true
            } else if (model.isActive() == 0) {
                popupMenu.menu.findItem(R.id.action_resume).isVisible = true
            } else if (model.isAvailable() == 0) {
                popupMenu.menu.findItem(R.id.action_copy).isVisible = true
            } else {
                popupMenu.menu.findItem(R.id.action_share).isVisible = true
                popupMenu.menu.findItem(R.id.action_edit).isVisible = true
                popupMenu.menu.findItem(R.id.action_copy).isVisible = true
            }
        } else {
            popupMenu.menu.findItem(R.id.action_unsave_post).isVisible = true
            popupMenu.menu.findItem(R.id.action_share).isVisible = true
            popupMenu.menu.findItem(R.id.action_delete).isVisible = false
        }
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                // Edit and resume both reopen the post through the payment and plan check.
                R.id.action_edit, R.id.action_resume -> {
                    openChoosePlan(model.getMarketPlaceId())
                }
                R.id.action_delete -> {
                    confirmDeletePost(model, position)
                }
                R.id.action_unsave_post -> {
                    // Guests only get a login warning. Unsaving needs an account.
                    if (NorviRex.getApp().isGuestUser) {
                        showBottomWarningBar(this, getString(R.string.please_login_msg))
                    } else {
                        unsavePost(model, position, anchor)
                    }
                }
                R.id.action_share -> {
                    // Stages the link and title for shareMarketPlacePost. The share itself may
                    // wait for the storage permission.
                    shareLink = "https://app.example/market-place/" + model.getMarketPlaceId() + "/" + model.getTitle()
                    shareTitle = model.getTitle()
                    checkSharePermission()
                }
                R.id.action_copy -> {
                    // A missing marketplace id is sent as -1.
                    confirmCopyPost(model.getMarketPlaceId() ?: -1)
                }
            }
            true
        }
        popupMenu.show()
    }

    // Both items are turned on for every banner. Edit opens the banner editor under
    // requestCodeAdBanner, so a RESULT_OK reloads the profile.
    fun showAdBannerMenu(anchor: View, model: MarketBrandAdModel?, position: Int) {
        val popupMenu = PopupMenu(this, anchor)
        if (model == null) return
        popupMenu.menuInflater.inflate(R.menu.draft_post_menu, popupMenu.menu)
        popupMenu.menu.findItem(R.id.action_edit).isVisible = true
        popupMenu.menu.findItem(R.id.action_delete).isVisible = true
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_delete -> {
                    confirmRemoveAdBanner(model, position)
                }
                R.id.action_edit -> {
                    val intent = Intent(this, PostBrandAdBannerActivityKt::class.java)
                    intent.putExtra("market_place_brand_id", profileModel?.getMarketPlaceBrandId())
                    intent.putExtra("market_place_brand_ad_id", model.getMarketBrandAdId())
                    intent.putExtra("is_tournament_edit", true)
                    startActivityForResult(intent, requestCodeAdBanner)
                    Utils.activityChangeAnimationSlide(this, true)
                }
            }
            true
        }
        popupMenu.show()
    }

    // Below API 23, or with write storage already held, the post is shared at once. Otherwise an
    // explanation dialog is shown, and its action button asks for the permission with code 102.
    private fun checkSharePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shareMarketPlacePost()
        } else if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            shareMarketPlacePost()
        } else {
            Utils.showNewPermission(
                this,
                R.drawable.files_graphic,
                getString(R.string.permission_title),
                getString(R.string.file_permission_msg),
                getString(R.string.im_ok), getString(R.string.not_now), {
                    onStoragePermissionResult(it)
                }, false
            )
        }
    }

    // Fills the share text template with the staged title and link, using "" when the link is
    // empty. The sheet is opened after a 50 ms delay.
    private fun shareMarketPlacePost() {
        val shareText = getString(
            R.string.share_market_place_post, shareTitle,
            if (!Utils.isEmptyString(shareLink)) shareLink else ""
        )
        Handler().postDelayed({
            showShareSheet(shareText)
        }, 50)
    }

    // Sends the post's id, not its marketplace id, as text with the "unbookmark" action.
    // SetMarketPlaceFeedBookMarkCallback receives the list position and anchor. The call is tagged
    // "setMarketPlaceFeedLike", which is the name onStop cancels.
    private fun unsavePost(model: Post?, position: Int, anchor: View) {
        val apiCallMarkBookMark =
            NorviRex.apiClient.setMarketPlaceFeedBookMark(
                Utils.udid(this)
                , NorviRex.getApp().accessToken, model?.getId().toString(), "unbookmark"
            )
        ApiCallManager.enqueue(
            "setMarketPlaceFeedLike",
            apiCallMarkBookMark,
            SetMarketPlaceFeedBookMarkCallback(position, this, anchor)
        )
    }

    // Passes the share type, dialog title, text and content labels to ShareBottomSheetFragment as
    // arguments, and shows it under the fragment's own tag.
    private fun showShareSheet(shareText: String) {
        val shareFragment = ShareBottomSheetFragment.newInstance(null)
        val args = Bundle()
        args.putString("extra_share_type", "image/*")
        args.putString("dialog_title", "Share via")
        args.putString("extra_share_text", shareText)
        args.putBoolean("extra_is_share", true)
        args.putString("extra_share_content_type", getString(R.string.market_place))
        args.putString("extra_share_content_name", getString(R.string.market_place))
        shareFragment.arguments = args
        shareFragment.show(supportFragmentManager, shareFragment.tag)
    }

    // Requires a non-null marketplace id. On success the row at position is removed from the
    // adapter's data. For example, deleting index 1 of 3 posts leaves 2 and animates the removal.
    // Deleting the last post leaves 0, which triggers a full refresh and a profile reload so the
    // empty state and counts come from the server.
    private fun removePost(model: Post?, position: Int) {
        if (model == null) return
        val call = NorviRex.apiClient.removeMarketPlacePost(Utils.udid(this), NorviRex.getApp().accessToken, model.getMarketPlaceId()!!)
        dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "removeMarketPlacePost", call, object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Logger.d("err $err")
                        val message = err.getMessage()
                        showBottomErrorBar(this@SellerProfileActivityKt, message)
                        Utils.hideProgress(dialog)
                        return
                    }

                    val result: Any = response!!.data
                    Logger.d("removeMarketPlacePost $result")
                    myPostAdapter!!.data.removeAt(position)
                    if (myPostAdapter!!.data.size > 0) {
                        myPostAdapter!!.notifyItemRemoved(position)
                    } else {
                        myPostAdapter!!.notifyDataSetChanged()
                    }

                    if (myPostAdapter!!.data.size == 0) {
                        loadProfile()
                    }

                    val result1 = response.jsonObject
                    val message = result1.optString("message")
                    showBottomSuccessBar(this@SellerProfileActivityKt, "", message)

                    Utils.hideProgress(dialog)
                }
            }
        )
    }

    // A null ad id is sent as 0. The call shares the "removeMarketPlacePost" tag with post
    // removal, so onStop cancels either one. After the local removal the profile is always
    // reloaded, and the success bar appears only when the response carries a message.
    private fun removeAdBanner(model: MarketBrandAdModel?, position: Int) {
        if (model == null) return
        val call = NorviRex.apiClient.removeMarketPlaceBrandAd(
            Utils.udid(this),
            NorviRex.getApp().accessToken, model.getMarketBrandAdId() ?: 0
        )
        dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "removeMarketPlacePost", call, object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Logger.d("err $err")
                        val message = err.getMessage()
                        showBottomErrorBar(this@SellerProfileActivityKt, message)
                        Utils.hideProgress(dialog)
                        return
                    }

                    val result = response?.data
                    Logger.d("removeMarketPlacePost $result")
                    brandAdsAdapter?.data?.removeAt(position)
                    if ((brandAdsAdapter?.data?.size ?: 0) > 0) {
                        brandAdsAdapter?.notifyItemRemoved(position)
                    } else {
                        brandAdsAdapter?.notifyDataSetChanged()
                    }

                    loadProfile()
                    val result1 = response?.jsonObject
                    val message = result1?.optString("message")
                    if (message != null) {
                        showBottomSuccessBar(this@SellerProfileActivityKt, "", message)
                    }

                    Utils.hideProgress(dialog)
                }
            }
        )
    }

    // Shows a confirmation dialog. Its click handler receives the tapped view, and only the action
    // button continues.
    private fun confirmCopyPost(marketPlaceId: Int) {
        Utils.showAlertNew(this, getString(R.string.copy_post),
            getString(R.string.copy_post_msg), "", true, 3, getString(R.string.yes_i_am_sure),
            getString(R.string.btn_cancel),
            {
                onCopyPostConfirmed(marketPlaceId, it)
            }, false
        )
    }

    private fun onCopyPostConfirmed(marketPlaceId: Int, view: View) {
        if (view.id == com.norvirex.stpl.R.id.btnAction) {
            copyMarketPost(marketPlaceId)
        }
    }

    // On success, the copy's new marketplace id from the response goes through the plan flow. An
    // id missing from the response reaches openChoosePlan as 0, because optInt defaults to 0.
    private fun copyMarketPost(marketPlaceId: Int) {

        val call = NorviRex.apiClient.copyMarketPost(Utils.udid(this), NorviRex.getApp().accessToken, marketPlaceId)

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "copyMarketPost", call, object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Logger.d("err $err")
                        val message = err.getMessage()
                        showBottomErrorBar(this@SellerProfileActivityKt, message)
                        Utils.hideProgress(dialog)
                        return
                    }

                    Logger.d("copyMarketPost $response")

                    val data = response!!.jsonObject
                    if (data != null)
                        openChoosePlan(data.optInt("market_place_id"))

                    Utils.hideProgress(dialog)
                }
            }
        )

    }

    // Active posts (isActive 1) get a stronger warning text. Deletion itself happens only when the
    // action button is tapped.
    private fun confirmDeletePost(model: Post?, position: Int) {
        Utils.showAlertNew(
            this, getString(R.string.delete),
            if (model?.isActive() == 1) getString(R.string.delete_active_post_msg) else getString(R.string.delete_post_msg),
            "",
            true,
            1,
            getString(R.string.btn_delete),
            getString(R.string.btn_cancel),
            {
                onPostDeleteMenuClick(model, position, it)
            },
            false
        )
    }

    // Same dialog as post deletion, always using the plain delete message.
    private fun confirmRemoveAdBanner(model: MarketBrandAdModel?, position: Int) {
        Utils.showAlertNew(
            this, getString(R.string.delete),
            getString(R.string.delete_post_msg),
            "",
            true,
            1,
            getString(R.string.btn_delete),
            getString(R.string.btn_cancel),
            {
                onAdBannerDeleteClick(model, position, it)
            },
            false
        )
    }

    private fun onPostDeleteMenuClick(model: Post?, position: Int, view: View) {
        if (view.id == com.norvirex.stpl.R.id.btnAction) {
            removePost(model, position)
        }
    }

    private fun onAdBannerDeleteClick(model: MarketBrandAdModel?, position: Int, view: View) {
        if (view.id == com.norvirex.stpl.R.id.btnAction) {
            removeAdBanner(model, position)
        }
    }

    // Explains why the camera is needed before the system prompt. The prompt appears only if the
    // user taps the action button.
    private fun requestCameraPermission() {
        Utils.showNewPermission(
            this,
            R.drawable.camera_graphic,
            getString(R.string.permission_title),
            getString(R.string.camera_permission_msg),
            getString(R.string.im_ok), getString(R.string.not_now), {
                onCameraPermissionResult(it)
            }, false
        )
    }

    // Takes the picture directly when the camera is already held. Otherwise it shows the
    // explanation dialog first.
    internal fun checkCameraPermission() {

        // Check if the Camera permission is already available.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Camera permission has not been granted.
            requestCameraPermission()
        } else {
            // Camera permission is already available, take the picture.
            takePicture()
        }
    }

    // Uses the same 1000-pixel output size as the gallery route before cropping.
    internal fun takePicture() {
        imageFileSelector!!.setOutPutImageSize(1000, 1000)
        imageFileSelector!!.takePhoto(this)
    }

    // The flag reaches both the helper and CheckMarketplaceCountryEnableCallback, which is how
    // "start selling" (true) and "become seller" (false) lead to different follow-ups.
    private fun checkMarketplaceCountry(isForStartSelling: Boolean) {
        checkMarketCountryEnable(
            this,
            CheckMarketplaceCountryEnableCallback(
                isForStartSelling,
                this
            ), isForStartSelling        )
    }

    override fun onResume() {
        super.onResume()
        onResumeRefresh()
    }

    // A one-time tip controlled by a preference. It scrolls to the edit button and shows the
    // showcase after 1000 ms. The flag is saved right away, so the tip is not offered again even
    // if the showcase never appears.
    fun displayEditPlayerProfileHelp() {
        val preferenceUtil = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
        if (preferenceUtil!!.getBoolean("key_edit_user_profile", false)) {
            return
        }
        try {
            nestedScrollView.smoothScrollTo(0, tvEditProfile.top)

            Handler().postDelayed({

                showEditProfileHelp()
            }, 1000)
            invalidateOptionsMenu()
            val prefs = PreferenceUtil.getInstance(
                this,
                AppConstants.APP_PREF
            )
            prefs!!.putBoolean("key_edit_user_profile", true)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Points the showcase at the edit button.
    fun showEditProfileHelp() {

        if (tvEditProfile != null)
            setupShowcaseView(tvEditProfile)
    }

    // Cancels each tag that calls in this activity are enqueued under, so none of their callbacks
    // reach a stopped screen. A new call needs its tag added here to get the same treatment.
    override fun onStop() {
        ApiCallManager.cancelCall("upload_media")
        ApiCallManager.cancelCall("removeMarketPlacePost")
        ApiCallManager.cancelCall("getMarketPlaceProfileDetails")
        ApiCallManager.cancelCall("getSavedPost")
        ApiCallManager.cancelCall("setMarketPlaceFeedLike")
        ApiCallManager.cancelCall("copyMarketPost")
        super.onStop()
    }
}
