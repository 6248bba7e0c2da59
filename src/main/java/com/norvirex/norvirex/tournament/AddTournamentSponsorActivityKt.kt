/*
 * Builds and submits a tournament sponsor: it loads the sponsor category list and note texts from
 * the server, lets the user pick a category, type a tag line and website, choose a logo from the
 * gallery or camera (cropped to a circle), and pick the text and background colors on a live
 * banner card. Submitting first posts the sponsor fields as JSON, then uploads the logo, then
 * uploads a bitmap rendered from the banner card, and only after that last upload sets RESULT_OK
 * and finishes. sponsorCategoryId is written by the spinner and the autocomplete field and cleared
 * by typing in that field. logoImagePath is filled by the cropper and is what both validation and
 * the upload chain read. The single dialog field holds the progress indicator that is shared
 * across these chained network calls.
 */
package com.norvirex.norvirex.tournament

import android.Manifest
import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.URLUtil
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.SponsorCategory
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.github.gzuliyujiang.colorpicker.ColorGradientView
import com.github.gzuliyujiang.colorpicker.OnColorChangedListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_add_tournament_sponsor.*

import okhttp3.internal.toHexString

/**
 * Implements OnPhotoSelect so the chooser started by Utils.selectImage can call back into
 * onGalleryClick or onCameraClick.
 */
class AddTournamentSponsorActivityKt : BaseActivity(), OnPhotoSelect {

    private var imageFileSelector: ImageFileSelector? = null
    private var selectedImageFile: File? = null
    /**
     * Becomes true when the camera permission is found granted or is granted in the permission
     * result, and stays true for the rest of this instance.
     */
    internal var cameraGranted = false
    /**
     * When true, validateInput lets a sponsor through without a newly picked logo.
     */
    internal var isEditFlow = false
    private var imageCropper: ImageCropper? = null
    /**
     * Stays 0 unless the launching intent carries "tournament_id", which is also the only case in
     * which the form data is loaded.
     */
    internal var tournamentId = 0
    /**
     * 0 means no category is chosen, and validateInput rejects any value at or below 0.
     */
    internal var sponsorCategoryId = 0
    /**
     * One progress dialog shared by the form-data load, the submit chain and DeletePhotoCallback,
     * which all hide it through this field.
     */
    internal var dialog: Dialog? = null
    /**
     * Snapshot of the banner card, taken just before the preview dialog is shown.
     */
    var bannerBitmap: Bitmap? = null
    /**
     * Chooses the target of the color picker: true recolors the category and tag line text, false
     * recolors the card background.
     */
    internal var isTextColorOrBackground = true
    /**
     * Local path of the cropped logo, or empty until a crop succeeds.
     */
    internal var logoImagePath: String? = ""
    /**
     * Parsed categories in server order, one slot behind the adapter's names because the adapter
     * has a prompt entry at index 0.
     */
    internal var sponsorCategories = ArrayList<SponsorCategory>()

    companion object {
        // Only requests made with this code are handled in onRequestPermissionsResult, and results
        // with any other code go to the image selector.
        private const val permissionRequestCode = 1
        private const val pickImageRequestCode = 3
        private const val cropRequestCode = 5
    }

