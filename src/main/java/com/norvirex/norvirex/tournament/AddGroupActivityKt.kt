/*
 * Runs the screen for creating or editing one tournament group: the user picks a round, names the
 * group and selects teams, then the group is posted to the server. onCreate calls initFromIntent,
 * which reads the tournament id and, when a "hasGroups" extra is present, switches to edit mode
 * with the group's round fixed and starts loadTeams. For a new group, loadRounds fetches rounds
 * first and then chains into loadTeams. Fetched teams live in teamDataSet and are shown through
 * MyTeamsAdapterKt, and the search box shows filtered views of that list. The add button runs
 * validateInput and then saveGroup, while the round and team sub-screens report back through
 * onActivityResult, which reloads rounds or registers teams and reloads them.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomWarningBar
import com.norvirex.android.view.AutoCompleteTextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.AddGroupToTournamentRequestKt
import com.norvirex.norvirex.api.request.AddTeamsToTournamentRequestKt
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.GroupsModelKt
import com.norvirex.norvirex.model.Round
import com.norvirex.norvirex.model.Team
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_groups.*

import org.json.JSONArray
import org.json.JSONException

/**
 * Implements InsightsFilter so a language choice arrives through onApplyFilter, which reapplies
 * the locale and refreshes the texts on screen.
 */
class AddGroupActivityKt : MultiLingualBaseActivity(), InsightsFilter {
    /**
     * Holds the progress dialog from the most recent showProgress call; each request overwrites
     * it, so a hideProgress call closes whichever dialog was opened last.
     */
    internal var dialog: Dialog? = null
    internal var tournamentId: Int = 0
    /**
     * A value of 0 means no usable round is selected, and validateInput refuses to save in that
     * case.
     */
    internal var roundId: Int = 0

    /**
     * Stays null until setTeamsAdapter first runs; each later call replaces it with a new adapter
     * over teamDataSet.
     */
    internal var teamAdapter: MyTeamsAdapterKt? = null
    /**
     * Set only in edit mode, from the "hasGroups" parcelable; loadTeams and setTeamsAdapter read
     * it with !! only while isEditMode is true.
     */
    internal var groupModel: GroupsModelKt? = null
    private var isEditMode = false
    /**
     * Set when the info menu item is tapped, so the next onApplyFilter shows the info alert again
     * in the new language instead of only relabelling.
     */
    private var pendingInfoAlert = false
    /**
     * The two request codes tell onActivityResult whether the add-rounds screen or the add-teams
     * screen has returned.
     */
    private val roundsRequestCode = 234
    private val teamsRequestCode = 13
    /**
     * "0" is sent for a new group; edit mode replaces it with the group's id, or with "" when the
     * model has none.
     */
    internal var groupId = "0"

    /**
     * roundsIds and roundsList are parallel lists, so roundsIds[i] is the id of the round named
     * roundsList[i]; they are always cleared and refilled together.
     */
    internal var roundsIds = arrayListOf<Int>()
    internal var roundsList = arrayListOf<String>()
    /**
     * The full, unfiltered team list; search results are built from it and never replace it.
     */
    internal var teamDataSet = arrayListOf<Team>()

