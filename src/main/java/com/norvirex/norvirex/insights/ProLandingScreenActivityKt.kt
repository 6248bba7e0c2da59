/*
 * Runs the pro membership landing screen: onCreate sets up the views and, when the network is up,
 * fetches the landing profile. Otherwise it shows a no-internet view whose retry fetches again.
 * The response JSON is handed to a fixed series of bind methods that fill the membership card,
 * t-shirt, live stream, ad-free, highlights, partners and offers sections. Every upgrade button
 * records a source label and opens a plan bottom sheet, using plan data cached after the first
 * fetch; the chosen plan returns through onPlanSelect and launches the payment screen under
 * REQUEST_UPGRADE_PRO, and a RESULT_OK for that code refetches the profile. Profile photos go
 * through a permission check, the camera and then onResume, which uploads a newly stored image
 * path; device removal, feedback, cancellation and a one-time help showcase share the same screen.
 */
package com.norvirex.norvirex.insights

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.android.view.GravitySnapHelper
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.GlobalSearchActivityV1
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.booking.EcosystemListingActivityKt
import com.norvirex.norvirex.login.PlayerProfileActivity
import com.norvirex.norvirex.model.Device
import com.norvirex.norvirex.model.EcoSystemModel
import com.norvirex.norvirex.model.GoProContent
import com.norvirex.norvirex.model.InsightPricingPlanPaymentKt
import com.norvirex.norvirex.model.InsightVideos
import com.norvirex.norvirex.model.LimitedOfferDataModel
import com.norvirex.norvirex.model.PaymentDetails
import com.norvirex.norvirex.model.PaymentRequestDetails
import com.norvirex.norvirex.model.ProPlanItem
import com.norvirex.norvirex.model.User
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.norvirex.scorecard.StreamHelpVideoAdapter
import com.norvirex.norvirex.user.ActivityChooseProPlan
import com.norvirex.norvirex.user.CancelMembershipDialogFragmentKt
import com.norvirex.norvirex.user.ClaimTShirtActivityKt
import com.norvirex.norvirex.user.UserProfileActivityKt
import com.norvirex.squarecamera.stickercamera.app.camera.CameraManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.io.File

import kotlinx.android.synthetic.main.activity_pro_landing_screen.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements ProPlanSelectListener so the plan bottom sheet opened by openPlanBottomSheet can pass
 * the picked plan back through onPlanSelect, which starts the payment flow.
 */
class ProLandingScreenActivityKt : BaseActivity(), ProPlanSelectListener {


    /**
     * Stays 0 until initViews sets it, either from the "playerId" extra or from the signed-in
     * user's id; a guest opened without the extra keeps 0. It is sent when opening the profile and
     * when uploading the photo.
     */
    private var playerId = 0;
    internal var user: User?=null
    internal var devices: List<Device>? = null
    internal var dialog: Dialog? = null
    internal var proDevicesAdapterKt: ProDevicesAdapterKt? = null
    internal var limitedOffersAdapter: LimitedOffersAdapter? = null
    /**
     * Request code for the camera and storage permission request; onRequestPermissionsResult
     * matches it before deciding whether to open the camera.
     */
    private val permissionRequestCode = 1
    /**
     * Shared by the renew, claim t-shirt and both payment launches, so a RESULT_OK from any of
     * them reaches the same refresh branch in onActivityResult.
     */
    val REQUEST_UPGRADE_PRO = 561
    /**
     * Becomes true when the camera permission is found already granted or is granted in the result
     * callback. No shown code sets it back to false, so one grant keeps it true for the life of
     * the activity.
     */
    internal var cameraGranted: Boolean = false
    /**
     * Path of the last photo that was uploaded or seen. onProfileImageClick sets it to null so
     * that onResume treats the next stored camera path as a new image to upload.
     */
    private var userImagePath: String? = "";
    internal var progress: Int = 0

    /**
     * Defaults to 1 and is only read, never reassigned, in the shown code; both the feedback
     * request and addPaymentRequest send it as the plan id.
     */
    var planId: Int = 1
    var price: String = ""

    /**
     * Filled from the "pro_from_tag" extra in initViews and forwarded as the event tag of the
     * renewal payment request.
     */
    var tagForEvent: String = ""
    /**
     * Written by startUpgrade before the plan sheet opens and read later by upgradePlan. The
     * source label therefore has to be set before onPlanSelect fires, or the payment carries the
     * previous button's label.
     */
    var upgradeSource: String = ""
    /**
     * Kept after binding so onCancelSubscriptionClick can later read its "cancel_popup" object
     * without another request.
     */
    var jsonProMembership: JSONObject? = null
    /**
     * Only its false initial value appears here. It decides whether offer clicks are handled at
     * all, and it is captured into LimitedOffersAdapter when that adapter is built.
     */
    var isMonthly  = false

    /**
     * Holds the showcase on screen so it can be hidden before a new one is built and closed again
     * from the click handler.
     */
    var showcaseViewBuilder: ShowcaseViewBuilder? = null

    /**
     * Both lists are replaced, not filled in place, by bindPartnersAndOffers. The item click
     * listeners index them by adapter position, so a list and its adapter must always be swapped
     * together.
     */
    var ecoSystemData = ArrayList<EcoSystemModel>()
    var limitedOfferData = ArrayList<LimitedOfferDataModel>()
    internal var goProContent: GoProContent? = null
    /**
     * Cache of the plan drawer response. Once set, fetchProPlanDrawerData opens the sheet from it
     * without another network call.
     */
    var pricingPlanPaymentKt: InsightPricingPlanPaymentKt? = null
    /**
     * Opens the user's own profile, flagging "myProfile" and passing playerId. The tapped label's
     * text is then logged as an analytics event, with any exception caught so a logging failure
     * cannot undo the navigation.
     */
    private fun openPlayerProfile(view: View?) {

        val intent = Intent(this, PlayerProfileActivity::class.java)
        intent.putExtra("myProfile", true)
        intent.putExtra("playerId", playerId)

        startActivity(intent)
        overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out)

        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "pro_landing_screen",
                    "buttonName",
                    findViewById<TextView>(R.id.tvMyCricketProfile).text.toString()
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Each upgrade link on a section card passes its own source label to startUpgrade; the label
     * ends up as the payment's event tag and in the "upgrade" analytics event.
     */
    private fun onPartnerUpgradeClick(view: View?) {
        startUpgrade("PARTNER_UPGRADE")
    }

    private fun onTShirtUpgradeClick(view: View?) {
        startUpgrade("TSHIRT_UPGRADE")
    }

    private fun onOffersUpgradeClick(view: View?) {
        startUpgrade("OFFERS_UPGRADE")
    }

    private fun onLiveStreamUpgradeClick(view: View?) {
        startUpgrade("LIVESTREAM_UPGRADE")
    }

    private fun onAdFreeUpgradeClick(view: View?) {
        startUpgrade("ADFREE_UPGRADE")
    }

    /**
     * Opens the plan chooser in renew mode for a result, so a completed renewal (RESULT_OK under
     * REQUEST_UPGRADE_PRO) refetches the landing profile.
     */
    private fun onRenewClick(view: View?) {
        val intent = Intent(this, ActivityChooseProPlan::class.java)
        intent.putExtra("is_renew_plan",true)
        startActivityForResult(intent, REQUEST_UPGRADE_PRO)
        Utils.activityChangeAnimationSlide(this, true)

        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "my_profile_activity",
                    "buttonName",
                    btnRenew.text.toString()
                )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Triggers btnRenew's listener rather than repeating it, so the header link and the card
     * button share the same launch and analytics.
     */
    private fun onHeaderRenewClick(view: View?) {
        btnRenew.callOnClick()
    }

