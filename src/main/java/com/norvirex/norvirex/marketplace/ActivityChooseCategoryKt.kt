/*
 * Runs the category step of creating or editing a marketplace post. It reads the post id, plan id
 * and edit and upgrade flags from the launching intent. In edit mode it fetches the post details
 * first and then the form data; otherwise it fetches only the form data, which fills a category
 * list whose selection limit comes from the settings. When editing, the saved category and
 * subcategory ids are marked as selected before the list refreshes. Next packs the chosen ids into
 * a request for the image step, and stopping the screen cancels both network calls so that onStart
 * can reload them.
 */
package com.norvirex.norvirex.marketplace

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.flashbar.Flashbar
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.AddMarketPlaceDateRequestKt
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.adapter.CategoryAdapterKt
import com.norvirex.norvirex.marketplace.model.CategoryData
import com.norvirex.norvirex.marketplace.model.MarketPlaceDetailsData
import com.norvirex.norvirex.marketplace.model.MarketPlaceFormData
import com.norvirex.norvirex.marketplace.model.SubCategoryData
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.norvirex.tournament.AssociationMainActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import org.json.JSONException

/**
 * Screen listing the categories and their subcategory chips; it receives the adapter's limit
 * callbacks through ChipSelectListener.
 */
class ActivityChooseCategoryKt : BaseActivity(), CategoryAdapterKt.ChipSelectListener {
    /**
     * Progress dialog of whichever load is running; each load replaces it and hides it when its
     * response arrives.
     */
    var dialog: Dialog? = null
    /**
     * Parsed form data, null until loadFormData succeeds; onStop uses that null to decide whether
     * a reload is needed.
     */
    var marketPlaceFormData: MarketPlaceFormData? = null
    /**
     * Saved post being edited; it is loaded only in edit mode, and markSelectedCategories reads
     * its ids.
     */
    var marketPlaceDetails: MarketPlaceDetailsData? = null
    var categoryAdapterKt: CategoryAdapterKt? = null
    /**
     * Request code of the image step; a RESULT_OK under this code is passed back to this screen's
     * caller.
     */
    private val chooseRequestCode = 3
    private val unusedRequestCode = 4
    private var selectedMedia: List<LocalMedia>? = mutableListOf()
    /**
     * -1 means no category chosen; collectSelection accepts only values above 0.
     */
    private var categoryId: Int? = -1
    /**
     * Comma-separated subcategory ids, for example "12,15".
     */
    private var subCategoryIds: String? = ""
    /**
     * Id sent to the post-details call and returned with an upgrade request; it stays 0 when the
     * intent has none.
     */
    private var marketPlaceId: Int? = 0
    /**
     * -1 means the intent gave no plan; loadPostDetails then takes the saved post's plan.
     */
    private var planId: Int? = -1
    private var isTournamentEdit: Boolean? = false
    private var isUpgradePlan: Boolean? = false
    /**
     * Set in onStop when form data never arrived, and read once by onStart.
     */
    private var loadCancelled = false