    /**
     * Wraps the title in a span that covers its whole length to apply the slab font, and falls
     * back to the plain title when there is no action bar.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val s = SpannableString(title)
            s.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_groups)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.add_groups)
        // Must run before the isEditMode check, because it sets isEditMode and tournamentId.
        initFromIntent()
        // In edit mode the round list is already filled from the group and loadTeams has already
        // started, so rounds are not fetched.
        if (!isEditMode)
            loadRounds()
        setupListeners()
    }

    private fun setupListeners() {
        tvLangChange.setOnClickListener {
            updateLabels()
        }

        rvTeams.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                val team = adapter!!.data[position] as Team
                // Detects the placeholder tile that loadTeams inserts on error. Because the
                // placeholder's name is upper-cased, the name comparison has to ignore case.
                if (position == 0 && team.pk_teamID == -1 && team.name.equals(getString(R.string.add_teams), true))
                    addTeams()
                else
                    teamAdapter!!.onTeamClick(position, team)

            }
        })
        btnAdd.setOnClickListener {
            if (validateInput())
                saveGroup()
        }
        // Opening the dropdown on focus and on click works with threshold 0, so all rounds appear
        // without typing.
        atRound.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                (view as AutoCompleteTextView).showDropDown()
            }
        }

        atRound.setOnClickListener {
            (it as AutoCompleteTextView).showDropDown()
        }

        // Maps the chosen text back to an id through a case-insensitive name match. The first
        // match wins, so duplicate names resolve to the earlier id, and when nothing matches
        // roundId keeps its old value.
        atRound.setOnItemClickListener { parent, view, position, id ->
            for (i in 0 until roundsList.size) {
                if (atRound.text.toString().equals(roundsList[i], true)) {
                    roundId = roundsIds[i]
                    break
                }
            }
        }

        ivCross.setOnClickListener {
            // Clearing the text fires the TextWatcher, which restores the full team list and hides
            // the cross.
            edSearch.setText("")
            if (Utils.isEmptyString(edSearch.text.toString()))
                Utils.hideKeyboard(this, edSearch)
        }

        edSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (Utils.isEmptyString(edSearch.text.toString()))
                    Utils.hideKeyboard(this@AddGroupActivityKt, edSearch)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Filtering is re-run on every keystroke.
                updateSearchResults()
            }

        })
    }

    /**
     * Matches case-insensitively in the default locale; for example, the query "ON" keeps "Lions"
     * and "Falcons" but drops "Tigers". When there is no adapter yet or no teams, it returns
     * teamDataSet itself rather than a copy.
     */
    private fun getFilteredTeams(): ArrayList<Team> {
        if (teamAdapter != null && teamDataSet.isNotEmpty()) {
            val list: ArrayList<Team> = arrayListOf()

            for (idx in 0 until teamDataSet.size) {
                if (teamDataSet[idx].name.toLowerCase(Locale.getDefault()).contains(edSearch.text.toString().toLowerCase(Locale.getDefault())))
                    list.add(teamDataSet[idx])
            }
            return list
        }
        return teamDataSet
    }

    /**
     * Does nothing until an adapter exists. An empty query puts the full list back and hides the
     * clear button.
     */
    private fun updateSearchResults() {
        if (teamAdapter != null) {
            if (edSearch.text.toString().isNotEmpty()) {
                teamAdapter?.setNewData(getFilteredTeams())
                ivCross.visibility = View.VISIBLE
            } else {
                teamAdapter?.setNewData(teamDataSet)
                ivCross.visibility = View.GONE
            }
        }
    }

    /**
     * Sends the current roundId, the group name, groupId ("0" for a new group) and the selected
     * team ids. On success it returns RESULT_OK and closes the screen, and on error it stays open
     * and shows the message.
     */
    private fun saveGroup() {
        val request = AddGroupToTournamentRequestKt(tournamentId, roundId, edtGroup.text.toString(), groupId, buildSelectedTeamsJson())
        val call = NorviRex.apiClient.addTournamentGroup(Utils.udid(this), NorviRex.getApp().accessToken, request)
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getAllRounds", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                    return
                }

                if (isEditMode)
                    Utils.showToast(applicationContext, "Group updated successfully", 2, false)
                else
                    Utils.showToast(applicationContext, "Group added successfully", 2, false)

