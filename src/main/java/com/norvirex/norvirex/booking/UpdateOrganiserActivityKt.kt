/*
 * Edits a tournament organiser's profile. The organiser comes either as a parcel in the intent or
 * from an API call keyed by an id, and its details fill the form. On update, the name, city ids,
 * note and contact flag go to the server. If a new photo was picked and cropped, a second upload
 * call follows before the activity finishes with RESULT_OK. City suggestions come from the cached
 * city list; when that cache is empty a metadata sync service is started, a progress dialog is
 * shown and SyncReceiver waits for the sync broadcast, registered and unregistered across onResume
 * and onPause.
 */
package com.norvirex.norvirex.booking

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.MultiAutoCompleteTextView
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
import com.norvirex.norvirex.model.BookGroundModel
import com.norvirex.norvirex.model.City
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_update_organiser.*
import java.io.File
import java.util.ArrayList
import org.json.JSONException

/**
 * Implements OnPhotoSelect: onCameraClick goes through the camera permission check, while
 * onGalleryClick opens the gallery selector at 1000 by 1000 without a check here.
 */
class UpdateOrganiserActivityKt : BaseActivity(), OnPhotoSelect {

    /**
     * Created in initImageSelectors, and every later use dereferences it with !!, so onCreate must
     * have run initImageSelectors before any photo or lifecycle callback reaches it.
     */
    private var mImageFileSelector: ImageFileSelector? = null
    private var mImageCropper: ImageCropper? = null
    /**
     * The picked file handed to the cropper; the cropper callback clears it whatever the crop
     * result.
     */
    private var mCurrentSelectFile: File? = null
    /**
     * Path of the last successful crop; while it is null or empty, a successful update finishes at
     * once without calling uploadProfilePicture.
     */
    private var photoPath: String? = null

