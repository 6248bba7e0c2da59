/*
 * Shows a tournament organiser's profile screen: header with photo, name and ratings, plus About,
 * Reviews and Tournaments tabs in a ViewPager. onCreate builds the tabs and starts
 * loadServiceDetails, whose response fills the shared jsonObject, bookGroundModel, ecosystemId,
 * typeId and contentType fields. initFragment, the call button, the edit button and sharing all
 * read those fields, so they do nothing useful until that response has arrived. When the signed-in
 * user's phone matches the organiser's, the screen switches to owner mode: an edit button, a
 * promote button and one-time showcase hints. Sharing renders the collapsing header into a bitmap,
 * adds a logo and website footer, and hands it to a share sheet, asking for storage permission
 * first on API 23+.
 */
package com.norvirex.norvirex.booking

import android.Manifest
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
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.SplashActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ServicesContactLogRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.BookGroundModel
import com.norvirex.norvirex.model.FilterPlayerProfile
import com.norvirex.norvirex.premium.PremiumFeatureActivity
import com.norvirex.norvirex.tournament.CommonPagerAdapter
import com.norvirex.stpl.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Activity that is also the listener for tab changes and for the call, retry and edit buttons.
 * State filled by the details request is kept in fields so later taps and tab switches can reuse
 * it without another request.
 */
