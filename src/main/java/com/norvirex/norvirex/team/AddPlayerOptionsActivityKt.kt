/*
 * Shows several ways to add a player to the team passed in under "team_name": search, phone
 * number, bulk list, device contacts, team link and QR code. Each option starts a child activity
 * with startActivityForResult and its own request code. onActivityResult dispatches on that code
 * and, on most paths, hands the child's result intent back to the caller with RESULT_OK and
 * finishes. The contact path reads the picked contact's name and number itself, posts a one-player
 * request to the API and returns the players the server reports as added. Events are logged
 * through FirebaseHelper around each step, each call wrapped in try/catch so a logging failure
 * never interrupts the flow.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair

import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Country
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.Team
import com.norvirex.norvirex.search.SearchActivity
import com.norvirex.norvirex.user.BarcodeScannerActivityKt
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_add_player_options.*

import org.json.JSONException
import org.json.JSONObject

class AddPlayerOptionsActivityKt : MultiLingualBaseActivity() {
    /**
     * Read from the launching intent in initViews. It is forwarded to every child screen as
     * "team_name", and its pk_teamID goes into the contact request.
     */
    var team: Team? = null
    var country: Country? = null
    /**
     * Request codes must stay distinct from each other, because onActivityResult picks its branch
     * purely by comparing requestCode against these values.
     */
    val phoneRequestCode = 1
    val linkRequestCode = 2
    val forwardResultCode = 3
    val bulkRequestCode = 6
    val searchRequestCode = 4
    val qrRequestCode = 5
    val contactRequestCode = 15
    val reservedRequestCode = 16
    /**
     * Used only with requestPermissions, so it is matched in onRequestPermissionsResult rather
     * than onActivityResult.
     */
    val contactsPermissionRequestCode = 12
    /**
     * Defaults apply when there is no current user; initViews overwrites both from the user when
     * one exists.
     */
    var countryId: Int = 1
    var countryCode: String? = ""
    /**
     * Filled from the "isFromSource" extra and used only as the source parameter of the visit
     * event.
     */
    var fromSource: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_player_options)
        // initViews must run before setupListeners, because the click handlers read team, which
        // initViews assigns.
        initViews()
        setupListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_hindi, menu)
        // The language item is inflated but hidden, so its handler in onOptionsItemSelected is
        // reachable only if something makes the item visible again.
        menu.findItem(R.id.action_multilang).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both cases fall through to super, so the menu call is reported to the base class
            // after the local action runs.
            android.R.id.home -> onBackPressed()
            R.id.action_multilang -> Utils.openMultiLanguagePopup(this)
        }
        return super.onOptionsItemSelected(item)
    }

    fun initViews() {
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }

        team = intent.getParcelableExtra("team_name")
        title = getString(R.string.add_player_to_squad, team?.name)

        edt_tool_search.hint = Utils.getLocaleString(this, R.string.search_or_add_from_network)
        // With no signed-in user the country falls back to id 1 and code "+91". country may still
        // be null if the database has no row for that id.
        countryCode = if (NorviRex.getApp().currentUser != null)
            NorviRex.getApp().currentUser.countryCode else "+91"
        countryId = if (NorviRex.getApp().currentUser != null)
            NorviRex.getApp().currentUser.countryId else 1
        country = NorviRex.getApp().database.getCountryFromId(countryId)


        if (intent.hasExtra("isFromSource")) {
            val bundle = intent.extras
            fromSource = bundle?.getString("isFromSource")

        }

        // The label mentions email only when the country's isEmailLoginEnabled is non-zero. A null
        // country also gets the phone-or-email text, so only an explicit 0 narrows it to phone.
        country?.let {
            if (it.isEmailLoginEnabled == 0) {
                tvAddViewPhoneNumber.text = getString(R.string.add_via_phone_number)
            } else {
                tvAddViewPhoneNumber.text = getString(R.string.add_via_phone_number_or_email)
            }
        } ?: run {
            tvAddViewPhoneNumber.text = getString(R.string.add_via_phone_number_or_email)
        }
        try {
            FirebaseHelper.getInstance(this).logEvent("add_player_in_team_visit", "source",fromSource)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun setupListeners() {
        // Gaining focus triggers the same handler as a tap, so keyboard focus also opens the
        // search screen.
        edt_tool_search.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                edt_tool_search.callOnClick()
        }

        edt_tool_search.setOnClickListener {


            val intent = Intent(this@AddPlayerOptionsActivityKt, SearchActivity::class.java)
            intent.putExtra("extra_search_type", "player")
            intent.putExtra("hasAddOption", true)
            intent.putExtra("isAddScorer", false)
            // The squad flag is forwarded only when the caller supplied it, defaulting to false if
            // it is present but not a boolean.
            if (getIntent() != null && getIntent().hasExtra("change_playing_squad")) {
                intent.putExtra(
                    "change_playing_squad", this.getIntent().getBooleanExtra(
                        "change_playing_squad", false
                    )
                )
            }

            // Apply activity transition
            try {
                // The field's transition name is set so the search screen can animate from it. If
                // building the options throws, the catch also skips startActivityForResult, so no
                // search screen opens.
                edt_tool_search.transitionName = getString(R.string.activity_text_trans)
                val p1 = Pair.create(edt_tool_search as View, edt_tool_search.transitionName)
                val options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(this, p1)
                startActivityForResult(intent, searchRequestCode, options.toBundle())

            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                FirebaseHelper.getInstance(this).logEvent(
                    "add_player_in_team_click",
                    "source",
                    "searchPlayer"
                )
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        lnrAddViaPhoneNumber.setOnClickListener {


            val intent = Intent(this@AddPlayerOptionsActivityKt, AddPlayerViaPhoneNumberActivityKt::class.java)
            intent.putExtra("team_name", team)
            startActivityForResult(intent, phoneRequestCode)
            Utils.activityChangeAnimationSlide(this@AddPlayerOptionsActivityKt,true)

            try {
                FirebaseHelper.getInstance(this).logEvent(
                    "add_player_in_team_click",
                    "source",
                    getString(R.string.add_via_phone_number)
                )
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        lnrAddPlayerInBulk.setOnClickListener {
            val i = Intent(this@AddPlayerOptionsActivityKt, AddPlayerInTeamBulkActivityKt::class.java)
            i.putExtra("team_name", team)
            startActivityForResult(i, bulkRequestCode)
            Utils.activityChangeAnimationSlide(this@AddPlayerOptionsActivityKt,true)

            try {
                FirebaseHelper.getInstance(this).logEvent(
                    "add_player_in_team_click",
                    "source",
                    getString(R.string.add_players_in_bulk)
                )
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        // Contacts need READ_CONTACTS, so this goes through the permission check, which opens the
        // picker directly or first shows an explanation dialog.
        lnrAddFromContact.setOnClickListener {
            checkContactsPermission()
            try {
                FirebaseHelper.getInstance(this).logEvent(
                    "add_player_in_team_click",
                    "source",
                    getString(R.string.add_from_contacts)
                )
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        lnrAddViaTeamLink.setOnClickListener {
            val intent = Intent(this@AddPlayerOptionsActivityKt, AddPlayerViaLinkActivityKt::class.java)
            intent.putExtra("team_name", team)
            startActivityForResult(intent, linkRequestCode)
            Utils.activityChangeAnimationSlide(this@AddPlayerOptionsActivityKt,true)

            try {
                FirebaseHelper.getInstance(this).logEvent(
                    "add_player_in_team_click",
                    "source",
                    getString(R.string.add_via_team_link)
                )
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        lnrAddViaQrCode.setOnClickListener {
            val i = Intent(this@AddPlayerOptionsActivityKt, BarcodeScannerActivityKt::class.java)
            i.putExtra("barcodeScanType", "addPlayer")
            // Here the check is on the launching intent's extra, so team is forwarded to the
            // scanner only when the caller supplied "team_name".
            if (intent != null && intent.hasExtra("team_name")) {
                i.putExtra("team_name", team)
            }
            startActivityForResult(i, qrRequestCode)
            Utils.activityChangeAnimationSlide(this@AddPlayerOptionsActivityKt,true)

            try {
                FirebaseHelper.getInstance(this).logEvent(
                    "add_player_in_team_click",
                    "source",
                    getString(R.string.add_via_qr_code)
                )
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and results without data are ignored, leaving this screen open.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == searchRequestCode) {
                // A chosen player is returned straight to the caller. A "search" extra instead
                // carries the typed text to the phone-number screen as from_search, and that
                // screen's result comes back later under phoneRequestCode.
                if (data.hasExtra("Selected Player")) {
                    handleSelectedPlayer(data)
                    try {
                        FirebaseHelper.getInstance(this).logEvent(
                            "added_player_in_team",
                            "source",
                            "searchPlayer"
                        )
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                } else if (data.hasExtra("search")) {
                    val intent = Intent(this@AddPlayerOptionsActivityKt, AddPlayerViaPhoneNumberActivityKt::class.java)
                    intent.putExtra("team_name", team)
                    intent.putExtra("from_search", data.extras?.getString("search"))
                    startActivityForResult(intent, phoneRequestCode)
                    Utils.activityChangeAnimationSlide(this@AddPlayerOptionsActivityKt,true)
                }
            } else if (requestCode == phoneRequestCode) {
                try {
                    FirebaseHelper.getInstance(this).logEvent(
                        "add_player_in_team_by_number"
                    )
                }catch (e:Exception){
                    e.printStackTrace()
                }

                // The phone child's intent is passed through unchanged as this activity's result.
                this.setResult(Activity.RESULT_OK, data)
                finish()
            } else if (requestCode == bulkRequestCode) {
                try {
                    FirebaseHelper.getInstance(this).logEvent(
                        "add_player_in_bulk_team"
                    )
                }catch (e:Exception){
                    e.printStackTrace()
                }
                this.setResult(Activity.RESULT_OK, data)
                finish()
            } else if (requestCode == forwardResultCode) {
                this.setResult(Activity.RESULT_OK, data)
                finish()
            } else if (requestCode == qrRequestCode) {
                if (data.hasExtra("Selected Player")) {
                    // Mirrors handleSelectedPlayer: from_search is set to true so the caller
                    // treats a scanned player like a searched one. finish() only schedules
                    // closing, so the event below still gets logged.
                    val player = data.extras!!
                        .getParcelable<Player>("Selected Player")
                    if (player != null) {
                        data.putExtra("from_search", true)
                        this.setResult(Activity.RESULT_OK, data)
                        finish()
                        try {
                            FirebaseHelper.getInstance(this).logEvent(
                                "add_player_in_team_by_qr"
                            )
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
            } else if (requestCode == contactRequestCode) {
                // The picked URI points at a phone-data row, because the picker was opened with
                // the phone content type. That is why the NUMBER column can be read from it.
                val uri = data.data
                Logger.d("Uri $uri")
                val projection = arrayOf(
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data._ID
                )

                var cursor: Cursor? = null
                if (uri != null) {
                    cursor = contentResolver?.query(uri, projection, null, null, null)
                }

                // Only the first row is used. An empty or null cursor sends no request and leaves
                // the screen open.
                if (cursor != null && cursor!!.count > 0) {
                    cursor!!.moveToFirst()

                    val name =
                        cursor!!.getString(cursor!!.getColumnIndex(ContactsContract.Data.DISPLAY_NAME))
                    var number =
                        cursor!!.getString(cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                    // Formatting characters are stripped and "+" is kept, for example "+1 (987)
                    // 654-3210" becomes "+19876543210".
                    number = number.replace(" ", "").replace("-", "").replace("(", "")
                        .replace(")", "")

                    addPlayersToTeam(buildAddPlayerRequest(name, number))
                    try {
                        FirebaseHelper.getInstance(this).logEvent(
                            "add_player_in_team_by_contact"
                        )
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                // Closed on every path, including when no row was read.
                cursor?.close()
            }
        }
    }

    fun checkContactsPermission() {
        // Below API 23 the permission is granted at install time, so the picker opens immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Utils.showNewPermission(
                    this,
                    R.drawable.contact_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.contact_permission_msg),
                    getString(R.string.im_ok),
                    getString(R.string.not_now),
                    View.OnClickListener {
                        // The dialog's button clicks are routed here, and only btnAction leads to
                        // the system permission request.
                        onPermissionButtonClick(it)
                    },
                    false
                )
            } else {
                openContactPicker()
            }
        } else {
            openContactPicker()
        }

    }

    fun onPermissionButtonClick(view: View) {
        when (view.id) {
            com.norvirex.stpl.R.id.btnAction -> {
                requestPermissions(
                    arrayOf(android.Manifest.permission.READ_CONTACTS),
                    contactsPermissionRequestCode
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == contactsPermissionRequestCode) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openContactPicker()

            } else {
                showBottomErrorBar(
                    this@AddPlayerOptionsActivityKt,
                    "You need to grant contacts permission to pick contacts"
                )
            }
        }
    }

    fun openContactPicker() {
        try {
            // Setting the phone content type makes the picker list phone numbers rather than whole
            // contacts, so the returned URI has a NUMBER column.
            val intent = Intent(
                Intent.ACTION_PICK,
                Uri.parse("content://contacts")
            )
            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            startActivityForResult(intent, contactRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleSelectedPlayer(data: Intent?) {
        // The field is cleared and made non-focusable before finishing, so the focus listener
        // cannot reopen search. The result is set only when the parcelable player is non-null.
        if (data != null && data.hasExtra("Selected Player")) {
            val player = data.extras?.getParcelable<Player>("Selected Player")
            edt_tool_search.setText("")
            edt_tool_search.isFocusable = false
            if (player != null) {
                data.putExtra("from_search", true)
                this.setResult(Activity.RESULT_OK, data)
                finish()
            }
        }

    }

    /**
     * Builds a single-entry request, for example {"team_id": 7, "players": [{"mobile":
     * "9876543210", "name": "Ann"}]}. The bulk endpoint accepts it with a one-element players
     * array.
     */
    fun buildAddPlayerRequest(name: String, mobile: String): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("team_id", team?.pk_teamID)


        val jsonArray = JsonArray()
        val jsonObject1 = JsonObject()
        jsonObject1.addProperty("mobile", mobile)
        jsonObject1.addProperty("name", name)

        jsonArray.add(jsonObject1)
        jsonObject.add("players", jsonArray)


        return  jsonObject
    }

    /**
     * Posts the request with the device id and access token and shows a blocking progress dialog.
     * The result arrives asynchronously in onApiResponse.
     */
    fun addPlayersToTeam(jsonObject: JsonObject) {
        Logger.d("PLAYER IDS " + jsonObject.toString())
        val dialog = Utils.showProgress(this@AddPlayerOptionsActivityKt, true)
        val callObj = NorviRex.apiClient.addPlayerToTeamBulk(Utils.udid(this@AddPlayerOptionsActivityKt),
            NorviRex.getApp().accessToken, jsonObject)

        ApiCallManager.enqueue("add_player_to_team", callObj, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, data: BaseResponse?) {
                // The dialog is hidden before branching, so it closes on both success and error.
                Utils.hideProgress(dialog)
                if (error != null) {
                    Logger.d("err $error")
                    // On error the screen stays open and the server's message is shown.
                    showBottomErrorBar(this@AddPlayerOptionsActivityKt, error.message)
                } else {
                    // The Gson object is reparsed as org.json so the opt* lookups can return null
                    // or "" for missing keys instead of throwing.
                    val jsonResp = data!!.data as JsonObject
                    Logger.d("JSON $jsonResp")
                    try {
                        val jsonObject = JSONObject(jsonResp.toString())
                        val addedPlayerJsonArray = jsonObject.optJSONArray("added_players")
                        val notAddedPlayerJsonArray = jsonObject.optJSONArray("not_added_players")
                        val alreadyAddedPlayerJsonArray = jsonObject.optJSONArray("already_added_players")

                        val addedList = arrayListOf<Player>()

                        // Each entry of added_players becomes a Player. A missing or empty array
                        // yields an empty list that is still returned.
                        if (addedPlayerJsonArray != null && addedPlayerJsonArray.length() > 0) {
                            for (i in 0 until addedPlayerJsonArray.length()) {
                                val player = Player(addedPlayerJsonArray.optJSONObject(i))
                                addedList.add(player)
                            }
                        }

                        val returnIntent = Intent()
                        // is_from_contact marks this result as coming from the API path, unlike
                        // the pass-through results, which carry the child's own extras.
                        returnIntent.putExtra("is_from_contact", true)
                        returnIntent.putExtra("extra_added_players", addedList)
                        returnIntent.putExtra("extra_message", jsonObject.optString("message"))
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()


                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }
}
