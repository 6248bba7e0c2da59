/*
 * Lets the signed-in user edit their profile, filling the form from the app's current user and
 * from lookup lists (cities, playing roles, bowling styles) held in the local database. On submit
 * the edited fields go to the server. On success, the form values and the fields the server
 * returns are written back into the user, saved to the app login and the user table, and flagged
 * in preferences, and the screen closes with RESULT_OK. A new profile photo passes through a
 * permission check and a camera or editor screen, is picked up in onResume from a path in camera
 * preferences, and is then uploaded. A PIN change sends a one-time code and opens verification,
 * and an OK result from it also closes this screen.
 */
package com.norvirex.norvirex.user

import android.Manifest
import android.app.Activity
import android.app.Dialog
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
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.DateTimePicker
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MetaDataIntentService
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.request.ResendOtpRequest
import com.norvirex.norvirex.api.request.UpdateProfileRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.login.SetResetPinBottomSheetFragmentKt
import com.norvirex.norvirex.login.VerificationActivity
import com.norvirex.norvirex.model.User
import com.norvirex.squarecamera.stickercamera.app.camera.CameraManager
import com.norvirex.squarecamera.stickercamera.app.camera.ui.PhotoProcessActivity
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.raw_my_profile_info.*
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.io.File
import java.util.ArrayList
import java.util.Date

class EditUserProfileActivityKt : BaseActivity(), DateTimePicker.DateTimePickerListener {

