/*
 * Builds a premium-features landing screen from a server response. onCreate sets up the layout and
 * starts getFeatureScreenData, which reads the first two objects of a JSON array into two titles,
 * two swipeable card carousels and a contact section parsed with Gson. That contact section is
 * stored in a field and read later by the WhatsApp button handler, which falls back to the phone
 * dialer. Each carousel page comes from the inner pager adapter, whose tap handler routes on the
 * card's type string to other screens or to a pro-upgrade flow. The options menu opens payment
 * details or a share sheet, and leaving by back or up finishes with RESULT_OK.
 */
package com.norvirex.norvirex.premium

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import com.airbnb.lottie.LottieAnimationView
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.CarouselEffectTransformer
import com.norvirex.android.view.TextView
import com.norvirex.android.view.WrapContentViewPager
import com.norvirex.android.viewindicator.ScrollingPagerIndicator
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.GoProActivityKt
import com.norvirex.norvirex.insights.ProLandingScreenActivityKt
import com.norvirex.norvirex.model.InsightVideos
import com.norvirex.norvirex.model.PremiumFeaturesContactUsSection
import com.google.gson.Gson
import com.orhanobut.logger.Logger

class PremiumFeatureLandingActivity : BaseActivity() {
    /**
     * Set only when the share menu item is chosen, then read by shareFeatureLanding to build the
     * share text.
     */
    var shareUrl: String? = null
    /**
     * Stays null until the screen-data response is parsed, so a WhatsApp tap before loading passes
     * a null message and number through the safe calls.
     */
    var premiumFeaturesContactUsSection: PremiumFeaturesContactUsSection? = null

