/*
 * Collects the settings for automatically scheduling one tournament round's matches (match type,
 * overs, city, grounds, weekdays, start date and time, daily load) and hands them to
 * ScheduleMatchAutoPreviewActivity as an AutoScheduleData. onCreate reads the intent extras and
 * wires the listeners in initWidgetControl, then asks the server for the match types that fill the
 * type chips. Next runs validateForm, then addRemoveGrounds, which registers the chosen grounds
 * with the server and calls openPreview on a reply without error. The listeners share cityId,
 * selectedGrounds, matchType and dayListIndex, and openPreview reads them all. The activity
 * returns RESULT_OK and finishes when the preview does.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager

import com.norvirex.android.chipcloud.ChipListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.DateTimePicker
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.GlobalConstant
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.model.AutoScheduleData
import com.norvirex.norvirex.model.City
import com.norvirex.norvirex.model.Ground
import com.norvirex.norvirex.model.Round
import com.norvirex.norvirex.model.TitleValueModel
import com.norvirex.norvirex.model.TournamentModel
import com.norvirex.norvirex.search.CityGroundSearchActivityKt
import com.google.android.material.chip.Chip
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_schedule_match_auto.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements DateTimePicker.DateTimePickerListener so the shared picker can write the chosen date
 * and time back into tvStartDate and tvStartTime.
 */
class ScheduleMatchAutoActivity : MultiLingualBaseActivity(), DateTimePicker.DateTimePickerListener {

    /**
     * Set to 20 for "The Hundred" and to 0 for every other type; openPreview does not send it.
     */
    private var overLimit = 0
    /**
     * Ball count sent to the preview: 100 for "The Hundred", 0 for the other types.
     */
    private var matchBalls = 0
    /**
     * Filled from etOversPair in openPreview only for "Pair Cricket"; otherwise it stays at its
     * last value, 0 at first.
     */
    private var oversPerPair = 0
    /**
     * City whose grounds are synced and sent. It comes from the tournament, the city search result
     * or a local lookup of the typed name, and addRemoveGrounds sends nothing while it is 0 or
     * less.
     */
    private var cityId = 0
    private var progressDialog: ProgressDialog? = null
    /**
     * Assigned from the "extra_tournament_data" extra in initWidgetControl, so it must not be read
     * before that runs.
     */
    lateinit var tournamentModel: TournamentModel
    var teams = 0
    var dateTimePicker: DateTimePicker? = null
    /**
     * Request codes that tell the preview, city search and ground search results apart in
     * onActivityResult.
     */
    private val previewRequestCode = 3
    private val cityRequestCode = 8
    private val groundRequestCode = 9
    /**
     * Name of the chosen match type, matched as text in the chip listener, validateForm and
     * openPreview; set to an empty string when its chip is deselected.
     */
    private var matchType: String = "Limited Overs"
    private var matchInning = 1
    private var tournamentId: Int? = 0
    private var tournamentRoundId: Int? = 0
    private var tournamentRoundName: String? = ""
    /**
     * Grounds shown as chips and sent to the server; it is replaced by the ground search result
     * and emptied whenever the city text changes.
     */
    var selectedGrounds: ArrayList<Ground> = ArrayList()
    /**
     * Grounds of the current city as read from the local database by loadGroundsForCity.
     */
    var grounds: ArrayList<Ground> = ArrayList()
    private var tournamentRounds: ArrayList<Round> = ArrayList()
    /**
     * Weekday chip labels starting with Monday, so chip index 0 is Monday and 6 is Sunday;
     * openPreview shifts these indices when the UTC start falls on another day.
     */
    var dayList: List<String> = arrayListOf("M", "T", "W", "T", "F", "S", "S")
    /**
     * Indices of the selected weekday chips, kept in the order they were selected.
     */
    var dayListIndex: ArrayList<Int> = ArrayList()
    /**
     * Match types from the server; a chip's index points into this list.
     */
    var matchTypes: ArrayList<TitleValueModel> = ArrayList()