    /**
     * initData runs before the listeners are attached, so the category adapters may still be empty
     * at that point, and setupColorPickers seeds the pickers from the text colors the layout
     * starts with.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_tournament_sponsor)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        initData()
        setupImagePickers()
        setupColorPickers()
        setupListeners()
    }

    private fun setupListeners() {
        ivSponsorLogo?.setOnClickListener {
            selectImage(getString(R.string.add_tournament_banner))
        }

        btnAdd.setOnClickListener {
            if (validateInput()) {
                submitSponsor()
            }
        }

        // Position 0 is the "select category" prompt, so it hides the banner preview and clears
        // the category.
        spinnerSponsorCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // For example, position 2 shows the second real category and reads
                // sponsorCategories[1].
                if (position > 0) {
                    rtlBannerPreview.visibility = View.VISIBLE
                    tvSponsorCategory.text = spinnerSponsorCategory.selectedItem.toString()
                    Logger.d("category --- " + spinnerSponsorCategory.selectedItem)
                    sponsorCategoryId = sponsorCategories[position - 1].sponsorCategoryId!!
                } else {
                    rtlBannerPreview.visibility = View.GONE
                    sponsorCategoryId = 0
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }

        // Copies each edit of the tag line into the banner preview.
        etTagLine.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                tvSponsorTagLine.text = etTagLine.text
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        // Any typing in the autocomplete field drops the chosen category, so validation fails
        // until a suggestion is picked again or a spinner entry is chosen.
        etCategory.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                sponsorCategoryId = 0
            }
        })

        // Switches the picker to text color. The tag line color is applied second, so it is the
        // one the picker ends up showing.
        tvTextColor.setOnClickListener {
            isTextColorOrBackground = true
            tvSponsorCategory?.let {
                colorGradientView.setColor(it.currentTextColor)
            }
            tvSponsorTagLine?.let {
                colorGradientView.setColor(it.currentTextColor)
            }

            if (rtlColorPicker.visibility == View.GONE) {
                Utils.expand(rtlColorPicker)
            }
            // This waits 700 ms and scrollToViewDelayed waits another 300 ms, so the scroll starts
            // about one second after the tap, once the expanded panel has a position to scroll to.
            Handler().postDelayed({
                scrollToViewDelayed(rtlColorPicker)
            }, 700)
            tvColorPickerTitle.text = getString(R.string.select_text_color)
        }

        // Switches the picker to background color and seeds it with the card's current default
        // background color. If the card has none, the picker keeps its previous color.
        tvBackgroundColor.setOnClickListener {
            isTextColorOrBackground = false
            cardBannerImage?.let {
                it.cardBackgroundColor?.defaultColor?.let { it1 -> colorGradientView.setColor(it1) }
            }
            if (rtlColorPicker.visibility == View.GONE) {
                Utils.expand(rtlColorPicker)
            }
            Handler().postDelayed({
                scrollToViewDelayed(rtlColorPicker)
            }, 700)
            tvColorPickerTitle.text = getString(R.string.select_background)
        }

        val onTouchListener = View.OnTouchListener { view, event ->

            when (event.action) {
                MotionEvent.ACTION_DOWN -> // Disallow ScrollView to intercept touch events.
                    view.parent.requestDisallowInterceptTouchEvent(true)

                MotionEvent.ACTION_UP ->                     // Allow ScrollView to intercept touch events.
                    view.parent.requestDisallowInterceptTouchEvent(false)
            }

            // Let the view handle the event itself.
            view.onTouchEvent(event)
            true
        }
        // Only collapses the panel. Colors already picked stay on the banner.
        btnClose.setOnClickListener {
            if (rtlColorPicker.visibility == View.VISIBLE) {
                Utils.collapse(rtlColorPicker)
            }
        }

        // Renders the card into bannerBitmap before the preview dialog fragment is shown.
        tvPreview.setOnClickListener {
            if (cardBannerImage != null)
                bannerBitmap = captureBannerBitmap()
            val dialogFragment = AddSponsorPreviewBannerFragmentKt.newInstance()
            dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
            dialogFragment.isCancelable = true
            val fm = supportFragmentManager
            dialogFragment.show(fm, "fragment_alert")
        }
    }

    /**
     * One listener serves both the hue panel and the brightness bar, and it sends every change to
     * whichever target isTextColorOrBackground selects.
     */
    private fun setupColorPickers() {
        val listener = object : OnColorChangedListener {
            override fun onColorChanged(p0: ColorGradientView?, p1: Int) {
                // Only a change on the main panel is pushed into the brightness bar, so the
                // brightness bar shades the hue that was just chosen and does not feed back into
                // the panel.
                if (p0?.id == R.id.colorGradientView) {
                    Logger.d("color --- pannel " + tvSponsorCategory?.currentTextColor?.let { it1 ->
                        it1.toHexString()
                    })
                    brightnessGradientView.setColor(p1)
                }
                if (isTextColorOrBackground) {
                    tvSponsorCategory?.setTextColor(p1)
                    tvSponsorTagLine?.setTextColor(p1)
                    Logger.d("color --- " + tvSponsorCategory?.currentTextColor?.let { it1 ->
                        it1.toHexString()
                    })
                } else {
                    // Sets the card background that submitSponsor later reads as background_color.
                    cardBannerImage.setCardBackgroundColor(p1)
                    Logger.d("color --- " + cardBannerImage?.cardBackgroundColor?.defaultColor?.let { it1 ->
                        it1.toHexString()
                    })
                }
            }

        }

        //Bottom color panel
        colorGradientView.apply {
            setPointerDrawable(android.R.drawable.ic_menu_compass)
            tvSponsorCategory?.let {
                colorGradientView.setColor(it.currentTextColor)
            }
            tvSponsorTagLine?.let {
                colorGradientView.setColor(it.currentTextColor)
            }
            setOnColorChangedListener(listener)
        }
        tvSponsorCategory?.let {
            brightnessGradientView.apply {
                setColor(it.currentTextColor)
            }
        }
        tvSponsorTagLine?.let {
            brightnessGradientView.apply {
                setColor(it.currentTextColor)
            }
        }
        brightnessGradientView.setOnColorChangedListener(listener)
    }

