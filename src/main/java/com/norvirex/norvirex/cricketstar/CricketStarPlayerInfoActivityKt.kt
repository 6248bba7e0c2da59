/*
 * Collects a player's details for the cricket star registration and submits them. The form is
 * prefilled either from a saved registration, when the landing page data carries a cricketStarId
 * above zero, or from the app's current user. The state and city spinners are filled by chained
 * requests: loadStates runs after prefill, and its callback calls populateStateList. Picking a
 * state calls loadCities, whose callback calls populateCityList. stateFilter and cityFilter hold
 * the ids to preselect, while selectedState and selectedCity hold the user's picks that isValid
 * and updateUser read. A photo passes through ImageFileSelector, then ImageCropper, into
 * profileImagePath, which decides whether submission uploads it before the video chooser opens.
 */
package com.norvirex.norvirex.cricketstar

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.norvirex.android.util.DateTimePicker
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.filter.FilterSpinnerAdapter
import com.norvirex.norvirex.model.City
import com.norvirex.norvirex.model.CricketStarLandingPageData
import com.norvirex.norvirex.model.CricketStarPlayerInfoData
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.cricket_star_player_info.*
import java.io.File
import java.util.ArrayList
import java.util.Date

/**
 * Acts as its own DateTimePicker listener, as the camera/gallery chooser callback (OnPhotoSelect)
 * and as the accept/cancel listener of the terms dialog.
 */
