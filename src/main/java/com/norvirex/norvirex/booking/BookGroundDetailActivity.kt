/*
 * Shows the detail screen of one ground, identified by the groundId extra. It first finds a
 * position, either read from stored preferences or from a single location fix. It then fetches the
 * ground's detail from the server using that position and fills the header, price, ratings,
 * distance, image pager and tabs from the returned JSON. Fields saved during that load drive every
 * later action: the phone numbers, the booking flags, createdBy, isRegistered and the media list.
 * They decide whether the contact button reads Promote, View booking, Book now or Call, and
 * whether the tab bar has five tabs or two. Tab fragments receive their data lazily through
 * initFragment. onStop cancels an in-flight detail call and onRestart repeats it.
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
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import butterknife.ButterKnife

import com.airbnb.lottie.LottieAnimationView
import com.norvirex.android.easylocation.EasyLocationRequestBuilder
import com.norvirex.android.easylocation.LocationBaseActivity
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.util.promoteServiceToMarket
import com.norvirex.android.view.TextView
import com.norvirex.android.viewindicator.ScrollingPagerIndicator
import com.norvirex.norvirex.ContactUsActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ServicesContactLogRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.DevicesFragment
import com.norvirex.norvirex.insights.GoProActivityKt
import com.norvirex.norvirex.insights.GroundInsightsActivityKt
import com.norvirex.norvirex.model.BookGroundModel
import com.norvirex.norvirex.model.Media
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.gms.location.LocationRequest
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger

import java.util.ArrayList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Extends LocationBaseActivity. Its received, missing and denied location callbacks each end in
 * loadGroundDetail. The activity also acts as the click, tab-selection and tooltip callback for
 * its own views.
 */