    /**
     * The banner preview starts hidden and appears once a category is chosen.
     */
    private fun initData() {
        setTitle(getString(R.string.add_sponsor))
        if (intent.hasExtra("tournament_id")) {
            tournamentId = intent.getIntExtra("tournament_id", 0)
            loadSponsorFormData()
        }
        rtlBannerPreview.visibility = View.GONE
    }

    /**
     * Opens the shared gallery/camera chooser, whose choice returns through the OnPhotoSelect
     * callbacks.
     */
    fun selectImage(title: String) {
        Utils.selectImage(
            this, this,
            false, title
        )
    }

    /**
     * The picked image is limited to 1000 by 1000 before it reaches the cropper.
     */
    override fun onGalleryClick() {
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.selectImage(this)
    }

    override fun onCameraClick() {
        checkCameraPermission()
    }

    override fun onVideoClick() {

    }

    override fun onMultiPhotoClick() {
    }

    /**
     * The selector's success callback hands the file straight to the cropper, so a pick always
     * leads to a crop step and never sets the logo directly.
     */
    private fun setupImagePickers() {
        imageFileSelector = ImageFileSelector(this)
        if (imageFileSelector != null) {
            imageFileSelector!!.setCallback(object : ImageFileSelector.Callback {
                override fun onSuccess(file: String?) {
                    if (!TextUtils.isEmpty(file)) {
                        selectedImageFile = File(file)
                        imageCropper?.setOutPut(800, 800)
                        imageCropper?.setOutPutAspect(1, 1)
                        imageCropper?.setScale(true)
                        // The crop is requested at 800 by 800, square and scaled, and cut to a
                        // circle.
                        imageCropper?.cropImageCircle(selectedImageFile)
                    } else {
                        showBottomErrorBar("select image file error")
                    }

                }

                override fun onError() {
                    showBottomErrorBar(getString(R.string.error_select_file))
                }
            })
        }

        imageCropper = ImageCropper(this)
        if (imageCropper != null) {
            // A successful crop with a non-empty output URI stores its path as the logo and shows
            // it in both the form and the banner card. Other results only show an error bar.
            imageCropper!!.setCallback(ImageCropper.Callback { success, message, file, output ->
                selectedImageFile = null

                if (success == ImageCropper.CropperResult.success) {
                    if (output != null && !Utils.isEmptyString(output.toString())) {
                        logoImagePath = output.path
                        ivSponsorLogo.visibility = View.VISIBLE
                        Utils.setImageFromUri(this, output, ivSponsorLogo, true, true)
                        Utils.setImageFromUri(this, output, tvSponsorLogoForBanner, true, true)
                    }
                } else if (success == ImageCropper.CropperResult.error_illegal_input_file) {
                    showBottomErrorBar("input file error")
                } else if (success == ImageCropper.CropperResult.error_illegal_out_file) {
                    showBottomErrorBar("output file error")
                }
            })
        }
    }

    /**
     * Uses the same 1000 by 1000 limit as the gallery path.
     */
    internal fun takePicture() {
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.takePhoto(this)
    }