                Utils.hideProgress(dialog)
                setResult(Activity.RESULT_OK)
                Utils.finishActivitySlide(this@AddGroupActivityKt)
            }
        })
    }

    /**
     * The checks run in order and the first failure wins. With no rounds at all, it also opens the
     * add-rounds screen.
     */
    private fun validateInput(): Boolean {
        if (roundsList.isEmpty()) {
            showBottomErrorBar(getString(R.string.please_add_round_first))
            val intent = Intent(this@AddGroupActivityKt, AddRoundsActivityKt::class.java)
            intent.putExtra("tournament_id", tournamentId)
            intent.putExtra("extra_tournament_rounds", arrayListOf<Any>())
            startActivityForResult(intent, roundsRequestCode)
            return false
        } else if (atRound.text.isEmpty()) {
            ilRounds.error = getString(R.string.select_round_star)
            return false
        } else if (roundId == 0) {
            ilRounds.error = getString(R.string.select_valid_round)
            return false
        } else if (edtGroup.text!!.isEmpty()) {
            ilGroup.error = getString(R.string.enter_group_name)
            return false
        } else if (!Utils.isNameValid(edtGroup.text.toString())) {
            ilGroup.error = getString(R.string.error_please_valid_name)
            scrollToView(edtGroup)
            edtGroup.requestFocus()
            showBottomErrorBar(getString(R.string.error_please_valid_name))
            return false
        } else if (teamDataSet.isEmpty()) {
            showBottomErrorBar(getString(R.string.please_add_teams_first))
            return false
        } else if (teamAdapter != null && teamAdapter!!.selectedTeams.size == 0) {
            showBottomErrorBar(getString(R.string.msg_select_teams))
            return false
        }
        // Only the group field's error is cleared here; an earlier round error stays on ilRounds.
        ilGroup.error = ""
        return true
    }

    /**
     * Opens team selection marked as a tournament match; its result is handled under
     * teamsRequestCode in onActivityResult.
     */
    fun addTeams() {
        val intent = Intent(this@AddGroupActivityKt, AddTeamsInTournamentActivityKt::class.java)
        intent.putExtra("tournament_id", tournamentId)
        intent.putExtra("is_tournament_match", true)
        startActivityForResult(intent, teamsRequestCode)
    }

    /**
     * Fetches the tournament's teams and rebuilds teamDataSet. This also closes the progress
     * dialog that loadRounds or initFromIntent left open.
     */
    private fun loadTeams() {
        val call = NorviRex.apiClient.getTournamentTeam(Utils.udid(this@AddGroupActivityKt), NorviRex.getApp().accessToken, tournamentId)
        ApiCallManager.enqueue("getAllRounds", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, bResponse: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    Utils.hideProgress(dialog)
                    // Show a placeholder item that opens the add teams screen
                    var team = Team()
                    team.pk_teamID = -1
                    team.name = getString(R.string.add_teams).toUpperCase()
                    team.teamLogoUrl = ""
                    // Placing the tile at index 0 lets the click listener recognise it by
                    // position.
                    teamDataSet.add(0, team)
                    setTeamsAdapter(true)
                    // Saving is hidden while the only entry is the placeholder.
                    btnAdd.visibility = View.GONE
                    showBottomWarningBar(this@AddGroupActivityKt,"",getString(R.string.add_teams_message))
                    return
                }
                tvTeams.visibility = View.GONE
                val data = bResponse?.data as JsonArray
                Logger.d("getAllRounds $data")
                try {
                    // The list is cleared first, so a reload replaces the teams rather than
                    // appending to them.
                    teamDataSet.clear()
                    val roundResponse = JSONArray(data.toString())
                    for (i in 0 until roundResponse.length()) {
                        var team = Team(roundResponse.getJSONObject(i))
                        // In edit mode, a fetched team that is already in the group is swapped for
                        // the group's own instance and marked selected. That keeps identity and
                        // selection in step with selectedTeams, which setTeamsAdapter points at
                        // groupModel.teams; if several entries match, the last one is used.
                        if (isEditMode) {
                            // Use the group's own team instance for teams already in the group
                            val intList = arrayListOf<Int>()
                            for (k in 0 until groupModel!!.teams.size) {
                                if (groupModel!!.teams[k].pk_teamID == team.pk_teamID)
                                    intList.add(k)
                            }
                            for (index in intList) {
                                groupModel!!.teams[index].isSelected = true
                                team = groupModel!!.teams[index]
                            }
                        }
                        teamDataSet.add(team)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                btnAdd.visibility = View.VISIBLE
                setTeamsAdapter(false)
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * Creates a new adapter on each call. isAddTeam tells the adapter whether the first item is
     * the add-teams placeholder.
     */
    private fun setTeamsAdapter(isAddTeam: Boolean) {
        if (teamDataSet.isNotEmpty()) {
            tvTeams.visibility = View.VISIBLE
            if (isEditMode && teamDataSet.size > 1) {
                // compareValues orders false before true, so selected teams (where !isSelected is
                // false) sort first. sortWith is stable, so the server order is kept within each
                // part.
                teamDataSet.sortWith(Comparator { t1, t2 ->
                    compareValues(!t1.isSelected, !t2.isSelected)
                })
            }
            teamAdapter = MyTeamsAdapterKt(R.layout.raw_team_data_grid_activity, teamDataSet, true)
            rvTeams.adapter = teamAdapter
            teamAdapter?.setAddTeamOption(isAddTeam)
            if (isEditMode)
                // The adapter's selection list is the group's own team list, so selection changes
                // made in the grid go into groupModel.teams.
                teamAdapter!!.selectedTeams = groupModel!!.teams

            // The search bar appears only when there are 10 or more teams.
            viewSearch.visibility = if (teamDataSet.size > 9) View.VISIBLE else View.GONE
        } else {
            showBottomErrorBar("Please add teams first")
            tvTeams.visibility = View.GONE
        }
    }

    /**
     * Fetches rounds and keeps only those with hasGroup == 1; for example, rounds flagged 1, 0 and
     * 1 leave the first and third. If any remain, it fills both round pickers and chains into
     * loadTeams, which closes the progress dialog. Otherwise it opens the add-rounds screen.
     */
    private fun loadRounds() {
        val call = NorviRex.apiClient.getTournamentRound(Utils.udid(this@AddGroupActivityKt), NorviRex.getApp().accessToken, tournamentId)
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getAllRounds", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    // Error code 23010 gets an alert whose action button opens the add-rounds
                    // screen; any other error only shows a bar.
                    if (err.code == 23010) {
                        Utils.showAlertNew(this@AddGroupActivityKt, getString(R.string.add_rounds), err.message, "", false, 4, getString(R.string.btn_ok), "",
                            View.OnClickListener { v ->
                                if (v.id == R.id.btnAction) {
                                    val intent = Intent(this@AddGroupActivityKt, AddRoundsActivityKt::class.java)
                                    intent.putExtra("tournament_id", tournamentId)
                                    intent.putExtra("extra_tournament_rounds", arrayListOf<Any>())
                                    startActivityForResult(intent, roundsRequestCode)
                                }
                            }, false)
                    } else
                        showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                val data = response?.data as JsonArray
                Logger.d("getAllRounds $data")
                try {
                    roundsIds.clear()
                    roundsList.clear()
                    val roundResponse = JSONArray(data.toString())
                    for (i in 0 until roundResponse.length()) {
                        val round = Round(roundResponse.getJSONObject(i))
                        if (round.hasGroup == 1) {
                            roundsList.add(round.roundName)
                            roundsIds.add(round.roundId)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (roundsList.isNotEmpty()) {
                    val mAdapter = ArrayAdapter<String>(this@AddGroupActivityKt, R.layout.raw_spinner_item, R.id.tvName, roundsList)
                    spRounds.adapter = mAdapter

                    atRound.setAdapter(mAdapter)
                    loadTeams()
                } else {
                    showBottomErrorBar(getString(R.string.error_round_added))
                    val intent = Intent(this@AddGroupActivityKt, AddRoundsActivityKt::class.java)
                    intent.putExtra("tournament_id", tournamentId)
                    intent.putExtra("extra_tournament_rounds", arrayListOf<Any>())
                    startActivityForResult(intent, roundsRequestCode)
                    Utils.hideProgress(dialog)
                }
            }
        })
    }

    /**
     * Builds one object per selected team; for example, selected ids 5 and 9 give
     * [{"team_id":5},{"team_id":9}].
     */
    private fun buildSelectedTeamsJson(): JsonArray {
        val selectedTeamsJson = JsonArray()
        for (i in 0 until teamAdapter!!.selectedTeams.size) {
            val po = JsonObject()
            po.addProperty("team_id", teamAdapter!!.selectedTeams[i].pk_teamID)
            selectedTeamsJson.add(po)
        }

        return selectedTeamsJson
    }

    /**
     * Throws if the "tournament_id" extra is missing, because of the !! on the cast result.
     */
    private fun initFromIntent() {
        val bundle = intent.extras
        tournamentId = (bundle?.get("tournament_id") as Int?)!!
        btnAdd.visibility = View.VISIBLE
        val gridLayoutManager = GridLayoutManager(this, 3)
        rvTeams.layoutManager = gridLayoutManager
        rvTeams.isNestedScrollingEnabled = false
        updateLabels()
        // Edit mode fills the round pickers with only the group's round, fixes roundId to it and
        // disables both pickers, so validateInput passes its round checks without a fetch.
        if (intent.hasExtra("hasGroups")) {
            btnAdd.text = getString(R.string.title_update)
            supportActionBar!!.title = getString(R.string.update_group)
            isEditMode = true
            val bundle1 = intent.extras
            groupModel = bundle1?.getParcelable("hasGroups")
            groupId = groupModel?.groupId ?: ""
            edtGroup.setText(groupModel?.groupName)
            edtGroup.setSelection(edtGroup.text!!.length)

            //show only selected round in spinner and disable it
            roundsList.clear()
            roundsIds.clear()
            roundsList.add(groupModel?.roundName ?: "")
            roundsIds.add(groupModel?.roundId ?: 0)
            val mAdapter = ArrayAdapter(this, R.layout.raw_spinner_item, R.id.tvName, roundsList)
            spRounds.adapter = mAdapter
            spRounds.isEnabled = false

            atRound.setAdapter(mAdapter)
            atRound.isEnabled = false
            atRound.setText(groupModel?.roundName)
            roundId = groupModel?.roundId ?: 0
            loadTeams()
        }
        // Threshold 0 lets the dropdown open on empty text.
        atRound.threshold =0
    }

    /**
     * Fetches each label through Utils.getLocaleString so the texts follow the language set by
     * Utils.setMultiLang; it runs at start-up, on a language tap and after a filter change.
     */
    private fun updateLabels() {
        tvLangChange.text = Utils.getLocaleString(this, R.string.change_language)
        tvNoteTitle.text = Utils.getLocaleString(this, R.string.important_notes)
        tvNote1.text = Utils.getLocaleString(this, R.string.important_notes_1)
        tvNote2.text = Utils.getLocaleString(this, R.string.important_notes_2)
        tvNote3.text = Utils.getLocaleString(this, R.string.important_notes_3)
        ilRounds.hint = Utils.getLocaleString(this, R.string.select_round_star)
    }

    /**
     * Create option menu
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bedge_info, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handle option menu item click listener
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home ->
                Utils.finishActivitySlide(this@AddGroupActivityKt)

            R.id.action_info -> {
                // The flag is set before the alert opens, so a language change made from that
                // alert shows the alert again afterwards.
                pendingInfoAlert = true
                showInfoAlert()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showInfoAlert() {
        Utils.showAlertNew(this, getString(R.string.groups_title), getString(R.string.add_group_info), "", true, 4, getString(R.string.btn_ok), "", null, true)
    }

    /**
     * Applies the chosen language, which must not be null. If the info alert is pending, it is
     * shown again and the flag is cleared; otherwise only the labels are refreshed.
     */
    override fun onApplyFilter(integer: Int?, type: String?) {
        Utils.setMultiLang(this, integer!!)
        if (pendingInfoAlert) {
            showInfoAlert()
            pendingInfoAlert = false
        } else
            updateLabels()
    }

    /**
     * Only RESULT_OK results are handled; a cancelled sub-screen changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                roundsRequestCode -> {
                    loadRounds()
                }
                teamsRequestCode -> {
                    // A "from_search" result carries one parcelable team, which is sent as a
                    // one-element list. Otherwise a serializable list under "Selected Team" is
                    // sent in full, and with neither extra the teams are simply reloaded.
                    if (data != null && data.hasExtra("from_search")) {
                        val bundle = data.extras!!
                        val team = bundle.getParcelable<Parcelable>("Selected Team") as Team
                        val addTeamRequest = JsonArray()
                        val jo = JsonObject()
                        jo.addProperty("team_id", team.pk_teamID)
                        jo.addProperty("name", team.name)
                        addTeamRequest.add(jo)
                        addTeamsToTournament(addTeamRequest)
                    } else if (data != null && data.hasExtra("Selected Team")) {
                        val bundle = data.extras!!
                        addSelectedTeams(bundle.getSerializable("Selected Team") as ArrayList<Team>)
                    } else
                        loadTeams()
                    // The "isSelectTeam" preference is set in each of the three cases above.
                    val pref = PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                    pref!!.putBoolean("isSelectTeam", true)
                }
            }
        }
    }

    /**
     * Registers the given teams with the tournament and then calls loadTeams, so the new teams
     * appear in the grid once the list has been refetched.
     */
    private fun addTeamsToTournament(array: JsonArray) {
        Logger.d("teams IDS $array")
        val request = AddTeamsToTournamentRequestKt(array, tournamentId.toString())
        dialog = Utils.showProgress(this@AddGroupActivityKt, true)
        val call = NorviRex.apiClient.addTeamsToTournament(Utils.udid(this@AddGroupActivityKt), NorviRex.getApp().accessToken, request)
        ApiCallManager.enqueue("add_tournament_team", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                val jsonarray = response?.data as JsonArray
                Logger.d("add_tournament_team JSON $jsonarray")
                loadTeams()
            }
        })
    }

    /**
     * Converts each team to an object with team_id and name; for example, two teams give a
     * two-element array for addTeamsToTournament.
     */
    private fun addSelectedTeams(teams: ArrayList<Team>) {
        val addTeamRequest = JsonArray()
        for (i in 0 until teams.size) {
            val jo = JsonObject()
            jo.addProperty("team_id", teams[i].pk_teamID)
            jo.addProperty("name", teams[i].name)
            addTeamRequest.add(jo)
        }
        addTeamsToTournament(addTeamRequest)
    }

    private fun scrollToView(view: View) {
        // Posting defers the scroll until after layout, so view.bottom holds its laid-out
        // position; the scroll then goes to that vertical offset.
        nestedScrollView.post { nestedScrollView.scrollTo(0, view.bottom) }
    }


}