    internal var cityId = 0
    var cityAdapter: ArrayAdapter<String>? = null
    var bookGroundModel: BookGroundModel? = null
    /**
     * Non-null exactly while a SyncReceiver is registered; the null checks before registering keep
     * one instance from being registered twice.
     */
    internal var receiver: SyncReceiver? = null
    /**
     * Set only when the city cache is empty; onResume uses its showing state to tell that a
     * metadata sync is still awaited.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to tell camera grants
     * apart from results that belong to the file selector.
     */
    private val CAMERA_REQUEST_CODE = 23
    /**
     * Read from the "ecosystemId" extra and used only when no "ORGANIZER" parcel was passed.
     */
    internal var tournamentOrganiserId: Int? = 0
    /**
     * Replaced by the database list in setupCityAdapter; getCityIdsString maps typed names to ids
     * through it, so it must hold the cached cities before an update is sent.
     */
    private var cities: ArrayList<City>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_organiser)
        title = getString(R.string.edit_profile)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0f

        // The parcel wins over "ecosystemId"; with neither extra, bookGroundModel stays null and
        // updateOrganiserDetails refuses to send.
        if (intent.hasExtra("ORGANIZER")) {
            bookGroundModel = intent.getParcelableExtra("ORGANIZER")
            bindOrganiserDetails()
        } else if (intent.hasExtra("ecosystemId")) {
            tournamentOrganiserId = intent.extras?.getInt("ecosystemId", 0)
            fetchOrganiserDetails()
        }

        // Runs after the form is bound, so a bound city text is already in atCity when the adapter
        // and tokenizer are attached.
        setupCityAdapter()
        initImageSelectors()

        setClickListeners()
    }


    /**
     * Copies the model into the form. The phone field is disabled because the update request never
     * sends a number. The cities text gets a trailing ", " so the comma tokenizer starts a fresh
     * token for the next pick, e.g. "Pune" becomes "Pune, ".
     */
    private fun bindOrganiserDetails() {
        etName.setText(bookGroundModel!!.name)
        etPhoneNumber.setText(bookGroundModel?.getpMobile())
        etPhoneNumber.isEnabled = false
        atCity.setText(bookGroundModel?.cities + ", ")
        edtAboutCoach.setText(bookGroundModel?.description)
        cbContact.isChecked = bookGroundModel?.isAllowContact ?: false
        com.norvirex.android.util.Utils.setImageFromUrl(
            this@UpdateOrganiserActivityKt,
            bookGroundModel!!.profilePhoto,
            imgVPlayerProfilePicture,
            true,
            true,
            -1,
            false,
            null,
            "m",
            "tournament_organizer/"
        )
    }

    /**
     * Sends the edited fields as one JSON body and hides the progress dialog first in the
     * callback, so it closes on both error and success.
     */
    private fun updateOrganiserDetails() {
        if (bookGroundModel == null) {
            showBottomErrorBar("Please try again.")
            return
        }
        val reqObj = JsonObject()
        // The id sent is the model's serviceId, whether the model came from the parcel or from
        // setTournamentData.
        reqObj.addProperty("tournament_organizer_id", bookGroundModel!!.serviceId)
        reqObj.addProperty("name", etName.text.toString())
        // A comma-separated id string, e.g. "Pune, Delhi, " gives "12,7" if those cities have ids
        // 12 and 7; names that match no cached city add nothing.
        reqObj.addProperty("city_ids", getCityIdsString())
        reqObj.addProperty("note", edtAboutCoach.text.toString())
        // The checkbox travels as 1 or 0 rather than a boolean.
        reqObj.addProperty("is_allow_contact", if (cbContact.isChecked) 1 else 0)

        Logger.d("request $reqObj")

        val dialog = com.norvirex.android.util.Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "updateCoachDetail",
            NorviRex.apiClient.updateOrganiserDetail(
                com.norvirex.android.util.Utils.udid(this),
                NorviRex.getApp().getAccessToken(),
                reqObj
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(errorResponse: ErrorResponse?, o: BaseResponse?) {
                    com.norvirex.android.util.Utils.hideProgress(dialog)
                    if (errorResponse != null) {
                        showBottomErrorBar(errorResponse.message)
                    } else {
                        val result = o!!.jsonObject
                        Logger.d("updateCoachDetail Response$result")
                        com.norvirex.android.util.Utils.showToast(
                            this@UpdateOrganiserActivityKt,
                            result.optString("message"),
                            2,
                            false
                        )

                        // With a new photo, finishing waits for uploadProfilePicture. If that
                        // upload fails, the screen stays open with an error shown, and pressing
                        // Update again resends the details before retrying the upload.
                        if (com.norvirex.android.util.Utils.isEmptyString(photoPath)) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else
                        //upload profile photo here
                            uploadProfilePicture(bookGroundModel!!.serviceId)

                    }
                }
            }
        )
    }

    /**
     * Uploads the cropped file at photoPath as one multipart part, with organiserId passed in its
     * own slot among the null arguments; guest users send a null access token.
     */
    private fun uploadProfilePicture(organiserId: Int) {
        val file = File(photoPath)
        val filePart = ProgressRequestBody.createMultipartBodyPart(file, null)
        val dialog = com.norvirex.android.util.Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "upload_media",
            NorviRex.apiClient.uploadMedia(
                com.norvirex.android.util.Utils.udid(this),
                if (!NorviRex.getApp().isGuestUser) NorviRex.getApp().currentUser!!.accessToken else null,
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
                organiserId,
                filePart
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(errorResponse: ErrorResponse?, o: BaseResponse?) {
                    com.norvirex.android.util.Utils.hideProgress(dialog)
                    if (errorResponse != null) {
                        Logger.d("err $errorResponse")
                        showBottomErrorBar(errorResponse.message)
                        return
                    }
                    // On success the response data is logged and the caller gets RESULT_OK.
                    val playerData = o!!.data as JsonObject
                    Logger.d("JSON $playerData")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        )
    }

    /**
     * Clears all three errors first so that only the first failing field shows one. Checks run in
     * order: empty name, invalid name, phone, empty city. The phone field is disabled but still
     * checked, so the bound number must pass Utils.isValidMobileNumber for any update to go out.
     * Trimming with it <= ' ' drops spaces and control characters at both ends.
     */
    private fun validateInputs(): Boolean {
        input_playerName.error = null
        ilPhoneNumber.error = null
        ilCity.error = null
        if (TextUtils.isEmpty(etName.text.toString().trim { it <= ' ' })) {
            input_playerName.error = getString(R.string.error_please_enter_name)
            etName.requestFocus()
            return false
        } else if (!com.norvirex.android.util.Utils.isNameValid(etName.text.toString().trim { it <= ' ' })) {
            input_playerName.error = getString(R.string.error_please_valid_name)
            etName.requestFocus()
            return false
        } else if (!Utils.isValidMobileNumber(etPhoneNumber.text.toString())) {
            ilPhoneNumber.error = getString(R.string.error_please_enter_phone_number)
            etPhoneNumber.requestFocus()
            return false
        } else if (TextUtils.isEmpty(atCity.text.toString().trim { it <= ' ' })) {
            ilCity.error = getString(R.string.error_Please_enter_city_town)
            atCity.requestFocus()
            return false
        }
        return true
    }


    /**
     * After each dropdown pick the whole city text is parsed again, deduplicated and rewritten,
     * e.g. "Pune, Delhi, Pune" becomes "Pune, Delhi, ".
     */
    private fun setClickListeners() {
        atCity.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val list = ArrayList<String>()
                list.addAll(parseCityNames())
                setCityText(list)
            }

        tvAddPhoto.setOnClickListener { selectImage() }


        imgVPlayerProfilePicture.setOnClickListener { selectImage() }

        btnUpdate.setOnClickListener {
            if (validateInputs())
                updateOrganiserDetails()
        }

        btnCancel.setOnClickListener {
            finish()
        }

        // Opens the dialer with the contact number in a new task; any exception, such as a device
        // with no dialer, shows the not-supported error instead.
        tvContact.setOnClickListener {
            try {
                val callIntent = Intent(
                    Intent.ACTION_DIAL, Uri.parse(
                        "tel:" + getString(R.string.cric_contact)
                    )
                )
                callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(callIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                showBottomErrorBar(getString(R.string.error_device_not_supported))
            }
        }
    }

    /**
     * With the permission already granted the camera opens at once; otherwise an explanation
     * dialog comes first and takePicture runs later from onRequestPermissionsResult.
     */
    internal fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestCameraPermission()
        } else {
            takePicture()
        }
    }

    /**
     * Splits on commas together with the whitespace around them. Empty entries are cut from the
     * end, because Kotlin's split keeps the one left by a trailing comma. Exact duplicates are
     * then removed, keeping first-seen order. E.g. "Pune, Delhi ,Pune, " trims to "Pune, Delhi
     * ,Pune,", splits to [Pune, Delhi, Pune, ""], cuts to three, and returns [Pune, Delhi]. An
     * empty text splits to [""], where indexOfLast gives -1, so take(0) returns an empty list.
     */
    private fun parseCityNames(): Collection<String> {
        val str = atCity.text.toString().trim { it <= ' ' }
        var list: List<String> = str.trim { it <= ' ' }.split("\\s*,\\s*".toRegex())
        val result = if (list.isNotEmpty()) {
            val expectedSize = list
                .indexOfLast { it.isNotEmpty() } + 1

            if (expectedSize < list.size) {
                list.take(expectedSize)
            } else {
                list
            }
        } else {
            emptyList()
        }

        list = ArrayList(result)
        Logger.d("list before sort $list")
        val listWithoutDuplicates = ArrayList<String>()

        // The comparison is case-sensitive, so "pune" and "Pune" both stay.
        for (o in list.indices) {
            if (!listWithoutDuplicates.contains(list[o])) {
                listWithoutDuplicates.add(list[o])
            }
        }

        Logger.d("list after sort $listWithoutDuplicates")
        return listWithoutDuplicates
    }

    /**
     * Uses the same split and trailing-empty cut as parseCityNames. Each name is then looked up in
     * cities, ignoring case, and the first match's pkCityId is appended with a comma. Duplicates
     * are not removed here, so a repeated name adds its id twice; empty text returns "".
     */
    private fun getCityIdsString(): String {
        var idList = ""
        val str = atCity.text.toString().trim { it <= ' ' }
        var list: List<String> = str.trim { it <= ' ' }.split("\\s*,\\s*".toRegex())
        val result = if (list.isNotEmpty()) {
            val expectedSize = list
                .indexOfLast { it.isNotEmpty() } + 1

            if (expectedSize < list.size) {
                list.take(expectedSize)
            } else {
                list
            }
        } else {
            emptyList()
        }

        list = ArrayList(result)

        for (holderPosition in 0 until list.size) {
            for (i in 0 until cities!!.size) {
                if (list[holderPosition].equals(cities!![i].cityName, true)) {
                    idList = if (idList.isEmpty())
                        cities!![i].pkCityId.toString()
                    else
                        "$idList," + cities!![i].pkCityId
                    // Stops at the first city with that name, so each typed name yields at most
                    // one id.
                    break
                }
            }
        }
        return idList
    }

    /**
     * Loads the organiser by tournamentOrganiserId when no parcel was passed, then builds and
     * binds a fresh model. Every path, error or success, hides the progress dialog.
     */
    private fun fetchOrganiserDetails() {
        val dialog = com.norvirex.android.util.Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "getTournamentOrganizerDetails",
            NorviRex.apiClient.getTournamentOrganizerDetails(
                com.norvirex.android.util.Utils.udid(this),
                NorviRex.getApp().getAccessToken(),
                tournamentOrganiserId!!
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(errorResponse: ErrorResponse?, o: BaseResponse?) {
                    if (errorResponse != null) {
                        com.norvirex.android.util.Utils.hideProgress(dialog)
                        Logger.d("err $errorResponse")
                        showBottomErrorBar(errorResponse.message)
                        return
                    }

                    Logger.d("getTournamentOrganizerDetails $o")
                    val data = o!!.jsonObject
                    if (data == null) {
                        com.norvirex.android.util.Utils.hideProgress(dialog)
                        showBottomErrorBar("Please try again.")
                        return
                    }

                    // Parse or bind failures are logged and reported, and the model is cleared.
                    // The dialog still closes, and the form may be left partly filled.
                    try {
                        // A fresh model is filled from the response before binding, so fields from
                        // an earlier load do not carry over.
                        bookGroundModel = BookGroundModel()
                        bookGroundModel?.setTournamentData(data)

                        //bind update UI here
                        bindOrganiserDetails()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        bookGroundModel = null
                        showBottomErrorBar("Please try again.")
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        bookGroundModel = null
                        showBottomErrorBar("Please try again.")
                    }

                    com.norvirex.android.util.Utils.hideProgress(dialog)
                }
            }
        )
    }

    /**
     * Chains selection into cropping: a selected file is cropped to an 800 by 800 square, and a
     * successful crop stores its path and previews it. mImageCropper is assigned below the
     * selector's callback, which reads it only when an image arrives, by which time it is set.
     */
    private fun initImageSelectors() {
        mImageFileSelector = ImageFileSelector(this)
        mImageFileSelector?.setCallback(object : ImageFileSelector.Callback {

            override fun onSuccess(file: String?) {
                // A null or empty path from the selector is reported as an error and never reaches
                // the cropper.
                if (com.norvirex.android.util.Utils.isEmptyString(file) || file == null) {
                    showBottomErrorBar("select image file error")
                    return
                }

                mCurrentSelectFile = File(file)
                Logger.e("mCurrentSelectFile ", "- $mCurrentSelectFile")
                mImageCropper!!.setOutPut(800, 800)
                mImageCropper!!.setOutPutAspect(1, 1)
                mImageCropper!!.setScale(true)
                mImageCropper!!.cropImage(mCurrentSelectFile)
            }

            override fun onError() {
                showBottomErrorBar("select image file error")
            }
        })

        mImageCropper = ImageCropper(this)
        mImageCropper?.setCallback(object : ImageCropper.Callback {

            override fun onCropperCallback(result: ImageCropper.CropperResult, srcFile: File?, outFile: File?, outUri: Uri?) {
                mCurrentSelectFile = null
                if (result == ImageCropper.CropperResult.success) {
                    // photoPath changes only on success with a non-empty uri, so a failed crop
                    // keeps any earlier crop for the upload.
                    if (outUri != null && !com.norvirex.android.util.Utils.isEmptyString(outUri.toString())) {
                        photoPath = outUri.path
                        com.norvirex.android.util.Utils.setImageFromUri(
                            this@UpdateOrganiserActivityKt,
                            outUri,
                            imgVPlayerProfilePicture,
                            true,
                            true
                        )
                    }
                } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
                    showBottomErrorBar("input file error")
                } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
                    showBottomErrorBar("output file error")
                }
            }
        })
    }

    /**
     * Cancelled or failed results are not passed to either helper; each OK result goes to both the
     * selector and the cropper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            mImageFileSelector!!.onActivityResult(requestCode, resultCode, data)
            mImageCropper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCameraClick() {
        checkCameraPermission()
    }


    override fun onGalleryClick() {
        // The picked image is limited to 1000 by 1000 before the cropper reduces it to 800 by 800.
        mImageFileSelector!!.setOutPutImageSize(1000, 1000)
        mImageFileSelector!!.selectImage(this)
    }

    /**
     * Video and multi-photo choices do nothing on this screen.
     */
    override fun onVideoClick() {

    }

    override fun onMultiPhotoClick() {

    }

    /**
     * The Up button hides the soft keyboard and finishes; the superclass still gets the item and
     * its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                com.norvirex.android.util.Utils.hideSoftKeyboard(this)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // A metadata sync that was still pending when the screen paused is watched again here.
        if (progressDialog?.isShowing == true && receiver == null) {
            receiver = SyncReceiver()
            registerReceiver(receiver, IntentFilter("intent_action_metadata_sync"))
            // If the sync finished while the screen was paused, the broadcast was missed, so a
            // non-empty cache here dismisses the dialog and builds the adapter at once.
            if (NorviRex.getApp().database.cities?.isNotEmpty() == true) {
                progressDialog?.dismiss()
                setupCityAdapter()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The receiver is cleared after unregistering, so a later setupCityAdapter call or
        // onResume can register it again.
        if (receiver != null) {
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    /**
     * Only a single granted result counts as a camera grant; request codes other than
     * CAMERA_REQUEST_CODE are passed on to the file selector.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                showBottomErrorBar("You need to grant camera permission to use camera")
            }
            return
        }
        mImageFileSelector!!.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * Both helpers get the restored bundle so they can reload the state they wrote in
     * onSaveInstanceState.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mImageFileSelector!!.onRestoreInstanceState(savedInstanceState)
        mImageCropper!!.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mImageFileSelector!!.onSaveInstanceState(outState)
        mImageCropper!!.onSaveInstanceState(outState)
    }

    fun selectImage() {
        com.norvirex.android.util.Utils.selectImage(
            this,
            this@UpdateOrganiserActivityKt,
            false,
            getString(R.string.title_select_photo)
        )
    }

    /**
     * Writes each trimmed name followed by ", " and puts the cursor at the end, so the next typed
     * token starts after the last comma. E.g. [Pune, Delhi] becomes "Pune, Delhi, "; an empty list
     * clears the field.
     */
    private fun setCityText(list: ArrayList<String>) {
        Logger.d("remove list $list")
        val removeDuplicates = ""
        val cities = StringBuilder(removeDuplicates)
        for (city in list) {
            cities.append(city.trim { it <= ' ' }).append(", ")
        }
        atCity.setText(cities.toString())
        atCity.setSelection(cities.toString().length)
        Logger.d("remove duplicate $cities")
    }

    /**
     * Shows the explanation dialog first; the system permission request is made only when the view
     * tapped is btnAction, and taps on other views are ignored by this listener.
     */
    private fun requestCameraPermission() {
        val onClickListener = View.OnClickListener { view ->
            if (view.id == com.norvirex.stpl.R.id.btnAction) {
                ActivityCompat.requestPermissions(
                    this@UpdateOrganiserActivityKt,
                    arrayOf(Manifest.permission.CAMERA),
                    CAMERA_REQUEST_CODE
                )
            }
        }

        com.norvirex.android.util.Utils.showNewPermission(
            this,
            R.drawable.camera_graphic,
            getString(R.string.permission_title),
            getString(R.string.camera_permission_msg),
            getString(R.string.im_ok),
            getString(R.string.not_now),
            onClickListener,
            false
        )
    }

    /**
     * With cached cities, builds the name array and attaches it to atCity with a comma tokenizer.
     * With an empty cache, it starts the metadata service, shows a progress dialog and registers
     * SyncReceiver, which calls this method again when the sync broadcast arrives.
     */
    private fun setupCityAdapter() {

        cities = NorviRex.getApp().database.cities
        if (cities != null && cities?.size == 0) {
            // Cities are not cached yet: reset the sync time and wait for the metadata sync broadcast
            val preference = PreferenceUtil.getInstance(
                this@UpdateOrganiserActivityKt,
                AppConstants.APP_PREF
            )
            preference.putLong("sync_date_time", 0)
            val intent = Intent(this@UpdateOrganiserActivityKt, MetaDataIntentService::class.java)
            // From Android O a service started while the app may be in the background must be
            // started with startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }

            progressDialog =
                com.norvirex.android.util.Utils.showProgress(
                    this@UpdateOrganiserActivityKt,
                    getString(R.string.loadin_meta_data),
                    false
                )

            // When SyncReceiver calls this again and the cache is still empty, the receiver stays
            // registered and only the service start and dialog are repeated.
            if (receiver == null) {
                receiver = SyncReceiver()
                registerReceiver(receiver, IntentFilter("intent_action_metadata_sync"))
            }
            return
        }

        Logger.d("city size " + cities!!.size)
        val cityNameArray = Array(cities!!.size) { "" }
        for (i in cities!!.indices) {
            cityNameArray[i] = cities!![i].cityName
        }

        cityAdapter = ArrayAdapter(this, R.layout.raw_autocomplete_city_item, cityNameArray)
        // Threshold 0, together with showDropDown on focus and click, shows the full city list
        // before anything is typed.
        atCity.threshold = 0
        atCity.setAdapter(cityAdapter)
        atCity.setTokenizer(android.widget.MultiAutoCompleteTextView.CommaTokenizer())
        atCity.setOnFocusChangeListener { view, _ -> (view as MultiAutoCompleteTextView).showDropDown() }
        atCity.setOnClickListener { view -> (view as MultiAutoCompleteTextView).showDropDown() }
    }

    /**
     * Called only once the camera permission is known to be granted, from checkCameraPermission or
     * onRequestPermissionsResult.
     */
    internal fun takePicture() {
        mImageFileSelector!!.setOutPutImageSize(1000, 1000)
        mImageFileSelector!!.takePhoto(this)
    }

    /**
     * On the sync broadcast, dismisses the loading dialog and retries setupCityAdapter unless the
     * activity is finishing. It stays registered afterwards until onPause unregisters it.
     */
    inner class SyncReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isFinishing) {
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }

                setupCityAdapter()
            }
        }
    }
}
