/*
 * Lets the user edit an existing team player's name, registration ID and profile photo, sends the
 * change to the server, and copies the server's reply into the local database. setupViews reads
 * the team and player from the launching intent, chooses one of two ID layouts, pre-fills the
 * fields, and installs radio-group listeners that expand or collapse the matching input. On the
 * button, validateInput checks the visible fields, submitPlayerUpdate builds an
 * UpdatePlayerViaNationalIdRequest, and on success stores the returned Player and its team
 * mapping. It then either uploads the cropped photo through uploadProfilePicture or returns the
 * player to the caller. Photo choice runs through ImageFileSelector and then ImageCropper, which
 * leaves the cropped file path in imagePath; both helpers need this activity's permission, result
 * and saved-state callbacks forwarded to them.
 */
package com.norvirex.norvirex.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import butterknife.ButterKnife
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.Utils.collapse
import com.norvirex.android.util.Utils.expand
import com.norvirex.android.util.Utils.hideProgress
import com.norvirex.android.util.Utils.hideSoftKeyboard
import com.norvirex.android.util.Utils.isEmptyString
import com.norvirex.android.util.Utils.setImageFromUri
import com.norvirex.android.util.Utils.setImageFromUrl
import com.norvirex.android.util.Utils.showNewPermission
import com.norvirex.android.util.Utils.showProgress
import com.norvirex.android.util.Utils.showToast
import com.norvirex.android.util.Utils.udid
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.EditText
import com.norvirex.android.view.RadioButton
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ScreenCaptureActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.GlobalConstant
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.request.UpdatePlayerViaNationalIdRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.Team
import com.norvirex.norvirex.model.TeamPlayerMapping
import com.norvirex.norvirex.model.TeamPlayers
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageCropper.CropperResult
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener for the update button and the avatar. It is also the
 * OnPhotoSelect receiver whose gallery and camera methods start the image pickers.
 */
