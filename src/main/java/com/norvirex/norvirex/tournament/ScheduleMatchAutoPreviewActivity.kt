/*
 * Shows a server-generated preview of matches for one tournament round and then creates those
 * matches one by one. initWidgetControl reads the schedule settings from the launching intent, and
 * loadPreviewList sends them to the server and fills previewList from the reply. The user can
 * delete a row, open an edit dialog for a row, or share the whole schedule as text. Tapping Done
 * starts a chain: createMatch submits the first row, drops it when the call succeeds, and calls
 * itself again until the list is empty, then returns RESULT_OK. previewList is the same list the
 * adapter shows, so each removal is followed by a matching notify call.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.CreateMatchRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.AutoScheduleData
import com.norvirex.norvirex.model.AutoScheduleMatchPreview
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ScheduleMatchAutoPreviewActivity : MultiLingualBaseActivity() {

    /**
     * Stays null until the preview loads, which is why later calls reach it through the safe-call
     * operator.
     */
    var adapter: AutoScheduleMatchPreviewAdapter? = null
    /**
     * Shared by the preview load and the whole create chain. It is hidden only when the chain
     * ends, either because every row is created or because a call fails.
     */
    private var progressDialog: Dialog? = null
    /**
     * Set in initWidgetControl; reading it before that throws
     * UninitializedPropertyAccessException, so that method must run before loadPreviewList.
     */
    lateinit var autoScheduleData: AutoScheduleData
    /**
     * Works as a queue of matches still to create, with index 0 always the next one sent by
     * createMatch.
     */
    var previewList: ArrayList<AutoScheduleMatchPreview> =
        ArrayList()
    /**
     * Stays -1 until an edit icon is tapped; updateMatchInfo writes to this index.
     */
    private var selectedPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_match_auto_preview)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.schedule_match_auto)
        // This call must come first, because loadPreviewList reads autoScheduleData, which
        // initWidgetControl sets.
        initWidgetControl()
        loadPreviewList()
    }

    /**
     * The request combines one preview row (teams, city, ground, start time converted by
     * Utils.getUTCTimeZoneDate) with the round-wide settings in autoScheduleData. The remaining
     * positional arguments are fixed literals that are the same for every row.
     */
    private fun createMatch(matchPreview: AutoScheduleMatchPreview) {
        // create match request
        val request = CreateMatchRequest(
            matchPreview.teamAId.toString(),
            matchPreview.teamBId.toString(),
            matchPreview.cityId.toString(),
            matchPreview.groundId.toString(),
            "",
            Utils.getUTCTimeZoneDate(matchPreview.matchStartTime),
            autoScheduleData.matchOvers,
            autoScheduleData.ballType,
            autoScheduleData.matchInning,
            autoScheduleData.matchType,
            autoScheduleData.pitchType,
            autoScheduleData.tournamentId,
            autoScheduleData.tournamentRoundId,
            0,
            autoScheduleData.oversPerBowler,
            autoScheduleData.matchBalls,
            autoScheduleData.ballsPerBowler,
            autoScheduleData.oversPerPair,
            Utils.getAppGuideLanguage(this),
            1,
            0,
            0,
            -1
        )


        Logger.d("request $request")
        ApiCallManager.enqueue("create_match",
            NorviRex.apiClient.createMatch(
                Utils.udid(
                    this@ScheduleMatchAutoPreviewActivity
                ),
                NorviRex.getApp().accessToken, request
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                    if (error == null) {

                        // The response data is cast to JsonObject and only logged; nothing in it
                        // changes which row is sent next.
                        val jsonObject = response!!.data as JsonObject
                        Logger.d("jsonObject $jsonObject")

                        // For example, with three rows each success removes row 0 and sets the
                        // title to the round name with the new count, first 2 and then 1. After
                        // the third success the list is empty, so the else branch hides the
                        // progress and finishes with RESULT_OK.
                        if (previewList.size > 0) {
                            previewList.removeAt(0)
                            adapter?.notifyItemRemoved(0)
                            title =
                                autoScheduleData.tournamentRoundName + "(${previewList.size})"
                        }

                        // Recursing only from the success callback keeps the calls strictly
                        // sequential, with one request in flight at a time.
                        if (previewList.size > 0) {
                            createMatch(previewList[0])
                        } else {
                            Utils.hideProgress(progressDialog)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                    } else {
                        // On failure the chain stops and the unsent rows stay in the list, so
                        // tapping Done again resumes from the first remaining row.
                        Utils.hideProgress(progressDialog)
                        Logger.d("err $error")
                        showBottomErrorBar(
                            this@ScheduleMatchAutoPreviewActivity,
                            error.message
                        )
                    }

                }
            })
    }

    /**
     * Builds a JSON body from the schedule settings, copying weekDays into a JSON array. It then
     * converts the body to a Gson JsonObject by round-tripping it through its string form, because
     * the API call takes that type.
     */
    private fun loadPreviewList() {

        progressDialog = Utils.showProgress(this, true)

        // request body for the auto schedule preview
        val requestJsonObject = JSONObject()
        requestJsonObject.put("tournament_id", autoScheduleData.tournamentId)
        requestJsonObject.put("tournament_round_id", autoScheduleData.tournamentRoundId)
        requestJsonObject.put("start_date", autoScheduleData.startDate)
        requestJsonObject.put("start_time", autoScheduleData.startTime)
        requestJsonObject.put("match_duration", autoScheduleData.matchDuration)
        requestJsonObject.put("break_between_2_match", autoScheduleData.breakTime)
        requestJsonObject.put("daily_per_ground_match", autoScheduleData.dailyPerGroundMatches)

        // week day json array
        val jsonArray = JSONArray()
        for (i in 0 until autoScheduleData.weekDays.size) {
            jsonArray.put(autoScheduleData.weekDays[i])
        }
        requestJsonObject.put("week_day", jsonArray)

        requestJsonObject.put(
            "no_of_time_team_play_against_each_other",
            autoScheduleData.numberOfTimeTeamPlay
        )


        Logger.d("Request $requestJsonObject")
        ApiCallManager.enqueue("add_tournament_ground_and_city",
            NorviRex.apiClient.generateTournamentAutoSchedule(
                Utils.udid(
                    this@ScheduleMatchAutoPreviewActivity
                ),
                NorviRex.getApp().accessToken,
                Gson().fromJson(requestJsonObject.toString(), JsonObject::class.java)
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                    // The progress is hidden before branching, so both the success path and the
                    // error path dismiss it.
                    Utils.hideProgress(progressDialog)
                    if (error == null) {

                        try {

                            val jsonArray = response!!.jsonArray
                            Logger.d("auto schedule preview data: $jsonArray")
                            val gson = Gson()
                            // With an empty reply nothing is added, but the title still shows a
                            // count of 0 and an empty adapter is attached.
                            if (jsonArray.length() > 0) {

                                for (i in 0 until jsonArray.length()) {

                                    previewList.add(
                                        gson.fromJson(
                                            jsonArray.getJSONObject(i).toString(),
                                            AutoScheduleMatchPreview::class.java
                                        )
                                    )
                                }
                            }

                            title =
                                autoScheduleData.tournamentRoundName + "(${previewList.size})"
                            initAdapter()


                        } catch (e: JSONException) {
                            // On a parse error the exception is only printed and initAdapter is
                            // skipped, so no list is shown. Any rows added before the failure
                            // remain in previewList.
                            e.printStackTrace()
                        }

                    } else {
                        // Replaces the activity's intent with a new one that carries the server
                        // message under "extra_message", and returns it to the caller with
                        // RESULT_CANCELED.
                        this@ScheduleMatchAutoPreviewActivity.intent = Intent()
                        intent.putExtra("extra_message", error.message)
                        setResult(Activity.RESULT_CANCELED, intent)
                        finish()
                    }
                }
            })
    }

    /**
     * Each match adds a block of four lines followed by a blank line. The block holds the start
     * time reformatted from the server's date-time pattern to a short weekday, day, month and time
     * form, then the two teams, the group, and the ground with its city. An empty list gives null,
     * which makes the share action do nothing.
     */
    private fun buildShareText(): String? {
        if (previewList.size > 0) {
            val stringBuilder = StringBuilder()
            for (i in 0 until previewList.size) {
                val matchPreview = previewList[i]

                stringBuilder.append(
                    Utils.changeDateformate(
                        matchPreview.matchStartTime,
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "EE dd, MMM (hh:mm a)"
                    ) + "\n"
                )

                stringBuilder.append(matchPreview.teamAName + " vs " + matchPreview.teamBName + "\n")
                stringBuilder.append(matchPreview.groupName + "\n")
                stringBuilder.append(matchPreview.groundName + ", " + matchPreview.cityName + "\n\n")
            }
            return stringBuilder.toString()
        }
        return null
    }

    /**
     * Deletion is local only: the row is removed from previewList and the adapter, with no server
     * call. The position is captured when the dialog opens, and only a click on the btnAction view
     * removes the row.
     */
    fun deleteTournamentScheduleConfirmation(position: Int) {
        val onClickListener: View.OnClickListener = View.OnClickListener { view ->
            if (view.id == com.norvirex.stpl.R.id.btnAction) {
                previewList.removeAt(position)
                adapter?.notifyItemRemoved(position)
            }
        }

        Utils.showAlertNew(
            this,
            getString(R.string.mnu_title_delete),
            getString(R.string.alert_msg_confirmed_delete_schedule),
            "",
            true,
            1,
            getString(R.string.btn_delete),
            getString(R.string.btn_cancel),
            onClickListener,
            false
        )
    }

    private fun initAdapter() {
        adapter =
            AutoScheduleMatchPreviewAdapter(
                R.layout.raw_auto_schedule_generate_preview,
                previewList,
                this
            )
        // The adapter receives previewList itself, so later removals and replacements in this
        // activity show up after the notify calls.
        findViewById<RecyclerView>(R.id.recyclerViewMatches).adapter = adapter
    }

    fun initWidgetControl() {

        // The not-null assertion makes the activity throw at start-up if the launching intent
        // lacks this extra.
        autoScheduleData = intent.getParcelableExtra<AutoScheduleData>("extra_auto_schedule_data")!!

        // Taps on a whole row are ignored; only the delete and edit icons inside a row act.
        findViewById<RecyclerView>(R.id.recyclerViewMatches).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
            }

            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                if (view != null && view.id == R.id.ivDelete) {
                    // show delete confirmation
                    deleteTournamentScheduleConfirmation(position)
                } else if (view != null && view.id == R.id.ivEdit) {
                    // The position is remembered so that updateMatchInfo knows which row to
                    // replace when the edited match comes back.
                    selectedPosition = position
                    val editFragment = EditScheduleDialogFragment.newInstance()
                    editFragment.isCancelable = false
                    editFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                    val bundle = Bundle()
                    // The tournament's from and to dates are passed along with the row as the
                    // bounds for the edit dialog.
                    bundle.putParcelable("extra_match_summary", previewList[position])
                    bundle.putString("extra_min_date", autoScheduleData.tournamentFromDate)
                    bundle.putString("extra_max_date", autoScheduleData.tournamentToDate)
                    editFragment.arguments = bundle
                    editFragment.show(supportFragmentManager, "Dialog Fragment")
                }

            }

        })


        // Does nothing when the list is empty; otherwise it shows the progress and starts the
        // sequential create chain with row 0.
        findViewById<Button>(R.id.btnDone).setOnClickListener {
            if (previewList.size > 0) {
                progressDialog =
                    Utils.showProgress(
                        this,
                        getString(
                            R.string.generating_schedule
                        ),
                        false
                    )

                createMatch(previewList[0])

            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val menuId = item.itemId

        return when (menuId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.action_share -> {
                val shareText = buildShareText()
                if (shareText != null) {
                    var title = getString(
                        R.string.share_msg_share_shedule,
                        autoScheduleData.tournamentRoundName,
                        autoScheduleData.tournamentName
                    )
                    // The link is the tournament id followed by its name, with every space in the
                    // result replaced by a hyphen. For example, a name with two words becomes two
                    // hyphen-joined words in the path.
                    var url =
                        ("https://app.example/tournament/" + autoScheduleData.tournamentId + "/" + autoScheduleData.tournamentName).replace(
                            " ",
                            "-"
                        )
                    // The shared message is the localized title, a blank line, the schedule
                    // blocks, a line break, and then the link.
                    Utils.shareText(this, title + "\n\n" + shareText + "\n" + url)
                }
                true
            }

            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Precondition: an edit icon was tapped first. While selectedPosition is still -1, the
     * assignment throws IndexOutOfBoundsException, and a null argument fails at the not-null
     * assertion.
     */
    fun updateMatchInfo(matchPreview: AutoScheduleMatchPreview?) {
        previewList[selectedPosition] = matchPreview!!
        adapter?.notifyDataSetChanged()
    }
}
