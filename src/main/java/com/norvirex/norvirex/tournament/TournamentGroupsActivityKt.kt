/*
 * Shows a tournament's groups in a list loaded from the server, and lets the user add, edit or
 * delete groups. When launched for selection, it instead lets the user pick one group and returns
 * its id. onCreate binds the views, then loadGroups fetches the groups, fills the shared groups
 * list and builds a GroupAdapterKt over it; deleteGroup removes entries from that same list.
 * Adding and editing both open AddGroupActivityKt with one request code, and a successful result
 * reloads the whole list. Extras on the launch intent decide whether a group opens for editing, or
 * the add screen opens, right after a load.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.GroupsModelKt
import com.google.gson.JsonArray
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.fragment_player_matches.*

import org.json.JSONArray
import org.json.JSONException

class TournamentGroupsActivityKt : MultiLingualBaseActivity(),
    InsightsFilter {
    /**
     * Never reassigned, so add and edit launches share request code 0 and onActivityResult cannot
     * tell them apart; both lead to a reload.
     */
    private var addGroupRequestCode: Int = 0
    internal var dialog: Dialog? = null
    internal var groupAdapterKt: GroupAdapterKt? = null
    internal var groups = ArrayList<GroupsModelKt>()
    internal var tournamentId: Int = 0
    /**
     * Id of a group to open for editing after loading, where 0 means none. It is reset to 0 after
     * a successful save so later reloads skip the automatic edit.
     */
    internal var groupId: Int? = 0
    /**
     * Item width handed to the adapter: 28 percent of the screen width in pixels, set in
     * loadGroups.
     */
    internal var width: Int = 0
    /**
     * When true, btnCancel returns the selected group to the caller instead of only closing the
     * screen.
     */
    internal var isGroupSelection: Boolean = false

    /**
     * initViews must run before loadGroups, because it reads tournamentId from the intent and the
     * request needs that id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_player_matches)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        initViews()
        title = getString(R.string.groups_title)
        loadGroups()
    }

    /**
     * Inflates the shared info menu and hides its video help item on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bedge_info, menu)
        menu.findItem(R.id.action_video_help).isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handled items still fall through to the superclass, and its result is returned for every
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> Utils.finishActivitySlide(this)
            R.id.action_info -> showGroupInfo()
            R.id.action_video_help -> {
                try {
                    val intent = Intent(this, VideoYouTubePlayerActivity::class.java)
                    intent.putExtra(
                        "extra_video_id",

                        when {
                            // Uses the server-provided help video id when the app has helpVideos
                            // loaded, otherwise the id from the string resource.
                            NorviRex.getApp().helpVideos != null -> NorviRex.getApp().helpVideos.roundGroupVideo
                            else -> getString(R.string.help_video_round_group)
                        }
                    )
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Called when a language is chosen in the filter: it applies that language through
     * Utils.setMultiLang and reopens the info dialog. item must not be null, since it is forced
     * with !!.
     */
    override fun onApplyFilter(item: Int?, type: String?) {
        Utils.setMultiLang(this, item!!.toInt())
        showGroupInfo()
    }

    private fun initViews() {
        // The launch intent must carry "tournament_id" as an Int; the cast throws if the extra is
        // missing or has another type.
        tournamentId = intent.extras?.get("tournament_id") as Int
        // Id of the group to open for editing, which falls back to 0 when the extra is absent.
        groupId = intent.extras?.getInt("extra_ground_id", 0)
        if (intent.hasExtra("hasSelectOption"))
            isGroupSelection = intent.extras?.getBoolean("hasSelectOption", false) ?: false

        // The layout's two buttons are reused here: btnAddTeam opens the add screen and btnCancel
        // runs onSelectDoneClick.
        btnAddTeam.visibility = View.VISIBLE
        btnCancel.visibility = View.VISIBLE
        btnAddTeam.text = getString(R.string.add_groups)
        rvMatches.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color_old))
        rvMatches.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Child clicks on a row delete or edit that group, while a tap on the row itself is passed
        // to the adapter's onRoundClick.
        rvMatches.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                when (view!!.id) {
                    R.id.ivDelete -> deleteTeamConfirmation(
                        adapter!!.data[position] as GroupsModelKt,
                        position
                    )
                    R.id.ivEdit -> {
                        val intent = Intent(
                            this@TournamentGroupsActivityKt,
                            AddGroupActivityKt::class.java
                        )
                        intent.putExtra("tournament_id", tournamentId)
                        // Sends the tapped group under "hasGroups", so the add screen receives an
                        // existing group; its result arrives with the same request code as an add.
                        intent.putExtra("hasGroups", groups[position])
                        startActivityForResult(intent, addGroupRequestCode)
                    }
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                groupAdapterKt!!.onRoundClick(position)
            }
        })

        btnAddTeam.setOnClickListener {
            openAddGroup(it)
        }

        btnCancel.setOnClickListener {
            onSelectDoneClick(it)
        }
    }

    /**
     * In selection mode, a group must be picked (selectedPos above -1) before the screen returns
     * RESULT_OK with that group's groupId under "tournament_group_id"; otherwise an error bar asks
     * for a group. Outside selection mode, the button only closes the screen.
     */
    private fun onSelectDoneClick(v: View) {
        if (isGroupSelection) {
            if (groupAdapterKt != null && groupAdapterKt!!.selectedPos > -1) {
                val intent = Intent()
                intent.putExtra("tournament_group_id", groupAdapterKt!!.data[groupAdapterKt!!.selectedPos].groupId)
                setResult(Activity.RESULT_OK, intent)
                Utils.finishActivitySlide(this)
            } else {
                val msg = getString(R.string.msg_add_group)
                this.showBottomErrorBar(msg)
            }
        } else Utils.finishActivitySlide(this)
    }

    /**
     * Click handler for the delete confirmation dialog. Only the dialog's btnAction button
     * triggers the delete, and a group whose groupId is null is ignored.
     */
    private fun onDeleteButtonClick(model: GroupsModelKt, activity: TournamentGroupsActivityKt, position: Int, v: View) {
        if (v.id == com.norvirex.stpl.R.id.btnAction) {
            val groupId = model.groupId
            if (groupId != null) {
                activity.deleteGroup(groupId, position)
            }
        }
    }

    /**
     * Opens AddGroupActivityKt with only the tournament id, unlike the edit path, which also
     * passes "hasGroups".
     */
    private fun openAddGroup(view: View) {
        val intent = Intent(this, AddGroupActivityKt::class.java)
        intent.putExtra("tournament_id", tournamentId)
        startActivityForResult(intent, addGroupRequestCode)
    }

    /**
     * Fetches the tournament's groups and rebuilds the list; it runs once from onCreate and again
     * after every successful add or edit. A progress dialog stays up until the response arrives,
     * and both the error path and the success path hide it.
     */
    private fun loadGroups() {
        val call = NorviRex.apiClient.getTournamentGroups(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            tournamentId
        )
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getAllRounds",
            call,
            object : CallbackAdapter() {
                override fun onApiResponse(errorResponse: ErrorResponse?, response: BaseResponse?) {
                    // On failure, groups and the adapter are left untouched and the empty view is
                    // shown over them. The "extra_is_add_group" check below still runs, so the add
                    // screen can open even when the fetch fails.
                    if (errorResponse != null) {
                        Logger.d("err $errorResponse")
                        Utils.hideProgress(dialog)
                        val errorCode = errorResponse.code
                        emptyViewVisibility(true, getString(R.string.no_groups_msg))
                        if (intent.hasExtra("extra_is_add_group")) {
                            if (intent.extras?.getBoolean("extra_is_add_group") ?: false)
                                btnAddTeam.callOnClick()
                        }
                        return
                    }
                    val data = response!!.data as JsonArray
                    Logger.d("getAllRounds $data")
                    try {
                        // The list is cleared before parsing. If a JSONException occurs midway,
                        // groups keeps the entries parsed before the bad one, and the code below
                        // carries on with them.
                        groups.clear()
                        val array = JSONArray(data.toString())
                        val len = array.length()
                        (0 until len).forEach {
                            val group = GroupsModelKt(array.getJSONObject(it))
                            groups.add(group)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Only a non-empty result marks the tournament as having groups in
                    // preferences, under KEY_GROUP_ADDED followed by the tournament id; an empty
                    // result leaves that flag as it was.
                    if (groups.size > 0) {
                        PreferenceUtil.getInstance(
                            this@TournamentGroupsActivityKt,
                            AppConstants.APP_PREF
                        )!!.putBoolean(
                            AppConstants.KEY_GROUP_ADDED + tournamentId,
                            true
                        )

                        val dm = resources.displayMetrics
                        // This is integer math, so a screen 1080 pixels wide gives 1080 * 28 =
                        // 30240, then 30240 / 100 = 302.
                        width = (dm.widthPixels * 28) / 100
                        // A new adapter is built over the shared groups list on every non-empty
                        // load, so state held by the previous adapter, such as selectedPos, is not
                        // carried over.
                        groupAdapterKt = GroupAdapterKt(R.layout.raw_add_groups, groups, width)
                        groupAdapterKt!!.setSelectionOption(isGroupSelection)
                        rvMatches.adapter = groupAdapterKt
                        emptyViewVisibility(false, "")

                        // Open the requested group for editing right away
                        if (groupId!! > 0) {
                            // Parses each group's string id to Int, compares it with groupId, and
                            // opens only the first match for editing; if nothing matches, nothing
                            // opens.
                            for (i in 0 until groups.size) {
                                if(groups[i].groupId?.toInt() == groupId){
                                    val intent = Intent(this@TournamentGroupsActivityKt, AddGroupActivityKt::class.java)
                                    intent.putExtra("tournament_id", tournamentId)
                                    intent.putExtra("hasGroups", groups[i])
                                    startActivityForResult(intent, addGroupRequestCode)
                                    break;
                                }
                            }
                        }
                    } else {
                        emptyViewVisibility(true, getString(R.string.no_groups_msg))
                    }
                    Utils.hideProgress(dialog)
                    // Opens the add screen when the launch intent asks for it. The extra is
                    // removed after a save, so reloads do not open it again.
                    if (intent.hasExtra("extra_is_add_group")) {
                        if (intent.extras?.getBoolean("extra_is_add_group") ?: false)
                            btnAddTeam.callOnClick()
                    }
                }
            })
    }

    /**
     * Shows a confirmation dialog, and the delete runs only through onDeleteButtonClick. pos is
     * the row index at the time of the tap.
     */
    fun deleteTeamConfirmation(model: GroupsModelKt, pos: Int) {
        Utils.showAlertNew(
            this,
            getString(R.string.mnu_title_delete),
            getString(R.string.alert_msg_confirmed_delete_group),
            "",
            true,
            1,
            getString(R.string.btn_delete),
            getString(R.string.btn_cancel),
            View.OnClickListener { onDeleteButtonClick(model, this, pos, it) },
            false
        )
    }

    /**
     * Deletes the group on the server, then removes the row at position locally without reloading.
     * On error, the list is unchanged and the server's message is shown.
     */
    private fun deleteGroup(id: String, position: Int) {
        val call = NorviRex.apiClient.removeGroupFromTournament(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            id
        )
        dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "deleteTeamFromTournament",
            call,
            object : CallbackAdapter() {
                override fun onApiResponse(errorResponse: ErrorResponse?, response: BaseResponse?) {
                    if (errorResponse != null) {
                        Logger.d("err $errorResponse")
                        showBottomErrorBar(errorResponse.message)
                        Utils.hideProgress(dialog)
                        return
                    }

                    // The local removal runs only when position is a valid index: with 3 groups,
                    // positions 0 to 2 are removed and 3 is skipped, so removeAt cannot throw.
                    if (groupAdapterKt != null && groups.size > position) {
                        groups.removeAt(position)
                        groupAdapterKt!!.notifyDataSetChanged()
                    }

                    // Once the last group is deleted, the empty state replaces the list.
                    if (groups.size == 0) {
                        emptyViewVisibility(true, getString(R.string.no_groups_msg))
                    }
                    Utils.hideProgress(dialog)
                }
            })
    }

    /**
     * Either shows a full-height white empty state with the groups image and the add-groups title,
     * or hides it. The detail text is the localized no-groups message, taken from
     * R.string.no_groups_msg.
     */
    fun emptyViewVisibility(show: Boolean, emptyText: String?) {
        if (show) {
            val params = viewEmpty.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            viewEmpty.layoutParams = params
            tvDetail.setPadding(Utils.convertDp2Pixels(this, 25), 0, Utils.convertDp2Pixels(this, 25), 0)
            viewEmpty.setBackgroundResource(R.color.white)
            viewEmpty.visibility = View.VISIBLE
            tvDetail.text = Utils.getLocaleString(this, R.string.no_groups_msg)
            tvTitle.text = Utils.getSpanTextSingle(
                this,
                getString(R.string.add_groups),
                getString(R.string.add_groups)
            )!!
            ivImage.setImageResource(R.drawable.groups_blank_state)
        } else viewEmpty.visibility = View.GONE
    }

    /**
     * Info dialog with a single OK button and no click listener.
     */
    private fun showGroupInfo() {
        Utils.showAlertNew(
            this,
            getString(R.string.groups_title),
            getString(R.string.add_group_info),
            "",
            true,
            4,
            getString(R.string.btn_ok),
            "",
            null,
            false
        )
    }

    /**
     * Only RESULT_OK with addGroupRequestCode triggers a reload. A cancelled result, whatever its
     * request code, makes this screen also finish with RESULT_CANCELED, so leaving the add or edit
     * screen without a result closes the groups screen too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == addGroupRequestCode) {
                    // Cleared so the reload after a save does not reopen the same group for
                    // editing, nor the add screen.
                    groupId = 0
                    intent.removeExtra("extra_is_add_group")
                    loadGroups()
                }
            }
            Activity.RESULT_CANCELED -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }
}
