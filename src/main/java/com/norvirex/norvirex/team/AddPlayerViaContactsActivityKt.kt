/*
 * Lets the user pick phone contacts and add them to a team in one bulk request. Opening the screen
 * checks the network and the READ_CONTACTS permission, then ContactsFetchTask reads the device
 * contacts off the UI thread. It reports percentages through updateUploadProgress and hands the
 * finished list to contactsList, after which onContactsLoaded attaches the adapter. The search box
 * swaps the adapter between contactsList and a filtered copy, and tapping rows feeds the adapter's
 * selection, which shows the add button. The add button posts the selection built by
 * buildPlayersJson and, on success, returns the added players to the caller through the result
 * intent.
 */
package com.norvirex.norvirex.team

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.ProgressBarAnimation
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.SplashActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ContactInviteModel
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.Team
import com.norvirex.norvirex.user.SyncContactsIntentService
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_add_player_via_contacts.*

import org.json.JSONException
import org.json.JSONObject

import java.util.HashSet
import java.util.Locale

class AddPlayerViaContactsActivityKt : BaseActivity() {
    /**
     * Read from the "team_name" extra in setupViews. Only its pk_teamID is used, when the request
     * body is built, and a null team gives a null team_id.
     */
    private var team: Team? = null
    /**
     * Stays null until onContactsLoaded finds at least one contact. The search listener checks for
     * null, so typing before then has no effect. Once set, it holds the selected contacts that the
     * add button sends.
     */
    var contactsAdapterKt: ContactsAdapterKt? = null
    /**
     * Full, unfiltered contact list. The adapter is built on this same list and clearing the
     * search puts it back, while filterContacts only returns new lists of its entries.
     */
    val contactsList = arrayListOf<ContactInviteModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_player_via_contacts)
        // Strips every period from the title string.
        title = getString(R.string.add_player_from_contacts_or_link).replace(".","")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // setupViews may start the contact load before setupListeners runs. The task's result is
        // delivered on the UI thread only after onCreate returns, so the listeners are attached
        // before any adapter exists.
        setupViews()
        setupListeners()
    }

    fun setupListeners() {
        edtSearch.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Filtering needs at least two non-space characters after trimming. For example, "
                // a " trims to one character and brings back the full list, while "ab" filters.
                // The filter itself receives the untrimmed text.
                if(edtSearch.text.toString().trim { it <= ' ' }.length >= 2) {
                    if(contactsAdapterKt != null) {
                        val list = filterContacts(edtSearch.text.toString())
                        contactsAdapterKt?.setNewData(list)
                        contactsAdapterKt?.notifyDataSetChanged()
                    }
                } else {
                    if (contactsAdapterKt != null) {
                        contactsAdapterKt?.setNewData(contactsList)
                        contactsAdapterKt?.notifyDataSetChanged()
                        // Below the threshold, the clear icon shows the active image for one
                        // character and the disabled image when the box is empty or only
                        // whitespace. The filtering branch leaves the icon unchanged.
                        imgCross.setImageResource(R.drawable.abandon_big)
                        if(edtSearch.text.toString().trim { it <= ' ' }.isEmpty())
                            imgCross.setImageResource(R.drawable.ic_clear_disabled)
                    }
                }
            }

        })
        recyclerViewContacts.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // position indexes the adapter's current data, which is the filtered list while a
                // search is active. The button is shown only while at least one contact is
                // selected.
                contactsAdapterKt?.onContactSelect(position)
                btnAddPlayer.visibility = if(contactsAdapterKt?.selectedContacts.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        btnAddPlayer.setOnClickListener {
            addPlayersToTeam()
        }
    }

    fun addPlayersToTeam() {
        // Body has the form {"team_id": ..., "players": [{"mobile": ..., "name": ...}]}, with one
        // players entry per selected contact.
        val playerJSONArray = buildPlayersJson()
        Logger.d("PLAYER IDS $playerJSONArray")
        val dialog = Utils.showProgress(this, true)
        val call = NorviRex.apiClient.addPlayerToTeamBulk(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                playerJSONArray
        )
        ApiCallManager.enqueue("add_player_to_team", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // The progress dialog closes before either branch runs, so a failure leaves this
                // screen open with the error bar and the selection still in place.
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    val errMsg = err.message
                    showBottomErrorBar(errMsg)
                } else {
                    // Only added_players is turned into Player objects. The caller receives them
                    // along with the server's message and the is_from_contact flag, and then this
                    // screen finishes. A body that fails to parse only prints the stack trace and
                    // leaves the screen open.
                    val data = response!!.data
                    val json = data as JsonObject
                    Logger.d("JSON $json")
                    try {
                        val success = JSONObject(json.toString())
                        val addedPlayerList = success.optJSONArray("added_players")
                        val notAddedPlayerList = success.optJSONArray("not_added_players")
                        val alreadyAddedPlayerList = success.optJSONArray("already_added_players")
                        val addedPlayers = arrayListOf<Player>()
                        if (addedPlayerList != null && addedPlayerList.length() > 0) {
                            for (i in 0 until addedPlayerList.length()) {
                                addedPlayers.add(Player(addedPlayerList.optJSONObject(i)))
                            }
                        }
                        val resultIntent = Intent()
                        resultIntent.putExtra("is_from_contact", true)
                        resultIntent.putExtra("extra_added_players",addedPlayers)
                        resultIntent.putExtra("extra_message", success.optString("message"))
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    fun setupViews() {
        // Without a network, the no-internet view is shown and its retry action runs the same
        // permission check and load. With a network, that view is hidden and the load starts at
        // once.
        if (!Utils.isNetworkAvailable(this)) {
            loadNoInternetConnectionView(com.norvirex.stpl.R.id.layoutNoInternet, com.norvirex.stpl.R.id.mainLayout) {
                checkContactsPermissionAndLoad()
            }
        } else {
            layoutNoInternet.visibility = View.GONE
            checkContactsPermissionAndLoad()
        }
        edtSearch.hint = getString(R.string.quick_search)
        team = intent.getParcelableExtra("team_name")
        // Stays hidden until a tap leaves at least one contact selected.
        btnAddPlayer.visibility = View.GONE
    }

    fun loadContacts() {
        // Each call starts a new task, and its result replaces the contents of contactsList in
        // onPostExecute.
        ContactsFetchTask().execute()
    }

    fun closeScreen(){
        try {
            Utils.hideSoftKeyboard(this)
            // When Utils.isLastActivity reports true, the splash screen is started before this one
            // finishes. The result is RESULT_OK with no data, unlike a successful add, which
            // carries the extras.
            if(Utils.isLastActivity(this)){
                val i = Intent(this, SplashActivity::class.java)
                startActivity(i)
            }
            setResult(Activity.RESULT_OK)
            Utils.finishActivitySlide(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkContactsPermissionAndLoad() {
        // Before API 23, permissions are granted at install time, so loading starts directly.
        // Otherwise, request code 102 ties this request to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23) {
            loadContacts()
        } else {
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 102)
            } else {
                loadContacts()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed() {
        Utils.hideSoftKeyboard(this)
        closeScreen()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                closeScreen()
            }
            // The update action reruns the permission check and reloads contacts from the device.
            R.id.action_update -> {
                checkContactsPermissionAndLoad()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Records in the app preferences whether SyncContactsIntentService is still running when
        // this screen goes to the background.
        if (Utils.isServiceRunning(this, SyncContactsIntentService::class.java)) {
            Logger.e("Running")
            PreferenceUtil.getInstance(this, AppConstants.APP_PREF)!!.putBoolean("is_required_send_notification", true)
        } else {
            Logger.e("Service Stopped")
            PreferenceUtil.getInstance(this, AppConstants.APP_PREF)!!.putBoolean("is_required_send_notification", false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 102) {
            // Re-reads the permission state instead of reading grantResults, so loading starts
            // only if READ_CONTACTS is actually granted. A denial shows the error bar and nothing
            // loads.
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                loadContacts()
            } else {
                showBottomErrorBar(getString(R.string.permission_not_granted))
            }
        }
    }

    fun onContactsLoaded() {
        progressBar.visibility = View.GONE
        Logger.d("loadContacts --- ended")
        Logger.d("set adapter -- ")

        // A new adapter is built on each successful load. With no contacts, the search bar stays
        // hidden and the empty state appears instead.
        if (contactsList.isNotEmpty()) {
            contactsAdapterKt = ContactsAdapterKt(R.layout.raw_contacts, contactsList)
            recyclerViewContacts.adapter = contactsAdapterKt
            searchBar.visibility = View.VISIBLE
        }
        else {
            showEmptyState(true)
        }
    }

    fun updateUploadProgress(status: String, value: Int) {
        // Every call first hides the empty view. Status strings compare case-insensitively, and
        // within this code only "inProgress" and "completed" are passed.
        showEmptyState(false)
        if (status.equals("inProgress", true)) {
            tvPercentage.visibility = View.VISIBLE
            tvContactStatusDetail.visibility = View.VISIBLE
            progressBarContact.visibility = View.VISIBLE
            tvContactStatusTitle.text = getString(R.string.fetching_your_contacts)
            // A value of 0, which the first contact reports, only shows the views. Above 0, the
            // bar animates from its current progress to the new value over 10 ms, for example from
            // 40 to 55.
            if (value > 0) {
                layProgress.visibility = View.VISIBLE
                val anim = ProgressBarAnimation(progressBarContact, progressBarContact.progress.toFloat(), value.toFloat())
                anim.duration = 10
                progressBarContact.startAnimation(anim)
                tvPercentage.text = "$value%"
            }
        } else if (status.equals("uploading", true)) {
            tvPercentage.visibility = View.GONE
            tvContactStatusDetail.visibility = View.GONE
            progressBarContact.visibility = View.GONE
            tvContactStatusTitle.text = getString(R.string.uploading_to_server)
        } else if (status.equals("completed", true)) {
            layProgress.visibility = View.GONE
            // "completed" hides the progress layout and hands over to onContactsLoaded, which
            // shows the list or the empty state.
            onContactsLoaded()
        } else if (status.equals("error", true)) {
            layProgress.visibility = View.GONE
        }
    }

    fun showEmptyState(isEmpty: Boolean) {
        // tvDetail is shown and then hidden again, so it ends hidden. mainLayout is hidden behind
        // the empty view, and the refresh button reruns the permission check and load.
        if (isEmpty) {
            viewEmpty.visibility = View.VISIBLE
            mainLayout.visibility = View.GONE
            tvDetail.visibility = View.VISIBLE
            ivImage.setImageResource(R.drawable.contacts_blankstate)
            tvTitle.setText(R.string.contact_empty_msg)
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.dark_bold_text))
            tvTitle.textSize = 20f
            tvDetail.visibility = View.GONE
            btnAction.visibility = View.VISIBLE
            btnAction.text = getString(R.string.menu_refresh)
            btnAction.setOnClickListener {
                checkContactsPermissionAndLoad()
            }
        } else {
            viewEmpty.visibility = View.GONE
        }
    }

    fun filterContacts(query: String) : ArrayList<ContactInviteModel> {
        // Names match as case-insensitive substrings. Numbers are matched against the lower-cased
        // query as stored, so "98" matches a stored "+91 98..." but spacing must match exactly.
        // Every entry needs a non-null name and mobile, since both are dereferenced with !!.
        val lowerCaseQuery = query.toLowerCase(Locale.ROOT)
        val newList = arrayListOf<ContactInviteModel>()
        for (model in contactsList) {
            if(model.contactName!!.toLowerCase(Locale.ROOT).contains(lowerCaseQuery) ||
                    model.mobile!!.contains(lowerCaseQuery)) {
                newList.add(model)
            }
        }
        return newList
    }

    fun buildPlayersJson(): JsonObject {
        val playerJSONObject = JsonObject()
        playerJSONObject.addProperty("team_id", team?.pk_teamID)
        val playerJSONArray = JsonArray()
        // Assumes the adapter exists. The add button only becomes visible after a selection, and a
        // selection needs the adapter.
        for (i in 0 until contactsAdapterKt?.selectedContacts!!.size) {
            val playerJSONObject = JsonObject()
            playerJSONObject.addProperty("mobile", contactsAdapterKt?.selectedContacts!![i].mobile)
            playerJSONObject.addProperty("name", contactsAdapterKt?.selectedContacts!![i].contactName)
            playerJSONArray.add(playerJSONObject)
        }
        playerJSONObject.add("players", playerJSONArray)
        return playerJSONObject
    }

    /**
     * The inner task holds a reference to this activity and hands its list to contactsList on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ContactsFetchTask : AsyncTask<String, Int, ArrayList<ContactInviteModel>>() {
        override fun onPreExecute() {
            Logger.d("uploadContacts status onPreExecute")
            Logger.d("loadContacts --- started")
        }

        override fun doInBackground(vararg deviceDataList: String): ArrayList<ContactInviteModel>? {
            // Numbers seen so far across all contacts. Because contacts come sorted by display
            // name, a number shared by several contacts is listed only under the first name.
            // Numbers are compared as stored text, so the same number written in two formats is
            // listed twice.
            val phoneNumbers = HashSet<String?>()
            val loaded = arrayListOf<ContactInviteModel>()
            try {
                val contactDetails = ContactsContract.Contacts.CONTENT_URI
                val cr = contentResolver
                var phones: Cursor?
                val cur = cr.query(contactDetails, null, null, null,
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC"
                )

                if (cur != null && cur.count > 0) {
                    val total = cur.count
                    while (cur.moveToNext()) {
                        // position is 0 for the first row, so with 200 contacts the values run 0,
                        // 0, 1 up to 99 and never reach 100 here.
                        publishProgress(cur.position * 100 / total)
                        val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                        val name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                        // Phone rows are fetched only for contacts flagged as having a number,
                        // with one query per contact matched by CONTACT_ID.
                        if (Integer.parseInt(cur.getString(
                                        cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null)
                            while (phones!!.moveToNext()) {
                                val phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))
                                val phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                // add returns false for a repeat, so duplicates are skipped before
                                // the emptiness check. Null or empty numbers are never listed, and
                                // each model gets an empty third field.
                                if (phoneNumbers.add(phoneNumber)) {
                                    if (phoneNumber != null && phoneNumber.isNotEmpty()) {
                                        loaded.add(ContactInviteModel(name, phoneNumber, ""))
                                    }
                                }
                            }
                            phones.close()
                        }
                    }
                }
                // A JSONException returns null instead of a partial list.
                cur?.close()
            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }
            return loaded
        }

        override fun onProgressUpdate(vararg progress: Int?) {
            super.onProgressUpdate(*progress)
            // Only the first published value is used, and a null value is ignored.
            val value = progress.get(0)
            if (value != null) {
                updateUploadProgress("inProgress", value)
            }
        }

        override fun onPostExecute(result: ArrayList<ContactInviteModel>?) {

            Logger.d("uploadContacts status onPostExecute ")
            // Any non-null result moves the screen on through "completed" to onContactsLoaded.
            // A null result leaves the progress view as it is.
            if (result != null) {
                // Refills the existing list in place rather than reassigning the field, so every
                // reference to contactsList sees the new contacts.
                contactsList.clear()
                contactsList.addAll(result)
                updateUploadProgress("completed", 100)
            }
        }
    }

}
