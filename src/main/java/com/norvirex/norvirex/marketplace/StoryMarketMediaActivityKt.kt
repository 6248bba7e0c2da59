/*
 * Shows one marketplace post as a full-screen story: its media items play one after another under
 * a timed progress bar, with the seller's name and photo and bookmark and contact actions.
 * bindFeedView reads the post from the intent, gives the StoriesProgressView one 5-second segment
 * per media item and registers the activity as its listener, so onNext and onPrev move
 * currentIndex and setCurrentImage loads that item with Glide. Touch listeners on the media and on
 * the next and previous areas pause the bar while pressed and skip or reverse on a tap, and
 * pulling the layout down closes the screen. The seller mini-profile, bookmark toggle and call
 * reporting go through ApiCallManager callbacks that update views when they return.
 * marketPlaceFeed is the shared state: toggleBookmark changes it in place and updateBookmarkIcon
 * reads it.
 */
package com.norvirex.norvirex.marketplace

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.ShareCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.Utils
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.PullDownLayout
import com.norvirex.android.view.SquaredImageView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.chat.ChatActivity
import com.norvirex.norvirex.marketplace.model.MarketPlaceFeed
import com.norvirex.norvirex.marketplace.model.SellerOrJobUserInfo
import com.norvirex.norvirex.model.City
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.teresaholfeld.stories.StoriesProgressView

import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

class StoryMarketMediaActivityKt :BaseActivity(), StoriesProgressView.StoriesListener {
    internal var handler: Handler? = null
    /**
     * Filled once by bindFeedView from the "market_place_data" extra and stays null if that extra
     * is missing. Click handlers read it when they fire, so toggleBookmark's in-place change to
     * the bookmark flag is what later calls of updateBookmarkIcon and the contact actions see.
     */
    var marketPlaceFeed: MarketPlaceFeed? = null
    /**
     * Attached to ivMedia in bindFeedView. Holding a finger on the media freezes the current
     * segment, and lifting it lets the segment continue.
     */
    val onTouchListener: View.OnTouchListener= object : View.OnTouchListener {
        override fun onTouch(v: View,event: MotionEvent): Boolean {
            Logger.d("event " + event.action)

            // Returning true for ACTION_DOWN is what makes Android send the later ACTION_UP to
            // this listener; with false here the bar would pause and never get the resume.
            when (event.action) {
                MotionEvent.ACTION_DOWN ->
                {
                    findViewById<StoriesProgressView>(R.id.storiesView).pause()
                    return true
                }
                MotionEvent.ACTION_UP ->
                {
                    findViewById<StoriesProgressView>(R.id.storiesView).resume()
                    return true
                }
            }
            return false
        }
    }