class EditPlayerProfileViaNationalIdActivity : ScreenCaptureActivity(), View.OnClickListener, OnPhotoSelect {
    /**
     * Team read from the "team_name" extra; its pk_teamID goes into the update request and into
     * the team-player mapping row written after success.
     */
    internal var mTeam: Team? = null
    /**
     * Player read from the "Selected Player" extra. returnSelectedPlayer sends this same intent
     * object back, not the Player parsed from the server reply.
     */
    internal var player: TeamPlayers? = null
    /**
     * Seeded from the player's stored registration ID in setupViews and overwritten when the
     * school-ID option is picked. The request itself reads the ID fields through
     * getSelectedIdValue.
     */
    internal var registrationId = ""
    /**
     * Order matters: the layout must be set before ButterKnife.bind and setupViews look up views.
     * The pickers are created before any click or restored state can reach the !! accesses in the
     * callbacks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_add_player_via_nationalid)
        // Goes through the overridden setTitle below, so the title gets the custom typeface span.
        title = getString(R.string.edit_player_profile)
        ButterKnife.bind(this)
        setupViews()
        setupImagePickers()
    }

    private fun setupViews() {
        //action bar
        val ab = supportActionBar
        // Throws if the theme provides no action bar; the Up arrow is handled in
        // onOptionsItemSelected.
        ab!!.setDisplayHomeAsUpEnabled(true)
        // The add-player layout is reused, so its heading is hidden and the button is relabelled
        // for updating.
        findViewById<TextView>(R.id.tvAddPlayerTitle).visibility=View.GONE
        findViewById<Button>(R.id.btnAdd).text = getString(R.string.title_update)
        // These extra keys must match the ones used by the launching screen; a missing player
        // makes the player!! accesses below throw.
        mTeam=intent.getParcelableExtra<Team>("team_name")
        player=intent.getParcelableExtra<TeamPlayers>("Selected Player")

        Logger.d("Player Name:"+player?.userRegistrationId)

        //players continue button
        findViewById<Button>(R.id.btnAdd).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.imgVPlayerProfilePicture).setOnClickListener(this)

        // Shows the player's stored remote photo until a new crop replaces it through
        // setImageFromUri.
        if(!isEmptyString(player!!.profilePhoto)){
            setImageFromUrl(this, player!!.profilePhoto, findViewById(R.id.imgVPlayerProfilePicture)!!, true, true, -1, false,
                    null, "m", "user_profile/")
        }

        if (("com.norvirex.stpl".equals("com.norvirex.ttcc", ignoreCase = true))) {
            findViewById<LinearLayout>(R.id.layoutNationalId).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llUniqueId).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvWeWillSendSms).text =
                getString(R.string.inform_add_player_twenty)
            findViewById<EditText>(R.id.edtCountryCode).setText(NorviRex.getApp().currentUser.countryCode)
            if (player != null && player!!.mobileId == 1) {
                findViewById<RadioButton>(R.id.rbPlayerId).visibility = View.GONE
                expand(findViewById<LinearLayout>(R.id.llNumber))
                collapse(findViewById<TextInputLayout>(R.id.tilUniqueId))
                findViewById<RadioButton>(R.id.rbMobile).isChecked = true
                findViewById<EditText>(R.id.edtMobileNumber).isEnabled = false
                findViewById<EditText>(R.id.edtMobileNumber).setText(player!!.registrationId.split("-")[1]);
            } else {
                findViewById<RadioButton>(R.id.rbMobile).visibility = View.GONE
                expand(findViewById<TextInputLayout>(R.id.tilUniqueId))
                collapse(findViewById<LinearLayout>(R.id.llNumber))
                findViewById<RadioButton>(R.id.rbPlayerId).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.rbPlayerId).isChecked = true
                findViewById<EditText>(R.id.edtUniqueId).setText(player!!.registrationId)
            }


            /* on change radio group for adding player via unique id */
            findViewById<RadioGroup>(R.id.rgAddViaUniqueId).setOnCheckedChangeListener { group, checkedId ->
                if (group.checkedRadioButtonId == findViewById<RadioButton>(R.id.rbMobile)
                        .id
                ) {
                    //show mobile view
                    if (findViewById<LinearLayout>(R.id.llNumber).visibility == View.GONE) {
                        if (findViewById<TextInputLayout>(R.id.tilUniqueId).visibility == View.VISIBLE) {
                            collapse(findViewById<TextInputLayout>(R.id.tilUniqueId))
                        }
                        expand(findViewById<LinearLayout>(R.id.llNumber))
                    }
                } else if (group.checkedRadioButtonId == findViewById<RadioButton>(R.id.rbPlayerId)
                        .id
                ) {
                    collapse(findViewById<LinearLayout>(R.id.llNumber))
                    expand(findViewById<TextInputLayout>(R.id.tilUniqueId))
                }
            }
        } else {
            // ID layout: shows the national-ID block and fills the SMS note with the app name and
            // the joined ID titles from getIdTitleLabel, for example "School ID/National ID".
            findViewById<LinearLayout>(R.id.layoutNationalId).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llUniqueId).visibility = View.GONE
            findViewById<TextView>(R.id.tvWeWillSendSms).text = getString(
                R.string.inform_player_while_add_srilanka,
                getString(R.string.app_name),
                getIdTitleLabel()
            )

            // Each option collapses the other two inputs, but only those currently visible, and
            // expands its own, so one ID field is shown at a time.
            findViewById<RadioGroup>(R.id.rgAddViaId).setOnCheckedChangeListener { group, checkedId ->
                if (group.checkedRadioButtonId == findViewById<RadioButton>(R.id.rbSchoolId)
                        .id
                ) {
                    //show school id view
                    if (findViewById<TextInputLayout>(R.id.tilSchoolId).visibility == View.GONE) {
                        if (findViewById<TextInputLayout>(R.id.tilNationalId).visibility == View.VISIBLE) {
                            collapse(findViewById<TextInputLayout>(R.id.tilNationalId))
                        }

                        if (findViewById<TextInputLayout>(R.id.tilAssociationId).visibility == View.VISIBLE) {
                            collapse(findViewById<TextInputLayout>(R.id.tilAssociationId))
                        }
                        expand(findViewById<TextInputLayout>(R.id.tilSchoolId))

                        //keep the entered school id as registration id
                        registrationId = findViewById<EditText>(R.id.etSchoolId).text.toString().trim { it <= ' ' }
                    }
                } else if (group.checkedRadioButtonId == findViewById<RadioButton>(R.id.rbNationalId)
                        .id
                ) {
                    //national id views
                    if (findViewById<TextInputLayout>(R.id.tilSchoolId).visibility == View.VISIBLE) {
                        collapse(findViewById<TextInputLayout>(R.id.tilSchoolId))
                    }
                    if (findViewById<TextInputLayout>(R.id.tilAssociationId).visibility == View.VISIBLE) {
                        collapse(findViewById<TextInputLayout>(R.id.tilAssociationId))
                    }
                    expand(findViewById<TextInputLayout>(R.id.tilNationalId))
                } else if (group.checkedRadioButtonId == findViewById<RadioButton>(R.id.rbAssociationId).id) {
                    if (findViewById<TextInputLayout>(R.id.tilNationalId).visibility == View.VISIBLE) {
                        collapse(findViewById<TextInputLayout>(R.id.tilNationalId))
                    }
                    if (findViewById<TextInputLayout>(R.id.tilSchoolId).visibility == View.VISIBLE) {
                        collapse(findViewById<TextInputLayout>(R.id.tilSchoolId))
                    }
                    expand(findViewById<TextInputLayout>(R.id.tilAssociationId))
                }
            }
        }

        // Without a config, the radio buttons keep their layout defaults. Each flag must equal
        // exactly 1 to show its option; null or any other value hides it.
        if (NorviRex.getApp().yourAppConfig != null) {
            //assign id moti title to radio button
            findViewById<RadioButton>(R.id.rbSchoolId).visibility =
                if (NorviRex.getApp().yourAppConfig.isSchoolId != null && NorviRex.getApp().yourAppConfig.isSchoolId == 1) View.VISIBLE else View.GONE
            findViewById<RadioButton>(R.id.rbNationalId).visibility =
                if (NorviRex.getApp().yourAppConfig.isNationalid != null && NorviRex.getApp().yourAppConfig.isNationalid == 1) View.VISIBLE else View.GONE
            findViewById<RadioButton>(R.id.rbAssociationId).visibility =
                if (NorviRex.getApp().yourAppConfig.isAssociationId != null && NorviRex.getApp().yourAppConfig.isAssociationId == 1) View.VISIBLE else View.GONE

            // The option labels and the field hints below both use the configured title texts, so
            // they always name the same ID type.
            findViewById<RadioButton>(R.id.rbSchoolId).text =
                NorviRex.getApp().yourAppConfig.schoolIdTitleText
            findViewById<RadioButton>(R.id.rbNationalId).text =
                NorviRex.getApp().yourAppConfig?.nationalIdTitleText
            findViewById<RadioButton>(R.id.rbAssociationId).text =
                NorviRex.getApp().yourAppConfig?.associationIdTitleText

            //set id title in hint
            findViewById<TextInputLayout>(R.id.tilSchoolId)
                .setHint(getString(R.string.hint_enter_player_id, NorviRex.getApp().yourAppConfig?.schoolIdTitleText))
            // Hint is the player-ID prompt string formatted with the national-ID title.
            findViewById<TextInputLayout>(R.id.tilNationalId)
                .setHint(
                    getString(
                        R.string.hint_enter_player_id,
                        NorviRex.getApp().yourAppConfig?.nationalIdTitleText
                    )
                )
            findViewById<TextInputLayout>(R.id.tilAssociationId).setHint(
                getString(
                    R.string.hint_enter_player_id,
                    NorviRex.getApp().yourAppConfig?.associationIdTitleText
                )
            )
        }
        // Pre-fill runs after the listeners are installed, so checking a radio button here fires
        // the group listener and expands the matching ID field.
        if(player!=null){
            findViewById<EditText>(R.id.etSearchName).setText(player!!.name)
            registrationId = player!!.registrationId
            // An empty stored ID leaves every option unchecked and every ID field empty.
            if (!isEmptyString(registrationId)) {
                // In a RadioGroup, checking one button unchecks the others. If several flags are
                // 1, the last one checked wins: association over national over school.
                findViewById<RadioButton>(R.id.rbSchoolId).isChecked = (player!=null && player!!.schoolId==1)
                findViewById<RadioButton>(R.id.rbNationalId).isChecked = (player!=null && player!!.nationalId==1)
                findViewById<RadioButton>(R.id.rbAssociationId).isChecked = (player!=null && player!!.associationId==1)

                // The same stored ID goes into all three fields, so whichever option the user
                // switches to already shows it.
                findViewById<EditText>(R.id.etSchoolId).setText(registrationId)
                findViewById<EditText>(R.id.etNationalId).setText(registrationId)
                findViewById<EditText>(R.id.etAssociationId).setText(registrationId)
            }
        }
    }

    /**
     * Joins the titles of the enabled ID types in the order school, national, association,
     * separated by "/". Example: school off, national "NIC", association "Club ID" gives "NIC/Club
     * ID". The slash is added only after a non-blank label. Returns "" when no config is loaded or
     * no flag equals 1.
     */
    private fun getIdTitleLabel(): String {
        var idLabel=""
        if (NorviRex.getApp().yourAppConfig != null) {
            if (NorviRex.getApp().yourAppConfig.isSchoolId != null && NorviRex.getApp().yourAppConfig.isSchoolId == 1) {
                idLabel += NorviRex.getApp().yourAppConfig.schoolIdTitleText
            }

            if (NorviRex.getApp().yourAppConfig.isNationalid != null && NorviRex.getApp().yourAppConfig.isNationalid == 1) {
                idLabel = idLabel + if (idLabel.isNullOrBlank()) "" else "/"
                idLabel += NorviRex.getApp().yourAppConfig.nationalIdTitleText
            }

            if (NorviRex.getApp().yourAppConfig.isAssociationId != null && NorviRex.getApp().yourAppConfig.isAssociationId == 1) {
                idLabel = idLabel + if (idLabel.isNullOrBlank()) "" else "/"
                idLabel += "" + NorviRex.getApp().yourAppConfig.associationIdTitleText
            }
        }
        return idLabel
    }

    /**
     * Chains the two helpers: the selector's success callback hands the chosen file to the
     * cropper, and the cropper's callback records the result in imagePath and previews it.
     */
    private fun setupImagePickers() {
        imageFileSelector = ImageFileSelector(this)
        imageFileSelector!!.setCallback(object : ImageFileSelector.Callback {
            override fun onError() {
                showBottomErrorBar(this@EditPlayerProfileViaNationalIdActivity, "select image file error")
            }

            override fun onSuccess(file: String) {
                if (!isEmptyString(file)) {
                    currentSelectFile = File(file)
                    Logger.e("mCurrentSelectFile ", "- " + currentSelectFile!!)
                    // The crop is square and 800 by 800, while the selector was asked for 1000 by
                    // 1000 images.
                    imageCropper!!.setOutPut(800, 800)
                    imageCropper!!.setOutPutAspect(1, 1)
                    imageCropper!!.setScale(true)
                    imageCropper!!.cropImage(currentSelectFile)
                } else {
                    showBottomErrorBar(this@EditPlayerProfileViaNationalIdActivity, "select image file error")
                }
            }
        })

        imageCropper =
            ImageCropper(this)
        imageCropper!!.setCallback { result, `in`, out, uri ->
            currentSelectFile = null
            if (result == CropperResult.success) {
                if (uri != null && !isEmptyString(uri.toString())) {
                    // The file-system path of the cropped image. A non-null value is what makes
                    // submitPlayerUpdate go on to uploadProfilePicture.
                    imagePath = uri.path
                    Logger.e("imagePath", "= " + imagePath!!)
                    findViewById<CircleImageView>(R.id.imgVPlayerProfilePicture).visibility = View.VISIBLE
                    setImageFromUri(this@EditPlayerProfileViaNationalIdActivity, uri,
                            findViewById(R.id.imgVPlayerProfilePicture), true, true)

                } else {
                    // Success without a usable URI leaves imagePath untouched (onClick set it to
                    // null), so no upload follows and only a placeholder is shown.
                    findViewById<CircleImageView>(R.id.imgVPlayerProfilePicture).setBackgroundResource(R.drawable.ic_placeholder_player)
                }
            } else if (result == CropperResult.error_illegal_input_file) {
                showBottomErrorBar(this@EditPlayerProfileViaNationalIdActivity, "input file error")
            } else if (result == CropperResult.error_illegal_out_file) {
                showBottomErrorBar(this@EditPlayerProfileViaNationalIdActivity, "output file error")
            }
        }
    }

    /**
     * Gallery route needs no runtime check here; any permission result with a code other than the
     * camera's is forwarded to the selector in onRequestPermissionsResult.
     */
    override fun onGalleryClick() {
        imageFileSelector!!.setOutPutImageSize(1000, 1000)
        imageFileSelector!!.selectImage(this)
    }

    override fun onMultiPhotoClick() {
    }

    override fun onVideoClick() {
    }

    /**
     * Camera route goes through the permission check before any photo is taken.
     */
    override fun onCameraClick() {
        checkCameraPermission()
    }

    /**
     * Check if user has been granted camera permission
     */
    internal fun checkCameraPermission() {
        val permission = Manifest.permission.CAMERA

        if (ContextCompat.checkSelfPermission(
                this,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestCameraPermission()
        } else {
            takePicture()
        }
    }

    /**
     * Shows a dialog explaining the camera permission and requests it when the user accepts.
     */
    private fun requestCameraPermission() {
        val listener = View.OnClickListener { v ->
            when (v.id) {
                R.id.btnAction -> // Request the permission.
                    (this@EditPlayerProfileViaNationalIdActivity as Activity?)?.let {
                        ActivityCompat.requestPermissions(
                            it,
                            arrayOf(Manifest.permission.CAMERA),
                            cameraPermissionRequestCode
                        )
                    }
            }
        }

        showNewPermission(
            this@EditPlayerProfileViaNationalIdActivity, R.drawable.camera_graphic,
            getString(R.string.permission_title),
            getString(R.string.camera_permission_msg), getString(R.string.im_ok), getString(
                R.string.not_now
            ), listener, false
        )
    }

    /**
     * Every other request code is forwarded to the ImageFileSelector, so this value must not
     * collide with codes that helper uses.
     */
    private val cameraPermissionRequestCode = 23

    /**
     * Uses the same 1000 by 1000 selector output as the gallery route, so both feed the cropper
     * the same way.
     */
    internal fun takePicture() {
        imageFileSelector!!.setOutPutImageSize(1000, 1000)
        imageFileSelector!!.takePhoto(this)

    }

    /**
     * Update runs only when every visible field passes validation.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnAdd -> if (validateInput()) {
                submitPlayerUpdate()
            }
            R.id.imgVPlayerProfilePicture -> {
                // Clearing imagePath first means a cancelled pick leaves nothing to upload on
                // submit, even though the avatar may still show an earlier crop.
                imagePath = null
                selectImage()
            }
        }
    }

    /**
     * Hands the player back to the caller under the same key it arrived with, marks the result OK,
     * and closes the screen.
     */
    private fun returnSelectedPlayer() {
        val returnIntent = Intent()
        returnIntent.putExtra("Selected Player", player)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Checks run in order and stop at the first failure; that field's layout shows the error and
     * the field takes focus. An empty name is caught before Utils.isNameValid runs on the trimmed
     * text.
     */
    private fun validateInput(): Boolean {
        if (findViewById<EditText>(R.id.etSearchName).text.toString().isEmpty()) {
            findViewById<TextInputLayout>(R.id.ilName).error = getString(R.string.error_please_enter_name)
            findViewById<EditText>(R.id.etSearchName).requestFocus()
            return false
        }
        if (!Utils.isNameValid(findViewById<EditText>(R.id.etSearchName)!!.text!!.toString().trim { it <= ' ' })) {
            findViewById<TextInputLayout>(R.id.ilName).error = getString(R.string.error_please_valid_name)
            findViewById<EditText>(R.id.etSearchName).requestFocus()
            return false
        }
        if (("com.norvirex.stpl".equals("com.norvirex.ttcc", ignoreCase = true))) {
            if (findViewById<LinearLayout>(R.id.llNumber).visibility == View.VISIBLE && findViewById<EditText>(R.id.edtMobileNumber).text.toString().isEmpty()) {
                findViewById<TextInputLayout>(R.id.tilMobile).error = getString(R.string.error_enter_unique_id)
                findViewById<EditText>(R.id.edtMobileNumber).requestFocus()
                return false
            }
            if (findViewById<TextInputLayout>(R.id.tilUniqueId).visibility == View.VISIBLE && findViewById<EditText>(R.id.edtUniqueId).text.toString().isEmpty()) {
                findViewById<TextInputLayout>(R.id.tilUniqueId).error = getString(R.string.error_enter_unique_id)
                findViewById<EditText>(R.id.edtUniqueId).requestFocus()
                return false
            }
        } else {
            // Only visible ID fields are required, so an empty field hidden by the radio selection
            // does not block the update.
            if (findViewById<TextInputLayout>(R.id.tilNationalId).visibility == View.VISIBLE && findViewById<EditText>(R.id.etNationalId).text.toString().isEmpty()) {
                findViewById<TextInputLayout>(R.id.tilNationalId).error = getString(R.string.error_enter_player_id)
                findViewById<EditText>(R.id.etNationalId).requestFocus()
                return false
            }
            if (findViewById<TextInputLayout>(R.id.tilSchoolId).visibility == View.VISIBLE && findViewById<EditText>(R.id.etSchoolId).text.toString().isEmpty()) {
                findViewById<TextInputLayout>(R.id.tilSchoolId).error = getString(R.string.error_enter_school_id)
                findViewById<EditText>(R.id.etSchoolId).requestFocus()
                return false
            }
            if (findViewById<TextInputLayout>(R.id.tilAssociationId).visibility == View.VISIBLE && findViewById<EditText>(R.id.etAssociationId).text.toString().isEmpty()) {
                findViewById<TextInputLayout>(R.id.tilAssociationId).error = getString(R.string.error_enter_player_id)
                findViewById<EditText>(R.id.etAssociationId).requestFocus()
                return false
            }
        }
        return true
    }

    /**
     * The ID request sends, in constructor order: registration record, player, chosen ID value,
     * name, association, school flag, national flag, team, 0, and association flag. The flags are
     * 1 or 0 from the radio buttons, and missing player or team values fall back to 0.
     */
    private fun submitPlayerUpdate() {
        val countryCode= NorviRex.getApp().currentUser.countryCode
        val selectedPlayerRequest: UpdatePlayerViaNationalIdRequest
        if ("com.norvirex.stpl".equals("com.norvirex.ttcc", ignoreCase = true)) {
            selectedPlayerRequest = UpdatePlayerViaNationalIdRequest(
                player!!.userRegistrationId,
                player!!.playerId,
                if (isMobileSelected()) countryCode.substring(1) + "-" + findViewById<EditText>(R.id.edtMobileNumber).text.toString().trim { it <= ' ' } else findViewById<EditText>(
                    R.id.edtUniqueId
                ).text.toString().trim { it <= ' ' },
                findViewById<EditText>(R.id.etSearchName)!!.text!!.toString().trim { it <= ' ' },
                GlobalConstant.ASSOCIATION_ID,
                0,
                0,
                mTeam!!.pk_teamID,
                if (isMobileSelected()) 1 else 0,
                if (isMobileSelected()) 0 else 1
            );
        }else{
            // The ID value comes from whichever radio is checked in rgAddViaId. With none checked,
            // getSelectedIdValue sends "".
            selectedPlayerRequest = UpdatePlayerViaNationalIdRequest(
                player?.userRegistrationId ?: 0L,
                player?.playerId ?: 0,
                getSelectedIdValue(),
                findViewById<EditText>(R.id.etSearchName).text.toString(),
                GlobalConstant.ASSOCIATION_ID,
                if (findViewById<RadioButton>(R.id.rbSchoolId).isChecked) 1 else 0,
                if (findViewById<RadioButton>(R.id.rbNationalId).isChecked) 1 else 0,
                mTeam?.pk_teamID ?: 0,
                0,
                if (findViewById<RadioButton>(R.id.rbAssociationId).isChecked) 1 else 0)
        }

        // The dialog is dismissed at the start of the callback, on error and on success alike.
        val dialog = showProgress(this@EditPlayerProfileViaNationalIdActivity, true)
        // The tag lets onStop cancel this call if the user leaves before it returns.
        ApiCallManager.enqueue("edit_player_registration",
            NorviRex.apiClient.updatePlayerVianationalId(
                udid(this),
                NorviRex.getApp().accessToken, selectedPlayerRequest
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    hideProgress(dialog)
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(
                            this@EditPlayerProfileViaNationalIdActivity, err.getMessage()
                        )
                    } else {
                        // The reply data is read as a Gson JsonObject and re-parsed with org.json
                        // because the Player constructor takes a JSONObject.
                        val resJsonData = response!!.data as JsonObject
                        Logger.d("JSON $resJsonData")
                        try {
                            val data = JSONObject(resJsonData.toString())

                            playerNameOld = player!!.name
                            Logger.e("Data Of Player" + player!!.playerId)

                            val tmp = Player(data, true)

                            // The updated player row is written to UserMaster before the team
                            // mapping that refers to it.
                            NorviRex.getApp().database.insert(
                                NorviRexContract.UserMaster.TABLE,
                                arrayOf(tmp.contentValue)
                            )
                            // The mapping flag is 1 only when the edited player is the logged-in
                            // user.
                            val ismyUser = NorviRex.getApp().currentUser.userId == tmp.pkPlayerId
                            val team_Player_reltation =
                                TeamPlayerMapping(mTeam!!.pk_teamID, tmp.pkPlayerId, if (ismyUser) 1 else 0, tmp.playerSkill)
                            NorviRex.getApp().database.insert(
                                NorviRexContract.TeamPlayerMapping.TABLE,
                                arrayOf(team_Player_reltation.contentValue)
                            )
                            // With a new cropped photo, the screen closes only after
                            // uploadProfilePicture succeeds; otherwise it shows the toast and
                            // returns at once.
                            if (imagePath!=null) {
                                uploadProfilePicture(tmp)
                            } else {
                                showToast(
                                    this@EditPlayerProfileViaNationalIdActivity,
                                    "Player profile successfully updated.",
                                    2,
                                    false
                                )
                                returnSelectedPlayer()
                            }
                        } catch (e: JSONException) {
                            // A parse failure is only printed. The progress dialog is already
                            // hidden and the screen stays open with no message.
                            e.printStackTrace()
                        }
                    }
                }
            })


    }

    /**
     * Uploads the cropped file at imagePath as a multipart part for this player. The access token
     * is sent only for non-guest users. The returned URL is then stored in the local UserMaster
     * row.
     */
    private fun uploadProfilePicture(player: Player) {
        val storeImage = ProgressRequestBody.createMultipartBodyPart(File(imagePath), null)
        val dialog = showProgress(this@EditPlayerProfileViaNationalIdActivity, true)
        ApiCallManager.enqueue("upload_media",
            NorviRex.apiClient.uploadMedia(
                udid(
                    this@EditPlayerProfileViaNationalIdActivity
                ), if (!NorviRex.getApp().isGuestUser) NorviRex.getApp().accessToken else null, player.getPkPlayerId(), null, null,
                null, null, null, null, null, null, null, null, null, storeImage
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    hideProgress(dialog)
                    if (err != null) {
                        Logger.d("err $err")
                        showBottomErrorBar(
                            this@EditPlayerProfileViaNationalIdActivity,
                            err.getMessage()
                        )
                    } else {
                        val resJsonData = response!!.data as JsonObject
                        Logger.d("JSON $resJsonData")
                        try {
                            val data = JSONObject(resJsonData.toString())
                            // optString yields "" when the reply has no "url" key, and that empty
                            // value is saved as the photo.
                            player.setPhoto(data.optString("url"))
                            // Updates only the row whose primary user ID matches this player,
                            // keeping the rest of the table intact.
                            NorviRex.getApp().database.update(
                                NorviRexContract.UserMaster.TABLE, player.contentValue,
                                NorviRexContract.UserMaster.C_PK_USERID + "=='" +
                                        player.pkPlayerId + "'", null
                            )
                            showToast(
                                this@EditPlayerProfileViaNationalIdActivity,
                                "Player profile successfully updated.",
                                2,
                                false
                            )
                            // Reached only after a successful upload. A failed upload leaves the
                            // player's details saved while the screen stays open.
                            returnSelectedPlayer()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                }
            })
    }


    internal lateinit var playerNameOld: String
    /**
     * Created in setupImagePickers; the activity callbacks below reach it with !!.
     */
    private var imageFileSelector: ImageFileSelector? = null
    private var imageCropper: ImageCropper? = null
    private var currentSelectFile: File? = null
    /**
     * Non-null only after a successful crop since the last avatar tap.
     */
    var imagePath: String? = null
    internal lateinit var userRegistration:String

    /**
     * The activity is passed both as the context and as the OnPhotoSelect whose gallery and camera
     * methods start the pickers.
     */
    private fun selectImage() {
        Utils.selectImage(this@EditPlayerProfileViaNationalIdActivity, this@EditPlayerProfileViaNationalIdActivity, false, getString(R.string.title_select_photo))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == cameraPermissionRequestCode) {
            // A cancelled request can deliver an empty array, which fails the size check and
            // counts as denied.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                showBottomErrorBar(this@EditPlayerProfileViaNationalIdActivity, "You need to grant camera permission to use camera")
            }
        } else {
            // Results with other request codes belong to the selector's own permission requests.
            imageFileSelector!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results reach the helpers, so a cancelled pick or crop leaves imagePath as it
        // was. Both helpers receive every OK result.
        if (resultCode == Activity.RESULT_OK) {
            imageFileSelector!!.onActivityResult(requestCode, resultCode, data)
            imageCropper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the helpers' state so a pick or crop in progress survives recreation of the
        // activity.
        imageFileSelector!!.onSaveInstanceState(outState)
        imageCropper!!.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the state saved in onSaveInstanceState; it runs after onCreate, once the
        // helpers exist.
        imageFileSelector!!.onRestoreInstanceState(savedInstanceState)
        imageCropper!!.onRestoreInstanceState(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up arrow hides the keyboard and closes without saving; the result stays unset.
            android.R.id.home -> {
                hideSoftKeyboard(this)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Over back button to exit activity
    override fun onBackPressed() {
        // Hides the keyboard before leaving so it does not stay on the previous screen.
        hideSoftKeyboard(this)
        super.onBackPressed()
    }

    /**
     * Applies the Roboto Slab typeface span over the whole title before handing it to the action
     * bar. Without an action bar, the plain title goes to the default handling.
     */
    override fun setTitle(title: CharSequence) {
        if (supportActionBar != null) {
            val string = SpannableString(title)
            string.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                0,
                string.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.setTitle(string)
            Utils.findTextViewTitle(string.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }

    }

    /**
     * True when the mobile option is checked in the unique-ID group.
     */
    private fun isMobileSelected(): Boolean {
        return (findViewById<RadioGroup>(R.id.rgAddViaUniqueId).checkedRadioButtonId ==
            R.id.rbMobile)
    }

    /**
     * Returns the untrimmed text of the field whose radio is checked, or "" when none is checked.
     */
    private fun getSelectedIdValue(): String {
        return when(findViewById<RadioGroup>(R.id.rgAddViaId).checkedRadioButtonId){
            R.id.rbAssociationId -> findViewById<EditText>(R.id.etAssociationId).text.toString()
            R.id.rbNationalId -> findViewById<EditText>(R.id.etNationalId).text.toString()
            R.id.rbSchoolId -> findViewById<EditText>(R.id.etSchoolId).text.toString()
            else -> ""
        }
    }

    override fun onStop() {
        // Cancels both tagged calls so their callbacks are not left pending after the user has
        // left the screen.
        ApiCallManager.cancelCall("edit_player_registration")
        ApiCallManager.cancelCall("upload_media")
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
