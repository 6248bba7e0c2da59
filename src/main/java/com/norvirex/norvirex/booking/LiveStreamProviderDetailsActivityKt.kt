/*
 * Shows one live stream provider's profile. onCreate builds an About/Reviews pager, then
 * loadProviderDetails fetches the provider by ecosystemId, parses the body into jsonObject and
 * streamProviderModel, and fills the header, ratings, images and the About fragment. Reviews are
 * set up later through initFragment, and only once the details exist. The call button either dials
 * after a confirmation and a contact log or, for the listing's creator, promotes the service.
 * Sharing renders the header into a watermarked bitmap after a storage permission check, and
 * onStop/onRestart cancel and repeat a running load, keyed on detailsDialog.
 */
package com.norvirex.norvirex.booking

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
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat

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
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.ContactUsActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.SplashActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.FilterPlayerProfile
import com.norvirex.norvirex.model.StreamProviderModel
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_services_profile.*

import org.json.JSONException
import org.json.JSONObject

class LiveStreamProviderDetailsActivityKt : BaseActivity(), TabLayout.OnTabSelectedListener, View.OnClickListener, Tooltip.Callback {

    var pagerAdapter: CommonPagerAdapter? = null
    var jsonObject: JSONObject? = null
    var streamProviderModel: StreamProviderModel? = null
    /**
     * Built by setSpannableTitle after a load and shown by onAppBarOffsetChanged only while the
     * header is collapsed.
     */
    private var collapsedTitle: SpannableString? = null
    internal var reviewsFragmentKt: ReviewsFragmentKt? = null
    internal var tournamentFragmentKt: ListFragmentKt? = null
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    private var typeface: Typeface? = null
    /**
     * Request code of a result that, with RESULT_OK, makes onActivityResult reload the details.
     */
    val RC_UPDATE_ORGANISER = 10
    /**
     * Read from the "ecosystemId" extra in onCreate (0 if absent) and replaced by
     * liveStreamProviderId after each load; loadProviderDetails needs it non-null.
     */
    var ecosystemId: Int? = 0
    var previousEcosystemId: Int? = 0
    /**
     * Handed unchanged to the share sheet as its content type.
     */
    var shareContentType = ""
    /**
     * Stays -1 until a load sets it from "created_by", which optInt turns into 0 when the key is
     * missing; compared with the current user's id to choose call or promote mode.
     */
    var createdBy: Int? = -1
    private val filterPlayerProfiles = ArrayList<FilterPlayerProfile>()
    /** The progress dialog of a details load still running; onRestart loads again if onStop cancelled it. */
    private var detailsDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)
        setContentView(R.layout.activity_services_profile)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black_text))
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        ecosystemId = intent.getIntExtra("ecosystemId", 0)
        collapsing_toolbar.title = " "

        val tabCount = tabLayout.tabCount
        pagerAdapter = CommonPagerAdapter(supportFragmentManager, tabCount)
        var servicesAboutFragment: ServiceAboutFragmentKt = ServiceAboutFragmentKt()
        pagerAdapter!!.addFragment(servicesAboutFragment, getString(R.string.tab_title_about))

        val reviewsFragment: ReviewsFragmentKt? = ReviewsFragmentKt()
        pagerAdapter!!.addFragment(reviewsFragment, getString(R.string.tab_title_reviews))

        // Keeping every page alive off-screen means neither fragment is destroyed on swipe, so the
        // load callback can reach the About fragment through getFragment(0) whichever tab is
        // showing.
        viewPager!!.offscreenPageLimit = pagerAdapter!!.count
        tabLayout.setupWithViewPager(viewPager)

        viewPager.adapter = pagerAdapter
        tabLayout.addOnTabSelectedListener(this)

        // Swipes move the tab indicator through this listener; tab taps go the other way through
        // onTabSelected.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        viewPager.currentItem = 0
        val startAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        viewPager.startAnimation(startAnimation)
        // Loaded once here and reused by every tooltip from showToolTip.
        typeface = Typeface.createFromAsset(assets, getString(R.string.font_sourcesans_pro_regular))
        layoutNoInternet.visibility = View.GONE
        btnCall.setOnClickListener(this)
        btnRetry.setOnClickListener(this)
        btnEdit.setOnClickListener(this)
        cardPartner.setOnClickListener(this)
        // When offline at start no request is made; the no-internet view's retry calls retryFetch,
        // which runs the same load.
        if (!Utils.isNetworkAvailable(this)) {
            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.container) { retryFetch(it) }
        } else {
            loadProviderDetails()
        }
    }

    private fun showCallButtonShowcase() {
        showCaseOnView(btnCall)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_book_ground, menu)
        // The menu resource is shared, so share is forced visible and filter hidden on this
        // screen.
        menu.findItem(R.id.action_share).isVisible = true
        menu.findItem(R.id.action_filter).isVisible = false
        return true
    }

    /**
     * The tapped view is ignored; a retry always reloads the details.
     */
    private fun retryFetch(it: View?) {
        loadProviderDetails()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.d("PlayerProfile", "on new intent : " + intent.extras!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // When Utils reports this as the last activity, the splash screen is started
                // before finishing so a screen remains after this one; onBackPressed does the
                // same.
                if (Utils.isLastActivity(this)) {
                    startActivity(Intent(this, SplashActivity::class.java))
                }
                setResult(Activity.RESULT_OK)
                Utils.finishActivitySlide(this)
            }
            R.id.action_share -> shareClicked()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Click handler of the call confirmation alert; only its btnAction button proceeds. The
     * contact log is sent first and the dialer opens from its response (see
     * ServicesContactLogCallback); with no mobile there is neither log nor dial. A FEED_CALL_YES
     * view event and a Firebase click event follow, and any exception while building the Firebase
     * event is printed, not rethrown.
     */
    private fun onCallConfirmed(view: View?) {
        if (view!!.id == R.id.btnAction) {
            streamProviderModel?.mobile?.let {
                ServicesContactLogCallback.logAndDial(this, ecosystemId, jsonObject?.optString("type_id"), it, streamProviderModel?.companyName)
            }


            streamProviderModel?.let { sendViewEvent("FEED_CALL_YES", it) }

            try {

                FirebaseHelper.getInstance(this).logEvent("ecosystem_call_button_clicks", "ecosystem_category", "LIVE_STREAM_PROVIDER", "ecosystem_name", tvPlayerName.text.toString(), "is_partner", streamProviderModel?.isPartner.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun collapseAppBar() {
        appBarLayout.setExpanded(false, true)
    }

    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val scrollRange = -appBarLayout?.totalScrollRange!!

        // Show the title once the header has scrolled up to the toolbar and tabs
        val position = (scrollRange + toolbar.height + tabLayout.height).toDouble()
        // scrollRange is the negative of the header's full travel. With totalScrollRange 600, a
        // 150 px toolbar and 120 px tabs, position is -600 + 270 = -330; verticalOffset runs from
        // 0 (expanded) to -600 (collapsed), so the title appears once the offset is -330 or lower
        // and goes back to a single space above that.
        if (verticalOffset.toDouble() <= position) {
            collapsing_toolbar.title = collapsedTitle
            collapsing_toolbar.setCollapsedTitleTypeface(Typeface.createFromAsset(assets, getString(R.string.font_roboto_slab_regular)))
        } else {
            collapsing_toolbar.title = " "
        }
    }

    /**
     * Called by the permission explanation dialog; only its btnAction requests storage access, and
     * the answer comes back to onRequestPermissionsResult under request code 102.
     */
    private fun onStoragePermissionRequest(view: View) {
        if (view.id == R.id.btnAction) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)

        }
    }

    /**
     * Click handler of the promote showcase. Tapping the language label switches the guide
     * language through Utils and rebuilds the showcase on the same anchor; tapping the anchor,
     * Next or Skip only hides it, and other ids do nothing.
     */
    private fun onShowcaseClick(anchor: View, which: Int, modifeidView: View) {
        if (which == R.id.tvShowCaseLanguage) {
            Utils.setAppGuideLanguage(this)
            hideShowCase()
            showCaseOnView(anchor)
        } else if (which == anchor.id) {
            hideShowCase()
        } else if (which == R.id.btnNext) {
            hideShowCase()
        } else if (which == R.id.btnSkip) {
            hideShowCase()
        }
    }

    /**
     * An empty mobile opens ContactUsActivity tagged LIVE_STREAM_PROVIDER instead of dialing.
     * ACTION_DIAL only fills in the dialer, so no call permission is involved; if starting it
     * throws, the exception is printed and a device-not-supported bar is shown.
     */
    fun callMobile(mobile: String) {
        if (!Utils.isEmptyString(mobile)) {
            try {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
                showBottomErrorBar(this, getString(R.string.error_device_not_supported))
            }
        } else {
            startActivity(Intent(this, ContactUsActivity::class.java).putExtra("extra_contact_type", "LIVE_STREAM_PROVIDER"))
        }
    }


    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    /**
     * A tap moves the pager, rebuilds the options menu and lets initFragment set up Reviews. The
     * header is also collapsed after 100 ms for tabs that are neither first nor last; initFragment
     * separately collapses it when the tab holds the reviews fragment.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager!!.currentItem = tab.position
        invalidateOptionsMenu()
        initFragment(tab.position)
        if (tab.position > 0) {
            if (tab.position != tabLayout.tabCount - 1) {
                Logger.d("Pos ${tab.position}")
                Logger.d("count  ${tabLayout.tabCount}")
                scrollToolbarOnDelay()
            }
        }
    }

    /**
     * Schedules the promote showcase on btnCall 500 ms later unless the preference flag is already
     * set; showCaseOnView sets that flag, so later loads skip it.
     */
    private fun showPromoteHelp() {
        val pref = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
        val isShown = pref.getBoolean("pref_key_promote_edit_help", false)
        if (isShown) {
            return
        }

        try {
            Handler().postDelayed({ showCallButtonShowcase() }, 500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Stacks logo, source and a text strip on a white canvas. With a 1080×500 source and a 200×100
     * logo, dest is 1080×(500+100+80+10) = 1080×690; the logo is drawn at x = 540-100 = 440, y =
     * 10, the source at y = 120 and the 80 px strip at y = 635. The website text is centred
     * because getPaint aligns CENTER, and its baseline sits 30 px into the strip. Any failure
     * returns null.
     */
    private fun addWatermark(source: Bitmap?): Bitmap? {
        try {
            val logo = BitmapFactory.decodeResource(resources, R.drawable.norvirex_logo)
            var text: Bitmap = Bitmap.createBitmap(source!!.width, 80, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(text)
            val paint: Paint =
                getPaint(R.color.black, 40F, getString(R.string.font_sourcesans_pro_regular))
            canvas.drawText(
                getString(R.string.website_link),
                (canvas.width / 2).toFloat(),
                30F,
                paint
            )

            val dest: Bitmap = Bitmap.createBitmap(
                source.width,
                source.height + logo.height + text.height + 10,
                Bitmap.Config.ARGB_8888
            )

            val all = Canvas(dest)
            all.drawColor(ContextCompat.getColor(this, R.color.white))
            all.drawBitmap(logo, (source.width / 2 - logo.width / 2).toFloat(), 10F, null)
            all.drawBitmap(source, 0F, (logo.height + 20).toFloat(), null)
            all.drawBitmap(
                text,
                0F,
                (logo.height + source.height + 35).toFloat(),
                null
            )
            return dest
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }



    /**
     * Shows a progress dialog, remembers it in detailsDialog and enqueues the request under the
     * tag "getLiveStreamProviderDetails", the same tag onStop cancels.
     */
    private fun loadProviderDetails() {

        val dialog = Utils.showProgress(this, true)
        detailsDialog = dialog
        ApiCallManager.enqueue("getLiveStreamProviderDetails", NorviRex.apiClient.getLiveStreamProviderDetails(Utils.udid(this), NorviRex.getApp().accessToken, ecosystemId!!, 0.0, 0.0, 1), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // Clearing this as soon as any response arrives tells onRestart that this load
                // finished and need not be repeated.
                detailsDialog = null
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("getLiveStreamProviderDetails err $err")

                    showBottomErrorBar(this@LiveStreamProviderDetailsActivityKt, err.message)
                    // The offset listener is attached on this path too, so the header title still
                    // follows scrolling after a failed load.
                    attachOffsetListener()

                    return
                }
                Logger.d("getLiveStreamProviderDetails $response")
                val body = response!!.jsonObject
                if (body == null) {
                    Utils.hideProgress(dialog)
                    showBottomErrorBar(this@LiveStreamProviderDetailsActivityKt, "Please try again.")
                    return
                }
                try {
                    // The body is kept twice: as a JSONObject for raw fields such as created_by,
                    // type_id and the ratings, and as a StreamProviderModel through Gson for the
                    // typed fields.
                    jsonObject = JSONObject(body.toString())
                    val gson = Gson()
                    streamProviderModel = gson.fromJson(body.toString(), StreamProviderModel::class.java)
                    // From here on ecosystemId is the id the server returned, which the reviews
                    // fragment and the contact log then use.
                    ecosystemId = streamProviderModel?.liveStreamProviderId
                    createdBy = jsonObject!!.optInt("created_by")

                    // The owner of the listing gets a promote button instead of a call button
                    if (NorviRex.getApp().isGuestUser || NorviRex.getApp().currentUser?.userId != createdBy) {
                        btnCall.text = getString(R.string.call)
                        btnCall.setBackgroundResource(R.drawable.ripple_btn_save_corner)

                    } else {
                        btnCall.text = getString(R.string.btn_promote)
                        btnCall.setBackgroundResource(R.drawable.ripple_btn_orange)
                        showPromoteHelp()
                    }

                    tvPlayerName.text = streamProviderModel?.companyName
                    tvServiceType.text = getString(R.string.tab_live_stream_provider)
                    tvCost.visibility = View.GONE

                    setRatings(jsonObject)
                    streamProviderModel?.companyName?.let { setSpannableTitle(it) }
                    // Data is pushed only to an About fragment that is already added; otherwise
                    // nothing is set here.
                    val aboutFragment = pagerAdapter!!.getFragment(0) as ServiceAboutFragmentKt?
                    if (aboutFragment != null && aboutFragment.isAdded) {
                        aboutFragment.setLiveStreamProviderAbout(streamProviderModel!!)
                    }

                    imgPlayer.setOnClickListener { onLogoClicked(it) }
                    if (Utils.isEmptyString(streamProviderModel?.logo)) {
                        Utils.setImageFromUrl(this@LiveStreamProviderDetailsActivityKt, "", imgPlayer, true, true, R.drawable.about, false, null, "s", "live_stream_provider_logo/")
                    } else {
                        Utils.setImageFromUrlWithTarget(this@LiveStreamProviderDetailsActivityKt, streamProviderModel?.logo, imgPlayer, false)
                    }
                    if (Utils.isEmptyString(streamProviderModel?.cover)) {
                        Utils.setImageBlur(this@LiveStreamProviderDetailsActivityKt, "", R.drawable.about, null, 600, 200, imgBlurBackground)
                    } else {
                        Utils.setImageFromUrlWithTarget(this@LiveStreamProviderDetailsActivityKt, streamProviderModel?.cover, imgBlurBackground, true)
                    }
                    lnrPartner.visibility = if (streamProviderModel?.isPartner == 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                    // Sets up Reviews right away if that tab was already selected before the
                    // details arrived.
                    initFragment(viewPager.currentItem)

                } catch (exjson: JSONException) {
                    exjson.printStackTrace()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }

                Utils.hideProgress(dialog)
                attachOffsetListener()
            }
        })
    }

    fun onLogoClicked(view: View?) {
        Utils.showFullImage(this, streamProviderModel?.logo)
    }

    /**
     * Each flag is 1 only when eventType matches its name, ignoring case. For example
     * "FEED_CALL_YES" sends is_viewed 0, is_clicked 0, is_called 1, and an unknown type sends all
     * three as 0.
     */
    fun sendViewEvent(eventType: String, providerModel: StreamProviderModel) {
        val request = JsonObject()
        request.addProperty("id", providerModel.liveStreamProviderId)
        request.addProperty("is_viewed", if (eventType.equals("NEWS_FEED_VIEW", true)) 1 else 0)
        request.addProperty("is_clicked", if (eventType.equals("NEWS_FEED_CLICK", true)) 1 else 0)
        request.addProperty("is_called", if (eventType.equals("FEED_CALL_YES", true)) 1 else 0)
        Logger.d("request $request")
        postViewClick(request)
    }

    /**
     * Returns a paint with the given colour resource, size and asset font, centre-aligned so the x
     * passed to drawText is the text's midpoint.
     */
    fun getPaint(color: Int, fontSize: Float, typefaceName: String): Paint {
        val typeface = Typeface.createFromAsset(assets, typefaceName)
        val paint = Paint()
        paint.color = ContextCompat.getColor(this, color)
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = typeface
        paint.textSize = fontSize
        return paint
    }

    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    /**
     * The reviews fragment is cached and configured at most once, the first time the Reviews tab
     * is initialised after the provider details (jsonObject) have loaded.
     */
    fun initFragment(position: Int) {

        if (pagerAdapter!!.getFragment(position) is ReviewsFragmentKt) {
            scrollToolbarOnDelay()
            if (reviewsFragmentKt == null && jsonObject != null) {
                reviewsFragmentKt = pagerAdapter!!.getFragment(position) as ReviewsFragmentKt?
                if (reviewsFragmentKt != null && jsonObject != null) {
                    reviewsFragmentKt!!.setAcademyRatingsData(ecosystemId, createdBy, streamProviderModel?.companyName ?: "", "LIVE_STREAM_PROVIDER", false)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_UPDATE_ORGANISER) {
            loadProviderDetails()
        }
    }

    /**
     * Request 102 comes from onStoragePermissionRequest. The permission is checked again rather
     * than read from grantResults, then the header layout is shared or an error bar is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        System.out.println("requestCode $requestCode")
        when (requestCode) {
            102 -> {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    shareViewAsImage(layoutcollapse)
                } else {
                    showBottomErrorBar(this, getString(R.string.permission_not_granted))
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStop() {
        // Cancels the details load so its callback does not update views after the screen stops.
        // onRestart starts it again.
        ApiCallManager.cancelCall("getLiveStreamProviderDetails")
        Utils.hideProgress(detailsDialog)
        super.onStop()
    }

    /**
     * Only a load that onStop cancelled leaves detailsDialog set, because the load callback clears
     * it on any response.
     */
    override fun onRestart() {
        super.onRestart()
        if (detailsDialog != null) {
            loadProviderDetails()
        }
    }

    override fun onBackPressed() {
        if (Utils.isLastActivity(this)) {
            startActivity(Intent(this, SplashActivity::class.java))
        }
        setResult(Activity.RESULT_OK)
        Utils.finishActivitySlide(this)
    }

    /**
     * Guests only get a login warning. Promote mode is recognised by comparing the button text
     * with the promote string set during the load; otherwise a confirmation alert opens and
     * onCallConfirmed handles its buttons.
     */
    fun onTapCall() {

        if (NorviRex.getApp().isGuestUser) {
            showBottomWarningBar(this, getString(R.string.please_login_msg))
        } else if (btnCall.text == getString(R.string.btn_promote)) {
            promoteServiceToMarket(ecosystemId, "LIVE_STREAM_PROVIDER", PromoteCallback())
        } else {
            Utils.showAlertNew(this, getString(R.string.title_call_umpire, tvPlayerName.text.toString()), getString(R.string.msg_call_stream_provider), "", true, 3, getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), View.OnClickListener {
                onCallConfirmed(it)
            }, false)
        }
    }

    override fun onClick(view: View) {

        when (view.id) {
            R.id.btnCall -> {
                onTapCall()
            }
            R.id.cardPartner -> {
                // Shows the model's partner help text, which is empty before a load finishes.
                showToolTip(cardPartner, streamProviderModel?.partnerHelpText ?: "", 0)
            }
        }
    }

    override fun onTooltipShown(tooltip: Tooltip.TooltipView?) {

    }

    override fun onTooltipFailed(tooltip: Tooltip.TooltipView?) {

    }

    override fun onTooltipHidden(tooltip: Tooltip.TooltipView?) {

    }

    override fun onTooltipClose(tooltip: Tooltip.TooltipView?, fromUser: Boolean, containsTouch: Boolean) {

    }

    /**
     * The result is only logged; nothing on screen depends on it.
     */
    private fun postViewClick(request: JsonObject) {
        ApiCallManager.enqueue("setOtherLiveStreamProviderViewClick", NorviRex.apiClient.setLiveStreamProviderViewClick(Utils.udid(this), NorviRex.getApp().accessToken, request), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    return
                }
                try {
                    Logger.json(response!!.jsonObject.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Called only once a load has ended, so the offset handler never runs while the first request
     * is still pending.
     */
    private fun attachOffsetListener() {
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, state ->
            onAppBarOffsetChanged(layout, state)
        })
    }

    /**
     * The Handler is created on the calling thread, which is the main thread in every caller here,
     * and it collapses the header with animation 100 ms later.
     */
    fun scrollToolbarOnDelay() {
        Handler().postDelayed({
            collapseAppBar()
        }, 100)
    }

    /**
     * With total_rating 12 and rating 4.5, the views show "4.5", "(12)" and 4.5 stars. With no
     * object or a total of 0 or less, the texts reset to "" and "(0)" and the stars to 0, and
     * visibility is left as it was.
     */
    fun setRatings(jsonObject: JSONObject?) {
        if (jsonObject != null && jsonObject.optInt("total_rating") > 0) {
            tvRatings.visibility = View.VISIBLE
            tvRatingsCount.visibility = View.VISIBLE
            ratingBar.visibility = View.VISIBLE
            tvRatings.text = jsonObject.optDouble("rating").toString()
            tvRatingsCount.text = "(" + jsonObject.optInt("total_rating") + ")"
            ratingBar.rating = jsonObject.optDouble("rating").toFloat()
        } else {
            tvRatings.text = ""
            tvRatingsCount.text = "(0)"
            ratingBar.rating = 0f
        }
    }

    /**
     * Applies the Roboto Slab span to the action bar title and passes the plain string to
     * Utils.findTextViewTitle; without an action bar the platform setTitle is used.
     */
    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val spannableString = SpannableString(title)
            spannableString.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = spannableString
            Utils.findTextViewTitle(spannableString.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    fun shareClicked() {
        checkAndShare()
    }

    /**
     * Tooltip id 101 is anchored below the view, closes on any touch (consuming it) and reports to
     * this activity's empty callbacks; onClick passes 0 as autoHideDuration.
     */
    fun showToolTip(view: View, msg: String, autoHideDuration: Long) {
        val tooltip = Tooltip.make(
            this,
            Tooltip.Builder(101)
                .withStyleId(R.style.ToolTipLayoutShop)
                .anchor(view, Tooltip.Gravity.BOTTOM)
                .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, autoHideDuration)
                .fitToScreen(true)
                .text(msg)
                .withCallback(this)
                .withOverlay(false)
                .withArrow(true)
                .typeface(typeface)
                .build()
        )

        tooltip.show()
    }

    private fun setSpannableTitle(title: String) {
        collapsedTitle = SpannableString(title)
        val typefaceSpan = TypefaceSpan(this, getString(R.string.font_roboto_slab_regular))
        collapsedTitle?.let { it.setSpan(typefaceSpan, 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    /**
     * Draws the view at its current size into an ARGB bitmap, watermarks it and opens the share
     * sheet with the model's share message. Any exception, a null view included, is printed and no
     * sheet appears.
     */
    private fun shareViewAsImage(view: View?) {
        try {
            var dest: Bitmap? = null
            if (view != null) {
                val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val c = Canvas(bmp)
                view.draw(c)
                dest = bmp
            }

            val newInstance = ShareBottomSheetFragment.newInstance(addWatermark(dest!!))
            val bundle = Bundle()
            bundle.putString("extra_share_type", "image/*")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", streamProviderModel?.shareMessage)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", shareContentType)
            bundle.putString("extra_share_content_name", "")

            newInstance.arguments = bundle
            newInstance.show(supportFragmentManager, newInstance.tag)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Below API 23 storage permission is granted at install, so sharing starts directly; from 23
     * on, an explanation dialog comes before the runtime request.
     */
    private fun checkAndShare() {
        if (Build.VERSION.SDK_INT < 23) {
            shareViewAsImage(layoutcollapse)
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                shareViewAsImage(layoutcollapse)
            } else {
                Utils.showNewPermission(this, R.drawable.files_graphic, getString(R.string.permission_title), getString(R.string.file_permission_msg), getString(R.string.im_ok), getString(R.string.not_now), View.OnClickListener {
                    onStoragePermissionRequest(it)
                }, false)
            }
        }
    }

    /**
     * Hides any showcase still on screen before building a new one on the anchor, so only one is
     * live. It then marks the promote help as seen, which stops showPromoteHelp from scheduling it
     * again.
     */
    private fun showCaseOnView(anchor: View?) {
        if (anchor == null) {
            return
        }
        val listener = ShowcaseListener { which, modifeidView ->
            onShowcaseClick(anchor, which, modifeidView)
        }

        showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this, anchor)

        showcaseViewBuilder!!.setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, R.string.btn_promote))
            .setDescription(Utils.getLocaleString(this, R.string.promote_help))
            .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, listener)
            .setHideOnTargetClick(anchor.id, listener)
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 1))
        showcaseViewBuilder!!.show()

        val pref = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
        pref.putBoolean("pref_key_promote_edit_help", true)
    }
}
