/*
 * Lets a user register a live stream provider through a form, or edit one when started with a
 * positive ecosystemId extra. The form holds company details, city, contact number, links, a
 * rich-text about section, a logo and a cover image. onCreate wires the views and image pickers,
 * loads cities from the local database, and in update mode fetches the existing details. If there
 * are no cities it starts a metadata sync and waits on SyncReceiver. Images come either from the
 * device, through ImageFileSelector and a square crop by ImageCropper, or from
 * SelectTournamentGalleryKt through onActivityResult, and their paths are kept in logoImagePath
 * and covorImagePath. On save, validateForm stops at the first failing field; saveProvider posts
 * the JSON, then uploads the logo and then the cover against the returned id before showing the
 * success alert.
 */
package com.norvirex.norvirex.booking

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.URLUtil
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.AutoCompleteTextView
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.EditText
import com.norvirex.android.view.RichEditor
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.MetaDataIntentService
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.City
import com.norvirex.norvirex.model.Ground
import com.norvirex.norvirex.model.StreamProviderModel
import com.norvirex.norvirex.tournament.SelectTournamentGalleryKt
import com.norvirex.norvirex.tournament.TextEditorActivity
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import java.io.File
import java.util.Date
import org.json.JSONObject

/**
 * Implements OnPhotoSelect, but only onGalleryClick does work: it opens the device image picker.
 */
class AddLiveStreamProviderActivityKt : BaseActivity(), OnPhotoSelect {
    /**
     * Holds the progress dialog shown most recently. The city sync, the detail fetch and the save
     * chain all share it, and each replaces it when it starts.
     */
    internal var dialog: Dialog? = null
    /**
     * Non-null only while registered for the metadata sync broadcast.
     */
    internal var receiver: SyncReceiver? = null

    /**
     * Read from the extra_is_active extra in update mode and sent with the details request.
     * Together with isPublished it picks the success message, and it stays 0 for a new provider.
     */
    private var isActive: Int = 0

    /**
     * Read from extra_is_published; only the pair isPublished == 1 and isActive == 1 selects the
     * published success text.
     */
    internal var isPublished: Int = 0

    private var imageFileSelector: ImageFileSelector? = null
    /**
     * The device file returned by the selector. It is handed to the cropper and cleared once the
     * cropper reports back.
     */
    private var imageFile: File? = null
    /**
     * Set when the camera permission is found or granted; onRequestPermissionsResult takes a
     * picture whenever it is true.
     */
    internal var cameraGranted: Boolean = false
    /**
     * Becomes true only after provider details load; from then on validateForm no longer requires
     * a newly picked logo or cover.
     */
    internal var isUpdateTournament: Boolean = false
    /**
     * 0 means no city is resolved. It is set from fetched details or a picked suggestion and reset
     * to 0 on every edit of the city text. saveProvider resolves it again from the typed name.
     */
    private var cityId: Int = 0

    private var imageCropper: ImageCropper? = null
    /**
     * Tells the shared pickers which slot the next image fills: true for the logo, false for the
     * cover. Each click handler sets it before opening a picker. It is saved across recreation so
     * a result arriving after a restart still goes to the right slot.
     */
    private var isLogoSelection = false
    /**
     * 0 for a new provider and sent as update_id; in update mode it holds the ecosystemId extra.
     * It is replaced by the id returned from the save request before the images upload.
     */
    internal var providerId = 0
    internal var position: Int = 0
    /**
     * Both start true so a new provider uploads any chosen image. Update mode sets both false, so
     * only images picked again in this session are uploaded.
     */
    internal var isLogoUpdated = true
    internal var isCoverUpdated = true
    internal var grounds = ArrayList<Ground>()
    /**
     * Local paths of the chosen images, empty until one is picked; uploadPendingImages and
     * validateForm read them.
     */
    internal var logoImagePath: String? = ""
    internal var covorImagePath: String? = ""

    internal var startdate: Date? = Date()
    internal var endDate: Date? = Date()
    /**
     * Filled by loadCities and searched by saveProvider and by the suggestion click listener.
     */
    internal var cities: ArrayList<City> = ArrayList()
    /**
     * Default character limits for the contact number, replaced in setupViews by the user's
     * country limits when that country is found. With both at 10, only a 10-character number
     * passes validateForm.
     */
    private var mobileMaxLength = 10
    private var mobileMinLength = 10

    companion object {
        /**
         * Request codes. onActivityResult routes 3 and 5 itself and hands every other code to the
         * selector and the cropper; onRequestPermissionsResult handles 1 itself.
         */
        val REQUEST_PERMISSIONS = 1
        val REQUEST_GALLERY = 3
        val REQUEST_EDITOR = 5
    }