    /**
     * Profile being edited, taken from the app's current user in populateUserData and replaced
     * after a photo upload; while it is null, updateUserApiCall sends nothing.
     */
    internal var user: User? = null
    private val storagePermissionRequestCode = 1
    private val verificationRequestCode = 2
    /**
     * Role and bowling names read from the user; setPlayerRoleData and setBowlingType match them
     * case-insensitively against database rows to find ids and the initial spinner positions.
     */
    internal var sBowlingType: String? = null
    internal var sPlayingRole: String? = null
    /**
     * Batting hand code sent to the server; taken from the user, then overwritten from the spinner
     * position (0 gives "LHB", anything else "RHB") just before the update call.
     */
    internal var sBattingType: String? = "LHB"
    /**
     * Ids kept as strings for the request; they stay empty when no row matched, and the success
     * handler stores an empty id as 0 on the user.
     */
    internal var bowlingTypeId: String = ""
    internal var playingRoleId: String = ""
    /**
     * Selected city id, starting at 1; replaced by the user's city, by an autocomplete pick, and
     * again from the typed text right before sending.
     */
    var cityId = 1
    private var battingStyles = arrayOf<String>()
    private var datePicker: DateTimePicker? = null
    /**
     * Set once camera permission is seen as granted and never cleared here, so any later storage
     * permission result also opens the photo editor.
     */
    internal var cameraGranted = false
    private var userId: Int = 0
    /**
     * Registered at most once, the first time the city table is found empty.
     */
    internal var receiver: SyncReceiver? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Defaults used when no country row is found; only the maximum is applied, as an input length
     * filter on the mobile field.
     */
    private var mobileMaxLength = 10
    private var mobileMinLength = 10
    private var isEmailVerified = false
    /**
     * Last image path seen in camera preferences: "" at start, null after the photo is tapped (so
     * the next path found counts as new), otherwise used by onResume to avoid uploading the same
     * file twice.
     */
    private var profileImagePath: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.raw_my_profile_info)

        // The non-null assertion requires the activity theme to supply an action bar; without one
        // this throws at start.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0F
        title = getString(R.string.edit_profile)

        // Fills the fields and loads the spinner and city lists before click listeners are
        // attached.
        populateUserData()
        setupClickListeners()
    }

    private fun loadCities() {
        val cities = NorviRex.getApp().database.cities
        // With no cities stored, the sync timestamp is reset to 0, the metadata service is
        // started, and a blocking progress dialog is shown; SyncReceiver later calls this method
        // again to fill the list.
        if (cities.size == 0) {
            val preferenceUtils = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
            preferenceUtils.putLong("sync_date_time", 0L)
            val intent = Intent(this, MetaDataIntentService::class.java)
            // From Android O on, a background app cannot start a plain service, so a foreground
            // service start is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
            progressDialog = Utils.showProgress(this, getString(R.string.loadin_meta_data), false)

            // The receiver is created only once, so a second pass with a still-empty table does
            // not register a duplicate.
            if (null == receiver) {
                receiver = SyncReceiver()
                registerReceiver(receiver, IntentFilter("intent_action_metadata_sync"))
            }
            return
        }
        // Get the string array
        val cities1 = arrayOfNulls<String>(cities.size)
        var i = 0
        for (city in cities) {
            cities1[i] = city.cityName

            // The field is prefilled with the user's current city, and the cursor is moved to the
            // end of the text.
            if (city.pkCityId == cityId) {
                edtLocation.setText(city.cityName)
                cityId = city.pkCityId
                edtLocation.setSelection(city.cityName.length)
            }
            i++
        }

        val adapter = ArrayAdapter(this, R.layout.raw_autocomplete_city_item, cities1)
        // Suggestions appear only after two characters are typed.
        edtLocation.threshold = 2
        edtLocation.setAdapter(adapter)
        // A picked suggestion is mapped back to its id by case-insensitive name comparison; if two
        // cities share a name, the last one in the list wins.
        edtLocation.setOnItemClickListener { _, view, position, _ ->
            for (city in cities) {
                if (adapter.getItem(position)!!.equals(city.cityName, true)) {
                    cityId = city.pkCityId
                }
            }
        }
    }

    private fun setBowlingType() {
        val bowlingStyles = NorviRex.getApp().database.getBowlingStyle(true)
        val bowlingTypes = arrayOfNulls<String>(bowlingStyles.size)
        // The default selection is the last entry. With 5 styles and no matching name, index 4 is
        // shown, and bowlingTypeId keeps its earlier value until a selection is reported.
        var i = bowlingStyles.size - 1
        for ((pos, style) in bowlingStyles.withIndex()) {
            bowlingTypes[pos] = style.type

            if (sBowlingType != null && sBowlingType.equals(style.type, true)) {
                bowlingTypeId = "" + style.pkBowlingTypeId
                i = pos
            }
        }

        val adapterBowlingStyle = ArrayAdapter(this, R.layout.raw_spinner_item, com.norvirex.stpl.R.id.tvName, bowlingTypes)
        spinBowlingStyle.adapter = adapterBowlingStyle
        spinBowlingStyle.setSelection(i)
        // Each reported selection maps the displayed text back to an id by name, not by position.
        spinBowlingStyle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                for ((pos, value) in bowlingStyles.withIndex()) {
                    if (spinBowlingStyle.selectedItem.toString().equals(value.type, true)) {
                        bowlingTypeId = "" + value.pkBowlingTypeId
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    private fun showDatePicker() {
        val formate = "yyyy-MM-dd"
        datePicker = DateTimePicker(this)
        // The current DOB text is parsed with the same pattern the picker returns; if it yields no
        // date, the current time is passed instead.
        val date = Utils.getDateFromString(tvDOB.text.toString(), formate)
        datePicker!!.showDatePicker(this, "yyyy-MM-dd", 0, Date().time, date?.time ?: Date().time)
    }

    override fun onDatePicked(date: String?) {
        // The picked string is stored as text and sent unchanged in the update request.
        tvDOB.setText(date)
    }

    override fun onTimePicked(time: String) {
    }

    override fun onDateTimePicked(dateTime: String) {
    }

    private fun setPlayerRoleData() {
        val playerSkills = NorviRex.getApp().database.playerSkill
        val playerRoles = arrayOfNulls<String>(playerSkills.size)
        // Same rule as bowling style: the last role is the default when the user's role name
        // matches no row.
        var i = playerSkills.size - 1
        for ((pos, skill) in playerSkills.withIndex()) {
            playerRoles[pos] = skill.role

            if (sPlayingRole != null && sPlayingRole.equals(skill.role, true)) {
                playingRoleId = "" + skill.pkPlayingRoleId
                i = pos
            }
        }

        val adapterPlayerRole = ArrayAdapter(this, R.layout.raw_spinner_item, com.norvirex.stpl.R.id.tvName, playerRoles)
        spinPlayingRole.adapter = adapterPlayerRole
        spinPlayingRole.setSelection(i)
        // Each reported selection maps the spinner text back to a role id by case-insensitive name
        // comparison.
        spinPlayingRole.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                for ((pos, value) in playerSkills.withIndex()) {
                    if (spinPlayingRole.selectedItem.toString().equals(value.role, true)) {
                        playingRoleId = "" + value.pkPlayingRoleId
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        }
    }

    private fun showSetPinSheet() {
        val bottomSheetFragment = SetResetPinBottomSheetFragmentKt.newInstance()
        // Made non-cancelable so the sheet cannot be dismissed by tapping outside or pressing
        // back.
        bottomSheetFragment.isCancelable = false
        bottomSheetFragment.show(supportFragmentManager, getString(R.string.verify))
    }

    private fun showConfirmContactDialog() {
        val user = NorviRex.getApp().currentUser

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_confirm_contact)

        val phoneTxt = dialog.findViewById<TextView>(R.id.txt_phone)
        val mesgTxt = dialog.findViewById<TextView>(R.id.txt_mesg)
        // An isPrimaryLogin of 0 means the code goes to the phone, so the phone with its country
        // code is shown; any other value shows the email address and the email message.
        if (user.isPrimaryLogin == 0) {
            val phoneText = getString(R.string.phone_number_with_country_code, user.countryCode, user.mobile)
            phoneTxt.text = phoneText
            mesgTxt.text = getString(R.string.rest_pin_confirm_msg)
        } else {
            phoneTxt.text = user.email
            mesgTxt.text = getString(R.string.rest_pin_confirm_msg_email)
        }

        val editTxt = dialog.findViewById<TextView>(R.id.dialog_txt_edit)
        editTxt.text = getString(R.string.btn_cancel)
        editTxt.setOnClickListener {
            dialog.dismiss()
        }

        val yesTxt = dialog.findViewById<TextView>(R.id.dialog_txt_yes)
        yesTxt.text = getString(R.string.btn_send_code)
        // The dialog is closed before the request, and resendOtp decides between SMS and email by
        // the same isPrimaryLogin test.
        yesTxt.setOnClickListener {
            dialog.dismiss()
            resendOtp(user)
        }
        dialog.show()
    }

    private fun updateUserApiCall() {

        // The typed city text is recorded as an analytics user property before the request is
        // built.
        FirebaseHelper.getInstance(this).setUserProperty("City", edtLocation.text.toString())
        // The position-to-code mapping must match the order used in populateUserData, where "LHB"
        // selects index 0.
        if (spinBatingStyle.selectedItemPosition == 0) {
            sBattingType = "LHB"
        } else {
            sBattingType = "RHB"
        }
        // Gender codes are 0 male, 1 female, 2 not to say, and -1 when no radio button is checked.
        var gender = -1
        if (user != null) {
            // The id is recomputed from the current text because the user may type a name without
            // picking a suggestion; isValid has already rejected text that maps to 0.
            cityId = NorviRex.getApp().database.getCityIdFromCity(edtLocation.text.toString())
            if (radioMale.isChecked) {
                gender = 0
            } else if (radioFemale.isChecked) {
                gender = 1
            } else if (radioNotToSay.isChecked) {
                gender = 2
            }
            // Trims characters up to and including space at both ends; for example, "  Sam " is
            // sent as "Sam".
            val name = if (edtName.text.toString().isNotEmpty()) {
                edtName.text.toString().trim { it <= ' ' }
            } else {
                edtName.text.toString()
            }

            val request = UpdateProfileRequest(
                user!!.userId,
                name,
                "" + cityId,
                edtEmail.text.toString(),
                playingRoleId,
                sBattingType,
                bowlingTypeId,
                tvDOB.text.toString(),
                gender
            )

            // The progress dialog is hidden first in the callback, on both the error and the
            // success path.
            val dialog = Utils.showProgress(this, true)
            ApiCallManager.enqueue(
                "update_user", NorviRex.apiClient.updateUserProfile(
                    Utils.udid(this),
                    NorviRex.getApp().accessToken,
                    request
                ), object : CallbackAdapter() {
                    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                        Utils.hideProgress(dialog)
                        if (error != null) {
                            Logger.d("err $error")
                            CommonUtilsKt.showBottomErrorBar(
                                this@EditUserProfileActivityKt,
                                error.message
                            )
                        } else {
                            // The Gson object is re-parsed as an org.json object so the opt* reads
                            // return "" or 0 for missing keys instead of throwing.
                            val json = response!!.data as JsonObject
                            Logger.d("JSON $json")
                            try {
                                val jsonObject = JSONObject(json.toString())
                                // Fields the user typed come from the form, while role name,
                                // bowling type name, pro flag, device validity and gender come
                                // from the server response.
                                user!!.name = if (edtName.text.toString().isNotEmpty()) {
                                    edtName.text.toString().trim { it <= ' ' }
                                } else {
                                    edtName.text.toString()
                                }
                                user!!.email = edtEmail.text.toString()
                                user!!.dob = tvDOB.text.toString()
                                user!!.mobile = edtMobile.text.toString()
                                user!!.playerRole = jsonObject.optString("player_role")
                                user!!.pkPlayingRoleId =
                                    if (Utils.isEmptyString(playingRoleId)) 0 else playingRoleId.toInt()
                                user!!.battingHand = sBattingType
                                user!!.bowlingType = jsonObject.optString("bowling_type")
                                user!!.pkBowlingTypeId =
                                    if (Utils.isEmptyString(bowlingTypeId)) 0 else bowlingTypeId.toInt()
                                user!!.cityId = cityId
                                user!!.isPro = jsonObject.optInt("is_pro")
                                user!!.isValidDevice = jsonObject.optInt("is_valid_device")
                                user!!.gender = jsonObject.optInt("gender")
                                // The same updated user is saved both as the logged-in user and as
                                // a row in the user table, so both places read the new values.
                                NorviRex.getApp().loginUser(user!!.toJson())
                                NorviRex.getApp().database.insert(
                                    NorviRexContract.UserMaster.TABLE,
                                    user!!.contentValue
                                )

                                Utils.showToast(this@EditUserProfileActivityKt, "Your profile successfully updated.", 2, false)

                                val preferenceUtils = PreferenceUtil.getInstance(
                                    this@EditUserProfileActivityKt,
                                    AppConstants.APP_PREF
                                )
                                // Preference flag marking that the profile changed; the result
                                // code tells the calling screen the same.
                                preferenceUtils.putBoolean("is_update_profile", true)
                                setResult(Activity.RESULT_OK)
                                finish()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
        }
    }

    private fun uploadPlayerProfilePic() {
        // profileImagePath is set by onResume just before this call, so it holds the path of the
        // new image.
        val image = File(profileImagePath)
        val filePart = ProgressRequestBody.createMultipartBodyPart(image, null)
        val dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "upload_media", NorviRex.apiClient.uploadMedia(
                Utils.udid(this), if (NorviRex.getApp().isGuestUser) {
                    null
                } else {
                    val user = NorviRex.getApp().currentUser
                    user!!.accessToken
                }, userId, null, null, null, null, null, null, null, null, null, null, null, filePart
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                    Utils.hideProgress(dialog)
                    if (error != null) {
                        Logger.d("err $error")
                        CommonUtilsKt.showBottomErrorBar(
                            this@EditUserProfileActivityKt,
                            error.message
                        )
                    } else {
                        val json = response!!.data as JsonObject
                        Logger.d("uploadPlayerProfilePic $json")
                        try {
                            val user = NorviRex.getApp().currentUser
                            val jsonObject = JSONObject(json.toString())

                            // The returned url is written to the local reference and to the app's
                            // current user, and both are then saved to the login and the user
                            // table.
                            user?.profilePhoto = jsonObject.optString("url")
                            NorviRex.getApp().currentUser!!.profilePhoto = jsonObject.optString("url")

                            NorviRex.getApp().loginUser(user?.toJson())
                            NorviRex.getApp().database.insert(
                                NorviRexContract.UserMaster.TABLE,
                                user.contentValue
                            )
                            // Refreshes the edited user so openProfilePhotoEditor sees the new
                            // photo url next time.
                            this@EditUserProfileActivityKt.user = NorviRex.getApp().currentUser
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    private fun setupClickListeners() {
        imgVPlayerProfilePicture.setOnClickListener {
            // A null path marks that any path found in camera preferences on return counts as new
            // (see onResume).
            profileImagePath = null
            pickProfilePhoto()
        }

        // The request is sent only when every check in isValid passes.
        btnUpdate.setOnClickListener {
            if (isValid()) {
                updateUserApiCall()
            }
        }
        tvChangeMobile.setOnClickListener {
            val intent = Intent(this, ChangeNumberActivity::class.java)
            startActivity(intent)
        }

        tvChangeEmail.setOnClickListener {
            val dialogFragment = VerifyEmailDialogFragment.newInstance(1, "")
            dialogFragment.isCancelable = false
            dialogFragment.show(supportFragmentManager, "fragment_alert")
            try {
                FirebaseHelper.getInstance(this).logEvent(
                    "verify_email",
                    "source",
                    "edit_profile"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        tvChangePin.setOnClickListener {
            // Guests always go to the send-code dialog; others who have no PIN yet get the set-PIN
            // sheet instead.
            if (NorviRex.getApp().isGuestUser) {
                showConfirmContactDialog()
                return@setOnClickListener
            }

            if (!PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                    .getBoolean("pref_is_set_pin", false)
            ) {
                showSetPinSheet()
            } else {
                showConfirmContactDialog()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Hides the keyboard before closing; the item is still passed to the base class.
        if (item.itemId == android.R.id.home) {
            Utils.hideSoftKeyboard(this)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun checkStoragePermissions(): Boolean {

        // Below Android M, permissions are granted at install, so the check always passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val result = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val readPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val cameraPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

            // Only the missing permissions are requested, all in one request, and false makes the
            // caller wait for onRequestPermissionsResult.
            val permissionList = ArrayList<String>()
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA)
            } else {
                cameraGranted = true
            }
            if (permissionList.isNotEmpty()) {
                requestPermissions(
                    permissionList.toTypedArray(),
                    storagePermissionRequestCode
                )
                return false
            }
            return true
        } else {
            return true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            storagePermissionRequestCode -> {
                // An empty grant array means the request was interrupted, and then no permission
                // is logged or recorded.
                if (grantResults.isNotEmpty()) {
                    permissions.forEachIndexed { index, string ->
                        if (string == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                Logger.e("msg", "storage granted")
                            }
                        } else if (string == Manifest.permission.READ_EXTERNAL_STORAGE) {
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                Logger.e("msg", "READ granted")
                            }
                        } else if (string == Manifest.permission.CAMERA) {
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                Logger.e("msg", "CAMERA granted")
                                cameraGranted = true
                            }
                        }
                    }
                }

                // The editor opens once the camera is granted, even if a storage permission was
                // denied.
                if (cameraGranted) {
                    openProfilePhotoEditor()
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful verification started from resendOtp closes this screen, passing OK on
        // to the caller.
        if (resultCode == Activity.RESULT_OK && requestCode == verificationRequestCode) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun scrollToView(v: View) {
        // Posted so the scroll runs after pending layout; it scrolls to the view's bottom edge.
        nestedScrollView.post {
            nestedScrollView.scrollTo(0, v.bottom)
        }
    }

    /**
     * Checks run in order and stop at the first failure: network, empty name, name format,
     * optional email, then location.
     */
    private fun isValid(): Boolean {
        if (!Utils.isNetworkAvailable(this)) {
            val message = getString(R.string.alert_no_internet_found)
            CommonUtilsKt.showBottomErrorBar(this, message)
            return false
        }

        if (Utils.isEmptyString(edtName.text.toString())) {
            CommonUtilsKt.showBottomErrorBar(this, getString(R.string.error_please_enter_name))
            return false
        }
        if (!Utils.isNameValid(edtName.text.toString())) {
            scrollToView(edtName)
            edtName.requestFocus()
            CommonUtilsKt.showBottomErrorBar(this, getString(R.string.error_please_valid_name))
            return false
        }

        // An empty email passes; a non-empty one must be valid.
        if (!Utils.isEmptyString(edtEmail.text.toString())) {
            if (!Utils.isEmailValid(edtEmail.text.toString())) {
                CommonUtilsKt.showBottomErrorBar(
                    this,
                    getString(R.string.error_please_enter_valid_email)
                )
                return false
            }
        }

        // The city text must match a stored city; a lookup result of 0 counts as unknown.
        if (Utils.isEmptyString(edtLocation.text.toString()) || NorviRex.getApp().database.getCityIdFromCity(
                edtLocation.text.toString()
            ) == 0
        ) {
            CommonUtilsKt.showBottomErrorBar(
                this,
                getString(R.string.error_please_enter_valid_location)
            )
            return false
        }
        return true
    }

    private fun populateUserData() {
        user = NorviRex.getApp().currentUser
        if (user != null) {
            // The verified flag from the launching intent only changes the email action label, to
            // "change" when verified and "verify" when not.
            if (intent != null && intent.hasExtra("extra_is_email_verified")) {
                isEmailVerified = intent.extras!!.getBoolean("extra_is_email_verified", false)
            }

            rltProfilePhoto.visibility = View.VISIBLE
            userId = user!!.userId
            edtName.setText(user!!.name.trim { it <= ' ' })
            edtName.setSelection(edtName.text.toString().length)
            edtEmail.setText(user!!.email)
            edtMobile.setText(user!!.mobile)
            edtPin.isFocusable = false
            edtPin.isEnabled = false

            // Both branches lock the mobile and email fields; they differ in which change label is
            // set. When isPrimaryLogin is 0, the email label reads add, change or verify;
            // otherwise the mobile label reads add or change.
            if (user?.isPrimaryLogin == 0) {
                edtMobile.isFocusable = false
                edtMobile.isEnabled = false
                edtEmail.isFocusable = false
                edtEmail.isEnabled = false

                tvChangeEmail.text =
                    if (user?.email.isNullOrEmpty()) getString(R.string.btn_title_add) else {
                        if (isEmailVerified) getString(R.string.change) else getString(R.string.verify)
                    }
            } else {
                edtEmail.isFocusable = false
                edtEmail.isEnabled = false
                edtMobile.isFocusable = false
                edtMobile.isEnabled = false

                tvChangeMobile.text =
                    if (user?.mobile.isNullOrEmpty()) getString(R.string.btn_title_add) else getString(
                        R.string.change
                    )

                // Falls back to country id "1" when there is no current user.
                val countryId = if (NorviRex.getApp().currentUser != null) {
                    NorviRex.getApp().currentUser.countryId.toString()
                } else {
                    "1"
                }
                // The country row sets the maximum and minimum mobile length; with no row, the
                // default of 10 is kept.
                edtMobile.filters = when (val country = NorviRex.database.getMobileMaxLengthBaseOnCountry(countryId.toInt())) {
                    null -> {
                        arrayOf(InputFilter.LengthFilter(mobileMaxLength))
                    }
                    else -> {
                        mobileMaxLength = country.mobileMaxLength
                        mobileMinLength = country.mobileMinLength

                        arrayOf(InputFilter.LengthFilter(mobileMaxLength))
                    }
                }
            }

            if (!NorviRex.getApp().isGuestUser) {
                if (!PreferenceUtil.getInstance(
                        this,
                        AppConstants.APP_PREF
                    ).getBoolean("pref_is_set_pin", false)
                ) {
                    tvChangePin.text = getText(R.string.set_pin)
                } else {
                    tvChangePin.text = getText(R.string.change)
                    // A fixed mask shown when a PIN exists; the real PIN is never loaded here.
                    edtPin.setText("****")
                }
            } else {
                tvChangePin.text = getText(R.string.change)
                edtPin.setText("****")
            }

            tvDOB.setText(user!!.dob)
            // These names must be set before setPlayerRoleData, setBowlingType and the batting
            // spinner run below, since those methods match against them.
            sPlayingRole = user?.playerRole
            sBowlingType = user?.bowlingType
            sBattingType = user?.battingHand
            cityId = user!!.cityId
            // Uses the same 0/1/2 gender codes that updateUserApiCall sends.
            if (user!!.gender == 0) {
                radioMale.isChecked = true
            } else if (user!!.gender == 1) {
                radioFemale.isChecked = true
            } else if (user!!.gender == 2) {
                radioNotToSay.isChecked = true
            }

            // Set Player photo
            if (Utils.isEmptyString(user!!.profilePhoto)) {
                imgVPlayerProfilePicture.setImageResource(R.drawable.ic_placeholder_player)
            } else {
                // Loads the stored photo url into the avatar, with a placeholder shown when none
                // is stored.
                Utils.setImageFromUrl(
                    this,
                    user!!.profilePhoto,
                    imgVPlayerProfilePicture,
                    false,
                    false,
                    -1,
                    false,
                    null,
                    "m",
                    "user_profile/"
                )
            }
        }

        // Runs even when no user is loaded, so the lists still appear.
        loadCities()

        setPlayerRoleData()

        setBowlingType()

        tvDOB.isFocusable = false
        tvDOB.setOnClickListener {
            showDatePicker()
        }

        ivClear.setOnClickListener {
            tvDOB.setText("")
        }

        // Spinner order comes from the resource array; index 0 must be the left-handed entry to
        // match the codes used elsewhere.
        battingStyles = resources.getStringArray(R.array.arrayBattingStyle)
        val adapter = ArrayAdapter(this, R.layout.raw_spinner_item, com.norvirex.stpl.R.id.tvName, battingStyles)
        spinBatingStyle.adapter = adapter
        // A null or non-"LHB" batting hand selects index 1.
        if (sBattingType != null && sBattingType.equals("LHB", true)) {
            spinBatingStyle.setSelection(0)
        } else {
            spinBatingStyle.setSelection(1)
        }
    }

    private fun pickProfilePhoto() {
        // If permissions must be requested first, the editor opens from onRequestPermissionsResult
        // instead.
        if (checkStoragePermissions()) {
            openProfilePhotoEditor()
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera or editor screen stores the resulting image path under this key;
        // openProfilePhotoEditor clears it first.
        val preferenceUtils = PreferenceUtil.getInstance(this, AppConstants.CAMERA_PREF)
        val filePath = preferenceUtils.getString(AppConstants.KEY_PROFILE_IMAGE_PATH)
        // An empty value means no new image has been produced since the last clear.
        if (!filePath.equals("", true)) {
            Logger.e("filePath", "= $filePath")
            if (!Utils.isEmptyString(filePath)) {
                val imageFile = File(filePath)
                // After the photo is tapped, the path is null, so any image found is uploaded and
                // shown from the local file.
                if (profileImagePath == null) {
                    Logger.e("userImagePath null", "= $filePath")
                    profileImagePath = filePath
                    uploadPlayerProfilePic()
                    Utils.setImageFromUrl(
                        this,
                        "",
                        imgVPlayerProfilePicture,
                        false,
                        false,
                        -1,
                        true,
                        imageFile,
                        "",
                        ""
                    )
                } else {
                    // Otherwise the image is uploaded only when a previous path exists and
                    // differs. At start the path is "", so a path already stored when the screen
                    // opens is only recorded, not uploaded.
                    if (!Utils.isEmptyString(profileImagePath) && !profileImagePath.equals(
                            filePath,
                            true
                        )
                    ) {
                        profileImagePath = filePath
                        uploadPlayerProfilePic()
                        Utils.setImageFromUrl(
                            this,
                            "",
                            imgVPlayerProfilePicture,
                            false,
                            false,
                            -1,
                            true,
                            imageFile,
                            "",
                            ""
                        )
                    }
                }
                // Remembering the path stops the same file from being uploaded again on the next
                // resume.
                profileImagePath = filePath
            }
        }
    }

    private fun openProfilePhotoEditor() {
        val preferenceUtils = PreferenceUtil.getInstance(this, AppConstants.CAMERA_PREF)
        // Clearing the stored path means onResume only reacts to an image produced by this launch.
        preferenceUtils.putString(AppConstants.KEY_PROFILE_IMAGE_PATH, "")
        // With no existing photo the camera opens; otherwise the editor opens on the current photo
        // url.
        if (user?.profilePhoto.isNullOrEmpty()) {
            CameraManager.getInst().openCamera(this)
        } else {
            val editorIntent = Intent(this, PhotoProcessActivity::class.java)
            editorIntent.data = Uri.parse(user?.profilePhoto)
            startActivity(editorIntent)
        }
    }

    override fun onStop() {
        // Only these two tagged calls are cancelled; the profile update and OTP calls keep
        // running.
        ApiCallManager.cancelCall("get_team_profile")
        ApiCallManager.cancelCall("upload_media")
        super.onStop()
    }

    private fun resendOtp(user: User) {
        val call: Call<JsonObject>
        // An isPrimaryLogin of 0 sends the code by SMS to the mobile number; otherwise it goes to
        // the email address.
        if (user.isPrimaryLogin == 0) {
            val resendOtpRequest = ResendOtpRequest(user.mobile, user.countryCode)
            call = NorviRex.apiClient.resendOtp(Utils.udid(this), resendOtpRequest)
        } else {
            val resendOtpRequest = ResendOtpRequest(null, user.countryCode, user.email)
            call = NorviRex.apiClient.resendOtpViaEmail(Utils.udid(this), resendOtpRequest)
        }

        ApiCallManager.enqueue(
            "resend_otp", call, object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                    if (error != null) {
                        Logger.d("ERROR $error")
                        CommonUtilsKt.showBottomErrorBar(
                            this@EditUserProfileActivityKt,
                            error.message
                        )
                    } else {
                        Logger.d("otp response: %s$response")
                        val gsonObject = response!!.data as JsonObject
                        // Reads the server's message text, which may contain the code.
                        val message = gsonObject["message"].asString

                        val verificationCodeIntent = Intent(
                            this@EditUserProfileActivityKt,
                            VerificationActivity::class.java
                        )
                        verificationCodeIntent.putExtra("extra_is_reset_flow", true)

                        // The first run of five digits in the message, if any, is passed to the
                        // verification screen.
                        val otpFromApiResponse =
                            Utils.findTextWithRegex(message, "\\d{5}")
                        if (otpFromApiResponse != null) {
                            verificationCodeIntent.putExtra(
                                "otp_from_api_response",
                                otpFromApiResponse
                            )
                        }

                        // The result is handled in onActivityResult, which closes this screen on
                        // OK.
                        startActivityForResult(verificationCodeIntent, verificationRequestCode)
                    }
                }
            })
    }

    inner class SyncReceiver : BroadcastReceiver() {

        /**
         * The broadcast is ignored when the activity is finishing; otherwise the sync dialog is
         * dismissed and the city list is rebuilt, and if the table is still empty, loadCities
         * starts another sync.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (!isFinishing) {
                if (progressDialog != null)
                    progressDialog?.dismiss()

                loadCities()
            }
        }
    }
}