    /**
     * Each insights card opens the same search screen in "cricInsights" mode and differs only in
     * the tab string it sends: player "2", match "4", team "1", tournament "3" and ground "8". Any
     * new card must use the tab string the search screen expects.
     */
    private fun onPlayerInsightsClick(view: View) {

        val intent = Intent(this, GlobalSearchActivityV1::class.java)
        intent.putExtra("extra_search_type", "cricInsights")
        intent.putExtra("extra_selected_tab_name", "2")
        startActivity(intent)
        Utils.activityChangeAnimationBottom(this, true)

        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "pro_landing_screen",
                    "insights",
                    "player"
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onMatchInsightsClick(view: View) {
        val intent = Intent(this, GlobalSearchActivityV1::class.java)
        intent.putExtra("extra_search_type", "cricInsights")
        intent.putExtra("extra_selected_tab_name", "4")
        startActivity(intent)
        Utils.activityChangeAnimationBottom(this, true)

        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "pro_landing_screen",
                    "insights",
                    "match"
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onTeamInsightsClick(view: View) {

        val intent = Intent(this, GlobalSearchActivityV1::class.java)
        intent.putExtra("extra_search_type", "cricInsights")
        intent.putExtra("extra_selected_tab_name", "1")
        startActivity(intent)
        Utils.activityChangeAnimationBottom(this, true)

        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "pro_landing_screen",
                    "insights",
                    "team"
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Retry from the no-internet view simply repeats the landing fetch; it does not recheck
     * connectivity first.
     */
    private fun onRetryClick(view: View) {

        fetchPlayerProfile()
    }

    /**
     * Clears userImagePath before picking, which is what lets onResume upload whatever new path
     * the camera flow stores.
     */
    private fun onProfileImageClick(view: View?) {
        userImagePath = null
        pickProfilePhoto()
    }

    private fun onTournamentInsightsClick(view: View) {

        val intent = Intent(this, GlobalSearchActivityV1::class.java)
        intent.putExtra("extra_search_type", "cricInsights")
        intent.putExtra("extra_selected_tab_name", "3")
        startActivity(intent)
        Utils.activityChangeAnimationBottom(this, true)

        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "pro_landing_screen",
                    "insights",
                    "tournament"
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onGroundInsightsClick(view: View) {
        val intent = Intent(this, GlobalSearchActivityV1::class.java)
        intent.putExtra("extra_search_type", "cricInsights")
        intent.putExtra("extra_selected_tab_name", "8")
        startActivity(intent)
        Utils.activityChangeAnimationBottom(this, true)

        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "pro_landing_screen",
                    "insights",
                    "ground"
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the help videos screen; unlike the other buttons, no analytics event is logged here.
     */
    private fun onHelpVideoClick(view: View?) {
        startActivity(Intent(this, InsightsHelpVideosActivityKt::class.java))
        Utils.activityChangeAnimationSlide(this, true)

    }

    /**
     * An empty or null feedback text shows the hint as an error bar and sends nothing; otherwise
     * submitFeedback posts it.
     */
    private fun onFeedbackSubmitClick(view: View) {
        if (edtFeedBack.text.isNullOrEmpty()) {
           showBottomErrorBar(this,getString(R.string._review_feedback_for_the_pro_hint))

        } else submitFeedback()
    }

    /**
     * Collapses the app bar first so the scroll target is not hidden under it, then animates the
     * nested scroll view's scrollY to the view's top over 500 ms.
     */
    private fun scrollToViewAfterDelay(my_insights: View) {
        appBarLayout.setExpanded(false, true)
        // Scrolling to the view using the top attribute of the view.
        val animator: ObjectAnimator =
            ViewPropertyObjectAnimator.animate(findViewById<View>(R.id.nestedScrollView)).scrollY(my_insights.top)
                .get()
        val mAnimatorSet = AnimatorSet()
        mAnimatorSet.play(animator)
        mAnimatorSet.duration = 500
        mAnimatorSet.start()
    }

    /**
     * Switches the feedback card to edit mode; submitFeedback's success path switches the same
     * four views back.
     */
    private fun onEditFeedbackClick(view: View) {
        tvEditFeedBack.visibility = View.GONE
        tvFeedBack.visibility = View.GONE
        edtFeedBack.visibility = View.VISIBLE
        btnFeedBackCardSubmit.visibility = View.VISIBLE
    }

    /**
     * Reads the current user at click time. Only a non-null user whose isValidDevice is 1 gets the
     * insights screen; everyone else is shown the devices dialog.
     */
    private fun onMyInsightsClick(view: View?) {

        val user = NorviRex.getApp().currentUser
        if (user != null && user.isValidDevice == 1) {
            val intent = Intent(this, PlayerInsighsActivity::class.java)
            intent.putExtra(
                "pro_from_tag",
                UserProfileActivityKt::class.java.simpleName
            )
            intent.putExtra("playerId", user.userId)
            startActivity(intent)
            Utils.activityChangeAnimationSlide(this, true)


            try {
                FirebaseHelper.getInstance(this)!!
                    .logEvent(
                        "pro_landing_screen",
                        "insights",
                        btnMyInsights.text.toString()
                    )

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // Showing a dialog fragment while the activity is finishing is skipped, since a
            // fragment transaction at that point can fail.
            if (!isFinishing) {
                val ft = supportFragmentManager
                val devicesFragment = DevicesFragment.newInstance()
                devicesFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                devicesFragment.isCancelable = true
                devicesFragment.show(ft, "fragment_alert")
            }
        }
    }

    /**
     * The insights card delegates to btnMyInsights so the device check and analytics live in one
     * place.
     */
    private fun onMyInsightsButtonClick(view: View?) {
        btnMyInsights.callOnClick()
    }

    /**
     * Opens the insights history screen, then logs the button's text under the
     * "my_profile_activity" event.
     */
    private fun onHistoryClick(view: View?) {
        startActivity(Intent(this, InsightsHistoryActivityKt::class.java))
        Utils.activityChangeAnimationSlide(this, true)
        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "my_profile_activity",
                    "buttonName",
                    btnHistory.text.toString()
                )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Launched for a result under REQUEST_UPGRADE_PRO, so a successful claim refetches the profile
     * and rebinds the t-shirt card.
     */
    private fun onClaimTShirtClick(view: View?) {

        startActivityForResult(
            Intent(this, ClaimTShirtActivityKt::class.java),
            REQUEST_UPGRADE_PRO
        )
        Utils.activityChangeAnimationSlide(this, true)

        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "my_profile_activity",
                    "buttonName",
                    btnClaimTShirt.text.toString()
                )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the news feed with a fixed URI as its intent data, leaving that activity to route to
     * the matches view.
     */
    private fun onLiveStreamingClick(view: View?) {
        val intent = Intent(this, NewsFeedActivity::class.java)
        intent.data = Uri.parse("https://home-screen.in/my-cricket/my-matches")
        startActivity(intent)
        Utils.activityChangeAnimationSlide(this, true)

        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "my_profile_activity",
                    "buttonName",
                    btnLiveStreaming.text.toString()
                )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The bottom and header upgrade buttons differ only in the source label sent to startUpgrade.
     */
    private fun onBottomUpgradeClick(view: View?) {
        startUpgrade("PRO_PROFILE_BOTTOM_UPGRADE");
    }

    private fun onHeaderUpgradeClick(view: View?) {
        startUpgrade("PRO_PROFILE_UPGRADE");
    }

    /**
     * Method use for check Permission
     *
     * @return type boolean value
     */
    fun checkAndRequestPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val writePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val readPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val cameraPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            )
            val listPermissionsNeeded = ArrayList<String>()
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            } else {
                // The camera flag is set even when storage permissions are still missing, so the
                // result handler can open the camera once the request finishes.
                cameraGranted = true
            }
            if (!listPermissionsNeeded.isEmpty()) {
                val permissionArr = listPermissionsNeeded.toTypedArray()
                requestPermissions(permissionArr, permissionRequestCode)
                return false
            }
        }
        return true
    }

    /**
     * userImagePath must already hold the captured file's path; onResume assigns it just before
     * each call. Only the final file argument carries data, and every other optional field is
     * null. The access token is null for guests. An error shows a bar; a success only logs and
     * does not refresh the user.
     */
    fun uploadPlayerProfilePic() {
        val profileImageFile = File(userImagePath)
        val file = ProgressRequestBody.createMultipartBodyPart(profileImageFile, null)
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "upload_media",
            NorviRex.apiClient.uploadMedia(
                Utils.udid(this),
                if (NorviRex.getApp().isGuestUser)
                    null
                else
                    NorviRex.getApp().currentUser.accessToken,
                playerId,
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
                null,
                null,
                null,
                file
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(dialog)
                    if (err != null) {
                        Logger.d("upload_media err $err")
                        showBottomErrorBar(this@ProLandingScreenActivityKt, err.message)
                        return
                    }
                    Logger.d("upload_media ${response?.data}")
                }
            }
        )
    }

