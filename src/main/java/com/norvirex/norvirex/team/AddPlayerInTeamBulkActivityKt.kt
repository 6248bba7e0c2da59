/*
 * Drives a bulk player-entry screen for one team: it opens with eleven blank rows, lets the user
 * add or close rows, checks the filled rows and sends them in one request. Rows live in players,
 * which is handed to AddNewPlayerAdapter, while validation, JSON building and the response
 * callback read the rows back through adapter.data. Every step ignores a row whose name and mobile
 * are both empty, so blank rows can be left in place. AddPlayersToTeamCallback fills
 * addedPlayerList and sets playersAdded, and these two decide what onBackPressed hands back to the
 * caller.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.EditText
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.matches.AddNewPlayerAdapter
import com.norvirex.norvirex.model.Country
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.Team
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_add_one_or_more_new_team.*

class AddPlayerInTeamBulkActivityKt : MultiLingualBaseActivity() {
    // Created in setupViews or addPlayer. validatePlayers and buildPlayersJson dereference its
    // data with !!, so they depend on setupViews having built it.
    var adapter: AddNewPlayerAdapter? = null
    var team: Team? = null
    // Set by AddPlayersToTeamCallback after a partly successful request added some players. It
    // makes back navigation return RESULT_OK with addedPlayerList instead of the plain back
    // behaviour.
    var playersAdded = false
    var country: Country? = null

    private val players = arrayListOf<Player>()

    // Players the server reported as added, accumulated across submissions by the callback and
    // returned as "extra_added_players".
    val addedPlayerList = arrayListOf<Player>()
    // Bounds on the trimmed phone length in validatePlayers. With both set to 10, only a
    // 10-character number passes; 9 or 11 characters fail.
    internal var maxLength = 10
    internal var minLength = 10
    var countryId: Int = 1
    // Stamped onto each new row by createEmptyPlayer and resolved in setupViews before any rows
    // are created.
    var countryCode: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_one_or_more_new_team)
        setupViews()
        setupListeners()
    }

    // Uses the same result extras as a fully successful submission, so the caller still receives
    // players saved by an earlier partial submit. Only when nothing was added does it fall back to
    // the normal back animation.
    override fun onBackPressed() {
        if (playersAdded) {
            val intent = Intent()
            intent.putExtra("is_from_contact", true)
            intent.putExtra("extra_added_players", addedPlayerList)
            intent.putExtra("extra_message", getString(R.string.player_add_success))
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            super.onBackPressed()
            Utils.hideSoftKeyboard(this)
            Utils.finishActivitySlide(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Routes the toolbar up arrow through onBackPressed so the result logic there also
        // applies.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun addPlayer(player: Player?) {
        if (player == null) return
        players.add(player)
        recyclerView.visibility = View.VISIBLE
        if (adapter == null) {
            adapter = AddNewPlayerAdapter(R.layout.raw_add_new_player_list_item, players, false)
            adapter?.setAddInBulk(true)
            adapter?.setCountry(country)
            recyclerView.adapter = adapter
        } else {
            adapter?.notifyItemInserted(players.size - 1)
        }
        // Auto-focus last name field on new row after short delay
        recyclerView.postDelayed({
            // The delay gives the inserted row time to be bound. getViewByPosition can return null
            // for an unbound row, and the nullable cast then skips focusing.
            val newIndex = players.size - 1
            recyclerView.layoutManager?.scrollToPosition(newIndex)
            val v = adapter?.getViewByPosition(recyclerView, players.size - 1, com.norvirex.stpl.R.id.etPlayerName)
            (v as EditText?)?.requestFocus()
        }, 1000)
    }

    private fun createEmptyPlayer(): Player {
        val player = Player()
        player.name = ""
        player.countryCode = countryCode
        return player
    }

    // Ignores negative positions and does nothing before the adapter exists. When the last row
    // goes, it hides the list instead of notifying, although the close-button handler never lets
    // the count drop below one.
    fun removePlayer(index: Int) {
        if (index < 0) return
        if (adapter != null) {
            players.removeAt(index)
            if (players.size == 0) {
                recyclerView.visibility = View.GONE
            } else {
                adapter?.notifyItemRemoved(index)
            }
        }
    }

    private fun setupListeners() {
        // Appends a blank row carrying the current country code.
        btnAddOneMore.setOnClickListener { addPlayer(createEmptyPlayer()) }

        btnDone.setOnClickListener {
            if (validatePlayers(true)) submitPlayers()
        }

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                // Only the close button is handled, and only while more than one row remains, so
                // the screen keeps at least one row.
                if (view?.id == com.norvirex.stpl.R.id.btnClose) {
                    val itemCount = this@AddPlayerInTeamBulkActivityKt.adapter?.data?.size ?: 0
                    if (itemCount > 1) removePlayer(position)
                }
            }
        })
    }

    private fun setupViews() {
        // Configure action bar title and back navigation
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.add_players_in_bulk)

        // Hide team name card
        cardAddTeam.visibility = View.GONE

        // Read team from intent (parcelable)
        team = if (intent != null && intent.hasExtra("team_name")) intent.getParcelableExtra("team_name") else null

        // Prefill team name if passed from search
        if (intent != null && intent.hasExtra("from_search")) {
            etTeamName.setText(intent.extras?.getString("from_search"))
        }

        // Resolve country code and ID from current user or defaults
        countryCode = if (NorviRex.getApp().currentUser != null) NorviRex.getApp().currentUser.countryCode else "+91"
        countryId = if (NorviRex.getApp().currentUser != null) NorviRex.getApp().currentUser.countryId else 1

        // Load country metadata
        country = NorviRex.getApp().database.getCountryFromId(countryId)

        // Start with 11 empty rows
        repeat(11) { players.add(createEmptyPlayer()) }

        // Built here with the eleven starting rows. Focus is posted so it runs after the first
        // layout has bound row 0.
        if (adapter == null && players.isNotEmpty()) {
            adapter = AddNewPlayerAdapter(R.layout.raw_add_new_player_list_item, players, false)
            adapter?.setAddInBulk(true)
            adapter?.setCountry(country)
            recyclerView.visibility = View.VISIBLE
            recyclerView.adapter = adapter
            // Focus first name field on load
            recyclerView.post { focusFirstNameField() }
        }
    }

    private fun focusFirstNameField() {
        val v = adapter?.getViewByPosition(recyclerView, 0, com.norvirex.stpl.R.id.etPlayerName)
        (v as EditText?)?.requestFocus()
    }

    private fun focusEmptyNameField(index: Int) {
        val v = adapter?.getViewByPosition(recyclerView, index, com.norvirex.stpl.R.id.etPlayerName)
        (v as EditText?)?.requestFocus()
    }

    private fun focusInvalidNameField(index: Int) {
        val v = adapter?.getViewByPosition(recyclerView, index, com.norvirex.stpl.R.id.etPlayerName)
        (v as EditText?)?.requestFocus()
    }

    private fun focusPhoneField(index: Int) {
        val v = adapter?.getViewByPosition(recyclerView, index, com.norvirex.stpl.R.id.etPhoneNumber)
        (v as EditText?)?.requestFocus()
    }

    // Scans rows top to bottom and stops at the first bad row. It shows an error bar only when
    // showError is true, but it scrolls to the row and posts focus to the offending field either
    // way. It returns true only if at least one row is filled and every filled row passes.
    private fun validatePlayers(showError: Boolean): Boolean {
        Utils.hideSoftKeyboard(this)
        val rows = adapter?.data!!
        var filledRows = 0
        for (i in rows.indices) {
            val p = rows[i]
            val phone = p.mobile
            val name = p.name
            // Skip fully empty rows
            if (phone.isNullOrEmpty() && name.isNullOrEmpty()) {
                continue
            }
            // For example, a row with name "A" and no mobile counts as filled, and so does a row
            // with no name and mobile "123"; the second one then fails the name check.
            filledRows++
            if (TextUtils.isEmpty(name.trim { it <= ' ' })) {
                if (showError) showBottomErrorBar(getString(R.string.error_please_enter_name))
                recyclerView.layoutManager?.scrollToPosition(i)
                recyclerView.post { focusEmptyNameField(i) }
                return false
            }
            if (Utils.isNameValid(name.trim { it <= ' ' })) {
                // Valid name
            } else {
                if (showError) showBottomErrorBar(getString(R.string.error_please_valid_name))
                recyclerView.layoutManager?.scrollToPosition(i)
                recyclerView.post { focusInvalidNameField(i) }
                return false
            }
            // The length rule applies only when a country is loaded and its isEmailLoginEnabled is
            // 0. Otherwise the phone is not checked.
            if (country != null && country?.isEmailLoginEnabled == 0 && (phone.trim { it <= ' ' }.length > maxLength || phone.trim { it <= ' ' }.length < minLength)) {
                if (showError) showBottomErrorBar(getString(R.string.error_please_enter_valid__phone_number))
                recyclerView.layoutManager?.scrollToPosition(i)
                recyclerView.post { focusPhoneField(i) }
                return false
            }
        }
        // Reached when every row is blank, for example the untouched eleven starting rows.
        if (filledRows == 0) {
            if (showError) showBottomErrorBar(getString(R.string.enter_player_details))
            return false
        }
        return true
    }

    private fun submitPlayers() {
        // An analytics failure is caught so it cannot stop the submission.
        try {
            FirebaseHelper.getInstance(this).logEvent("bulk_player_done_click")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val requestJson = buildPlayersJson()
        Logger.d("PLAYER IDS $requestJson")
        val dialog = Utils.showProgress(this, true)
        // The callback receives the progress dialog to dismiss and this activity, whose rows and
        // lists it updates.
        ApiCallManager.enqueue("add_player_to_team", NorviRex.apiClient.addPlayerToTeamBulk(Utils.udid(this), NorviRex.getApp().accessToken, requestJson), AddPlayersToTeamCallback(dialog, this))
    }

    // Builds {"team_id": ..., "players": [{"mobile", "name"}, ...]}, skipping the same fully blank
    // rows that validation skips. For example, eleven rows with two filled give a two-entry
    // players array.
    private fun buildPlayersJson(): JsonObject {
        val addPlayerObj = JsonObject()
        addPlayerObj.addProperty("team_id", team?.pk_teamID)

        val player = JsonArray()
        for (i in adapter?.data!!.indices) {
            val mPlayer = adapter?.data!![i]
            if ((mPlayer.mobile.isNullOrEmpty()) && mPlayer.name.isNullOrEmpty()) {
                continue
            }
            val playerObj = JsonObject()
            playerObj.addProperty("mobile", mPlayer.mobile)
            playerObj.addProperty("name", mPlayer.name)
            player.add(playerObj)
        }

        addPlayerObj.add("players", player)

        return addPlayerObj
    }
}