    /**
     * The whole title is styled with the Roboto Slab span. Without an action bar, the plain title
     * goes to the default handler.
     */
    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val s = SpannableString(title)
            s.setSpan(
                TypefaceSpan(
                    this, getString(R.string.font_roboto_slab_regular)
                ), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar?.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this)

        } else {
            super.setTitle(title)
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * If the camera is already allowed, the photo is taken at once. Otherwise the permission flow
     * runs, and onRequestPermissionsResult takes the picture.
     */
    internal fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            checkAndRequestPermissions()
        } else {
            takePicture()
        }
    }

    /**
     * Collects whichever of write storage, read storage and camera are not yet granted and asks
     * for all of them in one request. On API levels below 23 it returns true without asking.
     */
    private fun checkAndRequestPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val wExtPer = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val rExtPer = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val cPer = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

            val listPermissionsNeeded = ArrayList<String>()
            if (wExtPer != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (rExtPer != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (cPer != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            } else {
                cameraGranted = true
            }

            // The system request only starts when the user taps the positive button of the custom
            // alert. Any other button leaves the permissions as they are.
            if (!listPermissionsNeeded.isEmpty()) {
                val buttonClickListener = View.OnClickListener {
                    when (it.id) {
                        R.id.btnPositive -> {
                            requestPermissions(
                                listPermissionsNeeded.toTypedArray(),
                                permissionRequestCode
                            )

                        }
                    }
                }
                Utils.ShowPermissionAlertCustom(
                    this,
                    R.drawable.camera_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.camera_permission_msg),
                    getString(R.string.im_ok),
                    getString(R.string.not_now),
                    buttonClickListener
                )
                // False means a request is pending or was declined in the alert.
                return false
            }
        }
        return true
    }

    /**
     * Walks the parallel permissions and grantResults arrays by index, so each result is matched
     * to its own permission name.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty()) {
                for (idx in permissions.indices) {
                    if (permissions[idx] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        if (grantResults[idx] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "storage granted")
                        }
                    } else if (permissions[idx] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if (grantResults[idx] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "READ granted")
                        }
                    } else if (permissions[idx] == Manifest.permission.CAMERA) {
                        if (grantResults[idx] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "CAMERA granted")
                            cameraGranted = true
                        }
                    }
                }
            }

            // Takes the picture if the camera was granted in this result or at any earlier check.
            if (cameraGranted) {
                takePicture()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (imageFileSelector != null) {
                imageFileSelector!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * The selector and cropper keep their own pending state in the bundle so that a pick or crop
     * can still finish after the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (imageFileSelector != null)
            imageFileSelector!!.onSaveInstanceState(outState)

        if (imageCropper != null)
            imageCropper!!.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (imageFileSelector != null)
            imageFileSelector!!.onRestoreInstanceState(savedInstanceState)

        if (imageCropper != null)
            imageCropper!!.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Only OK results are forwarded, and both the selector and the cropper receive each one. A
     * cancelled pick or crop reaches neither.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (imageFileSelector != null)
                imageFileSelector!!.onActivityResult(requestCode, resultCode, data)

            if (imageCropper != null)
                imageCropper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back, and the toolbar home button through onOptionsItemSelected, always ask for confirmation
     * first.
     */
    override fun onBackPressed() {
        showBackConfirmation()
    }

    private fun showBackConfirmation() {
        val buttonClickListener = View.OnClickListener {
            when (it.id) {
                // Only the action button leaves the screen, with a slide transition.
                R.id.btnAction -> {
                    Utils.finishActivitySlide(this)
                }
            }
        }
        Utils.showAlertNew(
            this,
            getString(R.string.go_back),
            getString(com.norvirex.norvirex.R.string.alert_msg_confirmed_back),
            "",
            true,
            1,
            getString(R.string.btn_yes),
            getString(R.string.btn_no),
            buttonClickListener, false
        )
    }

    /**
     * The checks run in a fixed order: category, then logo (skipped in the edit flow), then
     * website, and only the first failure is shown.
     */
    private fun validateInput(): Boolean {
        if (sponsorCategoryId <= 0) {
            val message = getString(R.string.error_sponsor_category)
            showBottomErrorBar("", message)
            return false
        }

        if (Utils.isEmptyString(logoImagePath) && !isEditFlow) {
            val message = getString(R.string.error_logo_validation)
            showBottomErrorBar("", message)
            return false
        }

        val url = etWebsite.text.toString()
        // An empty website is allowed. A non-empty one passes if either Utils.isValidUrl or
        // URLUtil.isValidUrl accepts it.
        if (url.isNotEmpty() && (!Utils.isValidUrl(url) && !URLUtil.isValidUrl(url))) {
            val message = getString(R.string.error_valid_url)
            showBottomErrorBar("", message)
            return false
        }
        return true
    }

    /**
     * Starts the chain that creates the sponsor, uploads the logo and then uploads the banner. The
     * progress dialog opened here stays up across those calls.
     */
    private fun submitSponsor() {
        val reqJsonObject = JsonObject().apply {
            addProperty("tournament_id", tournamentId)
            addProperty("sponsor_category", sponsorCategoryId)
            addProperty("tag_line", etTagLine.text.toString())
            addProperty("website", etWebsite.text.toString())
            // Android colors are ARGB ints, so the hex string has alpha first. For example, opaque
            // black is sent as "#ff000000".
            addProperty("text_color", "#" + tvSponsorCategory?.currentTextColor?.let { it1 -> it1.toHexString() })
            addProperty("background_color", "#" + cardBannerImage?.cardBackgroundColor?.defaultColor?.let { it1 -> it1.toHexString() })
        }
        Logger.d("request $reqJsonObject")
        dialog = Utils.showProgress(this, true)
        val addSponsor = NorviRex.apiClient.addUpdateTournamentSponsor(Utils.udid(this), NorviRex.getApp().accessToken, reqJsonObject)
        ApiCallManager.enqueue("addUpdateTournamentSponsor", addSponsor, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                if (error != null) {
                    showBottomErrorBar("", error.message)
                    Utils.hideProgress(dialog)
                    return
                }
                val response = baseResponse?.jsonObject
                Logger.d("addUpdateTournamentSponsor Response$response")
                // optInt gives 0 when "sponsor_id" is missing, and -1 is used only when there is
                // no response object at all.
                val id = response?.optInt("sponsor_id") ?: -1
                if (!TextUtils.isEmpty(logoImagePath)) {
                    //Upload logo/banner
                    uploadLogo(id, logoImagePath!!,"sponsor")
                }
            }

        })

    }

    /**
     * Sends one file as multipart with a module tag. The "sponsor" upload starts the "adsponsor"
     * upload, and the "adsponsor" upload ends the flow.
     */
    private fun uploadLogo(sponsorId: Int, path: String, module: String) {
        Logger.d("Profile pic file path: %s", path)
        val media = ProgressRequestBody.createMultipartBodyPart(File(path), null)
        val type = ProgressRequestBody.createMultipartBodyPartString(module)

        ApiCallManager.enqueue("upload_media",
                NorviRex.apiClient.uploadMedia(Utils.udid(this), NorviRex.getApp().accessToken, media, type, null, null,
                    null, null, tournamentId, sponsorId), object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                    if (error != null) {
                        Utils.hideProgress(dialog)
                        showBottomErrorBar("", error.message)
                        return
                    }

                    // After the logo upload, the banner card is rendered to a file and uploaded
                    // under the same sponsor id, with the module set to "adsponsor".
                    if (module.equals("sponsor",true)) {
                        // The current time in milliseconds is added to the file name, so each
                        // submit writes a new file.
                        val bannerUrl = Utils.bitmapToFile(this@AddTournamentSponsorActivityKt, captureBannerBitmap(),"adsponsor"+System.currentTimeMillis())
                        if (bannerUrl.exists()) {
                            uploadLogo(sponsorId, bannerUrl.path, "adsponsor")
                        }
                    } else {
                        // An analytics failure is only printed and does not stop the screen from
                        // finishing.
                        try {
                            FirebaseHelper.getInstance(this@AddTournamentSponsorActivityKt)
                                .logEvent("added_sponsor_to_draft")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Utils.hideProgress(dialog)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

            })
    }

    /**
     * Animates the scroll view to the view's top over 500 ms, after a 300 ms delay.
     */
    private fun scrollToViewDelayed(view: View) {
        val handler = Handler()
        handler.postDelayed({
            val animator = ViewPropertyObjectAnimator
                .animate(scrollView)
                .scrollY(view.top)
                .get()

            val animatorSet = AnimatorSet()
            animatorSet.play(animator)
            animatorSet.duration = 500
            animatorSet.start()
        }, 300)
    }

    /**
     * Fills the note texts and the category choices. An error only hides the progress indicator
     * and is logged.
     */
    private fun loadSponsorFormData() {
        dialog = Utils.showProgress(this, true)
        val sponsorFormData = NorviRex.apiClient.getTournamentSponsorFormData(Utils.udid(this), NorviRex.getApp().accessToken)

        ApiCallManager.enqueue("getTournamentSponsorFormData", sponsorFormData, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (error != null) {
                    Logger.d("getTournamentSponsorFormData $error")
                    return
                } else {
                    Logger.d("getTournamentSponsorFormData $baseResponse")
                    val response = baseResponse?.jsonObject
                    // The screen note and its description are joined with one space.
                    tvSponsorPromotionNote.text = response?.optString("add_sponsor_screen_note") + " " + response?.optString(
                            "add_sponsor_screen_description"
                        )

                    tvWebSiteNote.text = response?.optString("add_sponsor_website_note")

                    val gson = Gson()
                    val sponsorCategoryJsonArray = response?.optJSONArray("sponsor_category_data")
                    // With a missing or empty array, neither adapter is set, so no category can be
                    // chosen and validation keeps rejecting the form.
                    if (sponsorCategoryJsonArray != null && sponsorCategoryJsonArray.length() > 0) {
                        // For 3 categories the array has 4 slots: index 0 holds the prompt and
                        // indexes 1 to 3 hold the names in server order.
                        val sponsorCategoryName = arrayOfNulls<String>(sponsorCategoryJsonArray.length() + 1)
                        sponsorCategoryName[0] = getString(R.string.select_sponsor_category)
                        for (index in 0 until sponsorCategoryJsonArray.length()) {
                            val sponsorCategory = gson.fromJson(
                                sponsorCategoryJsonArray.optJSONObject(index).toString(),
                                SponsorCategory::class.java
                            )
                            sponsorCategoryName[index + 1] = sponsorCategory.name
                            sponsorCategories.add(sponsorCategory)
                        }

                        val categoryAdapter =
                            ArrayAdapter(this@AddTournamentSponsorActivityKt, R.layout.raw_autocomplete_city_item, sponsorCategoryName)
                        // Suggestions appear after two typed characters. The spinner and the
                        // autocomplete field share one adapter.
                        etCategory.setThreshold(2)
                        etCategory.setAdapter(categoryAdapter)
                        spinnerSponsorCategory.setAdapter(categoryAdapter)
                        // The picked suggestion is matched to the categories by name, ignoring
                        // case. The loop does not stop at a match, so with duplicate names the
                        // last match sets the id.
                        etCategory.onItemClickListener =
                            AdapterView.OnItemClickListener { parent, view, position, id ->
                                for (category in sponsorCategories) {
                                    if (categoryAdapter.getItem(position)!!.equals(category.name, true)) {
                                        sponsorCategoryId = category.sponsorCategoryId!!
                                        rtlBannerPreview.visibility = View.VISIBLE
                                        tvSponsorCategory.text = etCategory.text.toString()
                                        Logger.d("category --- " + etCategory.text)
                                    }
                                }
                            }
                    }
                }
            }
        })
    }

    /**
     * Draws the card at its current laid-out size into an ARGB_8888 bitmap, so the capture
     * includes the chosen colors, logo and texts.
     */
    private fun captureBannerBitmap(): Bitmap {
        val returnedBitmap = Bitmap.createBitmap(cardBannerImage.width, cardBannerImage.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        cardBannerImage.draw(canvas)
        return returnedBitmap
    }
}
