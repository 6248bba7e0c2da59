/*
 * Loads a tournament's scoring settings from the server, lets the user edit them with switches,
 * checkboxes and plus/minus counters, and posts them back. onCreate inflates the layout and calls
 * initViews, which reads the intent extras, shows or hides sections by match type, wires every
 * click listener and then calls fetchTournamentSettings to fill the views. The counter fields and
 * their text views are kept in step by each handler, because submitMatchSettings reads most counts
 * back from the text views rather than from the fields. Saving, and also resetting, which submits
 * straight away, closes the screen once the server call succeeds.
 */
package com.norvirex.norvirex.scorecard

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_tournament_settings.*
import org.json.JSONException

class TournamentSettingsActivityKt : MultiLingualBaseActivity() {
    /**
     * Wide and no-ball run counters start at 1, but fetchTournamentSettings overwrites them with
     * the server values, which are 0 when a key is missing.
     */
    var wideRuns = 1
    var noBallRuns = 1

    /**
     * Starts at -1, but initViews always overwrites it with the extra or 0, and its only use is to
     * decide whether the ignore-overs section is shown.
     */
    internal var matchOver = -1
    internal var tournamentId = -1

    /**
     * Pair cricket counters; a penalisedPerWicket of 0 is shown to the user as "All" instead of a
     * number.
     */
    var runGainPerWicket = 0
    var runLoosPerWicket = 5
    var penalisedPerWicket = 0
    /**
     * Stays empty unless the intent carries "match_type"; every match-type check below tests for
     * emptiness first.
     */
    var matchType = ""

    /**
     * Fades the view's background from orange_dark to white over five seconds, so the view ends
     * with a white background whatever it had before.
     */
    fun highlightView(view: View) {
        val startColor = ContextCompat.getColor(this, R.color.orange_dark)
        val endColor = ContextCompat.getColor(this, R.color.white)
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor)
        colorAnimation.duration = 5000 // milliseconds

        // ArgbEvaluator interpolates each colour channel separately, and every animation frame
        // writes the blended colour straight into the background.
        colorAnimation.addUpdateListener { animator ->
            view.setBackgroundColor(animator.animatedValue as Int);
            view.requestLayout();
        }