    /**
     * initWidgetControl must run before getCreateMatchFormData, because the request needs
     * tournamentId, which initWidgetControl reads from the extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_match_auto)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.schedule_match_auto)
        initWidgetControl()
        getCreateMatchFormData()
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reads the intent extras, builds the chips and wires every listener; the extras "teams",
     * "extra_tournament_data" and "extra_tournament_rounds" must be present because of the `!!`
     * operators.
     */
    fun initWidgetControl() {
        tournamentId = intent.extras?.getInt("tournament_id")
        tournamentRoundName = intent.extras?.getString("extra_tournament_round_name")
        tournamentRoundId = intent.extras?.getInt("tournament_round_id")
        teams = intent.extras?.getInt("teams")!!
        tournamentModel = intent.extras?.getParcelable("extra_tournament_data")!!

        tournamentRounds =
            intent.extras?.getParcelableArrayList<Round>("extra_tournament_rounds")!!

        dateTimePicker = DateTimePicker(this)
        title = getString(R.string.auto_schedule, tournamentRoundName)
        // The cast works only because arrayListOf returns a java.util.ArrayList.
        chipCloud.addStringListChips(dayList as java.util.ArrayList<String>)
        // Each match type decides which inputs are shown and sets matchBalls, overLimit and
        // matchInning, which openPreview later sends.
        chipCloudMatchType.setChipListener(object : ChipListener {
            override fun chipSelected(index: Int) {
                matchType = matchTypes.get(index).type
                when (matchType) {
                    "Limited Overs" -> {
                        ilOversPair.visibility = View.GONE
                        layOvers.visibility = View.VISIBLE
                        etOvers.requestFocus()
                        matchBalls = 0
                        overLimit = 0
                        matchInning = 1
                        layMatchGround.visibility = View.VISIBLE
                        layDuration.visibility = View.VISIBLE
                    }
                    "The Hundred" -> {
                        layOvers.visibility = View.GONE
                        ilOversPair.visibility = View.GONE
                        matchBalls = 100
                        overLimit = 20
                        matchInning = 1
                        layMatchGround.visibility = View.VISIBLE
                        layDuration.visibility = View.VISIBLE
                    }
                    "Box Cricket" -> {
                        ilOversPair.visibility = View.GONE
                        layOvers.visibility = View.VISIBLE
                        etOvers.requestFocus()
                        matchBalls = 0
                        overLimit = 0
                        matchInning = 1
                        layMatchGround.visibility = View.VISIBLE
                        layDuration.visibility = View.VISIBLE
                    }
                    "Pair Cricket" -> {
                        layOvers.visibility = View.VISIBLE
                        ilOversPair.visibility = View.VISIBLE
                        matchInning = 1
                        matchBalls = 0
                        overLimit = 0
                        layMatchGround.visibility = View.VISIBLE
                        layDuration.visibility = View.VISIBLE
                    }
                    "Unlimited Overs" -> {
                        layOvers.visibility = View.GONE
                        ilOversPair.visibility = View.GONE
                        matchBalls = 0
                        overLimit = 0
                        layMatchGround.visibility = View.GONE
                        layDuration.visibility = View.GONE
                    }
                }
                // Asks the framework to rebuild the options menu after the type changes.
                invalidateOptionsMenu()
            }

            // With an empty type, none of the type-specific checks in validateForm or openPreview
            // apply.
            override fun chipDeselected(index: Int) {
                matchType = ""
            }

            override fun chipMaximumLimitExceed() {}
        })
        // The transition name lets the city field animate into the search screen via
        // makeSceneTransitionAnimation in launchSearch.
        edtCityTown.transitionName = CON_SEARCH_TRANSITION_NAME
        edtCityTown.setOnClickListener { launchSearch(true, edtCityTown) }
        edtCityTown.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                launchSearch(true, edtCityTown)
        }