class BookGroundDetailActivity : LocationBaseActivity(), View.OnClickListener,
    TabLayout.OnTabSelectedListener, Tooltip.Callback {

    private var typeface: Typeface? = null
    /**
     * Set from is_available_for_booking, where 1 means the ground can be booked in-app. Together
     * with isBooked it picks the contact button's label and icon, and which screen onClick opens.
     */
    var isAvailableForBooking = 0
    /**
     * is_booked from the detail JSON. When both flags are 1, the button reads View booking and
     * opens ViewGroundBookingActivity instead of the slot list.
     */
    var isBooked = 0
    /**
     * Copied into the ground model before a booking screen starts; nothing else here reads it.
     */
    var bookingAppGroundId = 0
    var imagePagerAdapter: ImagePagerAdapter? = null
    /**
     * Read from the groundId extra, with 0 when it is absent. It is the key sent in the detail,
     * contact-log, insights and Go Pro requests, and it is passed to every tab fragment.
     */
    private var groundId = 0
    /**
     * Creator's user id from created_by. When it equals the logged-in user's id, the contact
     * button becomes Promote instead of a booking or call action.
     */
    private var createdBy = 0
    /**
     * Dial order in servicesContactLog is primaryNo, then secondaryNo only when primaryNo is
     * empty, then ContactUsActivity when both are empty.
     */
    var primaryNo: String? = null
    var secondaryNo: String? = null
    /**
     * Starts as the title extra and is replaced by the JSON name after loading. It is used for the
     * map pin label, the collapsed toolbar title, and the share and insights extras.
     */
    var title: String? = null
    var address: String? = null
    /**
     * The ground's own coordinates. They stay 0.0 when the JSON field is empty, and only latitude
     * decides whether tvLocation is shown.
     */
    var latitude = 0.0
    var longitude = 0.0
    /**
     * The user's position, sent with the detail request so the server can return a distance. It
     * keeps its old value, 0.0 on the first run, when no fix arrives or permission is denied.
     */
    var currentLatitude = 0.0
    var currentLongitude = 0.0
    /**
     * Built by applyTitleSpan and shown only while the app bar is fully collapsed.
     */
    private var spannableTitle: SpannableString? = null
    private var shareMessage: String? = null
    var adapter: CommonPagerAdapter? = null
    /**
     * Each of these three cached references is set the first time initFragment reaches its tab.
     * Once set, that fragment's list is not requested again from initFragment.
     */
    var reviewsFragmentKt: ReviewsFragmentKt? = null
    var matchesFragment: ListFragmentKt? = null
    var tournamentFragment: ListFragmentKt? = null
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    /**
     * Request code for GroundRangeListActivityKt. A RESULT_OK that comes back with this code
     * reloads the detail so the booking state refreshes.
     */
    private val bookingRequestCode = 1
    /**
     * Cleared and refilled on every detail load. Item 0's URL becomes the ground model's media
     * when a booking screen is opened.
     */
    private val mediaList: MutableList<Media> = ArrayList()
    /**
     * True from the moment a request is sent until its response arrives. onRestart reloads only
     * while it is still true, which covers a call that onStop cancelled.
     */
    private var isDetailLoading = false
    var name: String = ""
    /**
     * is_partner from the detail JSON. It shows the partner card, and it is sent as text with the
     * call-button analytics event.
     */
    private var isPartner: Int? = 0
    private var partnerHelpText: String? = null
    /**
     * One model object reused across clicks. onClick fills it just before handing it to a booking
     * screen.
     */
    var ground: BookGroundModel = BookGroundModel()
    /**
     * Defaults to true and may be set from the extra. After loading it is always overwritten by
     * book_ground == 1, before setupTabs reads it to choose the tab set.
     */
    var isRegistered = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The returned helper is not stored here; servicesContactLog fetches it again when it logs
        // an event.
        FirebaseHelper.getInstance(this@BookGroundDetailActivity)

        setContentView(R.layout.coach_detail_screen)
        // bind to the view
        ButterKnife.bind(this)

        // Gives the toolbar a title before the server name arrives.
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title")
        }

        groundId = intent.getIntExtra("groundId", 0)
        if (intent.hasExtra("extra_is_registered")) {
            val bundle = intent.extras
            // Only an int of exactly 1 counts as registered. A null bundle makes it false.
            isRegistered = bundle != null && bundle.getInt("extra_is_registered") == 1
        }
        // From API 21 on, draws a translucent status bar. It also gives the app bar the shared
        // transition name so an entering image transition can target it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#80000000")
            val appBar = findViewById<AppBarLayout>(R.id.app_bar_layout)
            appBar?.transitionName = getString(R.string.activity_image_trans)
        }
        // Must run before any load, so the toolbar, click listeners and first title span exist
        // when the response arrives.
        init()
        // When offline, shows the no-internet view. Its retry button calls requestLocation, so the
        // normal location-then-load flow resumes from the start.
        if (!Utils.isNetworkAvailable(this@BookGroundDetailActivity)) {
            loadNoInternetConnectionView(
                com.norvirex.stpl.R.id.layoutNoInternet,
                com.norvirex.stpl.R.id.layCoordinate,
                View.OnClickListener { requestLocation() })
        } else {
            requestLocation()
        }

        if ("1".equals("1", true)) {
            // The insights row is visible only when four things hold: the user is not a guest, the
            // app config exists, its isHavingInsights converts to 1, and the current user is pro.
            if (!NorviRex.getApp()
                    .isGuestUser && NorviRex.getApp().yourAppConfig != null && NorviRex.getApp().yourAppConfig
                    .isHavingInsights != null && NorviRex.getApp().yourAppConfig
                    .isHavingInsights.toInt() == 1 && NorviRex.getApp().currentUser.isPro == 1
            ) {
                findViewById<LinearLayout>(R.id.layInsights).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.layInsights).visibility = View.GONE
            }
        } else {
            Utils.setLottieAnimation(
                this@BookGroundDetailActivity,
                findViewById<LottieAnimationView>(R.id.lottieInsights),
                "https://media.example/android_resources/insights_white_icon.json"
            )
            findViewById<TextView>(R.id.tvInsight).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            findViewById<LinearLayout>(R.id.layInsights).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lottieInsights).visibility = View.VISIBLE
        }
        // Repeats the config and pro checks at tap time and calls gotoGroundInsights only when
        // they pass. Otherwise a tap does nothing.
        findViewById<TextView>(R.id.tvInsight).setOnClickListener {
            if (NorviRex.getApp().yourAppConfig != null) {
                val isInsight = NorviRex.getApp().yourAppConfig.isHavingInsights
                if (isInsight != null && isInsight.toInt() == 1 && NorviRex.getApp()
                        .isGuestUser.not() && NorviRex.getApp().currentUser.isPro == 1
                ) {
                    gotoGroundInsights()
                }
            }
        }
        // The whole row forwards to the text view's handler, so both share one set of checks.
        findViewById<LinearLayout>(R.id.layInsights).setOnClickListener {
            findViewById<TextView>(R.id.tvInsight).callOnClick()
        }
    }

    /**
     * Routes by user status. Guests get a login warning. Pro users with a valid device open
     * GroundInsightsActivityKt for this ground. Pro users without a valid device get
     * DevicesFragment as a cancelable dialog. Every other user goes to GoProActivityKt, tagged as
     * coming from this ground's insights.
     */
    fun gotoGroundInsights() {
        if (NorviRex.getApp().isGuestUser) {
            val message = getString(R.string.please_login_msg)
            showBottomWarningBar(this@BookGroundDetailActivity, message)
            return
        }
        val user = NorviRex.getApp().currentUser
        if (user.isPro == 1) {
            if (user.isValidDevice == 1) {
                val intent =
                    Intent(this@BookGroundDetailActivity, GroundInsightsActivityKt::class.java)
                intent.putExtra("extra_ground_id", groundId)
                intent.putExtra("extra_ground_name", title)
                // The tag tells the insights screen which screen opened it, using this class's
                // simple name.
                intent.putExtra("pro_from_tag", BookGroundDetailActivity::class.java.simpleName)
                startActivity(intent)
                Utils.activityChangeAnimationSlide(this@BookGroundDetailActivity, true)
            } else {
                val ft = supportFragmentManager
                val newFragment = DevicesFragment.newInstance()
                newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                newFragment.isCancelable = true
                newFragment.show(ft, "fragment_alert")
            }
        } else {
            val i = Intent(this, GoProActivityKt::class.java)
            i.putExtra("pro_from_tag", "GROUND_INSIGHTS_PRO")
            i.putExtra("isProFromType", "GROUND")
            i.putExtra("isProFromTypeId", groundId)
            startActivity(i)
            Utils.activityChangeAnimationSlide(this, true)
        }
    }

    /**
     * Reports RESULT_OK to the caller whether or not anything changed on this screen.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The home arrow behaves like back, setting RESULT_OK and finishing, but the call still falls
     * through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only a successful return from the slot list started with bookingRequestCode triggers a
     * reload; any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == bookingRequestCode) {
            loadGroundDetail()
        }
    }

    fun init() {
        val collapsingToolbarLayout =
            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        // A single space rather than a real title keeps the expanded header free of text.
        // setupAppBarListener swaps in the span only on full collapse.
        collapsingToolbarLayout?.title = " "
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // At this point title can only be the extra. The span is rebuilt after the server name
        // arrives.
        applyTitleSpan()

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // tvLocation, tvContact and cardPartner route through onClick; the two share views call
        // shareGroundImage directly.
        findViewById<TextView>(R.id.tvLocation)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvContact).setOnClickListener(this)
        findViewById<CardView>(R.id.cardPartner).setOnClickListener(this)
        findViewById<TextView>(R.id.tvShare).setOnClickListener {
            shareGroundImage()
        }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            shareGroundImage()
        }
    }

    /**
     * Below API 23 no runtime permission is needed, so the first pager page is captured at once.
     * From API 23 on, the write-storage permission is checked first. If it is missing, an
     * explanation dialog is shown, and its action button requests the permission with code 102,
     * which onRequestPermissionsResult handles.
     */
    fun shareGroundImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // getChildAt(0) is the pager's first attached child view. It is null when the pager
            // has no pages, and shareViewAsImage then opens the sheet without a bitmap.
            shareViewAsImage(findViewById<ViewPager>(R.id.pagerImages).getChildAt(0))
        } else {
            if (ContextCompat.checkSelfPermission(
                    this@BookGroundDetailActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                shareViewAsImage(findViewById<ViewPager>(R.id.pagerImages).getChildAt(0))
            } else {
                Utils.showNewPermission(
                    this@BookGroundDetailActivity,
                    R.drawable.files_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.file_permission_msg),
                    getString(R.string.im_ok),
                    getString(R.string.not_now),
                    View.OnClickListener {
                        if (it.id == com.norvirex.stpl.R.id.btnAction) {
                            // Code 102 is matched in onRequestPermissionsResult to retry the
                            // share.
                            this@BookGroundDetailActivity.requestPermissions(
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                102
                            )
                        }
                    }, false
                )
            }
        }
    }

    fun requestLocation() {
        // The two extras act only as a flag: the coordinates themselves are read from APP_PREF
        // under the same keys.
        if (intent.hasExtra("key_eco_latitude") && intent.hasExtra(
                "key_eco_longitude"
            )
        ) {
            currentLatitude =
                PreferenceUtil.getInstance(this@BookGroundDetailActivity, AppConstants.APP_PREF)
                    .getDouble("key_eco_latitude")
            currentLongitude =
                PreferenceUtil.getInstance(this@BookGroundDetailActivity, AppConstants.APP_PREF)
                    .getDouble("key_eco_longitude")
            // Loading starts 400 ms later on the main thread's looper rather than inside onCreate.
            Handler().postDelayed({
                loadGroundDetail()
            }, 400)
        } else {
            // The spinner covers the wait for a fix; loadGroundDetail keeps it up until the
            // response.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Asks for one fix at balanced accuracy with both intervals at 5000 ms. It falls back
            // to the last known location after 3000 ms, and if neither is available
            // noLocationReceived fires.
            requestSingleLocationFix(
                EasyLocationRequestBuilder()
                    .setLocationRequest(
                        LocationRequest().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                            .setInterval(5000)
                            .setFastestInterval(5000)
                    ).setFallBackToLastLocationTime(3000)
                    .build()
            )
        }
    }

    /**
     * Without a fix, the detail still loads using the current coordinates as they stand.
     */
    override fun onLocationPermissionDenied() {
        loadGroundDetail()
    }

    override fun noLocationReceived() {
        loadGroundDetail()
    }

    /**
     * These three callbacks take no action; loading is driven only by the received, missing and
     * denied callbacks.
     */
    override fun onLocationProviderEnabled() {
    }

    override fun onLocationProviderDisabled() {

    }

    override fun onLocationPermissionGranted() {
    }

    /**
     * Stores the fix and loads at once, so the server can compute a distance from this position.
     */
    override fun onLocationReceived(location: Location) {
        Logger.d("Found location ${location.latitude} ${location.longitude}")
        currentLatitude = location.latitude
        currentLongitude = location.longitude
        loadGroundDetail()
    }

    /**
     * Hides the content, shows the spinner and clears the empty view. It then enqueues
     * get_ground_detail with the device id, access token, groundId, user coordinates and a
     * trailing 1. The tag is what lets onStop cancel the call. Each run rebuilds the tabs and
     * image pager from the new JSON.
     */
    private fun loadGroundDetail() {
        isDetailLoading = true
        findViewById<LinearLayout>(R.id.lnr_main).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // empty state view setting
        emptyViewVisibility(false, "")
        ApiCallManager.enqueue(
            "get_ground_detail", NorviRex.apiClient.getGroundDetail(
                Utils.udid(this),
                NorviRex.getApp().accessToken, groundId, currentLatitude, currentLongitude, 1
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // Cleared before any branch so onRestart will not repeat a request that has
                    // already answered.
                    isDetailLoading = false
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.lnr_main).visibility = View.VISIBLE
                    // On error the empty view shows and lnr_main, which was made visible just
                    // above, is hidden again.
                    if (err != null) {
                        Logger.d("getGroundDetail $err")
                        emptyViewVisibility(true, err.message)
                        findViewById<LinearLayout>(R.id.lnr_main).visibility = View.GONE
                        return
                    }
                    Logger.d("getGroundDetail $response")
                    val mainJsonObject = response?.jsonObject
                    emptyViewVisibility(false, "")
                    // A response with no JSON object shows the no-detail message instead of
                    // content.
                    if (mainJsonObject != null) {
                        try {
                            // optString returns an empty string and optInt returns 0 for a missing
                            // key, so absent fields blank the text rather than throw.
                            address = mainJsonObject.optString("address")
                            title = mainJsonObject.optString("name")
                            createdBy = mainJsonObject.optInt("created_by")
                            val centerTitle =
                                findViewById<TextView>(R.id.tvCenterTitle)
                            centerTitle?.text = title
                            val tvAddress =
                                findViewById<TextView>(R.id.tvAddress)
                            tvAddress?.text = address
                            isPartner = mainJsonObject.optInt("is_partner")
                            partnerHelpText = mainJsonObject.optString("partner_help_text")
                            shareMessage = mainJsonObject.optString("share_message")

                            // The card is shown only for partner 1; the later assignment also
                            // hides it for any other value.
                            if (isPartner != null && isPartner == 1) {
                                findViewById<CardView>(R.id.cardPartner).visibility = View.VISIBLE
                            }
                            Utils.isEmptyString(mainJsonObject.optString("description"))
                            // An empty price shows '-'. Otherwise the R.string.rupees text is
                            // prefixed to the raw value, so a price of 500 shows that text
                            // followed by 500.
                            if (Utils.isEmptyString(mainJsonObject.optString("price"))) {
                                val tvCost =
                                    findViewById<TextView>(R.id.tvCost)
                                tvCost?.text = "-"
                            } else {
                                val tvCost =
                                    findViewById<TextView>(R.id.tvCost)
                                tvCost?.text =
                                    getString(R.string.rupees) + mainJsonObject.optString("price")
                            }
                            findViewById<CardView>(R.id.cardPartner)?.visibility =
                                if (mainJsonObject.optInt("is_partner") == 1) View.VISIBLE else View.GONE
                            setRatings(mainJsonObject)
                            primaryNo = mainJsonObject.optString("primary_mobile")
                            secondaryNo = mainJsonObject.optString("secondary_mobile")
                            name = mainJsonObject.optString("contact_person_name")
                            // Must be set before setupTabs just below, which builds two or five
                            // tabs from it.
                            isRegistered = mainJsonObject.optInt("book_ground") == 1
                            val tvTotalViews =
                                findViewById<TextView>(R.id.tvTotalViews)
                            // For example, total_views 120 is shown as '120 Views'.
                            tvTotalViews?.text = mainJsonObject.optString("total_views") + " Views"

                            // Only latitude decides whether tvLocation is visible. Longitude is
                            // read separately below and keeps its old value when its field is
                            // empty.
                            if (!Utils.isEmptyString(mainJsonObject.optString("latitude"))) {
                                latitude = mainJsonObject.optDouble("latitude")
                                val tvLocation =
                                    findViewById<TextView>(R.id.tvLocation)
                                tvLocation?.visibility = View.VISIBLE
                            } else {
                                val tvLocation =
                                    findViewById<TextView>(R.id.tvLocation)
                                tvLocation?.visibility = View.GONE
                            }

                            if (!Utils.isEmptyString(mainJsonObject.optString("longitude"))) {
                                longitude = mainJsonObject.optDouble("longitude")
                            }

                            // Shown only when distance is non-empty and not 0.00. For example,
                            // '2.5' becomes '2.5Km'; '0' hides the view.
                            if (!Utils.isEmptyString(mainJsonObject.optString("distance")) && mainJsonObject.optDouble(
                                    "distance"
                                ) != 0.00
                            ) {
                                val tvKms = findViewById<TextView>(R.id.tvKms)
                                tvKms?.visibility = View.VISIBLE
                                tvKms?.text = mainJsonObject.optString("distance") + "Km"
                            } else {
                                val tvKms = findViewById<TextView>(R.id.tvKms)
                                tvKms?.visibility = View.GONE
                            }

                            // Replaces the pager adapter with a new one on every load.
                            setupTabs()

                            if (isRegistered) {
                                findViewById<LinearLayout>(R.id.llBottomData).visibility = View.VISIBLE
                                // Index 3 (photos) and index 0 (about) exist only in the
                                // registered five-tab layout. Each receives data here only if the
                                // fragment is already added, so a fragment not yet attached gets
                                // nothing from this load.
                                val mediaFragment = adapter?.getFragment(3) as ListFragmentKt?
                                if (mediaFragment != null && mediaFragment.isAdded) {
                                    mediaFragment.setMediaList(
                                        mainJsonObject,
                                        "ground_media/"
                                    )
                                }
                                val overViewFragment =
                                    adapter?.getFragment(0) as OverviewFragmentKt?
                                if (overViewFragment != null && overViewFragment.isAdded) {
                                    overViewFragment.setCoachOverviewData(mainJsonObject, true)
                                }
                            } else {
                                findViewById<LinearLayout>(R.id.llBottomData).visibility = View.GONE
                            }
                            mediaList.clear()
                            // Each media entry becomes a Media with an empty fifth argument.
                            // getJSONObject throws JSONException for a non-object entry, which the
                            // outer catch absorbs, leaving the fields filled before it in place.
                            val mediaArray = mainJsonObject.optJSONArray("media")
                            if (mediaArray != null) {
                                val len = mediaArray.length()
                                for (i in 0 until len) {
                                    val jsonObject = mediaArray.getJSONObject(i)
                                    val mediaModel = Media(
                                        jsonObject.optInt("media_id"),
                                        jsonObject.optString("media_type"),
                                        jsonObject.optString("media"),
                                        jsonObject.optString("uploaded_by"),
                                        "",
                                        jsonObject.optString("orientation")
                                    )
                                    mediaList.add(mediaModel)
                                }
                            }

                            isAvailableForBooking =
                                mainJsonObject.optInt("is_available_for_booking")
                            isBooked = mainJsonObject.optInt("is_booked")
                            bookingAppGroundId = mainJsonObject.optInt("booking_app_ground_id")
                            // Called after the name is known, so the collapsed toolbar can show
                            // it.
                            setupAppBarListener()
                            // Rebuilds the span from the JSON name, which replaces the extra's
                            // title.
                            applyTitleSpan()

                            // The owner check comes first: the creator sees Promote plus a
                            // showcase at most once. Others see View booking or Book now when the
                            // ground is bookable, or Call otherwise. onClick later compares the
                            // button text with the promote string, so the label set here selects
                            // the action.
                            if (NorviRex.getApp()
                                    .isGuestUser.not() && NorviRex.getApp().currentUser.userId == createdBy
                            ) {
                                val tvContact =
                                    findViewById<TextView>(R.id.tvContact)
                                tvContact?.text = getString(R.string.btn_promote)
                                tvContact.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    R.drawable.ic_add_light,
                                    0,
                                    0
                                )
                                showPromoteHelpDelayed()
                            } else {
                                if (isAvailableForBooking == 1) {
                                    findViewById<TextView>(R.id.tvContact).setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        0, R.drawable.ic_calendar, 0, 0
                                    )
                                    if (isBooked == 1) {
                                        val tvContact =
                                            findViewById<TextView>(R.id.tvContact)
                                        tvContact?.text = getString(R.string.view_booking)
                                    } else {
                                        val tvContact =
                                            findViewById<TextView>(R.id.tvContact)
                                        tvContact?.text = getString(R.string.book_now)
                                    }
                                } else {
                                    val tvContact =
                                        findViewById<TextView>(R.id.tvContact)
                                    tvContact?.text = getString(R.string.call)
                                    tvContact.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        0, R.drawable.ic_call_white, 0, 0
                                    )
                                }
                            }
                            // With media, the pager and indicator are attached. Without media, the
                            // default image shows and the pager is hidden, which also leaves
                            // shareGroundImage with no page to capture.
                            if (mediaList.size > 0) {
                                imagePagerAdapter =
                                    ImagePagerAdapter(this@BookGroundDetailActivity, mediaList)
                                findViewById<ViewPager>(R.id.pagerImages).adapter = imagePagerAdapter
                                findViewById<ScrollingPagerIndicator>(R.id.indicator)
                                    .attachToPager(findViewById<ViewPager>(R.id.pagerImages))
                                findViewById<ViewPager>(R.id.pagerImages).clipToPadding = false
                            } else {
                                findViewById<ImageView>(R.id.ivDefault).visibility = View.VISIBLE
                                findViewById<ViewPager>(R.id.pagerImages).visibility = View.GONE
                            }

                            // Unregistered grounds have only the matches and tournament tabs. The
                            // contact button is hidden for them.
                            if (!isRegistered) {
                                // load list for without llBottomData case
                                initFragment(0)
                                findViewById<TextView>(R.id.tvContact).visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            // A parse failure partway leaves the fields set so far on screen and
                            // skips the rest.
                            e.printStackTrace()
                        }
                    } else {
                        emptyViewVisibility(
                            true,
                            getString(R.string.error_no_news_detail)
                        )
                    }
                }
            })
    }

    /**
     * Shows or hides viewEmpty. When it is shown, ivImage becomes INVISIBLE, so it still keeps its
     * layout space.
     */
    fun emptyViewVisibility(visibility: Boolean, msg: String) {
        if (visibility.not()) {
            findViewById<View>(R.id.viewEmpty).visibility = View.GONE
        } else {
            findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivImage).visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Builds a geo URI with Locale.ENGLISH so decimals use a dot. For example, 12.97 and
            // 77.59 give geo:12.970000,77.590000?z=17&q=12.970000,77.590000(name). The intent
            // explicitly targets the Google Maps activity, and any failure, such as that app being
            // absent, is caught and printed.
            com.norvirex.stpl.R.id.tvLocation -> try {
                val uri = String.format(
                    Locale.ENGLISH, "geo:%f,%f?z=17&q=%f,%f(%s)", latitude, longitude, latitude,
                    longitude, title
                )
                val intent =
                    Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri))
                intent.setClassName(
                    "com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity"
                )
                startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            com.norvirex.stpl.R.id.tvShare -> {
                shareGroundImage()
            }

            com.norvirex.stpl.R.id.tvContact -> {
                // Order matters: the guest check first, then the Promote label, then booking, and
                // otherwise a call confirmation.
                when {
                    NorviRex.getApp().isGuestUser -> {
                        val message = getString(R.string.please_login_msg)
                        showBottomWarningBar(this@BookGroundDetailActivity, message)
                    }
                    findViewById<TextView>(R.id.tvContact).text.toString() == getString(R.string.btn_promote) -> {
                        promoteServiceToMarket(
                            this@BookGroundDetailActivity,
                            groundId,
                            "GROUND",
                            object : CallbackAdapter() {
                            })
                    }
                    // Fills the shared ground model from the loaded fields. media is set only when
                    // at least one item exists, so an earlier value stays otherwise.
                    isAvailableForBooking == 1 -> {
                        ground.groundId = groundId
                        ground.name = title
                        ground.isAvailableForBooking = isAvailableForBooking
                        ground.isBooked = isBooked
                        ground.bookingAppGroundId = bookingAppGroundId
                        if (mediaList.size > 0) {
                            ground.media = mediaList[0].mediaUrl
                        }
                        // A booked ground opens its booking directly. Otherwise the slot list
                        // opens for a result, so a completed booking reloads this screen via
                        // onActivityResult.
                        if (isBooked == 1) {
                            val intent = Intent(
                                this@BookGroundDetailActivity,
                                ViewGroundBookingActivity::class.java
                            )
                            intent.putExtra("extra_ground_details", ground)
                            startActivity(intent)
                        } else {
                            val intent = Intent(
                                this@BookGroundDetailActivity,
                                GroundRangeListActivityKt::class.java
                            )
                            intent.putExtra("extra_ground_details", ground)
                            startActivityForResult(intent, bookingRequestCode)
                        }
                    }
                    else -> {
                        // servicesContactLog runs only when the dialog's action button is tapped;
                        // cancel does nothing further.
                        Utils.showAlertNew(
                            this@BookGroundDetailActivity,
                            getString(R.string.title_call_ground, name),
                            getString(R.string.msg_call_ground),
                            "",
                            true,
                            3,
                            getString(R.string.yes_i_am_sure),
                            getString(R.string.btn_cancel),
                            View.OnClickListener {
                                if (it.id == com.norvirex.stpl.R.id.btnAction) {
                                    servicesContactLog()
                                }
                            }, false
                        )
                    }
                }
            }
            com.norvirex.stpl.R.id.cardPartner -> {
                // Shows the partner help text below the card. The 0 is passed as the auto-hide
                // duration to the close policy.
                showToolTip(
                    findViewById<CardView>(R.id.cardPartner),
                    partnerHelpText!!, 0
                )
            }
        }
    }

    /**
     * Logs the call request as type '4', with groundId, primaryNo and the contact name. It then
     * dials whether or not the log call failed, because an error is only logged.
     */
    fun servicesContactLog() {

        val progress = Utils.showProgress(this@BookGroundDetailActivity, true)
        val event = ServicesContactLogRequest(
            groundId.toString() + "",
            "4",
            primaryNo,
            name
        )
        ApiCallManager.enqueue(
            "get_book_service", NorviRex.apiClient.servicesContactLog(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                event
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(progress)

                    if (err != null) {
                        Logger.d("servicesContactLog err $err")
                    }
                    if (!Utils.isEmptyString(primaryNo)) {
                        try {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$primaryNo"))
                            // NEW_TASK is added to the dial intent before starting it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            showBottomErrorBar(this@BookGroundDetailActivity, getString(R.string.error_device_not_supported))
                        }
                    } else if (!Utils.isEmptyString(secondaryNo)) {
                        try {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$secondaryNo"))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            showBottomErrorBar(
                                this@BookGroundDetailActivity,
                                getString(R.string.error_device_not_supported)
                            )
                        }
                    } else {
                        // With no number at all, the user is sent to the contact form with type
                        // GROUND.
                        val intent = Intent(
                            this@BookGroundDetailActivity,
                            ContactUsActivity::class.java
                        )
                        intent.putExtra("extra_contact_type", "GROUND")
                        startActivity(intent)
                    }

                    // The analytics event records the category GROUND, the ground name and
                    // isPartner as text, for example '1'. Any exception here is caught so it does
                    // not affect the dial that already happened.
                    try {
                        val firebaseHelper = FirebaseHelper.getInstance(this@BookGroundDetailActivity)
                        firebaseHelper.logEvent("ecosystem_call_button_clicks", "ecosystem_category", "GROUND",
                            "ecosystem_name", title, "is_partner", isPartner.toString())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })
    }

    /**
     * The ratings row shows only when total_rating > 0. For example, rating 4.5 and total 12 give
     * '4.5/5' and '12' plus the review label. Otherwise the rating text is hidden and the
     * no-reviews text is shown.
     */
    fun setRatings(mainJsonObject: JSONObject?) {
        if (mainJsonObject != null && mainJsonObject.optInt("total_rating") > 0) {
            findViewById<LinearLayout>(R.id.lnrRating).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRatings).text = mainJsonObject.optDouble("rating").toString() + "/5"
            findViewById<TextView>(R.id.tvTotalRatings).text =
                mainJsonObject.optInt("total_rating").toString() + " " + resources.getString(R.string.label_review)
        } else {
            findViewById<TextView>(R.id.tvRatings).visibility = View.GONE
            findViewById<TextView>(R.id.tvTotalRatings).text = getString(R.string.no_reviews)
        }
    }

    /**
     * Builds a tooltip with fixed id 101, anchored below the view. Any touch closes it and is
     * consumed, and it is fitted to the screen with an arrow and no overlay. Its callbacks come
     * back to this activity.
     */
    fun showToolTip(anchor: View, msg: String, autoHideDuration: Long) {
        val tooltipId = 101

        val builder = Tooltip.Builder(tooltipId)
            .withStyleId(R.style.ToolTipLayoutShop)
            .anchor(anchor, Tooltip.Gravity.BOTTOM)
            .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, autoHideDuration)
            .fitToScreen(true)
            .text(msg)
            .withCallback(this)
            .withOverlay(false)
            .withArrow(true)
            .typeface(typeface)

        val tooltip = Tooltip.make(this, builder.build())

        tooltip.show()
    }

    /**
     * Cancels only the detail request by its tag. isDetailLoading stays true in that case, so
     * onRestart can repeat the request.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("get_ground_detail")
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads only if the previous request never answered, which is usually because onStop
        // cancelled it.
        if (isDetailLoading) {
            loadGroundDetail()
        }
    }

    /**
     * Keeps the pager on the same page as the tab and loads that tab's data if it has not been
     * loaded yet.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
        initFragment(tab.position)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    /**
     * Builds a new adapter each call. Unregistered grounds get matches and tournament as fixed
     * tabs. Registered grounds get about, matches, tournament, photos and reviews as scrollable
     * tabs, which is the index layout that loadGroundDetail and initFragment rely on.
     */
    fun setupTabs() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        adapter = CommonPagerAdapter(supportFragmentManager, tabLayout.tabCount)
        if (!isRegistered) {
            adapter?.addFragment(ListFragmentKt(), getString(R.string.tab_title_matches))
            adapter?.addFragment(ListFragmentKt(), getString(R.string.title_tournament))
            tabLayout.tabMode = TabLayout.MODE_FIXED
        } else {
            adapter?.addFragment(OverviewFragmentKt(), getString(R.string.tab_title_about))
            adapter?.addFragment(ListFragmentKt(), getString(R.string.tab_title_matches))
            adapter?.addFragment(ListFragmentKt(), getString(R.string.title_tournament))
            adapter?.addFragment(ListFragmentKt(), getString(R.string.tab_title_photos))
            adapter?.addFragment(ReviewsFragmentKt(), getString(R.string.tab_title_reviews))
            tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        }

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // The limit equals the page count, for example 5 for registered grounds, so no page is
        // destroyed when it scrolls out of view.
        viewPager?.offscreenPageLimit = adapter?.count ?: 0
        tabLayout.setupWithViewPager(viewPager)
        viewPager.adapter = adapter
        tabLayout.addOnTabSelectedListener(this@BookGroundDetailActivity)
        // Syncs the tab indicator when the user swipes the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        viewPager.currentItem = 0
    }

    /**
     * Picks the tab by fragment type and isRegistered. Reviews may sit at any position. Matches
     * are at 1 when registered and 0 otherwise, and tournament at 2 or 1. About and photos are
     * filled in loadGroundDetail instead. Each branch loads only while its cached field is still
     * null.
     */
    fun initFragment(position: Int) {
        val fragment = adapter?.getFragment(position)
        if (fragment is ReviewsFragmentKt) {
            // Selecting reviews also collapses the app bar 100 ms later, whether or not it was
            // loaded before.
            scrollToolbarOnDelay()
            if (reviewsFragmentKt == null) {
                reviewsFragmentKt = adapter?.getFragment(position) as ReviewsFragmentKt?
                if (reviewsFragmentKt != null) {
                    reviewsFragmentKt?.setAcademyRatingsData(
                        groundId,
                        createdBy,
                        title,
                        "GROUND",
                        false
                    )
                }
            }
        } else if (fragment is ListFragmentKt && ((isRegistered && position == 1) || (!isRegistered && position == 0))) {
            if (matchesFragment == null) {
                matchesFragment = adapter?.getFragment(position) as ListFragmentKt?
                if (matchesFragment != null) {
                    // Only groundId is passed; the other filters are 0 or null.
                    matchesFragment?.setMatchesList(groundId, 0, null, null, null, null)
                }
            }
        } else if (fragment is ListFragmentKt && ((isRegistered && position == 2) || (!isRegistered && position == 1))) {
            if (tournamentFragment == null) {
                tournamentFragment = adapter?.getFragment(position) as ListFragmentKt?
                if (tournamentFragment != null) {
                    tournamentFragment?.setTournamentList(groundId, "GROUND")
                }
            }
        }
    }

    /**
     * Adds a listener that switches titles on collapse. A sum of 0 for range and offset means
     * fully collapsed; for example, a range of 400 and an offset of -400. Then the span title and
     * font apply and the view count hides. On the first offset change after that, the titles reset
     * to a space and the view count shows again. isShow makes the reset run once per expansion.
     */
    private fun setupAppBarListener() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var isShow: Boolean = false
            var scrollRange = -1
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // totalScrollRange is re-read on each change so a layout change is reflected.
                if (scrollRange != appBarLayout.totalScrollRange) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                if (scrollRange + verticalOffset == 0) {
                    val collapsingToolbar =
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
                    collapsingToolbar.title = spannableTitle
                    findViewById<TextView>(R.id.tvToolBarTitle).text = spannableTitle
                    findViewById<TextView>(R.id.tvTotalViews).visibility = View.GONE
                    // The font is created from assets on every collapsed callback.
                    val fontMedium = Typeface.createFromAsset(
                        assets,
                        getString(R.string.font_roboto_slab_regular)
                    )

                    val collapsingToolbarLayout =
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
                    collapsingToolbarLayout.setCollapsedTitleTypeface(fontMedium)
                    isShow = true
                } else if (isShow) {
                    val collapsingToolbar =
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
                    collapsingToolbar.title = " "
                    findViewById<TextView>(R.id.tvToolBarTitle).text = " "
                    findViewById<TextView>(R.id.tvTotalViews).visibility = View.VISIBLE
                    isShow = false
                }
            }
        })
    }

    /**
     * Collapses the app bar with animation 100 ms later on the main looper.
     */
    private fun scrollToolbarOnDelay() {
        Handler().postDelayed({
            findViewById<AppBarLayout>(R.id.app_bar_layout).setExpanded(false, true)
        }, 100)
    }

    /**
     * Does nothing when title is empty, so any earlier span stays in place.
     */
    private fun applyTitleSpan() {
        if (!Utils.isEmptyString(title)) {
            spannableTitle = SpannableString(title)
            val font = TypefaceSpan(
                this@BookGroundDetailActivity,
                getString(R.string.font_roboto_slab_regular)
            )
            spannableTitle?.let {
                it.setSpan(font, 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    fun shareViewAsImage(view: View?) {
        try {
            var b: Bitmap? = null
            if (view != null) {
                b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val c = Canvas(b)
                view.draw(c)
            }

            val shareBottomSheetFragment = ShareBottomSheetFragment.newInstance(b)
            val bundle = Bundle()
            bundle.putString("extra_share_type", "image/*")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", shareMessage)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", "Ground share")
            bundle.putString("extra_share_content_name", title)
            shareBottomSheetFragment.arguments = bundle
            shareBottomSheetFragment.show(supportFragmentManager, shareBottomSheetFragment.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces any current showcase with one pointing at view, using the promote title and help
     * text. The language link switches the guide language and shows the showcase again. Tapping
     * the target or skip hides it.
     */
    private fun showShowCase(view: View?) {
        view ?: return
        val listener = ShowcaseListener { id, _ ->
            when (id) {
                R.id.tvShowCaseLanguage -> {
                    Utils.setAppGuideLanguage(this)
                    hideShowCase()
                    showShowCase(view)
                }
                view.id -> {
                    hideShowCase()
                }
                com.norvirex.stpl.R.id.btnSkip -> {
                    hideShowCase()
                }
            }
        }
        showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder!!
            .setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, R.string.btn_promote))
            .setDescription(Utils.getLocaleString(this, R.string.promote_help))
            .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, listener)
            .setHideOnTargetClick(view.id, listener)
            .hasNextButton(true)
            .hasSkipButton(true)
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 1))
        showcaseViewBuilder?.show()
        // The flag is written as soon as the showcase is shown, so showPromoteHelpDelayed skips it
        // on later loads.
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("pref_key_promote_edit_help", true)
    }


    /**
     * Does nothing once the help flag is set. Otherwise it shows the showcase on tvContact after
     * 1000 ms, by which time the button label is already Promote.
     */
    private fun showPromoteHelpDelayed() {

        if (PreferenceUtil.getInstance(this@BookGroundDetailActivity, AppConstants.APP_PREF).getBoolean("pref_key_promote_edit_help", false)) {
            return
        }
        try {
            Handler().postDelayed({
                showShowCase(findViewById<TextView>(R.id.tvContact))
            }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the current showcase if one exists; with none it does nothing.
     */
    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    /**
     * Tooltip.Callback requires these methods; the failed, hidden, close and shown callbacks take
     * no action.
     */
    override fun onTooltipFailed(view: Tooltip.TooltipView?) {

    }

    /**
     * For code 102, checks the permission directly instead of reading grantResults. It then shares
     * the first pager page or shows a denial bar. Other codes go straight to super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Logger.d("requestCode $requestCode")

        when (requestCode) {

            102 -> {
                if (ContextCompat.checkSelfPermission(
                        this@BookGroundDetailActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    shareViewAsImage(findViewById<ViewPager>(R.id.pagerImages).getChildAt(0))
                } else {
                    val permissionsDenied = this@BookGroundDetailActivity.getString(R.string.permission_not_granted)
                    showBottomErrorBar(this@BookGroundDetailActivity, permissionsDenied)
                }
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onTooltipHidden(view: Tooltip.TooltipView?) {

    }

    override fun onTooltipClose(
        view: Tooltip.TooltipView?,
        fromUser: Boolean,
        containsTouch: Boolean
    ) {

    }

    override fun onTooltipShown(view: Tooltip.TooltipView?) {
    }
}