    /**
     * Every exit through here reports RESULT_OK: the close button, the system back key and
     * onComplete after the last segment.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    var gestureDetector: GestureDetector?= null

    /**
     * Reports only a completed single tap as handled. Because onSingleTapUp returns true, the
     * detector's onTouchEvent returns true for the ACTION_UP that ends a tap, and that is how the
     * next and previous areas tell a tap from a hold.
     */
    inner class TapGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            return true
        }

    }


    fun initListeners(){
        // Must run before any touch on next or previous, because their listeners force-unwrap the
        // detector's result.
        gestureDetector = GestureDetector(this, TapGestureListener())

        findViewById<View>(R.id.next).setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // For a quick tap the detector handles the ACTION_UP, so skip runs and the resume
                // branch below is not reached. A press the detector does not count as a tap, such
                // as one held past the long-press timeout, falls through and resumes on release.
                if (gestureDetector?.onTouchEvent(event)!!) {
                    findViewById<StoriesProgressView>(R.id.storiesView).skip()
                    return true
                }
                when (event?.action) {
                    MotionEvent.ACTION_DOWN ->
                    {
                        findViewById<StoriesProgressView>(R.id.storiesView).pause()
                        return true
                    }
                    MotionEvent.ACTION_UP ->
                    {
                        findViewById<StoriesProgressView>(R.id.storiesView).resume()
                        return true
                    }
                }
                return false
            }

        })

        findViewById<View>(R.id.previous).setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (gestureDetector?.onTouchEvent(event)!!) {
                    // Mirrors the next area: a tap steps back one segment, and a press pauses and
                    // resumes like the media view.
                    findViewById<StoriesProgressView>(R.id.storiesView).reverse()
                    return true
                }
                when (event?.action) {
                    MotionEvent.ACTION_DOWN ->
                    {
                        findViewById<StoriesProgressView>(R.id.storiesView).pause()
                        return true
                    }
                    MotionEvent.ACTION_UP ->
                    {
                        findViewById<StoriesProgressView>(R.id.storiesView).resume()
                        return true
                    }
                }
                return false
            }

        })

        // Pulling the layout down pauses the bar for the length of the gesture. A cancelled pull
        // resumes it, and a completed pull closes the screen.
        findViewById<PullDownLayout>(R.id.haulerView).setCallback(object :PullDownLayout.Callback{
            override fun onPullStart() {
                if(findViewById<StoriesProgressView>(R.id.storiesView)!=null)
                    findViewById<StoriesProgressView>(R.id.storiesView).pause()
            }

            override fun onPull(progress: Float) {

            }

            override fun onPullCancel() {
                if(findViewById<StoriesProgressView>(R.id.storiesView)!=null)
                    findViewById<StoriesProgressView>(R.id.storiesView).resume()
            }

            // Calls finish directly instead of onBackPressed, so no result is set here and the
            // caller gets the default RESULT_CANCELED rather than RESULT_OK.
            override fun onPullComplete() {
                finish()
            }

        })
        // Guest users get a login warning and no request is sent. Signed-in users toggle the
        // bookmark state on the server, and the icon changes only after the server answers.
        findViewById<LinearLayout>(R.id.lnrBookmark).setOnClickListener {
            if (NorviRex.getApp().isGuestUser) {
                val warningMsg = getString(R.string.please_login_msg)
                CommonUtilsKt.showBottomWarningBar(this@StoryMarketMediaActivityKt, warningMsg)
            } else {
                toggleBookmark(marketPlaceFeed, findViewById<SquaredImageView>(R.id.ivBookMark))
            }
        }
        findViewById<LinearLayout>(R.id.lnrAction).setOnClickListener{
            contactSeller(marketPlaceFeed)
        }

        findViewById<LinearLayout>(R.id.lnrInfo).setOnClickListener {
            // Passes this activity's own extras, including the same "market_place_data" post, to
            // the detail screen, then finishes this story screen so the detail screen takes its
            // place.
            val intent = Intent(this, MarketMultiplePostActivityKt::class.java)
            val bundle = this.intent.extras
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            startActivityForResult(intent, MarketPlaceFragmentKt.REQUEST_POST_DETAILS)

            Utils.activityChangeAnimationSlide(this, true)
            finish()
        }
        findViewById<SquaredImageView>(R.id.ivClose).setOnClickListener {
            onBackPressed()
        }
    }


    /**
     * Loads the animation resource animationId and hands the target view and the isVisible flag to
     * a ViewAnimationListener before starting it.
     */
    fun animateView(view: View, animationId: Int, isVisible: Boolean) {
        val anim = AnimationUtils.loadAnimation(this, animationId)
        anim.setAnimationListener(ViewAnimationListener(view, isVisible))
        view.startAnimation(anim)
    }

    /**
     * Capitalises only the first character and lower-cases the rest using the default locale, so
     * "CALL NOW" becomes "Call now". Empty input returns "".
     */
    fun camelCase(stringToConvert: String):String {
        if (TextUtils.isEmpty(stringToConvert)) {
            return ""
        } else {
            return stringToConvert[0].uppercaseChar() + stringToConvert.substring(1).lowercase(Locale.getDefault())
        }
    }

    /**
     * Joins city names with commas and no spaces: cities named Pune and Goa give "Pune,Goa". The
     * list must not be null. A failure inside logFeedCardAction is caught there, so the analytics
     * event is skipped.
     */
    fun joinCityNames(cities: List<City>?) = buildString {
        cities!!.forEach { city ->
            append(
                if (isBlank()) city.getCityName().toString() else ",${city.getCityName()}"
            )
        }
    }

    /**
     * Called by the progress view when a segment ends or is skipped. Past the last item the index
     * wraps: with 3 media items, index 2 becomes 3, which equals the size, so it resets to 0.
     */
    override fun onNext() {
        currentIndex++

        if(currentIndex==marketPlaceFeed?.getMarketPlaceData()?.getMarketPlaceMedia()?.size){
            currentIndex=0
        }
        Logger.d("-----onNext"+currentIndex)
        setCurrentImage(currentIndex)
    }

    /**
     * Called when the progress view reverses. The index is clamped rather than wrapped, so
     * stepping back from the first item reloads item 0.
     */
    override fun onPrev() {
        currentIndex--
        if (currentIndex < 0) {
            currentIndex = 0
        }
        Logger.d("-----onPrev"+currentIndex)
        setCurrentImage(currentIndex)
    }

    /**
     * Fires when the progress view reports that all segments have finished, and closes the screen
     * with RESULT_OK.
     */
    override fun onComplete() {
        onBackPressed()
    }

    /**
     * Position in the post's media list. onNext, onPrev and bindFeedView's first setCurrentImage
     * call all share it, and it starts at the first item.
     */
    var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the requested orientation is set before the window is
        // created.
        lockOrientation()
        super.onCreate(savedInstanceState)
        FirebaseHelper.getInstance(this)
        setContentView(R.layout.activity_market_media_story)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // bindFeedView may return early for the post's own seller, but initListeners still runs
        // because the early return only leaves bindFeedView, so listeners are attached to hidden
        // views too.
        bindFeedView()
        initListeners()
    }
    fun bindFeedView(){

        // The post comes from Bundle.get with a nullable cast. If the extra is absent the feed
        // stays null and the whole block below is skipped, so the progress bar is never started.
        if (intent != null && intent.hasExtra("market_place_data")) {
            val extras = intent.extras
            marketPlaceFeed = extras?.get("market_place_data") as MarketPlaceFeed?
        }

        if (marketPlaceFeed != null) {
            if(marketPlaceFeed?.getMarketPlaceData()?.getMarketPlaceMedia()!=null) {
                // One progress segment per media item. If the media list is null the count is not
                // set, but the duration, listener and start still run.
                val count = marketPlaceFeed?.getMarketPlaceData()?.getMarketPlaceMedia()?.size
                findViewById<StoriesProgressView>(R.id.storiesView).setStoriesCount(count!!)
            }
            // Each segment lasts 5000 ms. setCurrentImage pauses and resumes this timer around
            // slow image loads.
            findViewById<StoriesProgressView>(R.id.storiesView).setStoryDuration(5000L)
            findViewById<StoriesProgressView>(R.id.storiesView).setStoriesListener(this)
            findViewById<StoriesProgressView>(R.id.storiesView).startStories()


            // Loads the first item (index 0). Later items are loaded only through onNext and
            // onPrev.
            setCurrentImage(currentIndex)
            findViewById<ImageView>(R.id.ivMedia).setOnTouchListener(onTouchListener)

            updateBookmarkIcon()
            // The post's button name is shown in camel case, for example "WHATSAPP ME" becomes
            // "Whatsapp me". Without a name the action row is hidden, and the block below only
            // shows it again when a name exists.
            if (!Utils.isEmptyString(marketPlaceFeed?.getMarketPlaceData()?.getActionButtonName())) {
                findViewById<com.norvirex.android.view.TextView>(R.id.tvActionButton).text =
                    marketPlaceFeed?.getMarketPlaceData()?.getActionButtonName()?.let { camelCase(it) }
            } else {
                findViewById<LinearLayout>(R.id.lnrAction).visibility = View.GONE
            }
            val sellerId = marketPlaceFeed?.getMarketPlaceData()?.getSellerId()
            loadSellerMiniProfile(sellerId)

            findViewById<com.norvirex.android.view.TextView>(R.id.tvSellerName).text =
                marketPlaceFeed?.getMarketPlaceData()?.getSellerName()

            // Only visibility is decided from the post here. The picture itself is loaded by
            // loadSellerMiniProfile, which may change this visibility again when the profile
            // arrives.
            if (marketPlaceFeed?.getMarketPlaceData()?.getProfilePhoto().isNullOrEmpty()) {
                findViewById<CircleImageView>(R.id.ivSellerImage).visibility = View.GONE
            } else {
                findViewById<CircleImageView>(R.id.ivSellerImage).visibility = View.VISIBLE
            }

            // When the signed-in user's seller id matches the post's seller id, bookmark and
            // contact are hidden and the method returns early. Every other viewer gets bookmark
            // shown, and contact too when the post has an action button name.
            if(NorviRex.getApp().currentUser != null){
                val userId = NorviRex.getApp().currentUser.getSellerId()
                if ((marketPlaceFeed != null && marketPlaceFeed?.getMarketPlaceData() != null && marketPlaceFeed?.getMarketPlaceData()?.getSellerId() != null) && (userId == marketPlaceFeed?.getMarketPlaceData()?.getSellerId())) {
                    findViewById<LinearLayout>(R.id.lnrBookmark).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.lnrAction).visibility = View.GONE
                    return
                }
            }
            findViewById<LinearLayout>(R.id.lnrBookmark).visibility = View.VISIBLE
            if (!Utils.isEmptyString(marketPlaceFeed?.getMarketPlaceData()?.getActionButtonName())) {
                findViewById<LinearLayout>(R.id.lnrAction).visibility = View.VISIBLE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if(findViewById<StoriesProgressView>(R.id.storiesView)!=null)
            findViewById<StoriesProgressView>(R.id.storiesView).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if(findViewById<StoriesProgressView>(R.id.storiesView)!=null)
            findViewById<StoriesProgressView>(R.id.storiesView).destroy()
    }

    override fun onResume() {
        super.onResume()
        if(findViewById<StoriesProgressView>(R.id.storiesView)!=null)
            findViewById<StoriesProgressView>(R.id.storiesView).resume()
    }

    /**
     * Shows media item index in ivMedia. An empty or missing URL shows a fixed placeholder and
     * leaves the timer running; otherwise Glide loads the URL and the timer is paused during the
     * load.
     */
    fun setCurrentImage(index:Int){
            if(marketPlaceFeed?.getMarketPlaceData()?.getMarketPlaceMedia()?.get(index)?.getMediaUrl().isNullOrEmpty()){
                findViewById<ImageView>(R.id.ivMedia).setImageResource(R.drawable.ic_placeholder_player)
            }else{
                // The progress bar is paused half a second after a load starts and resumed half a
                // second after the image is ready or fails to load, so an item's 5 second timer does not run while
                // its image is still loading.
                Handler().postDelayed({
                    findViewById<StoriesProgressView>(R.id.storiesView).pause()
                }, 500)
                Logger.d("-----set Item for "+index)
                // For an image that loads at once, the pause and resume calls are both due about
                // 500 ms out and the pause was posted first, so it runs first and the bar ends up
                // running. For a load that takes 2 s, the bar is paused from 0.5 s to 2.5 s.
                Glide.with(this)
                    .load(marketPlaceFeed?.getMarketPlaceData()?.getMarketPlaceMedia()?.get(index)?.getMediaUrl())
                    .apply(
                        RequestOptions().dontTransform().placeholder(Utils.getRandomColor(this))
                    )
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            Logger.d("-----Ready for "+index)
                            findViewById<ImageView>(R.id.ivMedia).setImageDrawable(resource)

                            Handler().postDelayed({
                                findViewById<StoriesProgressView>(R.id.storiesView).resume()
                            }, 500)
                            // Returning false lets Glide also deliver the drawable into the
                            // ivMedia target given to into, in addition to the setImageDrawable
                            // call above.
                            return false

                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            Logger.d("-----Failed for "+index)
                            Handler().postDelayed({
                                findViewById<StoriesProgressView>(R.id.storiesView).resume()
                            }, 500)
                            // A failed load still resumes the bar, so the story keeps moving
                            // instead of staying paused on that item.
                            return false
                        }
                    })
                    .into(findViewById<ImageView>(R.id.ivMedia))

            }
    }

    /**
     * Fetches the seller's profile by id and replaces the name and photo that bindFeedView took
     * from the post. A null id returns before any progress dialog is shown.
     */
    private fun loadSellerMiniProfile(sellerId: Int?) {
        if (sellerId == null) {
            return
        }
        // The dialog is hidden on both the error path and the success path. On success it is
        // hidden only after parsing, so it stays up while the views are filled.
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getMarketPlaceProfileDetails",
            NorviRex.apiClient.getSellerMiniProfile(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                sellerId
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("err " + err)
                        return
                    } else {
                        // The response data is re-serialised to text and parsed by Gson into
                        // SellerOrJobUserInfo. Any exception from parsing or view updates is
                        // caught below, so the dialog is still hidden.
                        val data = response!!.getData() as JsonObject
                        try {
                            Logger.d("getMarketPlaceProfileDetails " + JSONObject(data.toString()))
                            var mAttrPlayerProfile = Gson().fromJson(
                                data.toString(),
                                SellerOrJobUserInfo::class.java
                            )
                            // Overwrites the seller name that bindFeedView set from the post with
                            // the name from the profile.
                            findViewById<com.norvirex.android.view.TextView>(R.id.tvSellerName).setText(
                                mAttrPlayerProfile?.getName()
                            )
                            if (mAttrPlayerProfile?.getProfilePhoto().isNullOrEmpty()) {
                                findViewById<CircleImageView>(R.id.ivSellerImage).visibility = View.GONE
                            } else {
                                findViewById<CircleImageView>(R.id.ivSellerImage).visibility =
                                    View.VISIBLE
                                // The image folder depends on the profile flags, with brand
                                // checked first: isBrandSeller 1 gives "market_brand_logo/", else
                                // isUserProfilePhoto 1 gives "user_profile/", else
                                // "marketplace_seller/".
                                Utils.setImageFromUrl(
                                    this@StoryMarketMediaActivityKt,
                                    if (mAttrPlayerProfile != null) mAttrPlayerProfile.getProfilePhoto() else null,
                                    findViewById<CircleImageView>(R.id.ivSellerImage),
                                    false,
                                    false,
                                    -1,
                                    false,
                                    null,
                                    "s",
                                    if (mAttrPlayerProfile?.isBrandSeller() == 1)
                                        "market_brand_logo/"
                                    else if (mAttrPlayerProfile?.isUserProfilePhoto() == 1)
                                        "user_profile/"
                                    else "marketplace_seller/"
                                )
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Utils.hideProgress(dialog)
                    }
                }
            })
    }

    /**
     * On API level 26 exactly the orientation is left unspecified; every other level locks
     * portrait. Exceptions from setting it are printed and ignored.
     */
    fun lockOrientation() {
        // lock screen orientation
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Sends a "market_feed_card_action" analytics event as alternating key and value strings. A
     * null feed yields the text "null" for the id and seller values. Any exception is caught, so a
     * logging failure never stops the bookmark or contact action that called this.
     */
    private fun logFeedCardAction(cardAction: String, feed: MarketPlaceFeed?) {
        try {
            FirebaseHelper.getInstance(this).logEvent(
                "market_feed_card_action", arrayOf(
                    "actionType", cardAction,
                    "cardId", feed?.getMarketPlaceId().toString(),
                    "cardTitle", feed?.getMarketPlaceData()?.getTitle(),
                    "sellerID", feed?.getMarketPlaceData()?.getSellerId().toString(),
                    "locations", joinCityNames(feed?.getMarketPlaceData()?.getCities())
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Logs a "CTA" event, then picks the contact route by the post's contact type, compared
     * without regard to case. The type must be non-null. A type matching none of the branches does
     * nothing, but the call event at the end is still sent.
     */
    private fun contactSeller(feed: MarketPlaceFeed?) {
        logFeedCardAction("CTA", feed)

        // CALL_ME opens the dialer, not a direct call, with the country code and mobile joined:
        // code "44" and mobile "1234" give "tel:441234".
        if (feed?.getMarketPlaceData()?.getContactType()!!.equals("CALL_ME", true)) {
            try {
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:${feed.getMarketPlaceData()?.getCountryCode()}${feed.getMarketPlaceData()?.getMobile()}")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: java.lang.Exception) {
                // If no app can take the dial intent, or starting it fails in any other way, an
                // error bar is shown instead.
                e.printStackTrace()
                val errorMsg = getString(R.string.error_device_not_supported)
                CommonUtilsKt.showBottomErrorBar(this@StoryMarketMediaActivityKt, errorMsg)
            }

        } else if (feed.getMarketPlaceData()?.getContactType()!!.equals("WHATSAPP_ME", true)) {
            // The WhatsApp, chat and email routes build the same message: guests get a text with
            // only the seller's name, and signed-in users get one with the seller's and their own
            // name.
            var postContactUserText = ""
            postContactUserText = if (NorviRex.getApp().isGuestUser) {
                getString(
                    R.string.market_contact_text_guest,
                    feed.getMarketPlaceData()?.getSellerName()
                )
            } else {
                val loginUser = NorviRex.getApp().currentUser
                getString(
                    R.string.market_contact_text,
                    feed.getMarketPlaceData()?.getSellerName(),
                    loginUser?.getName()
                )
            }

            // Opens WhatsApp with the message addressed to the country code followed by the mobile
            // number, with nothing between them.
            Utils.startShareWhatsAppStatus(
                this,
                postContactUserText,
                feed.getMarketPlaceData()?.getCountryCode() + feed.getMarketPlaceData()?.getMobile()
            )
        } else if (feed.getMarketPlaceData()?.getContactType()!!.equals("CHAT", true)) {
            var postContactUserText = ""
            postContactUserText = if (NorviRex.getApp().isGuestUser) {
                getString(
                    R.string.market_contact_text_guest,
                    feed.getMarketPlaceData()?.getSellerName()
                )
            } else {
                val loginUser = NorviRex.getApp().currentUser
                getString(
                    R.string.market_contact_text,
                    feed.getMarketPlaceData()?.getSellerName(),
                    loginUser?.getName()
                )
            }

            // Opens the in-app chat with the post owner's user id as "playerId", "story" as the
            // source and the built message as a prefilled "extra_message".
            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("playerId", feed.getMarketPlaceData()?.getUserId())
            intent.putExtra("isFromSource", "story")
            intent.putExtra("extra_message", postContactUserText)
            startActivity(intent)

        } else if (feed.getMarketPlaceData()?.getContactType()!!.equals("EMAIL_ME", true)) {
            // Builds an email chooser addressed to the post's email, or to an empty address when
            // there is none, with the post title as subject. Any exception here is swallowed
            // without feedback.
            try {
                var postContactUserText = ""
                postContactUserText = if (NorviRex.getApp().isGuestUser) {
                    getString(
                        R.string.market_contact_text_guest,
                        feed.getMarketPlaceData()?.getSellerName()
                    )
                } else {
                    val loginUser = NorviRex.getApp().currentUser
                    getString(
                        R.string.market_contact_text,
                        feed.getMarketPlaceData()?.getSellerName(),
                        loginUser?.getName()
                    )
                }

                ShareCompat.IntentBuilder.from(this)
                    .setType("message/rfc822")
                    .addEmailTo(feed.getMarketPlaceData()?.getEmail() ?: "")
                    .setSubject(feed.getMarketPlaceData()?.getTitle())
                    .setText(postContactUserText)
                    .setChooserTitle("Email")
                    .startChooser()
            } catch (_: Exception) {

            }

        } else if (feed.getMarketPlaceData()?.getContactType()!!.equals("WEBSITE", true)) {
            // WEBSITE opens the post's URL in the default browser only when it is not empty;
            // otherwise nothing opens.
            if (!Utils.isEmptyString(feed.getMarketPlaceData()?.getWebsiteUrl())) {
                openDefaultAppBrowser(feed.getMarketPlaceData()?.getWebsiteUrl())
            }

        }

        // Runs after every branch, so each contact attempt is reported as a call (is_called 1),
        // whatever the route.
        sendViewAndClickEvent(feed?.getId(), "FEED_CALL_YES", feed)

    }
    /**
     * Sends "unbookmark" when the flag is 1 and "bookmark" for any other value, including a null
     * feed. The local flag and icon change only after a successful response with a JSON body.
     */
    private fun toggleBookmark(feed: MarketPlaceFeed?, imageView: View) {
        Logger.d("is Bookmark " + feed?.isBookmark())
        ApiCallManager.enqueue("setMarketPlaceFeedLike",
            NorviRex.apiClient.setMarketPlaceFeedBookMark(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                feed?.getId(),
                if (feed?.isBookmark() == 1) "unbookmark" else "bookmark"
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // Once the activity is finishing the response is ignored, so no views are
                    // touched after the screen closes.
                    if (isFinishing) {
                        return
                    }
                    if (err != null) {
                        Logger.d("err " + err)
                        return
                    } else {
                        try {

                            val data = response!!.jsonObject
                            if (data != null) {

                                Logger.d("setMarketPlaceFeedLike $data")
                                Utils.clickViewScalAnimation(
                                    this@StoryMarketMediaActivityKt,
                                    imageView
                                )
                                // Flips 1 to 0 and anything else to 1, keeps the saved-collection
                                // flag in step with it, then logs the action and redraws the icon
                                // from marketPlaceFeed, which is the same object passed in from
                                // the bookmark click.
                                feed?.setBookmark(if (feed.isBookmark() == 1) 0 else 1)
                                feed?.setViewSavedCollection(feed?.isBookmark() == 1)
                                logFeedCardAction("Bookmark", feed)
                                updateBookmarkIcon()
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }
    /**
     * Posts the view/click/call record. The reply is only logged; nothing on screen depends on it.
     */
    private fun sendClickView(data: JsonObject) {
        ApiCallManager.enqueue("set-market-place-feed-view-and-click",
            NorviRex.apiClient.setMarketPlaceClickView(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                data
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (isFinishing) {
                        return
                    }
                    if (err != null) {
                        Logger.d("err " + err)
                        return
                    } else {
                        try {
                            Logger.json(response?.jsonObject.toString())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }
    /**
     * Sets at most one of the three flags, chosen by type without regard to case: "FEED_CALL_YES"
     * gives is_viewed 0, is_clicked 0 and is_called 1, and an unknown type sends all three as 0.
     */
    private fun sendViewAndClickEvent(marketFeedId: String?, type: String, feed: MarketPlaceFeed?) {
        val data = JsonObject()
        data.addProperty("id", marketFeedId)
        data.addProperty("is_viewed", if (type.equals("NEWS_FEED_VIEW", true)) 1 else 0)
        data.addProperty("is_clicked", if (type.equals("NEWS_FEED_CLICK", true)) 1 else 0)
        data.addProperty("is_called", if (type.equals("FEED_CALL_YES", true)) 1 else 0)

        Logger.d("request $data")
        sendClickView(data)
    }

    /**
     * Only a flag of exactly 0 shows the empty icon. 1, any other value or a null feed shows the
     * filled icon.
     */
    private fun updateBookmarkIcon(){
        if (marketPlaceFeed?.isBookmark() == 0) {
            findViewById<SquaredImageView>(R.id.ivBookMark)
                .setImageResource(R.drawable.ic_bookmark_empty_white)
        } else {
            findViewById<SquaredImageView>(R.id.ivBookMark).setImageResource(R.drawable.ic_bookmark_fill)
        }
    }

}
/**
 * Attached by animateView to each animation it starts, holding the animated view and the isVisible
 * flag passed with it.
 */
class ViewAnimationListener(private val view: View, private val isVisible: Boolean) : Animation.AnimationListener {

    override fun onAnimationStart(p0: Animation?) {

    }

    override fun onAnimationEnd(p0: Animation?) {

    }

    override fun onAnimationRepeat(p0: Animation?) {

    }
}