    /**
     * The progress dialog is hidden before anything else so it closes on both error and success. A
     * response without a JSON object returns silently and leaves every section as it was.
     */
    fun fetchPlayerProfile() {

        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "get_player_profile", NorviRex.apiClient.getProUserLandingProfile(
                Utils.udid(this),
                NorviRex.getApp().accessToken
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(dialog)
                    if (err != null) {
                        Logger.d("get_player_profile err $err")
                        showBottomErrorBar(this@ProLandingScreenActivityKt, err.message)
                        return
                    }
                    val jsonObject = response?.jsonObject ?: return
                    Logger.d("get_player_profile $jsonObject")
                    // Membership is bound first because it sets visibility for the pro-only views
                    // and devices that the later sections do not touch. The remaining binds each
                    // read their own key and skip or hide their card when that key is missing.
                    bindProMembership(jsonObject)
                    bindTShirtSection(jsonObject)
                    bindLiveStreamSection(jsonObject)
                    bindAdFreeSection(jsonObject)
                    bindHighlightsSection(jsonObject)
                    bindPartnersAndOffers(jsonObject)
                }
            }
        )
    }

    /**
     * On the first call the plan data is fetched, parsed with Gson into
     * InsightPricingPlanPaymentKt, cached and shown; later calls reuse the cache. As a result the
     * plans are not refreshed while the activity lives, even after a purchase.
     */
    fun fetchProPlanDrawerData() {
         if (pricingPlanPaymentKt!=null){
             openPlanBottomSheet(pricingPlanPaymentKt)
             return
         }
        ApiCallManager.enqueue(
            "getProDrawerPlanData",
            NorviRex.apiClient.getProDrawerPlanData(
                Utils.udid(this), NorviRex.getApp().accessToken,0
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(this@ProLandingScreenActivityKt, err.message)
                        Utils.hideProgress(dialog)
                        return
                    }

                    // The cast assumes the data payload is a Gson JsonObject; any other shape
                    // would throw here.
                    val jsonObject = response!!.data as JsonObject
                    Logger.d("getProDrawerPlanData $jsonObject")
                    try {
                        val gson = Gson()
                         pricingPlanPaymentKt = gson.fromJson(
                            jsonObject.toString(),
                            InsightPricingPlanPaymentKt::class.java
                        )
                        openPlanBottomSheet(pricingPlanPaymentKt)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Must run after setContentView, because the synthetic view references resolve against the
     * inflated layout. It sets the toolbar, the player name for non-guests, playerId and
     * tagForEvent, and the layout managers of the lists.
     */
    private fun initViews() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f

        if (!NorviRex.getApp().isGuestUser)
            tvPlayerName.text = NorviRex.getApp().currentUser.name

        if (intent.hasExtra("playerId")) {
            playerId = intent.getIntExtra("playerId", 0)
        } else {
            if (!NorviRex.getApp().isGuestUser) {
                playerId = NorviRex.getApp().currentUser.userId
            }
        }

        rvDevices.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        if (intent.hasExtra("pro_from_tag")) {
            // Falls back to "" when the extra is present but null, so tagForEvent never becomes
            // null before the non-null assertion.
            tagForEvent = (if (intent.extras != null && intent.extras!!.getString("pro_from_tag") != null)
                intent.extras!!.getString("pro_from_tag")
            else
                "")!!;
        }
        var mGridLayoutManger1 = GridLayoutManager(this, 2)
        rvPartners.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvLimitedOffers.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvLimitedOffers.isNestedScrollingEnabled = false


        // Clears any fling listener first so the snap helper can install its own; a RecyclerView
        // accepts only one fling listener.
        rvLimitedOffers.onFlingListener = null
        // Attach the GravitySnapHelper to RecyclerView.
        GravitySnapHelper(Gravity.START, false).attachToRecyclerView(rvLimitedOffers)
    }

    /**
     * Runs after the profile fetch is enqueued. The list listeners read ecoSystemData,
     * limitedOfferData and devices at tap time, so they see whatever the latest bind stored.
     */
    private fun setClickListeners() {
        tvMyCricketProfile.setOnClickListener(this::openPlayerProfile)
        imgPlayer.setOnClickListener(this::onProfileImageClick)
        btnMyInsights.setOnClickListener(this::onMyInsightsClick)
        cardMyInsight.setOnClickListener(this::onMyInsightsButtonClick)
        btnHistory.setOnClickListener(this::onHistoryClick)
        btnClaimTShirt.setOnClickListener(this::onClaimTShirtClick)
        btnLiveStreaming.setOnClickListener(this::onLiveStreamingClick)
        btnBottomUpgradePro.setOnClickListener(this::onBottomUpgradeClick)
        btnHeaderUpgrade.setOnClickListener(this::onHeaderUpgradeClick)
        tvPartnerCardUpgrade.setOnClickListener(this::onPartnerUpgradeClick)
        tvClaimTShirtCardUpgrade.setOnClickListener(this::onTShirtUpgradeClick)
        tvLimitedOfferUpgrade.setOnClickListener(this::onOffersUpgradeClick)
        tvLiveStreamingCardUpgrade.setOnClickListener(this::onLiveStreamUpgradeClick)
        tvAdsFreeCardUpgrade.setOnClickListener(this::onAdFreeUpgradeClick)
        btnRenew.setOnClickListener(this::onRenewClick)
        tvHeaderRenew.setOnClickListener(this::onHeaderRenewClick)
        rvPartners.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {

                // Every listed partner type opens the same ecosystem listing with the item's
                // typeText, and type matching ignores case, so "ground" matches "GROUND". A type
                // not in the list opens nothing, but the analytics event below is still logged.
                val ecoSystemModel = ecoSystemData[position]
                if (ecoSystemModel.type.equals("ACADEMY", true)) {
                    val intent = Intent(this@ProLandingScreenActivityKt, EcosystemListingActivityKt::class.java)
                    intent.putExtra("ecosystemType", ecoSystemModel.typeText)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ProLandingScreenActivityKt, true)
                } else if (ecoSystemModel.type.equals("GROUND", true)) {
                    val intent = Intent(this@ProLandingScreenActivityKt, EcosystemListingActivityKt::class.java)
                    intent.putExtra("ecosystemType", ecoSystemModel.typeText)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ProLandingScreenActivityKt, true)
                } else if (ecoSystemModel.type.equals("SHOP", true)) {
                    val intent = Intent(this@ProLandingScreenActivityKt, EcosystemListingActivityKt::class.java)
                    intent.putExtra("ecosystemType", ecoSystemModel.typeText)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ProLandingScreenActivityKt, true)
                } else if (ecoSystemModel.type.equals("SCORER", true)) {
                    val intent = Intent(this@ProLandingScreenActivityKt, EcosystemListingActivityKt::class.java)
                    intent.putExtra("ecosystemType", ecoSystemModel.typeText)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ProLandingScreenActivityKt, true)
                } else if (ecoSystemModel.type.equals("COMMENTATOR", true)) {
                    val intent = Intent(this@ProLandingScreenActivityKt, EcosystemListingActivityKt::class.java)
                    intent.putExtra("ecosystemType", ecoSystemModel.typeText)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ProLandingScreenActivityKt, true)
                } else if (ecoSystemModel.type.equals("UMPIRE", true)) {
                    val intent = Intent(this@ProLandingScreenActivityKt, EcosystemListingActivityKt::class.java)
                    intent.putExtra("ecosystemType", ecoSystemModel.typeText)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ProLandingScreenActivityKt, true)
                } else if (ecoSystemModel.type.equals("ORGANISER", true)) {
                    val intent = Intent(this@ProLandingScreenActivityKt, EcosystemListingActivityKt::class.java)
                    intent.putExtra("ecosystemType", ecoSystemModel.typeText)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ProLandingScreenActivityKt, true)
                } else if (ecoSystemModel.type.equals("LIVE_STREAM_PROVIDER", true)) {
                    val intent = Intent(this@ProLandingScreenActivityKt, EcosystemListingActivityKt::class.java)
                    intent.putExtra("ecosystemType", ecoSystemModel.typeText)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ProLandingScreenActivityKt, true)
                } else if (ecoSystemModel.type.equals("OTHER_SERVICE_PROVIDER", true)) {
                    val intent = Intent(this@ProLandingScreenActivityKt, EcosystemListingActivityKt::class.java)
                    intent.putExtra("ecosystemType", ecoSystemModel.typeText)
                    startActivity(intent)
                    Utils.activityChangeAnimationSlide(this@ProLandingScreenActivityKt, true)
                }
                try {
                    FirebaseHelper.getInstance(this@ProLandingScreenActivityKt)!!
                        .logEvent(
                            "pro_landing_screen",
                            "partners",
                            ecoSystemModel.typeText
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        rvLimitedOffers.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // All offer taps are ignored while isMonthly is true, matching the overlay the
                // adapter shows in that state.
                if (!isMonthly) {
                    val model = limitedOfferData[position]
                    // Offers flagged isContainImage 1 are image banners that open their
                    // redirection URL in the browser; all others open the promo code bottom sheet
                    // for that model.
                    if (model.isContainImage != null && model.isContainImage == 1) {
                        openDefaultAppBrowser(model.redirectionUrl)
                    } else {
                        val fragment = OfferCodeBottomSheetFragmentKt.newInstance(model)
                        fragment.show(supportFragmentManager, fragment.tag)
                    }

                    try {
                        FirebaseHelper.getInstance(this@ProLandingScreenActivityKt)!!
                            .logEvent(
                                "pro_landing_screen",
                                "offers",
                                model.companyName
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            // Child clicks arrive only for btnPromoCode and btnMore, which the adapter registers
            // for text-style offers. The promo button opens the code sheet, and "more" opens the
            // URL and logs the offer.
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                if (!isMonthly) {
                    val model = limitedOfferData[position]
                    if (view?.id == R.id.btnPromoCode) {

                        val fragment = OfferCodeBottomSheetFragmentKt.newInstance(model)
                        fragment.show(supportFragmentManager, fragment.tag)
                    } else if (view?.id == R.id.btnMore) {
                        openDefaultAppBrowser(model.redirectionUrl)

                        try {
                            FirebaseHelper.getInstance(this@ProLandingScreenActivityKt)!!
                                .logEvent(
                                    "pro_landing_screen",
                                    "offers",
                                    model.companyName
                                )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
        cardPlayerInsights.setOnClickListener(this::onPlayerInsightsClick)
        cardMatchInsights.setOnClickListener(this::onMatchInsightsClick)
        cardTeamInsights.setOnClickListener(this::onTeamInsightsClick)
        cardTournamentInsights.setOnClickListener(this::onTournamentInsightsClick)
        cardGroundInsights.setOnClickListener(this::onGroundInsightsClick)
        // Only the remove button acts. It asserts that devices and the row's trackerId are
        // non-null and opens a confirmation before any request is sent.
        rvDevices.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                if (view!!.id == R.id.btnRemove) {
                    deleteTeamConfirmation(devices!![position].trackerId!!)
                }
            }

            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {

            }
        })
        tvHelpVideo.setOnClickListener(this::onHelpVideoClick)
        btnFeedBackCardSubmit.setOnClickListener(this::onFeedbackSubmitClick)
        tvEditFeedBack.setOnClickListener(this::onEditFeedbackClick)
    }

    /**
     * Builds a renewal payment request from the activity's planId and price fields, read through
     * the qualified this. It tags it with tagForEvent and the renew-specific event names, then
     * launches payment for a result under REQUEST_UPGRADE_PRO.
     */
    fun addPaymentRequest( planId: Int) {

        val paymentRequestDetails = PaymentRequestDetails()
        paymentRequestDetails.setTitle(getString(R.string.become_pro))
        paymentRequestDetails.setPaymentFor("go_pro")
        paymentRequestDetails.setPlanId(this@ProLandingScreenActivityKt.planId)
        paymentRequestDetails.setPrice(this@ProLandingScreenActivityKt.price)

        paymentRequestDetails.setCouponCode("")
        paymentRequestDetails.setTagForEvent(tagForEvent)
        paymentRequestDetails.setPaymentSuccessFullEventName("ch_pro_renew_purchase_successful")
        paymentRequestDetails.setPaymentCancelEventName("ch_pro_renew_cancel_subscription")
        paymentRequestDetails.setPaymentGatewaySelectionEventName("pro_renew_payment_gateway")

        val intent = Intent(this@ProLandingScreenActivityKt, MakePaymentActivityKt::class.java)
        intent.putExtra("extra_payment_details", paymentRequestDetails)
        startActivityForResult(intent, REQUEST_UPGRADE_PRO)
        Utils.activityChangeAnimationSlide(this@ProLandingScreenActivityKt, true)
    }

    /**
     * The alert's listener receives whichever alert view was tapped; onRemoveDeviceClick filters
     * it so only btnAction removes the device, while cancel does nothing.
     */
    fun deleteTeamConfirmation(trackerId: Int) {
        val listener = View.OnClickListener {
            onRemoveDeviceClick(trackerId,it)
        }
        Utils.showAlertNew(
            this,
            getString(R.string.remove),
            getString(R.string.alert_msg_confirmed_remove_device),
            "",
            true,
            1,
            getString(R.string.btn_remove),
            getString(R.string.btn_cancel),
            listener,
            false
        )
    }

    private fun onRemoveDeviceClick(trackerId: Int, view: View?) {
        if(view?.id==R.id.btnAction){
            removeDevice(trackerId)
        }
    }

    /**
     * Runs at most once per install: the preference flag is checked first and written straight
     * after scheduling, even before the showcase appears a second later. If showing later fails,
     * the help is not offered again. The scroll brings the insights block into view before the
     * delayed showcase.
     */
    fun displayCricInsightsHelp() {
        val preferenceUtil: PreferenceUtil =
            PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
        if (preferenceUtil.getBoolean(
                "key_pro_landing_cric_insights",
                false
            )
        ) {
            return
        }
        try {
            val h =rtlCricInsights.top
                nestedScrollView.smoothScrollTo(0, h)
            Handler().postDelayed({
                showCricInsightsHelpDelayed()
            }, 1000)

            invalidateOptionsMenu()

            // Show the help only once
            PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean(
                "key_pro_landing_cric_insights",
                true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks the view before showing, because this runs from a delayed post and the view lookup is
     * done only when it fires.
     */
    private fun showCricInsightsHelpDelayed() {
        if (rtlCricInsights != null)
            showCricInsightsShowcase(rtlCricInsights)
    }

    /**
     * Callback from the plan sheet; a null plan is ignored inside upgradePlan.
     */
    override fun onPlanSelect(proPlanItem: ProPlanItem?) {
         upgradePlan(proPlanItem)
    }


    /**
     * Overlays a style picked from the current user's proPlanType, ignoring case: "monthly",
     * "yearly" or "infinity". A null user or any other value keeps the base theme. The lookup
     * happens whenever the framework asks for the theme, so the style follows the stored user at
     * that moment.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        if (NorviRex.getApp().currentUser?.proPlanType.equals(
                "monthly",
                true
            )
        ) {
            theme.applyStyle(R.style.ProMoonTheme, true)
        } else if (NorviRex.getApp().currentUser?.proPlanType.equals(
                "yearly", true
            )
        ) {
            theme.applyStyle(R.style.ProAnnumTheme, true)
        } else if (NorviRex.getApp().currentUser?.proPlanType.equals(
                "infinity", true
            )
        ) {
            theme.applyStyle(R.style.ProInfinityTheme, true)
        }

        return theme
    }

    /**
     * Resets the stored profile image path before opening the camera, so onResume does not mistake
     * an earlier capture for a new one unless a fresh path has been stored.
     */
    private fun openCameraForProfile() {

        val preferenceUtil = PreferenceUtil.getInstance(this, AppConstants.CAMERA_PREF)
        preferenceUtil.putString(AppConstants.KEY_PROFILE_IMAGE_PATH, "")
        CameraManager.getInst().openCamera(this)
    }

    /**
     * Any RESULT_OK under REQUEST_UPGRADE_PRO (renewal, t-shirt claim or payment) refetches the
     * landing profile so the membership state is redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check  request and result code to refresh insights page
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_UPGRADE_PRO) {
            fetchPlayerProfile()
        }
    }

    /**
     * Always reports RESULT_OK to the caller before the slide-out finish, whatever happened on
     * this screen.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        Utils.finishActivitySlide(this)
    }

    /**
     * Stores the source label for upgradePlan, then opens the plan sheet, which comes from the
     * cache or a fetch, and logs the label under "upgrade".
     */
    fun startUpgrade(u: String) {
        upgradeSource = u;
        fetchProPlanDrawerData()

        try {
            FirebaseHelper.getInstance(this)!!
                .logEvent(
                    "pro_landing_screen",
                    "upgrade",
                    u
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Public entry point that only delegates to cancelProSubscription.
     */
    fun onCancelSubscription() {
cancelProSubscription()
    }

    /**
     * The response is parsed as PaymentDetails to get the remaining devices. The stored user is
     * then marked isValidDevice 1 and logged in again from its JSON, so later insights clicks pass
     * the device check.
     */
    fun removeDevice(trackerId: Int) {
        val call = NorviRex.apiClient.removeRegisteredDevice(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            trackerId
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("removeRegisteredDevice", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@ProLandingScreenActivityKt, err.message)
                    Utils.hideProgress(dialog)
                    return
                }

                val jsonObject = response!!.data as JsonObject
                Logger.d("getUserPaymentDetails $jsonObject")
                try {
                    //parse json object into payment details model
                    val gson = Gson()
                    val paymentDetails =
                        gson.fromJson(jsonObject.toString(), PaymentDetails::class.java)

                    devices = paymentDetails.devices

                    val user = NorviRex.getApp().currentUser
                    user.isValidDevice = 1
                    NorviRex.getApp().loginUser(user.toJson())

                    showBottomSuccessBar(this@ProLandingScreenActivityKt,"",getString(R.string.device_remove_successfully))

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The adapter is replaced with the updated list, even when no devices remain.
                if (devices != null) {
                    proDevicesAdapterKt = ProDevicesAdapterKt(R.layout.raw_pro_device, devices, this@ProLandingScreenActivityKt)
                    rvDevices.adapter = this@ProLandingScreenActivityKt.proDevicesAdapterKt
                }



                Utils.hideProgress(dialog)
            }
        })


    }

    /**
     * Opens the camera only when every permission is already granted; otherwise the permission
     * result callback opens it later.
     */
    private fun pickProfilePhoto() {

        if (checkAndRequestPermissions())
            openCameraForProfile()

    }

    /**
     * Order matters: the layout must be set before initViews touches views. Listeners are attached
     * last, and the asynchronous fetch cannot bind data before onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_landing_screen)
        initViews()

        if (!Utils.isNetworkAvailable(this)) {
            loadNoInternetConnectionView(
                R.id.layoutNoInternet,
                R.id.nestedScrollView
            ) { v -> onRetryClick(v) }
        } else {
          fetchPlayerProfile()
        }

        setClickListeners()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {

            // The toolbar up button hides the keyboard and reuses onBackPressed, so it also
            // returns RESULT_OK.
            android.R.id.home -> {
                Utils.hideSoftKeyboard(this)
                onBackPressed()

            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * For the photo request, each returned permission is logged if granted and the camera flag is
     * raised. The camera opens if it is granted, whether or not the storage permissions were.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty()) {
                for (i in permissions.indices) {

                    when {
                        permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE ->
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Logger.e(
                                    "msg",
                                    "storage granted"
                                )
                            }
                        permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE ->
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Logger.e(  "msg", "READ granted")
                            }
                        permissions[i] == Manifest.permission.CAMERA -> if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e(
                                "msg",
                                "CAMERA granted"
                            )
                            cameraGranted = true
                        }
                    }
                }
            }

            if (cameraGranted) {
                openCameraForProfile()
            }
        } else if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                showBottomErrorBar(this, getString(R.string.permission_not_granted))
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Refreshes the name and avatar on every resume, then checks the stored camera path. Trace: a
     * tap sets userImagePath null and the camera stores "/a.jpg", so this resume uploads "/a.jpg".
     * A later resume with the same path skips the upload, and a different stored path uploads
     * again.
     */
    override fun onResume() {
        super.onResume()

        refreshCurrentUser()

        // Upload the profile image captured by the camera, if any
        val preferenceUtil = PreferenceUtil.getInstance(this, AppConstants.CAMERA_PREF)
        val filePath = preferenceUtil.getString(AppConstants.KEY_PROFILE_IMAGE_PATH)
        // An empty stored path means no capture is pending, which is the state
        // openCameraForProfile leaves before opening the camera.
        if (!filePath.equals("", ignoreCase = true)) {
            Logger.e("filePath= $filePath")

            if (!Utils.isEmptyString(filePath)) {
                val imgFile = File(filePath)

                if (userImagePath == null) {
                    Logger.e("userImagePath null= $filePath")
                    userImagePath = filePath
                    uploadPlayerProfilePic()
                    Utils.setImageFromUrl(
                        this, "",
                        imgPlayer, false, false, -1, true, imgFile, "", ""
                    )
                } else if (!Utils.isEmptyString(userImagePath) && !userImagePath.equals(
                        filePath,
                        ignoreCase = true
                    )
                ) {
                    userImagePath = filePath
                    uploadPlayerProfilePic()
                    Utils.setImageFromUrl(
                        this, "",
                        imgPlayer, false, false, -1, true, imgFile, "", ""
                    )
                }

                // Keeps userImagePath equal to the stored path even when no upload happened, so
                // the same file is never uploaded twice.
                userImagePath = filePath
            }
        }
    }

    /**
     * Shows the plan bottom sheet from the given plan data; a null argument is ignored without any
     * message.
     */
    fun openPlanBottomSheet(insightPricingPlanPaymentKt: InsightPricingPlanPaymentKt?) {
        if (insightPricingPlanPaymentKt == null)
            return
        val fragment = GoProPlansBottomSheetFragmentKt.newInstance(insightPricingPlanPaymentKt,0)
        fragment.show(supportFragmentManager, fragment.tag)
    }

    /**
     * Waits 700 ms before scrolling; scrollToViewAfterDelay reads the view's top when it runs.
     */
    fun scrollToViewDelayed(view: View) {
        Handler().postDelayed({ scrollToViewAfterDelay(view) }, 700)
    }

    /**
     * When "ad_free_section" is missing the card is left as the layout sets it. When present, the
     * card is shown, a blank footer is hidden and an image loads only for a non-blank media URL.
     */
    fun bindAdFreeSection(data: JSONObject) {
        data.optJSONObject("ad_free_section").let {
            if (it != null){
                findViewById<LinearLayout>(R.id.lnrCardAdsFree).visibility=View.VISIBLE
                tvAdsFreeCardTitle.text = it.optString("title")
                tvAdsFreeCardDesc.text = it.optString("description")
                tvAdsFreeCardFooter.text = it.optString("footer_text")
                tvAdsFreeCardFooter.visibility = if (it.optString("footer_text").isNullOrBlank()) View.GONE else View.VISIBLE
                if(!it.optString("media_url").isNullOrBlank()){
                    Utils.setImageFromUrl(this, it.optString("media_url"), imgAdsFree,true,false,-1,false,null,"","")
                }

            }
        }

    }

    /**
     * The card is first shown, then hidden again if "media_url" is blank, so highlights appear
     * only with media.
     */
    fun bindHighlightsSection(data: JSONObject) {
        data.optJSONObject("highlight_section").let {
            if (it != null){
                findViewById<LinearLayout>(R.id.lnrCardHighlights).visibility=View.VISIBLE
                tvHighlightsCardTitle.text=it.optString("title")
                tvHighlightsCardDesc.text=it.optString("description")
                tvHighlightsCardFooter.text=it.optString("footer_text")
                tvHighlightsCardFooter.visibility=if (it.optString("footer_text").isNullOrBlank())View.GONE else View.VISIBLE

                if(it.optString("media_url").isNullOrBlank()){
                    findViewById<LinearLayout>(R.id.lnrCardHighlights).visibility=View.GONE
                }else{
                    Utils.setImageFromUrl(this, it.optString("media_url"), imgHighlights,true,false,-1,false,null,"","")
                }

            }

        }
    }

    /** The partner kinds (each a row with its title) and the partners' offers of the landing answer. */
    fun bindPartnersAndOffers(data: JSONObject) {
        // A missing array falls back to "[]", giving an empty list rather than null, so the click
        // listeners always index a real list.
        ecoSystemData = Gson().fromJson(data.optJSONArray("ecosystem_data")?.toString() ?: "[]",
            object : TypeToken<ArrayList<EcoSystemModel>>() {}.type)
        rvPartners.adapter = object : BaseQuickAdapter<EcoSystemModel, BaseViewHolder>(android.R.layout.simple_list_item_1, ecoSystemData) {
            override fun convert(holder: BaseViewHolder, item: EcoSystemModel) {
                holder.setText(android.R.id.text1, item.title)
            }
        }
        limitedOfferData = Gson().fromJson(data.optJSONArray("limited_offer_data")?.toString() ?: "[]",
            object : TypeToken<ArrayList<LimitedOfferDataModel>>() {}.type)
        // The adapter copies isMonthly at construction, so it keeps the value current when the
        // section is bound.
        limitedOffersAdapter = LimitedOffersAdapter(R.layout.raw_pro_limited_offer, limitedOfferData, isMonthly)
        rvLimitedOffers.adapter = limitedOffersAdapter
    }

    /**
     * Sends the activity's planId with the typed comment as a JSON body. The callback returns
     * early if the activity is finishing, before it touches any view. On success the sent text
     * becomes the read-only feedback and the card returns to view mode.
     */
    private fun submitFeedback() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("plan_id",planId)
        jsonObject.addProperty("comment",edtFeedBack.text.toString())
        Logger.d("setInsightsReviewFeedbackData data $jsonObject")
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("setInsightsReviewFeedbackData",
            NorviRex.apiClient.setInsightsReviewFeedbackData(Utils.udid(this),
                NorviRex.getApp().accessToken,
                jsonObject),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (isFinishing) {
                        return
                    }
                    Utils.hideProgress(dialog)
                    if (err != null) {
                        Logger.d("setInsightsReviewFeedbackData err $err")
                        // Errors here use a toast, unlike the error bar used by the other requests
                        // on this screen.
                        Utils.showToast(this@ProLandingScreenActivityKt, err.message, 1, false)
                        return
                    }

                    Logger.d("setInsightsReviewFeedbackData JSON $response!!.data")

                    tvFeedBack.text=edtFeedBack.text
                    tvEditFeedBack.visibility = View.VISIBLE
                    tvFeedBack.visibility = View.VISIBLE
                    edtFeedBack.visibility = View.GONE
                    btnFeedBackCardSubmit.visibility= View.GONE
                }
            })
    }

    /**
     * Same pattern as the ad-free card, plus a button whose label comes from "button_text" and
     * which is hidden when that text is blank.
     */
    fun bindLiveStreamSection(data: JSONObject) {
        data.optJSONObject("live_stream_section").let {
            if (it != null) {
                findViewById<LinearLayout>(R.id.lnrCardLiveStreaming).visibility= View.VISIBLE
                tvLiveStreamingCardTitle.text = it.optString("title")
                tvLiveStreamingCardDesc.text = it.optString("description")
                btnLiveStreaming.text = it.optString("button_text")
                btnLiveStreaming.visibility = if(it.optString("button_text").isNullOrBlank()) View.GONE else View.VISIBLE
                tvLiveStreamingCardFooter.text = it.optString("footer_text")
                tvLiveStreamingCardFooter.visibility = if (it.optString("footer_text").isNullOrBlank()) View.GONE else View.VISIBLE
                if (!it.optString("media_url").isNullOrBlank()) {
                    Utils.setImageFromUrl(
                        this, it.optString("media_url"), imgLiveStreaming,
                        true, false, -1, false, null, "", ""
                    )
                }
            }
        }

    }

    /**
     * Builds an upgrade payment from the picked plan. For plan type "ANNUM_TSHIRT" the title is
     * that type with "_" replaced, giving "ANNUM + TSHIRT"; any other type uses the plan title.
     * The discounted price, currency and upgradeSource are sent with the upgrade flag set to 1.
     */
    fun upgradePlan(proPlanItem: ProPlanItem?) {
        if (proPlanItem == null)
            return
        val paymentRequestDetails = PaymentRequestDetails()
        paymentRequestDetails.setTitle(if (proPlanItem.planType.equals("ANNUM_TSHIRT")) proPlanItem.planType?.replace("_"," + ") else proPlanItem.title)
        paymentRequestDetails.setPaymentFor("go_pro")
        paymentRequestDetails.setPlanNote(proPlanItem.note)
        paymentRequestDetails.setPlanId(proPlanItem.planId)
        paymentRequestDetails.setPrice(proPlanItem.discountedPrice)
        paymentRequestDetails.setCurrency(proPlanItem.currency)
        paymentRequestDetails.setCouponCode("")
        paymentRequestDetails.setTagForEvent(upgradeSource)
        paymentRequestDetails.setUpgradePlan(1)
        paymentRequestDetails.setPaymentSuccessFullEventName("upgrade_pro_purchase_successful")
        paymentRequestDetails.setPaymentCancelEventName("upgrade_pro_cancel_subscription")
        paymentRequestDetails.setPaymentGatewaySelectionEventName("upgrade_payment_gateway")

        val intent = Intent(this, MakePaymentActivityKt::class.java)
        intent.putExtra("extra_payment_details", paymentRequestDetails)
        startActivityForResult(intent, REQUEST_UPGRADE_PRO)
        Utils.activityChangeAnimationSlide(this, true)
    }

    /**
     * Fills the go-pro card from "my_pro_membership", then branches on the stored user's isPro
     * flag. Pro users get the buttons, devices, dates, billing, upgrade and renew state; everyone
     * else gets the become-pro card. The insights card is hidden in both branches.
     */
    fun bindProMembership(data: JSONObject) {
        jsonProMembership = data.optJSONObject("my_pro_membership")
        tvGoProCardTitle.text = jsonProMembership?.optString("title")
        var jsonArray = jsonProMembership?.optJSONArray("prices")
        // With two or more prices, the first two are shown as amount and "/unit" pairs; amounts
        // "99" and "999" with units "month" and "year" show "99 /month" or "999 /year". Otherwise
        // the second pair and "or" are hidden and a single "price" string is shown.
        if(jsonArray != null && jsonArray.length() >1){
            tvGoProCardPrice1.text = jsonArray.optJSONObject(0).optString("amount")
            tvGoProCardUnit1.text = "/" + jsonArray.optJSONObject(0).optString("unit")
            tvGoProCardPrice2.text = jsonArray.optJSONObject(1).optString("amount")
            tvGoProCardUnit2.text = "/" + jsonArray.optJSONObject(1).optString("unit")
        }else{
            tvOr.visibility = View.GONE
            tvGoProCardPrice2.visibility = View.GONE
            tvGoProCardUnit2.visibility = View.GONE
            tvGoProCardPrice1.text = jsonProMembership?.optString("price")
        }

        tvProCardDescription.text = jsonProMembership?.optString("description")
        cardMyInsights.visibility =View.GONE
        if (NorviRex.getApp().currentUser != null && NorviRex.getApp().currentUser.isPro == 1) {
            rltGoPro.visibility = View.VISIBLE
            cardBecomePro.visibility = View.GONE
            lnrProButtons.visibility = View.VISIBLE
            btnHistory.visibility = View.VISIBLE
            layGoProCardPrice.visibility = View.GONE
            imgDivider.visibility = View.VISIBLE
            tvActiveDevices.visibility = View.VISIBLE
            rvDevices.visibility = View.VISIBLE
            tvDeviceNote.visibility = View.VISIBLE

            //parse json object into payment details model
        val gson = Gson()
        // A missing "data" object turns into the string "null", which Gson parses to null. That is
        // why paymentDetails is used with safe calls below.
        val paymentDetails =
            gson.fromJson(jsonProMembership?.optJSONObject("data").toString(), PaymentDetails::class.java)

        devices = paymentDetails?.devices


            var data = jsonProMembership?.optJSONObject("data")
            //Next Payment
            if (data!=null ){
                // Next billing is shown only for a live subscription (is_subscribe 1 and is_cancel
                // 0), with the expiry reformatted from yyyy-MM-dd'T'HH:mm:ss to dd/MM/yyyy. The
                // cancel button's listener is attached only in that case.
                if(data.optInt("is_cancel") == 0 && data.optInt("is_subscribe") == 1) {
                    layBilling.visibility = View.VISIBLE
                    tvBillingDate.text = getString(R.string.billing_date,Utils.changeDateformate(data.optString("plan_expiry_date"), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy"))
                    btnCancelSubscription.setOnClickListener(this::onCancelSubscriptionClick)
                }
                else layBilling.visibility = View.GONE

                if (data.has("plan_activated_date") && data.has("plan_expiry_date")){
                    lnrProDateDetails.visibility = View.VISIBLE
                    tvActivatedDate.text = Utils.changeDateformate(data.optString("plan_activated_date"), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy")
                    // A blank expiry date is shown as the infinity sign instead of a formatted
                    // date.
                    if (data.optString("plan_expiry_date").isNullOrBlank())
                        tvExpiryDate.text = "\u221E"
                    else
                        tvExpiryDate.text = Utils.changeDateformate(data.optString("plan_expiry_date"), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy")
                } else lnrProDateDetails.visibility = View.GONE

                // The header upgrade appears only when the server allows it and the plan is not an
                // active subscription, meaning unsubscribed or cancelled. Otherwise the header and
                // all five section-card upgrade links are hidden together.
                if(data.optInt("is_display_upgrade") ==1 && (data.optInt("is_subscribe")==0 || data.optInt("is_cancel")==1)){
                    btnHeaderUpgrade.visibility = View.VISIBLE
                    btnUpgrade.text = data.optString("upgrade_button_text")
                }
                else{
                    btnHeaderUpgrade.visibility = View.GONE
                    tvPartnerCardUpgrade.visibility = View.GONE
                    tvClaimTShirtCardUpgrade.visibility = View.GONE
                    tvLimitedOfferUpgrade.visibility = View.GONE
                    tvLiveStreamingCardUpgrade.visibility = View.GONE
                    tvAdsFreeCardUpgrade.visibility = View.GONE
                }

                if(data.optInt("is_claim_tshirt") ==1)
                    btnClaimTShirt.visibility = View.VISIBLE
                else btnClaimTShirt.visibility = View.GONE
            }else{
                lnrProDateDetails.visibility= View.GONE
            }

        // The note is shown with a leading asterisk; a null paymentDetails produces the text
        // "*null".
        tvDeviceNote.text = "*" + paymentDetails?.deviceNote

        cardRenew.visibility =
            if(paymentDetails?.isRenew()==1)
                View.VISIBLE
            else
                View.GONE

        // Renew is on only when isRenew() returns 1. In that case the card, header link and renew
        // text are shown, with the text taken from paymentDetails.
        if(paymentDetails?.isRenew()==1)
        {
            tvRenewText.text = paymentDetails.renewText
            tvHeaderRenew.visibility = View.VISIBLE
            tvRenewText.visibility = View.VISIBLE
        }
        else {
            tvHeaderRenew.visibility = View.GONE
            tvRenewText.visibility = View.GONE
        }

        // The device adapter is replaced only for a non-empty list; with no devices, the
        // previously set adapter stays on screen.
        if (devices?.isNotEmpty() == true) {
            proDevicesAdapterKt = ProDevicesAdapterKt(R.layout.raw_pro_device, devices,this)
            rvDevices.adapter = this@ProLandingScreenActivityKt.proDevicesAdapterKt
        }


        } else {
            // Non-pro users see the become-pro card, labelled from "footer_button_1_text", and
            // none of the pro-only rows.
            lnrProButtons.visibility = View.GONE
            btnHistory.visibility = View.GONE
            imgDivider.visibility = View.GONE
            tvActiveDevices.visibility = View.GONE
            rvDevices.visibility = View.GONE
            tvDeviceNote.visibility = View.GONE

            cardBecomePro.visibility = View.VISIBLE
            btnBecomePro.text = jsonProMembership?.optString("footer_button_1_text")
            lnrProDateDetails.visibility= View.GONE
            rltGoPro.visibility = View.VISIBLE
        }
    }

    /**
     * Passes the "cancel_popup" JSON as a string argument to the cancel dialog; a missing object
     * or membership arrives as "null".
     */
    private fun onCancelSubscriptionClick(view: View?) {
        val fragment = CancelMembershipDialogFragmentKt.newInstance()
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)

        val bundle = Bundle()
        bundle.putString("extra_popup_data",jsonProMembership?.optJSONObject("cancel_popup").toString())
        fragment.arguments = bundle
        fragment.isCancelable = true
        fragment.show(supportFragmentManager, "fragment_alert")
    }

    /**
     * The card shows only when "is_display" is 1. Media items become pages of a view pager whose
     * offscreen limit equals the item count, so every page stays loaded. The claim button shows
     * only when the user can claim and has not yet claimed, and the claimed badge follows
     * is_already_claimed.
     */
    fun bindTShirtSection(data: JSONObject) {
        data.optJSONObject("t_shirt_section").let {
            if (it != null){
                if(it.optInt("is_display")==1){
                    findViewById<LinearLayout>(R.id.lnrCardClaimTShirt).visibility=View.VISIBLE
                    tvClaimTShirtCardTitle.text=it.optString("title")
                    tvClaimTShirtCardDesc.text=it.optString("description")

                    btnClaimTShirt.text = it.optString("button_text")

                    tvClaimTShirtCardFooter.text=it.optString("footer_note")

                    if(it.optJSONArray("media_list")!=null && it.optJSONArray("media_list").length()>0) {
                        val gson = Gson()
                        val userListType = object : TypeToken<ArrayList<InsightVideos>>() {}.type
                        val mediaList: ArrayList<InsightVideos> =
                            gson.fromJson(it.optJSONArray("media_list").toString(), userListType)

                        val adapter = StreamHelpVideoAdapter(mediaList, this, false)
                        viewPagerTshirt.adapter = (adapter)
                        viewPagerTshirt.offscreenPageLimit = mediaList.size
                        viewPagerTshirt.setClipToPadding(false)
                        viewPagerTshirt.visibility = View.VISIBLE
                        pagerTshirtIndicator.visibility = View.VISIBLE
                        pagerTshirtIndicator.setViewPager(viewPagerTshirt)
                    }

                    val isUserCanClaim = it.optInt("is_user_can_claim")
                    val isAlreadyClaimed = it.optInt("is_already_claimed")

                    btnClaimTShirt.visibility = if (isUserCanClaim == 1 && isAlreadyClaimed==0) View.VISIBLE else View.GONE
                    tvClaimTShirtCardFooter.visibility = if (it.optString("footer_note").isNullOrBlank()) View.GONE else View.VISIBLE
                    imgClaimed.visibility = if (isAlreadyClaimed == 1) View.VISIBLE else View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.lnrCardClaimTShirt).visibility=View.GONE
                }

            }
        }

    }

    /**
     * Reads the stored user each time and does nothing for a null user. An empty profile photo
     * falls back to the placeholder; otherwise the URL loads with the size and folder arguments
     * passed through to Utils.
     */
    private fun refreshCurrentUser() {
        user = NorviRex.getApp().currentUser
        if (user != null) {

            //display user data
            tvPlayerName.text = user?.name

            if (Utils.isEmptyString(user?.profilePhoto))
                imgPlayer.setImageResource(R.drawable.ic_placeholder_player)
            else    Utils.setImageFromUrl(
                this,
                user?.profilePhoto,
                imgPlayer,
                false,
                false,
                -1,
                false,
                null,
                "m",
                "user_profile/"
            )

        }
    }

    /**
     * On success it hides the billing row and shows the server's "message". Other state is not
     * refreshed, so the membership card is stale until the next profile fetch.
     */
    fun cancelProSubscription() {
        val call = NorviRex.apiClient.cancelProSubscription(
            Utils.udid(this),
            NorviRex.getApp().accessToken
        )

        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("cancelSubscription", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@ProLandingScreenActivityKt, err.message)

                    return
                }

                layBilling.visibility = View.GONE
                val message = response!!.jsonObject.optString("message")
                showBottomSuccessBar(this@ProLandingScreenActivityKt,"",message)

            }
        })


    }

    /**
     * Hides any showcase already on screen before building a new one, so repeated calls never
     * stack overlays. Clicks on the highlighted view and on the language link both route to
     * handleShowcaseClick.
     */
    fun showCricInsightsShowcase(view: View?) {
        if (view == null)
            return

        val showcaseListener = ShowcaseListener { viewId, clickedView -> handleShowcaseClick(view, viewId, clickedView) }

        showcaseViewBuilder?.hide()

        showcaseViewBuilder = ShowcaseViewBuilder(this, view)

        showcaseViewBuilder?.apply {
            //shape of the highlighted target view
            setShowcaseShape(1)

            //title  text
            setTitle(Utils.getLocaleString(this@ProLandingScreenActivityKt, R.string.cric_insights_landing_page_title_help))

            //help detail
            setDescription(Utils.getLocaleString(this@ProLandingScreenActivityKt, R.string.cric_insights_landing_page_help))

            //set Language
            setLanguage(Utils.getLocaleString(this@ProLandingScreenActivityKt, R.string.guide_language))

            setHideOnTargetClick(view.id, showcaseListener)

            //set margin of showcase
            setShowcaseMargin(Utils.convertDp2Pixels(this@ProLandingScreenActivityKt, -4))
        }

        showcaseViewBuilder?.show()
    }

    /**
     * A tap on the highlighted target just closes the showcase. The language link switches the
     * guide language, then rebuilds the showcase so the title and description load in the new
     * language.
     */
    private fun handleShowcaseClick(view: View,i: Int, view1: View?) {
        if(i==view.id){
            showcaseViewBuilder!!.hide()
        }else if(i==R.id.tvShowCaseLanguage){
            Utils.setAppGuideLanguage(this@ProLandingScreenActivityKt)
            showcaseViewBuilder!!.hide()
            showCricInsightsShowcase(rtlCricInsights)
        }
}


    /**
     * Inner class so it can read the activity's resources. It sizes every offer card to 90% of the
     * screen width: a 1080 px wide screen gives (1080 * 90) / 100 = 972 px.
     */
    inner class LimitedOffersAdapter(layoutResId: Int, data: ArrayList<LimitedOfferDataModel>,val isMonthly:Boolean
    ) : BaseQuickAdapter<LimitedOfferDataModel, BaseViewHolder>(layoutResId, data) {
        var width = ((this@ProLandingScreenActivityKt.resources.displayMetrics.widthPixels * 90) / 100)

        override fun convert(holder: BaseViewHolder, item: LimitedOfferDataModel?) {
            val cardView = holder.getView<CardView>(R.id.cardView)
            val layoutParams = cardView.layoutParams
            layoutParams.width = width
            // setGone hides a view when the condition is true: image offers hide the text block,
            // and text offers hide the image. A null isContainImage leaves both visible.
            holder.setGone(R.id.lnrData, item?.isContainImage == 0)
            holder.setGone(R.id.imgOffer, item?.isContainImage == 1)
            // The overlay is hidden when isMonthly is true and shown otherwise.
            holder.setGone(R.id.lnrOverLay, isMonthly)
            if (item?.isContainImage == 1) {
                if (!item?.image.isNullOrEmpty()) {
                    Utils.setImageFromUrl(
                        mContext,
                        item?.image,
                        holder.getView<ImageView>(R.id.imgOffer),
                        false, false, -1, false, null, "", ""
                    )
                }
            } else {
                // The background color is applied only to a valid hex string, because
                // Color.parseColor throws on malformed input.
                if (Utils.isValidHex(item?.backGroundColor))
                cardView.setCardBackgroundColor(Color.parseColor(item?.backGroundColor))

                if (!item?.logo.isNullOrEmpty())
                    Utils.setImageFromUrl(
                        mContext,
                        item?.logo,
                        holder.getView<ImageView>(R.id.imgBrandIcon),
                        false, false, -1, false, null, "", ""
                    )
                holder.setText(R.id.tvTitle, Html.fromHtml(item?.title))
                holder.setText(R.id.btnPromoCode, item?.code)
                holder.setText(R.id.tvDescription, Html.fromHtml(item?.description))
                holder.setText(R.id.btnMore, item?.buttonText)
                // Registering these child ids is what routes their taps to onItemChildClick in
                // setClickListeners; image offers register none.
                holder.addOnClickListener(R.id.btnPromoCode)
                holder.addOnClickListener(R.id.btnMore)
            }

        }
    }
}
