/*
 * Builds a marketplace landing screen from one landing-page request, which is sent with the
 * country of the user's city and a language code. That response supplies the screen's texts, plan
 * cards, statement cards, testimonials and tips. onCreate sets up the lists, requests the "en"
 * data, then wires the listeners, and the menu toggle reloads everything with "hn" or "en". When
 * data arrives, a second request fetches the active-user count for the same city. The selling
 * buttons first reject guests, then ask checkMarketCountryEnable whether the payment flag is set,
 * and that flag decides which screen opens. The marketLandingData and planAdapter fields stay null
 * until a landing response fills them.
 */
package com.norvirex.norvirex.marketplace

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.checkMarketCountryEnable
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.view.CarouselEffectTransformer
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.GravitySnapHelper
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.adapter.MarketPlacePlanAdapter
import com.norvirex.norvirex.marketplace.model.MarketLandingData
import com.norvirex.norvirex.model.City
import com.norvirex.norvirex.model.Testimonials
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_what_is_market.*
import org.json.JSONArray
import org.json.JSONException

class ActivityWhatsInMarketKt : BaseActivity() {

    /**
     * Created only when a landing response has a non-empty plan list, so the plan-click listener's
     * !! and btnContinue's null check both rely on such a response having arrived.
     */
    var planAdapter: MarketPlacePlanAdapter? = null
    /**
     * Holds the progress dialog of the latest loadLandingData call; each reload overwrites it, and
     * the callback hides whatever dialog the field holds when the response returns.
     */
    var dialog: Dialog? = null
    /**
     * Filled by the landing response. setupTestimonials and setupTips read it with !!, so they may
     * run only after it is assigned, which is what the response callback does.
     */
    var marketLandingData: MarketLandingData? = null