        colorAnimation.start()
    }

    fun initViews() {
        // Throws if the activity theme provides no support action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val extras = intent.extras
        // Bundle.getInt returns 0 for a missing key, and the elvis operator covers a null extras
        // bundle, so both ids fall back to 0, never to the -1 field default.
        tournamentId = extras?.getInt("tournament_id") ?: 0
        matchOver = extras?.getInt("match_overs") ?: 0

        title = getString(R.string.menu_setting)

        // The ignore-overs section appears only for a positive over count; the check below can
        // hide it again for 100-ball and test matches.
        if (matchOver > 0) {
            layIgnoreOvers.visibility = View.VISIBLE
        }

        // getString gets a default of "" here so that matchType never becomes null.
        if (intent.hasExtra("match_type")) {
            matchType = extras?.getString("match_type", "") ?: ""
        }

        Logger.d("matchType $matchType")
        if (!Utils.isEmptyString(matchType) && (Utils.is100BallsMatch(matchType) || Utils.isTestMatch(matchType))) {
            layIgnoreOvers.visibility = View.GONE
        }

        if (!Utils.isEmptyString(matchType) && (Utils.isBoxCricket(matchType) || Utils.isPairCricket(matchType))) {
            layWagonWheel.visibility = View.GONE
        }

        if (!Utils.isEmptyString(matchType) && Utils.isPairCricket(matchType)) {
            layPairCricket.visibility = View.VISIBLE
        }

        btnDone.setOnClickListener {
            confirmSaveChanges()
        }

        btnReset.setOnClickListener {
            confirmReset()
        }

        // plus, minus click
        ivWideBallMinus.setOnClickListener {
            // Minus buttons stop at 0 so counts cannot go negative; the plus buttons have no upper
            // limit.
            if (wideRuns > 0) {
                wideRuns--
            }
            tvWideBallRuns.text = "$wideRuns"
        }

        ivWideBallPlus.setOnClickListener {
            wideRuns++
            tvWideBallRuns.text = "$wideRuns"
        }

        ivNoBallMinus.setOnClickListener {
            if (noBallRuns > 0) {
                noBallRuns--
            }
            tvNoBallRuns.text = "$noBallRuns"
        }

        ivNoBallPlus.setOnClickListener {
            noBallRuns++
            tvNoBallRuns.text = "$noBallRuns"
        }

        //pair cricket
        ivRunGainMinus.setOnClickListener {
            if (runGainPerWicket > 0) {
                runGainPerWicket--
            }
            tvRunGain.text = "$runGainPerWicket"
        }

        ivRunGainPlus.setOnClickListener {
            runGainPerWicket++
            tvRunGain.text = "$runGainPerWicket"
        }

        ivRunLoosMinus.setOnClickListener {
            if (runLoosPerWicket > 0) {
                runLoosPerWicket--
            }
            tvRunLoos.text = "$runLoosPerWicket"
        }

        ivRunLoosPlus.setOnClickListener {
            runLoosPerWicket++
            tvRunLoos.text = "$runLoosPerWicket"
        }

        ivPenalisedWicketMinus.setOnClickListener {
            if (penalisedPerWicket > 0) {
                penalisedPerWicket--
            }
            // Dropping to 0 shows "All", while the plus handler always shows the number, so going
            // from 0 to 1 replaces "All" with "1".
            tvPenalisedWicket.text = if (penalisedPerWicket == 0) {
                "All"
            } else {
                "$penalisedPerWicket"
            }
        }

        ivPenalisedWicketPlus.setOnClickListener {
            penalisedPerWicket++
            tvPenalisedWicket.text = "$penalisedPerWicket"
        }

        // selection of overs
        tvSelectedOvers.setOnClickListener {
            showOversSelection()
        }

        // Called after every listener is set up, so the loaded values land in views that are
        // already wired.
        fetchTournamentSettings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tournament_settings)
        initViews()
    }

    /**
     * The slide-out finish runs first, and the event is still passed to super, whose return value
     * is used.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                Utils.finishActivitySlide(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun confirmSaveChanges(){
        // Both branches show the same save confirmation, so the reset button's visibility does not
        // change what the user sees.
        if (btnReset.visibility == View.GONE) {
            Utils.showAlertNew(this, getString(R.string.title_save_changes), getString(R.string.msg_save_changesp_tournament), "", true, 3, getString(R.string.btn_yes), getString(R.string.btn_no),
                View.OnClickListener { v ->
                    onSaveChangesConfirmed(v)
                }, false)
        } else {
            Utils.showAlertNew(this, getString(R.string.title_save_changes), getString(R.string.msg_save_changesp_tournament), "", true, 3, getString(R.string.btn_yes), getString(R.string.btn_no),
                View.OnClickListener { v ->
                    onSaveChangesConfirmed(v)
                }, false)

        }
    }

    private fun onSaveChangesConfirmed(view: View) {
        // The dialog hands over the clicked view; only a click on the view with id btnAction
        // submits, and any other button just leaves the dialog.
        if (view.id == com.norvirex.stpl.R.id.btnAction) {
            submitMatchSettings()
        }
    }

    private fun showOversSelection() {
        val selectionBottomSheetFragment = OversSelectionBottomSheetFragmentKt.newInstance()
        val args = Bundle()
        // The stored overs are read per tournament under a key ending in "_" plus tournamentId,
        // defaulting to "50"; an empty stored value also gives 50, while a non-numeric one makes
        // toInt throw.
        val strOvers = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getString(AppConstants.TOUR_PREF_OVERS + "_" + tournamentId, "50")
        // The current selection text is passed along so the sheet can start from what is already
        // chosen.
        args.putString("overs", tvSelectedOvers.text.toString())
        args.putInt("match_overs", if (strOvers.isEmpty()) 50 else strOvers.toInt())
        selectionBottomSheetFragment.arguments = args
        selectionBottomSheetFragment.show(supportFragmentManager, selectionBottomSheetFragment.tag)
    }


    /**
     * Writes the chosen overs text, which submitMatchSettings later sends to the server unchanged.
     */
    fun setSelectedOvers(selectedOvers: String) {
        tvSelectedOvers.text = selectedOvers
    }

    /**
     * Wraps the whole title in a span using the Roboto Slab font; without an action bar the plain
     * platform title is set instead.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val spannableTitle = SpannableString(title)
            spannableTitle.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                0,
                spannableTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.title = spannableTitle

            Utils.findTextViewTitle(spannableTitle.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    private fun confirmReset() {
        Utils.showAlertNew(this, getString(R.string.title_reset_settings), getString(R.string.msg_reset_setting), "", true, 3, getString(R.string.btn_yes), getString(R.string.btn_no),
            View.OnClickListener { v ->
                onResetConfirmed(v)
            }, false)
    }

    private fun onResetConfirmed(view: View) {
        if (view.id == com.norvirex.stpl.R.id.btnAction) {
            resetSettings()
        }
    }

    /**
     * Puts every control back to its default and then submits at once, so a reset is saved on the
     * server and closes the screen on success.
     */
    fun resetSettings() {
        switchWagonDotBall.isChecked = false
        switchWagon123.isChecked = false
        switchWideBall.isChecked = false
        switchNoBall.isChecked = false
        cbRuleA.isChecked = false
        cbRuleB.isChecked = false
        cbRuleC.isChecked = false
        cbRuleD.isChecked = false
        switchShotSelection.isChecked = false
        switchBonusRunsEnable.isChecked = false
        switchSamePairAllowInSameInning.isChecked = false

        wideRuns = 1
        noBallRuns = 1

        runGainPerWicket = 0
        runLoosPerWicket = 5
        penalisedPerWicket = 0
        tvRunGain.text = "$runGainPerWicket"
        tvRunLoos.text = "$runLoosPerWicket"
        // "All" matches the 0 just assigned to penalisedPerWicket.
        tvPenalisedWicket.text = "All"

        tvNoBallRuns.text = "$noBallRuns"
        tvWideBallRuns.text = "$wideRuns"
        // Clearing the overs text means an empty string is sent for the ignored overs.
        tvSelectedOvers.text = ""

        submitMatchSettings()
    }

    /**
     * Builds the request from the current view state, sending switches as 1 or 0 and counters as
     * the strings shown in their text views.
     */
    fun submitMatchSettings() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("wagon_wheel_disable_dot_ball", if (switchWagonDotBall.isChecked) 1 else 0)
        jsonObject.addProperty("wagon_wheel_disable_small_runs", if (switchWagon123.isChecked) 1 else 0)
        jsonObject.addProperty("wides_legal_delivery", if (switchWideBall.isChecked) 1 else 0)
        jsonObject.addProperty("wides_runs", tvWideBallRuns.text.toString())
        jsonObject.addProperty("wide_no_balls_ignore_for_these_overs", tvSelectedOvers.text.toString())
        jsonObject.addProperty("no_balls_legal_delivery", if (switchNoBall.isChecked) 1 else 0)
        jsonObject.addProperty("no_balls_runs", tvNoBallRuns.text.toString())
        jsonObject.addProperty("wide_no_balls_ignore_rules", buildIgnoreRulesString())
        jsonObject.addProperty("disable_shot_selection", if (switchShotSelection.isChecked) 1 else 0)
        jsonObject.addProperty("enable_bonus_runs", if (switchBonusRunsEnable.isChecked) 1 else 0)

        // for pair cricket
        if (!Utils.isEmptyString(matchType) && Utils.isPairCricket(matchType)) {
            jsonObject.addProperty("runs_gained_per_wicket_pair", tvRunGain.text.toString())
            jsonObject.addProperty("runs_loos_per_wicket_pair", tvRunLoos.text.toString())
            // Sent as a number rather than as label text, so a value of 0 goes out as 0 and not as
            // "All".
            jsonObject.addProperty("penalised_wickets_per_player_pair", penalisedPerWicket)
            jsonObject.addProperty("innings_score_start_from_pair", edtStartInningRun.text.toString())
            jsonObject.addProperty("same_pair_allow_in_same_innings_pair", if (switchSamePairAllowInSameInning.isChecked) 1 else 0)
        }

        Logger.d("match settings request $jsonObject")
        val call = NorviRex.apiClient.setTournamentScoringSettings(Utils.udid(this), NorviRex.getApp().accessToken, tournamentId, jsonObject)
        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("set-match-scoring-settings", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // The progress dialog is hidden before the error check; on an error the message
                // bar is shown and the screen stays open so the user can try again.
                Utils.hideProgress(progressDialog)
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    return
                }
                Logger.d("set tournament settings $jsonObject")
                // Only a successful save closes the activity.
                Utils.finishActivitySlide(this@TournamentSettingsActivityKt)
            }
        })
    }

    /**
     * Joins the keys of the checked rule boxes with commas in the fixed order A, B, C, D; for
     * example A and C checked gives "wides_legal_delivery,no_balls_legal_delivery".
     */
    fun buildIgnoreRulesString(): String {
        var ignoreRules = ""
        if (cbRuleA.isChecked) {
            ignoreRules = "wides_legal_delivery"
        }

        if (cbRuleB.isChecked) {
            ignoreRules = if (ignoreRules.isEmpty()) {
                "wides_runs"
            } else {
                "$ignoreRules,wides_runs"
            }
        }

        if (cbRuleC.isChecked) {
            ignoreRules = if (ignoreRules.isEmpty()) {
                "no_balls_legal_delivery"
            } else {
                "$ignoreRules,no_balls_legal_delivery"
            }
        }

        if (cbRuleD.isChecked) {
            ignoreRules = if (ignoreRules.isEmpty()) {
                "no_balls_runs"
            } else {
                "$ignoreRules,no_balls_runs"
            }
        }

        // "-" marks an empty rule set, and fetchTournamentSettings treats "-" as no rules when
        // loading.
        return if (ignoreRules.isEmpty()) {
            "-"
        } else ignoreRules
    }

    /**
     * Requests the saved settings for tournamentId and fills the views from the response.
     */
    fun fetchTournamentSettings() {
        val call = NorviRex.apiClient.getTournamentScoringSettings(Utils.udid(this), NorviRex.getApp().accessToken, tournamentId)
        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("get-tournament-scoring-settings", call, object : CallbackAdapter() {
            override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
                // On failure the views keep their defaults and only the error bar and the closed
                // progress dialog show that loading failed.
                if (errorResponse != null) {
                    showBottomErrorBar(errorResponse.message)
                    Logger.d("err $errorResponse")
                    Utils.hideProgress(progressDialog)
                } else {
                    // A non-null response body is assumed whenever there is no error.
                    val jsonObject = baseResponse!!.jsonObject
                    Logger.d("get tournament settings $jsonObject")
                    try {

                        // optInt returns 0 for a missing key, so a flag the server leaves out
                        // turns its switch off.
                        switchWagonDotBall.isChecked = jsonObject.optInt("wagon_wheel_disable_dot_ball") == 1
                        switchWagon123.isChecked = jsonObject.optInt("wagon_wheel_disable_small_runs") == 1
                        switchWideBall.isChecked = jsonObject.optInt("wides_legal_delivery") == 1
                        switchNoBall.isChecked = jsonObject.optInt("no_balls_legal_delivery") == 1
                        switchShotSelection.isChecked = jsonObject.optInt("disable_shot_selection") == 1

                        noBallRuns = jsonObject.optInt("no_balls_runs")
                        tvNoBallRuns.text = "$noBallRuns"

                        wideRuns = jsonObject.optInt("wides_runs")
                        tvWideBallRuns.text = "$wideRuns"

                        // An empty value or "-" leaves the overs text as it was; anything else is
                        // shown exactly as received.
                        val ignoreOvers = jsonObject.optString("wide_no_balls_ignore_for_these_overs")
                        if (!Utils.isEmptyString(ignoreOvers) && ignoreOvers != "-") {
                            tvSelectedOvers.text = ignoreOvers
                        }

                        val strRules = jsonObject.optString("wide_no_balls_ignore_rules")
                        // The rule checkboxes are only touched when rules are present; for example
                        // "wides_runs,no_balls_runs" checks B and D and unchecks A and C.
                        if (!Utils.isEmptyString(strRules) && strRules != "-") {
                            val listRules = strRules.split(",")
                            cbRuleA.isChecked = listRules.contains("wides_legal_delivery")
                            cbRuleB.isChecked = listRules.contains("wides_runs")
                            cbRuleC.isChecked = listRules.contains("no_balls_legal_delivery")
                            cbRuleD.isChecked = listRules.contains("no_balls_runs")
                        }

                        penalisedPerWicket = jsonObject.optInt("penalised_wickets_per_player_pair")
                        runLoosPerWicket = jsonObject.optInt("runs_loos_per_wicket_pair")
                        runGainPerWicket = jsonObject.optInt("runs_gained_per_wicket_pair")

                        // Only a positive count replaces the label, so 0 leaves whatever text the
                        // layout already shows.
                        if (penalisedPerWicket > 0) {
                            tvPenalisedWicket.text = "$penalisedPerWicket"
                        }

                        tvRunGain.text = "$runGainPerWicket"
                        tvRunLoos.text = "$runLoosPerWicket"

                        // The starting score is copied as raw text, which is an empty string when
                        // the key is missing.
                        edtStartInningRun.setText(jsonObject.optString("innings_score_start_from_pair"))
                        switchSamePairAllowInSameInning.isChecked = jsonObject.optInt("same_pair_allow_in_same_innings_pair") == 1
                        switchBonusRunsEnable.isChecked = jsonObject.optInt("enable_bonus_runs") == 1

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // The progress dialog is closed only after every view has been filled.
                    Utils.hideProgress(progressDialog)

                    // After loading, the optional setting type picks the view to flash:
                    // "SETTING_WD" the wide runs row, "SETTING_NB" the no-ball runs row,
                    // "SETTING_WW" the wagon wheel dot-ball switch; any other value highlights
                    // nothing.
                    if (intent.hasExtra("extra_setting_type")) {
                        val settingType = intent.extras?.getString("extra_setting_type")
                        Logger.d("settingType $settingType")
                        if (settingType?.equals("SETTING_WD")!!) {
                            highlightView(layWDruns)
                        } else if (settingType?.equals("SETTING_NB")!!) {
                            highlightView(layNBruns)
                        } else if (settingType?.equals("SETTING_WW")!!) {
                            highlightView(switchWagonDotBall)
                        }
                    }
                }
            }
        })
    }
}