    /**
     * Tries WhatsApp first through Utils and opens the dialer only when that call returns false;
     * the dial URI is built from the same contact number.
     */
    fun onWhatsAppClicked(view: View) {
        val tempWhatsAppMessage = premiumFeaturesContactUsSection?.whatsAppContactMessage
        if (!Utils.startShareWhatsAppStatus(this, tempWhatsAppMessage, premiumFeaturesContactUsSection?.whatsAppContactNumber)) {
            // WhatsApp not available: fall back to the phone dialer
            try {
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:${premiumFeaturesContactUsSection?.whatsAppContactNumber}")
                )
                // Starting an intent that no app can handle throws ActivityNotFoundException,
                // which the catch below turns into the "device not supported" error bar.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                CommonUtilsKt.showBottomErrorBar(
                    this,
                    getString(R.string.error_device_not_supported)
                )
            }
        }
    }

    /**
     * Sets RESULT_OK before finishing, so the caller gets the same result whether the user leaves
     * by back or by the up arrow handled in onOptionsItemSelected.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_feature_landing)
        title = getString(R.string.menu_premium_feature)
        // Both calls use !!, so a theme without an action bar makes onCreate throw here.
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Defaults to false when the extra is missing; when true, only the player section is
        // hidden, and the tournament carousel is still filled from the response.
        val isTournamentFlow = intent.getBooleanExtra("is_tournament_match", false)
        if (isTournamentFlow)
            findViewById<LinearLayout>(R.id.layPlayer).visibility = View.GONE
        // The click listener below reads the contact section at tap time, so wiring it after the
        // request starts is fine even though the response arrives later.
        getFeatureScreenData()
        findViewById<Button>(R.id.btnWhatsAppNow).setOnClickListener {
            onWhatsAppClicked(
                it
            )
        }

        // Analytics logging is wrapped so that a failure there cannot stop the screen from
        // opening.
        try {
            FirebaseHelper.getInstance(this)
                .logEvent("premium_landing_page_visit")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inflates the menu whose payment-details and share items are handled in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_premium_feature, menu)
        menu.findItem(R.id.action_share)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The payment branch returns true as the value of the when expression, while the other
     * branches use explicit returns, with the same effect.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_payment_details -> {
                val i = Intent(this, PremiumFeaturePaymentDetailsActivity::class.java)
                startActivity(i)
                Utils.activityChangeAnimationSlide(this, true)
                true
            }
            R.id.action_share -> {
                shareUrl = "https://sportsapp.example/premium-feature-landing"
                // Spaces become hyphens; the fixed URL above has none, so it passes through
                // unchanged.
                shareUrl = shareUrl!!.replace(" ", "-")
                shareFeatureLanding()
                return true
            }
            android.R.id.home -> {
                setResult(RESULT_OK)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The share text is the formatted landing string with shareUrl inserted, followed by the app
     * suffix string. The new arguments bundle is assigned after newInstance(null), replacing any
     * bundle that call set.
     */
    private fun shareFeatureLanding() {
        try {
            val shareBody = getString(
                R.string.share_premium_feature_landing,
                shareUrl
            ) + getString(R.string.share_via_app)
            val fragment = ShareBottomSheetFragment.newInstance(null)
            val args = Bundle()
            args.putString("extra_share_type", "text/plain")
            args.putString(
                "dialog_title",
                "Share via"
            )
            args.putString("extra_share_text", shareBody)
            args.putBoolean("extra_is_share", true)
            args.putString("extra_share_content_type", "All Premium Feature share")
            // Uses the activity title set in onCreate as the content name.
            args.putString("extra_share_content_name", title.toString())
            fragment.arguments = args
            fragment.show(supportFragmentManager, fragment.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The progress dialog shown here is hidden on each exit path: the error branch, the parsing
     * catch, and the final call after a successful load.
     */
    private fun getFeatureScreenData() {
        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getPremiumFeatureLadingScreenData",
            NorviRex.apiClient.getPremiumFeatureScreenData(
                Utils.udid(this),
                NorviRex.getApp().accessToken
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(
                    err: ErrorResponse?,
                    response: BaseResponse?
                ) {
                    // On an error, the views keep their layout defaults and no carousel or
                    // animation is set up.
                    if (err != null) {
                        Utils.hideProgress(progressDialog)
                        Logger.d("getPremiumFeatureLadingScreenData err $err")
                        return
                    } else {
                        // The code expects at least two objects. Index 0 holds the player section
                        // (title, cards, contact_us_section) and index 1 the tournament section.
                        // If either is missing, optJSONObject yields null, the next dereference
                        // throws, and the catch hides progress and returns.
                        val jsonArray = response!!.jsonArray
                        Logger.d("getPremiumFeatureLadingScreenData JSON $jsonArray")
                        try {
                            findViewById<TextView>(R.id.tvHeaderTitle).text =
                                jsonArray!!.optJSONObject(0).optString("title")
                            findViewById<TextView>(R.id.tvBottomTitle).text =
                                jsonArray!!.optJSONObject(1).optString("title")
                            val cards = jsonArray.optJSONObject(0).optJSONArray("cards")
                            val cards1 = jsonArray.optJSONObject(1).optJSONArray("cards")
                            // contact_us_section is read only from object 0; its JSON is reparsed
                            // by Gson into the model, and the model's button text is applied to
                            // the WhatsApp button.
                            val contactUsSectionObj =
                                jsonArray.optJSONObject(0).optJSONObject("contact_us_section"
                            )
                            premiumFeaturesContactUsSection = Gson().fromJson(
                                contactUsSectionObj.toString(),
                                PremiumFeaturesContactUsSection::class.java
                            )
                            val btnWhatsAppNow = findViewById<Button>(R.id.btnWhatsAppNow)
                            btnWhatsAppNow.text = premiumFeaturesContactUsSection?.whatsAppButtonText
                            val headerImagePlayer = ArrayList<InsightVideos>()
                            val headerImageTournament = ArrayList<InsightVideos>()
                            // Each card's "type" becomes the id that drives tap routing, and its
                            // "media" becomes the image URL. getString throws on a missing key,
                            // which aborts the rest of the setup through the catch below.
                            for (i in 0 until cards.length()) {
                                val insightVideos = InsightVideos()
                                insightVideos.id = cards.getJSONObject(i).getString("type")
                                insightVideos.setMedia(cards.getJSONObject(i).getString("media"))
                                headerImagePlayer.add(insightVideos)
                            }

                            val headerVideosPagerAdapter =
                                HeaderVideosPagerAdapter(headerImagePlayer)
                            findViewById<WrapContentViewPager>(R.id.viewPageForPlayer).adapter =
                                headerVideosPagerAdapter
                            // The offscreen limit equals the card count, so every page stays
                            // instantiated. With 4 cards, up to 4 pages are retained on each side
                            // of the current one.
                            findViewById<WrapContentViewPager>(R.id.viewPageForPlayer)
                                .offscreenPageLimit =
                                headerImagePlayer.size
                            // With clipToPadding off, neighbouring pages stay visible in the
                            // pager's padding, which the carousel transformer below relies on for
                            // its side-peek look.
                            findViewById<WrapContentViewPager>(R.id.viewPageForPlayer).clipToPadding =
                                false
                            findViewById<ScrollingPagerIndicator>(R.id.viewIndicatorForPlayer).attachToPager(
                                findViewById<WrapContentViewPager>(R.id.viewPageForPlayer)
                            )
                            // The swipe hint appears only when there is more than one card to
                            // swipe to: 0 or 1 card gives GONE, and 2 gives VISIBLE. The
                            // tournament hint view is not toggled here.
                            if (headerImagePlayer.isEmpty() || headerImagePlayer.size <= 1)
                                findViewById<LottieAnimationView>(R.id.animationViewForPlayer).visibility =
                                    View.GONE
                            else
                                findViewById<LottieAnimationView>(R.id.animationViewForPlayer).visibility =
                                    View.VISIBLE

                            findViewById<WrapContentViewPager>(R.id.viewPageForPlayer).setPageTransformer(
                                false,
                                CarouselEffectTransformer(this@PremiumFeatureLandingActivity,false)
                            )
                            // Built the same way as the player carousel, but from object 1; if
                            // cards1 is null, the !! throws into the catch.
                            for (i in 0 until cards1!!.length()) {
                                val insightVideos = InsightVideos()
                                insightVideos.id = cards1.getJSONObject(i).getString("type")
                                insightVideos.setMedia(cards1.getJSONObject(i).getString("media"))
                                headerImageTournament.add(insightVideos)
                            }
                            val headerVideosPagerAdapter2 =
                                HeaderVideosPagerAdapter(headerImageTournament)
                            findViewById<WrapContentViewPager>(R.id.viewPageForTournament).adapter =
                                headerVideosPagerAdapter2
                            findViewById<WrapContentViewPager>(R.id.viewPageForTournament)
                                .offscreenPageLimit =
                                headerImageTournament.size
                            findViewById<WrapContentViewPager>(R.id.viewPageForTournament).clipToPadding =
                                false
                            findViewById<ScrollingPagerIndicator>(R.id.viewIndicatorForTournament).attachToPager(
                                findViewById<WrapContentViewPager>(R.id.viewPageForTournament)
                            )
                            findViewById<WrapContentViewPager>(R.id.viewPageForTournament).setPageTransformer(
                                false,
                                CarouselEffectTransformer(this@PremiumFeatureLandingActivity,false)
                            )

                        } catch (e: Exception) {
                            e.printStackTrace()
                            Utils.hideProgress(progressDialog)
                            return
                        }
                        // Kept in a separate try so that an animation failure leaves the already
                        // built carousels in place. It runs only after the parsing block
                        // succeeded, and it loads the same remote asset into both hint views.
                        try {
                            Utils.setLottieAnimation(
                                this@PremiumFeatureLandingActivity, findViewById(R.id.animationViewForPlayer),
                                "https://media.sportsapp.example/android_resources/swipe_hand_right_to_left.json"
                            )
                            Utils.setLottieAnimation(
                                this@PremiumFeatureLandingActivity, findViewById(R.id.animationViewForTournament),
                                "https://media.sportsapp.example/android_resources/swipe_hand_right_to_left.json"
                            )
                        } catch (e: Exception) {
                        }
                    }
                    // Only the success path reaches this line, because the error and catch
                    // branches hide the dialog themselves and return.
                    Utils.hideProgress(progressDialog)
                }
            })
    }

    /**
     * Guests get only a login warning. A pro user whose stored trial flag equals 1 is sent to the
     * same GoPro screen as a non-pro user. For example, isPro 1 with the preference at 0 opens the
     * pro landing screen with the extras myProfile=true, edit=true and the user's id.
     */
    internal fun goCricInsightsPro(tag: String, isCallFrom: String) {

        if (NorviRex.getApp().isGuestUser) {
            CommonUtilsKt.showBottomWarningBar(
                this,
                getString(R.string.please_login_msg)
            )
        } else if (NorviRex.getApp().currentUser.isPro == 1) {
            val pref = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
            val isTrialPro = pref.getInteger("pref_is_trial_pro")
            if (isTrialPro == 1) {
                val intent = Intent(this, GoProActivityKt::class.java)
                intent.putExtra("pro_from_tag", tag)
                intent.putExtra("isProFromType", isCallFrom)
                intent.putExtra("isProFromTypeId", NorviRex.getApp().currentUser.userId)
                startActivity(intent)
                Utils.activityChangeAnimationSlide(this, true)
            } else {
                val intent = Intent(this, ProLandingScreenActivityKt::class.java)
                intent.putExtra("myProfile", true)
                intent.putExtra("edit", true)
                intent.putExtra("playerId", NorviRex.getApp().currentUser.userId)
                startActivity(intent)
                Utils.activityChangeAnimationSlide(this, true)
            }
        } else {
            val intent = Intent(this, GoProActivityKt::class.java)
            intent.putExtra("pro_from_tag", tag)
            intent.putExtra("isProFromType", isCallFrom)
            intent.putExtra("isProFromTypeId", NorviRex.getApp().currentUser.userId)
            startActivity(intent)
            Utils.activityChangeAnimationSlide(this, true)
        }
    }
    /**
     * Wraps the card list given to the constructor. getCount uses !!, so passing null would throw
     * once the pager asks for the count; both callers in this class pass a non-null list.
     */
    inner class HeaderVideosPagerAdapter(headerImages: List<InsightVideos>?) : PagerAdapter() {
        var headerImages: List<InsightVideos>? = null

        init {
            this.headerImages = headerImages
        }

        /**
         * Routes on the card's type string with exact, case-sensitive matches; any other type does
         * nothing on tap. Three of the types open the same activity, differing only in the
         * PREMIUM_FEATURE_TYPE extra.
         */
        private fun onHeaderClick(
            headerImages: InsightVideos,
            activity: PremiumFeatureLandingActivity,
            v: View
        ) {
            if (headerImages.id == "PRO") {
                activity.goCricInsightsPro(
                    "SIDE_MENU_GO_PRO",
                    "player"
                )
            } else if (headerImages.id == "LIVE_STREAM") {
                val intent =
                    Intent(activity, LiveStreamingOptionSelectionActivityKt::class.java)
                // Fixed extras passed to the live-stream option screen, with isFromSource
                // recording that the launch came from this page.
                intent.putExtra("match_id", -1)
                intent.putExtra("overs", 0)
                intent.putExtra("current_inning", 1)
                intent.putExtra("isFromSource", "PREMIUM_FEATURES")
                activity.startActivity(intent)
                Utils.activityChangeAnimationSlide(activity, true)
            } else if (headerImages.id == "YOUR_APP") {
                //White Label App
                val intent =
                    Intent(activity, PremiumFeatureActivity::class.java)
                intent.putExtra("PREMIUM_FEATURE_TYPE", "WHITE_LABEL_APP")
                activity.startActivity(intent)
                Utils.activityChangeAnimationSlide(activity, true)
            } else if (headerImages.id == "SUPER_SPONSOR") {
                //Super Sponsor
                val intent =
                    Intent(activity, PremiumFeatureActivity::class.java)
                intent.putExtra("PREMIUM_FEATURE_TYPE", "SUPER_SPONSOR")
                activity.startActivity(intent)
                Utils.activityChangeAnimationSlide(activity, true)
            } else if (headerImages.id == "POWER_PROMOTE") {
                //Power promote
                val intent =
                    Intent(activity, PremiumFeatureActivity::class.java)
                intent.putExtra("PREMIUM_FEATURE_TYPE", "POWER_PROMOTE")
                activity.startActivity(intent)
                Utils.activityChangeAnimationSlide(activity, true)
            }
        }

        override fun getCount(): Int {
            return headerImages!!.size
        }

        /**
         * Inflates a fresh page for each position and hides the title, description and play icon,
         * so only the card image shows, edge to edge with zero padding. The image is requested
         * only when the media string is non-empty.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(this@PremiumFeatureLandingActivity)
            val viewLayout: View =
                inflater.inflate(R.layout.raw_header_video_insight, container, false)
            val ivVideos =
                viewLayout.findViewById(R.id.ivVideos) as ImageView
            val ivPlay =
                viewLayout.findViewById(com.norvirex.stpl.R.id.ivPlay) as ImageView
            val cvHeader = viewLayout.findViewById(R.id.card_header) as CardView
            val title = viewLayout.findViewById(com.norvirex.stpl.R.id.tvTitle) as TextView
            val summary = viewLayout.findViewById(com.norvirex.stpl.R.id.tvDescription) as TextView
            val relativeLayout = viewLayout.findViewById(R.id.rlMain) as RelativeLayout
            val headerImage: InsightVideos = headerImages!![position]
            title.visibility = View.GONE
            summary.visibility = View.GONE
            ivPlay.visibility = View.GONE
            relativeLayout.setPadding(0,0,0,0)
            if (!Utils.isEmptyString(headerImage.getMedia())) Utils.setImageFromUrl(
                this@PremiumFeatureLandingActivity,
                headerImage.getMedia(),
                ivVideos,
                true,
                true,
                -1,
                false,null,
                "",""
            )

            // Captures the outer activity so the click listener can pass it into onHeaderClick for
            // starting screens.
            val activity = this@PremiumFeatureLandingActivity
            cvHeader.setOnClickListener {
                onHeaderClick(headerImage, activity, it) }

            // The inflated view is both added to the container and returned as the page key, which
            // isViewFromObject checks by identity.
            container.addView(viewLayout)
            return viewLayout
        }

        /**
         * Uses a reference comparison, which holds only because instantiateItem returns the very
         * view it added.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }
}