    @TargetApi(21)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_live_stream_provider)
        // Assigning title goes through the setTitle override below, which applies the typeface
        // span.
        title = getString(R.string.register_live_stream_provider)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        setupViews()
        setupImagePickers()
        loadCities()
        // Runs last so the form views and the city list are set up before fetched values are
        // written into them.
        initUpdateMode()
    }

    /**
     * Configures the about editor, the four image click targets, guest visibility, contact number
     * defaults and the save button. The logo circle sets isLogoSelection to true. The cover
     * placeholder, the cover image and the gallery icon all set it to false, so every cover target
     * feeds the same slot.
     */
    fun setupViews() {
        findViewById<RichEditor>(R.id.edtAbout)?.setPadding(10, 8, 10, 10)
        findViewById<RichEditor>(R.id.edtAbout)?.setPlaceholder(getString(R.string.about_live_steam_provider))
        findViewById<RichEditor>(R.id.edtAbout)?.setEditorHeight(100)
        // Typing is off here. A decoration change on the editor opens TextEditorActivity instead,
        // and onActivityResult writes its result back.
        findViewById<RichEditor>(R.id.edtAbout)?.setInputEnabled(false)
        findViewById<RichEditor>(R.id.edtAbout)
            ?.setOnDecorationChangeListener { _, _ ->
                Logger.e("onStateChangeListener ")
                openDescriptionEditor()
            }

        findViewById<CircleImageView>(R.id.imgCircleIcon)?.setOnClickListener {
            isLogoSelection = true
            selectImage(getString(R.string.add_tournament_banner))
        }

        findViewById<LinearLayout>(R.id.llCover)?.setOnClickListener {
            isLogoSelection = false
            selectImage(getString(R.string.add_tournament_banner))
        }

        findViewById<ImageView>(R.id.imgVProfilePicture)?.setOnClickListener {
            isLogoSelection = false
            selectImage(getString(R.string.add_tournament_banner))
        }

        findViewById<RelativeLayout>(R.id.layGalleryIconCover)?.setOnClickListener {
            isLogoSelection = false
            selectImage(getString(R.string.add_tournament_banner))
        }

        // Guests get neither the form nor the save button.
        if (NorviRex.app.isGuestUser) {
            findViewById<NestedScrollView>(R.id.tournamentScrollView)?.visibility = View.GONE
            findViewById<com.norvirex.android.view.Button>(R.id.btnSave)?.visibility = View.GONE
        } else {
            val user = NorviRex.app.currentUser
            findViewById<EditText>(R.id.etContactPersonName)?.setText(user?.name)
            findViewById<EditText>(R.id.etProviderNumber)?.setText(user.mobile)
            // The length filter refuses typing beyond mobileMaxLength, while the minimum is only
            // checked in validateForm. For a country with a maximum of 12, a 13th character is
            // refused.
            val filterArray = arrayOfNulls<InputFilter>(1)
            var cCode =
                NorviRex.app.database.getCountryFromId(user.countryId)

            // Without a country record the defaults of 10 and 10 stay in force.
            if (cCode != null) {
                mobileMaxLength = cCode.mobileMaxLength.toInt()
                mobileMinLength = cCode.mobileMinLength.toInt()
            }
            filterArray[0] = InputFilter.LengthFilter(mobileMaxLength)
            findViewById<EditText>(R.id.etProviderNumber)?.filters = filterArray
            findViewById<NestedScrollView>(R.id.tournamentScrollView)?.visibility = View.VISIBLE
            findViewById<com.norvirex.android.view.Button>(R.id.btnSave)?.visibility = View.VISIBLE
        }

        // validateForm returns at the first failing field, so saveProvider runs only when every
        // check passes.
        findViewById<com.norvirex.android.view.Button>(R.id.btnSave).setOnClickListener {
            if (validateForm()) {
                saveProvider()
            }
        }
    }

    /**
     * Check camera permission
     */
    internal fun checkCameraPermission() {
        // With camera access already granted, the photo is taken at once. Otherwise
        // checkPermissions asks for what is missing, and onRequestPermissionsResult takes the
        // picture once the camera is granted.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkPermissions()
        } else {
            takePicture()
        }
    }

    /**
     * Returns true below API 23 or when nothing is missing. Otherwise it collects each missing
     * storage and camera permission, shows an explanation alert and returns false. The system
     * request is made only when the alert's positive button is pressed, and its result arrives
     * under REQUEST_PERMISSIONS.
     */
    fun checkPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            val writePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val readPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val cameraPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            val permissions = ArrayList<String>()
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA)
            } else {
                // Recorded so that a later grant of only the storage permissions still leads to
                // takePicture.
                cameraGranted = true
            }
            if (permissions.isNotEmpty()) {
                Utils.ShowPermissionAlertCustom(
                    this,
                    R.drawable.camera_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.camera_permission_msg),
                    getString(R.string.im_ok),
                    getString(R.string.not_now),
                    View.OnClickListener {
                        when (it.id) {
                            com.norvirex.stpl.R.id.btnPositive -> requestPermissions(permissions.toTypedArray(), REQUEST_PERMISSIONS)
                        }
                    })
                return false
            }
        }
        return true
    }

    /**
     * Initialize update mode from intent extras and fetch the provider details
     */
    fun initUpdateMode() {
        // A missing extra and a value of 0 both mean create mode.
        if (intent.hasExtra("ecosystemId") && intent.getIntExtra("ecosystemId", 0) > 0) {
            providerId = intent.getIntExtra("ecosystemId", 0)
            isPublished = intent.getIntExtra("extra_is_published", 0)
            isActive= intent.getIntExtra("extra_is_active", 0)

            title = getString(R.string.update_live_stream_provider)
            findViewById<com.norvirex.android.view.Button>(R.id.btnSave)?.text =
                getString(R.string.title_update)
            // Cleared so the existing server images are not uploaded again; a new pick sets the
            // flag back to true.
            isLogoUpdated = false
            isCoverUpdated = false
            fetchProviderDetails()
        }
    }

    /**
     * Starts the image upload chain for the saved provider id, logo before cover; uploadImage
     * moves on to the cover after the logo. With both paths empty it goes straight to the success
     * message. Example: in update mode with only a new cover picked, logoImagePath is empty, so
     * the cover branch runs.
     */
    fun uploadPendingImages(id: Int) {
        if (TextUtils.isEmpty(logoImagePath) && TextUtils.isEmpty(covorImagePath)) {
            showSuccessMessage()
        } else if (!TextUtils.isEmpty(logoImagePath) && isLogoUpdated) {
            Logger.d("Inside Logo Path" + logoImagePath)
            uploadImage(id, logoImagePath, "logo")
        } else if (!TextUtils.isEmpty(covorImagePath) && isCoverUpdated) {
            Logger.d("Inside Cover Path" + covorImagePath)
            uploadImage(id, covorImagePath, "cover")
        }
    }

    /**
     * Scroll so that the bottom of the given view is shown
     *
     */
    fun scrollToView(view: View?) {
        // Posted so the scroll happens after pending layout. view.bottom is measured from the
        // view's parent, and that value is used as the scroll offset.
        findViewById<NestedScrollView>(R.id.tournamentScrollView).post {
            if (view == null) return@post
            val y = view.bottom
            findViewById<NestedScrollView>(R.id.tournamentScrollView).scrollTo(0, y)
        }
    }

    /**
     * Api call to fetch complete Livestream provider details from ecosystem id
     *
     */
    fun fetchProviderDetails() {
        // The response callback hides this dialog on either outcome.
        dialog = Utils.showProgress(this, true)
        val call =
            NorviRex.apiClient.getLiveStreamProviderDetails(
                Utils.udid(this),
                NorviRex.app.accessToken, providerId, 0.0, 0.0,isActive
            )
        ApiCallManager.enqueue("getLiveStreamProviderDetails", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("getLiveStreamProviderDetails $err")
                    showBottomErrorBar(this@AddLiveStreamProviderActivityKt, "", err.message)
                } else {
                    Logger.d("getLiveStreamProviderDetails $response")
                    // The response JSON is parsed with Gson into StreamProviderModel, and its
                    // fields fill the form.
                    val jsonObject = response?.jsonObject as JSONObject?
                    val gson = Gson()
                    val tournamentDetailsModel = gson.fromJson(
                        jsonObject.toString(),
                        StreamProviderModel::class.java
                    )
                    findViewById<ImageView>(R.id.imgVProfilePicture)?.visibility =
                        View.VISIBLE
                    // From here on validateForm stops demanding a logo or cover, since the
                    // provider already has them on the server.
                    isUpdateTournament = true
                    Utils.setImageFromUrl(
                        this@AddLiveStreamProviderActivityKt,
                        tournamentDetailsModel.cover,
                        findViewById<ImageView>(R.id.imgVProfilePicture),
                        true,
                        true,
                        -1,
                        false,
                        null,
                        "l",
                        "live_stream_provider_cover/"
                    )
                    // With a cover shown, the empty cover placeholder is hidden and the gallery
                    // icon appears, the same as after a new cover pick.
                    findViewById<LinearLayout>(R.id.llCover)?.visibility =
                        View.GONE
                    findViewById<RelativeLayout>(R.id.layGalleryIconCover)?.visibility =
                        View.VISIBLE
                    Utils.setImageFromUrl(
                        this@AddLiveStreamProviderActivityKt,
                        tournamentDetailsModel.logo,
                        findViewById<CircleImageView>(
                            R.id.imgCircleIcon
                        ),
                        false,
                        false,
                        -1,
                        false,
                        null,
                        "s",
                        "live_stream_provider_logo/"
                    )
                    findViewById<EditText>(R.id.etCompanyName).setText(
                        tournamentDetailsModel.companyName
                    )
                    findViewById<EditText>(R.id.etAddress).setText(tournamentDetailsModel.address)
                    findViewById<AutoCompleteTextView>(R.id.atCity)?.setText(
                        tournamentDetailsModel.cityName
                    )
                    // Set after the city text on purpose. When the watcher from loadCities is
                    // installed, writing the text zeroes cityId, so the reverse order would lose
                    // the id. A null city id becomes 0, leaving saveProvider to resolve it by
                    // name.
                    cityId = tournamentDetailsModel.cityId ?: 0
                    findViewById<RichEditor>(R.id.edtAbout)?.setHtml(tournamentDetailsModel.aboutUs)
                    findViewById<EditText>(R.id.etProviderNumber)?.setText(tournamentDetailsModel.mobile)
                    findViewById<EditText>(R.id.etContactPersonName)?.setText(tournamentDetailsModel.contactPersonName)
                    findViewById<EditText>(R.id.etYoutubeLink)?.setText(tournamentDetailsModel.youtubeLink)
                    findViewById<EditText>(R.id.etFacebookLink)?.setText(tournamentDetailsModel.facebookLink)
                }
            }
        })
    }

    /**
     * Setup image selector and cropper
     */
    fun setupImagePickers() {
        // Device pick flow: the selector returns a file path, the cropper crops it, and the
        // cropper callback stores the result in the slot chosen by isLogoSelection.
        imageFileSelector = ImageFileSelector(this)
        imageFileSelector?.setCallback(object : ImageFileSelector.Callback {
            override fun onError() {
                showBottomErrorBar(
                    this@AddLiveStreamProviderActivityKt,
                    getString(R.string.error_select_file)
                )
            }

            override fun onSuccess(file: String) {
                if (!TextUtils.isEmpty(file)) {
                    imageFile = File(file)
                    // The crop output is 800 by 800 with a 1:1 aspect.
                    imageCropper?.setOutPut(800, 800)
                    imageCropper?.setOutPutAspect(1, 1)
                    imageCropper?.setScale(true)
                    // Cover images get a rectangular crop and logos a circular one.
                    if (!isLogoSelection) {
                        imageCropper?.cropImageRact(imageFile)
                    } else {
                        imageCropper?.cropImageCircle(imageFile)
                    }
                } else {
                    showBottomErrorBar(this@AddLiveStreamProviderActivityKt, "select image file error")
                }
            }
        })

        imageCropper = ImageCropper(this)
        imageCropper?.setCallback { result, path, input, output ->
            imageFile = null
            if (result == ImageCropper.CropperResult.success) {
                // A successful crop with no usable output leaves both slots unchanged and only
                // sets a placeholder background on the cover view.
                if (output != null && !Utils.isEmptyString(output.toString())) {
                    if (isLogoSelection) {
                        // Marks the logo as changed so uploadPendingImages uploads it, even in
                        // update mode.
                        isLogoUpdated = true
                        logoImagePath = output.path
                        findViewById<CircleImageView>(R.id.imgCircleIcon).visibility =
                            View.VISIBLE

                        Utils.setImageFromUri(
                            this@AddLiveStreamProviderActivityKt,
                            output, findViewById<CircleImageView>(R.id.imgCircleIcon), true, true
                        )
                    } else {
                        isCoverUpdated = true
                        covorImagePath = output.path
                        findViewById<ImageView>(R.id.imgVProfilePicture).visibility =
                            View.VISIBLE
                        Utils.setImageFromUri(
                            this@AddLiveStreamProviderActivityKt,
                            output, findViewById<ImageView>(R.id.imgVProfilePicture), true, true
                        )
                        findViewById<LinearLayout>(R.id.llCover).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.layGalleryIconCover).visibility =
                            View.VISIBLE
                    }
                } else {
                    findViewById<ImageView>(R.id.imgVProfilePicture).setBackgroundResource(R.drawable.ic_placeholder_player)
                }
            } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
                showBottomErrorBar(this@AddLiveStreamProviderActivityKt, "input file error")
            } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
                showBottomErrorBar(this@AddLiveStreamProviderActivityKt, "output file error")
            }
        }
    }

    /**
     * Acts only on RESULT_OK, so a cancelled pick or edit changes nothing. Gallery results carry
     * the chosen image path and editor results carry the new HTML. Every other request code goes
     * to both the selector and the cropper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GALLERY) {
                // Gallery images are used as returned, without going through the cropper.
                if (data != null && data.hasExtra(AppConstants.KEY_PROFILE_IMAGE_PATH)) {
                    if (isLogoSelection) {
                        isLogoUpdated = true
                        logoImagePath =
                            data.extras?.getString(AppConstants.KEY_PROFILE_IMAGE_PATH)
                        findViewById<CircleImageView>(R.id.imgCircleIcon).visibility =
                            View.VISIBLE
                        Utils.setImageFromUrl(
                            this,
                            "", findViewById<CircleImageView>(R.id.imgCircleIcon), true,
                            true,
                            -1,
                            true,
                            File(logoImagePath),
                            "",
                            ""
                        )
                    } else {
                        // Same handling as the logo branch, plus the cover placeholder swap.
                        isCoverUpdated = true
                        covorImagePath = data.extras?.getString(
                            AppConstants.KEY_PROFILE_IMAGE_PATH
                        )

                        findViewById<ImageView>(R.id.imgVProfilePicture).visibility =
                            View.VISIBLE
                        Utils.setImageFromUrl(
                            this,
                            "", findViewById<ImageView>(R.id.imgVProfilePicture), true, true, -1,
                            true, File(covorImagePath), "", ""
                        )
                        findViewById<LinearLayout>(R.id.llCover).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.layGalleryIconCover).visibility =
                            View.VISIBLE
                    }
                }
            } else if (requestCode == REQUEST_EDITOR) {
                if (data != null && data.hasExtra("extra_editor_text")) {
                    findViewById<RichEditor>(R.id.edtAbout).setHtml(
                        data.extras?.getString(
                            "extra_editor_text",
                            ""
                        ) ?: ""
                    )
                }
            } else {
                // Any other code is passed to the selector first and then to the cropper.
                imageFileSelector?.onActivityResult(requestCode, resultCode, data)
                imageCropper?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Open the rich text editor for the about section
     */
    fun openDescriptionEditor() {
        // The current HTML goes to the editor so editing starts from the existing text. The edited
        // HTML comes back under the same extra key in onActivityResult.
        val intent = Intent(this, TextEditorActivity::class.java)
        intent.putExtra(
            "extra_editor_text",
            findViewById<RichEditor>(R.id.edtAbout)?.html
        )
        intent.putExtra("activity_title", getString(R.string.describe_your_tournament))
        startActivityForResult(intent, REQUEST_EDITOR)
        Utils.activityChangeAnimationSlide(this, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Present only when loadCities started a metadata sync.
        if (receiver != null) {
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    /**
     * Restores the image slot state saved below, so a picker or crop result arriving after
     * recreation updates the right slot and upload flags. The two update flags keep their current
     * values when they are absent from the bundle.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imageFileSelector?.onRestoreInstanceState(savedInstanceState)
        imageCropper?.onRestoreInstanceState(savedInstanceState)
        isLogoSelection = savedInstanceState.getBoolean("isLogoSelection", false)
        logoImagePath = savedInstanceState.getString("logoImagePath", "")
        covorImagePath = savedInstanceState.getString("covorImagePath", "")
        isLogoUpdated = savedInstanceState.getBoolean("isLogoUpdated", isLogoUpdated)
        isCoverUpdated = savedInstanceState.getBoolean("isCoverUpdated", isCoverUpdated)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageFileSelector?.onSaveInstanceState(outState)
        imageCropper?.onSaveInstanceState(outState)
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("isLogoSelection", isLogoSelection)
        outState.putString("logoImagePath", logoImagePath)
        outState.putString("covorImagePath", covorImagePath)
        outState.putBoolean("isLogoUpdated", isLogoUpdated)
        outState.putBoolean("isCoverUpdated", isCoverUpdated)
    }

    /**
     * Wraps the title in a TypefaceSpan covering its whole length before giving it to the action
     * bar. Without an action bar, the plain title goes to the base class.
     */
    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val tv = SpannableString(title)
            tv.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                0,
                tv.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar?.setTitle(tv)
            Utils.findTextViewTitle(tv.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    /**
     * Show a dialog to pick an image from the device or from the gallery
     */
    fun selectImage(title: String) {
        // Offers two sources. The row labelled for the device opens the device image picker
        // through onGalleryClick. The gallery row opens SelectTournamentGalleryKt, whose result
        // returns under REQUEST_GALLERY.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_select_image)

        val txt_title = dialog.findViewById<TextView>(R.id.txt_title)
        val tvCamera = dialog.findViewById<TextView>(R.id.tvCamera)
        dialog.findViewById<ImageView>(R.id.imgPhoto).setImageResource(R.drawable.upload_icon)
        val tvGallery = dialog.findViewById<TextView>(R.id.tvGallery)
        tvCamera.text = "Upload from your device"
        tvGallery.text = "Select from our Gallery"
        val relCamera = dialog.findViewById<RelativeLayout>(R.id.rel_camera)
        txt_title.text = title

        val linearLayoutVideo = dialog.findViewById<LinearLayout>(R.id.layVideo)

        relCamera.setOnClickListener {
            dialog.dismiss()
            onGalleryClick()
        }
        dialog.findViewById<RelativeLayout>(R.id.rel_gallery).setOnClickListener {
            dialog.dismiss()
            val galleryIntent = Intent(this, SelectTournamentGalleryKt::class.java)
            // The gallery type follows the slot: logo for the logo, banner for the cover.
            if (isLogoSelection) {
                galleryIntent.putExtra("galleryType", "logo")
            } else {
                galleryIntent.putExtra("galleryType", "banner")
            }
            galleryIntent.putExtra("galleryFor", "LIVE_STREAM_PROVIDER")
            startActivityForResult(galleryIntent, AddLiveStreamProviderActivityKt.REQUEST_GALLERY)
        }
        dialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Only this activity's own request code is handled here. Any other code goes to the base
        // class and to the image selector.
        if (requestCode == REQUEST_PERMISSIONS) {

            if (grantResults.isNotEmpty()) {
                // Walks both arrays by the same index, since each grant result lines up with its
                // permission name; only the camera grant changes state.
                for (i in permissions.indices) {

                    if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "storage granted")
                        }
                    } else if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "READ granted")
                        }
                    } else if (permissions[i] == Manifest.permission.CAMERA) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.e("msg", "CAMERA granted")
                            cameraGranted = true
                        }
                    }
                }
            }
            // cameraGranted may also come from checkPermissions, so the picture is taken whenever
            // the camera is available, even if a storage permission was refused.
            if (cameraGranted) {
                takePicture()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            imageFileSelector?.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    /**
     * Closes through Utils.finishActivitySlide; the action bar's up arrow goes through here too.
     */
    override fun onBackPressed() {
        Utils.finishActivitySlide(this)
    }

    /**
     * Validate the live stream provider form
     */
    fun validateForm(): Boolean {
        // Clears old errors, then checks fields in a fixed order: company name, address, city,
        // contact person, number length, YouTube link, and then logo and cover for new providers
        // only. The first failure sets its error, moves focus, shows the error bar and returns
        // false. Names are trimmed of characters up to and including space before checking, so a
        // name of only spaces counts as empty.
        var valid = true
        findViewById<TextInputLayout>(R.id.ilCompanyName).error = null
        findViewById<TextInputLayout>(R.id.ilCity).error = null
        findViewById<TextInputLayout>(R.id.ilContactPersonName).error = null
        findViewById<TextInputLayout>(R.id.ilProviderNumber).error = null
        findViewById<TextInputLayout>(R.id.ilAddress).error = null
        findViewById<TextInputLayout>(R.id.ilYoutubeLink).error = null

        if (findViewById<EditText>(R.id.etCompanyName).text.toString().trim { it <= ' ' }.isEmpty()) {
            findViewById<TextInputLayout>(R.id.ilCompanyName).error =
                getString(R.string.error_valid_company_name)
            findViewById<EditText>(R.id.etCompanyName).requestFocus()
            scrollToView(findViewById<EditText>(R.id.etCompanyName))
            valid = false
            showBottomErrorBar(this, "", getString(R.string.error_valid_company_name))

            return valid
        } else if (!Utils.isNameValid(findViewById<EditText>(R.id.etCompanyName).text.toString().trim { it <= ' ' })) {
            findViewById<TextInputLayout>(R.id.ilCompanyName).error =
                getString(R.string.error_please_valid_name)
            findViewById<EditText>(R.id.etCompanyName).requestFocus()
            scrollToView(findViewById<EditText>(R.id.etCompanyName))
            valid = false
            showBottomErrorBar(this, "", getString(R.string.error_please_valid_name))
            return valid
        }

        if (findViewById<EditText>(R.id.etAddress).text.toString().trim { it <= ' ' }.isEmpty()) {
            findViewById<TextInputLayout>(R.id.ilAddress).error =
                getString(R.string.enter_address)
            findViewById<EditText>(R.id.etAddress).requestFocus()
            scrollToView(findViewById<EditText>(R.id.etAddress))
            valid = false
            showBottomErrorBar(this, "", getString(R.string.enter_address))

            return valid
        }

        if (findViewById<AutoCompleteTextView>(
                R.id.atCity
            ).text.toString().trim { it <= ' ' }.isEmpty()
        ) {
            findViewById<TextInputLayout>(R.id.ilCity).error = getString(R.string.error_valid_city)
            findViewById<AutoCompleteTextView>(
                R.id.atCity
            ).requestFocus()
            valid = false
            showBottomErrorBar(this, "", getString(R.string.error_valid_city))

            return valid
        }


        if (findViewById<EditText>(R.id.etContactPersonName).text.toString().trim { it <= ' ' }.isEmpty()) {
            findViewById<TextInputLayout>(R.id.ilContactPersonName).error =
                getString(R.string.error_valid_contact_person_name)
            findViewById<EditText>(R.id.etContactPersonName).requestFocus()
            scrollToView(findViewById<EditText>(R.id.etContactPersonName))
            valid = false
            showBottomErrorBar(this, "", getString(R.string.error_valid_contact_person_name))

            return valid
        } else if (!Utils.isNameValid(findViewById<EditText>(R.id.etContactPersonName).text.toString().trim { it <= ' ' })) {
            findViewById<TextInputLayout>(R.id.ilContactPersonName).error =
                getString(R.string.error_please_valid_name)
            findViewById<EditText>(R.id.etContactPersonName).requestFocus()
            showBottomErrorBar(this, "", getString(R.string.error_please_valid_name))
            scrollToView(findViewById<EditText>(R.id.etContactPersonName))
            valid = false
            return valid
        }

        // The trimmed length must lie between mobileMinLength and mobileMaxLength. Example with 10
        // and 10: 9876543210 passes, while 98765 fails as too short.
        if (findViewById<EditText>(R.id.etProviderNumber).text.toString().trim { it <= ' ' }.length > mobileMaxLength || findViewById<EditText>(
                R.id.etProviderNumber
            ).text.toString().trim { it <= ' ' }.length < mobileMinLength
        ) {

            findViewById<TextInputLayout>(R.id.ilProviderNumber).error =
                getString(R.string.error_valid_contact_person_number)
            showBottomErrorBar(this, "", getString(R.string.error_valid_contact_person_number))
            scrollToView(findViewById<EditText>(R.id.etContactPersonName))
            findViewById<EditText>(R.id.etProviderNumber).requestFocus()

            valid = false
            return valid
        }

        // Checked without trimming and with no exemption for an empty field. URLUtil.isValidUrl
        // rejects an empty string, so the YouTube link is required. The Facebook link is not
        // checked.
        if (!URLUtil.isValidUrl(findViewById<EditText>(R.id.etYoutubeLink).text.toString())) {
            findViewById<TextInputLayout>(R.id.ilYoutubeLink).error =
                getString(R.string.error_valid_url)
            findViewById<EditText>(R.id.etYoutubeLink).requestFocus()
            showBottomErrorBar(this, "", getString(R.string.error_valid_url))
            scrollToView(findViewById<EditText>(R.id.etYoutubeLink))
            valid = false
            return valid
        }

        // Only new providers must pick both images; once details have loaded, the server copies
        // count.
        if (Utils.isEmptyString(logoImagePath) && !isUpdateTournament) {
            showBottomErrorBar(this, "", getString(R.string.error_logo_validation))
            findViewById<NestedScrollView>(R.id.tournamentScrollView).smoothScrollTo(0, 0)
            return false
        } else if (Utils.isEmptyString(covorImagePath) && !isUpdateTournament) {
            showBottomErrorBar(this, "", getString(R.string.error_cover_validation))
            findViewById<NestedScrollView>(R.id.tournamentScrollView).smoothScrollTo(0, 0)
            return false
        } else {
            // Reached only when every check passed; turns off the error state of four of the input
            // layouts.
            findViewById<TextInputLayout>(R.id.ilCompanyName).isErrorEnabled = false
            findViewById<TextInputLayout>(R.id.ilCity).isErrorEnabled = false
            findViewById<TextInputLayout>(R.id.ilContactPersonName).isErrorEnabled = false
            findViewById<TextInputLayout>(R.id.ilProviderNumber).isErrorEnabled = false
        }

        return valid
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Send live stream provider data to the server
     */
    fun saveProvider() {
        // A picked suggestion or fetched details may already have set cityId. Otherwise the typed
        // name is matched against the loaded cities, ignoring case and surrounding spaces. For
        // example, " springfield " matches a city named Springfield.
        if (cityId == 0) {
            for (city in cities) {
                if (findViewById<AutoCompleteTextView>(R.id.atCity).text.toString().trim { it <= ' ' }
                        .equals(city.cityName, ignoreCase = true)
                ) {
                    cityId = city.pkCityId
                    break
                }
            }
        }

        // A name with no match, or an empty city list, stops the save before any request is sent.
        if (cityId == 0) {
            showBottomErrorBar(
                this@AddLiveStreamProviderActivityKt,
                "",
                getString(R.string.city_no_available)
            )
            return
        }

        val requestObject = JsonObject()
        // 0 for a new provider, the ecosystem id for an update.
        requestObject.addProperty("update_id", providerId)
        requestObject.addProperty(
            "company_name",
            findViewById<EditText>(R.id.etCompanyName).text.toString()
        )
        requestObject.addProperty(
            "address",
            findViewById<EditText>(R.id.etAddress).text.toString()
        )
        requestObject.addProperty("city_id", cityId)
        requestObject.addProperty(
            "contact_person_name",
            findViewById<EditText>(R.id.etContactPersonName).text.toString()
        )
        requestObject.addProperty("country_code", NorviRex.app.currentUser.countryCode)
        requestObject.addProperty(
            "mobile",
            findViewById<EditText>(R.id.etProviderNumber).text.toString()
        )
        requestObject.addProperty(
            "about_us",
            findViewById<RichEditor>(R.id.edtAbout).html
        )
        requestObject.addProperty(
            "facebook_link",
            findViewById<EditText>(R.id.etFacebookLink).text.toString()
        )
        requestObject.addProperty(
            "youtube_link",
            findViewById<EditText>(R.id.etYoutubeLink).text.toString()
        )
        // Location is always sent as 0 and 0.
        requestObject.addProperty("latitude", 0)
        requestObject.addProperty("longitude", 0)

        Logger.d("request $requestObject")

        var json = requestObject

        // On success the dialog stays up while the images upload. It is hidden here on error, in
        // uploadImage when an upload fails, and in showSuccessMessage.
        dialog = Utils.showProgress(this, true)
        val call = NorviRex.apiClient.addLiveStreamProvider(
            Utils.udid(this),
            NorviRex.app.accessToken,
            json
        )
        ApiCallManager.enqueue("addLiveStreamProvider", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // On error the dialog is closed here; on success it stays open through the image
                // uploads.
                if (err != null) {

                    Utils.hideProgress(dialog)
                    showBottomErrorBar(this@AddLiveStreamProviderActivityKt, "", err.message)
                } else {

                    val jsonObject = response?.jsonObject
                    Logger.d("addLiveStreamProvider Response" + jsonObject)
                    // The returned id replaces providerId so the images attach to the saved
                    // record. When the response has no JSON object, the fallback is -1.
                    providerId = jsonObject?.optInt("id") ?: -1
                    uploadPendingImages(providerId)
                }
            }
        })
    }

    /**
     * Upload provider logo or cover image via api call
     */
    fun uploadImage(tournamentId: Int, filePath: String?, type: String) {
        // Uploads one image as a multipart part, labelled logo or cover, against the given id.
        // After a logo, the cover follows when a changed cover path exists; otherwise the success
        // message ends the chain. An upload error closes the dialog and shows the error bar, then
        // the chain continues exactly as it would after a success.
        Logger.d("Profile pic file path: %s", filePath)

        val data = ProgressRequestBody.createMultipartBodyPart(File(filePath), null)
        val profileType =
            ProgressRequestBody.createMultipartBodyPartString(
                type
            )
        val call = NorviRex.apiClient.uploadMedia(
            Utils.udid(this),
            NorviRex.app.accessToken, data, profileType, tournamentId, null, null, null, null, null
        )

        ApiCallManager.enqueue("upload_media", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(dialog)
                    showBottomErrorBar(this@AddLiveStreamProviderActivityKt, "", err.message)
                    if (type.equals(
                            "logo", ignoreCase = true
                        ) && !TextUtils.isEmpty(covorImagePath) && isCoverUpdated
                    ) {
                        Logger.d("Inside Cover Path" + covorImagePath)
                        uploadImage(tournamentId, covorImagePath, "cover")
                    } else {
                        showSuccessMessage()
                    }
                } else {
                    if (type.equals(
                            "logo", ignoreCase = true
                        ) && !TextUtils.isEmpty(covorImagePath) && isCoverUpdated
                    ) {
                        Logger.d("Inside Cover Path" + covorImagePath)
                        uploadImage(tournamentId, covorImagePath, "cover")

                    } else {
                        showSuccessMessage()
                    }
                }
            }
        })
    }

    /**
     * Show live stream provider add/update success message
     */
    fun showSuccessMessage() {
        // Closes the progress dialog left open by the save chain before showing the result.
        Utils.hideProgress(dialog)

        val clickSubmit = View.OnClickListener {
            // Only a click on btnAction sets RESULT_OK and finishes the activity.
            if (it.id == com.norvirex.stpl.R.id.btnAction) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        // Example: editing a provider opened with both extras at 1 shows the published text. A new
        // provider, where both values stay 0, gets the registration text.
        val message = if (isPublished == 1 && isActive == 1) {
            getString(R.string.success_register_academy_msg_published)
        } else {
            getString(R.string.success_register_live_stream_provider_msg)
        }


        Utils.showAlertNew(
            this,
            "",
            message,
             "", true, 2, getString(R.string.btn_ok), "", clickSubmit,false
        )

    }

    /**
     * Load cities from the local database into the city field.
     * If there are none, start the metadata sync and wait for its broadcast.
     */
    fun loadCities() {
        // Reads cities from the local database. With none, it resets the saved sync_date_time to 0
        // and starts MetaDataIntentService, as a foreground service on API 26 and above. It then
        // shows a progress dialog and waits for the intent_action_metadata_sync broadcast, whose
        // receiver calls this method again.
        cities = NorviRex.app.database.cities
        if (cities.size == 0) {
            PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putLong("sync_date_time", 0)
            val metaDataIntent = Intent(this, MetaDataIntentService::class.java)
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(metaDataIntent)
            } else {
                startService(metaDataIntent)
            }
            dialog = Utils.showProgress(this, getString(R.string.loadin_meta_data), false)
            // Registered only once; onDestroy unregisters it and sets it back to null, so a later
            // call can register again.
            if (receiver == null) {
                receiver = SyncReceiver()
                registerReceiver(receiver, IntentFilter("intent_action_metadata_sync"))
            }
            return
        }
        // The suggestion list is built from the names in database order. An item click maps the
        // chosen name back to its id with a case-insensitive name match.
        val cityName =
            arrayOfNulls<String>(cities.size)
        for (i in cities.indices) {
            cityName[i] = cities[i].cityName
        }
        val cityAdapter = ArrayAdapter(
            this,
            R.layout.raw_autocomplete_city_item,
            cityName
        )

        val cityItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                for (city in cities) {
                    if (cityAdapter.getItem(position)
                            .equals(city.cityName, ignoreCase = true)
                    ) {
                        cityId = city.pkCityId
                        val updateTime =
                            PreferenceUtil.getInstance(
                                this, AppConstants.APP_PREF
                            )
                                .getLong("sync_ground_date_time", 0)
                    }
                }
            }

        // Suggestions appear after two typed characters.
        findViewById<AutoCompleteTextView>(R.id.atCity).threshold = 2
        findViewById<AutoCompleteTextView>(R.id.atCity).setAdapter(cityAdapter)
        findViewById<AutoCompleteTextView>(R.id.atCity).onItemClickListener =
            cityItemClickListener
        findViewById<AutoCompleteTextView>(R.id.atCity).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Any edit drops the resolved id, so a changed name is resolved again in
                // saveProvider instead of keeping the previous city's id.
                override fun afterTextChanged(s: Editable?) {
                    cityId = 0
                }
            }
        )
    }

    /**
     * Take picture from default camera
     */
    internal fun takePicture() {
        // Asks the selector for a 1000 by 1000 photo. The result returns through onActivityResult
        // to the selector callback and then to the cropper.
        imageFileSelector?.setOutPutImageSize(1000, 1000)

        imageFileSelector?.takePhoto(this)
    }

    /**
     * Reloads the cities once the metadata sync has finished
     */
    inner class SyncReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A finishing activity ignores the broadcast, so the views of a closing screen are
            // left alone.
            if (!this@AddLiveStreamProviderActivityKt.isFinishing) {
                // Closes the metadata progress dialog before reloading. If the list is still
                // empty, loadCities starts another sync.
                dialog?.dismiss()
                loadCities()
            }
        }
    }

    /**
     * Called from the device row in selectImage; the picked file reaches the selector callback set
     * up in setupImagePickers.
     */
    override fun onGalleryClick() {
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.selectImage(this)
    }

    /**
     * These three OnPhotoSelect callbacks do nothing here.
     */
    override fun onVideoClick() {
    }

    override fun onCameraClick() {
    }

    override fun onMultiPhotoClick() {
    }
}
