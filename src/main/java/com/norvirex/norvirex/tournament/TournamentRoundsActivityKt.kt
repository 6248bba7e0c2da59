/*
 * Shows a tournament's rounds in a list fetched from the server, and lets the user add or delete
 * rounds or, in selection mode, pick one to return to the caller. onCreate runs setupViews before
 * loadRounds because setupViews reads tournamentId from the intent, and the request needs it. The
 * rounds list is shared: loadRounds refills it and hands it to a new AddRoundAdapterKt,
 * deleteRound removes from it, and the add button passes it to AddRoundsActivityKt. Coming back
 * from that screen with RESULT_OK reloads the list and may offer to add groups. An empty list or a
 * failed load swaps the list for a blank-state view.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Round
import com.google.gson.JsonArray
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException

/**
 * Implements InsightsFilter so that choosing a language applies the locale and then shows the
 * rounds info alert.
 */
class TournamentRoundsActivityKt : MultiLingualBaseActivity(), InsightsFilter {

    /**
     * Stays null until a load returns at least one round; item clicks can only happen after that,
     * so the click handlers dereference it directly.
     */
    internal var roundAdapter: AddRoundAdapterKt? = null
    /**
     * Backing list for the adapter, cleared and refilled by loadRounds and edited by deleteRound,
     * so positions here match adapter positions.
     */
    internal var rounds = ArrayList<Round>()
    /**
     * Progress dialog of the current load, kept in a field so the callback can hide it.
     */
    internal var dialog: Dialog? = null
    /**
     * Stays 0; the same value starts AddRoundsActivityKt and is matched in onActivityResult.
     */
    private var activityRequestCode: Int = 0
    internal var tournamentId: Int = 0
    /**
     * True when the caller passed hasSelectOption; the cancel button then returns the selected
     * round instead of just closing.
     */
    internal var isRoundSelection: Boolean = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_player_matches)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.rounds_title)
        setupViews()
        loadRounds()
    }

    /**
     * Requests the rounds for tournamentId and rebuilds the list from the reply; it is called
     * again after rounds are added.
     */
    fun loadRounds() {
        val getAllRounds = NorviRex.apiClient.getTournamentRound(Utils.udid(this), NorviRex.getApp().accessToken, tournamentId)

        dialog = Utils.showProgress(this@TournamentRoundsActivityKt, true)

        ApiCallManager.enqueue("getAllRounds", getAllRounds, object : CallbackAdapter() {

            override fun onApiResponse(errRes: ErrorResponse?, jsonResponse: BaseResponse?) {

                // Error code 23010 is not handled as a failure: it falls through, and the data is
                // parsed like a normal reply. Any other error hides the progress and shows the
                // blank state.
                if (errRes != null && errRes.code != 23010) {
                    Logger.d("err $errRes")
                    Utils.hideProgress(dialog)
                    emptyViewVisibility(true, getString(R.string.add_Rounds_msg))
                    return
                }
                // Assumes a non-null response whose data is a JSON array whenever no blocking
                // error came back.
                val jsonRounds = jsonResponse!!.data as JsonArray
                Logger.d("getAllRounds $jsonRounds")

                // If an element fails to parse, the loop stops there and the rounds already added
                // stay in the list and are shown.
                try {
                    // Cleared first so that a reload does not duplicate rounds; the Gson array is
                    // re-serialised and parsed with org.json because Round is built from a
                    // JSONObject.
                    rounds.clear()
                    val jsonArray = JSONArray(jsonRounds.toString())
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val group = Round(jsonObject)
                        rounds.add(group)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (rounds.size > 0) {
                    // Stores a per-tournament flag; for example, tournamentId 42 gives the key
                    // KEY_ROUND_ADDED followed by 42, marking that this tournament has rounds.
                    PreferenceUtil.getInstance(this@TournamentRoundsActivityKt, AppConstants.APP_PREF)!!.putBoolean(AppConstants.KEY_ROUND_ADDED + tournamentId, true)
                    // A fresh adapter over the shared rounds list replaces any previous one.
                    roundAdapter = AddRoundAdapterKt(R.layout.raw_add_rounds, rounds, this@TournamentRoundsActivityKt, isRoundSelection, false)
                    findViewById<RecyclerView>(R.id.rvMatches).adapter = roundAdapter
                    emptyViewVisibility(false, "")
                } else {
                    emptyViewVisibility(true, getString(R.string.add_Rounds_msg))
                }
                // Hidden on both the empty and non-empty paths; the early error return hides it
                // itself.
                Utils.hideProgress(dialog)
            }
        })
    }

    fun setupViews() {
        // Must run before loadRounds, which sends this id; the cast needs tournament_id to be
        // present as an Int extra.
        tournamentId = intent.extras?.get("tournament_id") as Int

        if (intent.hasExtra("hasSelectOption")) {
            isRoundSelection = intent.extras!!.getBoolean("hasSelectOption", false)
        }

        // The shared matches layout is repurposed: btnAddTeam opens the add-rounds screen and
        // btnCancel either finishes or returns a selection.
        findViewById<View>(R.id.btnAddTeam).visibility = View.VISIBLE
        findViewById<View>(R.id.btnCancel).visibility = View.VISIBLE
        (findViewById<View>(R.id.btnAddTeam) as Button).text = getString(R.string.title_activity_add_rounds)

        findViewById<RecyclerView>(R.id.rvMatches).setBackgroundColor(ContextCompat.getColor(this, R.color.background_color_old))
        findViewById<RecyclerView>(R.id.rvMatches).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvMatches).addOnItemTouchListener(object : OnItemClickListener() {
            // Child clicks on a row ask for delete confirmation, and only the dialog's action
            // button calls deleteRound with that row's round and position.
            public override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                Utils.showAlertNew(this@TournamentRoundsActivityKt, getString(R.string.delete_round_title), getString(R.string.alert_msg_confirmed_delete_round, rounds[position].roundName),"", true, 1, getString(R.string.btn_delete), getString(R.string.btn_cancel), View.OnClickListener { v ->
                    if (v.id == com.norvirex.stpl.R.id.btnAction) {
                        deleteRound(rounds[position], position)
                    }
                }, false)
            }

            // Plain row clicks go to the adapter's onRoundClick with the round at that position;
            // roundAdapter is non-null here because rows only exist after a successful load.
            public override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                roundAdapter!!.onRoundClick(position, roundAdapter!!.data[position] as Round)
            }
        })

        findViewById<Button>(R.id.btnAddTeam).setOnClickListener {
            val intent = Intent(this, AddRoundsActivityKt::class.java)
            intent.putExtra("tournament_id", tournamentId)
            // Passes the current rounds to the add screen; its result is handled in
            // onActivityResult under activityRequestCode.
            intent.putExtra("extra_tournament_rounds", rounds)
            startActivityForResult(intent, activityRequestCode)
        }
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // In selection mode a round must be picked: a selectedPos above -1 returns its roundId
            // as tournament_round_id with RESULT_OK, otherwise an error bar is shown and the
            // screen stays open.
            if (isRoundSelection) {
                if (roundAdapter != null && roundAdapter!!.selectedPos > -1) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("tournament_round_id", roundAdapter!!.data[roundAdapter!!.selectedPos].roundId)
                    setResult(RESULT_OK, returnIntent)
                    Utils.finishActivitySlide(this)
                } else {
                    showBottomErrorBar(this@TournamentRoundsActivityKt, getString(R.string.msg_add_rounds))
                }
            } else
                Utils.finishActivitySlide(this)
        }
    }

    /**
     * Deletes one round on the server, then removes it locally; position must still match the
     * round's row so that notifyItemRemoved updates the right item.
     */
    fun deleteRound(round: Round, position: Int) {
        val progressDialog = Utils.showProgress(this@TournamentRoundsActivityKt, true)
        ApiCallManager.enqueue("delete_match", NorviRex.apiClient.deleteTournamentRound(Utils.udid(this), NorviRex.getApp().accessToken, round.roundId), object : CallbackAdapter() {
            public override fun onApiResponse(errRes: ErrorResponse?, jsonResponse: BaseResponse?) {
                Utils.hideProgress(progressDialog)
                if (errRes != null) {
                    Logger.d("err $errRes")
                    showBottomErrorBar(this@TournamentRoundsActivityKt, errRes.message)
                } else {
                    try {
                        // Removes the round object itself rather than the index, then notifies the
                        // adapter at position; deleting the last round switches to the blank
                        // state.
                        rounds.remove(round)
                        roundAdapter!!.notifyItemRemoved(position)

                        if (rounds.size == 0) {
                            emptyViewVisibility(true, getString(R.string.add_Rounds_msg))
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }

    /**
     * Shows or hides the blank-state view; when shown, it is stretched to fill the parent with no
     * margins and filled with the add-rounds title, message and image.
     */
    fun emptyViewVisibility(isVisible: Boolean, msg: String) {
        if (isVisible) {
            val params = findViewById<View>(R.id.viewEmpty).layoutParams as RelativeLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT
            findViewById<View>(R.id.viewEmpty).layoutParams = params
            findViewById<TextView>(R.id.tvDetail).setPadding(Utils.convertDp2Pixels(this, 25), 0, Utils.convertDp2Pixels(this, 25), 0)
            findViewById<View>(R.id.viewEmpty).setBackgroundResource(R.color.white)
            findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDetail).text = Utils.getLocaleString(this, R.string.add_Rounds_msg)
            findViewById<TextView>(R.id.tvTitle).text = Utils.getSpanTextSingle(this, getString(R.string.title_activity_add_rounds), getString(R.string.title_activity_add_rounds))
            findViewById<AppCompatImageView>(R.id.ivImage).setImageResource(R.drawable.rounds_blank_state)
        } else {
            findViewById<View>(R.id.viewEmpty).visibility = View.GONE
        }
    }

    fun showInfoAlert() {
        Utils.showAlertNew(this, getString(R.string.rounds_title), getString(R.string.add_Rounds_msg), "", true, 4, getString(R.string.btn_ok), "", null, true)
    }

    /**
     * Click handler for the add-groups prompt; only its action button opens
     * TournamentGroupsActivityKt in add-group mode for this tournament.
     */
    val listener = View.OnClickListener { v ->
        if (v.id == com.norvirex.stpl.R.id.btnAction) {
            val intent = Intent(this, TournamentGroupsActivityKt::class.java)
            intent.putExtra("extra_is_add_group", true)
            intent.putExtra("tournament_id", tournamentId)
            startActivity(intent)
        }
    }

    /**
     * Only a RESULT_OK from the add-rounds screen is handled: the list reloads, and if that screen
     * reported hasGroups as true, the user is offered to add groups.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == activityRequestCode) {
                loadRounds()
                if (data!!.hasExtra("hasGroups") && (data.extras?.getBoolean("hasGroups", false) ?: false))
                    Utils.showAlertNew(this@TournamentRoundsActivityKt, getString(R.string.add_groups), getString(R.string.add_groups_msg), "", false, 3, getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), listener, false)
            }
        }
    }

    /**
     * integer must be non-null; it is passed to setMultiLang before the info alert is shown.
     */
    public override fun onApplyFilter(integer: Int?, type: String?) {
        Utils.setMultiLang(this, integer!!)
        showInfoAlert()
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // app icon in action bar clicked; goto parent activity.
            android.R.id.home -> Utils.finishActivitySlide(this)
            R.id.action_info -> showInfoAlert()
            // The help video id comes from the app's helpVideos when they are loaded, and
            // otherwise from a string resource.
            R.id.action_video_help -> {
                try {
                    val intent = Intent(this, VideoYouTubePlayerActivity::class.java)
                    intent.putExtra("extra_video_id",if (NorviRex.getApp().helpVideos != null) NorviRex.getApp().helpVideos.roundGroupVideo else getString(R.string.help_video_round_group))
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

            }
        }

        // Handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Action-bar titles get a typeface span across the whole text; without an action bar, the
     * plain title is set.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val s = SpannableString(title)
            s.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }
}
