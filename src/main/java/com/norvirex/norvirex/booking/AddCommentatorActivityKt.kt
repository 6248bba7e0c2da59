/*
 * Runs the screen where a user registers a commentator service or edits their existing one. The
 * form takes a name, phone, city, match count, fees and experience, plus a square profile photo.
 * The photo comes from the gallery or the camera through ImageFileSelector and is cropped by
 * ImageCropper, whose output path becomes photoPath. City suggestions come from the local
 * database; if it is empty, a metadata sync service is started and SyncReceiver rebuilds the list
 * when the sync broadcast arrives. Done validates the form, creates or updates the service with
 * type 3, and then uploads the photo against the service id if one was picked.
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
import android.text.InputFilter
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged

import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MetaDataIntentService
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.AddUmpireRequest
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.BookGroundModel
import com.norvirex.norvirex.model.City
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_add_commentator.*

import org.json.JSONException

/**
 * The activity itself is the OnPhotoSelect handler, so the photo source chooser calls back into
 * the gallery and camera methods below.
 */
class AddCommentatorActivityKt : BaseActivity(), OnPhotoSelect {
    /**
     * Both helpers are built in setupImageSelectors during onCreate. The click, result, permission
     * and state methods all dereference them with !!, so none of those may run before onCreate.
     */
    var imageFileSelector: ImageFileSelector? = null
    var imageCropper: ImageCropper? = null
    var selectedFile: File? = null
    /**
     * Set only by a successful crop. A non-empty value is required to create a new service, and it
     * makes create and update go on to uploadProfilePhoto.
     */
    var photoPath: String? = null
    /**
     * Filled from the create response or from the loaded detail. A non-zero value while
     * commantatorData is null makes Done re-upload the photo instead of creating a second service.
     */
    internal var commentatorId = 0
    /**
     * Zero means no city has been picked from the suggestions. validateInput rejects zero, and the
     * city text watcher resets it to zero on every edit.
     */
    internal var cityId = 0
    /**
     * Both lengths default to 10 and are replaced by the current country's limits in onCreate when
     * that country record exists.
     */
    private var mobileMaxLength = 10
    private var mobileMinLength = 10
    /**
     * Non-null only after loadCommentatorDetail parses a response. Its presence is what sends Done
     * to updateCommentator, and its serviceId is the id that gets updated.
     */
    var commantatorData : BookGroundModel?=null

    /**
     * Asks for a 1000x1000 output and opens the picker. The picked file comes back through
     * onActivityResult to the selector's callback, which starts the crop.
     */
    override fun onGalleryClick() {
                imageFileSelector!!.setOutPutImageSize(1000, 1000)
                imageFileSelector!!.selectImage(this@AddCommentatorActivityKt)
    }

    override fun onVideoClick() {
    }

    override fun onCameraClick() {
        checkCameraPermission()
    }

    override fun onMultiPhotoClick() {
    }

    /**
     * Assigned on every call to setupCityList. The suggestion click handler searches this list to
     * turn a picked name into an id.
     */
    internal lateinit var cities: ArrayList<City>