class TournamentOrganizersDetailsActivityKt : BaseActivity(), TabLayout.OnTabSelectedListener,
    View.OnClickListener {

    /**
     * Holds About, Reviews and Tournaments at positions 0, 1 and 2. initFragment's position checks
     * depend on this order.
     */
    private var tabPagerAdapter: CommonPagerAdapter? = null
    /**
     * Last organiser JSON returned by the details request. It stays null until the first
     * successful response, and initFragment and the call dialog check it before using it.
     */
    var jsonObject: JSONObject? = null
    /**
     * Model filled from the same JSON. The edit screen receives it, and its isAllowContact flag
     * decides whether visitors see the call button.
     */
    var bookGroundModel: BookGroundModel? = null
    /**
     * Name styled with the Roboto Slab span. The app bar listener puts it on the collapsing
     * toolbar only once the header is nearly collapsed.
     */
    private var titleSpan: SpannableString? = null
    /**
     * Text from the response's share_message, sent to the share sheet beside the header image.
     */
    private var shareMessage: String? = null
    /**
     * Cached once the Reviews tab has been given its data, so initFragment feeds it only once.
     */
    internal var reviewsFragmentKt: ReviewsFragmentKt? = null
    /**
     * Cached once the Tournaments tab has been given its data; same once-only rule as the Reviews
     * field.
     */
    internal var tournamentFragmentKt: ListFragmentKt? = null
    /**
     * Showcase that is currently shown. It is hidden before a new one replaces it, so only one
     * hint is on screen at a time.
     */
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    /**
     * Request code for the edit screen. A RESULT_OK with this code reloads the details in
     * onActivityResult.
     */
    val RC_UPDATE_ORGANISER = 10

    /**
     * Starts as the intent's ecosystemId and is used as the request id. After a response it is
     * replaced by tournament_organizer_id, which the promote, contact-log, review and tournament
     * calls then use.
     */
    private var ecosystemId: Int? = 0
    /**
     * type_id from the response, sent with the contact log. optInt gives 0 when the key is absent.
     */
    private var typeId: Int? = 0
    private var contentType: String? = ""
    /**
     * Stays -1 for visitors. It becomes the signed-in user's id only in owner mode and is passed
     * to the Reviews tab.
     */
    private var userId: Int? = -1
    private val filterPlayerProfiles = ArrayList<FilterPlayerProfile>()

    /**
     * Sets up the toolbar, tabs and header views, then loads the details now or through the
     * no-internet view's retry callback.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)
        // One layout is shared with other service profiles, so service-specific parts such as
        // tvCost are hidden later in code.
        setContentView(R.layout.activity_services_profile)
        (findViewById<View>(R.id.toolbar) as Toolbar).setTitleTextColor(
            ContextCompat.getColor(
                this,
                R.color.black_text
            )
        )
        // Must run before supportActionBar is used on the next line; until then it is null and the
        // !! would throw.
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Defaults to 0 when the caller sent no ecosystemId extra.
        ecosystemId = intent.getIntExtra("ecosystemId", 0)


        (findViewById<View>(R.id.collapsing_toolbar) as CollapsingToolbarLayout).setTitle(" ")
        // The adapter receives the tab count declared in the layout before any fragment is added.
        tabPagerAdapter = CommonPagerAdapter(
            supportFragmentManager,
            (findViewById<View>(R.id.tabLayout) as TabLayout).tabCount
        )

        val aboutFragment = ServiceAboutFragmentKt()
        // Added first, so it becomes tab 0.
        tabPagerAdapter!!.addFragment(aboutFragment, getString(R.string.tab_title_about))

        val reviewFragment = ReviewsFragmentKt()
        tabPagerAdapter!!.addFragment(reviewFragment, getString(R.string.tab_title_reviews))

        val tournamentFragmentNew = ListFragmentKt()
        tabPagerAdapter!!.addFragment(
            tournamentFragmentNew,
            getString(R.string.title_tournament)
        )
        (findViewById<View>(R.id.viewPager) as ViewPager).offscreenPageLimit = tabPagerAdapter!!.count
        (findViewById<View>(R.id.tabLayout) as TabLayout).setupWithViewPager(findViewById<View>(R.id.viewPager) as ViewPager)

        (findViewById<View>(R.id.viewPager) as ViewPager).adapter = tabPagerAdapter

        (findViewById<View>(R.id.tabLayout) as TabLayout).addOnTabSelectedListener(this)
        (findViewById<View>(R.id.viewPager) as ViewPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById<View>(R.id.tabLayout) as TabLayout
            )
        )

        (findViewById<View>(R.id.viewPager) as ViewPager).currentItem = 0


        // The bottom_up animation plays once on the pager as the screen opens.
        val animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up)

        (findViewById<View>(R.id.viewPager) as ViewPager).startAnimation(animation)
        // Starts hidden; loadNoInternetConnectionView decides whether to show it when there is no
        // network.
        findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE

        // Hidden until the response shows whether this is the owner (promote) or a visitor allowed
        // to call.
        findViewById<View>(R.id.btnCall).visibility = View.GONE
        findViewById<View>(R.id.btnCall).setOnClickListener(this)
        findViewById<View>(R.id.btnRetry).setOnClickListener(this)
        findViewById<View>(R.id.btnEdit).setOnClickListener(this)
        // Offline: BaseActivity shows the no-internet layout and runs loadServiceDetails when the
        // user retries. Online: the load starts at once.
        if (!Utils.isNetworkAvailable(this)) {
            loadNoInternetConnectionView(R.id.layoutNoInternet, R.id.container) { loadServiceDetails() }
        } else {
            loadServiceDetails()
        }
        // Tapping the bottom nudge opens the premium screen for the WHITE_LABEL_APP feature with a
        // slide transition.
        findViewById<View>(R.id.lnrBottomNudge).setOnClickListener {
            //open premium feature activity
            val intent = Intent(this, PremiumFeatureActivity::class.java)
            intent.putExtra("PREMIUM_FEATURE_TYPE", "WHITE_LABEL_APP")
            startActivity(intent)
            Utils.activityChangeAnimationSlide(this, true)

        }

    }
    /**
     * Only logs the extras. The screen is not reloaded for the new intent, and the !! throws if
     * the intent carries no extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extra = intent.extras!!
        Logger.d("PlayerProfile", "on new intent : $extra")
    }

    /**
     * Applies the Roboto Slab span over the whole title before handing it to the action bar.
     * Without an action bar it falls back to the default behaviour.
     */
    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val typfaceSpan = SpannableString(title)
            typfaceSpan.setSpan(
                TypefaceSpan(
                    this,
                    getString(R.string.font_roboto_slab_regular)
                ), 0, typfaceSpan.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.title = typfaceSpan
            Utils.findTextViewTitle(typfaceSpan.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    /**
     * Cancels the pending details request by its tag so its callback does not touch views of a
     * destroyed activity.
     */
    override fun onDestroy() {
        ApiCallManager.cancelCall("getTournamentOrganizerDetails")
        super.onDestroy()
    }

    /**
     * Home and back share the same exit path. Every item still reaches super, whose return value
     * is passed on.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // When Utils.isLastActivity reports true, the splash screen is started before
                // finishing so the user lands in the app instead of leaving it.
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

    fun shareClicked() {
        shareWithStoragePermission()
    }

    /**
     * Reuses the book-ground menu, with the filter item hidden and the share item forced visible.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_book_ground, menu)
        val shareMenuItem = menu.findItem(R.id.action_share)
        menu.findItem(R.id.action_filter).isVisible = false
        shareMenuItem.isVisible = true
        return true
    }

    /**
     * Mirrors the home-button branch instead of calling super, so the RESULT_OK and slide
     * animation also apply on back.
     */
    override fun onBackPressed() {
        if (Utils.isLastActivity(this)) {
            startActivity(Intent(this, SplashActivity::class.java))
        }
        setResult(Activity.RESULT_OK)
        Utils.finishActivitySlide(this)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    /**
     * Keeps the pager on the chosen tab, rebuilds the menu and feeds the tab its data if it has
     * not had it yet.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        (findViewById<View>(R.id.viewPager) as ViewPager).currentItem = tab.position
        invalidateOptionsMenu()
        initFragment(tab.position)

        // With three tabs (count 3), only position 1, Reviews, passes this test: 0 fails the first
        // condition and 2 equals count minus 1. Only then is the header collapsed.
        if (tab.position > 0 && tab.position != (findViewById<View>(R.id.tabLayout) as TabLayout).tabCount - 1) {
            Logger.d("Pos " + tab.position)
            Logger.d("count  " + (findViewById<View>(R.id.tabLayout) as TabLayout).tabCount)
            scrollToolbarOnDelay()
        }
    }


    /**
     * Fetches the organiser by ecosystemId and fills the header, owner controls, ratings, title
     * and About tab. Then it feeds any already-selected tab and attaches the app bar listener.
     */
    private fun loadServiceDetails() {
        val dialog = Utils.showProgress(this@TournamentOrganizersDetailsActivityKt, true)

        ApiCallManager.enqueue(
            "getTournamentOrganizerDetails",
            NorviRex.apiClient.getTournamentOrganizerDetails(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                ecosystemId!!
            ),
            object : CallbackAdapter() {
                // Runs for both outcomes. The progress dialog is hidden on every path, including
                // the early return for a missing body.
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err == null) {
                        Logger.d("getTournamentOrganizerDetails $response")
                        val data = response!!.jsonObject
                        // A successful call without a JSON body leaves the screen as it was, shows
                        // a retry message and returns before the app bar listener is attached.
                        if (data == null) {
                            Utils.hideProgress(dialog)
                            showBottomErrorBar(
                                this@TournamentOrganizersDetailsActivityKt,
                                "Please try again."
                            )
                            return
                        }
                        try {
                            // Re-parsed from its string form so the stored object is separate from
                            // the response's object.
                            jsonObject = JSONObject(data.toString())
                            bookGroundModel = BookGroundModel()
                            bookGroundModel?.setTournamentData(
                                jsonObject
                            )
                            ecosystemId = jsonObject!!.optInt("tournament_organizer_id")
                            typeId = jsonObject!!.optInt("type_id")
                            contentType = jsonObject!!.optString("type")
                            shareMessage = jsonObject!!.optString("share_message")
                            // Owner test: the organiser's country_code joined with mobile must
                            // equal the current user's code joined with mobile. For example, "44"
                            // and "12345" give "4412345" on both sides. Guests never pass.
                            if (!NorviRex.getApp().isGuestUser && (jsonObject?.optString("country_code").plus(
                                    jsonObject?.optString(
                                        "mobile"
                                    )
                                )).equals(
                                    NorviRex.getApp().currentUser.getCountryCode() + NorviRex.getApp().currentUser.mobile
                                )
                            ) {
                                // Owner mode: edit becomes visible, and the call button turns into
                                // an orange Promote button. onTapCall later recognises it by this
                                // text.
                                userId = NorviRex.getApp().currentUser.userId
                                findViewById<View>(R.id.btnEdit).visibility = View.VISIBLE
                                findViewById<Button>(R.id.btnCall).visibility = View.VISIBLE
                                findViewById<Button>(R.id.btnCall).text =
                                    getString(R.string.btn_promote)
                                findViewById<Button>(R.id.btnCall).setBackgroundResource(
                                    R.drawable.ripple_btn_orange
                                )
                                // Showcase hints are offered only in owner mode.
                                showOrganiserHelpIfNeeded()
                            } else {
                                // Visitor mode: the button reads Call and is shown only when
                                // bookGroundModel allows contact.
                                findViewById<Button>(R.id.btnCall).visibility =
                                    if (bookGroundModel?.isAllowContact!!) View.VISIBLE else View.GONE
                                findViewById<Button>(R.id.btnCall).text =
                                    getString(R.string.call)
                                findViewById<Button>(R.id.btnCall).setBackgroundResource(
                                    R.drawable.ripple_btn_save_corner
                                )

                            }
                            findViewById<TextView>(R.id.tvPlayerName).text =
                                jsonObject!!.optString("name")
                            findViewById<TextView>(R.id.tvServiceType).text =
                                getString(R.string.tournament_organizer)
                            findViewById<TextView>(R.id.tvCost).visibility = View.GONE
                            // Fills or resets the rating row from total_rating and rating.
                            setRatings(jsonObject)

                            updateTitleSpan(jsonObject!!.optString("name"))

                            // Feeds About only if it is attached. Otherwise it is left without
                            // data from this response.
                            val aboutFragment =
                                tabPagerAdapter!!.getFragment(0) as ServiceAboutFragmentKt?
                            if (aboutFragment != null && aboutFragment.isAdded) {
                                aboutFragment.setOrganizerAbout(
                                    jsonObject!!
                                )
                            }



                            val imageUrl = jsonObject!!.optString("photo")

                            // With no photo, the blurred background (600×200) and the avatar both
                            // use the player placeholder. Otherwise both load from the URL.
                            if (Utils.isEmptyString(imageUrl)) {
                                Utils.setImageBlur(
                                    this@TournamentOrganizersDetailsActivityKt,
                                    "",
                                    R.drawable.ic_placeholder_player,
                                    null,
                                    600,
                                    200,
                                    findViewById<ImageView>(R.id.imgBlurBackground)
                                )

                                findViewById<CircleImageView>(R.id.imgPlayer).setImageResource(R.drawable.ic_placeholder_player)
                            } else {
                                Utils.setImageBlur(
                                    this@TournamentOrganizersDetailsActivityKt,
                                    imageUrl,
                                    -1,
                                    null,
                                    -1,
                                    -1,
                                    findViewById<ImageView>(R.id.imgBlurBackground)
                                )

                                Utils.setImageFromUrl(
                                    this@TournamentOrganizersDetailsActivityKt,
                                    imageUrl,
                                    findViewById<CircleImageView>(R.id.imgPlayer),
                                    false,
                                    false,
                                    -1,
                                    false,
                                    null,
                                    "s",
                                    "tournament_organizer/"
                                )
                            }

                            // The avatar opens the full image even when imageUrl is empty.
                            findViewById<CircleImageView>(R.id.imgPlayer).setOnClickListener {
                                Utils.showFullImage(this@TournamentOrganizersDetailsActivityKt, imageUrl)
                            }
                            // Tab 0 is About, so this call mainly updates the nudge visibility.
                            // The next call feeds the tab currently shown, for example after a
                            // reload while Reviews is open.
                            initFragment(0)
                            initFragment((findViewById<View>(R.id.viewPager) as ViewPager).currentItem)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Utils.hideProgress(dialog)
                        registerAppBarListener()
                    } else {
                        // Error path: hides the dialog and shows the server message, but still
                        // attaches the listener.
                        Utils.hideProgress(dialog)
                        Logger.d("err $err")
                        showBottomErrorBar(this@TournamentOrganizersDetailsActivityKt, err.message)
                        registerAppBarListener()
                    }
                }
            })
    }

    /**
     * With total_rating above 0, the row is shown. For example, rating 4.5 with 12 ratings shows
     * "4.5", "(12)" and 4.5 stars. Otherwise the texts are reset to "" and "(0)" and the stars to
     * 0, while visibility is left unchanged.
     */
    fun setRatings(jsonObject: JSONObject?) {
        if (jsonObject != null && jsonObject.optInt("total_rating") > 0) {
            findViewById<TextView>(R.id.tvRatings).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRatingsCount).visibility = View.VISIBLE
            findViewById<AppCompatRatingBar>(R.id.ratingBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRatings).text =
                jsonObject.optDouble("rating").toString()
            findViewById<TextView>(R.id.tvRatingsCount).text =
                "(" + jsonObject.optInt("total_rating") + ")"

            findViewById<AppCompatRatingBar>(R.id.ratingBar).rating =
                jsonObject.optDouble("rating").toFloat()
        } else {
            findViewById<TextView>(R.id.tvRatings).text =
                ""
            findViewById<TextView>(R.id.tvRatingsCount).text =
                "(0)"

            findViewById<AppCompatRatingBar>(R.id.ratingBar).rating =
                0f
        }

    }

    /**
     * Handles the call and edit buttons. Retry is also registered here but has no branch, so it
     * does nothing in this method.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCall -> {
                onTapCall()
            }

            R.id.btnEdit -> {
                // The edit screen receives the current model and reports back through
                // RC_UPDATE_ORGANISER, which reloads the details on RESULT_OK.
                val intent = Intent(this, UpdateOrganiserActivityKt::class.java)
                intent.putExtra("ORGANIZER", bookGroundModel)
                startActivityForResult(intent, RC_UPDATE_ORGANISER)
            }
        }
    }

    /**
     * Guests get a login warning. The owner's Promote button, identified by its text, calls
     * promoteServiceToMarket. Visitors get a confirm dialog, and confirming logs the contact and
     * then opens the dialer.
     */
    fun onTapCall() {
        if (NorviRex.getApp().isGuestUser) {
            showBottomWarningBar(this, getString(R.string.please_login_msg))
        } else if (findViewById<Button>(R.id.btnCall).text.equals(getString(R.string.btn_promote))) {
            promoteServiceToMarket(
                this@TournamentOrganizersDetailsActivityKt,
                ecosystemId,
                "ORGANIZER",
                object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    }
                }
            )

        } else {
            val onClickListener = View.OnClickListener {

                if (it.id == R.id.btnAction) {
                    if (jsonObject != null) {
                        logContactCall(
                            ecosystemId.toString() + "",
                            jsonObject!!.optString("mobile"),
                            findViewById<TextView>(R.id.tvPlayerName).text.toString()
                        )
                    }
                }
            }
            Utils.showAlertNew(
                this@TournamentOrganizersDetailsActivityKt,
                getString(
                    R.string.title_call_umpire,
                    findViewById<TextView>(R.id.tvPlayerName).text.toString()
                ),
                getString(R.string.msg_call_organizer), "", true,
                3, getString(R.string.yes_i_am_sure),
                getString(R.string.btn_cancel), onClickListener, false
            )
        }
    }

    /**
     * Gives Reviews or Tournaments their organiser data the first time they are selected after a
     * response. It also sets the bottom nudge visibility for the position.
     */
    fun initFragment(position: Int) {
        val fragment = tabPagerAdapter!!.getFragment(position)

        // Selecting Reviews always collapses the header, even when the data was already given.
        if (fragment is ReviewsFragmentKt) {
            scrollToolbarOnDelay()
            // Both the null cache and the loaded JSON are required. Once cached, later calls skip
            // setAcademyRatingsData, including after a reload.
            if (reviewsFragmentKt == null && jsonObject != null) {
                reviewsFragmentKt =
                    tabPagerAdapter!!.getFragment(position) as ReviewsFragmentKt?
                if (reviewsFragmentKt != null && jsonObject != null) {
                    // Reviews get the organiser id, the owner's userId (or -1 for visitors), the
                    // current title and the response type.
                    reviewsFragmentKt!!.setAcademyRatingsData(
                        ecosystemId,
                        userId,
                        title.toString(),
                        jsonObject?.optString("type").toString(),
                        false
                    )
                }
            }
        } else if (fragment is ListFragmentKt && position == 2) {
            // Same once-only rule for the tournament list, keyed by ecosystemId and the response
            // type.
            if (tournamentFragmentKt == null && jsonObject != null) {
                tournamentFragmentKt =
                    tabPagerAdapter!!.getFragment(position) as ListFragmentKt?
                if (jsonObject != null) {
                    tournamentFragmentKt?.setTournamentList(
                        ecosystemId,
                        jsonObject?.optString("type").toString()
                    )
                }
            }
        }

        // The visibility test compares two fixed strings.
        findViewById<LinearLayout>(R.id.lnrBottomNudge).visibility =
            if (position == 0 && "1".equals(
                    "0",
                    true
                )
            ) View.VISIBLE else View.GONE
    }

    /**
     * Only a successful return from the edit screen triggers a fresh fetch. The cached Reviews and
     * Tournaments fragments are not fed again.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_UPDATE_ORGANISER) {
            loadServiceDetails()
        }
    }

    /**
     * Records the contact with the server, then dials whether or not the log succeeded. A failure
     * is only logged.
     */
    private fun logContactCall(bookingServiceId: String, mobile: String, name: String) {
        val dialog = Utils.showProgress(this@TournamentOrganizersDetailsActivityKt, true)
        // typeId!! is safe here because onTapCall only reaches this after jsonObject is set, and
        // optInt never yields null.
        val request =
            ServicesContactLogRequest(bookingServiceId, typeId!!.toString(), mobile, name)

        ApiCallManager.enqueue(
            "get_book_service",
            NorviRex.apiClient.servicesContactLog(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                request
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(dialog)
                    if (err != null) {
                        Logger.d("servicesContactLog err $err")
                    }
                    // The dialer opens after the log response. The analytics event that follows
                    // cannot block it because its errors are caught.
                    callOrganiser(mobile)
                    try {
                        FirebaseHelper.getInstance(this@TournamentOrganizersDetailsActivityKt)
                            .logEvent(
                                "ecosystem_call_button_clicks",
                                "ecosystem_category",
                                "ORGANISER",
                                "ecosystem_name",
                                findViewById<TextView>(R.id.tvPlayerName).text.toString()
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })


    }

    /**
     * Shows the styled name on the collapsing toolbar only when the header is nearly collapsed;
     * otherwise it shows a blank title.
     */
    private fun registerAppBarListener() {
        (findViewById<View>(R.id.appBarLayout) as AppBarLayout).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                if (verticalOffset <= (-appBarLayout.totalScrollRange + (findViewById<View>(R.id.toolbar) as Toolbar).height) + (findViewById<View>(
                        R.id.tabLayout
                    ) as TabLayout).height
                ) {
                    (findViewById<View>(R.id.collapsing_toolbar) as CollapsingToolbarLayout).title =
                        titleSpan
                    // The typeface is created from assets on every qualifying offset change.
                    val tf = Typeface.createFromAsset(
                        assets, getString(R.string.font_roboto_slab_regular)
                    )
                    (findViewById<View>(R.id.collapsing_toolbar) as CollapsingToolbarLayout).setCollapsedTitleTypeface(
                        tf
                    )
                } else {
                    (findViewById<View>(R.id.collapsing_toolbar) as CollapsingToolbarLayout).title =
                        " "
                }
            })
    }

    /**
     * Builds the collapsed-title span used by the app bar listener. It is rebuilt on each
     * successful load so a renamed organiser shows up.
     */
    private fun updateTitleSpan(title: String) {
        titleSpan = SpannableString(title)
        titleSpan?.setSpan(
            TypefaceSpan(
                this,
                getString(R.string.font_roboto_slab_regular)
            ),
            0,
            titleSpan!!.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Shows the edit hint once, then the promote hint. If the edit hint was already seen, it moves
     * straight to the promote hint.
     */
    private fun showOrganiserHelpIfNeeded() {

        val preferenceUtil = PreferenceUtil.getInstance(
            this@TournamentOrganizersDetailsActivityKt,
            AppConstants.APP_PREF
        )
        val help = preferenceUtil.getBoolean(
            "pref_key_organiser_edit_help",
            false
        )
        if (help) {
            showPromoteHelpIfNeeded()
            return
        }

        try {
            // The 100 ms delay lets btnEdit, just made visible, be laid out before the showcase
            // measures it.
            Handler().postDelayed(Runnable {
                showEditOrganiserHelp(
                    findViewById<View>(
                        R.id.btnEdit
                    ) as Button
                )
            }, 100)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marks the edit hint as seen before showing it, so it is not offered again even if the user
     * leaves mid-hint.
     */
    private fun showEditOrganiserHelp(view: View?) {

        val preferenceUtil = PreferenceUtil.getInstance(
            this@TournamentOrganizersDetailsActivityKt,
            AppConstants.APP_PREF
        )
        preferenceUtil.putBoolean(
            "pref_key_organiser_edit_help",
            true
        )
        if (view == null) {
            return
        }

        // A language tap switches the guide language and re-shows the same hint. Tapping the
        // target chains to the promote hint. Next and Skip only close it.
        val showCaseListener = ShowcaseListener { viewId, _ ->
            when (viewId) {
                R.id.tvShowCaseLanguage -> {
                    Utils.setAppGuideLanguage(this@TournamentOrganizersDetailsActivityKt)
                    hideShowCase()
                    showEditOrganiserHelp(view)
                }

                view.id -> {
                    hideShowCase()
                    showPromoteHelpIfNeeded()
                }

                R.id.btnNext -> hideShowCase()

                R.id.btnSkip -> hideShowCase()
            }
        }
        // Hides any hint still on screen before replacing the builder.
        if (showcaseViewBuilder != null) {
            showcaseViewBuilder!!.hide()
        }
        showcaseViewBuilder = ShowcaseViewBuilder(this@TournamentOrganizersDetailsActivityKt, view)
        showcaseViewBuilder!!
            .setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this@TournamentOrganizersDetailsActivityKt, R.string.edit_player_title_help))
            .setDescription(Utils.getLocaleString(this@TournamentOrganizersDetailsActivityKt, R.string.edit_organiser_title_help))
            .setLanguage(Utils.getLocaleString(this@TournamentOrganizersDetailsActivityKt, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, showCaseListener)
            .setHideOnTargetClick(view.id, showCaseListener)
            .setShowcaseMargin(Utils.convertDp2Pixels(this@TournamentOrganizersDetailsActivityKt, 1))

        showcaseViewBuilder!!.show()

    }

    fun hideShowCase() {
        showcaseViewBuilder?.hide()
    }

    /**
     * Shows the promote hint once, 500 ms later, on btnCall, which owner mode has already turned
     * into Promote.
     */
    private fun showPromoteHelpIfNeeded() {

        val preferenceUtil = PreferenceUtil.getInstance(
            this@TournamentOrganizersDetailsActivityKt,
            AppConstants.APP_PREF
        )
        val help = preferenceUtil.getBoolean(
            "pref_key_promote_edit_help",
            false
        )
        if (help) {
            return
        }

        try {
            Handler().postDelayed(Runnable {
                showPromoteHelp(
                    findViewById<View>(
                        R.id.btnCall
                    ) as Button
                )
            }, 500)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the edit hint, the seen flag is written after show(), so an exception while building
     * it leaves the hint unmarked.
     */
    private fun showPromoteHelp(view: View?) {

        if (view == null) {
            return
        }

        // Same listener shape as the edit hint, but tapping the target just closes; no further
        // hint follows.
        val showCaseListener = ShowcaseListener { viewId, _ ->
            when (viewId) {
                R.id.tvShowCaseLanguage -> {
                    Utils.setAppGuideLanguage(this@TournamentOrganizersDetailsActivityKt)
                    hideShowCase()
                    showPromoteHelp(view)
                }

                view.id -> {
                    hideShowCase()
                }

                R.id.btnNext -> hideShowCase()

                R.id.btnSkip -> hideShowCase()
            }
        }
        if (showcaseViewBuilder != null) {
            showcaseViewBuilder!!.hide()
        }
        showcaseViewBuilder = ShowcaseViewBuilder(this@TournamentOrganizersDetailsActivityKt, view)
        showcaseViewBuilder!!
            .setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this@TournamentOrganizersDetailsActivityKt, R.string.btn_promote))
            .setDescription(Utils.getLocaleString(this@TournamentOrganizersDetailsActivityKt, R.string.promote_help))
            .setLanguage(Utils.getLocaleString(this@TournamentOrganizersDetailsActivityKt, R.string.guide_language))
            .addClickListenerOnView(R.id.tvShowCaseLanguage, showCaseListener)
            .setHideOnTargetClick(view.id, showCaseListener)
            .setShowcaseMargin(Utils.convertDp2Pixels(this@TournamentOrganizersDetailsActivityKt, 1))

        showcaseViewBuilder!!.show()

        val preferenceUtil = PreferenceUtil.getInstance(
            this@TournamentOrganizersDetailsActivityKt,
            AppConstants.APP_PREF
        )
        preferenceUtil.putBoolean(
            "pref_key_promote_edit_help",
            true
        )

    }

    /**
     * With a number, opens the dialer prefilled through ACTION_DIAL without placing the call.
     * Without one, it opens the contact-us screen with type ORGANIZER.
     */
    private fun callOrganiser(number: String?) {
        if (!Utils.isEmptyString(number)) {
            try {
                val callIntent =
                    Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(callIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                showBottomErrorBar(
                    this@TournamentOrganizersDetailsActivityKt,
                    getString(R.string.error_device_not_supported)
                )
            }
        } else {
            val intent = Intent(this@TournamentOrganizersDetailsActivityKt, ContactUsActivity::class.java)
            intent.putExtra("extra_contact_type", "ORGANIZER")
            startActivity(intent)
        }
    }

    /**
     * Collapses the app bar with animation after 100 ms, letting the tab or page change settle
     * first.
     */
    fun scrollToolbarOnDelay() {
        Handler().postDelayed(Runnable {
            (findViewById<View>(R.id.appBarLayout) as AppBarLayout).setExpanded(
                false,
                true
            )
        }, 100)

    }

    /**
     * Draws the view at its current size into an ARGB bitmap, adds the footer and opens the share
     * sheet with the bitmap, share text and content type. Any failure is only printed.
     */
    private fun shareViewAsImage(view: View?) {
        try {
            var bitmap: Bitmap? = null

            if (view != null) {
                bitmap =
                    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                view.draw(canvas)
            }
            val shareBottomSheetFragment =
                ShareBottomSheetFragment.newInstance(addWebsiteFooter(bitmap!!))
            val bundle = Bundle()
            bundle.putString("extra_share_type", "image/*")
            bundle.putString("dialog_title", "Share via")
            bundle.putString("extra_share_text", shareMessage)
            bundle.putBoolean("extra_is_share", true)
            bundle.putString("extra_share_content_type", contentType)
            bundle.putString("extra_share_content_name", "")
            shareBottomSheetFragment.arguments = bundle
            shareBottomSheetFragment.show(supportFragmentManager, shareBottomSheetFragment.tag)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Before API 23, storage permission is granted at install, so the header is shared at once.
     * Later versions check it first.
     */
    private fun shareWithStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shareViewAsImage(findViewById<View>(R.id.layoutcollapse) as RelativeLayout)
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                shareViewAsImage(findViewById<View>(R.id.layoutcollapse) as RelativeLayout)
            } else {

                // Only the explainer dialog's btnAction asks for the permission, using request
                // code 102, which onRequestPermissionsResult looks for.
                val onClickListener = View.OnClickListener {
                    if (it.id == R.id.btnAction) {
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 102
                        )
                    }
                }
                Utils.showNewPermission(
                    this@TournamentOrganizersDetailsActivityKt,
                    R.drawable.files_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.file_permission_msg),
                    getString(R.string.im_ok),
                    getString(R.string.not_now), onClickListener, false
                )

            }
        }
    }

    /**
     * For request 102, it re-checks the permission instead of reading grantResults, then shares or
     * shows a not-granted message.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        println("requestCode $requestCode")
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {

                shareViewAsImage(findViewById<View>(R.id.layoutcollapse) as RelativeLayout)

            } else {
                showBottomErrorBar(
                    this@TournamentOrganizersDetailsActivityKt,
                    getString(
                        R.string.permission_not_granted
                    )
                )
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Stacks the logo, the shared view and a website-link strip on a white canvas. Any failure
     * returns null.
     */
    private fun addWebsiteFooter(rootBitmap: Bitmap): Bitmap? {
        try {
            val logoBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.norvirex_logo)

            //Draw website link  text to bitmap object
            val textBitmap =
                Bitmap.createBitmap(rootBitmap.width, 80, Bitmap.Config.ARGB_8888)
            val tCanvas = Canvas(textBitmap)
            val typeface = getString(R.string.font_sourcesans_pro_regular)
            val tPaint =
                getPaint(R.color.black, 40f, typeface)
            tCanvas.drawText(
                getString(R.string.website_link),
                (tCanvas.width / 2).toFloat(),
                30f,
                tPaint
            )

            //Draw NorviRex logo and website link text to bitmap object
            val logoTextBitmap = Bitmap.createBitmap(
                rootBitmap.width,
                rootBitmap.height + logoBitmap.height + textBitmap.height + 10,
                Bitmap.Config.ARGB_8888
            )
            val ltCanvas = Canvas(logoTextBitmap)
            ltCanvas.drawColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            // The logo is centred horizontally, 10 px from the top.
            ltCanvas.drawBitmap(
                logoBitmap,
                (rootBitmap.width / 2 - logoBitmap.width / 2).toFloat(),
                10f,
                null
            )
            // The view starts 10 px below the logo: at y 120 when the logo is 100 px tall.
            ltCanvas.drawBitmap(
                rootBitmap,
                0f,
                (10 + logoBitmap.height + 10).toFloat(),
                null
            )
            // The strip starts 25 px below the view. With logo 100 and view 500 it begins at y
            // 635, so its baseline falls at y 665, inside the 690 px canvas.
            ltCanvas.drawBitmap(
                textBitmap,
                0f,
                (10 + logoBitmap.height + rootBitmap.height + 25).toFloat(),
                null
            )
            return logoTextBitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds a centred text paint. With CENTER alignment, the x passed to drawText is the text's
     * midpoint, which is why the footer passes half the width.
     */
    @Suppress("DEPRECATION")
    fun getPaint(color: Int, fontSize: Float, typefaceName: String): Paint {
        // Loads the font from the assets path held in the given string resource.
        val tf = Typeface.createFromAsset(
            assets,
            typefaceName
        )
        val paint = Paint()
        paint.color = ContextCompat.getColor(
            this,
            color
        )
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = tf
        paint.textSize = fontSize
        return paint
    }

}
