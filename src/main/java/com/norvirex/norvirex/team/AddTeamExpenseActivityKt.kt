/*
 * Collects the first step of a team expense (amount, title, description, date, an optional UPI
 * address and the paying player), then passes those values to SplitExpensesActivityKt and returns
 * that screen's OK result to the caller. On create it reads the intent: an expenseData parcelable
 * switches to edit mode and a teamId extra selects the team. It then loads the team's players into
 * the paid-by spinner, and only after that load does it fill in an edited expense. A typed UPI
 * address is checked through Razorpay after a delay, and the vpaVerified flag set by that check
 * gates validation. Camera, gallery and crop callbacks go through ImageFileSelector and
 * ImageCropper, and this activity forwards their activity and permission results to them.
 */
package com.norvirex.norvirex.team

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.DateTimePicker
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.EditText
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.OnPhotoSelect
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.GlobalConstant
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ExpenseModel
import com.norvirex.norvirex.model.TeamPlayers
import com.norvirex.imagefileselector.ImageCropper
import com.norvirex.imagefileselector.ImageFileSelector
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.razorpay.Razorpay
import com.razorpay.ValidateVpaCallback

import java.io.File
import java.util.Date

import kotlinx.android.synthetic.main.add_team_expense_activity.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Implements OnPhotoSelect for the camera and gallery choices and DateTimePickerListener for
 * picker results; of the picker callbacks, only onDatePicked writes to the form.
 */
class AddTeamExpenseActivityKt : BaseActivity(), OnPhotoSelect, DateTimePicker.DateTimePickerListener {
    /**
     * Set true only when the intent carries expenseData. It decides which player is preselected,
     * whether the fields are refilled after the player load, and whether the expense is forwarded
     * to the split screen.
     */
    var isEditing = false
    var expense: ExpenseModel? = null
    private var imageCropper: ImageCropper? = null
    private var imageFileSelector: ImageFileSelector? = null
    private var selectedFile: File? = null
    var dialog: Dialog? = null
    /**
     * Stays 0 when the intent has no teamId extra. It is sent as a string to the player API and as
     * an Int to the split screen.
     */
    var teamId = 0
    /**
     * Created in initData; because it is lateinit, a delayed VPA check that ran before initData
     * would throw.
     */
    lateinit var razorpay: Razorpay
    /**
     * Only compared in onActivityResult, where an OK result carrying this code is passed straight
     * back to the caller unchanged.
     */
    private val splitRequestCode = 3
    /**
     * True only after a successful validation response; each edit to the VPA field clears it in
     * beforeTextChanged.
     */
    var vpaVerified = false

    val validateVpaCallback: ValidateVpaCallback = object : ValidateVpaCallback {
        override fun onResponse(responseJson: JSONObject?) {
            // Cleared first, so only a response whose success flag is true leaves the address
            // verified. An error key, or any other response shape, hides the tick, the spinner and
            // the name.
            vpaVerified = false
            Logger.d("vap response --- $responseJson")
            // A null response changes no views and leaves the address unverified.
            if (responseJson != null) {
                if (responseJson.has("error")) {
                    imgVerifyVPA.visibility = View.GONE
                    progressBarVPA.visibility = View.GONE
                    tvVpaCustomerName.visibility = View.GONE
                } else if (responseJson.has("success") && responseJson.optBoolean("success")) {
                    imgVerifyVPA.visibility = View.VISIBLE
                    progressBarVPA.visibility = View.GONE
                    imgVerifyVPA.setImageResource(R.drawable.tick_active)
                    // optString gives empty text when customer_name is absent, so the label can
                    // show blank.
                    tvVpaCustomerName.text = responseJson.optString("customer_name")
                    tvVpaCustomerName.visibility = View.VISIBLE
                    vpaVerified = true
                } else {
                    imgVerifyVPA.visibility = View.GONE
                    progressBarVPA.visibility = View.GONE
                    tvVpaCustomerName.visibility = View.GONE
                }
            }
        }

        override fun onFailure() {
        }
    }

    override fun onMultiPhotoClick() {
    }

    override fun onVideoClick() {
    }

    override fun onDateTimePicked(dateTime: String?) {
    }

    /**
     * Code for the combined storage and camera request; results with any other code go to
     * ImageFileSelector instead.
     */
    private val permissionRequestCode = 1

    /**
     * Set by checkMediaPermissions or by a camera grant, and never reset here, so once true every
     * later result with permissionRequestCode takes a picture.
     */
    internal var cameraGranted = false

    /**
     * Holds the path of the last successfully cropped image and starts as an empty string.
     */
    internal var covorImagePath: String? = ""

