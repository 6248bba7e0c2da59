/*
 * Lets a seller edit the profile passed in through the "seller_info" extra (name, email, website
 * and city) and replace its photo. onCreate fills the form, builds the image picker and cropper,
 * then binds the clicks. A photo goes from camera or gallery through ImageFileSelector to
 * ImageCropper, and the cropped file is uploaded at once. Update validates the form, sends
 * UpdateSellerProfileRequest, copies the fields into the profile, returns it as the result and
 * finishes. City names come from the local database; when it has none, a metadata sync is started
 * and SyncReceiver reloads the cities once it broadcasts.
 */
package com.norvirex.norvirex.marketplace

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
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
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MetaDataIntentService
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.request.UpdateSellerProfileRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.marketplace.model.MarketPlaceProfileModel
import com.norvirex.norvirex.model.City
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.raw_my_profile_info.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Lets a marketplace seller edit their profile details and profile photo.
 */
class EditSellerProfileActivityKt() : BaseActivity(),OnPhotoSelect{

    /**
     * Created in setupImageSelector during onCreate; the result, permission and state callbacks
     * dereference it with !!, so it must exist before they run.
     */
    private var imageFileSelector:ImageFileSelector? = null

    /**
     * Crops whatever imageFileSelector delivers; its callback leads to onCropperResult.
     */
    private var imageCropper:ImageCropper? = null

    /**
     * Holds the picked file while it is being cropped; onCropperResult resets it to null.
     */
    private var currentSelectFile : File? = null
    /**
     * Path of the last cropped photo. It is set in onCropperResult and cleared when the picture is
     * tapped again, and onBackPressed checks it to decide whether to return a result.
     */
    private var selectedImagePath: String? = null
    internal var cameraGranted=false
    private var sellerId=0
    /**
     * Profile received through "seller_info". A successful upload or update changes it in place,
     * and it is handed back as the activity result.
     */
    private var sellerProfile: MarketPlaceProfileModel? = null
    /**
     * Lets onRequestPermissionsResult tell this camera request apart from the requests that
     * imageFileSelector makes.
     */
    private val cameraPermissionRequestCode = 23
    internal var sBattingType: String? = "LHB"
    internal var bowlingTypeId="";
    /**
     * Non-null only while a metadata sync broadcast is awaited; onPause unregisters and nulls it,
     * which onResume uses to detect an interrupted load.
     */
    internal var receiver: SyncReceiver? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Defaults to 1 until populateSellerDetails copies the profile's city. loadCities uses it to
     * prefill edtLocation, and onCitySelected and updateSellerProfile overwrite it.
     */
    private var cityId=1

    private fun bindClickListeners() {
        imgVPlayerProfilePicture.setOnClickListener { v: View -> onProfilePictureClick(v)}
        btnUpdate.setOnClickListener { v: View -> onUpdateClick(v)}

    }

    /**
     * Clearing the path means that backing out after only opening the chooser returns no result.
     */
    fun onProfilePictureClick(v: View) {
        selectedImagePath=null
        selectImage()
    }