    /**
     * Called in onCreate after loadLandingData, but that call only enqueues a request, so these
     * listeners can fire before any landing data exists.
     */
    fun setupListeners() {
        rvPostPlans.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Records the tapped plan in the adapter; btnContinue later reads selectedPos to
                // pick the plan id it passes on.
                planAdapter!!.onPlanSelect(position)

            }
        })

        // For a logged-in user, the server's country check picks the route. A true payment flag
        // opens plan selection in plan-select mode, and a false one goes straight to category
        // choice. Both routes start for REQUEST_POST_DETAILS.
        btnStartSelling.setOnClickListener { view ->
            if (NorviRex.getApp().isGuestUser) {
                val msg = getString(R.string.please_login_msg)
                showBottomWarningBar(msg)
            } else {
                checkMarketCountryEnable(object : OnCallBackResponse {
                    override fun doOnSuccess(response: Any?) {
                        val obj = (response as BaseResponse).jsonObject

                        // optBoolean gives false when the key is absent, so a response without
                        // is_payment_flag takes the category path.
                        val isPaidFlag = obj.optBoolean("is_payment_flag")

                        if (isPaidFlag) {
                            val intent = Intent(this@ActivityWhatsInMarketKt, ActivityChooseMarketPlacePlan::class.java)
                            intent.putExtra("market_place_id", -1)
                            intent.putExtra("is_plan_select_mode", true)
                            intent.putExtra("seller_id", NorviRex.getApp().currentUser.sellerId)
                            startActivityForResult(intent, MarketPlaceFragmentKt.REQUEST_POST_DETAILS)
                            Utils.activityChangeAnimationSlide(this@ActivityWhatsInMarketKt, true)
                        } else {
                            val intent = Intent(this@ActivityWhatsInMarketKt, ActivityChooseCategoryKt::class.java)
                            startActivityForResult(intent, MarketPlaceFragmentKt.REQUEST_POST_DETAILS)
                            Utils.activityChangeAnimationSlide(this@ActivityWhatsInMarketKt, true)
                        }

                    }

                    // An error from the country check is ignored, so the tap ends without
                    // navigating.
                    override fun doOnError(err: Any?) {
                    }
                }, true)
            }
        }

        // The analytics event is logged inside a try/catch so that a failure there cannot stop the
        // navigation below.
        btnContinue.setOnClickListener { view ->
            try {
                FirebaseHelper.getInstance(this@ActivityWhatsInMarketKt).logEvent("post_ad_market_intro")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (NorviRex.getApp().isGuestUser) {
                val msg = getString(R.string.please_login_msg)
                showBottomWarningBar(msg)
            } else {
                checkMarketCountryEnable(object : OnCallBackResponse {
                    override fun doOnSuccess(response: Any?) {
                        val obj = (response as BaseResponse).jsonObject

                        val isPaidFlag = obj.optBoolean("is_payment_flag")

                        if (isPaidFlag) {
                            // In paid mode the chosen plan's id is sent along, and the tap does
                            // nothing if no plan adapter exists. Example: with plans [A, B] and
                            // selectedPos 1, B's planId goes out as extra_plan_id.
                            if (planAdapter?.data != null) {
                                val intent = Intent(this@ActivityWhatsInMarketKt,
                                        ActivityChooseCategoryKt::class.java)
                                intent.putExtra("extra_plan_id", planAdapter?.data!![planAdapter?.selectedPos!!].planId)
                                intent.putExtra("market_place_id", -1)
                                intent.putExtra("is_tournament_edit", false)
                                intent.putExtra("is_upgrade_plan", true)
                                // Unlike btnStartSelling, both branches of this button start for
                                // REQUEST_ADD_UPDATE_POST.
                                startActivityForResult(intent, MarketPlaceFragmentKt.REQUEST_ADD_UPDATE_POST)
                                Utils.activityChangeAnimationSlide(this@ActivityWhatsInMarketKt, true)
                            }
                        } else {
                            val intent = Intent(this@ActivityWhatsInMarketKt,
                                    ActivityChooseCategoryKt::class.java)
                            startActivityForResult(intent, MarketPlaceFragmentKt.REQUEST_ADD_UPDATE_POST)
                            Utils.activityChangeAnimationSlide(this@ActivityWhatsInMarketKt, true)
                        }

                    }

                    override fun doOnError(err: Any?) {
                    }
                }, true)
            }
        }

        // Reuses the whole btnStartSelling flow, guest check included.
        btnPostAd.setOnClickListener { v ->
            btnStartSelling.callOnClick()
        }

        // Opens the help URL only when the landing data holds a non-empty one; before any data
        // loads, the value is null and the tap is ignored.
        tvHelpTextButton.setOnClickListener { v ->
            if (!marketLandingData?.helpButtonUrl.isNullOrEmpty()) {
                openDefaultAppBrowser(marketLandingData?.helpButtonUrl)
            }
        }
    }

    /**
     * Fetches the active-user count for a city and shows it in tvActiveUsers. A null or blank id
     * returns before any request is made.
     */
    fun loadActiveUsers(cityId: String?) {
        if (cityId.isNullOrBlank()) {
            return
        }
        ApiCallManager.enqueue("getCityWithActiveUsers", NorviRex.apiClient.getCityWithActiveUsers(Utils.udid(this@ActivityWhatsInMarketKt), NorviRex.getApp().accessToken, cityId),
                object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                        // On error it only logs, and tvActiveUsers keeps its current visibility
                        // and text.
                        err?.let {
                            Logger.d("err $err")
                            return
                        }

                        // The Gson JsonArray is re-parsed as an org.json JSONArray through its
                        // string form, so each City can be built from a JSONObject.
                        val baseData = baseResponse!!.data as JsonArray
                        Logger.d("getCityWithActiveUsers $baseData")
                        val json: JSONArray
                        try {
                            json = JSONArray(baseData.toString())
                            var city: City
                            // Every element writes to the same text view, so with several cities
                            // the last one's count and name remain. An empty array leaves the view
                            // untouched.
                            for (i in 0 until json.length()) {
                                city = City(json.optJSONObject(i))
                                tvActiveUsers.visibility = View.VISIBLE
                                tvActiveUsers.text = getString(R.string.registered_users_in_ciy, city.activeUsers.toString(), city.cityName)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                })
    }

    fun loadLandingData(lang: String?) {
        // A guest has no profile, so the city id comes from the stored "pref_city_id" preference;
        // a logged-in user's profile city is used otherwise. The same id feeds the active-users
        // request below.
        val cityId: Int = if (NorviRex.getApp().isGuestUser) {
            val prefUtil = PreferenceUtil.getInstance(this@ActivityWhatsInMarketKt, AppConstants.APP_PREF)
            prefUtil!!.getInteger("pref_city_id")
        } else {
            NorviRex.getApp().currentUser.cityId
        }
        // The dialog is hidden in both the error branch and the success branch before any parsing
        // starts.
        dialog = Utils.showProgress(this@ActivityWhatsInMarketKt, true)
        ApiCallManager.enqueue("getMarketPlacePlanData", NorviRex.apiClient.getMarketPlaceLandingPage(Utils.udid(this@ActivityWhatsInMarketKt),
                NorviRex.getApp().accessToken, NorviRex.getApp().database.getCountryIdFromCityId(cityId), lang),
                object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                        err?.let {
                            Utils.hideProgress(dialog)
                            Logger.d("err $err")
                            // The server message is shown as a toast, and the content already on
                            // screen stays as it was.
                            Utils.showToast(this@ActivityWhatsInMarketKt, err.message, 1, false)
                            return
                        }
                        Utils.hideProgress(dialog)
                        val obj = baseResponse!!.jsonObject
                        Logger.d("getMarketPlacePlanData $obj")
                        try {
                            val gson = Gson()
                            // Gson maps the whole response object onto MarketLandingData; the
                            // views below are then filled from its fields.
                            marketLandingData = gson.fromJson(obj.toString(), MarketLandingData::class.java)
                            setTitle(marketLandingData?.screenHeader)
                            tvTextOne.text = marketLandingData?.postAdTitle
                            btnPostAd.text = marketLandingData?.postAdButtonText
                            tvPlanHeader.text = marketLandingData?.planCardTitle
                            btnContinue.text = marketLandingData?.planCardButtonText
                            tvHelpText.text = marketLandingData?.helpText
                            tvHelpTextButton.text = marketLandingData?.helpButtonText
                            btnStartSelling.text = marketLandingData?.footerButtonText

                            // planCardData is dereferenced with !!, so the response must carry the
                            // plan list even when it is empty. An empty list hides the plan
                            // section and does not replace planAdapter.
                            if (!marketLandingData?.planCardData!!.isEmpty()) {
                                lnrPlans.visibility = View.VISIBLE
                                // A new adapter is built on every load, so a plan chosen before a
                                // language switch does not carry over.
                                planAdapter = MarketPlacePlanAdapter(R.layout.raw_market_place_plan, this@ActivityWhatsInMarketKt, marketLandingData?.planCardData!!, true)
                                planAdapter?.isSetWidth = true
                                rvPostPlans.adapter = planAdapter
                            } else {
                                lnrPlans.visibility = View.GONE
                            }

                            // A new statement adapter is set only when cards exist; an empty list
                            // keeps the previous adapter and leaves the section's visibility
                            // unchanged.
                            if (!marketLandingData?.postAdCards!!.isEmpty()) {
                                val adapter = StatementAdapter(R.layout.raw_market_statement, marketLandingData?.postAdCards!!)
                                rvMarketStatements.adapter = adapter
                            }

                            // These run only after marketLandingData is assigned. loadActiveUsers
                            // gets the city id as a string, for example 12 becomes "12".
                            setupTestimonials()
                            setupTips()
                            loadActiveUsers(cityId.toString())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                })
    }

    /**
     * Both lists scroll sideways inside the page, so nested scrolling is turned off for each.
     */
    fun setupViews() {
        rvPostPlans.layoutManager = LinearLayoutManager(this@ActivityWhatsInMarketKt, LinearLayoutManager.HORIZONTAL, false)
        rvMarketStatements.layoutManager = LinearLayoutManager(this@ActivityWhatsInMarketKt, LinearLayoutManager.HORIZONTAL, false)
        rvPostPlans.isNestedScrollingEnabled = false
        rvMarketStatements.isNestedScrollingEnabled = false

        // The existing fling listener is cleared so the snap helper can attach its own fling
        // handling to the list.
        rvMarketStatements.onFlingListener = null
        GravitySnapHelper(Gravity.START, false).attachToRecyclerView(rvMarketStatements)

        rvPostPlans.onFlingListener = null
        GravitySnapHelper(Gravity.START, false).attachToRecyclerView(rvPostPlans)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0f
        // This title stays only until a landing response replaces it with screenHeader.
        title = getString(R.string.what_is_market_place)
    }

    /**
     * The section title is set before the empty check, so the heading text updates even when the
     * section is then hidden.
     */
    fun setupTestimonials() {
        val testimonials = marketLandingData!!.testimonials
        tvTestimonialTitle.text = marketLandingData!!.testimonialsTitle
        if (testimonials.isNullOrEmpty()) {
            lnrTestimonial.visibility = View.GONE
            return
        }
        lnrTestimonial.visibility = View.VISIBLE

        val adapter = TestimonialPagerAdapter(testimonials)
        pagerTestimonial.adapter = adapter
        // The offscreen limit equals the list size, so every testimonial page stays created; with
        // 5 testimonials, all 5 are kept.
        pagerTestimonial.offscreenPageLimit = testimonials.size
        pagerTestimonial.setClipToPadding(false)
        indicator.setViewPager(pagerTestimonial)
        // The indicator is bound to the pager and then hidden.
        indicator.visibility = View.GONE

        // 30 dp of side padding, with clipToPadding off, lets the neighbouring pages show at the
        // edges. On a screen of density 3.0 this is 90 px per side.
        pagerTestimonial.setPadding((30 * Utils.getScreenDensity(this@ActivityWhatsInMarketKt)).toInt(), 0,
                (30 * Utils.getScreenDensity(this@ActivityWhatsInMarketKt)).toInt(), 0)
        pagerTestimonial.setPageTransformer(false, CarouselEffectTransformer(this@ActivityWhatsInMarketKt, false))
    }

    /**
     * Follows the same steps as setupTestimonials, using the image strings from getBestData, and
     * it leaves the indicator visible.
     */
    fun setupTips() {
        val tips = marketLandingData!!.getBestData
        tvTipsTitle.text = marketLandingData!!.tipsTitle
        if (tips.isNullOrEmpty()) {
            lnrTips.visibility = View.GONE
            return
        }
        lnrTips.visibility = View.VISIBLE
        val adapter = TipsPagerAdapter(tips)
        pagerTips.adapter = adapter
        pagerTips.offscreenPageLimit = tips.size
        pagerTips.setClipToPadding(false)
        tipsIndicator.attachToPager(pagerTips)
        tipsIndicator.visibility = View.VISIBLE
    }

    /**
     * Records which language the menu toggle last requested; it starts false to match the "en"
     * load in onCreate.
     */
    internal var isHindi = false

    /**
     * setContentView must come before setupViews touches the synthetic view references.
     * loadLandingData only enqueues its request, so setupListeners runs before the response
     * arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_what_is_market)
        setupViews()
        loadLandingData("en")

        setupListeners()
    }

    /**
     * Uses the language menu with the share action hidden and the language toggle shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_hindi, menu)
        val item = menu.findItem(R.id.action_share)
        val item1 = menu.findItem(R.id.action_lang)
        item.isVisible = false
        item1.isVisible = true

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The first tap sets isHindi, titles the item with the English label and reloads with "hn".
     * The next tap restores the underlined Hindi label and reloads with "en". Each reload shows a
     * new progress dialog and rebuilds the adapters.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_lang -> {
                if (!isHindi) {
                    isHindi = true
                    item.title = getString(R.string.english)
                    loadLandingData("hn")
                } else {
                    isHindi = false
                    val sp = Utils.getUnderLineText(this@ActivityWhatsInMarketKt, getString(R.string.hindi), getString(R.string.hindi))
                    item.title = sp!!
                    loadLandingData("en")
                }
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each page's inflated View is both added to the container and returned as the page key. That
     * is why isViewFromObject compares identity and destroyItem removes the same view.
     */
    internal inner class TestimonialPagerAdapter(private var testimonials: List<Testimonials>?) : PagerAdapter() {

        override fun getCount(): Int {
            // The list is asserted non-null; setupTestimonials creates this adapter only after its
            // null-or-empty check passes.
            return testimonials!!.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(this@ActivityWhatsInMarketKt)
            val viewLayout = inflater.inflate(R.layout.raw_testimonial_curved, container, false)
            val tvPlayerName = viewLayout.findViewById<View>(R.id.tvPlayerName) as TextView
            val tvReview = viewLayout.findViewById<View>(R.id.tvReview) as TextView
            val ratingBar = viewLayout.findViewById<View>(R.id.ratingBar) as AppCompatRatingBar
            val ivProTag = viewLayout.findViewById<View>(R.id.ivProTag) as ImageView

            val imgPlayer = viewLayout.findViewById<View>(R.id.imgPlayer) as CircleImageView
            val testimonial = testimonials!![position]

            // The pro tag shows only when isPlayerPro equals 1; null or any other value hides it.
            ivProTag.visibility = if (testimonial.isPlayerPro != null && testimonial.isPlayerPro == 1) View.VISIBLE else View.GONE

            // An empty photo URL falls back to the default drawable; otherwise the image is loaded
            // from the URL.
            if (Utils.isEmptyString(testimonial.profilePhoto)) {
                imgPlayer.setImageResource(R.drawable.default_player)
            } else {
                Utils.setImageFromUrl(this@ActivityWhatsInMarketKt,
                        testimonial.profilePhoto,
                        imgPlayer,
                        true,
                        true,
                        -1,
                        false,
                        null,
                        "m", "user_profile/")
            }

            tvPlayerName.text = testimonial.name
            // rating must be non-null. It sets both the number of stars and the filled amount, so
            // a rating of 4 shows four full stars and no empty ones.
            ratingBar.numStars = testimonial.rating!!
            ratingBar.rating = testimonial.rating!!.toFloat()

            // The review body arrives as HTML and is rendered as styled text.
            tvReview.text = Html.fromHtml(testimonial.bodyContent)

            // Tapping the photo opens it full size, even when the default drawable is shown
            // because the URL is empty.
            imgPlayer.setOnClickListener { view -> Utils.showFullImage(this@ActivityWhatsInMarketKt, testimonial.profilePhoto) }
            container.addView(viewLayout)
            return viewLayout
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Tip pages show only an image. Each string is treated as an image URL, and an empty string
     * falls back to the default drawable.
     */
    internal inner class TipsPagerAdapter(private var tips: List<String>?) : PagerAdapter() {

        override fun getCount(): Int {
            return tips!!.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(this@ActivityWhatsInMarketKt)
            val viewLayout = inflater.inflate(R.layout.raw_tips_curved, container, false)
            val ivTips = viewLayout.findViewById<View>(R.id.ivTips) as SquaredImageView

            if (Utils.isEmptyString(tips!![position])) {
                ivTips.setImageResource(R.drawable.default_player)
            } else {
                Utils.setImageFromUrl(this@ActivityWhatsInMarketKt, tips!![position], ivTips, true, true, -1, false, null, "", "")
            }
            container.addView(viewLayout)
            return viewLayout
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * The card width is computed once when the adapter is created; on a 1080 px wide screen it is
     * 1080 * 84 / 100 = 907 px after integer division.
     */
    inner class StatementAdapter(layoutResId: Int, data: List<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        // Each statement card takes 84% of the screen width
        var width: Int = resources.displayMetrics.widthPixels * 84 / 100

        /**
         * Each bound card gets the fixed width, HTML-rendered text and a swipe-hint Lottie
         * animation. An exception while loading the animation is swallowed, so the card still
         * appears.
         */
        override fun convert(holder: BaseViewHolder, item: String?) {
            val params = holder.getView<CardView>(R.id.cardView).layoutParams
            params.width = width
            holder.setText(R.id.tvStatement, Html.fromHtml(item))
            var animationView: LottieAnimationView = holder.getView(R.id.animationView)
            try {
                Utils.setLottieAnimation(this@ActivityWhatsInMarketKt, animationView, "https://media.example/android_resources/swipe_hand_right_to_left.json")
            } catch (e: Exception) {
            }
        }
    }
}
