/*
 * Shows the detail screen for one service provider, identified by the "ecosystemId" intent extra.
 * onCreate builds a two-tab pager with about and reviews tabs, then either shows the no-internet
 * view with a retry or calls fetchServiceDetails. That fetch parses one response into both a raw
 * JSONObject and a Gson model, fills the header, ratings, media pager and partner card, and pushes
 * the data into both tabs. The detailsPending, refetchOnRestart and hideDetailsProgress fields tie
 * the request to the lifecycle: onStop cancels an unfinished fetch and onRestart repeats it.
 * Sharing captures rltMain, adds a logo and text strip, and opens a share sheet once storage
 * permission is settled.
 */
package com.norvirex.norvirex.booking

import android.Manifest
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
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.FilterPlayerProfile
import com.norvirex.norvirex.model.OtherServiceProviderModel
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.other_service_provider_details_activity.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own tab and click listener, so onCreate registers this instance on the tab layout
 * and on the contact, retry and partner views.
 */
class OtherServiceProviderDetailsActivityKt : BaseActivity(), TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Tab order matters: index 0 must stay the about fragment, because fetchServiceDetails casts
     * getFragment(0) to ServiceAboutFragmentKt.
     */
    private var pagerAdapter: CommonPagerAdapter? = null
    /**
     * Raw copy of the last successful response, or null before one arrives; initFragment checks it
     * before feeding the reviews tab, and created_by and type_id are read from it.
     */
    var jsonObject: JSONObject? = null
    /**
     * Gson-parsed form of the same response that fills jsonObject; it supplies the name, phone,
     * logo, media, partner flag and share text.
     */
    var otherServiceProviderModel: OtherServiceProviderModel? = null
    /**
     * Built by setTitleSpan from the provider name; the app bar listener shows it only while the
     * toolbar is fully collapsed, and it stays null until a name is parsed.
     */
    private var spannableTitle: SpannableString? = null
    /**
     * Non-null means the reviews tab has already been looked up for the current data;
     * fetchServiceDetails resets it to null so fresh ratings get pushed again.
     */
    internal var reviewsFragmentKt: ReviewsFragmentKt? = null
    internal var tournamentFragmentKt: ListFragmentKt? = null
    /**
     * The promote guide currently on screen, kept so it can be hidden before a new one is built or
     * when a showcase button is tapped.
     */
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    private var typeface: Typeface? = null
    var imagePagerAdapter: ImagePagerAdapter? = null
    /**
     * Request code checked in onActivityResult; a RESULT_OK answer with this code triggers a
     * refetch.
     */
    val RC_UPDATE_ORGANISER = 10
    /**
     * Starts as the intent extra (0 when absent) and is then replaced by serviceProviderId from
     * each response, so later retries, results and restarts fetch with that value.
     */
    private var ecosystemId: Int? = 0
    private var selectedId: Int? = 0
    private var shareContentType: String? = ""
    /**
     * Stays -1 until a response arrives, then holds optInt("created_by"), which is 0 when the key
     * is missing; it is compared with the current user id to choose between promote and call.
     */
    private var createdBy: Int? = -1
    private val filterPlayerProfiles = arrayListOf<FilterPlayerProfile>()
    /**
     * True from the moment a details request is enqueued until its callback runs; onStop reads it
     * to decide whether to cancel.
     */
    private var detailsPending = false
    /**
     * Set in onStop when a fetch was cut off, and consumed once by onRestart.
     */
    private var refetchOnRestart = false
    /**
     * Closure that dismisses the progress dialog of the latest fetch, so onStop can close it
     * without holding the dialog itself.
     */
    private var hideDetailsProgress: (() -> Unit)? = null


    /**
     * View properties are only usable after setContentView, so the toolbar, pager and listeners
     * are all set up below it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this@OtherServiceProviderDetailsActivityKt)
        setContentView(R.layout.other_service_provider_details_activity)

        toolbar.setTitleTextColor(ContextCompat.getColor(this@OtherServiceProviderDetailsActivityKt, R.color.black_text))
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        // Falls back to 0 when the extra is missing.
        ecosystemId = intent.getIntExtra("ecosystemId", 0)

        // A single-space title keeps the expanded header free of text; setupAppBarListener swaps
        // in the provider name on full collapse and restores the space afterwards.
        collapsing_toolbar.title = " "

        pagerAdapter = CommonPagerAdapter(supportFragmentManager, tabLayout.tabCount)
        pagerAdapter?.addFragment(
            ServiceAboutFragmentKt(),
            getString(R.string.tab_title_about)
        )

        pagerAdapter?.addFragment(
            ReviewsFragmentKt(),
            getString(R.string.tab_title_reviews)

        )
        // Setting the limit to the page count (2 here) keeps every tab's fragment created, so
        // getFragment lookups in initFragment and fetchServiceDetails can find them while they are
        // off screen.
        viewPager.offscreenPageLimit = pagerAdapter!!.count
        tabLayout.setupWithViewPager(viewPager)
        viewPager.adapter = pagerAdapter
        tabLayout.addOnTabSelectedListener(this@OtherServiceProviderDetailsActivityKt)
        // Keeps the selected tab in step with swipes, which in turn reaches onTabSelected and
        // initFragment.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        viewPager.currentItem = 0

        val myAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        viewPager.startAnimation(myAnim)
        layoutNoInternet.visibility = View.GONE

        tvContact.setOnClickListener(this@OtherServiceProviderDetailsActivityKt)
        btnRetry.setOnClickListener(this@OtherServiceProviderDetailsActivityKt)
        cardPartner.setOnClickListener(this@OtherServiceProviderDetailsActivityKt)

        typeface = Typeface.createFromAsset(assets, getString(R.string.font_sourcesans_pro_regular))

        // Without a network, only the no-internet layout and its retry callback are set up; the
        // fetch then starts from onRetryClick.
        if (!Utils.isNetworkAvailable(this@OtherServiceProviderDetailsActivityKt))
            this@OtherServiceProviderDetailsActivityKt.loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.container) {
                onRetryClick(this@OtherServiceProviderDetailsActivityKt, it)
            }
        else
            fetchServiceDetails()

        // Share listeners are attached on both branches, so sharing works even before details
        // load.
        initShareListeners()
    }

    /**
     * Runs only for the reviews tab: it collapses the header and feeds the fragment once per
     * loaded response. For example, if the user opens reviews before the fetch finishes, the
     * fragment is cached without data; the fetch then clears the cache and calls this again with
     * the current tab, so the ratings arrive. If the about tab is showing instead, the cache stays
     * null until reviews is selected.
     */
    fun initFragment(position: Int) {
        if (pagerAdapter!!.getFragment(position) is ReviewsFragmentKt) {
            scrollToolbarOnDelay()
            if (reviewsFragmentKt == null) {
                reviewsFragmentKt = pagerAdapter!!.getFragment(position) as ReviewsFragmentKt?
                reviewsFragmentKt?.apply {
                    if (jsonObject != null) {
                        setAcademyRatingsData(
                            ecosystemId,
                            createdBy,
                            otherServiceProviderModel?.name ?: "",
                            "OTHER_SERVICE_PROVIDER", false
                        )
                    }
                }
            }
        }
    }

    /**
     * Posts the collapse 100 ms later on a Handler bound to the calling thread's looper, which is
     * the main thread for every caller here.
     */
    fun scrollToolbarOnDelay() {
        Handler().postDelayed({
            collapseAppBar(this@OtherServiceProviderDetailsActivityKt)
        }, 100)
    }

    fun collapseAppBar(activity: OtherServiceProviderDetailsActivityKt) {
        activity.appBarLayout.setExpanded(false, true)
    }


    /**
     * Other request codes, and a cancelled result for this one, leave the screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == RC_UPDATE_ORGANISER) {
            fetchServiceDetails()
        }
    }


    /**
     * When Utils.isLastActivity reports true, SplashActivity is started first so closing this
     * screen does not leave the task empty. RESULT_OK is set on every back press.
     */
    override fun onBackPressed() {
        if (Utils.isLastActivity(this@OtherServiceProviderDetailsActivityKt)) {
            startActivity(Intent(this@OtherServiceProviderDetailsActivityKt, SplashActivity::class.java))
        }
        setResult(RESULT_OK)
        Utils.finishActivitySlide(this@OtherServiceProviderDetailsActivityKt)
    }

    /**
     * initFragment handles the reviews tab. The extra collapse only fires for tabs that are
     * neither first nor last; with the two tabs added in onCreate, position 1 is also the last, so
     * the branch is skipped.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager.currentItem = tab.position
        invalidateOptionsMenu()

        initFragment(tab.position)
        if (tab.position > 0 && tab.position != tabLayout.tabCount - 1) {
            Logger.d("Pos ${tab.position}")
            Logger.d("count  ${tabLayout.tabCount}")
            scrollToolbarOnDelay()
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    /**
     * refetchOnRestart is copied from detailsPending before anything else, so a fetch that is
     * still running when the screen stops is repeated on return. The call is cancelled by the same
     * tag used to enqueue it, and the stored closure dismisses its dialog.
     */
    override fun onStop() {
        refetchOnRestart = detailsPending
        if (detailsPending) {
            ApiCallManager.cancelCall("getOtherServiceProviderDetails")
            hideDetailsProgress?.invoke()
        }
        super.onStop()
    }

    /**
     * The flag is cleared before fetching, so a single stop/restart cycle triggers at most one
     * refetch.
     */
    override fun onRestart() {
        super.onRestart()
        if (refetchOnRestart) {
            refetchOnRestart = false
            fetchServiceDetails()
        }
    }

    /**
     * The home button repeats the onBackPressed steps, and the share item goes through the
     * permission check. Both fall through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                if (Utils.isLastActivity(this@OtherServiceProviderDetailsActivityKt)) {
                    startActivity(Intent(this@OtherServiceProviderDetailsActivityKt, SplashActivity::class.java))
                }
                setResult(RESULT_OK)
                Utils.finishActivitySlide(this@OtherServiceProviderDetailsActivityKt)
            }
            R.id.action_share -> {
                shareClicked()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun shareClicked() {
        checkStoragePermissionAndShare()
    }

    /**
     * Applies the Roboto Slab span over the whole title; without an action bar the plain
     * superclass behaviour is used.
     */
    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val s = SpannableString(title)
            s.setSpan(TypefaceSpan(this@OtherServiceProviderDetailsActivityKt, getString(R.string.font_roboto_slab_regular)), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this@OtherServiceProviderDetailsActivityKt)
        } else {
            super.setTitle(title)
        }
    }

    private fun initShareListeners() {
        tvShare.setOnClickListener { onShareClick(this@OtherServiceProviderDetailsActivityKt, it) }
        ivShare.setOnClickListener { onShareIconClick(this@OtherServiceProviderDetailsActivityKt, it) }
    }

    /**
     * 102 is the code sent from onStoragePermissionClick. The permission is checked again here
     * instead of reading grantResults, and either sharing goes ahead or an error bar is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        System.out.println("requestCode $requestCode")
        when (requestCode) {
            102 -> {
                if (ContextCompat.checkSelfPermission(this@OtherServiceProviderDetailsActivityKt, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    shareScreenshot(rltMain)
                } else {
                    showBottomErrorBar(this@OtherServiceProviderDetailsActivityKt, getString(R.string.permission_not_granted))
                }
            }
            else -> {
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Below Android M, storage permission is granted at install time, so the screenshot is shared
     * at once. Otherwise, without the grant, a custom explanation dialog is shown, and only its
     * action button goes on to request the permission.
     */
    private fun checkStoragePermissionAndShare() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shareScreenshot(rltMain)
        } else if (ContextCompat.checkSelfPermission(this@OtherServiceProviderDetailsActivityKt,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            shareScreenshot(rltMain)
        } else {

            Utils.showNewPermission(
                this@OtherServiceProviderDetailsActivityKt, R.drawable.files_graphic, getString(R.string.permission_title),
                getString(R.string.file_permission_msg), getString(R.string.im_ok),
                getString(R.string.not_now), View.OnClickListener { view ->
                    onStoragePermissionClick(this@OtherServiceProviderDetailsActivityKt, view)
                }, false
            )
        }
    }

    /**
     * Only btnAction starts the system request; the not-now button falls through and nothing is
     * asked.
     */
    private fun onStoragePermissionClick(activity: OtherServiceProviderDetailsActivityKt, view: View) {
        if (view.id == R.id.btnAction) {
            activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
        }
    }

    /**
     * Renders the view at its current size into an ARGB_8888 bitmap and hands the watermarked
     * result to ShareBottomSheetFragment. A null view makes mbitmap!! throw, and a zero width or
     * height makes createBitmap throw; both are caught and logged, so no sheet appears.
     */
    private fun shareScreenshot(view: View?) {
        try {
            var mbitmap: Bitmap? = null
            if (view != null) {
                mbitmap = Bitmap.createBitmap(
                    view.width,
                    view.height, Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(mbitmap!!)
                view.draw(canvas)
            }
            val shareDialog = ShareBottomSheetFragment.newInstance(addWatermark(mbitmap!!))
            // The sheet reads these keys: an image MIME type, the title, the provider's
            // shareMessage as text, and the content type and name.
            val bundle = Bundle()
            bundle.putString("extra_share_type", "image/*")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", otherServiceProviderModel?.shareMessage)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", shareContentType)

            bundle.putString("extra_share_content_name", "")
            shareDialog.arguments = bundle

            shareDialog.show(supportFragmentManager, shareDialog.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stacks a logo, the screenshot and an 80 px text strip on a white canvas whose height is the
     * screenshot plus logo plus 90. For example, with a 100 px logo and a 1000 px screenshot the
     * canvas is 1190 tall: the logo sits at 10, the screenshot at 120 and the strip at 1135, so
     * the text baseline lands at 1165. Any failure is logged and null is returned.
     */
    private fun addWatermark(bitmap: Bitmap): Bitmap? {
        try {
            val mBitmapLogo = BitmapFactory.decodeResource(resources, R.drawable.norvirex_logo)
            val bitmapText = Bitmap.createBitmap(bitmap.width, 80, Bitmap.Config.ARGB_8888)
            val canvasText = Canvas(bitmapText)
            val paint = getPaint(R.color.black, 40.0f, getString(R.string.font_sourcesans_pro_regular))
            canvasText.drawText(getString(R.string.website_link), (canvasText.width / 2).toFloat(), 30f, paint)
            val mergedBitmaps = Bitmap.createBitmap(bitmap.width, bitmap.height + mBitmapLogo.height + bitmapText.height + 10, Bitmap.Config.ARGB_8888)
            val mCanvas = Canvas(mergedBitmaps)

            mCanvas.drawColor(ContextCompat.getColor(this@OtherServiceProviderDetailsActivityKt, R.color.white))
            mCanvas.drawBitmap(mBitmapLogo, (bitmap.width / 2 - mBitmapLogo.width / 2).toFloat(), 10f, null)
            mCanvas.drawBitmap(bitmap, 0f, (mBitmapLogo.height + 20).toFloat(), null)
            mCanvas.drawBitmap(bitmapText, 0f, (mBitmapLogo.height + bitmap.height + 35).toFloat(), null)
            return mergedBitmaps
        } catch (error: Exception) {
            error.printStackTrace()
        }

        return null
    }

    /**
     * Loads the typeface from assets on every call. The centred alignment means the x passed to
     * drawText marks the middle of the text, which is why addWatermark passes half the width.
     */
    fun getPaint(color: Int, fontSize: Float, typefaceName: String): Paint {
        val font = Typeface.createFromAsset(
            assets, typefaceName
        )
        val paint = Paint()
        paint.color = ContextCompat.getColor(
            this@OtherServiceProviderDetailsActivityKt,
            color
        )
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = font
        paint.textSize = fontSize

        return paint
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.d("PlayerProfile", "on new intent : ${intent.extras!!}")

    }

    /**
     * Contact goes to onTapCall, which picks call or promote from the button label; the partner
     * card shows the partner help text, or an empty string when the model is missing.
     */
    override fun onClick(view: View) {
        when (view.id) {


            R.id.tvContact -> {
                onTapCall()
            }

            R.id.cardPartner -> {
                showToolTip(cardPartner, otherServiceProviderModel?.partnerHelpText ?: "", 0)
            }
        }
    }

    /**
     * Builds a bottom-anchored tooltip with id 101 and the activity's Source Sans typeface;
     * autoHideDuration is passed to the close policy unchanged.
     */
    fun showToolTip(view: View, msg: String, autoHideDuration: Long) {
        Tooltip.make(
            this@OtherServiceProviderDetailsActivityKt,
            Tooltip.Builder(101)
                .withStyleId(R.style.ToolTipLayoutShop)
                .anchor(view, Tooltip.Gravity.BOTTOM)
                .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, autoHideDuration)
                .fitToScreen(true)
                .text(msg)
                .withOverlay(false)
                .withArrow(true)
                .typeface(typeface)
                .build()
        ).show()
    }

    /**
     * The pending flag and the dismiss closure are set before enqueueing, so an onStop during the
     * request can cancel it by this tag and close the dialog. On error, the dialog is hidden, the
     * message is shown and the app bar listener is still attached. When the response body has no
     * JSON, the dialog is hidden and the method returns without the listener. On success, the same
     * JSON is parsed twice: once into jsonObject for optInt/optString reads and once into the Gson
     * model.
     */
    private fun fetchServiceDetails() {
        val dialog = Utils.showProgress(this@OtherServiceProviderDetailsActivityKt, true)
        detailsPending = true
        hideDetailsProgress = { Utils.hideProgress(dialog) }
        ApiCallManager.enqueue("getOtherServiceProviderDetails", NorviRex.apiClient.getOtherServiceProviderDetails(Utils.udid(this@OtherServiceProviderDetailsActivityKt), NorviRex.getApp().accessToken, ecosystemId!!), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, responseBody: BaseResponse?) {
                // Cleared first on every outcome, so a later onStop does not cancel or repeat a
                // request that has already answered.
                detailsPending = false
                err?.let { it ->
                    Utils.hideProgress(dialog)
                    Logger.d("getOtherServiceProviderDetails err $it")
                    showBottomErrorBar(this@OtherServiceProviderDetailsActivityKt, it.message)

                    setupAppBarListener()
                } ?: kotlin.run {
                    Logger.d("getOtherServiceProviderDetails $responseBody")

                    if (responseBody!!.jsonObject == null) {
                        Utils.hideProgress(dialog)
                        showBottomErrorBar(this@OtherServiceProviderDetailsActivityKt, "Please try again.")
                        return
                    }
                    try {
                        jsonObject = JSONObject(responseBody.jsonObject.toString())
                        val gson = Gson()

                        otherServiceProviderModel = gson.fromJson(responseBody.jsonObject.toString(), OtherServiceProviderModel::class.java)
                        // From here on every refetch uses the id returned by the server rather
                        // than the intent extra.
                        ecosystemId = otherServiceProviderModel?.serviceProviderId
                        createdBy = jsonObject?.optInt("created_by")

                        // Guests always see the call label. A signed-in user whose id equals
                        // created_by sees promote and may get the one-time guide; every other user
                        // sees call. onTapCall relies on these exact strings.
                        if (NorviRex.getApp().isGuestUser) {
                            tvContact.text = getString(R.string.call)
                        } else {
                            if (NorviRex.getApp().currentUser?.userId == createdBy) {
                                tvContact.text = getString(R.string.btn_promote)
                                showPromoteHelpIfNeeded()
                            } else {
                                tvContact.text = getString(R.string.call)
                            }
                        }

                        tvCenterTitle.text = otherServiceProviderModel?.name

                        tvAddress.text = otherServiceProviderModel?.serviceName

                        setRatings(jsonObject)


                        otherServiceProviderModel?.name?.let {
                            setTitleSpan(it)
                        }

                        (pagerAdapter?.getFragment(0) as ServiceAboutFragmentKt?)?.let {
                            if (it.isAdded) {
                                it.setOtherServiceProviderAbout(otherServiceProviderModel!!)
                            }
                        }

                        imgPlayer.setOnClickListener { view ->
                            onLogoClick(this@OtherServiceProviderDetailsActivityKt, view)
                        }

                        // An empty logo loads the R.drawable.about placeholder through the URL
                        // helper; otherwise the logo URL is loaded into imgPlayer.
                        if (Utils.isEmptyString(otherServiceProviderModel?.logo)) {
                            Utils.setImageFromUrl(
                                this@OtherServiceProviderDetailsActivityKt, "", imgPlayer, true,
                                true, R.drawable.about, false, null, "s", "other_service_provider_logo/"
                            )
                        } else
                            Utils.setImageFromUrlWithTarget(
                                this@OtherServiceProviderDetailsActivityKt, otherServiceProviderModel?.logo,
                                imgPlayer, false
                            )

                        //marketplace media

                        if ((otherServiceProviderModel?.marketPlaceMedia?.size ?: 0) > 0) {
                            imagePagerAdapter = ImagePagerAdapter(
                                this@OtherServiceProviderDetailsActivityKt, otherServiceProviderModel?.marketPlaceMedia
                            )
                            pagerImages.adapter = imagePagerAdapter
                            indicator.attachToPager(pagerImages)
                            pagerImages.clipToPadding = false
                        } else {
                            ivDefault.visibility = View.VISIBLE
                            pagerImages.visibility = View.GONE
                        }

                        // isPartner() yields an int, and only 1 shows the partner card.
                        cardPartner.visibility = if (otherServiceProviderModel?.isPartner() == 1) View.VISIBLE else View.GONE

                        // Clearing the cache forces initFragment to push this response's ratings
                        // into the reviews tab if it is the current page.
                        reviewsFragmentKt = null
                        initFragment(viewPager.currentItem)

                    } catch (jsonError: JSONException) {
                        jsonError.printStackTrace()
                    } catch (error: Exception) {
                        error.printStackTrace()
                    }

                    Utils.hideProgress(dialog)

                    setupAppBarListener()
                }
            }
        })
    }

    /**
     * The choice is made from tvContact's label set during the fetch, so the promote label here
     * must stay the same string resource used there. Guests only get a login warning.
     */
    fun onTapCall() {
        if (NorviRex.getApp().isGuestUser)
            showBottomWarningBar(this@OtherServiceProviderDetailsActivityKt, getString(R.string.please_login_msg))
        else if (tvContact.text.equals(getString(R.string.btn_promote))) {
            promoteServiceToMarket(
                this@OtherServiceProviderDetailsActivityKt,
                ecosystemId,
                "OTHER_SERVICE_PROVIDER",
                PromoteCallback()
            )
        } else {
            Utils.showAlertNew(
                this@OtherServiceProviderDetailsActivityKt,
                getString(R.string.title_call_umpire, tvCenterTitle.text.toString()),
                getString(R.string.msg_call_other_service_provider, otherServiceProviderModel?.serviceName),
                "",
                true,
                3,
                getString(R.string.yes_i_am_sure),
                getString(R.string.btn_cancel),
                View.OnClickListener { view ->
                    onCallConfirmClick(this@OtherServiceProviderDetailsActivityKt, view)
                }, false
            )
        }
    }

    /**
     * Runs only for the dialog's action button. Dialing and logging go through
     * ServicesContactLogCallback only when a mobile number exists. The view/click/call event is
     * sent with FEED_CALL_YES, and a Firebase event receives alternating key/value pairs, with its
     * own failures caught and logged.
     */
    private fun onCallConfirmClick(activity: OtherServiceProviderDetailsActivityKt, view: View) {
        if (view.id == R.id.btnAction) {
            otherServiceProviderModel?.mobile?.apply {
                ServicesContactLogCallback.logAndDial(activity, ecosystemId, jsonObject?.optString("type_id"), this, otherServiceProviderModel?.name)
            }

            otherServiceProviderModel?.apply {
                activity.sendProviderEvent("FEED_CALL_YES", this@apply)
            }

            try {
                FirebaseHelper.getInstance(activity).logEvent("ecosystem_call_button_clicks",
                    arrayOf("ecosystem_category", otherServiceProviderModel?.serviceName, "ecosystem_name", activity.findViewById<TextView>(R.id.tvCenterTitle).text.toString(),
                        "is_partner", otherServiceProviderModel?.isPartner().toString()))
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }
    }

    /**
     * Opens the logo URL full screen; view is not used.
     */
    private fun onLogoClick(activity: OtherServiceProviderDetailsActivityKt, view: View?) {
        Utils.showFullImage(activity, otherServiceProviderModel?.logo)
    }

    /**
     * Fully collapsed means the offset equals minus the total scroll range. For example, with a
     * range of 400, an offset of -400 sums to 0 and the name appears. isShow makes the blank title
     * come back only once, on the first offset after leaving the collapsed state.
     */
    private fun setupAppBarListener() {
        val appBarLayout = findViewById<View>(R.id.appBarLayout) as AppBarLayout
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var isShow = false
            var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange != appBarLayout.totalScrollRange) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsing_toolbar.title = spannableTitle
                    tvToolBarTitle.text = spannableTitle
                    val typeface = Typeface.createFromAsset(assets, getString(R.string.font_roboto_slab_regular))
                    collapsing_toolbar.setCollapsedTitleTypeface(typeface)
                    isShow = true
                } else if (isShow) {
                    collapsing_toolbar.title = " "
                    tvToolBarTitle.text = " "
                    isShow = false
                }
            }
        })
    }

    private fun setTitleSpan(title: String) {
        spannableTitle = SpannableString(title)
        spannableTitle!!.setSpan(
            TypefaceSpan(this@OtherServiceProviderDetailsActivityKt, getString(R.string.font_roboto_slab_regular)), 0, spannableTitle!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }


    /**
     * A non-empty number opens the dialer prefilled with a tel: URI, and a launch failure shows an
     * unsupported-device error. An empty number opens ContactUsActivity instead.
     */
    internal fun dialPhone(phone: String?) {
        if (!Utils.isEmptyString(phone)) {
            try {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (excp: Exception) {
                excp.printStackTrace()
                showBottomErrorBar(this@OtherServiceProviderDetailsActivityKt, getString(R.string.error_device_not_supported))
            }
        } else {
            startActivity(
                Intent(
                    this@OtherServiceProviderDetailsActivityKt,
                    ContactUsActivity::class.java
                ).putExtra("extra_contact_type", "LIVE_STREAM_PROVIDER")
            )
        }
    }

    /**
     * Ratings show only when total_rating is above zero. For example, rating 4.5 with total 12
     * shows "4.5/5" and "(12)", and a whole rating of 4 prints as "4.0/5" because optDouble is
     * used. Otherwise the score is hidden and the count view shows the no-reviews text.
     */
    fun setRatings(jsonObject: JSONObject?) {
        if (jsonObject != null && jsonObject.optInt("total_rating") > 0) {
            tvRatings.visibility = View.VISIBLE
            tvTotalRatings.visibility = View.VISIBLE
            tvRatings.text = "${jsonObject.optDouble("rating")}/5"
            tvTotalRatings.text = "(${jsonObject.optInt("total_rating")})"
        } else {
            tvRatings.visibility = View.GONE
            tvTotalRatings.text = getString(R.string.no_reviews)
        }
    }

    /**
     * Turns the event type into three 0/1 flags matched without regard to case; FEED_CALL_YES, the
     * only type passed here, gives is_viewed 0, is_clicked 0 and is_called 1.
     */
    private fun sendProviderEvent(type: String, otherServiceProviderModel: OtherServiceProviderModel) {
        val request = JsonObject()
        request.addProperty("id", otherServiceProviderModel.serviceProviderId)
        request.addProperty("is_viewed", if (type.equals("NEWS_FEED_VIEW", true)) 1 else 0)
        request.addProperty("is_clicked", if (type.equals("NEWS_FEED_CLICK", true)) 1 else 0)
        request.addProperty("is_called", if (type.equals("FEED_CALL_YES", true)) 1 else 0)
        Logger.d("request $request")
        postViewClick(request)
    }

    /**
     * Fire-and-forget: the response is only logged, and errors change nothing on screen.
     */
    private fun postViewClick(requestBody: JsonObject) {
        ApiCallManager.enqueue("setOtherServiceProviderViewClick", NorviRex.apiClient.setOtherServiceProviderViewClick(
            Utils.udid(this@OtherServiceProviderDetailsActivityKt),
            NorviRex.getApp().accessToken, requestBody
        ), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, responseBody: BaseResponse?) {
                err?.let {
                    Logger.d("err $it")
                } ?: kotlin.run {
                    try {
                        Logger.json(responseBody!!.jsonObject.toString())
                    } catch (jsonError: JSONException) {
                        jsonError.printStackTrace()
                    }
                }
            }
        })
    }

    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    /**
     * Hides any guide already showing before building a new one around the given view, then sets
     * the preference that makes showPromoteHelpIfNeeded skip all later calls. A null view returns
     * before the preference is set.
     */
    private fun showShowcase(view: View?) {
        if (view == null)
            return

        val showCaseListener = object : ShowcaseListener {
            override fun onShowCaseCleared(showcaseId: Int, anchorView: View?) {
                handleShowcaseClick(this@OtherServiceProviderDetailsActivityKt, view, showcaseId, anchorView)
            }
        }
        showcaseViewBuilder?.hide()
        showcaseViewBuilder = ShowcaseViewBuilder(this@OtherServiceProviderDetailsActivityKt, view)
        showcaseViewBuilder?.apply {
            setShowcaseShape(1)
                .setTitle(Utils.getLocaleString(this@OtherServiceProviderDetailsActivityKt, R.string.btn_promote))
                .setDescription(Utils.getLocaleString(this@OtherServiceProviderDetailsActivityKt, R.string.promote_help))
                .setLanguage(Utils.getLocaleString(this@OtherServiceProviderDetailsActivityKt, R.string.guide_language))
                .addClickListenerOnView(R.id.tvShowCaseLanguage, showCaseListener)
                .setHideOnTargetClick(view.id, showCaseListener)
                .setShowcaseMargin(Utils.convertDp2Pixels(this@OtherServiceProviderDetailsActivityKt, 1))
            show()
        }
        val mPref = PreferenceUtil.getInstance(this@OtherServiceProviderDetailsActivityKt, AppConstants.APP_PREF)
        mPref.putBoolean("pref_key_promote_edit_help", true)
    }

    /**
     * The branches are tested in order, so the language button wins over a target id that happens
     * to match it. The language branch switches the guide language and rebuilds the guide on the
     * same view; the target, next and skip clicks only hide it.
     */
    private fun handleShowcaseClick(activity: OtherServiceProviderDetailsActivityKt, view: View?, showcaseId: Int, anchorView: View?) {

        when (showcaseId) {
            R.id.tvShowCaseLanguage -> {
                Utils.setAppGuideLanguage(activity)
                hideShowCase()
                activity.showShowcase(view)
            }
            view?.id -> {
                activity.hideShowCase()
            }

            R.id.btnNext -> {
                activity.hideShowCase()
            }

            R.id.btnSkip -> {
                activity.hideShowCase()
            }
        }

    }

    /**
     * The preference written by showShowcase stops the guide from appearing again. Otherwise it is
     * posted 500 ms later on the calling thread's looper.
     */
    private fun showPromoteHelpIfNeeded() {
        val mPref = PreferenceUtil.getInstance(this@OtherServiceProviderDetailsActivityKt, AppConstants.APP_PREF)
        if (mPref.getBoolean("pref_key_promote_edit_help", false)) {
            return
        }

        try {
            Handler().postDelayed({
                showPromoteHelp(this@OtherServiceProviderDetailsActivityKt)
            }, 500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Anchors the promote guide on tvContact, the view that carries the promote label.
     */
    private fun showPromoteHelp(activity: OtherServiceProviderDetailsActivityKt) {

        activity.showShowcase(activity.tvContact)
    }

    /**
     * Static click targets that take the activity explicitly: retry reruns the fetch, and the
     * share icon clicks tvShare, so both share views follow the same permission-and-screenshot
     * path.
     */
    companion object {
        fun onRetryClick(activity: OtherServiceProviderDetailsActivityKt, view: View) {
            activity.fetchServiceDetails()
        }

        fun onShareIconClick(activity: OtherServiceProviderDetailsActivityKt, view: View) {
            activity.findViewById<TextView>(R.id.tvShare).callOnClick()
        }

        fun onShareClick(activity: OtherServiceProviderDetailsActivityKt, view: View) {
            activity.shareClicked()
        }

    }
}