    /**
     * Player i sits at spinner position i + 1, because position 0 is the "Select" placeholder.
     */
    var teamPlayers = ArrayList<TeamPlayers>()

    /**
     * Receives the split screen's result. On OK it adds paidByName from the current spinner choice
     * to the returned intent and finishes with it. Any other result code leaves this screen open.
     */
    val addExpenseResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val intent = result.data
                Logger.d("addExpenseResult success")
                intent?.putExtra(
                    "paidByName",
                    teamPlayers[spinPaidBy.selectedItemPosition - 1].name
                )
                setResult(RESULT_OK, intent)
                finish()
            }
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_team_expense_activity)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Set before initData, which replaces it with the update title when editing.
        title = getString(R.string.create_expense)
        // initData must run before bindEventHandlers, because the VPA watcher's delayed check uses
        // the razorpay instance that initData creates.
        initData()
        initImageHelpers()
        bindEventHandlers()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results that are not OK are dropped, including those meant for the image helpers. An OK
        // result with any code other than the split code is offered to both the selector and the
        // cropper.
        if (resultCode == RESULT_OK) {
            if (requestCode == splitRequestCode) {
                setResult(RESULT_OK, intent)
                finish()
            } else {
                imageFileSelector?.onActivityResult(requestCode, resultCode, intent)
                imageCropper?.onActivityResult(requestCode, resultCode, intent)
            }
        }
    }

    fun bindEventHandlers() {
        btnNext.setOnClickListener { openSplitExpenses(it) }
        // The listener does nothing; the chosen position is read only when validating and when
        // launching the split screen.
        spinPaidBy.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Both focus and click open the picker. Since initData sets TYPE_NULL on this field, its
        // text changes only through onDatePicked or fillExpenseFields.
        edtDate.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus -> this.onDateFocusChanged(view, hasFocus) }
        edtDate.setOnClickListener { view -> this.onDateFieldClicked(view) }

        edtVPA.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Any change shows the spinner and drops verification before the new text is
                // checked.
                progressBarVPA.visibility = View.VISIBLE
                vpaVerified = false
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The check is scheduled only when Utils.isEmpty(edtVPA) returns true and
                // validateUPI accepts the text. It fires 1500 ms later and reads the field again
                // then, so it validates whatever the field holds at that moment. Each qualifying
                // edit schedules its own check, and every response goes to validateVpaCallback.
                if (Utils.isEmpty(edtVPA)) {
                    if (Utils.validateUPI(edtVPA.text.toString())) {
                        Handler().postDelayed({
                            razorpay.isValidVpa(edtVPA.text.toString(), validateVpaCallback)
                        }, 1500)
                    }
                } else {
                    // When Utils.isEmpty returns false, both indicators are hidden and no check is
                    // scheduled.
                    imgVerifyVPA.visibility = View.GONE
                    progressBarVPA.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Called only from the player-load success path while editing, so it overwrites the current
     * date that initData put in the field.
     */
    private fun fillExpenseFields() {
        edtAmount.setText("" + expense?.totalExpense)
        edtTitle.setText(expense?.expenseTitle.toString())
        edtDescription.setText(expense?.description?.toString() ?: "")

        edtVPA.setText(expense?.payerUpiId?.toString() ?: "")
        // Converts the stored date-time pattern to yyyy-MM-dd, dropping the time part, so the
        // value matches the format that setDate parses and the picker writes.
        edtDate.setText(
            Utils.changeDateformate(
                expense?.expenseDate,
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd"
            )
        )
    }

    /**
     * Runs the default back handling, then the slide animation, then logs a back event with the
     * screen name. Any exception from logging is printed and swallowed.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        Utils.finishActivitySlide(this)
        try {
            FirebaseHelper.getInstance(this).logEvent(
                "cricpay_back",
                "screenname", localClassName
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCameraClick() {
        checkCameraPermission()
    }

    /**
     * Without camera permission this goes to checkMediaPermissions, which shows a dialog; the
     * picture is then taken in onRequestPermissionsResult after a grant. If the permission is
     * already granted, the picture is taken at once.
     */
    internal fun checkCameraPermission() {
        val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            checkMediaPermissions()
        } else {
            takePicture()
        }
    }

    internal fun takePicture() {
        // Camera and gallery both ask the selector for 1000x1000 output; the cropper later reduces
        // the image to an 800x800 square.
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.takePhoto(this)
    }

    override fun onGalleryClick() {
        imageFileSelector?.setOutPutImageSize(1000, 1000)
        imageFileSelector?.selectImage(this)
    }

    /**
     * A non-empty path from the selector goes to the cropper, which is set to 800x800 at a 1:1
     * aspect with scaling. The cropper then reports to onCropResult. The selector callback reads
     * imageCropper only when it fires, after the cropper has been assigned below.
     */
    private fun initImageHelpers() {
        imageFileSelector = ImageFileSelector(this)
        imageFileSelector?.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(file: String) {
                if (!TextUtils.isEmpty(file)) {
                    selectedFile = File(file)
                    imageCropper?.setOutPut(800, 800)
                    imageCropper?.setOutPutAspect(1, 1)
                    imageCropper?.setScale(true)
                    imageCropper?.cropBannerImageRact(selectedFile)
                } else {
                    showBottomErrorBar(
                        this@AddTeamExpenseActivityKt,
                        "select image file error"
                    )
                }
            }

            override fun onError() {
                showBottomErrorBar(
                    this@AddTeamExpenseActivityKt,
                    getString(R.string.error_select_file)
                )
            }
        })

        imageCropper = ImageCropper(this)
        imageCropper?.setCallback { result, inputFile, outputFile, uri ->
            onCropResult(
                result,
                inputFile,
                outputFile,
                uri
            )
        }
    }

    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            // Spans the whole title with the font named by the string resource before giving it to
            // the action bar; without an action bar the plain title goes to the default handling.
            val spannableString = SpannableString(title)
            spannableString.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, spannableString.length, SPAN_INCLUSIVE_INCLUSIVE
            )
            supportActionBar!!.title = spannableString
            Utils.findTextViewTitle(spannableString.toString(), supportActionBar, this)
        } else super.setTitle(title)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow plays the slide exit, and then the superclass also handles the item.
        if (item.itemId == android.R.id.home) {
            Utils.finishActivitySlide(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()
        // The player load is cancelled in onStop; it runs again if it had not completed.
        if (spinPaidBy.adapter == null) {
            getTeamPlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        // Both tagged calls are cancelled so no response arrives while the activity is stopped.
        // This tag must match the one that getTeamPlayer enqueues under, or onRestart's retry
        // check would not match the cancellation.
        ApiCallManager.cancelCall("get_team_player")
        ApiCallManager.cancelCall("getMarketPlaceBrandAdDetails")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty()) {
                // Each grant is logged; only a camera grant changes state.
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

            // Reads the field rather than this result alone, so an earlier camera grant also
            // triggers the picture.
            if (cameraGranted) {
                takePicture()
            }
        } else {
            // Other codes go first to the superclass and then to the selector, which may have made
            // its own request.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            imageFileSelector?.onRequestPermissionsResult(
                requestCode, permissions,
                grantResults
            )
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Passes the restored bundle to both helpers so their saved state comes back after the
        // activity is recreated.
        imageFileSelector?.onRestoreInstanceState(savedInstanceState)
        imageCropper?.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Clears the earlier field errors, then checks the amount, title, date, paid-by choice and VPA
     * in that order, stopping at the first failure. The trim with <= ' ' strips spaces and control
     * characters, so an amount of only spaces counts as empty. The first three checks also mark
     * and focus their field.
     */
    private fun validateInputs(): Boolean {
        Utils.hideSoftKeyboard(this)
        ilAmount.error = null
        ilTitle.error = null
        ilDate.error = null

        if (TextUtils.isEmpty(edtAmount.text.toString().trim { it <= ' ' })) {
            showBottomErrorBar(this, getString(R.string.please_enter_amount))
            ilAmount.error = getString(R.string.please_enter_amount)
            edtAmount.requestFocus()
            return false
        }

        if (TextUtils.isEmpty(edtTitle.text.toString().trim { it <= ' ' })) {
            showBottomErrorBar(this, getString(R.string.enter_title))
            ilTitle.error = getString(R.string.enter_title)
            edtTitle.requestFocus()
            return false
        }

        if (TextUtils.isEmpty(edtDate.text.toString().trim { it <= ' ' })) {
            showBottomErrorBar(this, getString(R.string.please_select_date))
            ilDate.error = getString(R.string.please_select_date)
            edtDate.requestFocus()
            return false
        }

        // Position 0 is the placeholder, and a spinner with no adapter reports -1, so both fail
        // here.
        if (spinPaidBy.selectedItemPosition <= 0) {
            showBottomErrorBar(this, getString(R.string.please_select_paid_by))
            return false
        }

        // The VPA is optional: blank text passes, but non-blank text must have been verified by
        // validateVpaCallback.
        if (!TextUtils.isEmpty(edtVPA.text.toString().trim { it <= ' ' }) && !vpaVerified) {
            showBottomErrorBar(this, getString(R.string.enter_valid_upi))
            return false
        }

        return true
    }

    private fun initData() {
        razorpay = Razorpay(this)
        // Edit mode depends only on the expenseData extra.
        if (intent != null && intent.hasExtra("expenseData")) {
            expense = intent.extras?.getParcelable<ExpenseModel>("expenseData")
            isEditing = true
            title = getString(R.string.update_expense)
        }

        if (intent != null && intent.hasExtra("teamId")) teamId = intent.extras!!.getInt("teamId")
        // TYPE_NULL keeps the soft keyboard off the date field; the field defaults to today's date
        // in yyyy-MM-dd.
        edtDate.inputType = InputType.TYPE_NULL
        edtDate.setText(Utils.getCurrentDateByFormat("yyyy-MM-dd"))
        // The amount hint is formatted with the current user's currency from the app database.
        ilAmount.hint =
            getString(R.string.amount_star, NorviRex.getApp().database.currentUserCurrency)
        getTeamPlayer()
    }

    /**
     * Shows a progress dialog and picks the endpoint from Utils.isAddPlayerViaNationalId; the
     * national-id variant also sends the association id. Both variants pass teamId as text and the
     * number 100. The call is enqueued under the tag that onStop cancels.
     */
    fun getTeamPlayer() {
        val dialog = Utils.showProgress(this, true)
        val getTeamPlayers: Call<JsonObject>
        if (Utils.isAddPlayerViaNationalId()) getTeamPlayers =
            NorviRex.apiClient.getTeamPlayerOfNationalId(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                GlobalConstant.ASSOCIATION_ID,
                teamId.toString(), 100
            )
        else getTeamPlayers = NorviRex.apiClient.getTeamPlayer(
            Utils.udid(this),
            NorviRex.getApp().accessToken, teamId.toString(), 100
        )
        ApiCallManager.enqueue("get_team_player", getTeamPlayers, object :
            CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // Hidden on both error and success.
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("get_team_player err $err")
                    // On error the player list and spinner are left unchanged; the options menu is
                    // invalidated only when no players have been loaded yet.
                    if (teamPlayers.size == 0) {
                        invalidateOptionsMenu()
                    }
                } else {
                    val jsonArray = response?.jsonArray
                    Logger.d("get_team_player JSON $jsonArray")
                    try {
                        // Re-parses the Gson array into org.json through its text. A null array
                        // becomes the text "null", which JSONArray rejects with a JSONException.
                        // That leaves the spinner without an adapter, so onRestart retries the
                        // load.
                        val jsonArray1 = JSONArray(jsonArray.toString())
                        // Replaced rather than appended to, so a reload never duplicates players.
                        teamPlayers = ArrayList<TeamPlayers>()

                        // Worked case: players A, B and C, not editing, with the current user
                        // being B, give the entries "Select", A, B, C and a selection of 2; on
                        // submit, teamPlayers[2 - 1] is B. The selection stays 0 when no player
                        // matches.
                        var selection = 0
                        val arrPlayers = ArrayList<String?>()
                        arrPlayers.add("Select")
                        for (i in 0 until jsonArray1.length()) {
                            val player = TeamPlayers(jsonArray1.getJSONObject(i))
                            arrPlayers.add(player.name)
                            teamPlayers.add(player)

                            //check if expense paid by user for editing it
                            if (isEditing && player.playerId == expense?.paidByUsersIds
                                    ?.toInt()
                            ) {
                                selection = i + 1
                            }
                            // select current user by default
                            else if (!isEditing && player.playerId == NorviRex.getApp()
                                    .currentUser.userId
                            ) {
                                selection = i + 1
                            }
                        }

                        val playerAdapter = ArrayAdapter<String?>(
                            this@AddTeamExpenseActivityKt,
                            R.layout.raw_spinner_item_chart, arrPlayers
                        )
                        playerAdapter.setDropDownViewResource(R.layout.raw_simple_spinner_dropdown_item)
                        spinPaidBy.adapter = playerAdapter
                        spinPaidBy.setSelection(selection)
                        // The fields are filled only after the spinner is built, so an edited
                        // expense's payer and fields appear together.
                        if (isEditing) {
                            fillExpenseFields()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * On API 23 and above it collects whichever of write, read and camera are not granted, and a
     * granted camera sets cameraGranted. If any are missing, it shows the custom alert and returns
     * false; the request itself waits for the positive button. Below API 23 it returns true
     * without prompting.
     */
    private fun checkMediaPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val writePermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val readPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val camPermission =
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            val listPermissionsNeeded = ArrayList<String>()
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            if (camPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA)
            } else cameraGranted = true

            if (listPermissionsNeeded.isNotEmpty()) {
                val clickListener = View.OnClickListener { view -> onPermissionDialogClick(listPermissionsNeeded, view) }
                Utils.ShowPermissionAlertCustom(this, R.drawable.camera_graphic, getString(R.string.permission_title),
                        getString(R.string.camera_permission_msg), getString(R.string.im_ok), getString(R.string.not_now), clickListener)
                return false
            }
        }
        return true
    }

    private fun onPermissionDialogClick(listPermissionsNeeded: ArrayList<String>, view: View) {
        when (view.id) {
            // Only the positive button requests the collected permissions under
            // permissionRequestCode; any other view id does nothing.
            com.norvirex.stpl.R.id.btnPositive -> {
                val array = listPermissionsNeeded.toArray(arrayOfNulls<String>(listPermissionsNeeded.size))
                requestPermissions(array, permissionRequestCode)
            }
        }
    }

    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun openSplitExpenses(v: View?) {
        // Validation must come first, since it guarantees that spinner position - 1 indexes a real
        // player below.
        if (!validateInputs()) {
            return
        }

        val intent = Intent(this, SplitExpensesActivityKt::class.java)
        intent.putExtra("teamId", teamId)
        intent.putExtra("amount", edtAmount.text.toString().toDouble())
        intent.putExtra("extraDescription", edtDescription.text.toString())
        intent.putExtra("extraTitle", edtTitle.text.toString())
        intent.putExtra("extraVPA", edtVPA.text.toString())
        intent.putExtra("extra_init_date", edtDate.text.toString())
        intent.putExtra(
            "paidById",
            teamPlayers[spinPaidBy.selectedItemPosition - 1].playerId
        )

        intent.putExtra( "paidByName", teamPlayers[spinPaidBy.selectedItemPosition - 1].name)
        // The whole loaded player list is passed along with the chosen payer.
        intent.putExtra("extra_player", teamPlayers)

        if (isEditing) {
            intent.putExtra("expenseData", expense)
        }
        // The result arrives in addExpenseResult, not in onActivityResult.
        addExpenseResult.launch(intent)
        Utils.activityChangeAnimationSlide(this, true)
        try {
            // Logging failures are printed and swallowed, so they never block the navigation
            // above.
            FirebaseHelper.getInstance(this).logEvent("create_expense_step_1")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onDateFieldClicked(v: View) {
        Utils.hideKeyboard(this, v)
        setDate(edtDate)
    }

    private fun onDateFocusChanged(v: View, hasFocus: Boolean) {
        // Only gaining focus opens the picker; losing focus does nothing.
        if (hasFocus) {
            Utils.hideKeyboard(this, v)
            setDate(edtDate)
        }
    }

    override fun onDatePicked(date: String?) {
        // The picker's formatted string is written straight into the field, replacing the current
        // text.
        edtDate.setText(date)
    }

    override fun onTimePicked(time: String?) {
    }

    /**
     * set date
     */
    fun setDate(txtDate: EditText) {
        // Parses the field's yyyy-MM-dd text so the picker opens on the date already shown; the
        // chosen value returns through onDatePicked.
        val cal = Utils.getDateFromString(txtDate.text.toString(), "yyyy-MM-dd")
        DateTimePicker(this).showDatePicker(
            this,
            "yyyy-MM-dd", 0, Date().time,   //current date
            cal.time
        )
    }

    /**
     * get image cropping result
     *
     * @param result      {@link ImageCropper.CropperResult}
     * @param inputFile   input file for cropper
     * @param outputFile  output file for cropper
     * @param outPutImage crop output image
     */
    private fun onCropResult(
        result: ImageCropper.CropperResult, inputFile: File?,
        outputFile: File?, outPutImage: Uri?
    ) {
        // Cleared for every outcome. Only a success with a non-empty URI stores a path; result
        // values not listed below pass silently.
        selectedFile = null
        if (result == ImageCropper.CropperResult.success) {
            if (outPutImage != null && !Utils.isEmptyString(outPutImage.toString())) {
                covorImagePath = outPutImage.path
            }
        } else if (result == ImageCropper.CropperResult.error_illegal_input_file) {
            showBottomErrorBar(this, "input file error")
        } else if (result == ImageCropper.CropperResult.error_illegal_out_file) {
            showBottomErrorBar(this, "output file error")
        }
    }
}