        // Chosen grounds belong to a city, so any edit to the city text drops them and their
        // chips.
        edtCityTown.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                cs: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
                // When user changed the Text
                chipGroupGround.removeAllViews()
                selectedGrounds.clear()
            }

            override fun beforeTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }

            override fun afterTextChanged(arg0: Editable) {
            }
        })

        // Keeps dayListIndex in step with the weekday chips; remove here takes the index as a
        // value to remove, not as a position.
        chipCloud.setChipListener(object : ChipListener {
            override fun chipSelected(index: Int) {
                dayListIndex.add(index)
            }

            override fun chipDeselected(index: Int) {
                dayListIndex.remove(index)
            }

            override fun chipMaximumLimitExceed() {

            }
        })

        lnrGrounds.transitionName = "searchGround"
        // Ground search needs a city id, so the typed city name is looked up in the local
        // database; an unknown name gives 0 or less and shows an error.
        lnrGrounds.setOnClickListener {
            cityId = NorviRex.database.getCityIdFromCity(edtCityTown.text.toString())
            if (cityId > 0) {
                launchSearch(false, lnrGrounds)
            } else {
                showBottomErrorBar("", getString(R.string.error_valid_city))
            }
        }
        edtCityTown.setText(tournamentModel.cityName)
        // The tournament may store several city ids separated by commas; the last one is used, so
        // "12, 34" gives 34 and an empty string gives 0.
        cityId = if (tournamentModel.cityId != null) {
            if (tournamentModel.cityId.trim().isNotEmpty()) {
                if (tournamentModel.cityId.contains(",")) {
                    tournamentModel.cityId.split(",".toRegex()).toTypedArray()[tournamentModel.cityId.split(
                        ",".toRegex()
                    ).toTypedArray().size - 1].trim().toInt()
                } else
                    tournamentModel.cityId.trim().toInt()
            } else {
                0
            }
        } else {
            0
        }

        // Syncs the city's grounds from the server; when the sync ends, fetchGroundMetadata
        // reloads the selection from the tournament and redraws the chips.
        if (cityId > 0) {
            fetchGroundMetadata(null, null, cityId)
        }
        // Pre-selects the tournament's grounds that already exist in the local database before any
        // sync finishes.
        loadGroundsFromJson(tournamentModel.grounds)
        refreshGroundChips()
        // Ball type follows the tournament, case-insensitive; any value other than TENNIS or
        // LEATHER selects Other.
        if (tournamentModel.ballType.equals("TENNIS", true))
            rbTennis.isChecked = true
        else if (tournamentModel.ballType.equals("LEATHER", true))
            rbLeather.isChecked = true
        else
            rbOther.isChecked = true

        // Derives the per-bowler over limit from the match overs: above 12 overs it is overs / 5,
        // otherwise overs / 4, rounded. For example, 20 overs gives 4, and 10 overs gives 2.5,
        // which rounds to 3.
        etOvers.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val overet = etOvers.text.toString().trim()
                if (overet.isNotEmpty() && TextUtils.isDigitsOnly(overet)) {
                    val over = overet.toInt()
                    if (over > 0) {
                        var cota: Float = 0.toFloat()
                        cota = if (over.toInt() > 12) {
                            over.toFloat() / 5.toFloat()
                        } else {
                            (over.toFloat() / 4.toFloat())
                        }
                        Logger.d("over cota $cota")
                        etOversLimit.setText(Math.round(cota).toString())
                        if (matchType == "Limited Overs" || matchType == "Pair Cricket")
                            // Suggested duration in minutes is overs × 4 × 2 + 10, so 20 overs
                            // gives 170.
                            edtMatchDuration.setText("${(over * 4 * 2 + 10)}")
                    }
                } else {
                    // Non-numeric or empty overs clear the limit; 0 overs leave the fields
                    // untouched.
                    etOversLimit.setText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // The ground request and preview start only when every check passes.
        btnNext.setOnClickListener {
            if (validateForm())
                addRemoveGrounds()
        }

        edtTeams.setText("" + teams)
        // TYPE_NULL keeps the soft keyboard away, so the date and time fields are filled only by
        // the picker.
        tvStartDate.setInputType(InputType.TYPE_NULL)
        tvStartTime.setInputType(InputType.TYPE_NULL)
        tvStartDate.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                showDatePicker()
        }

        tvStartTime.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // English locale is set while the time picker is open; onTimePicked switches back
                // to the app language.
                changeLocale(Locale.ENGLISH)
                dateTimePicker!!.showTimePicker(
                    this@ScheduleMatchAutoActivity,
                    "HH:mm",
                    Date().time,
                    true
                )
            }
        }
        tvStartDate.setOnClickListener {
            showDatePicker()
        }
        tvStartTime.setOnClickListener {
            changeLocale(Locale.ENGLISH)
            dateTimePicker!!.showTimePicker(
                this@ScheduleMatchAutoActivity,
                "HH:mm",
                Date().time,
                true
            )
        }

        // With one match per ground per day, duration and break are hidden and set to "0" so
        // validateForm accepts them; any other count clears them for entry, overwriting the
        // duration the overs watcher suggested.
        spinDailyMatch.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (spinDailyMatch.selectedItem.equals("1")) {
                    ilMatchDuration.visibility = View.GONE
                    ilBreakTime.visibility = View.GONE
                    edtMatchDuration.setText("0")
                    edtBreakTime.setText("0")
                } else {
                    ilMatchDuration.visibility = View.VISIBLE
                    ilBreakTime.visibility = View.VISIBLE
                    edtMatchDuration.setText("")
                    edtBreakTime.setText("")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    /**
     * Rebuilds selectedGrounds from the tournament's ground JSON and returns the names joined with
     * ", " plus a trailing comma. For example, names A and B give "A, B,", and an empty array
     * gives ",". Names missing from the local database stay in the string but are not selected.
     */
    private fun loadGroundsFromJson(extras: JSONArray?): String {
        // A null array returns before the selection is cleared, so the current grounds stay
        // selected.
        if (extras == null) return ""
        var groundName = ""
        selectedGrounds.clear()
        if (extras.length() >= 1) {

            try {
                groundName = extras.getJSONObject(0).optString("ground_name")

                val ground = NorviRex.getApp().database.getGroundFromName(groundName)
                if (ground != null) {
                    selectedGrounds.add(ground)
                }

                for (j in 1 until extras.length()) {
                    val grndName = extras.getJSONObject(j).optString("ground_name")
                    val grd = NorviRex.getApp().database.getGroundFromName(grndName)
                    if (grd != null) {
                        selectedGrounds.add(grd)
                    }
                    groundName = "$groundName, $grndName"
                }

                groundName = "$groundName,"
            } catch (e: JSONException) {
                e.printStackTrace()
                groundName = "$groundName,"
            }

        } else
            groundName = "$groundName,"

        return groundName
    }

    /**
     * Opens the shared city and ground search screen; the request code decides which branch of
     * onActivityResult handles the reply.
     */
    private fun launchSearch(fromCitySearch: Boolean, view: View) {

        val options =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                view,
                view.transitionName
            )
        val intent = Intent(this, CityGroundSearchActivityKt::class.java)
        intent.putExtra("extra_is_city_search", fromCitySearch)
        intent.putExtra("is_tournament_match", true)
        // Ground search also gets the city and the current selection so it can show what is
        // already chosen.
        if (!fromCitySearch) {
            intent.putExtra("city_id", cityId)
            intent.putExtra("extraGroundList", selectedGrounds)
        }
        startActivityForResult(
            intent,
            if (fromCitySearch) cityRequestCode else groundRequestCode,
            options.toBundle()
        )
    }

    /**
     * Checks run in a fixed order and stop at the first failure, focusing or reporting the
     * offending field. The order is type-specific overs, then city, grounds, weekdays, date and
     * time, and last duration and break.
     */
    private fun validateForm(): Boolean {
        if (matchType.equals("Limited Overs", true) || matchType.equals("Pair Cricket", true)) {
            if (TextUtils.isEmpty(etOvers.text.toString().trim())) {
                ilOvers.error = getString(R.string.error_Please_enter_overs)
                ilOvers.isErrorEnabled = true
                etOvers.requestFocus()
                return false
            }
        }
        // Applies to every match type: entered overs must not be zero, even where overs are
        // optional.
        if (!TextUtils.isEmpty(etOvers.text.toString().trim())) {
            if (etOvers.text.toString().toInt() == 0) {
                ilOvers.error = getString(R.string.error_Please_enter_overs)
                ilOvers.isErrorEnabled = true
                etOvers.requestFocus()
                return false
            }
        }
        if (matchType.equals("Pair Cricket", true)) {
            if (TextUtils.isEmpty(etOversPair.text.toString().trim())) {
                ilOversPair.error = getString(R.string.error_Please_enter_overs)
                ilOversPair.isErrorEnabled = true
                etOversPair.requestFocus()
                return false
            }
        }
        // Overs per pair must not exceed the match overs; for example, 10 match overs with 12 per
        // pair is rejected.
        if (matchType.equals("Pair Cricket", true)) {
            // Overs per pair cannot exceed the match overs
            if (etOvers.text.toString().toInt() < etOversPair.text.toString().toInt()) {
                ilOversPair.error = getString(R.string.error_Please_enter_valid_overs)
                ilOversPair.isErrorEnabled = true
                etOversPair.requestFocus()
                return false
            }
        }
        if (edtCityTown.text.toString().trim().isEmpty()) {
            edtCityTown.requestFocus()
            showBottomErrorBar("", getString(R.string.error_valid_city))
            return false
        }
        // At least one ground is required; with none, every later check is skipped and the ground
        // error is shown.
        if (selectedGrounds.size != 0) {
            if (dayListIndex.size == 0) {
                showBottomErrorBar("", getString(R.string.error_match_day))
                return false
            }
            if (tvStartDate.text.toString().trim().isEmpty()) {
                showBottomErrorBar("", getString(R.string.error_start_date))
                return false
            }
            if (tvStartTime.text.toString().trim().isEmpty()) {
                showBottomErrorBar("", getString(R.string.error_start_time))
                return false
            }
            // Duration and break are required for every type except Unlimited Overs, whose fields
            // are hidden.
            if (matchType != "Unlimited Overs") {
                if (edtMatchDuration.text.toString().trim().isEmpty()) {
                    edtMatchDuration.requestFocus()
                    showBottomErrorBar("", getString(R.string.error_match_duration))
                    return false
                }
                if (edtBreakTime.text.toString().trim().isEmpty()) {
                    edtBreakTime.requestFocus()
                    showBottomErrorBar("", getString(R.string.error_break_time))
                    return false
                }
                return true
            }
            return true
        }
        showBottomErrorBar("", getString(R.string.error_valid_ground))
        return false
    }

    /**
     * Handles the replies from city search, ground search and the preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == cityRequestCode) {
                if (data!!.extras != null) {
                    val city = data.extras!!.getParcelable<City>("city_id")
                    // A new city starts a fresh ground sync for that city.
                    cityId = city!!.pkCityId
                    edtCityTown.setText(city.cityName)
                    ilCityOrTown.error = ""
                    PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getLong("sync_ground_date_time", 0)
                    fetchGroundMetadata(null, null, cityId)
                }

            } else if (requestCode == groundRequestCode) {
                if (data!!.extras != null) {
                    // The search screen returns the complete new selection, which replaces the old
                    // one.
                    selectedGrounds = data.extras!!.getParcelableArrayList<Ground>("extraGroundList")!!
                    refreshGroundChips()
                }

            } else if (requestCode == previewRequestCode) {
                // The preview accepted the schedule, so this screen passes RESULT_OK to its caller
                // and closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Canceled Code
            if (requestCode == previewRequestCode) {
                // A cancelled preview may carry a message that is shown with an OK action that
                // does nothing.
                if (data != null && data.extras != null) {
                    val extras = data.extras
                    val positiveAction = View.OnClickListener { }
                    val message = extras!!.getString("extra_message", "")
                    showBottomErrorBar(
                        message,
                        getString(R.string.btn_ok),
                        positiveAction
                    )
                }
            }
        }
    }

    /**
     * Downloads the city's grounds page by page into the local ground table. Each response with a
     * next page calls this method again with that page's nextPage and datetime, and the last page
     * finishes the sync.
     */
    private fun fetchGroundMetadata(
        nextPage: Long?,
        datetime: Long?,
        cityId: Int
    ) {
        // The progress dialog is created only while none exists, so paged calls reuse the first
        // one.
        if (progressDialog == null && !isFinishing)
            try {
                progressDialog =
                    Utils.showProgress(this, getString(R.string.loadin_ground_data), false)
            } catch (e: Exception) {
            }
        ApiCallManager.enqueue(
            "get_metadata",
            NorviRex.apiClient.getGround(
                Utils.udid(this),
                cityId,
                nextPage,
                datetime,
                null,
                5000
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // On failure, grounds already in the local database are still loaded for the
                    // city.
                    if (err != null) {
                        Utils.hideProgress(progressDialog)
                        Logger.d(err.message)
                        loadGroundsForCity(cityId)
                        return
                    }
                    Logger.d("Citiesresponse: $response")
                    var groundData: ContentValues
                    try {
                        val jsonObject = response!!.jsonArray
                        if (jsonObject != null && jsonObject.length() > 0) {

                            // The whole page is inserted in one call built from the ground rows.
                            val contentValues = arrayOfNulls<ContentValues>(jsonObject.length())
                            for (i in 0 until jsonObject.length()) {
                                groundData = Ground(jsonObject.getJSONObject(i)).contentValue
                                contentValues[i] = groundData
                            }
                            NorviRex.database.insert(
                                NorviRexContract.GroundMaster.TABLE,
                                contentValues
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // If response has next page enqueue it, else load
                    // grounds from db and refresh the ground chips
                    if (response!!.hasPage() && response.page.hasNextPage()) {
                        fetchGroundMetadata(
                            response.page.nextPage, response.page.datetime, cityId
                        )
                    } else {
                        // After the last page, the selection is rebuilt from the tournament's
                        // grounds, replacing what was there, and the chips are redrawn.
                        Utils.hideProgress(progressDialog)
                        loadGroundsFromJson(tournamentModel.grounds)

                        val pref =
                            PreferenceUtil.getInstance(this@ScheduleMatchAutoActivity, AppConstants.APP_PREF)
                        if (response.hasPage())
                            // Stores the server time of this sync under "sync_ground_date_time"
                            // when the response has paging data.
                            pref.putLong("sync_ground_date_time", response.page.serverdatetime)

                        loadGroundsForCity(cityId)
                        refreshGroundChips()
                    }
                }
            })
    }

    /**
     * Sends the tournament id and one entry per selected ground to the server. Each entry carries
     * the city plus either the ground id, when it is positive, or the trimmed name for a ground
     * that has no id. The grounds the server returns are saved locally as active, and the preview
     * opens only on a reply without error.
     */
    private fun addRemoveGrounds() {
        val jResult = JSONObject()
        val jGroundList = JSONArray()
        var progressDlg: Dialog? = null
        // Nothing is sent, and the preview never opens, unless a city id above zero is known.
        if (!TextUtils.isEmpty("" + tournamentId) && cityId > 0) {
            progressDlg = Utils.showProgress(this@ScheduleMatchAutoActivity, true)
            var jsonObject: JsonObject? = null

            try {

                jResult.put("tournament_id", tournamentId)

                for (i in 0 until selectedGrounds.size) {
                    val jsonObjectGround = JSONObject()
                    jsonObjectGround.put("city_id", cityId)
                    if (selectedGrounds[i].pkGroundId > 0) {
                        jsonObjectGround.put("ground_id", selectedGrounds[i].pkGroundId)
                    } else if (!Utils.isEmptyString(selectedGrounds[i].groundName)) {
                        jsonObjectGround.put("ground_name", selectedGrounds[i].groundName.trim())
                    }
                    jGroundList.put(jsonObjectGround)
                }

                jResult.put("grounds", jGroundList)

                val gson = GsonBuilder().create()
                // The request body is rebuilt as a Gson JsonObject because the API call takes that
                // type; if building fails it stays null.
                jsonObject = gson.fromJson(jResult.toString(), JsonObject::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Logger.d("ground add remove request $jsonObject")

            val call = NorviRex.apiClient.addTournamentGroundAndCity(
                Utils.udid(this@ScheduleMatchAutoActivity),
                NorviRex.getApp().accessToken,
                jsonObject
            )
            tournamentId!!.toInt()

            ApiCallManager.enqueue(
                "add_tournament_ground_and_city",
                call,
                object : CallbackAdapter() {
                    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                        Utils.hideProgress(progressDlg)
                        if (err != null) {
                            showBottomErrorBar("", err.message)
                            return
                        }
                        try {
                            var jResponse = response!!.jsonArray
                            Logger.d("add_tournament_ground_and_city: $jResponse")
                            if (jResponse.length() > 0) {

                                for (k in 0 until jResponse.length()) {
                                    val toJsonObject = jResponse.getJSONObject(k)
                                    val ground = Ground(toJsonObject)
                                    ground.setIsActive(1)
                                    NorviRex.database.insert(
                                        NorviRexContract.GroundMaster.TABLE,
                                        arrayOf(ground.getContentValue())
                                    )
                                }

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        openPreview()
                    }

                })
        }
    }

    /**
     * Redraws one closable chip per selected ground; each chip's tag holds the ground id that its
     * close icon uses to drop the ground from selectedGrounds.
     */
    private fun refreshGroundChips() {
        val fontSourceSansProSemibold = Typeface.createFromAsset(
            assets,
            getString(R.string.font_sourcesans_pro_semibold)
        )
        chipGroupGround.removeAllViews()
        if (selectedGrounds.size > 0) {
            for (i in 0 until selectedGrounds.size) {
                val chip = Chip(this)

                chip.text = selectedGrounds[i].groundName
                chip.isClickable = true
                chip.isCheckable = false

                chip.chipBackgroundColor =
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.win_team))
                chip.setTextColor(ContextCompat.getColor(this, R.color.white))
                chip.typeface = fontSourceSansProSemibold
                chip.textSize = 14f

                chip.closeIconTint =
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white_60_opacity))
                chip.isCloseIconVisible = true

                chip.tag = selectedGrounds[i].pkGroundId

                chip.setOnCloseIconClickListener {
                    // Animates the chip group as the closed chip leaves.
                    TransitionManager.beginDelayedTransition(chipGroupGround)
                    val tag = chip.tag
                    removeGroundById(tag)
                    chipGroupGround.removeView(chip)
                }
                chipGroupGround.addView(chip)
            }
        }
    }

    /**
     * Removes the first selected ground whose id equals the chip tag; stopping after the removal
     * keeps the loop from reading past the shortened list.
     */
    private fun removeGroundById(tag: Any) {
        try {
            for (i in selectedGrounds.indices) {
                val ground = selectedGrounds[i]
                if (tag as Int == ground.pkGroundId) {
                    selectedGrounds.removeAt(i)
                    break
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reloads the city's grounds from the local database; a city id of 0 keeps the previous list.
     */
    private fun loadGroundsForCity(cityId: Int) {
        if (cityId != 0) {
            grounds = NorviRex.database.getGrounds(cityId)
        }

        val groundsArr = arrayOfNulls<String>(grounds.size)
        for (i in grounds.indices) {
            groundsArr[i] = grounds[i].groundName

        }
    }

    /**
     * The earliest date offered is the tournament start or today, whichever is later, and the
     * latest is the tournament end; the first of these is also the initially shown date.
     */
    private fun showDatePicker() {
        changeLocale(Locale.ENGLISH)
        var tournamentFromDate =
            Utils.getDateFromString(tournamentModel.fromDate, "yyyy-MM-dd'T'HH:mm:ssZ").time

        if (tournamentFromDate.time <= Date().time)
            tournamentFromDate = Date()

        dateTimePicker!!.showDatePicker(
            this@ScheduleMatchAutoActivity, "dd-MM-yyyy",
            tournamentFromDate.time,
            Utils.getDateFromString(tournamentModel.toDate, "yyyy-MM-dd'T'HH:mm:ss").time,
            tournamentFromDate.time
        )
    }

    override fun onDateTimePicked(dateTime: String?) {
    }

    /**
     * Restores the app language that was replaced with English before the picker opened.
     */
    override fun onDatePicked(date: String?) {
        changeLocale(Locale(Utils.getAppGuideLanguage(this@ScheduleMatchAutoActivity)))
        tvStartDate.setText(date)
    }

    override fun onTimePicked(time: String?) {
        changeLocale(Locale(Utils.getAppGuideLanguage(this@ScheduleMatchAutoActivity)))
        tvStartTime.setText(time)
    }

    /**
     * Applies the locale to the resource configuration, including layout direction, and makes it
     * the JVM default locale.
     */
    fun changeLocale(myLocale: Locale?) {
        val config = resources.configuration
        config.setLocale(myLocale)
        config.setLayoutDirection(myLocale)
        createConfigurationContext(config)
        Locale.setDefault(resources.configuration.locale)
    }

    /**
     * Builds the AutoScheduleData from the form and opens the preview. It expects validateForm to
     * have passed, because the overs fields and the date and time text are parsed without checks.
     */
    private fun openPreview() {
        val ballType = when {
            rbTennis.isChecked -> "TENNIS"
            rbLeather.isChecked -> "LEATHER"
            else -> "OTHER"
        }

        // Match overs are sent only for Limited Overs and Pair Cricket; every other type sends -1.
        var matchOver = -1
        if (matchType.equals(
                "Limited Overs",
                true
            ) || matchType.equals(
                "Pair Cricket",
                true
            )
        ) {
            matchOver = etOvers.text.toString().toInt()
            if (matchType.equals(
                    "Pair Cricket",
                    true
                )
            ) {
                oversPerPair = etOversPair.text.toString().toInt()
            }
        }

        val autoScheduleData = AutoScheduleData()
        autoScheduleData.tournamentName = tournamentModel.name!!
        autoScheduleData.tournamentId = tournamentId!!
        autoScheduleData.tournamentRoundName = tournamentRoundName
        autoScheduleData.tournamentRoundId = tournamentRoundId!!
        autoScheduleData.totalTeams = teams
        autoScheduleData.ballType = ballType
        autoScheduleData.pitchType = tournamentModel.pitchType
        autoScheduleData.matchType = matchType
        autoScheduleData.matchOvers = matchOver
        autoScheduleData.oversPerPair = oversPerPair
        autoScheduleData.matchBalls = matchBalls
        autoScheduleData.matchInning = matchInning
        autoScheduleData.tournamentFromDate = tournamentModel.fromDate
        autoScheduleData.tournamentToDate = tournamentModel.toDate

        // The per-bowler limit is sent only when the field has text.
        if (!Utils.isEmptyString(etOversLimit.text.toString()))
            autoScheduleData.oversPerBowler = etOversLimit.text.toString().toInt()

        autoScheduleData.cityId = cityId
        autoScheduleData.breakTime = edtBreakTime.text.toString()
        autoScheduleData.dailyPerGroundMatches =
            spinDailyMatch.selectedItem.toString()
        autoScheduleData.matchDuration = edtMatchDuration.text.toString()
        autoScheduleData.numberOfTimeTeamPlay =
            spinTimeTeamPlay.selectedItem.toString()

        // The local date and time are converted to a UTC timestamp, whose date part before "T" and
        // time part after it are sent separately.
        var startDateTime = tvStartDate.text.toString() + " " + tvStartTime.text
        val utcDateStartTime = Utils.getUTCTimeZoneDate(
            startDateTime,
            "dd-MM-yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ssZ"
        )
        Logger.d("UTC date time $utcDateStartTime")

        startDateTime = utcDateStartTime
        autoScheduleData.startDate = "${startDateTime.split("T")[0]}"
        autoScheduleData.startTime = "${startDateTime.split("T")[1]}"

        // Offset of the default time zone and the chosen start time, both in minutes; for example,
        // 18:30 gives 1110.
        val timeZoneOffset =
            (TimeZone.getDefault().rawOffset / 60000).toLong()

        val localtimeZone =
            (tvStartTime.text.toString().split(":")[0].toLong() * 60 + tvStartTime.text.toString().split(":")[1].toLong())


        Logger.d("timeZoneOffset $timeZoneOffset localtimeZone $localtimeZone")

        autoScheduleData.weekDays.clear()
        // Weekdays are shifted to match the UTC date. For example, a +330 offset with a 03:00
        // start (180) moves Monday (0) to Sunday (6). A -300 offset with a 20:00 start (1200 + 300
        // ≥ 1440) moves Sunday (6) to Monday (0). Other combinations keep the selected day.
        for (i in 0 until dayListIndex.size) {
            if (timeZoneOffset > 0 && timeZoneOffset > localtimeZone) {
                // positive
                if (dayListIndex[i] != 0) {
                    autoScheduleData.weekDays.add(dayListIndex[i] - 1)
                } else {
                    autoScheduleData.weekDays.add(6)
                }

            } else if (timeZoneOffset < 0 && localtimeZone - timeZoneOffset >= 24 * 60) {
                //negative
                if (dayListIndex[i] != 6) {
                    autoScheduleData.weekDays.add(dayListIndex[i] + 1)
                } else {
                    autoScheduleData.weekDays.add(0)
                }
            } else {
                autoScheduleData.weekDays.add(dayListIndex[i])
            }
        }
        val intent = Intent(this, ScheduleMatchAutoPreviewActivity::class.java)
        intent.putExtra("extra_auto_schedule_data", autoScheduleData)
        // The preview's result comes back to onActivityResult through previewRequestCode.
        startActivityForResult(intent, previewRequestCode)
    }

    /**
     * Loads the match types for this tournament in the app language and fills the type chips with
     * them; on error, the chips stay empty.
     */
    fun getCreateMatchFormData() {
        ApiCallManager.enqueue(
            "getCreateMatchFormData",
            NorviRex.apiClient.getCreateMatchFormData(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                GlobalConstant.ASSOCIATION_ID,
                tournamentId!!,
                Utils.getAppGuideLanguage(this@ScheduleMatchAutoActivity)
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {

                    if (error != null) {
                        Logger.d("getCreateMatchFormData err $error")
                        return
                    }
                    matchTypes.clear()

                    try {
                        val gson = Gson()
                        val jsonResponse = response!!.jsonObject
                        Logger.d("getCreateMatchFormData response $jsonResponse")

                        // This local name hides the field, so the field is reached through the
                        // activity reference below.
                        val matchTypes = jsonResponse.optJSONArray("match_types")
                        val matchTypeList = object : TypeToken<ArrayList<TitleValueModel>>() {

                        }.type

                        if (matchTypes != null && matchTypes.length() > 0) {

                            this@ScheduleMatchAutoActivity.matchTypes =
                                gson.fromJson(matchTypes.toString(), matchTypeList)
                            chipCloudMatchType.addChipsMatchType(this@ScheduleMatchAutoActivity.matchTypes)
                            // The first server type is pre-selected.
                            chipCloudMatchType.setSelectedChip(0)
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    companion object {
        /**
         * Transition name shared by the city field and the search screen's matching view.
         */
        const val CON_SEARCH_TRANSITION_NAME = "search"
    }
}