    internal var receiver: SyncReceiver? = null
    /**
     * Holds only the metadata sync dialog. onResume treats a dialog that is still showing as a
     * sign that the sync has not finished. The API methods use their own local dialogs, which
     * shadow this field.
     */
    var progressDialog: ProgressDialog? = null
    internal var isEdit=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_commentator)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0f
        title = getString(R.string.title_add_commentator)
        // When there is no signed-in user, country id 1 is used to look up the phone length
        // limits.
        var langCode=1
        if(NorviRex.getApp().currentUser !=null){
            langCode=NorviRex.getApp().currentUser!!.countryId
        }

        val mCountryObj = NorviRex.getApp().database.getCountryFromId(langCode)
        if (null != mCountryObj) {
            mobileMaxLength = mCountryObj.mobileMaxLength
            mobileMinLength = mCountryObj.mobileMinLength
        }
        // The filter stops typing past the maximum length; the minimum is enforced only in
        // validateInput.
        val fArray = arrayOfNulls<InputFilter>(1)
        fArray[0] = InputFilter.LengthFilter(mobileMaxLength)
        etPhoneNumber.filters = fArray

        // The selectors must exist before any click listener or restored state can reach them.
        setupImageSelectors()
        setupCityList()

        // edit mode when the edit extra is passed
        if (intent.hasExtra("is_tournament_edit")) {
            isEdit = if (intent.extras != null) {
                intent.extras!!.getBoolean("is_tournament_edit")
            } else {
                false
            }
        }
        if(isEdit){
            title = getString(R.string.my_commentator_profile)

            // The request is asynchronous, so the form stays empty until the response arrives and
            // setData fills it.
            loadCommentatorDetail()

        }
        tvAddPhoto.setOnClickListener { v -> onAddPhotoClick(v) }
        imgVPlayerProfilePicture.setOnClickListener { v -> onPhotoClick(v) }
        btnDone.setOnClickListener { v -> onNextClick(v) }
        // Despite its name, this button only cancels: it closes the screen without saving.
        btnSaveAndAdd.setOnClickListener { v -> onCancelClick(v) }
        if(!NorviRex.getApp().isGuestUser && !isEdit) {
            val currentUser = NorviRex.getApp().currentUser
            edt_playerName.setText(currentUser.name)
            etPhoneNumber.setText(currentUser.mobile)
            // The city text is set before cityId because, when suggestions are installed, setting
            // the text fires the watcher that resets cityId to 0.
            atCity.setText(NorviRex.getApp().database.getCityFromId(currentUser.cityId))
            cityId = currentUser.cityId
        }
    }


    fun onAddPhotoClick(view: View?) {
        selectImage()
    }

    fun selectImage() {
        Utils.selectImage(this@AddCommentatorActivityKt, this@AddCommentatorActivityKt, false, getString(R.string.title_select_photo))
    }

    fun onPhotoClick(view: View?) {
        selectImage()
    }

    fun onNextClick(view: View?) {
        if(validateInput()) {
            // commantatorData is set only after loadCommentatorDetail parses a response
            // successfully. Until then, even in edit mode, Done creates a new service rather than
            // updating one. A service already created here only gets its photo uploaded again.
            if(commantatorData==null && commentatorId != 0)
                uploadProfilePhoto(commentatorId)
            else if(commantatorData==null)
            addCommentator()
            else
                updateCommentator()
            // The analytics event is logged right after the request is enqueued, whatever its
            // later outcome. Any failure in logging is swallowed so it cannot stop the flow.
            try{
                val mFirebaseHelper = FirebaseHelper.getInstance(this)
                mFirebaseHelper.logEvent("ecosystem_register_next_click", "tabName", "COMMENTATOR")
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    fun onCancelClick(view: View?) {
        finish()
        try{
            val mFirebaseHelper = FirebaseHelper.getInstance(this)
            mFirebaseHelper.logEvent("ecosystem_register_cancel_click", "tabName", "COMMENTATOR")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun setupImageSelectors() {
        imageFileSelector = ImageFileSelector(this@AddCommentatorActivityKt)
        // On a picked file, the crop is started at 800x800 with a 1:1 aspect. An empty path shows
        // an error and leaves photoPath unchanged.
        imageFileSelector!!.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(file: String) {
                if (Utils.isEmptyString(file)) {
                    showBottomErrorBar(this@AddCommentatorActivityKt, "select image file error")
                } else {
                    selectedFile = File(file)
                    Logger.e("mCurrentSelectFile ", "- $selectedFile")
                    imageCropper!!.setOutPut(800, 800)
                    imageCropper!!.setOutPutAspect(1, 1)
                    imageCropper!!.setScale(true)
                    imageCropper!!.cropImage(selectedFile)
                }
            }

            override fun onError() {
                showBottomErrorBar(this@AddCommentatorActivityKt, "select image file error")
            }
        })
        imageCropper = ImageCropper(this@AddCommentatorActivityKt)
        imageCropper!!.setCallback { result, outputUri, sourceUri, context ->
            onCropResult(
                result,
                outputUri,
                sourceUri,
                context
            )
        }
    }

    /**
     * The parameter named context is the Uri of the cropped output; its path becomes photoPath and
     * the preview. selectedFile is cleared whatever the result. Any result other than the three
     * handled shows nothing and keeps the previous photoPath.
     */
    private fun onCropResult(
        result: ImageCropper.CropperResult,
        outputUri: File?,
        sourceUri: File?,
        context: Uri?
    ) {
        selectedFile = null
        if (result == ImageCropper.CropperResult.success) {
            if (context != null && !Utils.isEmptyString(context.toString())) {
                photoPath = context.path
                Utils.setImageFromUri(
                    this@AddCommentatorActivityKt,
                    context,
                    imgVPlayerProfilePicture,
                    true,
                    true
                )
            }
        } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
            showBottomErrorBar(this@AddCommentatorActivityKt, "input file error")
        } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
            showBottomErrorBar(this@AddCommentatorActivityKt, "output file error")
        }
    }

    /**
     * Works in one of two modes. With an empty city table it starts a sync and waits for the
     * broadcast. Otherwise it installs the autocomplete adapter and the handlers that keep cityId
     * in step with the text.
     */
    private fun setupCityList() {
        cities = NorviRex.getApp().database.cities
        if (cities.size == 0) {
            // The stored sync timestamp is cleared to zero before the metadata service is started.
            PreferenceUtil.getInstance(this, AppConstants.APP_PREF)!!.putLong("sync_date_time", 0L)
            val intent = Intent(this, MetaDataIntentService::class.java)
            // Android 8.0 and later require startForegroundService to start a service from this
            // point; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
            progressDialog = Utils.showProgress(this, getString(R.string.loadin_meta_data), false)

            // register a broadcast receiver
            if (receiver == null) {
                receiver = SyncReceiver()
                registerReceiver(
                    receiver,
                    IntentFilter("intent_action_metadata_sync")
                )
            }
            // Nothing more is set up now; SyncReceiver or onResume calls this method again once
            // cities exist.
            return
        }

        // City list
        val citiesName = arrayOfNulls<String>(cities.size)
        for (i in cities.indices) {
            citiesName[i] = cities[i].cityName
        }
        val adapter =
            ArrayAdapter(this, R.layout.raw_autocomplete_city_item, citiesName)
        // Suggestions appear only after two characters are typed.
        atCity.threshold = 2
        atCity.setAdapter(adapter)
        // Text typed by hand clears the picked city until a suggestion is picked again.
        atCity.doAfterTextChanged { cityId = 0 }
        // The picked name is matched back to a city by case-insensitive name, and the first match
        // wins. If "Springfield" appears twice in cities, the earlier entry's pkCityId is always
        // used.
        atCity.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                for (city in cities) {
                    if (adapter.getItem(position)!!.equals(city.cityName, ignoreCase = true)) {
                        cityId = city.pkCityId
                        break
                    }
                }
            }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow hides the keyboard and finishes, but still passes the item to super.
        if (item.itemId == android.R.id.home) {
            Utils.hideSoftKeyboard(this)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results reach the helpers, and both helpers get every one of them. A
        // cancelled pick or crop reaches neither, so photoPath keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            imageFileSelector!!.onActivityResult(requestCode, resultCode, data)
            imageCropper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving and restoring both helpers lets a pick or crop that was in progress survive the
        // activity being recreated.
        imageFileSelector!!.onSaveInstanceState(outState)
        imageCropper!!.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imageFileSelector!!.onRestoreInstanceState(savedInstanceState)
        imageCropper!!.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * The receiver is registered only while the city list is empty, and it is dropped here.
     * onResume registers it again while the sync dialog is still showing.
     */
    override fun onPause() {
        super.onPause()
        if (receiver != null) {
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers the receiver again only while the sync dialog is still up. If the cities
        // arrived while the screen was paused, that broadcast was missed, so the dialog is closed
        // and the list is built here. For example, with 0 cities at pause and 500 at resume, the
        // list is built immediately.
        if (receiver == null && progressDialog != null && progressDialog!!.isShowing) {
            receiver = SyncReceiver()
            registerReceiver(receiver, IntentFilter("intent_action_metadata_sync"))
            if (NorviRex.getApp().database.cities.size > 0) {
                progressDialog!!.dismiss()
                setupCityList()
            }
        }
    }

    /**
     * Reloads the city list once the metadata sync broadcast arrives.
     */
    inner class SyncReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Ignores the broadcast once the screen is closing, so no dialog or adapter is touched
            // then.
            if (!isFinishing) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                setupCityList()
            }
        }
    }

    /**
     * Sends service id 0 and type 3, the same type used to update and load, which makes this a
     * create request.
     */
    fun addCommentator() {
        val request = AddUmpireRequest(edt_playerName.text.toString(),
                cityId, 0, etPhoneNumber.text.toString(), edtMatches.text.toString(), edtMonths.text.toString(), edtDay.text.toString(), edtExp.text.toString(),3)
        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("create_scorer", NorviRex.apiClient.addUmpire(Utils.udid(this@AddCommentatorActivityKt), NorviRex.getApp().accessToken,request), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                Utils.hideProgress(progressDialog)
                if (error != null) {
                    showBottomErrorBar(this@AddCommentatorActivityKt, "", error.message)
                    return
                }
                val json = baseResponse!!.jsonObject
                Logger.d("Response$json")
                // optInt gives 0 when service_id is missing. The id is stored so that a retry
                // after a failed photo upload only re-uploads the photo.
                val serviceId = json.optInt("service_id")
                commentatorId = serviceId

                if(Utils.isEmptyString(photoPath)){
                    showSuccessMessage()
                }else{
                    uploadProfilePhoto(serviceId)
                }


            }
        })

    }

    /**
     * Results for the camera request code are handled here. Every other request code is forwarded
     * to the image selector.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == cameraRequestCode) {
            // Only one permission is requested, so exactly one granted entry means success. An
            // empty result, as when the request is interrupted, counts as a denial.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                showBottomErrorBar(this@AddCommentatorActivityKt, "You need to grant camera permission to use camera")
            }
            return
        }
        imageFileSelector!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The same code links the requestPermissions call to its result in onRequestPermissionsResult.
     */
    private val cameraRequestCode = 23;

    internal fun checkCameraPermission() {
        val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        // Without the permission, the rationale dialog is shown first. The system request is made
        // only when its action button is tapped.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            showCameraPermissionRationale()
        } else {
            takePicture()
        }
    }

    fun onCameraPermissionDialogClick(view: View) {
        // The action button id comes from another module's R class; any other button in the dialog
        // just dismisses it without requesting.
        if (view.id == com.norvirex.stpl.R.id.btnAction) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), cameraRequestCode)
        }
    }

    internal fun takePicture() {
        imageFileSelector!!.setOutPutImageSize(1000, 1000)
        imageFileSelector!!.takePhoto(this)
    }
    fun showCameraPermissionRationale() {
        val cameraBtnListener  = View.OnClickListener { view:View->
            onCameraPermissionDialogClick(view)
        }

        Utils.showNewPermission(this, R.drawable.camera_graphic, getString(R.string.permission_title), getString(R.string.camera_permission_msg), getString(R.string.im_ok), getString(R.string.not_now), cameraBtnListener, false)
    }

    /**
     * Shown after a new service is created. Its OK button returns RESULT_OK to the caller and
     * closes the screen.
     */
    fun showSuccessMessage(){
        val successClick = View.OnClickListener {view:View->
            onSuccessDialogClick(view)
        }
        Utils.showAlertNew(this, "", getString(R.string.success_service_add_msg), "", true, 2, getString(R.string.btn_ok),"",successClick, false)

    }
    fun onSuccessDialogClick(view: View) {
        if (view.id == com.norvirex.stpl.R.id.btnAction) {
            setResult(Activity.RESULT_OK);
            finish()
        }
    }
    /**
     * Sends the loaded serviceId so the existing service is changed. The server's message is
     * shown, then the screen either finishes or uploads the new photo to that same id.
     */
    fun updateCommentator(){
        val request = AddUmpireRequest(edt_playerName.text.toString(),
                cityId,commantatorData!!.serviceId, etPhoneNumber.text.toString(), edtMatches.text.toString(), edtMonths.text.toString(), edtDay.text.toString(), edtExp.text.toString(),3)
        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("update_scorer", NorviRex.apiClient.updateUmpire(Utils.udid(this@AddCommentatorActivityKt), NorviRex.getApp().accessToken,request), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                Utils.hideProgress(progressDialog)
                if (error != null) {
                    showBottomErrorBar(this@AddCommentatorActivityKt, "", error.message)
                    return
                }
                val json = baseResponse!!.jsonObject
                Logger.d("Response$json")
                val message = json.optString("message")
                showBottomSuccessBar(this@AddCommentatorActivityKt,message)
                if(Utils.isEmptyString(photoPath)) {
                    setResult(Activity.RESULT_OK);
                    finish()
                } else{
                    uploadProfilePhoto(commantatorData!!.serviceId)
                }
            }


        })

    }
    /**
     * Fetches the user's own service of type 3, the same type that addCommentator creates.
     */
    fun loadCommentatorDetail() {
        val apiCall = NorviRex.apiClient.getMyService(Utils.udid(this@AddCommentatorActivityKt), NorviRex.getApp().accessToken,3)

        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get_commentator", apiCall, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                if (error != null) {
                    Logger.d("err $error")
                    Utils.hideProgress(progressDialog)
                    showBottomErrorBar(this@AddCommentatorActivityKt, "", error.message)
                    return
                }

                val jsonObject = baseResponse!!.jsonObject
                Logger.d("get commentator $jsonObject")

                // If parsing throws, the fields stay as they were and commantatorData is cleared.
                // The progress dialog is hidden below either way.
                try {
                    commantatorData = BookGroundModel()
                    commantatorData!!.setCommentatorData(jsonObject)
                    setData()
                } catch (e: JSONException) {
                    commantatorData = null
                    e.printStackTrace()
                }

                Utils.hideProgress(progressDialog)
            }
        })

    }
    /**
     * The city text must be set before cityId, because setting the text fires the watcher that
     * zeroes cityId. edtMonths holds the per-match fee and edtDay the per-day fee, which matches
     * the validation messages.
     */
    fun setData(){
        edt_playerName.setText(commantatorData!!.name)
        atCity.setText(commantatorData!!.cityName)
        cityId = commantatorData!!.cityId
        commentatorId = commantatorData!!.serviceId
        etPhoneNumber.setText(commantatorData!!.getpMobile())
        edtMatches.setText(commantatorData!!.matchCount)
        edtMonths.setText(commantatorData!!.pricePerMatch)
        edtDay.setText(commantatorData!!.pricePerDay)
        edtExp.setText(commantatorData!!.experience)
        Utils.setImageFromUrl(this, commantatorData!!.profilePhoto, imgVPlayerProfilePicture, false, false, -1, false, null, "s", "services_media/")

    }

    /**
     * Expects photoPath to hold the cropped file's path. The media is linked to the service only
     * by serviceId, and the access token is null for guest users.
     */
    fun uploadProfilePhoto(serviceId:Int){
            val sourceFile = File(photoPath)

            val mMultipartBody = ProgressRequestBody.createMultipartBodyPart(sourceFile, null)
            val progressDialog = Utils.showProgress(this, true)

            ApiCallManager.enqueue("upload_media", NorviRex.apiClient.uploadMedia(Utils.udid(this@AddCommentatorActivityKt), if (NorviRex.getApp().isGuestUser) null else NorviRex.getApp().currentUser!!.accessToken, null, null, null, null, null, serviceId, null, null, null, null, null,null, mMultipartBody), object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                    Utils.hideProgress(progressDialog)
                    if (error != null) {
                        Logger.d("err $error")
                        showBottomErrorBar(this@AddCommentatorActivityKt, "", error.message)
                        return
                    }

                    // On success, edit mode returns RESULT_OK and closes; a new registration shows
                    // the success dialog instead.
                    val json = baseResponse!!.data as JsonObject
                    Logger.d("JSON $json")
                    if(isEdit){

                        setResult(Activity.RESULT_OK);
                        finish()
                    }else{
                        showSuccessMessage()
                    }
                }

            })
        }
     /**
      * Clears the previous field errors, then checks the fields in order and stops at the first
      * failure, so only one error shows at a time. The photo is required only when creating. The
      * match count and experience fields are never checked.
      */
     fun validateInput(): Boolean {
        input_playerName.error = null
        ilPhoneNumber.error = null
        ilCity.error = null
        if(Utils.isEmptyString(photoPath) && !isEdit) {
            showBottomErrorBar(this, "", getString(R.string.error_Please_add_profile_photo))
            return false
        } else if (TextUtils.isEmpty(
                edt_playerName.text.toString().trim { it <= ' ' })
        ) {
            input_playerName.error = getString(R.string.error_please_enter_name)
            edt_playerName.requestFocus()
            return false
        } else if (!Utils.isNameValid(
                edt_playerName.text.toString().trim { it <= ' ' })){
            input_playerName.error = getString(R.string.error_please_valid_name)
            edt_playerName.requestFocus()
            return false
        }else if (!Utils.isValidMobileNumber(
                etPhoneNumber.text.toString().toString())
        ) {
            ilPhoneNumber.error = getString(R.string.error_please_enter_phone_number)
            etPhoneNumber.requestFocus()
            return false
        } else if (etPhoneNumber.text.toString().trim { it <= ' ' }.length > mobileMaxLength || etPhoneNumber.text.toString().trim { it <= ' ' }.length < mobileMinLength) {
            ilPhoneNumber.error = getString(R.string.error_please_enter_phone_number)
            etPhoneNumber.requestFocus()
            return false
        } else if (TextUtils.isEmpty(
                atCity.text.toString().trim { it <= ' ' }
            )
        ) {
            ilCity.error = getString(R.string.error_Please_enter_city_town)
            atCity.requestFocus()
            return false
        }else if (cityId == 0) {
           showBottomErrorBar(this, "", getString(R.string.error_Please_enter_valid_city_town))
            return false
        }
        else if (TextUtils.isEmpty(
                edtMonths.text.toString().trim { it <= ' ' }
            )
        ) {
            showBottomErrorBar(this, "", getString(R.string.error_Please_enter_fee_match))
            return false
        }
        else if (TextUtils.isEmpty(
                edtDay.text.toString().trim { it <= ' ' }
            )
        ) {
            showBottomErrorBar(this, "", getString(R.string.error_Please_enter_fee_day))
            return false
        }



        return true
    }
}
