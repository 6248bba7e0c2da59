/*
 * Shows the profile of one service provider, with typeId 1, 2 or 3 selecting umpire, scorer or
 * commentator wording, loaded from the server by the id passed as the "ecosystemId" extra.
 * onCreate builds the tab pager and starts fetchServiceDetails, which fills the header, ratings,
 * photo and buttons from the returned JSON, keeps it in jsonObject and passes it to the about tab,
 * while initFragment sets up the other tabs the first time they are selected. The Call button goes
 * through a confirmation dialog to logServicesContact, which sends a contact log and then opens
 * the dialer or a contact form. The Edit button opens chat or an edit screen whose OK result
 * triggers a reload. The share item captures the header into a framed bitmap after a storage
 * permission check, and the filter item round-trips a FilterValue through a filter screen to
 * refresh the list tab.
 */
package com.norvirex.norvirex.booking

import android.annotation.SuppressLint
import android.app.Activity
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
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.promoteServiceToMarket
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.ContactUsActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.SplashActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ServicesContactLogRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.chat.ChatActivity
import com.norvirex.norvirex.filter.FilterCommonActivity
import com.norvirex.norvirex.model.FilterPlayerProfile
import com.norvirex.norvirex.model.FilterValue
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class ServicesProfileActivity : BaseActivity(), TabLayout.OnTabSelectedListener,View.OnClickListener {

    /**
     * Filter choices returned by the filter screen; ensureFilterValue creates an empty one before
     * the first launch, and it is sent back each time so earlier choices carry over.
     */
    var filterValue: FilterValue? = null
    private var pagerAdapter: CommonPagerAdapter? = null
    /**
     * Raw details from the last successful fetch; null until then, which is why the call
     * confirmation and the reviews setup check it before use.
     */
    var jsonObject: JSONObject? = null
    /**
     * Styled service name; addOffsetListener shows it as the collapsing toolbar title only while
     * the app bar is collapsed.
     */
    private var title: SpannableString? = null
    private var shareMessage: String? = null
    /**
     * Set the first time initFragment resolves each fragment from the pager adapter, so its
     * one-time setup is not repeated; matchesFragment is also refreshed on every filter result.
     */
    internal var reviewsFragmentKt: ReviewsFragmentKt? = null
    internal var matchesFragment: ListFragmentKt? = null
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    var filterView: View? = null
    var txtViewCount: TextView? = null
    /**
     * Active filter count reported by the filter screen; onCreateOptionsMenu passes it to
     * updateFilterCount to draw the badge.
     */
    private var filterCount = 0
    /**
     * These four strings are copied out of filterValue by applyFilterValue and forwarded to the
     * list fragment; null until a filter result arrives.
     */
    private var tournamentIds: String? = null
    private var cityIds: String? = null
    private var matchFormats: String? = null
    private var ballTypes: String? = null
    /**
     * RESULT_OK under this code reloads all details; under filterRequestCode it applies new
     * filters.
     */
    private val editRequestCode: Int = 5
    private val filterRequestCode: Int = 501
    /**
     * Starts from the "ecosystemId" extra, 0 when absent, and is overwritten by service_id from
     * each detail response.
     */
    private var serviceId: Int? = 0
    /**
     * 1, 2 and 3 pick umpire, scorer and commentator screens and texts; it stays 0 until details
     * arrive, which keeps the filter item hidden because that item needs 2.
     */
    private var typeId: Int? = 0
    private var type: String? = ""
    /**
     * Id of the user who created the service, compared with the current user's id to choose the
     * button set.
     */
    private var createdBy: Int? = 0
    private val filterPlayerProfiles = ArrayList<FilterPlayerProfile>()
    /**
     * -1 means no "extra_user_id" was passed; it is sent with the detail request, replaced by the
     * response's user_id, and used as the chat partner id for the Message button.
     */
    private var userId: Int = -1


    /**
     * Builds a one-step guide around titleView that explains the promote action. Tapping the
     * language control switches the guide language and rebuilds the guide by calling this method
     * again. Tapping the target, Next or Skip hides it. Returns at once for a null view.
     */
    private fun showShowCase(titleView: View?) {
        if (titleView == null)
            return

        val showcaseListener = ShowcaseListener { viewId, showcaseView ->
            if (viewId == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this@ServicesProfileActivity)
                hideShowCase()
                showShowCase(titleView)
            } else if (viewId == titleView.id) {
                hideShowCase()
            } else if (viewId == com.norvirex.norvirex.R.id.btnNext) {
                hideShowCase()
            } else if (viewId == com.norvirex.norvirex.R.id.btnSkip) {
                hideShowCase()
            }
        }

        // Hides any guide still on screen before a new one is built, so the language switch, which
        // re-enters here, never leaves two overlays stacked.
        if (showcaseViewBuilder != null)
            showcaseViewBuilder?.hide()

        showcaseViewBuilder = ShowcaseViewBuilder(this, titleView)
        showcaseViewBuilder!!.setShowcaseShape(1).setTitle(Utils.getLocaleString(this, R.string.btn_promote))
                .setDescription(Utils.getLocaleString(this, R.string.promote_help))
                .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
                .addClickListenerOnView(R.id.tvShowCaseLanguage, showcaseListener)
                .setHideOnTargetClick(titleView.id, showcaseListener)
                .setShowcaseMargin(Utils.convertDp2Pixels(this, 1))

        showcaseViewBuilder?.show()

        // The seen flag is stored as soon as the guide appears, not when it is dismissed, so
        // showPromoteHelp returns early on every later call.
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("pref_key_promote_edit_help", true)
    }

    /**
     * Returns at once once the guide has been marked seen. Otherwise it posts showShowCase for the
     * Call button one second later on a Handler bound to the calling thread's looper.
     */
    private fun showPromoteHelp() {
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("pref_key_promote_edit_help", false))
            return

        try {
            Handler().postDelayed({ showShowCase(findViewById<Button>(R.id.btnCall)) }, 1000)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Stacks three pieces on a white bitmap as wide as the capture: the app logo centred 10 px
     * from the top, the capture 10 px below the logo, and an 80 px strip carrying the website
     * text. Example: a 1080x600 capture and a 200x100 logo give a 1080x790 bitmap with the capture
     * starting at y=120. Returns null if any step throws, including a null input.
     */
    private fun buildShareImage(bmImage: Bitmap?): Bitmap? {
        try {
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.norvirex_logo)
            //Create bitmap which has appropriate width and required height
            val url = Bitmap.createBitmap(bmImage!!.width, 80, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(url)

            val paint = getPaint(R.color.black, 40f, getString(R.string.font_sourcesans_pro_regular))
            // x is half the strip width, and getPaint sets CENTER alignment, so the text is
            // centred horizontally with its baseline at y=30.
            canvas.drawText(getString(R.string.website_link), (canvas.width / 2).toFloat(), 30f, paint)

            // Height is the capture plus the logo plus the strip plus the 10 px margin above the
            // logo.
            val shareBitmap = Bitmap.createBitmap(bmImage.width,
                    bmImage.height + bitmap.height + url.height + 10, Bitmap.Config.ARGB_8888)
            val canvasShare = Canvas(shareBitmap)
            canvasShare.drawColor(ContextCompat.getColor(this, R.color.white))
            canvasShare.drawBitmap(bitmap, (bmImage.width / 2 - bitmap.width / 2).toFloat(), 10f, null)
            canvasShare.drawBitmap(bmImage, 0f, (bitmap.height + 20).toFloat(), null)
            canvasShare.drawBitmap(url, 0f, (bitmap.height + bmImage.height + 35).toFloat(),
                    null)
            return shareBitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Shows a progress dialog and enqueues the detail request under the tag "getServicesDetails",
     * which onDestroy cancels. On an error response it hides the dialog, shows the message and
     * still attaches the app-bar offset listener. On success it copies ids and type into fields,
     * fills header views, ratings, title and photo, hands the JSON to the about tab, and rebuilds
     * the menu so the filter item follows the new typeId. Parse failures are only logged; the
     * dialog is hidden and the offset listener added either way.
     */
    @SuppressLint("SetTextI18n")
    private fun fetchServiceDetails() {
        val progressDialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("getServicesDetails",
                NorviRex.apiClient.getServicesDetails(Utils.udid(this), NorviRex.getApp().accessToken,
                        serviceId!!, userId), object : CallbackAdapter() {
            override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                if (errorResponse != null) {
                    Utils.hideProgress(progressDialog)
                    Logger.d("err "+errorResponse)
                    showBottomErrorBar(this@ServicesProfileActivity,errorResponse.message)
                    addOffsetListener()

                    return
                }

                // The Gson payload is converted to org.json through its string form. The opt
                // getters used below return 0 or an empty string for missing keys instead of
                // throwing.
                val data = baseResponse!!.data as JsonObject

                try {

                    jsonObject = JSONObject(data.toString())

                    Logger.d("getServicesDetails $jsonObject")

                    serviceId = jsonObject?.optInt("service_id")
                    typeId = jsonObject?.optInt("type_id")
                    type = jsonObject?.optString("type")
                    shareMessage = jsonObject?.optString("share_message")
                    createdBy = jsonObject?.optInt("created_by")
                    // A missing user_id yields 0 here, which replaces the -1 that onCreate leaves
                    // when no extra was passed.
                    userId = jsonObject?.optInt("user_id")!!

                    findViewById<TextView>(R.id.tvPlayerName).text = jsonObject?.optString("name")
                    // Example: type "Umpire" and city_name "City" display as "(Umpire-City)".
                    findViewById<TextView>(R.id.tvServiceType).text = "("+jsonObject?.optString("type") +"-"+jsonObject?.optString("city_name")+")"

                    // A missing or empty price shows a dash instead of a bare currency sign.
                    if(Utils.isEmptyString(jsonObject?.optString("price"))){
                        findViewById<TextView>(R.id.tvCost).text = "-"
                    }else{
                        findViewById<TextView>(R.id.tvCost).text = getString(R.string.rupees) + jsonObject?.optString("price")
                    }

                    // When is_certified is absent the badge keeps its layout visibility; when
                    // present, 1 shows the badge and any other value hides it.
                    if(jsonObject!!.has("is_certified")){
                        if(jsonObject?.optInt("is_certified")==1){
                            findViewById<ImageView>(R.id.ivBadge).visibility = View.VISIBLE
                            // The default of true means the certified tooltip opens the first time
                            // a certified profile loads, by clicking the badge through onClick;
                            // clearing the flag stops it from opening again.
                            if(PreferenceUtil.getInstance(this@ServicesProfileActivity, AppConstants.APP_PREF).getBoolean("pref_key_certified_help",true)){
                                findViewById<ImageView>(R.id.ivBadge).callOnClick()
                                PreferenceUtil.getInstance(this@ServicesProfileActivity, AppConstants.APP_PREF).putBoolean("pref_key_certified_help",false)
                            }
                        }else{
                            findViewById<ImageView>(R.id.ivBadge).visibility = View.GONE
                        }
                    }
                    setRatings(jsonObject)

                    // Kept in a field so addOffsetListener can show it when the app bar collapses.
                    title = SpannableString(jsonObject?.optString("name"))
                    val typefaceSpan = TypefaceSpan(this@ServicesProfileActivity, getString(R.string.font_roboto_slab_regular))
                    title?.setSpan(typefaceSpan, 0, title!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


                    // Position 0 holds the about fragment because onCreate adds it first; a
                    // fragment that is not yet attached receives nothing from this call.
                    val fragment = pagerAdapter!!.getFragment(0) as ServiceAboutFragmentKt?

                    if (fragment != null && fragment.isAdded) {
                        fragment.setServiceAbout(jsonObject!!, typeId)
                    }

                    val imgPlayer = findViewById<CircleImageView>(R.id.imgPlayer)
                    val imgBackground = findViewById<ImageView>(R.id.imgBlurBackground)

                    // With an empty URL, both the blurred background and the avatar show the
                    // placeholder drawable, and the click listener below still passes the empty
                    // URL to the full-image viewer.
                    val targetUrl = jsonObject?.optString("profile_photo")

                    if (Utils.isEmptyString(targetUrl)) {
                        Utils.setImageBlur(this@ServicesProfileActivity, "", R.drawable.ic_placeholder_player,
                                null, 600, 200, imgBackground)
                        imgPlayer.setImageResource(R.drawable.ic_placeholder_player)
                    } else {
                        Utils.setImageBlur(this@ServicesProfileActivity, targetUrl, -1, null, -1, -1, imgBackground)
                        Utils.setImageFromUrl(this@ServicesProfileActivity, targetUrl, imgPlayer, false,
                                false, -1, false, null, "s","services_media/")
                    }

                    findViewById<CircleImageView>(R.id.imgPlayer).setOnClickListener {
                        Utils.showFullImage(this@ServicesProfileActivity, targetUrl)
                    }

                    // Guests and anyone other than the creator get a different button set from the
                    // creator; the choice compares the current user's id with created_by.
                    if (NorviRex.getApp().isGuestUser || NorviRex.getApp().currentUser?.userId != createdBy) {
                        if ("1".equals("1",true)) {
                            findViewById<Button>(R.id.btnCall).visibility = View.GONE
                        } else {
                            if(userId > 0){
                                findViewById<Button>(R.id.btnEdit).visibility = View.VISIBLE
                                findViewById<Button>(R.id.btnEdit).text = getString(R.string.btn_message)
                                findViewById<Button>(R.id.btnCall).text = getString(R.string.call)
                                findViewById<Button>(R.id.btnEdit).setBackgroundResource(R.drawable.ripple_btn_save_corner)
                                findViewById<Button>(R.id.btnCall).setBackgroundResource(R.drawable.ripple_btn_from_grey_corner)
                                findViewById<Button>(R.id.btnCall).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_call_small, 0, 0, 0)
                                findViewById<Button>(R.id.btnEdit).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_message_small, 0, 0, 0)
                            }else{
                                findViewById<Button>(R.id.btnCall).text = getString(R.string.call)
                                findViewById<Button>(R.id.btnCall).setBackgroundResource(R.drawable.ripple_btn_save_corner)
                                findViewById<Button>(R.id.btnCall).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_call_small, 0, 0, 0)
                            }
                        }
                    } else {
                        if ("1".equals("0",true)) {
                            findViewById<Button>(R.id.btnCall).text = getString(R.string.btn_promote)
                            findViewById<Button>(R.id.btnCall).setBackgroundResource(R.drawable.ripple_btn_orange)
                            findViewById<Button>(R.id.btnEdit).visibility = View.VISIBLE
                            showPromoteHelp()
                        }
                    }
                    initFragment(0)
                    // Recreating the menu makes onCreateOptionsMenu read the typeId just loaded,
                    // so the filter item's visibility follows it.
                    invalidateOptionsMenu()

                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached both after success and after a caught exception.
                Utils.hideProgress(progressDialog)
                addOffsetListener()
            }
        })
    }

    /**
     * Requires filterValue to be non-null. onActivityResult meets this when the filter result
     * carries the extra, because it assigns filterValue just before calling this.
     */
    private fun applyFilterValue() {
        cityIds = filterValue!!.cityIds
        tournamentIds = filterValue!!.tournamentIds
        matchFormats = filterValue!!.matchFormats
        ballTypes = filterValue!!.ballTypes
    }

    /**
     * color is a color resource id resolved through ContextCompat. typefaceName is an asset path
     * loaded by Typeface.createFromAsset, which throws if the asset is missing. The paint is
     * centre-aligned, so callers pass the centre x to drawText.
     */
    fun getPaint(color: Int, fontSize: Float, typefaceName: String): Paint {
        val custom_font = Typeface.createFromAsset(assets, typefaceName)
        val p1 = Paint()
        p1.color = ContextCompat.getColor(this, color)
        p1.textAlign = Paint.Align.CENTER
        p1.typeface = custom_font
        p1.textSize = fontSize
        return p1
    }

    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    /**
     * Hands data to the fragment at position the first time that fragment is resolved, and caches
     * it in reviewsFragmentKt or matchesFragment so the setup runs once. Selecting the reviews
     * fragment collapses the app bar every time, but it gets ratings data only if details have
     * already loaded. The list fragment gets serviceId, typeId and the current filters; later
     * filter changes reach it through onActivityResult. Fragments of any other type, such as the
     * about tab, are left alone.
     */
    fun initFragment(position: Int) {

        val fragment = pagerAdapter!!.getFragment(position)
        if (fragment is ReviewsFragmentKt) {
            scrollToolbarOnDelay()
            if (reviewsFragmentKt == null) {
                reviewsFragmentKt = pagerAdapter!!.getFragment(position) as ReviewsFragmentKt?
                if (reviewsFragmentKt != null && jsonObject != null) {
                    reviewsFragmentKt!!.setAcademyRatingsData(serviceId, createdBy, getTitle().toString(), jsonObject!!.optString("type").toString(),false)
                }
            }
        } else if (fragment is ListFragmentKt) {

            if (matchesFragment == null) {
                matchesFragment = pagerAdapter!!.getFragment(position) as ListFragmentKt?
                matchesFragment?.setMatchesList(serviceId, typeId!!, tournamentIds, ballTypes, matchFormats, cityIds)
            }
        }
    }


    /**
     * Only RESULT_OK results act. The edit screen's result reloads all details. The filter
     * screen's result replaces filterValue and the badge count, copies out the filter strings,
     * rebuilds the menu and reloads the list tab.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == editRequestCode) {
                fetchServiceDetails()
            } else if (requestCode == filterRequestCode) {

                if (data == null) {
                    return
                }

                filterCount = 0

                filterValue = data.getParcelableExtra("extra_filter_value")
                val bundle = data.extras
                // getInt returns 0 when the count extra is absent, which hides the badge.
                filterCount = bundle!!.getInt("extra_filter_count")

                applyFilterValue()
                Logger.d("tournamentIds $tournamentIds" + "  cityIds  " + cityIds + "  matchType  " + matchFormats + "  ballType  " + ballTypes)
                // Recreating the menu is what redraws the badge, because onCreateOptionsMenu calls
                // updateFilterCount with the new filterCount.
                invalidateOptionsMenu()
                // Null while the list tab has never been selected; initFragment then passes the
                // updated filter fields when that tab is first set up.
                matchesFragment?.setMatchesList(serviceId, typeId!!, tournamentIds, ballTypes, matchFormats, cityIds)

            }
        }
    }

    /**
     * When this is the last activity in the task, the splash activity is started before this one
     * finishes. The caller receives RESULT_OK in both cases.
     */
    override fun onBackPressed() {
        if (Utils.isLastActivity(this)) {
            startActivity(Intent(this, SplashActivity::class.java))
        }
        setResult(Activity.RESULT_OK)
        Utils.finishActivitySlide(this)
    }

    /**
     * btnEdit acts on its current label. The Message label opens chat with userId and logs an
     * analytics event; any other label opens the add screen matching typeId in edit mode and waits
     * for its result.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCall -> onTapCall()
            R.id.btnEdit->{
                if(findViewById<Button>(R.id.btnEdit).text == getString(R.string.btn_message)){
                    val messageIntent = Intent(this,ChatActivity::class.java)
                    messageIntent.putExtra("playerId",userId)
                    messageIntent.putExtra("isFromSource","ecosystem")
                    startActivity(messageIntent)
                    try {
                        // typeId 1 logs UMPIRE and 2 logs SCORER; any other value, including 0
                        // before details load, logs COMMENTATOR.
                        FirebaseHelper.getInstance(this).logEvent("ecosystem_chat_click", arrayOf(
                            "section name", if (typeId == 1)
                                "UMPIRE"
                            else if (typeId == 2)
                                "SCORER"
                            else
                                "COMMENTATOR"))
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }else{
                    // A typeId outside 1 to 3 leaves i null, so nothing opens.
                    var i: Intent? = null
                    if (typeId == 1) {
                        i = Intent(this, AddUmpireActivityKt::class.java)
                    } else if (typeId == 2) {
                        i = Intent(this, AddScorerActivityKt::class.java)
                    } else if (typeId == 3) {
                        i = Intent(this, AddCommentatorActivityKt::class.java)
                    }

                    if (i != null) {

                        i.putExtra("is_tournament_edit", true)
                        // RESULT_OK from the edit screen makes onActivityResult reload the
                        // details.
                        startActivityForResult(i, editRequestCode)
                    }
                }

            }
            R.id.ivBadge->{
                Utils.showToolTip(this, view, getString(R.string.certified_umpire, if (typeId == 1)
                    "UMPIRE".capitalize()
                else if(typeId==2)
                    "SCORER".capitalize()
                else
                    "COMMENTATOR".capitalize()),null)
            }
        }
    }

    /**
     * Reads the service id and the optional user id from the intent and sets up the toolbar with a
     * blank title, which the offset listener later swaps for the name. It then builds the tab
     * pager and wires the click listeners. Last, it fetches details directly, or when offline
     * hands loadNoInternetConnectionView a callback that fetches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)
        setContentView(R.layout.activity_services_profile)

        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(ContextCompat.getColor(this, R.color.black_text))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        serviceId  = intent.getIntExtra("ecosystemId",0)

        if(intent.hasExtra("extra_user_id"))
            userId = intent.getIntExtra("extra_user_id",-1)
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title = " "

        pagerAdapter = CommonPagerAdapter(supportFragmentManager,findViewById<TabLayout>(R.id.tabLayout).tabCount)

        pagerAdapter?.addFragment(ServiceAboutFragmentKt(), getString(R.string.tab_title_about))
        if ("1".equals("0",true)) {
            pagerAdapter?.addFragment(ReviewsFragmentKt(), getString(R.string.tab_title_reviews))
        }

        // Tab order matters: about must stay at position 0, where fetchServiceDetails looks for
        // it, and onTabSelected treats the last position specially.
        pagerAdapter?.addFragment(ListFragmentKt(), getString(R.string.tab_title_matches))

        // Keeps every page in memory, so no tab's fragment is destroyed while the user swipes
        // between tabs.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = pagerAdapter!!.count

        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this@ServicesProfileActivity)
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.tabLayout)))
        findViewById<ViewPager>(R.id.viewPager).currentItem = 0

        var animation: Animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        findViewById<ViewPager>(R.id.viewPager).startAnimation(animation)

        findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE

        findViewById<Button>(R.id.btnCall).setOnClickListener(this)
        findViewById<Button>(R.id.btnEdit).setOnClickListener(this)
        findViewById<android.widget.Button>(R.id.btnRetry).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBadge).setOnClickListener(this)
        if (!Utils.isNetworkAvailable(this)) {
            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.container) {
                fetchServiceDetails()
            }
        } else {
            fetchServiceDetails()
        }
    }

    /**
     * Runs again on every invalidateOptionsMenu. The filter item appears only for typeId 2, so it
     * stays hidden until details arrive. Its action view holds the count badge and opens the
     * filter screen when clicked. The share item is always shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_book_ground, menu)

        val menuRefresh = menu.findItem(R.id.action_share)
        var menuItem = menu.findItem(R.id.action_filter)
        menuItem.isVisible = typeId==2
        menuRefresh.isVisible = true
        filterView = menuItem.actionView
        // Assigning txtViewCount here is what lets updateFilterCount draw the badge; before the
        // first menu build it stays null.
        txtViewCount = filterView?.findViewById<View>(R.id.txtCount) as TextView
        updateFilterCount(filterCount)
        filterView?.setOnClickListener {

            onFilterActivity()

        }
        return true
    }

    /**
     * Sends the current FilterValue, created empty on first use so the extra is never null,
     * together with the service id and the "ECOSYSTEM" filter type. The result comes back under
     * filterRequestCode.
     */
    fun onFilterActivity() {
        ensureFilterValue()
        val intent = Intent(this, FilterCommonActivity::class.java)
        intent.putExtra("ecosystemId", serviceId)
        intent.putExtra("extra_filter_value", filterValue)
        intent.putExtra("filterType","ECOSYSTEM")
        startActivityForResult(intent, filterRequestCode)
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
    }

    /**
     * Only logs; nothing from the new intent is applied, so the profile already shown stays as it
     * is.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.d("PlayerProfile", "on new intent : " + intent.extras!!)
    }


    /**
     * Home behaves like onBackPressed. Share starts the permission-checked capture. Every item
     * still falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {
                if (Utils.isLastActivity(this))
                    startActivity(Intent(this, SplashActivity::class.java))
                setResult(Activity.RESULT_OK)
                Utils.finishActivitySlide(this)
            }
            R.id.action_share -> onShareClick()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * 102 is the code used by onShareClick's storage request. The grant is checked again through
     * checkSelfPermission rather than grantResults before the header view is captured for sharing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        System.out.println("requestCode " + requestCode)
        when (requestCode) {
            102 -> {

                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    shareViewAsImage(findViewById<View>(R.id.layoutcollapse) as RelativeLayout)
                } else {
                    showBottomErrorBar(this@ServicesProfileActivity,getString(R.string.permission_not_granted))
                }
            }
            else -> {
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        // Cancels the pending detail request by its tag, so its callback does not update views
        // after the screen is gone.
        ApiCallManager.cancelCall("getServicesDetails")
        super.onDestroy()
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}

    /**
     * Keeps the pager and tabs in step, rebuilds the menu and sets up the chosen tab's fragment.
     * The app bar collapses only for tabs that are neither first nor last: with three tabs only
     * position 1 qualifies, and with two tabs none do.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {

        findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position

        invalidateOptionsMenu()
        initFragment(tab.position)

        if (tab.position > 0 && tab.position != findViewById<TabLayout>(R.id.tabLayout).tabCount - 1) {
            Logger.d("Pos " + tab.position)
            Logger.d("count  " + findViewById<TabLayout>(R.id.tabLayout).tabCount)
            scrollToolbarOnDelay()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    /**
     * Guests get a login warning. When the Call button shows the promote label, the promotion flow
     * runs instead of a call. Otherwise a confirmation dialog worded for typeId 1, 2 or 3 opens.
     * Confirming with btnAction calls logServicesContact with the stored primary_mobile and the
     * displayed name. Any other typeId opens no dialog, and confirming before details load does
     * nothing.
     */
    fun onTapCall() {
        if (NorviRex.getApp().isGuestUser) {
            showBottomWarningBar(this@ServicesProfileActivity, getString(R.string.please_login_msg))
        } else if(findViewById<Button>(R.id.btnCall).text == getString(R.string.btn_promote)){
            promoteServiceToMarket(this,serviceId,if (typeId==1) "UMPIRE" else if(typeId==2) "SCORER" else "COMMENTATOR",PromoteCallback())
        }else {
            val callBack = View.OnClickListener {
                if (it.id == R.id.btnAction) {
                    if (jsonObject == null)
                        return@OnClickListener
                    logServicesContact(serviceId.toString(), jsonObject!!.optString("primary_mobile"), findViewById<TextView>(R.id.tvPlayerName).text.toString())
                }
            }

            if (typeId!! == 1) {
                Utils.showAlertNew(this, getString(R.string.title_call_umpire, findViewById<TextView>(R.id.tvPlayerName).text.toString()),
                        getString(R.string.msg_call_umpire), getString(R.string.ecosystem_warning_info_msg, "umpire"), true, 3,
                        getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), callBack, false)
            } else if (typeId!! == 2) {
                Utils.showAlertNew(this, getString(R.string.title_call_scorer, findViewById<TextView>(R.id.tvPlayerName).text.toString()),
                        getString(R.string.msg_call_scorer), getString(R.string.ecosystem_warning_info_msg, "scorer"), true, 3,
                        getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), callBack, false)
            } else if (typeId!! == 3) {
                Utils.showAlertNew(this, getString(R.string.title_call_commentator, findViewById<TextView>(R.id.tvPlayerName).text.toString()),
                        getString(R.string.msg_call_commentator), getString(R.string.ecosystem_warning_info_msg, "commentator"), true, 3,
                        getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), callBack, false)
            }
        }
    }

    /**
     * Sends a contact log request and acts in its callback whatever the outcome, because errors
     * are only logged. An empty primary mobile opens the contact form tagged with the service
     * kind; otherwise the dialer opens with the number filled in, and ACTION_DIAL needs no call
     * permission. The call analytics event is logged last in every case.
     */
    private fun logServicesContact(serviceId: String, primaryMobile: String, name: String) {
        val progressDialog = Utils.showProgress(this, true)


        val request = ServicesContactLogRequest(serviceId, typeId!!.toString(), primaryMobile, name)
        ApiCallManager.enqueue("get_book_service",
                NorviRex.apiClient.servicesContactLog(Utils.udid(this), NorviRex.getApp().accessToken, request),
                object : CallbackAdapter() {
                    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                        // Hidden before any branch, so the dialog is gone before another screen
                        // opens.
                        Utils.hideProgress(progressDialog)

                        if (errorResponse != null) {
                            Logger.d("servicesContactLog err $errorResponse")
                        }


                        if (Utils.isEmptyString(primaryMobile)) {
                            val contactUsActivity = Intent(this@ServicesProfileActivity, ContactUsActivity::class.java)

                            // A typeId outside 1 to 3 opens the contact form without a contact
                            // type extra.
                            if (typeId!! == 1) {
                                contactUsActivity.putExtra("extra_contact_type", "UMPIRE")
                            } else if (typeId!! == 2) {
                                contactUsActivity.putExtra("extra_contact_type", "SCORER")
                            } else if (typeId!! == 3) {
                                contactUsActivity.putExtra("extra_contact_type", "COMMENTATOR")
                            }
                            startActivity(contactUsActivity)
                        } else {

                            try {
                                // Example: primary_mobile "12345" becomes the URI "tel:12345".
                                val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + primaryMobile))
                                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(callIntent)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                // Any exception here, such as no installed app handling the dial
                                // intent, shows a not-supported message instead.
                                showBottomErrorBar(this@ServicesProfileActivity,getString(R.string.error_device_not_supported))
                            }
                        }

                        try {
                            FirebaseHelper.getInstance(this@ServicesProfileActivity).logEvent("ecosystem_call_button_clicks", arrayOf("ecosystem_category", if (typeId == 1) "UMPIRE" else if(typeId==2) "SCORER" else "COMMENTATOR", "ecosystem_name", findViewById<TextView>(R.id.tvPlayerName).text.toString()))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    /**
     * Posts an animated collapse of the app bar to run 100 ms later on the calling thread's
     * looper, after the current tab event has finished.
     */
    fun scrollToolbarOnDelay() {
        val handler = Handler()
        handler.postDelayed({
            findViewById<AppBarLayout>(R.id.appBarLayout)
                    .setExpanded(false, true)
        }, 100)
    }

    /**
     * Shows the rating views only when total_rating is above 0. Otherwise it sets an empty rating
     * text, "(0)" and zero stars, and leaves their visibility as it was. Example: rating 4.5 with
     * total_rating 12 shows "4.5", "(12)" and four and a half stars.
     */
    fun setRatings(jsonObject: JSONObject?) {
        if (jsonObject != null && jsonObject.optInt("total_rating") > 0) {
            findViewById<TextView>(R.id.tvRatings).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRatingsCount).visibility = View.VISIBLE
            findViewById<AppCompatRatingBar>(R.id.ratingBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRatings).text = jsonObject.optDouble("rating").toString()
            findViewById<TextView>(R.id.tvRatingsCount).text = "(" + jsonObject.optInt("total_rating") + ")"
            findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = jsonObject.optDouble("rating").toFloat()
        } else {
            findViewById<TextView>(R.id.tvRatings).text = ""
            findViewById<TextView>(R.id.tvRatingsCount).text = "(0)"
            findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = 0f
        }
    }

    /**
     * Applies the same font span as the collapsing title before the text goes to the action bar.
     * It falls back to the platform title only while no support action bar exists, as before
     * setSupportActionBar runs in onCreate.
     */
    public override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val s = SpannableString(title)
            s.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar?.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    /**
     * Lets onFilterActivity always send a non-null filter object, even before any result has been
     * received.
     */
    private fun ensureFilterValue() {
        if (filterValue == null) filterValue = FilterValue()
    }

    /**
     * Swaps the collapsing toolbar title as the app bar scrolls. Once the offset reaches the point
     * where only the toolbar and tab row heights remain visible, the styled name is shown; above
     * that point a single space keeps the title blank. Example: scroll range 500, toolbar 56 and
     * tabs 48 give a threshold of -396, so offsets from -396 to -500 show the name. A listener is
     * added in each fetchServiceDetails callback.
     */
    private fun addOffsetListener() {
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollRange = (-appBarLayout.totalScrollRange + findViewById<Toolbar>(R.id.toolbar).height + findViewById<TabLayout>(R.id.tabLayout).height)
            if (verticalOffset <= scrollRange) {

                findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title = title
                val typeface = Typeface.createFromAsset(assets, getString(R.string.font_roboto_slab_regular))
                findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setCollapsedTitleTypeface(typeface)

            } else {
                findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title = " "

            }
        })
    }

    /**
     * Does nothing until onCreateOptionsMenu has found the badge view. Work runs through
     * runOnUiThread, so a call made off the main thread still updates the view. 0 hides the badge
     * and any other count shows it, for example 3 shows "3".
     */
    fun updateFilterCount(filterCount: Int) {
        if (txtViewCount != null) {
            runOnUiThread {

                if (filterCount == 0) {
                    txtViewCount!!.visibility = View.GONE
                } else {
                    txtViewCount!!.visibility = View.VISIBLE
                    txtViewCount!!.text = Integer.toString(filterCount)
                }
            }
        }
    }


    /**
     * Draws view into a bitmap of its current size, frames it with buildShareImage, and opens the
     * share sheet with that image and shareMessage as text, tagging the content with the service
     * type. A null view, a zero-sized view or any other failure is caught and only logged, and no
     * sheet opens.
     */
    private fun shareViewAsImage(view: View?) {

        var bitmap: Bitmap? = null
        try {

            if (view != null) {
                bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
            }

            val shareBottomSheet = ShareBottomSheetFragment.newInstance(buildShareImage(bitmap!!))
            val bundle = Bundle()
            // Add argument for type of content which need to be share.
            bundle.putString("extra_share_type", "image/*")
            bundle.putString("dialog_title", "Share via")
            // Add text which need to be share
            bundle.putString("extra_share_text", shareMessage)
            // set true if need to share screenShot else false to share the only text
            bundle.putBoolean("extra_is_share", true)

            bundle.putString("extra_share_content_type", type)
            bundle.putString("extra_share_content_name", "")


            shareBottomSheet.arguments = bundle

            shareBottomSheet.show(supportFragmentManager, shareBottomSheet.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * From API 23, where storage is a runtime permission, it shares at once if access is granted.
     * Otherwise it shows an explanation dialog whose confirm button requests the permission with
     * code 102, and onRequestPermissionsResult finishes the share. Below API 23 it shares at once.
     */
    private fun onShareClick() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                shareViewAsImage(findViewById(R.id.layoutcollapse))
            } else {

                val callBack = View.OnClickListener {
                    if (it.id == R.id.btnAction)
                        requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
                }

                Utils.showNewPermission(this,
                        com.norvirex.norvirex.R.drawable.files_graphic,
                        getString(com.norvirex.norvirex.R.string.permission_title),
                        getString(com.norvirex.norvirex.R.string.file_permission_msg),
                        getString(com.norvirex.norvirex.R.string.im_ok),
                        getString(com.norvirex.norvirex.R.string.not_now),
                        callBack, false)


            }
        } else {
            shareViewAsImage(findViewById(R.id.layoutcollapse))
        }
    }

}