    private fun onUpdateClick(v: View) {
        // Does nothing without a profile, since both the request and the returned result are built
        // from it.
        if (isValid() && sellerProfile!=null) {
            updateSellerProfile()
        }
    }
    internal fun checkCameraPermission() {
        // When permission is missing, a rationale dialog comes first; the system prompt only
        // follows from onPermissionDialogClick.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
        } else {
            takePicture()
        }

    }

     fun scrollToView(editView: View) {
        // Posting defers the scroll until after pending layout, so editView.bottom holds its
        // laid-out position.
        nestedScrollView.post(Runnable { scrollToEditView(editView) })
    }

     fun scrollToEditView(editView: View) {
        nestedScrollView.scrollTo(0, editView.bottom)
    }

  private fun setupImageSelector(){
        imageFileSelector= ImageFileSelector(this)
        imageFileSelector!!.setCallback(object : ImageFileSelector.Callback {
            override fun onError() {
                showBottomErrorBar(this@EditSellerProfileActivityKt, "select image file error")
            }

            override fun onSuccess(file: String) {
                if (!Utils.isEmptyString(file)) {
                    currentSelectFile = File(file)
                    Logger.e("mCurrentSelectFile ", "- $currentSelectFile")
                    // Crops to a square 800 x 800 image; the outcome arrives in onCropperResult.
                    imageCropper!!.apply {
                        setOutPut(800, 800)
                        setOutPutAspect(1, 1)
                        setScale(true)
                        cropImage(currentSelectFile)

                    }
                } else {
                    showBottomErrorBar(this@EditSellerProfileActivityKt, "select image file error")
                }
            }

        })

        imageCropper=ImageCropper(this)
        imageCropper!!.setCallback { result, inputFile, outputFile, uri -> onCropperResult(result, inputFile, outputFile,uri) }

    }

    override fun getTheme(): Resources.Theme {
        return super.getTheme()
    }

    private fun populateSellerDetails(){
        tvChangeMobile.visibility=View.GONE
        tvChangeEmail.visibility=View.GONE
        // Without the extra the form stays blank and only the cities load.
        if (intent != null && intent.hasExtra("seller_info")) {
            sellerProfile = intent.extras?.get("seller_info") as MarketPlaceProfileModel?
        }

        if (sellerProfile!=null) {
            rltProfilePhoto.visibility = View.VISIBLE
            // sellerId and cityId below are both unwrapped with !!, so a profile lacking either
            // throws during onCreate.
            sellerId = sellerProfile!!.sellerId!!
            edtName.setText(sellerProfile!!.name?.trim { it <= ' ' })
            edtName.setSelection(edtName.text.toString().length)
            edtEmail.setText(sellerProfile!!.email)
            edtMobile.setText(sellerProfile!!.mobile)
            edtWebsite.setText(sellerProfile!!.website)

            edtMobile.isFocusable=false
            edtMobile.isEnabled=false
            cityId=sellerProfile!!.cityId!!
            if (Utils.isEmptyString(sellerProfile!!.profilePhoto)) {
                imgVPlayerProfilePicture.setImageResource(R.drawable.ic_placeholder_player)
            } else {
                // The folder argument depends on isUserProfilePhoto: 1 selects "user_profile/",
                // and any other value selects "marketplace_seller/".
                Utils.setImageFromUrl(this, sellerProfile!!.profilePhoto, imgVPlayerProfilePicture,false,false,-1,false,null,"m",if(sellerProfile?.isUserProfilePhoto == 1) "user_profile/" else "marketplace_seller/")
            }



        }
        loadCities()
        ilWebsite.visibility=View.VISIBLE
        rtlDOB.visibility=View.GONE
        lnrPlayerInfo.visibility=View.GONE



    }
     /**
      * Checks run in order and stop at the first failure with a single error bar. Email is
      * optional but must be valid when filled. The location must match a stored city, because
      * getCityIdFromCity returns 0 for a name it does not know.
      */
     fun isValid(): Boolean {

        if (!Utils.isNetworkAvailable(this)) {
            showBottomErrorBar(this, getString(R.string.alert_no_internet_found))
            return false
        }

        if (Utils.isEmptyString(edtName.text.toString())) {
            showBottomErrorBar(this, getString(R.string.error_please_enter_name))
            return false
        }


        if (!Utils.isNameValid(edtName.text.toString())) {
            scrollToView(edtName)
            edtName.requestFocus()
            showBottomErrorBar(this, getString(R.string.error_please_valid_name))
            return false
        }


        if (!Utils.isEmptyString(edtEmail.text.toString()) && !Utils.isEmailValid(edtEmail.text.toString())) {
            showBottomErrorBar(this, getString(R.string.error_please_enter_valid_email))
            return false
        }


        if (Utils.isEmptyString(edtLocation.text.toString()) || (NorviRex.getApp().database.getCityIdFromCity(edtLocation!!.text.toString())==0)) {
            showBottomErrorBar(this, getString(R.string.error_please_enter_valid_location))
            return false
        }

        return true
    }

    private fun requestCameraPermission() {
        // The same listener receives both dialog buttons; onPermissionDialogClick reacts only to
        // the action button.
        val listener = View.OnClickListener { v: View -> onPermissionDialogClick(v) }
        Utils.showNewPermission(this,  R.drawable.camera_graphic,getString(R.string.permission_title),
            getString(R.string.camera_permission_msg),  getString(R.string.im_ok),
            getString(R.string.not_now), listener, false)
    }

    fun onPermissionDialogClick(v: View) {
        // Only the dialog's action button triggers the system request; the other button simply
        // leaves permission as it is.
        if (v.id== com.norvirex.stpl.R.id.btnAction) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                cameraPermissionRequestCode
            )
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both helpers receive every OK result and are left to sort out their own request codes;
        // cancelled results reach neither.
        if (resultCode == Activity.RESULT_OK) {
            imageFileSelector!!.onActivityResult(requestCode, resultCode, data)
            imageCropper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // A result is returned only after a new photo was cropped, since the upload changes
        // sellerProfile.profilePhoto; otherwise the screen just closes.
        if (selectedImagePath != null) {
            val intent = Intent()
            intent.putExtra("seller_info", sellerProfile)
            setResult(Activity.RESULT_OK, intent)
            Utils.finishActivitySlide(this)
        } else {
            Utils.finishActivitySlide(this)
        }
    }

    override fun onCameraClick() {
        checkCameraPermission()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.raw_my_profile_info)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0f
        title = getString(R.string.edit_profile)
        // The form is filled first, and the helpers are built before the click listeners so that
        // no tap can reach a null selector.
        populateSellerDetails()
        setupImageSelector()
        bindClickListeners()


    }


    override fun onGalleryClick() {
        // Uses the same 1000 x 1000 limit as takePicture.
        imageFileSelector!!.setOutPutImageSize(1000, 1000)
        imageFileSelector!!.selectImage(this)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Up goes through onBackPressed, so it returns the same result as the back button.
        if (item.itemId== android.R.id.home){
            Utils.hideSoftKeyboard(this@EditSellerProfileActivityKt)
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Multi-photo and video picks are not handled on this screen.
     */
    override fun onMultiPhotoClick() {

    }

    override fun onPause() {
        super.onPause()
        if (receiver !== null) {
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Cities were still loading when the screen paused, so the load is started again.
        if (receiver == null && progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            loadCities()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == cameraPermissionRequestCode) {
            // Any answer other than exactly one granted result counts as a refusal.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                showBottomErrorBar(this, "You need to grant camera permission to use camera")
            }
        } else imageFileSelector!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Forwarded so the picker and cropper can restore their own state when the activity is
     * recreated mid-selection.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imageFileSelector!!.onRestoreInstanceState(savedInstanceState)
        imageCropper!!.onRestoreInstanceState(savedInstanceState)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageFileSelector!!.onSaveInstanceState(outState)
        imageCropper!!.onSaveInstanceState(outState)

    }

    override fun onStop() {

        // Cancels pending calls by the tags passed to ApiCallManager.enqueue, including those of
        // updateSellerProfile and uploadProfilePicture.
        ApiCallManager.cancelCall("get_team_profile")
        ApiCallManager.cancelCall("upload_media")
        ApiCallManager.cancelCall("updateSellerProfile")
        super.onStop()
    }

    /**
     * With cities stored, this fills the autocomplete and preselects the current city. With none
     * stored, it forces a metadata sync, shows a blocking progress dialog and returns;
     * SyncReceiver calls it again once the sync broadcast arrives.
     */
    fun loadCities() {
        var cities: ArrayList<City> = NorviRex.getApp().getDatabase().cities
        if (cities.size == 0) {
            val preferenceUtil : PreferenceUtil  = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
            // Resetting the stored sync time to 0 makes the service treat the data as never
            // synced.
            preferenceUtil.putLong("sync_date_time", 0L)
            val metaDataIntentService = Intent(this, MetaDataIntentService::class.java)
            // Android 8 (API 26) and newer limit background service starts, so the foreground
            // variant is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(metaDataIntentService)
            } else {
                startService(metaDataIntentService)
            }
            progressDialog = Utils.showProgress(this, getString(R.string.loadin_meta_data), false)
            // Avoids registering a second receiver when a sync is already awaited.
            if (receiver == null) {
                receiver = SyncReceiver()
                registerReceiver(receiver, IntentFilter("intent_action_metadata_sync"))
            }
            return
        } else {
            val cityNames = arrayOfNulls<String>(cities.size)
            var i = 0
            val len = cities.size
            while (i < len) {
                cityNames[i] = cities[i].cityName
                // For example, with cityId 5, the city whose pkCityId is 5 is written into
                // edtLocation and the cursor moves to its end.
                if (cities[i].pkCityId == cityId) {
                    edtLocation.setText(cities[i].cityName)
                    cityId = cities[i].pkCityId
                    edtLocation.setSelection(cities[i].cityName.length)
                }
                i++
            }

            val adapter = ArrayAdapter(this, R.layout.raw_autocomplete_city_item, cityNames)

            // Suggestions appear once two characters are typed.
            edtLocation.threshold = 2
            edtLocation.setAdapter(adapter) //setting the adapter data into the AutoCompleteTextView
            edtLocation.setOnItemClickListener { parent, view, position, id -> onCitySelected(cities, adapter, parent, view, position, id) }
        }
    }

    /**
     * Finds the city whose name equals the picked entry, ignoring case; if several cities share
     * that name, the last one wins.
     */
    private fun onCitySelected(cities: ArrayList<City>, adapter: ArrayAdapter<String?>, parent: AdapterView<*>, view: View, position: Int, id: Long) {

        for (city in cities) {
            if (adapter.getItem(position)!!
                    .equals(city.cityName, ignoreCase = true)
            ) {
                cityId = city.pkCityId

            }
        }


    }

    private fun updateSellerProfile(){
        var fhelper = FirebaseHelper.getInstance(this)
        fhelper.setUserProperty("City", edtLocation!!.text.toString())
        // Recomputed from the typed text, so whatever is in the field decides the city even if no
        // suggestion was picked; isValid has already rejected unknown names.
        cityId = NorviRex.getApp().getDatabase().getCityIdFromCity(edtLocation!!.text.toString())

        // Falls back to -1 when the profile has no seller id.
        val sellerId = sellerProfile?.sellerId?: -1
        // The trim drops leading and trailing characters up to and including the space character.
        val name = if (TextUtils.isEmpty(edtName.text.toString())) edtName.text.toString() else edtName.text.toString().trim { it <= ' ' }
        val city = "" + cityId
        val mobile=edtMobile.text.toString()
        val email=edtEmail.text.toString()
        val website=edtWebsite.text.toString()
        val request = UpdateSellerProfileRequest(sellerId,name,city,mobile,email,website)
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("updateSellerProfile", NorviRex.apiClient.updateSellerProfile(Utils.udid(this), NorviRex.getApp().getAccessToken(), request), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@EditSellerProfileActivityKt,err.message)
                    return
                }

                // On success the body is expected to be a JsonObject, and its "message" is shown
                // as a toast.
                val json = response!!.data as JsonObject
                Logger.d("JSON $json")
                try {
                    val jsonObject = JSONObject(json.toString())
                    Utils.showToast(this@EditSellerProfileActivityKt, jsonObject.optString("message"), 2, false)

                    // Copies the form into the profile so the caller sees the new values without
                    // reloading; the name is stored untrimmed here.
                    if (sellerProfile!=null){
                        val intent = Intent()
                        sellerProfile?.name= edtName.text.toString()
                        sellerProfile?.cityId=cityId
                        sellerProfile?.cityName=edtLocation.text.toString()
                        sellerProfile?.email=edtEmail.text.toString()
                        sellerProfile?.mobile=edtMobile.text.toString()
                        sellerProfile?.website=edtWebsite.text.toString()
                        intent.putExtra("seller_info", sellerProfile)
                        setResult(Activity.RESULT_OK, intent)

                    }
                    // Finishes after any successful response, with or without a profile to return.
                    finish()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }
    fun selectImage() {
        Utils.selectImage(this, this, false, getString(R.string.title_select_photo))
    }


    private fun uploadProfilePicture() {
        // Builds the multipart body from the path of the cropped file.
        val fileData = ProgressRequestBody.createMultipartBodyPart(File(selectedImagePath!!), null)

        val dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("upload_media", NorviRex.apiClient.uploadMedia(
            Utils.udid(this), if (NorviRex.getApp().isGuestUser) null else NorviRex.getApp().getCurrentUser()!!.accessToken, null,
            null, null, null, null, null, null, null,
            null, null, sellerProfile?.sellerId, null,
            fileData), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(this@EditSellerProfileActivityKt,err.message)
                    return
                }

                val json = response!!.data as JsonObject
                Logger.d("uploadPlayerProfilePic $json")
                try {
                    val jsonObject = JSONObject(json.toString())
                    // Only the returned "url" is kept; it reaches the caller through
                    // onBackPressed.
                    if (sellerProfile !==null){
                        sellerProfile?.profilePhoto=jsonObject.optString("url")
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })

    }

    /**
     * Clears the pending source file first, then either uploads the crop or reports which file was
     * rejected.
     */
    private fun onCropperResult(result: ImageCropper.CropperResult, inputFile: File?, outputFile: File?, uri: Uri?) {
        currentSelectFile = null
        if (result== ImageCropper.CropperResult.success) {
            if (uri != null && !Utils.isEmptyString(uri.toString())) {
                // The upload starts right away and the preview is shown in parallel, before the
                // server replies.
                selectedImagePath= uri.path
                uploadProfilePicture()
                Utils.setImageFromUri(this@EditSellerProfileActivityKt, uri, imgVPlayerProfilePicture, true, true)
            }
        }else if (result== ImageCropper.CropperResult.error_illegal_input_file){
            showBottomErrorBar(this@EditSellerProfileActivityKt, "input file error")
        }else if (result== ImageCropper.CropperResult.error_illegal_out_file){
            showBottomErrorBar(this@EditSellerProfileActivityKt, "output file error")
        }

    }

    override fun onVideoClick() {
    }

    /**
     * Takes a photo with the camera at a 1000 x 1000 output size.
     */
    internal fun takePicture() {
        imageFileSelector!!.setOutPutImageSize(1000, 1000)
        imageFileSelector!!.takePhoto(this)

    }

    /**
     * Inner class so it can reach the dialog and loadCities of the activity that registered it.
     */
    inner class SyncReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Ignores the broadcast while the activity is finishing, so no views are touched on
            // the way out.
            if (!isFinishing) {
                if (progressDialog != null) {
                    progressDialog?.dismiss()
                }

                loadCities()
            }
        }
    }

}