class CricketStarPlayerInfoActivityKt : MultiLingualBaseActivity(), DateTimePicker.DateTimePickerListener,
    OnPhotoSelect,
    CricketStarAcceptTermsFragmentKt.ActionListener {
    /**
     * Recreated on every showDatePicker call.
     */
    private var dateTimePicker: DateTimePicker? = null
    /**
     * The state picked in the spinner, or null while the placeholder row is selected; isValid
     * blocks submission while it is null, and updateUser sends its id.
     */
    var selectedState: FilterModel? = null
    var selectedCity: FilterModel? = null
    /**
     * Read from the "cricket_star_data" intent extra. Its playingRole list decides which role
     * radios are shown, and a cricketStarId above 0 switches prefill to the saved registration. It
     * is also passed to the terms dialog and to the video chooser.
     */
    var cricketStarLandingPageData: CricketStarLandingPageData? = null
    /**
     * Set from the server by the registration and update callbacks. A cricketStarId above 0 makes
     * updateUser send cricket_star_id and lifts the photo requirement in isValid, and
     * uploadProfilePhoto attaches the photo to that id.
     */
    var cricketStarPlayerInfoData: CricketStarPlayerInfoData? = null

    /**
     * Id of the state to preselect when the state list arrives, looked up in the local database
     * from the user's city; it is compared with the picked state to decide whether cityFilter
     * still applies.
     */
    var stateFilter: FilterModel? = null

    /**
     * Id of the city to preselect; cleared when the user picks a state other than stateFilter's,
     * so that no city from the old state is preselected.
     */
    var cityFilter: FilterModel? = null

    private var imageFileSelector: ImageFileSelector? = null
    /**
     * The picked or captured file handed to the cropper; it is set back to null when the cropper
     * reports any result.
     */
    private var imageFile: File? = null

    /**
     * Set when camera permission is found held or is granted, and never cleared;
     * onRequestPermissionsResult takes a picture whenever it is true.
     */
    internal var cameraGranted = false

    /**
     * When true, leaving through back reports RESULT_OK to the caller.
     */
    internal var isUpdate = false

    private var imageCropper: ImageCropper? = null

    /**
     * Request code used when the callbacks start the video chooser; an OK result with this code
     * makes this screen finish with OK.
     */
    internal val chooseVideoRequestCode = 2

    /**
     * Defaults to 1 and is overwritten with the user's or the registration's city before the state
     * id is looked up from it.
     */
    internal var cityId = 1

    /**
     * Permission results carrying this code are handled here in full and are not passed on to
     * super or to the image selector.
     */
    private val permissionRequestCode = 1

    /**
     * Both limits default to 10 and are replaced by the country's limits when the database has
     * them. The max also sets the length filter on the mobile field, and isValid rejects a
     * non-empty number outside min..max.
     */
    internal var mobileMaxLength = 10
    internal var mobileMinLength = 10

    /**
     * Backs the state spinner's adapter. Index 0 is always the "Select State" placeholder, so
     * spinner position p is response item p - 1.
     */
    var stateList: ArrayList<FilterModel> =
        ArrayList()

    /**
     * Backs the city spinner's adapter, with the same placeholder rule, except that the
     * placeholder is only added when the response has cities.
     */
    var cityList: ArrayList<FilterModel> =
        ArrayList()

    /**
     * Path of the cropped photo; it stays empty until a crop succeeds. When it is non-empty,
     * updateUser leaves out profile_photo_url and the update callback uploads the photo before
     * opening the video chooser.
     */
    internal var profileImagePath: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cricket_star_player_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f
        title = getString(R.string.cricket_star)
        // Prefill runs before setupListeners, so the spinner listeners are attached before any
        // state or city response can fill the spinners.
        populateUserDetails()
        initImageSelectors()
        setupListeners()
    }

    /**
     * Rebuilds the city spinner from a response and preselects the city whose id equals
     * cityFilter's id. With an empty response the city row is hidden, and isValid then does not
     * require a city. Example: for cities 12 and 15 with cityFilter id "15", the list becomes
     * [placeholder, 12, 15] and checkedItem = 1 + 1 = 2.
     */
    fun populateCityList(cityListInfo: ArrayList<City>) {
        layCity.visibility = View.VISIBLE
        cityList.clear()
        var checkedItem = 0
        if (cityListInfo.size > 0) {
            val filterModel = FilterModel()
            // The placeholder's id is "-1", and it sits at position 0; the city listener treats
            // position 0 as no pick.
            filterModel.id = "-1"
            filterModel.name = "Select City"
            filterModel.isCheck = false
            cityList.add(filterModel)
            for (i in 0 until cityListInfo.size) {
                val filterModelCity = FilterModel()
                filterModelCity.id = cityListInfo[i].pkCityId.toString()
                filterModelCity.parentId = cityListInfo[i].fkStateId
                filterModelCity.name = cityListInfo[i].cityName
                filterModelCity.isCheck = false

                val cityId = filterModelCity.id!!.toInt()
                // The ids are compared as numbers, and a null cityFilter or null id never matches.
                val isChecked = cityFilter?.id?.let { cityId == it.toInt() } == true
                if (isChecked) {
                    filterModelCity.isCheck = true
                    // The +1 skips the placeholder at position 0; if no city matches, checkedItem
                    // stays 0 and the placeholder is shown.
                    checkedItem = i + 1
                }
                cityList.add(filterModelCity)
            }

            cityList.let {
                val adapter = FilterSpinnerAdapter(
                    this@CricketStarPlayerInfoActivityKt,
                    R.layout.raw_spinner_item_chart, android.R.id.text1
                    , it
                )
                adapter.setDropDownViewResource(R.layout.raw_simple_spinner_dropdown_item)
                spinnerCity.adapter = adapter

                spinnerCity.setSelection(checkedItem)
            }
        } else {
            layCity.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the state spinner and preselects stateFilter's state in the same way as
     * populateCityList does for cities. Example: for states 3, 7 and 9 with stateFilter id "7",
     * the list is [placeholder, 3, 7, 9] and position 2 is selected.
     */
    fun populateStateList(stateListInfo: ArrayList<com.norvirex.norvirex.model.State>) {
        layState.visibility = View.VISIBLE
        stateList.clear()
        var checkedItem = 0

        // Unlike the city list, the placeholder is added before the size check, so the list always
        // holds it.
        val filterModel = FilterModel()
        filterModel.id = "-1"
        filterModel.name = "Select State"
        filterModel.isCheck = false
        stateList.add(filterModel)
        if (stateListInfo.size > 0) {
            for (i in 0 until stateListInfo.size) {
                val filterModelCity = FilterModel()
                filterModelCity.id = stateListInfo[i].pkStateId.toString()
                filterModelCity.parentId = stateListInfo[i].fkCountryId
                filterModelCity.name = stateListInfo[i].stateName
                filterModelCity.isCheck = false

                val stateId = filterModelCity.id!!.toInt()
                val isChecked = stateFilter?.id?.let { stateId == it.toInt() } == true
                if (isChecked) {
                    filterModelCity.isCheck = true
                    checkedItem = i + 1
                }
                stateList.add(filterModelCity)
            }

            stateList.let {
                val adapter = FilterSpinnerAdapter(
                    this@CricketStarPlayerInfoActivityKt,
                    R.layout.raw_spinner_item_chart, android.R.id.text1, it
                )
                adapter.setDropDownViewResource(R.layout.raw_simple_spinner_dropdown_item)
                spinnerState.adapter = adapter

                // Selecting a position above 0 goes through the state listener, which loads that
                // state's cities.
                spinnerState.setSelection(checkedItem)
            }
        } else {
            layState.visibility = View.GONE
            // The city row is hidden as well, since cities are only loaded for a picked state.
            layCity.visibility = View.GONE
        }
    }

    /**
     * Opens a date picker whose latest date is today minus 18 years. It starts on the date already
     * in tvDOB, or on the current time when that text yields no date. 0L, the epoch in
     * milliseconds, is passed as the lower bound.
     */
    private fun showDatePicker() {
        dateTimePicker = DateTimePicker(this)
        val sdfDateTime = Utils.getDateFromString(tvDOB.text.toString(), "yyyy-MM-dd")
        val dobMaxDate =
            Utils.getDateFromString(Utils.getCurrentDateWithMinusYears("yyyy-MM-dd", 18), "yyyy-MM-dd")

        dateTimePicker!!.showDatePicker(
            this,
            "yyyy-MM-dd",
            0L,
            dobMaxDate.time,
            sdfDateTime?.time
                ?: Date().time
        )
    }

    private fun setupListeners() {
        imgVPlayerProfilePicture.setOnClickListener {
            selectImage(getString(R.string.title_player_profile))
        }
        // The analytics event is logged once the update request is queued, not once it succeeds.
        // Exceptions from analytics are caught so that they cannot affect submission.
        btnUpdate.setOnClickListener {
            if (isValid()) {
                updateUser()
                try {
                    FirebaseHelper.getInstance(this).logEvent("user_detail_filled")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Position 0 is the placeholder and clears the pick. A real pick clears the picked city,
        // drops cityFilter when the state differs from the preselected one, and requests that
        // state's cities.
        spinnerState.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (position > 0) {
                    selectedState = spinnerState.selectedItem as FilterModel
                    selectedCity = null// need to reset city
                    if (selectedState?.id != stateFilter?.id) {
                        // need to reset city
                        cityFilter = null
                    }
                    // parentId holds the state's country id, set in populateStateList, and id is
                    // the numeric state id.
                    loadCities(
                        selectedState?.parentId!!,
                        selectedState?.id?.let { Integer.parseInt(it) }!!
                    )// load the cities of the selected state
                } else {
                    selectedState = null
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // As with states, position 0 means no city picked, which isValid rejects while the city
        // row is visible.
        spinnerCity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (position > 0) {
                    selectedCity = spinnerCity.selectedItem as FilterModel
                } else {
                    selectedCity = null
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * With the camera already allowed, a picture is taken at once. Otherwise
     * requestStoragePermissions asks for permission, and onRequestPermissionsResult takes the
     * picture once the camera is granted.
     */
    internal fun checkCameraPermission() {
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestStoragePermissions()
        } else {
            takePicture()
        }
    }

    /**
     * Collects whichever of write storage, read storage and camera are not yet granted. If any are
     * missing, it shows an explanation dialog whose positive button requests exactly those, and
     * returns false. It returns true when nothing is missing or when the device is below API 23
     * (M).
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun requestStoragePermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check storage and camera permissions
            val permissionWriteStorage =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionReadStorage =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

            val permissions: MutableList<String> = java.util.ArrayList()

            if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA)
            } else {
                // This is set even while storage permissions are still missing, so any answer to
                // the later request leads to a picture being taken.
                cameraGranted = true
            }

            if (permissions.isNotEmpty()) {
                val listener = View.OnClickListener { v ->
                    when (v.id) {
                        com.norvirex.stpl.R.id.btnPositive -> {
                            val array = permissions.toTypedArray()
                            requestPermissions(array, permissionRequestCode)
                        }
                        else -> {
                        }
                    }
                }

                // The negative button does nothing, so no request is made and no picture is taken.
                Utils.ShowPermissionAlertCustom(
                    this,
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

    /**
     * For permissionRequestCode, it logs each granted permission, marks the camera granted when it
     * is, and takes a picture if the camera is granted now or was granted earlier. Other codes go
     * to super and then to the image selector.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // An empty result, as when the request is interrupted, skips the loop, but a
            // cameraGranted that is already true still leads to takePicture.
            if (grantResults.isNotEmpty()) {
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
            if (cameraGranted) {
                takePicture()
            }
            return
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imageFileSelector?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun scrollToView(view: View) {
        // Posted so that the scroll runs after pending layout. It scrolls to the view's bottom
        // edge, measured in the view's parent.
        nestedScrollView.post { nestedScrollView.scrollTo(0, view.bottom) }
    }

    /**
     * Queued under the tag "getCities", which onStop cancels; GetCitiesDataCallback hides the
     * dialog and fills the city spinner. The API receives stateId before countryId.
     */
    private fun loadCities(countryId: Int, stateId: Int) {
        val pDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getCities",
            NorviRex.apiClient.getCitiesData(
                Utils.udid(this), NorviRex.getApp().accessToken
                , stateId, countryId
            ), GetCitiesDataCallback(pDialog, this@CricketStarPlayerInfoActivityKt)
        )
    }

    /**
     * A null country falls back to 1. The "getStates" tag is cancelled only in onDestroy.
     */
    internal fun loadStates(countryId: Int?) {
        val pDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getStates",
            NorviRex.apiClient.getStatesData(
                Utils.udid(this), NorviRex.getApp().accessToken
                , countryId ?: 1
            ), GetStatesDataCallback(pDialog, this@CricketStarPlayerInfoActivityKt)
        )
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing its message and,
     * for some fields, scrolling to or focusing them. The order is: network, profile photo, name
     * present, name valid, name containing a space, mobile format and length when a mobile is
     * given, email present and valid, date of birth, state, city while its row is shown, and terms
     * accepted.
     */
    fun isValid(): Boolean {
        if (!Utils.isNetworkAvailable(this@CricketStarPlayerInfoActivityKt)) {
            showBottomErrorBar(this@CricketStarPlayerInfoActivityKt, getString(R.string.alert_no_internet_found))
            return false
        } else if (!NorviRex.getApp().isGuestUser && !NorviRex.getApp().currentUser.profilePhoto.isNullOrEmpty() &&
            NorviRex.getApp().currentUser.profilePhoto.contains("default/user_profile") &&
            (profileImagePath.isNullOrEmpty() && (cricketStarPlayerInfoData?.cricketStarId ?: 0) < 1)
        ) {
            // Reached for a signed-in user whose profile photo URL contains "default/user_profile"
            // when no photo has been cropped and no registration exists yet (cricketStarId below
            // 1). A cropped photo or an existing registration lets this check pass.
            showBottomErrorBar(this, getString(R.string.upload_profile_photo_err))
            return false
        }
        if (Utils.isEmptyString(edtName.text.toString())) {
            showBottomErrorBar(this@CricketStarPlayerInfoActivityKt, getString(R.string.error_please_enter_name))
            return false
        } else if (!Utils.isNameValid(edtName.text.toString())) {
            scrollToView(edtName)
            edtName.requestFocus()
            showBottomErrorBar(this@CricketStarPlayerInfoActivityKt, getString(R.string.error_please_valid_name))
            return false
        } else if (!edtName.text.toString().trim { it <= ' ' }.contains(" ")) {
            // A full name needs a space after trimming: "Ann" fails, while "Ann Lee" passes.
            showBottomErrorBar(this@CricketStarPlayerInfoActivityKt, getString(R.string.hint_full_name))
            edtName.requestFocus()
            return false
        } else if (!Utils.isEmptyString(edtMobile.text.toString()) && !Utils.isValidMobileNumber(edtMobile.text.toString())
        ) {
            showBottomErrorBar(
                this@CricketStarPlayerInfoActivityKt,
                getString(R.string.valid_mobile_number)
            )
            return false
        } else if (!Utils.isEmptyString(edtMobile.text.toString()) && (edtMobile.text.toString().length > mobileMaxLength || edtMobile.text.toString().length < mobileMinLength)) {
            edtMobile.requestFocus()
            scrollToView(rtlMobile)
            showBottomErrorBar(
                this@CricketStarPlayerInfoActivityKt,
                getString(R.string.error_please_enter_valid__phone_number)
            )
            return false
        } else if (Utils.isEmptyString(edtEmail.text.toString())) {
            scrollToView(rtlEmail)
            showBottomErrorBar(
                this@CricketStarPlayerInfoActivityKt,
                getString(R.string.error_please_enter_valid_email)
            )
            return false
        } else if (!Utils.isEmailValid(edtEmail.text.toString())) {
            scrollToView(rtlEmail)
            showBottomErrorBar(
                this@CricketStarPlayerInfoActivityKt,
                getString(R.string.error_please_enter_valid_email)
            )
            return false
        } else if (Utils.isEmptyString(tvDOB.text.toString())) {
            scrollToView(tilDOB)
            showBottomErrorBar(this@CricketStarPlayerInfoActivityKt, getString(R.string.select_dob_error))
            return false
        } else if (selectedState == null) {
            scrollToView(layState)
            showBottomErrorBar(this, getString(R.string.please_select_state))
            return false
        } else if (selectedCity == null && layCity.visibility == View.VISIBLE) {
            scrollToView(layCity)
            showBottomErrorBar(this, getString(R.string.error_valid_city))
            return false
        } else if (!cbTerms.isChecked) {
            scrollToView(lnrTerms)
            showBottomErrorBar(this@CricketStarPlayerInfoActivityKt, getString(R.string.error_term_condition))
            return false
        }
        return true
    }

    /**
     * Builds the registration JSON from the form and queues it under "update_user";
     * UpdateUserApiCallCallback stores the returned record and then continues with the photo
     * upload or the video chooser.
     */
    private fun updateUser() {
        // The gender stays -1 when no radio is checked; otherwise it is 0, 1 or 2, the same codes
        // that prefill reads back into the radios.
        var gender = -1
        when {
            radioMale.isChecked -> {
                gender = 0
            }
            radioFemale.isChecked -> {
                gender = 1
            }
            radioNotToSay.isChecked -> {
                gender = 2
            }
        }
        Logger.d("report Request " + cricketStarPlayerInfoData?.cricketStarId)
        val jsonObject = JsonObject()
        // An existing registration is identified by cricket_star_id. For a new one with no cropped
        // photo, the user's current profile photo URL is sent instead. A cropped photo is sent
        // separately by uploadProfilePhoto.
        if ((cricketStarPlayerInfoData?.cricketStarId ?: 0) > 0) {
            jsonObject.addProperty("cricket_star_id", cricketStarPlayerInfoData?.cricketStarId)
        } else if (profileImagePath.isNullOrEmpty() && !NorviRex.getApp().isGuestUser &&
            !NorviRex.getApp().currentUser.profilePhoto.isNullOrEmpty()
        ) {
            jsonObject.addProperty("profile_photo_url", NorviRex.getApp().currentUser.profilePhoto)
        }
        jsonObject.addProperty("name", edtName.text.toString())
        jsonObject.addProperty("mobile", edtMobile.text.toString())
        jsonObject.addProperty("email", edtEmail.text.toString())
        jsonObject.addProperty("gender", gender)
        jsonObject.addProperty("dob", tvDOB.text.toString())
        // Sent as strings. isValid has already ensured the state is non-null, and the city too
        // whenever its row is shown.
        jsonObject.addProperty("state_id", selectedState?.id)
        jsonObject.addProperty("city_id", selectedCity?.id)
        // The checked role is sent by its landing page name. With no role checked, "BOWLER" is
        // sent.
        jsonObject.addProperty(
            "playing_role", when {
                radioBatter.isChecked -> "BATTER"
                radioAllRounder.isChecked -> "ALL_ROUNDER"
                radioWicketKeeper.isChecked -> "WICKET_KEEPER"
                else -> "BOWLER"
            }
        )
        // Sent as 1 or 0, the same encoding the registration callback reads back into the
        // checkbox.
        jsonObject.addProperty("is_post_registration_communication", if (cbWhatsappUpdate.isChecked) 1 else 0)

        Logger.d("report Request $jsonObject")
        val pDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "update_user",
            NorviRex.apiClient.cricketStarUserRegistration(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                jsonObject
            ),
            UpdateUserApiCallCallback(pDialog, this)
        )
    }

    internal fun takePicture() {
        // The camera and gallery paths both request a 1000 by 1000 output before the 800 by 800
        // crop.
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.takePhoto(this)
    }

    override fun onCameraClick() {
        checkCameraPermission()
    }

    override fun onGalleryClick() {
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.selectImage(this)
    }

    override fun onMultiPhotoClick() {
    }

    /**
     * Opens the photo chooser; the activity is passed as the OnPhotoSelect listener, whose camera
     * and gallery methods are implemented above.
     */
    fun selectImage(title: String) {
        Utils.selectImage(this@CricketStarPlayerInfoActivityKt, this, false, title)
    }

    override fun onVideoClick() {
    }

    /**
     * Chains the two helpers. A selected or captured file goes to the cropper for an 800 by 800,
     * 1:1 circular crop, and a successful crop stores its path in profileImagePath and shows it on
     * the profile image.
     */
    private fun initImageSelectors() {
        imageFileSelector = ImageFileSelector(this)
        imageFileSelector?.setCallback(object : ImageFileSelector.Callback {
            override fun onError() {
                showBottomErrorBar(this@CricketStarPlayerInfoActivityKt, getString(R.string.error_select_file))
            }

            override fun onSuccess(file: String?) {
                if (!Utils.isEmptyString(file)) {
                    imageFile = File(file)
                    imageCropper?.setOutPut(800, 800)
                    imageCropper?.setOutPutAspect(1, 1)
                    imageCropper?.setScale(true)
                    imageCropper?.cropImageCircle(imageFile)
                } else {
                    showBottomErrorBar(this@CricketStarPlayerInfoActivityKt, "select image file error")
                }
            }
        })

        imageCropper = ImageCropper(this)
        imageCropper?.setCallback { result, input, output, uri ->
            imageFile = null
            if (result === ImageCropper.CropperResult.success) {
                // A success with a null or empty uri leaves the earlier photo path unchanged.
                if (uri != null && !Utils.isEmptyString(uri.toString())) {
                    profileImagePath = uri.path
                    imgVPlayerProfilePicture.visibility = View.VISIBLE
                    Utils.setImageFromUri(this, uri, imgVPlayerProfilePicture, true, true)
                }
            } else if (result === ImageCropper.CropperResult.error_illegal_input_file) {
                showBottomErrorBar(this@CricketStarPlayerInfoActivityKt, "input file error")
            } else if (result === ImageCropper.CropperResult.error_illegal_out_file) {
                showBottomErrorBar(this@CricketStarPlayerInfoActivityKt, "output file error")
            }
        }
    }

    /**
     * Results other than OK are ignored, including a cancelled video chooser, so the form stays
     * open. An OK result from the chooser finishes this screen with OK, and any other OK result is
     * offered to both the selector and the cropper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == chooseVideoRequestCode) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                imageFileSelector?.onActivityResult(requestCode, resultCode, data)
                imageCropper?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Both helpers save their state here so that they can restore it in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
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
     * Cancels every request this screen queues, other than the state list, whenever it stops. That
     * includes moments when the camera or the video chooser is covering it.
     */
    override fun onStop() {
        ApiCallManager.cancelCall("getCities")
        ApiCallManager.cancelCall("update_user")
        ApiCallManager.cancelCall("upload_media")
        ApiCallManager.cancelCall("getUserRegistrationDetails")
        super.onStop()
    }

    /**
     * The state request is cancelled only here, unlike the others, so a request started before the
     * screen stopped can still fill the spinner when it finishes.
     */
    override fun onDestroy() {
        ApiCallManager.cancelCall("getStates")
        super.onDestroy()
    }

    /**
     * populate current user data
     */
    private fun populateUserDetails() {
        // The mobile field is always disabled for editing, in both prefill paths.
        edtMobile.isEnabled = false
        if (intent != null && intent.hasExtra("cricket_star_data")) {
            cricketStarLandingPageData =
                intent.extras?.get("cricket_star_data") as CricketStarLandingPageData?
        }

        //Show only the player roles offered on the landing page
        if (!cricketStarLandingPageData?.playingRole.isNullOrEmpty()) {
            // The comparison is case-sensitive. A role not in the list leaves its radio at the
            // visibility the layout gives it.
            for (i in 0 until cricketStarLandingPageData?.playingRole!!.size) {
                Logger.d("cricketStarLandingPageData ------" + cricketStarLandingPageData?.playingRole!![i].role)
                if (cricketStarLandingPageData?.playingRole!![i].role.equals("BATTER", false))
                    radioBatter.visibility = View.VISIBLE
                else if (cricketStarLandingPageData?.playingRole!![i].role.equals(
                        "BOWLER",
                        false
                    )
                )
                    radioBowler.visibility = View.VISIBLE
                else if (cricketStarLandingPageData?.playingRole!![i].role.equals(
                        "ALL_ROUNDER",
                        false
                    )
                )
                    radioAllRounder.visibility = View.VISIBLE
                else if (cricketStarLandingPageData?.playingRole!![i].role.equals(
                        "WICKET_KEEPER",
                        false
                    )
                )
                    radioWicketKeeper.visibility = View.VISIBLE
            }
        }

        // A saved registration is loaded from the server, and GetUserRegistrationDetailsCallback
        // prefills from it; otherwise the current user's profile is used.
        if ((cricketStarLandingPageData?.cricketStarId ?: 0) > 0) {
            loadUserRegistrationDetails()
        } else {

            if (NorviRex.getApp().currentUser != null) {
                rltProfilePhoto.visibility = View.VISIBLE
                edtName?.setText(
                    NorviRex.getApp()?.currentUser?.name?.trim { it <= ' ' }
                )

                edtName.setSelection(edtName.text.toString().length)
                edtEmail?.setText(NorviRex.getApp()?.currentUser?.email)
                edtMobile?.setText(NorviRex.getApp().currentUser.mobile)
                // currentUser was already checked for null above, so the country id here always
                // comes from the user.
                val countryId = if (NorviRex.getApp().currentUser != null) {
                    NorviRex.getApp().currentUser.countryId.toString()
                } else {
                    "1"
                }

                val filterArray = arrayOfNulls<InputFilter>(1)
                val country = NorviRex.database.getMobileMaxLengthBaseOnCountry(Integer.parseInt(countryId))

                if (country != null) {
                    mobileMaxLength = country.mobileMaxLength
                    mobileMinLength = country.mobileMinLength
                }
                // This single length filter replaces any filters already set on the mobile field.
                filterArray[0] = InputFilter.LengthFilter(mobileMaxLength)

                edtMobile.filters = filterArray

                tvDOB?.setText(NorviRex.getApp().currentUser.dob)
                cityId = NorviRex.getApp().currentUser.cityId
                stateFilter = FilterModel()
                // The state is derived from the user's city through the local database; that
                // state's cities are then loaded when the spinner selects it.
                stateFilter?.id = NorviRex.getApp().database.getStateIdFromCity(NorviRex.getApp().currentUser.cityId).toString()
                stateFilter?.name = ""
                stateFilter?.isCheck = false

                cityFilter = FilterModel()
                cityFilter?.id = NorviRex.getApp().currentUser.cityId.toString()
                cityFilter?.name = ""
                cityFilter?.isCheck = false

                // A country id that does not parse becomes null here and falls back to 1 inside
                // loadStates.
                loadStates(countryId.toIntOrNull())

                when (NorviRex.getApp().currentUser.gender) {
                    0 -> radioMale.isChecked = true
                    1 -> radioFemale.isChecked = true
                    2 -> radioNotToSay.isChecked = true
                }

                Logger.d("profile photo --- " + NorviRex.getApp()?.currentUser?.profilePhoto)

                if (Utils.isEmptyString(NorviRex.getApp().currentUser.profilePhoto)) {
                    imgVPlayerProfilePicture?.setImageResource(R.drawable.ic_placeholder_player)
                } else {
                    Utils.setImageFromUrl(
                        this, NorviRex.getApp().currentUser.profilePhoto,
                        imgVPlayerProfilePicture, false
                        , false, -1, false, null
                        , "m", "user_profile/"
                    )
                }
            }
        }

        // The date of birth field is not focusable, so a tap opens the picker instead of a
        // keyboard. Clearing it empties the field, which isValid then rejects.
        tvDOB.isFocusable = false
        tvDOB.setOnClickListener { showDatePicker() }
        ivClear.setOnClickListener { tvDOB.setText("") }
        setupTermsLink()
    }

    private fun setupTermsLink() {
        // Create a ClickableSpan. We will use this to handle the clicks
        val clickableSpanApp: ClickableSpan = object : ClickableSpan() {
            // Opens the terms dialog. Its accept and cancel come back through onAcceptTerms and
            // onCancelTerms, which set cbTerms.
            override fun onClick(widget: View) {
                val termsFragmentKt =
                    CricketStarAcceptTermsFragmentKt.newInstance(
                        cricketStarLandingPageData
                        , false
                    )
                termsFragmentKt.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                termsFragmentKt.isCancelable = true
                termsFragmentKt.show(supportFragmentManager, "fragment_alert")
            }
        }

        // Makes links clickable
        Utils.makeLinks(tvTermOfService, arrayOf(getString(R.string.btn_term_conditions)), arrayOf(clickableSpanApp))
    }

    /**
     * The picker was given "yyyy-MM-dd", and updateUser sends this text unchanged as dob.
     */
    override fun onDatePicked(date: String?) {
        tvDOB.setText(date)
    }

    override fun onDateTimePicked(dateTime: String) {
    }

    override fun onTimePicked(time: String) {
    }

    /**
     * Both paths hide the keyboard and finish; isUpdate only decides whether RESULT_OK is set
     * first.
     */
    override fun onBackPressed() {
        if (isUpdate) {
            setResult(Activity.RESULT_OK)
            Utils.hideSoftKeyboard(this)
            finish()
        } else {
            Utils.hideSoftKeyboard(this)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The home arrow goes through onBackPressed, and super still receives the item
            // afterwards.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onAcceptTerms() {
        cbTerms.isChecked = true
    }

    override fun onCancelTerms() {
        cbTerms.isChecked = false
    }

    /**
     * Uploads the cropped photo as a multipart part of type "CRIC_STAR_USER_PHOTO", tied to the
     * cricketStarId that the update response returned. UpdateUserApiCallCallback calls it only
     * when profileImagePath is non-empty, and its callback opens the video chooser.
     */
    fun uploadProfilePhoto() {
        val pDialog = Utils.showProgress(this, true)
        val imageBody = ProgressRequestBody.createMultipartBodyPart(profileImagePath?.let { File(it) }, null)
        val type = ProgressRequestBody.createPartFromString("CRIC_STAR_USER_PHOTO")

        ApiCallManager.enqueue(
            "upload_media",
            NorviRex.apiClient.uploadMedia(
                Utils.udid(this), NorviRex.getApp().accessToken
                , cricketStarPlayerInfoData?.cricketStarId, -1, type, imageBody
            ),
            UploadPlayerProfilePicCallback(pDialog, this)
        )
    }

    private fun loadUserRegistrationDetails() {
        // Queued under "getUserRegistrationDetails", which onStop cancels; an id of 0 is sent when
        // the landing data has none.
        val pDialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "getUserRegistrationDetails", NorviRex.apiClient.getUserRegistrationDetails(
                Utils.udid(this), NorviRex.getApp().accessToken
                , cricketStarLandingPageData?.cricketStarId ?: 0
            ),
            GetUserRegistrationDetailsCallback(pDialog, this)
        )
    }
}
