/*
 * Shows the detail screen for one cricket shop, identified by the shop id in the launching intent.
 * onCreate builds the toolbar and the three-tab pager, then fetchLocation obtains the user's
 * coordinates, either stored ones or a single location fix. loadShopDetail sends those coordinates
 * with the shop id to the API and fills the header, the contact cards, the image pager and the
 * first two tab fragments. The fields set from that response are read later by the click handlers
 * for the map, call or promote, share and partner tooltip actions. isDetailPending and
 * reloadOnStart let onStop cancel an unfinished request and onStart send it again.
 */
package com.norvirex.norvirex.booking

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import butterknife.ButterKnife

import com.norvirex.android.easylocation.EasyLocationRequestBuilder
import com.norvirex.android.easylocation.LocationBaseActivity
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.promoteServiceToMarket
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Media
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.gms.location.LocationRequest
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.cricket_shop_detail_screen.*

import java.util.ArrayList
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CricketShopDetailActivity : LocationBaseActivity(), View.OnClickListener, TabLayout.OnTabSelectedListener,
        CallDialogFragmentKt.ActionCallListener, Tooltip.Callback {
    /**
     * Holds the About, Photos and Reviews fragments in that order, so the response handler can
     * reach them as positions 0 and 1.
     */
    var adapter: CommonPagerAdapter? = null
    private var shareMessage: String? = null
    internal var imagePagerAdapter: ImagePagerAdapter? = null
    /**
     * Read from the "extra_shop_id" intent extra; it is 0 when the extra or the extras bundle is
     * missing, and it is sent to the API as the shop to load.
     */
    private var shopId = 0
    internal lateinit var name: String
    internal var reviewsFragmentKt: ReviewsFragmentKt? = null
    /**
     * The user's coordinates sent with the detail request; they stay 0.0 when no location is
     * obtained.
     */
    internal var currentLatitude = 0.0
    internal var currentLongitude = 0.0
    /**
     * The shop's own coordinates for the map link; these defaults are replaced only when the
     * response has a non-empty latitude or longitude.
     */
    internal var latitude = 23.13128
    internal var longitude = 72.5384
    internal lateinit var address: String
    internal lateinit var title: String
    private var primaryMobile: String? = null
    private var secondaryMobile: String? = null
    private var landLineNumber: String? = null
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    /**
     * Set from optInt("is_partner"), so it is 0 when the key is absent; only 1 reveals the partner
     * card.
     */
    private var isPartner: Int? = 0
    private var partnerHelpText: String? = null
    private var typeface: Typeface? = null

    /**
     * Built by applyTitleSpan and shown in the toolbar only when the app bar is fully collapsed.
     */
    private var titleSpan: SpannableString? = null
    /**
     * Filled from the response's "media" array and handed to ImagePagerAdapter.
     */
    private val mediaList: ArrayList<Media> = ArrayList()
    private var createdBy: Int? = 0
    internal var cityName: String = ""
    /**
     * True from the moment a detail request is sent until its callback runs; onStop copies it into
     * reloadOnStart.
     */
    private var isDetailPending = false
    private var reloadOnStart = false

    private fun fetchLocation() {
        //if activity called from ecosystem then use current location from shared preference
        if (intent.hasExtra("key_eco_latitude") && intent.hasExtra("key_eco_longitude")) {
            currentLatitude = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getDouble("key_eco_latitude")
            currentLongitude = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getDouble("key_eco_longitude")
            // The stored coordinates skip the location request, and the detail load is posted to
            // run 400 ms later on the main thread.
            Handler().postDelayed({ loadShopDetail() }, 400)
        } else {
            // The spinner stays up while the single fix is requested; onLocationReceived,
            // noLocationReceived and onLocationPermissionDenied all end in loadShopDetail, so the
            // detail loads with or without a fix.
            progressBar.visibility = View.VISIBLE
            val locationRequest = LocationRequest()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(5000)
                    .setFastestInterval(5000)
            requestSingleLocationFix(EasyLocationRequestBuilder()
                    .setLocationRequest(locationRequest)
                    .setFallBackToLastLocationTime(3000)
                    .build())
        }
    }

    private fun init() {
        // The expanded toolbar shows a blank title; the app bar listener swaps in titleSpan only
        // once the bar is fully collapsed.
        collapsing_toolbar.title = " "
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // At this point title still holds the "activity_title" extra, so the collapsed title is
        // available before the response arrives.
        applyTitleSpan()

        tvLocation.setOnClickListener(this)
        tvContact.setOnClickListener(this)
        tvShare.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        cardPartnerShop.setOnClickListener(this)
    }

    /**
     * Stores the fix as the request coordinates before loading, so the API receives real values
     * instead of 0.0.
     */
    override fun onLocationReceived(location: Location) {
        Logger.d("Found location ${location.latitude} ${location.longitude}")
        currentLatitude = location.latitude
        currentLongitude = location.longitude
        loadShopDetail()
    }

    override fun noLocationReceived() {
        loadShopDetail()
    }

    override fun onLocationPermissionDenied() {
        loadShopDetail()
    }

    override fun onLocationPermissionGranted() {}
    override fun onLocationProviderEnabled() {}
    override fun onLocationProviderDisabled() {}

    /**
     * Hides the content and shows the spinner, then sends the request under the tag
     * "get_shop_detail". onStop cancels the request by that tag.
     */
    private fun loadShopDetail() {
        isDetailPending = true
        lnr_main.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        emptyViewVisibility(false, "")

        val call = NorviRex.apiClient.getCricketShopDetail(Utils.udid(this), NorviRex.getApp().accessToken, shopId, currentLatitude, currentLongitude, 1)
        ApiCallManager.enqueue("get_shop_detail", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                // Cleared first, so a callback that has run is not reloaded by the next onStart.
                isDetailPending = false
                progressBar.visibility = View.GONE
                lnr_main.visibility = View.VISIBLE

                if (error != null) {
                    Logger.d("getGroundDetail $error")
                    emptyViewVisibility(true, error.message)

                    // On an error the content is hidden again after being shown above, leaving
                    // only the message in the empty view.
                    lnr_main.visibility = View.GONE
                    return
                }
                Logger.d("getGroundDetail $response")
                val data = response!!.data
                val groundJson = data as JsonObject
                emptyViewVisibility(false, "")
                try {
                    // The Gson JsonObject is re-parsed through its string form into org.json,
                    // whose opt accessors return defaults (0 or "") for missing keys instead of
                    // throwing.
                    val groundObj = JSONObject(groundJson.toString())
                    try {
                        address = groundObj.optString("address")
                        cityName = groundObj.optString("city_name")
                        createdBy = groundObj.optInt("created_by")
                        // The shop name replaces the intent title, so the map label, the collapsed
                        // title and the share and analytics text all use it from now on.
                        title = groundObj.optString("shop_name")

                        primaryMobile = groundObj.optString("primary_mobile")
                        secondaryMobile = groundObj.optString("secondary_mobile")
                        landLineNumber = groundObj.optString("land_line_no")
                        isPartner = groundObj.optInt("is_partner")
                        partnerHelpText = groundObj.optString("partner_help_text")
                        shareMessage = groundObj.optString("share_message")

                        txt_location.text = address
                        tvName.text = title
                        tvAddress.text = address

                        setRatings(groundObj)

                        if (Utils.isEmptyString(groundObj.optString("description"))) {
                            webDesc.visibility = View.GONE
                        } else {
                            val strHtml = groundObj.optString("description")
                            // The description HTML is turned into UTF-8 bytes and Base64-encoded,
                            // which matches the "base64" encoding argument that loadData receives.
                            val decodedHtml = Base64.encodeToString(strHtml.toByteArray(), Base64.DEFAULT)
                            webDesc.loadData(decodedHtml, "text/html; charset=UTF-8", "base64")
                        }

                        // An absent "total_views" key gives optString "", so the label reads "
                        // Views".
                        tvTotalViews.text = "${groundObj.optString("total_views")} Views"

                        // Both tests must pass: "2.5" shows "2.5Km", while "0" or a missing key
                        // hides the label.
                        if (!Utils.isEmptyString(groundObj.optString("distance")) && groundObj.optDouble("distance") != 0.0) {
                            tvKms.visibility = View.VISIBLE
                            tvKms.text = "${groundObj.optString("distance")}Km"
                        } else
                            tvKms.visibility = View.GONE

                        // Data reaches these fragments only if they are already added; a fragment
                        // that is not yet attached does not get this response.
                        val overviewFragment = adapter!!.getFragment(0) as OverviewFragmentKt?
                        if (overviewFragment != null && overviewFragment.isAdded) {
                            overviewFragment.setShopOverviewData(groundObj)
                        }

                        val listFragment = adapter!!.getFragment(1) as ListFragmentKt?
                        if (listFragment != null && listFragment.isAdded) {
                            listFragment.setMediaList(groundObj, "shop/")
                        }

                        // The emptiness check keeps the default coordinates when the key is
                        // absent.
                        if (!Utils.isEmptyString(groundObj.optString("latitude")))
                            latitude = groundObj.optDouble("latitude")

                        if (!Utils.isEmptyString(groundObj.optString("longitude")))
                            longitude = groundObj.optDouble("longitude")

                        // Contact cards are only made visible here and are never hidden, so a card
                        // appears for each number the response supplies.
                        if (!Utils.isEmptyString(primaryMobile)) {
                            cardPrimary.visibility = View.VISIBLE
                            tvContactPrimary.text = primaryMobile
                        }
                        if (!Utils.isEmptyString(secondaryMobile)) {
                            cardSecondary.visibility = View.VISIBLE
                            tvContactSecondary.text = secondaryMobile
                        }
                        if (!Utils.isEmptyString(landLineNumber)) {
                            cardLandLine.visibility = View.VISIBLE
                            tvContactLandLine.text = landLineNumber
                        }

                        // optJSONArray returns null when "media" is absent, and the media list is
                        // then left empty.
                        val ary: JSONArray? = groundObj.optJSONArray("media")
                        ary?.let {
                            val len: Int = it.length()
                            for (i in 0 until len) {
                                val obj = it.getJSONObject(i)
                                val media = Media(obj.optInt("media_id"), obj.optString("media_type"),
                                        obj.optString("media"), obj.optString("uploaded_by"), "", obj.optString("orientation"))
                                mediaList.add(media)
                            }
                        }

                        // Registers another offset listener, and applyTitleSpan then rebuilds the
                        // span from the shop name that was just loaded.
                        setupAppBarListener()
                        applyTitleSpan()
                        // Runs only if the Reviews tab was selected earlier and its fragment was
                        // cached by initFragment; otherwise initFragment sends this data when the
                        // tab is first chosen.
                        reviewsFragmentKt?.setAcademyRatingsData(shopId, createdBy, title, "SHOP", false)

                        if (!NorviRex.getApp().isGuestUser) {
                            // When the logged-in user created the shop, the contact button becomes
                            // a promote button, and onClick picks its branch by comparing this
                            // label.
                            if (NorviRex.getApp().currentUser?.userId == createdBy) {
                                tvContact.text = getString(R.string.btn_promote)
                                showPromoteHelp()
                            } else {
                                tvContact.text = getString(R.string.call)
                            }
                        } else {
                            tvContact.text = getString(R.string.call)
                        }

                        // With media the pager and its indicator are set up; with none, the
                        // default image replaces the pager.
                        if (mediaList.size > 0) {
                            imagePagerAdapter = ImagePagerAdapter(this@CricketShopDetailActivity, mediaList)
                            pagerImages.adapter = imagePagerAdapter
                            indicator.attachToPager(pagerImages)
                            pagerImages.clipToPadding = false
                        } else {
                            ivDefault.visibility = View.VISIBLE
                            pagerImages.visibility = View.GONE
                        }
                        if (isPartner == 1) {
                            cardPartnerShop.visibility = View.VISIBLE
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cricket_shop_detail_screen)
        ButterKnife.bind(this)
        FirebaseHelper.getInstance(this)
        // Both extras fall back to defaults when the extras bundle is null: an empty title and
        // shop id 0.
        title = intent.extras?.getString("activity_title", "") ?: ""
        shopId = intent.extras?.getInt("extra_shop_id", 0) ?: 0

        // The system bar flag and status bar color are applied only on Lollipop and later, where
        // these window APIs exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#80000000")

            app_bar_layout.transitionName = getString(R.string.activity_image_trans)
        }


        init()
        setupAppBarListener()
        typeface = Typeface.createFromAsset(assets, getString(R.string.font_sourcesans_pro_regular))
        // The adapter is created before fetchLocation runs, which matters because the response
        // handler dereferences adapter with !!.
        adapter = CommonPagerAdapter(supportFragmentManager, tabLayout.tabCount)
        adapter!!.addFragment(OverviewFragmentKt(), getString(R.string.tab_title_about))
        adapter!!.addFragment(ListFragmentKt(), getString(R.string.tab_title_photos))
        adapter!!.addFragment(ReviewsFragmentKt(), getString(R.string.tab_title_reviews))
        // A limit equal to the page count keeps all three tab fragments alive once they are
        // created, so later responses can still reach them.
        viewPager.offscreenPageLimit = adapter!!.count
        tabLayout.setupWithViewPager(viewPager)

        viewPager.adapter = adapter
        tabLayout!!.addOnTabSelectedListener(this)
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        viewPager.currentItem = 0

        // Without a network, fetchLocation is handed to the no-internet view instead of being
        // called right away.
        if (!Utils.isNetworkAvailable(this))
            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.layCoordinate, { fetchLocation() })
        else
            fetchLocation()
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Keeps the pager in step with the tab and lets initFragment react to the Reviews tab.
        viewPager!!.currentItem = tab.position
        initFragment(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvLocation -> {
                // Locale.ENGLISH makes %f print a period as the decimal separator, as a geo URI
                // requires; for example, the default latitude becomes "23.131280".
                val uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=17&q=%f,%f(%s)", latitude, longitude, latitude, longitude, title)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                // The intent targets the Google Maps activity by class name, not through a
                // chooser.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
                startActivity(intent)
            }
            R.id.tvContact -> {
                // Guests get a login prompt. Otherwise the label set in loadShopDetail decides
                // between promoting the shop and opening the call dialog with the three numbers.
                if (NorviRex.getApp().isGuestUser) {
                    showBottomWarningBar(this@CricketShopDetailActivity, getString(R.string.please_login_msg))
                } else if (tvContact.text == getString(R.string.btn_promote)) {
                    promoteServiceToMarket(this, shopId, "SHOP", PromoteCallback())
                } else {
                    val fm: FragmentManager = supportFragmentManager
                    val alertDialog = CallDialogFragmentKt.newInstance()
                    alertDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                    alertDialog.isCancelable = true
                    val bundle = Bundle()
                    bundle.putString("dialog_title", getString(R.string.call))
                    bundle.putString("primaryNumber", primaryMobile)
                    bundle.putString("secondaryNumber", secondaryMobile)
                    bundle.putString("landlineNumber", landLineNumber)
                    alertDialog.arguments = bundle
                    alertDialog.show(fm, "fragment_alert")
                }
            }
            R.id.tvShare, R.id.ivShare -> {
                checkSharePermissionAndShare()
            }

            R.id.cardPartnerShop -> {
                // The partner card becomes visible only after a response sets partnerHelpText from
                // optString, which returns "" rather than null. The autohide duration passed here
                // is 0.
                showToolTip(cardPartnerShop, partnerHelpText!!, 0.toLong())
            }
        }
    }

    /**
     * The preference flag limits the promote guide to one showing; showPromoteGuide sets it, and
     * the guide runs 1000 ms later, after the layout has settled.
     */
    fun showPromoteHelp() {
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("pref_key_promote_edit_help", false)) {
            return
        }
        try {
            val handler = Handler()
            handler.postDelayed({ showPromoteGuide(tvContact) }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPromoteGuide(view: View?) {
        if (view == null)
            return

        // Choosing the language control switches the guide language, then rebuilds the guide so
        // its texts reload. Tapping the target, Next or Skip just hides it.
        val showcaseListener = ShowcaseListener { tag: Int, _: View ->
            if (tag == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this)
                hideShowCase()
                showPromoteGuide(view)
            } else if (tag == view.id)
                hideShowCase()
            else if (tag == R.id.btnNext)
                hideShowCase()
            else if (tag == R.id.btnSkip)
                hideShowCase()
        }

        // Any earlier showcase is hidden before a new one is built, so showing the guide again
        // after a language change does not stack overlays.
        showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this, view!!)
        showcaseViewBuilder!!
                .setShowcaseShape(1)
                .setTitle(Utils.getLocaleString(this, R.string.btn_promote))
                .setDescription(Utils.getLocaleString(this, R.string.promote_help))
                .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
                .addClickListenerOnView(R.id.tvShowCaseLanguage, showcaseListener)
                .setHideOnTargetClick(view.id, showcaseListener)
                .setShowcaseMargin(Utils.convertDp2Pixels(this, 1))
        showcaseViewBuilder!!.show()

        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("pref_key_promote_edit_help", true)
    }

    private fun hideShowCase() {
        if (showcaseViewBuilder != null) {
            showcaseViewBuilder!!.hide()
        }
    }

    override fun onBackPressed() {
        // Both the back button and the toolbar home button return RESULT_OK before finishing.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The Reviews fragment is cached the first time its tab is selected and then receives the shop
     * id, owner, title and "SHOP" type; later selections only collapse the app bar.
     */
    private fun initFragment(position: Int) {
        if (adapter!!.getFragment(position) is ReviewsFragmentKt) {
            scrollToolbarOnDelay()
            if (reviewsFragmentKt == null) {
                reviewsFragmentKt = adapter!!.getFragment(position) as ReviewsFragmentKt?
                reviewsFragmentKt?.setAcademyRatingsData(shopId, createdBy, title, "SHOP", false)
            }
        }
    }

    private fun scrollToolbarOnDelay() {
        // Collapses the app bar with animation 100 ms after the Reviews tab is chosen.
        Handler().postDelayed({ app_bar_layout.setExpanded(false, true) }, 100)
    }


    private fun setupAppBarListener() {
        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            internal var isShow = false
            internal var scrollRange = -1

            // verticalOffset runs from 0 down to -totalScrollRange; for example, a range of 400
            // and an offset of -400 sum to 0, which means the bar is fully collapsed and the title
            // is shown.
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange != appBarLayout.totalScrollRange)
                    scrollRange = appBarLayout.totalScrollRange

                if (scrollRange + verticalOffset == 0) {
                    collapsing_toolbar.title = titleSpan
                    tvToolBarTitle.text = titleSpan
                    tvTotalViews.visibility = View.GONE
                    val typefaceTitle = Typeface.createFromAsset(assets, getString(R.string.font_roboto_slab_regular))
                    collapsing_toolbar.setCollapsedTitleTypeface(typefaceTitle)
                    isShow = true
                } else if (isShow) {
                    collapsing_toolbar.title = " "
                    tvToolBarTitle.text = " "
                    tvTotalViews.visibility = View.VISIBLE
                    isShow = false
                }
            }
        })
    }

    private fun applyTitleSpan() {
        // An empty title leaves the previous span in place, or null if none was built.
        if (!Utils.isEmptyString(title)) {
            titleSpan = SpannableString(title)
            titleSpan!!.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, titleSpan!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        println("requestCode $requestCode")
        // 102 matches the request sent from checkSharePermissionAndShare. The permission is
        // checked again directly instead of reading grantResults.
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                shareView(pagerImages.getChildAt(0))
            } else {
                showBottomErrorBar(this@CricketShopDetailActivity, getString(R.string.permission_not_granted))
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size. A null view passes a null
     * bitmap to the share sheet, and a view with zero width or height makes createBitmap throw,
     * which the catch turns into no sheet.
     */
    private fun shareView(view: View?) {
        try {
            var bitmap: Bitmap? = null
            view?.let {
                bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap!!)
                view.draw(canvas)
            }

            // The sheet receives the bitmap together with the share message and shop title through
            // its arguments.
            val shareBottomSheetFragment = ShareBottomSheetFragment.newInstance(bitmap)
            val args: Bundle = Bundle()
            args.putString("extra_share_type", "image/*")
            args.putString("dialog_title", "Share via")
            args.putString("extra_share_text", shareMessage)
            args.putBoolean("extra_is_share", true)
            args.putString("extra_share_content_type", "Ground share")
            args.putString("extra_share_content_name", title)
            shareBottomSheetFragment.arguments = args
            shareBottomSheetFragment.show(supportFragmentManager, shareBottomSheetFragment.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkSharePermissionAndShare() {
        // Below Marshmallow the permission is granted at install time, so sharing starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shareView(pagerImages.getChildAt(0))
        } else {
            // Without the permission, an explanatory dialog appears first, and only its action
            // button asks for the permission.
            if (ContextCompat.checkSelfPermission(this@CricketShopDetailActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                val listner: View.OnClickListener = object : View.OnClickListener {
                    override fun onClick(v: View) {
                        when (v.id) {
                            R.id.btnAction -> {
                                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
                            }
                        }
                    }
                }
                Utils.showNewPermission(this@CricketShopDetailActivity, R.drawable.files_graphic, getString(R.string.permission_title), getString(R.string.file_permission_msg), getString(R.string.im_ok), getString(R.string.not_now), listner, false)
            } else {
                shareView(pagerImages.getChildAt(0))
            }
        }
    }

    /**
     * Shows the shop's rating and review count, or a no-reviews label.
     */
    fun setRatings(response: JSONObject?) {
        // For example, total_rating 12 and rating 4.5 display "4.5/5" and "12" followed by the
        // review label; a total of 0 or a null response shows the no-reviews text.
        if (response != null && response.optInt("total_rating") > 0) {
            tvRatings.visibility = View.VISIBLE
            lnrRating.visibility = View.VISIBLE

            tvRatings.text = "${response.optDouble("rating")}/5"
            tvTotalRatings.text = "${response.optInt("total_rating")} ${resources.getString(R.string.label_review)}"
        } else {
            tvRatings.visibility = View.GONE
            tvTotalRatings.text = getString(R.string.no_reviews)
        }
    }


    override fun onStart() {
        super.onStart()
        // Reloads only when onStop cancelled a request that had not yet returned; the flag is
        // cleared first so the reload happens once.
        if (reloadOnStart) {
            reloadOnStart = false
            loadShopDetail()
        }
    }

    override fun onStop() {
        // Cancels the pending detail request when the screen stops, so its callback does not
        // update a stopped screen. onStart issues it again.
        reloadOnStart = isDetailPending
        ApiCallManager.cancelCall("get_shop_detail")
        super.onStop()
    }

    /**
     * Invoked by the call dialog when a number is tapped; it only records the analytics event.
     */
    override fun onTapCall() {
        logCallEvent();
    }

    override fun onTooltipHidden(view: Tooltip.TooltipView?) {
    }

    override fun onTooltipShown(view: Tooltip.TooltipView?) {
    }

    override fun onTooltipClose(view: Tooltip.TooltipView?, fromUser: Boolean, containsTouch: Boolean) {
    }

    override fun onTooltipFailed(view: Tooltip.TooltipView?) {
    }

    /**
     * Shows a tooltip below the anchor that closes on any touch and uses the font loaded in
     * onCreate. This activity receives its callbacks, and all of them are empty.
     */
    fun showToolTip(view: View, msg: String, autoHideDuration: Long) {
        Tooltip.make(this,
                Tooltip.Builder(101)
                        .withStyleId(R.style.ToolTipLayoutShop)
                        .anchor(view, Tooltip.Gravity.BOTTOM)
                        .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, autoHideDuration).fitToScreen(true)
                        .text(msg)
                        .withCallback(this)
                        .withOverlay(false).withArrow(true).typeface(typeface)
                        .build()
        )
                .show()
    }

    private fun logCallEvent() {
        try {
            // Logs the "SHOP" category with the current title and the partner value as text, such
            // as "1" or "0".
            FirebaseHelper.getInstance(this).logEvent("ecosystem_call_button_clicks", "ecosystem_category", "SHOP", "ecosystem_name", title, "is_partner", isPartner.toString());
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Showing the view hides its image and displays only the message; hiding it ignores msg.
     */
    private fun emptyViewVisibility(isShow: Boolean, msg: String) {
        if (!isShow) {
            viewEmpty.visibility = View.GONE
        } else {
            viewEmpty.visibility = View.VISIBLE
            ivImage.visibility = View.INVISIBLE
            tvDetail.visibility = View.VISIBLE
            tvDetail.text = msg
        }
    }
}
