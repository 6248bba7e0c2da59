/*
 * Runs a screen where the user creates or edits a brand's banner ad by choosing one category with
 * its sub-categories, a display position and a cropped banner image, then saving. At start it
 * reads the intent extras. In edit mode it loads the saved ad and then the form data, marks the
 * saved sub-category and locks the position; otherwise it loads only the form data. Image picking
 * goes from the chooser through ImageFileSelector (gallery, or camera behind a permission prompt)
 * to ImageCropper, whose result fills covorImagePath and the preview. Saving chains
 * addUpdateMarketBrandCustomAd, which returns the ad id, with an upload of the banner against that
 * id, after which the screen finishes with RESULT_OK.
 */
package com.norvirex.norvirex.marketplace

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.adapter.CategoryAdapterKt
import com.norvirex.norvirex.marketplace.model.CategoryData
import com.norvirex.norvirex.marketplace.model.MarketBrandAdModel
import com.norvirex.norvirex.marketplace.model.MarketPlaceFormData
import com.norvirex.norvirex.marketplace.model.SubCategoryData
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.norvirex.tournament.AssociationMainActivity
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_add_brand_custom_ad.*
import org.json.JSONException
import java.io.File

class PostBrandAdBannerActivityKt : BaseActivity(), CategoryAdapterKt.ChipSelectListener,
    OnPhotoSelect {

    /**
     * Screen metrics read in setupViews to size the banner preview.
     */
    var displayMetrics: DisplayMetrics? = null
    /**
     * Becomes true once the camera permission is known to be granted; onRequestPermissionsResult
     * uses it to decide whether to call takePicture.
     */
    internal var cameraGranted: Boolean = false
    /**
     * Progress dialog for the two load calls; submitAd shows its own local dialog instead.
     */
    var dialog: Dialog? = null
    /**
     * Category, title and position data from getMarketPlaceBrandAdFormData; it stays null until
     * that call succeeds, and onStop checks it to decide whether the load must run again.
     */
    var marketPlaceFormData: MarketPlaceFormData? = null
    /**
     * Saved ad loaded in edit mode; preselectCategories reads its sub-category id, position and
     * media from it.
     */
    var marketBrandAdModel: MarketBrandAdModel? = null
    var categoryAdapterKt: CategoryAdapterKt? = null
    private var imageCropper: ImageCropper? = null
    private var imageFileSelector: ImageFileSelector? = null
    /**
     * Holds the picked file only while it is being cropped; onCropResult sets it back to null.
     */
    private var croppedFile: File? = null
    /**
     * Request code whose OK result is passed straight back to the caller in onActivityResult.
     */
    private val resultRequestCode = 3
    /**
     * Code for the permission request sent from the dialog; results with any other code go to
     * ImageFileSelector.
     */
    private val permissionRequestCode = 1
    /**
     * -1 means no category is chosen; collectSelectedCategories resets it and rejects any value of
     * 0 or less.
     */
    private var selectedCategoryId: Int? = -1
    /**
     * Comma-joined sub-category ids sent as marketplace_sub_category_id, for example "4,9".
     */
    private var selectedSubCategoryIds: String? = ""
    /**
     * Taken from the intent in edit mode, then replaced by the id that the save call returns.
     */
    private var customAdId: Int? = 0
    private var brandId: Int? = -1
    /**
     * Read from the intent; true loads the saved ad first, locks the position and makes a new
     * banner optional.
     */
    private var isTournamentEdit: Boolean? = false
    /**
     * Set after the first successful save, so any later save sends the returned id as update_id
     * instead of 0.
     */
    private var adSaved: Boolean = false
    /**
     * Set in onStop when the form data has not arrived yet, so that onStart starts the loads
     * again.
     */
    private var loadCancelled = false
    /**
     * Local path of the cropped banner; it stays empty until a crop succeeds, and an empty value
     * skips the upload.
     */
    internal var covorImagePath: String? = ""
    /**
     * setupViews reads the extras and starts the network load, and the image helpers are created
     * before the buttons can open the chooser.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_brand_custom_ad)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.post_ad_banner)
        setupViews()
        setupImageSelectors()
        bindClickListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Up navigation finishes with the slide animation, and the superclass result is still returned
     * for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                Utils.finishActivitySlide(this@PostBrandAdBannerActivityKt)
            }

        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // When nothing is left on the back stack, reopen the home screen
        if (Utils.isLastActivity(this@PostBrandAdBannerActivityKt)) {
            val intent = if ("1" == "0") {
                Intent(this@PostBrandAdBannerActivityKt, NewsFeedActivity::class.java)
            } else {
                Intent(this@PostBrandAdBannerActivityKt, AssociationMainActivity::class.java)
            }
            // Clearing the task leaves the opened screen as the only one in its new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            Utils.activityChangeAnimationSlide(this@PostBrandAdBannerActivityKt, true)
        }
        Utils.finishActivitySlide(this@PostBrandAdBannerActivityKt)
    }

    private fun bindClickListeners() {
        btnAdd.setOnClickListener { view ->
            onAddClick(view)
        }
        btnCancel.setOnClickListener { view ->
            onCancelClick(view)
        }
        btnSelectBanner.setOnClickListener { view ->
            onSelectBannerClick(view)
        }
    }

    private fun onCancelClick(view: View) {
        onBackPressed()
    }

    /**
     * Of the OnPhotoSelect callbacks, only the gallery and camera choices do anything on this
     * screen.
     */
    private fun onSelectBannerClick(view: View) {
        Utils.selectImage(this@PostBrandAdBannerActivityKt, this, false, getString(R.string.add_tournament_banner))
    }

    private fun setupViews() {

        rvCategory.layoutManager = LinearLayoutManager(this@PostBrandAdBannerActivityKt, RecyclerView.VERTICAL, false)
        // When an extra is missing its default stays: ad id 0, brand id -1 and create mode.
        if (intent != null && intent.hasExtra("market_place_brand_ad_id")) {
            customAdId = intent.extras?.getInt("market_place_brand_ad_id",0)
        }
        if (intent != null && intent.hasExtra("is_tournament_edit")) {
            isTournamentEdit = intent.extras?.getBoolean("is_tournament_edit")
        }
        if (intent != null && intent.hasExtra("market_place_brand_id")) {
            brandId = intent.extras?.getInt("market_place_brand_id")
        }
        displayMetrics = resources.displayMetrics
        // Banner height is a quarter of the screen width
        val originalImageHeight =
            displayMetrics?.widthPixels?.times(25)?.div(100) ?: 0
        // Integer maths sets the height, so a 1080 px wide screen gives a 270 px high preview and
        // 1079 px gives 269 px.
        imgBannerImage.layoutParams.height = originalImageHeight
        imgBannerImage.layoutParams.width = displayMetrics!!.widthPixels
        imgBannerImage.scaleType = ImageView.ScaleType.CENTER_CROP

        // Edit mode loads the saved ad first, because preselectCategories needs it once the form
        // data arrives.
        if (isTournamentEdit!!) {
            fetchBrandAdDetails()
        } else {
            fetchFormData()
        }

    }

    private fun fetchBrandAdDetails() {
        // The dialog is kept in the field so the callback and onStart can hide it.
        dialog = Utils.showProgress(this, true)

        val call = NorviRex.apiClient.getMarketPlaceBrandAdDetails(
            Utils.udid(this@PostBrandAdBannerActivityKt),
            NorviRex.getApp().accessToken,
            customAdId!!
        )

        ApiCallManager.enqueue(
            "getMarketPlaceBrandAdDetails",
            call,
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // On error the progress is hidden and a bar is shown; this callback does not
                    // retry.
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        showBottomErrorBar(this@PostBrandAdBannerActivityKt, err.message)
                        return
                    }

                    Logger.d("getMarketPlaceBrandAdDetails $response")

                    val jObj = response!!.jsonObject
                    // Progress is hidden here because fetchFormData opens a new dialog straight
                    // after.
                    Utils.hideProgress(dialog)
                    if (jObj != null)
                        try {
                            marketBrandAdModel = Gson().fromJson(
                                jObj.toString(),
                                MarketBrandAdModel::class.java
                            )
                            // The button reads as an update only once the saved ad has parsed; the
                            // form data is fetched next, and that load ends in
                            // preselectCategories.
                            btnAdd.text = getString(R.string.title_update)
                            fetchFormData()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                }
            }
        )
    }

    private fun fetchFormData() {
        dialog = Utils.showProgress(this, true)

        val call = NorviRex.apiClient.getMarketPlaceBrandAdFormData(
            Utils.udid(this@PostBrandAdBannerActivityKt),
            NorviRex.getApp().accessToken
        )

        ApiCallManager.enqueue(
            "getMarketPlaceBrandAdFormData",
            call,
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // After an error marketPlaceFormData stays null, so the next onStop and
                    // onStart pair loads again.
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("err $err")
                        showBottomErrorBar(this@PostBrandAdBannerActivityKt, err.message)
                        return
                    }
                    Utils.hideProgress(dialog)

                    val jsonData = response?.data as JsonObject
                    Logger.d("getMarketPlaceBrandAdFormData $jsonData")

                    marketPlaceFormData = Gson().fromJson(jsonData.toString(), MarketPlaceFormData::class.java)

                    tvCategoriesTitle.text = marketPlaceFormData?.categoryTitle
                    tvBannerTitle.text = marketPlaceFormData?.bannerAddTitle

                    if (marketPlaceFormData != null) {
                        // The adapter is created only when categories exist; without it
                        // collectSelectedCategories returns false and Add shows the
                        // minimum-selection error.
                        if (marketPlaceFormData?.categoryData != null && marketPlaceFormData?.categoryData!!.isNotEmpty()) {

                            // The adapter receives a limit of 1, and the same number appears in
                            // the limit text here and in chipMaximumLimitExceed.
                            val limit = 1
                            tvCategoryLimit.text = getString(R.string.categories_selection_limit, limit.toString())

                            categoryAdapterKt = CategoryAdapterKt(
                                this@PostBrandAdBannerActivityKt,
                                R.layout.raw_post_category,
                                marketPlaceFormData?.categoryData!!,
                                limit
                            )

                            rvCategory.adapter = categoryAdapterKt

                        }
                    }

                    // In edit mode the position list is not loaded, since preselectCategories
                    // shows only the saved position.
                    if (!marketPlaceFormData?.positions.isNullOrEmpty() && isTournamentEdit!!.not()) {
                        spinnerPosition.items = marketPlaceFormData?.positions!!
                    }

                    // Preselection runs after the adapter exists, so its notifyDataSetChanged
                    // reaches the list.
                    if (isTournamentEdit!!) {
                        preselectCategories()
                    }

                }
            }
        )
    }

    /**
     * Listener callback for a selection past the limit; it warns with the same limit of 1.
     */
    override fun chipMaximumLimitExceed() {
        val limit = 1
        val msg = getString(R.string.categories_selection_limit, limit)
        showBottomWarningBar(this@PostBrandAdBannerActivityKt, msg)
    }

    private fun setupImageSelectors() {
        // This callback uses imageCropper, which is assigned a few lines below; the callback fires
        // only after a pick, when the cropper already exists.
        imageFileSelector = ImageFileSelector(this)
        imageFileSelector?.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(file: String) {
                if (!TextUtils.isEmpty(file)) {
                    croppedFile = File(file)
                    // Each picked or captured image is cropped to an 800 by 800 square output
                    // before it reaches onCropResult.
                    imageCropper?.setOutPut(800, 800)
                    imageCropper?.setOutPutAspect(1, 1)
                    imageCropper?.setScale(true)
                    imageCropper?.cropBannerImageRact(croppedFile)
                } else {
                    showBottomErrorBar(this@PostBrandAdBannerActivityKt, "select image file error")
                }
            }

            override fun onError() {
                showBottomErrorBar(this@PostBrandAdBannerActivityKt, getString(R.string.error_select_file))
            }
        })

        imageCropper = ImageCropper(this)
        // Every crop result, success or failure, goes through onCropResult.
        imageCropper?.setCallback { result, input, output, path ->
            onCropResult(result, input, output, path)
        }
    }

    private fun onCropResult(result: ImageCropper.CropperResult, input: File?, output: File?, path: Uri?) {
        // The source file is dropped whatever the result.
        croppedFile = null
        if (result == ImageCropper.CropperResult.success) {

            // Only a non-empty Uri updates covorImagePath; otherwise the earlier path stays and
            // the preview gets a placeholder background.
            if (path != null && !Utils.isEmptyString(path.toString())) {
                // Keeps the Uri's path, which uploadCoverImage later opens as a File.
                covorImagePath = path.path

                cardBannerImage.visibility = View.VISIBLE
                Utils.setImageFromUri(
                    this@PostBrandAdBannerActivityKt, path, imgBannerImage, true, true
                )
            } else {
                imgBannerImage.setBackgroundResource(R.drawable.ic_placeholder_player)
            }
        } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
            // Only the two illegal-file results show a message; any other failure result passes
            // silently.
            showBottomErrorBar(this@PostBrandAdBannerActivityKt, "input file error")
        } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
            showBottomErrorBar(this@PostBrandAdBannerActivityKt, "output file error")

        }
    }

    /**
     * Below API 23 it returns true without any check. Otherwise it collects each missing
     * permission among storage write, storage read and camera; if any is missing it shows the
     * custom dialog and returns false, and the system request goes out only when the positive
     * button is tapped.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun requestPermissionsIfNeeded(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val externalWritePerm =
                (ContextCompat.checkSelfPermission(
                    this@PostBrandAdBannerActivityKt,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ))
            val externalReadPerm =
                (ContextCompat.checkSelfPermission(
                    this@PostBrandAdBannerActivityKt,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ))
            val cameraPerm =
                (ContextCompat.checkSelfPermission(
                    this@PostBrandAdBannerActivityKt,
                    Manifest.permission.CAMERA
                ))

            val listPermissionsNeeded = ArrayList<String>()
            if (externalWritePerm != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (externalReadPerm != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            if (cameraPerm != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            } else {
                // Recorded here so that a later permission result can still take the picture when
                // only storage was missing.
                cameraGranted = true
            }

            if (!listPermissionsNeeded.isEmpty()) {
                val listener = View.OnClickListener { view ->
                    onPermissionDialogClick(listPermissionsNeeded, view)
                }
                Utils.ShowPermissionAlertCustom(
                    this@PostBrandAdBannerActivityKt,
                    R.drawable.camera_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.camera_permission_msg),
                    getString(R.string.im_ok),
                    getString(R.string.not_now),
                    listener
                )
                return false
            }
        }

        return true
    }


    @TargetApi(Build.VERSION_CODES.M)
    private fun onPermissionDialogClick(listPermissionsNeeded: ArrayList<String>, view: View) {
        // Only the positive button calls requestPermissions; other clicks do nothing here.
        when (view.id) {
            R.id.btnPositive -> requestPermissions(
                listPermissionsNeeded.toTypedArray(),
                permissionRequestCode
            )
        }

    }

    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

        // Each entry is matched by index between permissions and grantResults; only a camera grant
        // changes state.
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty()) {
                permissions.indices.forEach { index ->
                    if (permissions[index] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "storage granted")

                        }
                    } else if (permissions[index] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "READ granted")
                        }
                    } else if (permissions[index] == Manifest.permission.CAMERA) {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "CAMERA granted")
                            cameraGranted = true
                        }
                    }

                }
            }
            // The picture is taken when the camera is granted, even if a storage permission was
            // refused.
            if (cameraGranted) {
                takePicture()
            }
        } else {
            // Results for any other code are passed to the superclass and to ImageFileSelector.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            imageFileSelector?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    /**
     * With the camera already granted it goes straight to takePicture and does not check storage;
     * otherwise requestPermissionsIfNeeded shows the dialog, since the camera is then among the
     * missing permissions.
     */
    internal fun checkCameraPermission() {
        val cameraPerm =
            (ContextCompat.checkSelfPermission(
                this@PostBrandAdBannerActivityKt,
                Manifest.permission.CAMERA
            ))
        if (cameraPerm != PackageManager.PERMISSION_GRANTED) {
            requestPermissionsIfNeeded()
        } else {
            takePicture()
        }
    }

    internal fun takePicture() {
        // The output size is set before every capture, the same as in onGalleryClick.
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.takePhoto(this@PostBrandAdBannerActivityKt)
    }

    private fun onAddClick(view: View) {
        // Categories are checked before the banner, and submitAd runs only when both checks pass.
        if (collectSelectedCategories()) {
            if (validateCoverImage()) {
                submitAd()
            }
        } else {
            showBottomErrorBar(this@PostBrandAdBannerActivityKt, "", getString(R.string.categories_minimum_selection_limit))
        }
    }

    private fun validateCoverImage(): Boolean {
        // In edit mode no new image is required, and saveBrandAd then skips the upload.
        if (Utils.isEmptyString(covorImagePath) && isTournamentEdit!!.not()) {
            showBottomErrorBar(
                this@PostBrandAdBannerActivityKt,
                "",
                getString(R.string.error_cover_validation)
            )
            scrollView.smoothScrollTo(0, 0)
            return false
        }
        return true
    }

    /**
     * Walks the adapter data to the first selected category, takes its id and joins its selected
     * sub-category ids, so sub-categories 4 and 9 give "4,9". The break ignores any later selected
     * category. Returns false when there is no adapter, the id is 0 or less, or no sub-category is
     * selected.
     */
    private fun collectSelectedCategories(): Boolean {
        // Both values are reset so that a previous tap's choice never carries over.
        selectedSubCategoryIds = ""
        selectedCategoryId = -1
        val category = categoryAdapterKt ?: return false
        val totalCategories = category.data.size
        for (index in 0 until totalCategories) {
            val categoryItem = category.data[index] as CategoryData
            if (categoryItem.isSelected!!) {
                selectedCategoryId = categoryItem.categoryMasterId
                for (subCatPos in categoryItem.subCategoryData!!.indices) {
                    val subCategory = categoryItem.subCategoryData!![subCatPos]
                    if (subCategory.isSelected!!) {
                        selectedSubCategoryIds =
                            if (selectedSubCategoryIds.isNullOrBlank()) {
                                subCategory.subCategoryMasterId.toString()
                            } else {
                                selectedSubCategoryIds + "," + subCategory.subCategoryMasterId
                            }
                    }
                }
                break
            }
        }
        if (selectedCategoryId!! <= 0 || selectedSubCategoryIds!!.isEmpty()) {
            return false
        }
        return true

    }


    /**
     * Sends the ad fields as JSON, then passes the returned id to saveBrandAd. brandId is -1 when
     * the intent had no brand id, and the position is the spinner item at its selected index,
     * which in edit mode is the one saved position.
     */
    private fun submitAd() {
        val activity = this@PostBrandAdBannerActivityKt

        val params = JsonObject()
        // 0 creates a new ad. The loaded id, or the id saved earlier on this screen, updates the
        // existing one.
        params.addProperty("update_id", if (isTournamentEdit!! || adSaved) customAdId else 0)
        params.addProperty("marketplace_brand_id", brandId)
        params.addProperty("marketplace_sub_category_id", selectedSubCategoryIds)
        params.addProperty(
            "position",
            spinnerPosition.items[spinnerPosition.selectedIndex]
        )

        Logger.d("addUpdateMarketBrandCustomAd data $params")

        // This dialog is local, so only this callback hides it; neither onStart nor the upload
        // callback does.
        val dialog = Utils.showProgress(this, true)

        val call = NorviRex.apiClient.addUpdateMarketBrandCustomAd(
            Utils.udid(activity),
            NorviRex.getApp().accessToken,
            params
        )

        ApiCallManager.enqueue(
            "addUpdateMarketBrandCustomAd",
            call,
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // A finishing activity skips all UI work, including hiding the dialog.
                    if (activity.isFinishing) {
                        return
                    }

                    Utils.hideProgress(dialog)
                    if (err != null) {
                        Logger.d("addUpdateMarketBrandCustomAd err $err")
                        showBottomErrorBar(activity, "", err.message)
                        return
                    }

                    val jPayload = response?.jsonObject
                    Logger.d("addUpdateOtherServiceProvider Response$jPayload")

                    // The returned id replaces customAdId, and it becomes -1 when the response has
                    // no payload.
                    customAdId = jPayload?.optInt("custom_ad_id") ?: -1
                    // Marked as saved before the upload, so a retry after a failed upload updates
                    // this ad instead of creating another.
                    adSaved = true

                    saveBrandAd(customAdId!!)

                }
            }
        )
    }

    /**
     * With no new banner path the save is complete; otherwise the screen finishes only after the
     * upload succeeds.
     */
    private fun saveBrandAd(customAdId: Int) {
        if (!TextUtils.isEmpty(covorImagePath)) {
            Logger.d("Inside Cover Path$covorImagePath")
            uploadCoverImage(customAdId, covorImagePath!!)
        } else {
            finishWithResult()
        }
    }

    private fun uploadCoverImage(customAdId: Int, coverImagePath: String) {
        val activity = this@PostBrandAdBannerActivityKt

        Logger.d("Profile pic file path: %s", coverImagePath)
        // The cropped file at covorImagePath is sent as a multipart part, and customAdId is passed
        // in the same upload call.
        val fileToUpload = ProgressRequestBody.createMultipartBodyPart(File(coverImagePath), null)

        val call = NorviRex.apiClient.uploadMedia(
            Utils.udid(this@PostBrandAdBannerActivityKt),
            NorviRex.getApp().accessToken,
            fileToUpload,
            null,
            null,
            null,
            null,
            customAdId,
            null,
            null
        )

        ApiCallManager.enqueue(
            "upload_media",
            call,
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

                    // On failure the screen stays open with covorImagePath intact, so tapping Add
                    // again sends the ad as an update and retries the upload.
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        showBottomErrorBar(activity, "", err.message)
                        return
                    }

                    finishWithResult()

                }
            }
        )
    }

    private fun finishWithResult() {
        // RESULT_OK tells the caller that the ad was saved.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Both helpers write their own state into the bundle, which carries it across activity
     * recreation.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageFileSelector?.onSaveInstanceState(outState)
        imageCropper?.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imageFileSelector?.onRestoreInstanceState(savedInstanceState)
        imageCropper?.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * When an action bar exists, the whole title gets the typeface named by
     * font_roboto_slab_regular; without one, the plain title goes to the superclass.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val s = SpannableString(title)
            s.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this@PostBrandAdBannerActivityKt)
        } else
            super.setTitle(title)
    }

    override fun onVideoClick() {
    }

    override fun onMultiPhotoClick() {
    }

    /**
     * Gallery picks use the same 1000 by 1000 output size as camera captures.
     */
    override fun onGalleryClick() {
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.selectImage(this@PostBrandAdBannerActivityKt)
    }


    override fun onCameraClick() {
        checkCameraPermission()
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than OK are dropped, so a cancelled pick or crop leaves the current banner
        // as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == resultRequestCode) {
                // Request code 3 forwards its data to the caller and closes this screen.
                setResult(Activity.RESULT_OK, data)
                finish()

            } else {
                // Every other OK result goes to both helpers in turn.
                imageFileSelector?.onActivityResult(requestCode, resultCode, data)
                imageCropper?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


    /**
     * Runs in edit mode once both the saved ad and the form data have loaded.
     */
    private fun preselectCategories() {

        val categories = marketPlaceFormData?.categoryData!!

        // Iterate through the categories
        for (i in categories.indices) {
            val category = categories[i]

            // Each category starts unselected. A category and its sub-category are marked only
            // when they match the saved ad.
            category.isSelected = false

            // Each category holding the saved sub-category id is marked together with that
            // sub-category; when nothing matches, nothing is selected.
            for (j in category.subCategoryData!!.indices) {
                val subCat = category.subCategoryData!![j]

                val subCatId = subCat.subCategoryMasterId

                if (subCatId == marketBrandAdModel?.marketBrandSubCategoryId) {
                    category.isSelected = true
                    subCat.isSelected = true
                }
            }
        }

        categoryAdapterKt?.notifyDataSetChanged()

        val list = ArrayList<Int>()
        // The spinner gets only the saved position, or 0 when the model has none, and is disabled
        // so the update keeps that position.
        val position = marketBrandAdModel?.marketBrandAdPosition ?: 0
        list.add(position)
        spinnerPosition.items = list
        spinnerPosition.isEnabled = false

        val media = marketBrandAdModel?.marketBrandAdMedia
        // When the ad has no saved media, the preview shows a placeholder icon.
        if (media.isNullOrBlank()) {
            imgBannerImage.setImageResource(R.drawable.ic_job_filled_gray)
        } else {
            cardBannerImage.visibility = View.VISIBLE
            Utils.setImageFromUrl(
                this,
                marketBrandAdModel?.marketBrandAdMedia,
                imgBannerImage,
                true,
                true,
                -1,
                false,
                null,
                "",
                "market_brand_ad/"
            )
        }

    }

    /**
     * Chip changes need no handling here; the selection is read from the adapter data when Add is
     * tapped.
     */
    override fun onChipDeselected(subCategory: SubCategoryData?) {
    }

    override fun onChipSelect(subCategory: SubCategoryData?) {
    }

    /**
     * A load that was cancelled when the screen stopped runs again.
     */
    override fun onStart() {
        super.onStart()
        if (loadCancelled) {
            loadCancelled = false
            // The leftover dialog is hidden before reloading; once the ad details are loaded, only
            // the form data is fetched again.
            Utils.hideProgress(dialog)
            if (isTournamentEdit!! && marketBrandAdModel == null) {
                fetchBrandAdDetails()
            } else {
                fetchFormData()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // A load counts as cancelled only if the form data has not arrived, and the cancel tags
        // match the names given to enqueue.
        loadCancelled = marketPlaceFormData == null
        ApiCallManager.cancelCall("getMarketPlaceBrandAdFormData")
        ApiCallManager.cancelCall("getMarketPlaceBrandAdDetails")
    }
}
