/*
 * Lets the user create one or more teams for a tournament, upload an optional logo for each, and
 * return the created teams to the caller. Each submit validates the name and city, posts an
 * add-team request, and then either uploads the chosen logo or goes straight to adding the team to
 * teamDataSet. Whether a submit stays on the screen or finishes with the list depends on
 * isAddMore, which the two buttons set just before submitting. Logos come from a device picker
 * with a crop step or from an in-app gallery screen, and both paths leave a file path in
 * logoImagePath. City suggestions come from the local database, and a metadata sync is started
 * first when it has no cities.
 */
package com.norvirex.norvirex.tournament

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.FilterQueryProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.cursoradapter.widget.SimpleCursorAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MetaDataIntentService
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.AddTeamRequest
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.login.EditTeamProfileActivity
import com.norvirex.norvirex.model.Team
import com.norvirex.norvirex.search.SearchTeamAdapter
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_add_one_or_more_new_team.*
import java.io.File
import org.json.JSONException
import org.json.JSONObject

class AddOneOrMoreNewTeamsInTournamentActivityKt : MultiLingualBaseActivity(), OnPhotoSelect {
    /**
     * Starts as the user's or the saved city and is overwritten by an intent extra, a suggestion
     * click, and finally by submitNewTeam, which looks it up again from the typed city text.
     */
    var cityId: Int = 0
    private var tournamentId: Int = 0
    /**
     * Registered at most once, only while cities are missing, and unregistered in onDestroy.
     */
    internal var receiver: SyncReceiver? = null
    private var progressDialog: ProgressDialog? = null
    private var imageFileSelector: ImageFileSelector? = null
    private var imageCropper: ImageCropper? = null
    private var currentSelectFile: File? = null
    /**
     * Local path of the logo to upload; an empty or null value means the next team is created
     * without one.
     */
    private var logoImagePath: String? = null
    internal var teamAdapter: SearchTeamAdapter? = null
    /**
     * Set by the button that was pressed; addTeamToList reads it to choose between clearing the
     * form for another team and finishing with the result.
     */
    var isAddMore: Boolean = false
    private val CAMERA_PERMISSION_REQUEST_CODE = 23
    /**
     * Both logo paths set this to true, and submitNewTeam uploads only when it is true and a path
     * is present.
     */
    private var hasNewLogo: Boolean = true
    private val GALLERY_REQUEST_CODE = 3
    /**
     * The same list instance is handed to SearchTeamAdapter, so adding, replacing or removing
     * entries here followed by notifyDataSetChanged refreshes the rows.
     */
    internal var teamDataSet = ArrayList<Team>()
    /**
     * Stays -1 until a row's edit or delete icon is tapped; the edit result writes back to this
     * index.
     */
    var editDeletePosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_one_or_more_new_team)
        initData()
        setupImageHelpers()
        bindClickListeners()
    }

    private fun initData() {
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }
        title = getString(R.string.add_one_or_more_teams)
        // Guests have no profile, so their city comes from the saved preference instead of the
        // current user.
        cityId = if (!NorviRex.getApp().isGuestUser) NorviRex.getApp().currentUser.cityId else PreferenceUtil.getInstance(this@AddOneOrMoreNewTeamsInTournamentActivityKt, AppConstants.APP_PREF).getInteger("pref_city_id")
        if (intent.hasExtra("city_id")) {
            cityId = intent.extras!!.getInt("city_id")
        }
        if (intent != null && intent.hasExtra("tournament_id")) {
            tournamentId = intent.extras!!.getInt("tournament_id")
        }
        if (intent != null && intent.hasExtra("from_search")) {
            etTeamName.setText(intent?.extras?.getString("from_search"))
        }

        // Fills the city box from cityId before the adapter is attached, so the box shows a
        // starting city.
        showSavedCity()
        setupCityAdapter()
        etTeamName.requestFocus()
    }

    fun bindClickListeners() {

        // Adding one more always validates with visible errors, because an empty name here has no
        // other meaning.
        btnAddOneMore.setOnClickListener {
            isAddMore = true
            if (validateInputs(true)) {
                submitNewTeam()
            }
        }
        btnDone.setOnClickListener {
            isAddMore = false
            // The error bar shows only when no team has been added yet or a name was typed. For
            // example, with two teams in the list and an empty name box, validation fails silently
            // and the else branch returns the two teams.
            if (validateInputs(teamDataSet.isNullOrEmpty() || !etTeamName.text.toString().isNullOrEmpty())) {
                submitNewTeam()
            } else {
                if (!teamDataSet.isNullOrEmpty() && etTeamName.text.toString().isNullOrEmpty()) {
                    val intent = Intent()
                    // The key "Selected Team" is the one addTeamToList also uses, so the caller
                    // reads one key whichever way the screen finishes.
                    intent.putExtra("Selected Team", teamDataSet)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        flAddLogo.setOnClickListener {
            selectImage(getString(R.string.add_team_logo))
        }

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                val team = adapter?.data?.get(position) as Team?
                if (team != null) {
                    // Remembered for the edit result callback, which gets no position of its own.
                    editDeletePosition = position
                    if (view!!.id == R.id.ivEdit) {
                        val intentEditTeam = Intent(this@AddOneOrMoreNewTeamsInTournamentActivityKt, EditTeamProfileActivity::class.java)
                        intentEditTeam.putExtra("team_name", team)
                        editTeamResult.launch(intentEditTeam)
                    } else if (view.id == R.id.ivDelete) {
                        // Removes the team from the tournament first; on success
                        // deleteTeamOnServer then deletes the team itself.
                        deleteTeamFromTournament(team.pk_teamID, position)
                    }
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {

            }
        })
    }

    private fun setupImageHelpers() {
        imageFileSelector = ImageFileSelector(this)
        imageFileSelector?.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(file: String?) {
                if (!TextUtils.isEmpty(file)) {
                    currentSelectFile = File(file)
                    Logger.e("mCurrentSelectFile ", "- $currentSelectFile")
                    // A picked or captured image is cropped to a square of 800 by 800 before it
                    // can become the logo.
                    imageCropper?.setOutPut(800, 800)
                    imageCropper?.setOutPutAspect(1, 1)
                    imageCropper?.setScale(true)
                    imageCropper?.cropImage(currentSelectFile)
                } else {
                    showBottomErrorBar("select image file error")
                }
            }

            override fun onError() {
                showBottomErrorBar("select image file error")
            }
        })

        imageCropper = ImageCropper(this)
        imageCropper?.setCallback { result, file, outputFile, uri ->
            this.currentSelectFile = null
            if (result == ImageCropper.CropperResult.success) {
                if (uri == null || Utils.isEmptyString(uri.toString())) {
                    // A successful crop with no usable output uri falls back to the placeholder
                    // and leaves logoImagePath unchanged.
                    imgVTeamProfilePicture.setBackgroundResource(R.drawable.ic_placeholder_player)
                } else if (uri != null) {
                    val mProfileImagePath = uri.path
                    logoImagePath = mProfileImagePath
                    hasNewLogo = true
                    Logger.e("logoImagePath", "= $logoImagePath")
                    imgVTeamProfilePicture.visibility = View.VISIBLE
                    tvCircleOverlayButton.text = getString(R.string.btn_edit)
                    Utils.setImageFromUri(this@AddOneOrMoreNewTeamsInTournamentActivityKt, uri, imgVTeamProfilePicture
                            , true, true)
                }
            } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
                showBottomErrorBar("input file error")
            } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
                showBottomErrorBar("output file error")
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Passes pending picker and cropper state into the bundle so a capture or crop still in
        // progress can finish after the activity is recreated.
        imageFileSelector?.onSaveInstanceState(outState)
        imageCropper?.onSaveInstanceState(outState)
    }

    public override fun onDestroy() {
        super.onDestroy()
        if (receiver != null) {
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The home arrow goes through onBackPressed so it hides the keyboard and uses the same
            // slide exit as the back key.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Utils.hideSoftKeyboard(this)
        Utils.finishActivitySlide(this)
    }

    /**
     * Fires when the metadata sync broadcasts; it closes the loading dialog and re-runs
     * setupCityAdapter, which now finds cities or starts another sync.
     */
    inner class SyncReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            progressDialog?.dismiss()
            setupCityAdapter()
        }
    }


    private fun setupCityAdapter() {
        val cursor = NorviRex.database.allCitiesCursor
        // With no cities stored, the sync timestamp is reset to 0 so the metadata service fetches
        // everything, and the screen waits for its broadcast. From API 26 the service has to be
        // started as a foreground service.
        if (cursor == null || cursor.count == 0) {
            val preferenceUtil = PreferenceUtil.getInstance(this@AddOneOrMoreNewTeamsInTournamentActivityKt, AppConstants.APP_PREF)
            preferenceUtil.putLong("sync_date_time", 0L)
            val intent = Intent(this@AddOneOrMoreNewTeamsInTournamentActivityKt, MetaDataIntentService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
            progressDialog = Utils.showProgress(this@AddOneOrMoreNewTeamsInTournamentActivityKt, getString(R.string.loadin_meta_data), false)
            if (receiver == null) {
                receiver = SyncReceiver()
                val intentFilter = IntentFilter()
                intentFilter.addAction("intent_action_metadata_sync")
                registerReceiver(receiver, intentFilter)
            }
        } else {
            // Suggestions appear only after two characters; each change in the text runs
            // getCitiesCursorByKeyword through the filter provider below.
            atCityTown.threshold = 2
            val adapter = SimpleCursorAdapter(this@AddOneOrMoreNewTeamsInTournamentActivityKt, android.R.layout.simple_list_item_1, NorviRex.database.allCitiesCursor, arrayOf<String>("cityName"), intArrayOf(android.R.id.text1))
            // Turns the chosen row into its city name, which is the text placed in the box and
            // later used to look up the city id.
            adapter.cursorToStringConverter = SimpleCursorAdapter.CursorToStringConverter { cursor -> cursor.getString(cursor.getColumnIndexOrThrow(NorviRexContract.CityMaster.C_CITYNAME)) }
            adapter.filterQueryProvider = object : FilterQueryProvider {
                override fun runQuery(constraint: CharSequence?): Cursor? {
                    Logger.d("Query has ----" + constraint)
                    return NorviRex.database.getCitiesCursorByKeyword(constraint.toString())
                }
            }
            atCityTown.setAdapter(adapter)
            atCityTown.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                Utils.hideSoftKeyboard(this@AddOneOrMoreNewTeamsInTournamentActivityKt)

                val cursor = adapter.getItem(position) as Cursor?
                if (cursor != null) {
                    cursor.moveToFirst()
                    cityId = cursor.getInt(cursor.getColumnIndex("_id"))
                }
            }
        }
    }

    private fun showSavedCity() {
        val city = NorviRex.getApp().database.getCityFromId(cityId)
        if (!Utils.isEmptyString(city)) atCityTown.setText(city)
    }

    /**
     * In add-more mode the form is reset for the next team, and logoImagePath is cleared so the
     * previous logo is not reused. The adapter is created on the first team and only refreshed
     * after that. Otherwise every team collected so far is returned and the screen closes.
     */
    private fun addTeamToList(team: Team) {
        teamDataSet.add(team)
        if (isAddMore) {
            etTeamName.setText("")
            logoImagePath = ""
            imgVTeamProfilePicture.setImageResource(R.drawable.default_team_logo)
            recyclerView.visibility = View.VISIBLE
            if (teamAdapter == null) {
                teamAdapter = SearchTeamAdapter(R.layout.raw_team_search, teamDataSet, this, true)
                teamAdapter?.isShowEdit = true
                recyclerView.adapter = teamAdapter
            } else {
                teamAdapter?.notifyDataSetChanged()
            }
            // The keyboard is reopened after 400 ms, once the list change has settled.
            Handler().postDelayed({
                Utils.openKeyBoard(etTeamName, this@AddOneOrMoreNewTeamsInTournamentActivityKt)
            }, 400)
        } else {
            val intent = Intent()
            intent.putExtra("Selected Team", teamDataSet)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Runs only after the team exists on the server, because the upload is tied to its pk_teamID.
     * On success the returned "url" is stored on the team, and the team is written to the local
     * TeamMaster table before it is added to the list. On error the team is not added to the list.
     */
    private fun uploadTeamLogo(team: Team) {
        val logoPart = ProgressRequestBody.createMultipartBodyPart(File(logoImagePath), null)
        val dialog = Utils.showProgress(this, true)

        val call = NorviRex.apiClient.uploadMedia(Utils.udid(this),
                if (NorviRex.getApp().isGuestUser) null else NorviRex.getApp().currentUser.accessToken, null,
                team.pk_teamID, null, null, null, null, null, null,
                null, null, null, null, logoPart)
        ApiCallManager.enqueue("upload_media", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    return
                }
                val jsonObject = response?.jsonObject
                try {
                    if (jsonObject != null) {
                        Logger.d("JSON $jsonObject")
                        // optString gives an empty string when the response has no "url" key.
                        team.teamLogoUrl = jsonObject.optString("url")
                        NorviRex.getApp().database.insert(NorviRexContract.TeamMaster.TABLE, arrayOf(team.contentValue))
                        addTeamToList(team)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Checks run in order: non-empty name, valid name, non-empty city. The first failure focuses
     * its field and returns false, and showError only decides whether the bar appears. Trimming
     * with it <= ' ' strips spaces and control characters at both ends.
     */
    fun validateInputs(showError: Boolean): Boolean {
        Utils.hideSoftKeyboard(this@AddOneOrMoreNewTeamsInTournamentActivityKt)
        if (TextUtils.isEmpty(etTeamName.text!!.toString().trim { it <= ' ' })) {
            if (showError) {
                showBottomErrorBar(getString(R.string.error_please_enter_name))
            }
            etTeamName.requestFocus()
            return false
        }

        if (!Utils.isNameValid(etTeamName.text!!.toString().trim { it <= ' ' })) {
            if (showError) {
                showBottomErrorBar(getString(R.string.error_please_valid_name))
            }
            etTeamName.requestFocus()
            return false
        }

        if (TextUtils.isEmpty(atCityTown.text.toString().trim { it <= ' ' })) {
            if (showError) {
                showBottomErrorBar(getString(R.string.error_please_enter_location))
            }
            atCityTown.requestFocus()
            return false
        }

        return true
    }

    /**
     * Resolves the city from the typed text, sends the add-team request, and hands the created
     * team on to the logo upload or straight to the list.
     */
    private fun submitNewTeam() {
        ilTeamName.error = null
        val db = NorviRex.getApp().database
        cityId = db.getCityIdFromCity(atCityTown.text.toString())
        // An id of 0 means the typed text matched no stored city, so nothing is sent.
        if (cityId == 0) {
            showBottomErrorBar(getString(R.string.city_no_available))
            return
        }
        // The name is trimmed here the same way validateInputs trims it, so the sent name matches
        // what was checked.
        val addTeamRequest = AddTeamRequest(etTeamName.text.toString().trim { it <= ' ' }, cityId.toString(), tournamentId.toString())

        val dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("add_team", NorviRex.apiClient.addTeam(Utils.udid(this), NorviRex.getApp().accessToken, addTeamRequest), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                // Every error response is reported with the duplicate-name message, built from the
                // normalized name.
                if (err != null) {
                    Logger.d("addTeam err $err")
                    try {
                        val teamName = getNormalizedTeamName()
                        showBottomErrorBar(getString(R.string.team_name_already_exist, teamName, teamName, teamName, teamName, teamName))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    return
                }
                val jsonObject = response?.jsonObject
                Logger.d("addTeam Response $jsonObject")
                if (jsonObject != null) {
                    try {
                        val team = Team(jsonObject)
                        // Marks the new team as created by the current user before it is uploaded,
                        // stored or returned.
                        team.fk_createdBy = NorviRex.getApp().currentUser.userId

                        if (!TextUtils.isEmpty(logoImagePath) && hasNewLogo) {
                            uploadTeamLogo(team)
                        } else {
                            addTeamToList(team)
                        }

                        // Analytics failures are caught on their own so they cannot stop the team
                        // from being added.
                        try {
                            FirebaseHelper.getInstance(this@AddOneOrMoreNewTeamsInTournamentActivityKt).logEvent("add_new_team_tournament", "tournament_id", tournamentId.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    // Team name without the "XI" / "11" / "Eleven" part, used in the duplicate name message
    private fun getNormalizedTeamName(): String {
        // The replacements ignore case and remove every occurrence of each token, not only the
        // ending. For example, "Delhi 11" becomes "Delhi " with the trailing space kept.
        var teamName = etTeamName.text.toString()
        if (etTeamName.text.toString().endsWith("XI", true) || etTeamName.text.toString().endsWith("11", true) || etTeamName.text.toString().endsWith("Eleven", true)) {
            teamName = etTeamName.text.toString()
                    .replace("XI", "", true)
                    .replace("11", "", true)
                    .replace("Eleven", "", true)
        }
        return teamName
    }

    /**
     * Without camera permission an explanation dialog is shown first; with it, the camera opens at
     * once.
     */
    internal fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
        } else {
            takePicture()
        }
    }
    internal fun takePicture() {
        // Captured photos are limited to 1000 by 1000 before the 800 by 800 crop.
        imageFileSelector!!.setOutPutImageSize(1000, 1000)
        imageFileSelector!!.takePhoto(this)
    }
    override fun onVideoClick() {

    }

    override fun onCameraClick() {
        checkCameraPermission()
    }

    override fun onGalleryClick() {
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.selectImage(this@AddOneOrMoreNewTeamsInTournamentActivityKt)
    }

    override fun onMultiPhotoClick() {

    }

    /**
     * The first option (rel_camera, labelled as uploading from the device) opens the device image
     * picker through onGalleryClick. The second opens the in-app gallery screen for a team logo,
     * whose result arrives under GALLERY_REQUEST_CODE.
     */
    fun selectImage(str: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_select_image)
        val title = dialog.findViewById<View>(R.id.txt_title) as TextView
        val tvCamera = dialog.findViewById<View>(R.id.tvCamera) as TextView
        val imgPhoto = dialog.findViewById<View>(R.id.imgPhoto) as ImageView
        imgPhoto.setImageResource(R.drawable.upload_icon)
        val tvGallery = dialog.findViewById<View>(R.id.tvGallery) as TextView
        tvCamera.text = getString(R.string.upload_from_your_device)
        tvGallery.text = getString(R.string.select_from_our_gallery)
        title.text = str
        val layCamera = dialog.findViewById<View>(R.id.rel_camera) as RelativeLayout
        val layVideo = dialog.findViewById<View>(R.id.layVideo) as LinearLayout

        layCamera.setOnClickListener {
            dialog.dismiss()
            onGalleryClick()
        }

        val layGallery = dialog.findViewById<View>(R.id.rel_gallery) as RelativeLayout
        layGallery.setOnClickListener {
            dialog.dismiss()
            val galleryIntent = Intent(this, SelectTournamentGalleryKt::class.java)
            galleryIntent.putExtra("galleryType", "logo")
            galleryIntent.putExtra("galleryFor", "team")
            startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE)
        }
        dialog.show()
    }

    /**
     * Must be registered as a property initializer, before the activity is started. It replaces
     * the entry at editDeletePosition with the edited team returned under "team_name".
     */
    val editTeamResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        if (it.resultCode == Activity.RESULT_OK) {
            if (it.data?.hasExtra("team_name") == true) {
                teamDataSet[editDeletePosition] = it?.data?.extras?.get("team_name") as Team
                teamAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, including those for the picker and cropper.
        if (resultCode == RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE) {
                if (data!!.hasExtra(AppConstants.KEY_PROFILE_IMAGE_PATH)) {
                    // The in-app gallery returns a path rather than a uri, so the preview is
                    // loaded from that local file.
                    hasNewLogo = true
                }
                logoImagePath = data.extras!!.getString(AppConstants.KEY_PROFILE_IMAGE_PATH)
                tvCircleOverlayButton.text = getString(R.string.btn_edit)
                Utils.setImageFromUrl(this, "", imgVTeamProfilePicture
                        , true, true, -1, true, File(logoImagePath), "",
                        "")
            } else {
                // Any other request code belongs to the picker or the cropper; both receive it and
                // each acts only on its own codes.
                imageFileSelector?.onActivityResult(requestCode, resultCode, data)
                imageCropper?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Only a single granted result opens the camera; other permission request codes go to
            // the image picker.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture()
            } else {
                showBottomErrorBar("You need to grant camera permission to use camera")
            }
        } else {
            imageFileSelector?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    fun requestCameraPermission() {
        // Only the dialog's action button triggers the system permission request, so the other
        // choice simply closes the prompt.
        val listener = View.OnClickListener { v: View? ->
            if (v!!.id == com.norvirex.stpl.R.id.btnAction) {
                ActivityCompat.requestPermissions(this@AddOneOrMoreNewTeamsInTournamentActivityKt, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
            }
        }
        Utils.showNewPermission(this@AddOneOrMoreNewTeamsInTournamentActivityKt, R.drawable.camera_graphic, getString(R.string.permission_title), getString(R.string.camera_permission_msg), getString(R.string.im_ok), getString(R.string.not_now), listener, false)
    }

    /**
     * Runs against the tournament first. On success the row at the tapped position is removed, and
     * the list is hidden once it is empty. Then the team itself is deleted through
     * deleteTeamOnServer. The progress dialog is closed on both outcomes.
     */
    fun deleteTeamFromTournament(teamId: Int, position: Int) {
        val call = NorviRex.apiClient.removeTeamFromTournament(Utils.udid(this),
                NorviRex.getApp().accessToken, tournamentId, teamId)
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("deleteTeamFromTournament", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                if (teamAdapter != null && teamDataSet != null) {
                    teamDataSet.removeAt(position)
                    teamAdapter?.notifyDataSetChanged()
                }
                if (teamDataSet.size == 0) {
                    teamDataSet.clear()
                    teamAdapter?.notifyDataSetChanged()
                    recyclerView.visibility = View.GONE
                }
                deleteTeamOnServer(teamId)
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Fire and forget: errors are only logged, and success changes neither the list nor the
     * screen.
     */
    private fun deleteTeamOnServer(teamId: Int) {
        val call = NorviRex.apiClient.deleteTeam(Utils.udid(this),
                NorviRex.getApp().accessToken, teamId)
        ApiCallManager.enqueue("delete_team", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    return
                }
                val jsonObject: JSONObject? = null
                try {
                    Logger.d("jsonObject $jsonObject")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }
}