    /**
     * Moves on only when collectSelection finds a category with at least one subcategory;
     * otherwise it shows the minimum-selection error.
     */
    fun onNextClicked(view: View) {
        if (collectSelection()) {
            val addPostRequest = AddMarketPlaceDateRequestKt()
            addPostRequest.categoryId = categoryId
            addPostRequest.subCategoryId = subCategoryIds
            addPostRequest.planId = planId

            val intent = Intent(this@ActivityChooseCategoryKt, ActivityChooseImageKt::class.java)
            intent.putExtra("add_post_request", addPostRequest)
            intent.putExtra("market_place_setting_data", marketPlaceFormData?.settingData)
            intent.putExtra("seller_info", marketPlaceFormData?.sellerOrJobUserInfo)
            intent.putExtra("is_upgrade_plan", isUpgradePlan)
            // The post data and edit flag are forwarded only when editing, so the later steps can
            // tell an edit from a new post.
            if (isTournamentEdit!!) {
                intent.putExtra("market_place_data", marketPlaceDetails)
                intent.putExtra("is_tournament_edit", isTournamentEdit!!)
            }
            try {
                FirebaseHelper.getInstance(this@ActivityChooseCategoryKt).logEvent("market_add_post_cancel", "categorySelected", "$categoryId : $subCategoryIds")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Started for a result so that onActivityResult can unwind this screen when that step
            // completes.
            startActivityForResult(intent, chooseRequestCode)
            Utils.activityChangeAnimationSlide(this, true)
        } else {
            CommonUtilsKt.showBottomErrorBar(this@ActivityChooseCategoryKt, "", getString(R.string.categories_minimum_selection_limit))
        }
    }

    /**
     * Logs the cancel event and then goes through onBackPressed, so the last-activity fallback
     * still applies.
     */
    fun onCancelClicked(view: View) {
        try {
            FirebaseHelper.getInstance(this@ActivityChooseCategoryKt).logEvent("market_add_post_cancel", "cancelledFrom", ActivityChooseCategoryKt::class.java.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        onBackPressed()
    }

    /**
     * Initialise clickListeners
     */
    fun initListeners() {
        findViewById<Button>(R.id.btnNext).setOnClickListener { onNextClicked(it) }
        findViewById<Button>(R.id.btnCancel).setOnClickListener { onCancelClicked(it) }
    }

    /**
     * Called by the adapter when a chip tap would exceed the selection limit. The limit shown
     * falls back to "3", the same default the adapter is given.
     */
    override fun chipMaximumLimitExceed() {
        val upgradeClick = object : Flashbar.OnActionTapListener {
            override fun onActionTapped(bar: Flashbar) {
                try {
                    FirebaseHelper.getInstance(this@ActivityChooseCategoryKt).logEvent("upgrade_market_plan", "field", "Category")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Upgrade returns RESULT_OK with the upgrade flag and post id to the caller and
                // closes this screen, leaving the caller to handle the plan change.
                val data = Intent()
                data.putExtra("is_upgrade_plan", true)
                data.putExtra("market_place_id", marketPlaceId)
                setResult(RESULT_OK, data)
                finish()
            }
        }
        // Not now has an empty handler, so tapping it runs no code on this screen.
        val notNowClick = object : Flashbar.OnActionTapListener {
            override fun onActionTapped(bar: Flashbar) {
            }
        }
        // The upgrade offer appears only when the plan is not 2 and the upgrade flag was passed
        // in; in every other case a plain limit warning is shown.
        if (planId != 2 && isUpgradePlan!!) {
            val maxSelection = marketPlaceFormData?.settingData?.categoryselectionlimit?.toString() ?: "3"
            CommonUtilsKt.showBottomWarningBar(this@ActivityChooseCategoryKt, "",
                    getString(R.string.categories_selection_limit_plan_upgrade, maxSelection),
                    getString(R.string.upgrade).toUpperCase(), upgradeClick,
                    getString(R.string.not_now).toUpperCase(), notNowClick)
        } else {
            CommonUtilsKt.showBottomWarningBar(this@ActivityChooseCategoryKt,
                    getString(R.string.categories_selection_limit, marketPlaceFormData?.settingData?.categoryselectionlimit?.toString() ?: "3"))
        }
    }

    /**
     * Requests form data with the plan id (-1 when null) and the edited post's id (-1 when no
     * details are loaded). On error it hides the progress dialog and shows the server message. On
     * success it parses the data with Gson and builds the adapter only when categoryData is not
     * empty.
     */
    fun loadFormData() {
        dialog = com.norvirex.android.util.Utils.showProgress(this, true)
        ApiCallManager.enqueue("getMarketPlaceFormData", NorviRex.apiClient.getMarketPlaceFormData
        (com.norvirex.android.util.Utils.udid(this), NorviRex.getApp().accessToken, planId
                ?: -1, marketPlaceDetails?.marketPlaceData?.marketPlaceId ?: -1),
                object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, resp: BaseResponse?) {
                        if (err != null) {
                            com.norvirex.android.util.Utils.hideProgress(dialog)
                            Logger.d("err $err")
                            CommonUtilsKt.showBottomErrorBar(this@ActivityChooseCategoryKt, err.message)
                            return
                        }
                        com.norvirex.android.util.Utils.hideProgress(dialog)
                        // The cast assumes the response data is a JsonObject.
                        val jsonObject = resp?.data as JsonObject
                        Logger.d("getMarketPlaceFormData $jsonObject")
                        val gson = Gson()
                        marketPlaceFormData = gson.fromJson(jsonObject.toString(), MarketPlaceFormData::class.java)
                        if (marketPlaceFormData != null) {
                            if (marketPlaceFormData?.categoryData != null && marketPlaceFormData?.categoryData?.isNotEmpty() as Boolean) {

                                // The limit label and the adapter share one limit, which falls
                                // back to 3.
                                findViewById<com.norvirex.android.view.TextView>(R.id.tvCategoryLimit).text = getString(R.string.categories_selection_limit, marketPlaceFormData?.settingData?.categoryselectionlimit?.toString()
                                        ?: "3")
                                categoryAdapterKt = CategoryAdapterKt(this@ActivityChooseCategoryKt,
                                        R.layout.raw_post_category,
                                        marketPlaceFormData?.categoryData!!, marketPlaceFormData?.settingData?.categoryselectionlimit
                                        ?: 3)

                                findViewById<RecyclerView>(R.id.rvCategory).adapter = categoryAdapterKt
                            }
                        }

                        // getting edit data
                        if (isTournamentEdit!!) {
                            markSelectedCategories()
                        }
                    }
                }
        )
    }

    /**
     * Edit-mode first step: parses the saved post and then chains loadFormData, so the form
     * request carries that post's id.
     */
    fun loadPostDetails() {
        dialog = com.norvirex.android.util.Utils.showProgress(this, true)
        ApiCallManager.enqueue("getMarketPlacePostDetails", NorviRex.apiClient.getMarketPlacePostDetails
        (com.norvirex.android.util.Utils.udid(this), NorviRex.getApp().accessToken, marketPlaceId!!), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    com.norvirex.android.util.Utils.hideProgress(dialog)
                    CommonUtilsKt.showBottomErrorBar(this@ActivityChooseCategoryKt, err.message)
                    return
                }
                Logger.d("getMarketPlacePostDetails $response")
                val jsonObject = response!!.jsonObject
                com.norvirex.android.util.Utils.hideProgress(dialog)

                // A null body stops the chain, so no form data and no adapter are loaded.
                if (jsonObject != null) {
                    try {

                        val gson = Gson()
                        marketPlaceDetails = gson.fromJson(jsonObject.toString(), MarketPlaceDetailsData::class.java)
                        // For example, an intent with no extra_plan_id leaves planId at -1, which
                        // is replaced here by the saved post's plan id.
                        if (planId != null && planId == -1) {
                            planId = marketPlaceDetails?.marketPlaceData?.planId
                        }
                        loadFormData()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Sets the layout manager before any adapter exists. Each extra overrides its field's default
     * only when present.
     */
    fun initData() {
        findViewById<RecyclerView>(R.id.rvCategory).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val intent = intent
        if (intent != null && intent.hasExtra("market_place_id")) {
            marketPlaceId = intent.extras?.getInt("market_place_id", 0)
        }

        if (intent != null && intent.hasExtra("is_tournament_edit")) {
            isTournamentEdit = intent.extras?.getBoolean("is_tournament_edit")
        }

        if (intent != null && intent.hasExtra("is_upgrade_plan")) {
            isUpgradePlan = intent.extras?.getBoolean("is_upgrade_plan", false)
        }

        if (intent != null && intent.hasExtra("extra_plan_id")) {
            planId = intent.extras?.getInt("extra_plan_id")
        }
        // Edit mode loads details first, which then loads form data; a new post goes straight to
        // the form data.
        if (isTournamentEdit!!) {
            loadPostDetails()
        } else {
            loadFormData()
        }
    }

    /**
     * Marks the saved selection on the objects in marketPlaceFormData.categoryData, the list
     * handed to the adapter. Ids are compared as strings: a saved category "7" with subcategories
     * "12,15" marks category 7 and its subcategories 12 and 15.
     */
    fun markSelectedCategories() {
        var subCategory: List<String>? = null
        // get selected array
        if (marketPlaceDetails != null && !marketPlaceDetails?.categoryId.isNullOrBlank() && !marketPlaceDetails?.subCategoryId.isNullOrBlank()) {
            subCategory = marketPlaceDetails?.subCategoryId?.split(",")
        }

        for (x in 0 until (marketPlaceFormData?.categoryData?.size ?: 0)) {
            if (marketPlaceFormData?.categoryData!![x].categoryMasterId.toString() == marketPlaceDetails!!.categoryId!!) {
                marketPlaceFormData?.categoryData!![x].isSelected = true
                for (y in 0 until marketPlaceFormData?.categoryData!![x].subCategoryData?.size!!) {

                    if (subCategory!!.contains(marketPlaceFormData?.categoryData!![x].subCategoryData!![y].subCategoryMasterId.toString())) {
                        marketPlaceFormData?.categoryData!![x].subCategoryData!![y].isSelected = true
                    }
                }
            }
        }
        categoryAdapterKt?.notifyDataSetChanged()
    }

    /**
     * Resets the previous result and then takes only the first selected category in adapter order,
     * because of the break. Example: category 7 with subcategories 12 and 15 selected gives
     * categoryId 7 and "12,15" and returns true. A category with no subcategory selected, or a
     * null adapter, returns false.
     */
    fun collectSelection(): Boolean {
        subCategoryIds = ""
        categoryId = -1
        if (categoryAdapterKt != null) {
            for (i in 0 until categoryAdapterKt?.data?.size!!) {
                val category = categoryAdapterKt!!.data[i] as CategoryData
                if (category.isSelected!!) {
                    categoryId = category.categoryMasterId

                    for (j in 0 until category.subCategoryData?.size!!) {
                        val subCategory = category.subCategoryData!![j]
                        if (subCategory.isSelected!!) {

                            // The first id is written bare and each later id gets a leading comma.
                            subCategoryIds = if (subCategoryIds.isNullOrBlank()) {
                                subCategory.subCategoryMasterId.toString()
                            } else {
                                subCategoryIds + "," + subCategory.subCategoryMasterId.toString()
                            }

                        }
                    }

                    break
                }
            }
        }
        return categoryId!! > 0 && subCategoryIds!!.isNotEmpty()
    }


    /**
     * Only RESULT_OK results are handled; cancelled results leave this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Picker branch: the media paths are logged, then a request with the ids but no plan
            // id opens the post-details screen along with the whole form data.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                selectedMedia = PictureSelector.obtainMultipleResult(data)

                for (validateMedia in selectedMedia!!) {
                    Log.i("图片-----》", validateMedia.path)
                }

                val addPostRequest = AddMarketPlaceDateRequestKt()
                addPostRequest.categoryId = categoryId
                addPostRequest.subCategoryId = subCategoryIds

                val intent = Intent(this@ActivityChooseCategoryKt, ActivityAddPostDetailsKt::class.java)
                intent.putExtra("add_post_request", addPostRequest)
                intent.putExtra("market_place_setting_data", marketPlaceFormData)
                startActivity(intent)
                Utils.activityChangeAnimationSlide(this, true)
            } else if (requestCode == chooseRequestCode) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * If this was the task's last activity, a main screen is started in a new, cleared task before
     * this one finishes with a slide.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (com.norvirex.android.util.Utils.isLastActivity(this)) {
            var intent: Intent?
            intent = if ("1" == "0") Intent(this, NewsFeedActivity::class.java) else Intent(this, AssociationMainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            Utils.activityChangeAnimationSlide(this, true)
        }
        com.norvirex.android.util.Utils.finishActivitySlide(this)
    }

    /**
     * initData starts the network loads before the buttons are wired; setting the title goes
     * through the setTitle override below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_category)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_choose_category)

        initData()
        initListeners()

        try {
            FirebaseHelper.getInstance(this@ActivityChooseCategoryKt).logEvent("market_add_post_choose_category")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Home finishes this screen with a slide and then still passes the item on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            com.norvirex.android.util.Utils.finishActivitySlide(this)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A load that was cancelled when the screen stopped runs again.
     */
    override fun onStart() {
        super.onStart()
        if (loadCancelled) {
            loadCancelled = false
            // Any dialog left from the cancelled load is hidden before a new one is shown.
            com.norvirex.android.util.Utils.hideProgress(dialog)
            // Reloads details only in edit mode when they never arrived; otherwise the form data
            // alone is fetched again.
            if (isTournamentEdit!! && marketPlaceDetails == null) {
                loadPostDetails()
            } else {
                loadFormData()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The flag is set before the cancels, and only when form data has not been parsed yet.
        loadCancelled = marketPlaceFormData == null
        // Both tags are cancelled whichever load is running.
        ApiCallManager.cancelCall("getMarketPlaceFormData")
        ApiCallManager.cancelCall("getMarketPlacePostDetails")

    }

    /**
     * Gives the whole title a Roboto Slab typeface span on the action bar; without an action bar
     * it falls back to the platform title.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val title1 = SpannableString(title)
            title1.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, title1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = title1

            com.norvirex.android.util.Utils.findTextViewTitle(title1.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    /**
     * Selection is not tracked here; collectSelection reads the isSelected flags from the adapter
     * data when Next is pressed.
     */
    override fun onChipSelect(subCategory: SubCategoryData?) {
    }

    override fun onChipDeselected(subCategory: SubCategoryData?) {

    }

}
