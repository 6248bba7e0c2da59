/*
 * The activity lets the scorer mark where a delivery went on a ground drawing (ivGround) and
 * returns that placement, together with fielding details, to the activity that launched it.
 * onCreate reads the run, out type, striker, match and an optional existing ball from the
 * launching intent, swaps the fielding-position labels for a left-handed striker, and wires the
 * touch and button handlers. Touches on ivGround are copied into wagonAngle and wagonPercentage
 * after a short delay, and each touch can open a grid of shot types for the touched area. Fielder
 * picks arrive through onPlayerSelect or onActivityResult. Done, Cancel, back and home can all end
 * in finishWithResult, which writes the collected values onto the launching intent and returns it
 * with RESULT_OK.
 */
package com.norvirex.norvirex.scorecard

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.PlayerSelectionListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.insights.DroppedCatchPlayerSelectionDialogFragmentKt
import com.norvirex.norvirex.model.MatchScore
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.ShotType
import com.norvirex.norvirex.scorecardedit.ChangesPlayerActivityKt
import com.norvirex.norvirex.scoring.WagonwheelOptionsDialogFragmentKt
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_wagon_wheel.*

class WagonWheelActivityKt : MultiLingualBaseActivity(), PlayerSelectionListener {

    var angleHistory: java.util.ArrayList<Double>? = null
    var percentageHistory: java.util.ArrayList<Double>? = null
    // Angle and percentage both at 0.0 mean "no placement": btnDone rejects that state, and Cancel
    // and home set both to 0.0 before returning so the caller receives no placement.
    var wagonAngle = 0.0
    var wagonPercentage = 0.0
    var isBoundary = false
    // Suffix for the per-match preference keys read in onCreate, btnCancel and
    // isWagonInputEnabled, and passed on to every dialog.
    var matchId = 0
    // Zero means nothing was chosen on this screen; finishWithResult then falls back to the
    // matching value stored on overBall.
    var dropCatchPlayerId = 0
    var runMissedPlayerId = 0
    var runSavedPlayerId = 0
    var runsMissed = 0
    var runsSaved = 0
    var striker: Player? = null
    var showcaseBuilder: ShowcaseViewBuilder? = null
    var overBall: OverBall? = null
    var matchScore: MatchScore? = null

    var shotAdapter: ShotTypeSelectionAdapterKt? = null
    private var shotItemTouchListener: OnItemClickListener? = null
    var shotTypes = ArrayList<ShotType>()

    var runText = ""
    var outType = ""

    // Decides whether showShotTypeSelection mirrors the touched area index; stays true unless the
    // striker is recorded as left-handed.
    var isRHB = true
    var shotSelectionEnabled = false
    // Null means no shot picked, -1 is set by "none of the above", and any other value is a
    // pkShotTypeId from the grid.
    var selectedShotTypeId: Int? = null

    // Area names, looked up as shotArea[shotAreaIndex - 1], so area 1 maps to the first entry.
    var shotArea = listOf<String>()

    // Starts at -1 so the first touch in any area loads its grid; later touches in the same area
    // are ignored.
    var shotAreaIndex = -1
    // Request code that onActivityResult matches to recognise a result from
    // ChangesPlayerActivityKt.
    val fielderChangeRequest = 1

    // Overwritten in onCreate with -1 when the extra is absent, then mapped through
    // Utils.getShotBowlingTypeId for the shot-type query.
    var bowlingTypeId = 1


    // The touch listener on ivGround never calls performClick, which is the lint warning this
    // suppresses.
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.enableWebDebuging()
        setContentView(R.layout.activity_wagon_wheel)

        ivGround.clearWagonData()

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        runText = "${intent.getStringExtra("extra_wagon_run")}"
        matchId = intent.getIntExtra("match_id", 0)
        isBoundary = intent.getBooleanExtra("wagon_is_boundary", false)
        striker = intent.getParcelableExtra<Player>("striker")
        matchScore = intent.getParcelableExtra<MatchScore>("bat_match_detail")
        overBall = if (intent.hasExtra("extra_ball_statistics")) intent.getParcelableExtra<OverBall>("extra_ball_statistics") else null
        bowlingTypeId = if (intent.hasExtra("extra_bowling_type_id")) intent.getIntExtra("extra_bowling_type_id", -1) else -1
        outType = if (intent.hasExtra("out_type")) "${intent.getStringExtra("out_type")}" else ""

        // Clears any fielding values and placement left from an earlier use, so finishWithResult
        // falls back to overBall unless this screen sets them.
        dropCatchPlayerId = 0
        wagonAngle = 0.0
        wagonPercentage = 0.0
        runMissedPlayerId = 0
        runSavedPlayerId = 0
        runsMissed = 0
        runsSaved = 0

        ivGround.isDraw = true
        ivGround.isEdit = false
        ivGround.isBoundary = isBoundary

        // The stored flag disables selection and defaults to true, so shot selection stays off
        // unless this match has the flag saved as false.
        shotSelectionEnabled = !PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("pref_key_desable_shot_selection-" + matchId, true)

        // The wicket-keeper button is shown only when no run and no dismissal were given, or for
        // zero runs with no dismissal; for example run "0" with "caught_out" hides it, and run "4"
        // hides it.
        if (Utils.isEmptyString(runText) && Utils.isEmptyString(outType)) {
            ivGround.run = 0
            ivWK.visibility = View.VISIBLE
        } else {
            ivGround.run = runText.toInt()
            if (ivGround.run == 0 && Utils.isEmptyString(outType)) {
                ivWK.visibility = View.VISIBLE
            } else {
                ivWK.visibility = View.GONE
            }
        }

        shotArea = resources.getStringArray(R.array.array_shot_area).toList()

        // Deferred by 500 ms; when it fires, the stored angle and percentage overwrite anything
        // touches have recorded before then.
        if (overBall != null) {
            Handler().postDelayed({
                loadEditMode()
            }, 500)
        }

        if (striker != null) {
            // The title is the striker's name, followed by the batting hand in parentheses when
            // one is recorded; it goes through the setTitle override below.
            val title = striker!!.name + if (!striker!!.battingHand.isNullOrBlank()) " (" + striker!!.battingHand + ")" else ""
            this.title = title

            // A blank hand counts as right-handed. A left-hander gets each mirrored pair of labels
            // swapped (third man with fine leg, point with square leg, and so on). Any other hand
            // hides the four side layouts and clears the off and leg labels.
            if (striker!!.battingHand.isNullOrBlank() || striker!!.battingHand.equals(getString(R.string.rhb), true)) {
                isRHB = true
                layTop.visibility = View.VISIBLE
                layTopCenter.visibility = View.VISIBLE
                layBottomWagon.visibility = View.VISIBLE
                layBottomCenter.visibility = View.VISIBLE
                tvThirdMan.text = getString(R.string.third_man)
                tvFineLag.text = getString(R.string.fine_lag)
                tvPoint.text = getString(R.string.point)
                tvSquareLeg.text = getString(R.string.square_lag)
                tvCover.text = getString(R.string.cover)
                tvMidWicket.text = getString(R.string.mid_wicket)
                tvLongOff.text = getString(R.string.long_off)
                tvLongOn.text = getString(R.string.long_on)
                tvOff.text = getString(R.string.off)
                tvLeg.text = getString(R.string.leg_side)

                Handler().postDelayed({
                    markRightBatsman()
                }, 500)
            } else if (striker!!.battingHand.isNullOrBlank() || striker!!.battingHand.equals(getString(R.string.lhb), true)) {
                isRHB = false
                layTop.visibility = View.VISIBLE
                layTopCenter.visibility = View.VISIBLE
                layBottomWagon.visibility = View.VISIBLE
                layBottomCenter.visibility = View.VISIBLE
                tvThirdMan.text = getString(R.string.fine_lag)
                tvFineLag.text = getString(R.string.third_man)
                tvPoint.text = getString(R.string.square_lag)
                tvSquareLeg.text = getString(R.string.point)
                tvCover.text = getString(R.string.mid_wicket)
                tvMidWicket.text = getString(R.string.cover)
                tvLongOff.text = getString(R.string.long_on)
                tvLongOn.text = getString(R.string.long_off)
                tvOff.text = getString(R.string.leg_side)
                tvLeg.text = getString(R.string.off)

                Handler().postDelayed({
                    markLeftBatsman()
                }, 500)
            } else {
                layTop.visibility = View.GONE
                layTopCenter.visibility = View.GONE
                layBottomWagon.visibility = View.GONE
                layBottomCenter.visibility = View.GONE
                tvOff.text = ""
                tvLeg.text = ""
            }
        } else {
            title = getString(R.string.title_wagon_wheel)
        }

        // Returning false lets ivGround handle the event itself, and the 200 ms delays let the
        // handlers read the angle and percentage after ivGround has processed it. Every event,
        // including ACTION_DOWN, also schedules refreshWicketKeeperView.
        ivGround.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    Handler().postDelayed({
                        recordTouchUp()
                    }, 200)
                }
                MotionEvent.ACTION_MOVE -> {
                    Handler().postDelayed({
                        recordTouchMove()
                    }, 200)
                }
            }

            Handler().postDelayed({
                refreshWicketKeeperView()
            }, 200)

            return@setOnTouchListener false
        }

        // Done accepts a placement when shot selection is off, when a shot (or -1 from "none of
        // the above") is chosen, or when the keeper button is shown and selected, which is marked
        // by a non-zero border.
        btnDone.setOnClickListener {
            if (wagonAngle == 0.0 && wagonPercentage == 0.0) {
                showBottomErrorBar(this, getString(R.string.error_wagon_area_select))
            } else if (!shotSelectionEnabled || (shotSelectionEnabled && selectedShotTypeId != null) || (shotSelectionEnabled && ivWK.visibility == View.VISIBLE && ivWK.borderWidth > 0)) {
                finishWithResult()
            } else {
                showBottomErrorBar(this, getString(R.string.error_shot_area_select))
            }
        }

        // The options dialog is shown once per match, and only while at least one wagon input
        // preference is off; the flag is saved right after showing it. Otherwise an existing
        // placement is submitted as "none of the above", and with no placement the screen returns
        // an empty one.
        btnCancel.setOnClickListener {
            Logger.d("Over played " + matchScore?.oversPlayed)
            if (!PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("pref_key_ww_canceled-" + matchId, false) && isWagonInputEnabled()) {
                val dialogFragment = WagonwheelOptionsDialogFragmentKt.newInstance()
                dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                val bundle = Bundle()
                bundle.putString("dialog_title", getString(R.string.extras))
                bundle.putInt("match_id", matchId)
                dialogFragment.arguments = bundle
                dialogFragment.isCancelable = true
                val fm = supportFragmentManager
                dialogFragment.show(fm, "fragment_alert")
                PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("pref_key_ww_canceled-" + matchId, true)
            } else {
                if (wagonPercentage > 0) {
                    tvNonOfTheAbove.callOnClick()
                } else {
                    wagonAngle = 0.0
                    wagonPercentage = 0.0
                    finishWithResult()
                }
            }
        }

        // Choosing the keeper hides the shot grid, clears any shot and marks the button with a
        // border, which the next ground touch removes in refreshWicketKeeperView. The non-zero
        // angle and percentage get past Done's empty-placement check.
        ivWK.setOnClickListener {
            layShotTypeSelection.visibility = View.GONE
            selectedShotTypeId = null
            ivWK.borderWidth = Utils.dp2px(resources, 1.5f).toInt()
            ivGround.endX = 0f
            ivGround.endY = 0f
            ivGround.isWK = true
            ivGround.invalidate()

            wagonAngle = 1.0
            wagonPercentage = 18.0

            angleHistory?.add(0.0)
            percentageHistory?.add(0.0)

            // The brilliant-catch checkbox appears only for the five catch dismissals listed here;
            // the same check runs again on every ground touch.
            if (outType == "caught_out" || outType == "caught_behind"
                    || outType == "caught_and_bowled"
                    || outType == "caught_out_by_sub"
                    || outType == "caught_behind_by_sub") {
                cbBrilliantCatch.visibility = View.VISIBLE
            }
        }

        // With extra_fielder_change present, the fielder is chosen in ChangesPlayerActivityKt,
        // which receives all of this screen's extras, and its answer comes back through
        // onActivityResult. Otherwise a player dialog is opened that reports back through
        // onPlayerSelect.
        tvDropCatch.setOnClickListener {
            if (intent.hasExtra("extra_fielder_change")) {
                val intent = Intent(this, ChangesPlayerActivityKt::class.java)
                val extras = this.intent.extras
                if (extras != null) {
                    intent.putExtras(extras)
                }
                startActivityForResult(intent, fielderChangeRequest)
            } else {
                showPlayerSelectionDialog(getString(R.string.select_feieder_for_drop_catch), "dropped_catch")
            }
        }

        // For a catch dismissal only runs saved can be recorded; for any other ball the dialog
        // offers both saved and missed runs.
        tvSavedMissedRuns.setOnClickListener {
            if (outType == "caught_out" || outType == "caught_behind"
                    || outType == "caught_and_bowled"
                    || outType == "caught_out_by_sub"
                    || outType == "caught_behind_by_sub") {
                showPlayerSelectionDialog(getString(R.string.runs_saved), "runs_saved")
            } else {
                showPlayerSelectionDialog(getString(R.string.runs_saved_missed), "runs_saved_missed")
            }
        }

        // -1 satisfies Done's "shot selected" condition without naming a shot type.
        tvNonOfTheAbove.setOnClickListener {
            selectedShotTypeId = -1
            btnDone.callOnClick()
        }

        // The first-time help targets the keeper button, so it is offered only when that button is
        // visible.
        if (ivWK.visibility == View.VISIBLE) {
            showFirstTimeHelp()
        }

        tvDropCatch.visibility = View.GONE
        tvSavedMissedRuns.visibility = View.GONE

        recyclerShotType.itemAnimator = null
        recyclerShotType.layoutManager = GridLayoutManager(this, 2)
    }

    // A part of zero or less means ivGround has no area for the touch, so no grid is shown.
    private fun showShotTypeSelection() {
        if (ivGround.part <= 0) {
            return
        }

        // For a left-hander the area is mirrored as 9 - part, so part 2 becomes area 7 and part 8
        // becomes area 1; this keeps the shot-area names and shot types matched to the batter's
        // side.
        val selectedShotAreaIndex: Int = if (!isRHB) {
            9 - ivGround.part
        } else {
            ivGround.part
        }

        // Move events fire repeatedly inside the same area; returning here keeps an existing shot
        // pick from being reset on each one.
        if (selectedShotAreaIndex == shotAreaIndex) {
            return
        }

        selectedShotTypeId = null
        shotAreaIndex = selectedShotAreaIndex
        layShotTypeSelection.visibility = View.VISIBLE
        tvShotName.text = shotArea[shotAreaIndex - 1]

        //load shot types of the selected wagon area
        shotTypes = NorviRex.getApp().database.getShotTypesOfWagonArea(shotAreaIndex, Utils.getShotBowlingTypeId(bowlingTypeId))

        // The grid is rebuilt with a new adapter for each area. The previous item listener is
        // removed before the new one is added so that clicks do not go to listeners for older
        // adapters.
        recyclerShotType.layoutManager = GridLayoutManager(this, 2)
        shotAdapter = ShotTypeSelectionAdapterKt(R.layout.raw_shot_type, shotTypes, isRHB)
        recyclerShotType.adapter = shotAdapter
        shotItemTouchListener?.let { recyclerShotType.removeOnItemTouchListener(it) }
        shotItemTouchListener = object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // Stores the clicked shot's primary key as the selection and highlights that cell
                // through the adapter.
                if (shotAdapter != null && shotAdapter!!.data?.size ?: 0 > 0) {
                    selectedShotTypeId = shotAdapter!!.data[position].pkShotTypeId
                    shotAdapter!!.setSelection(position)
                }
            }
        }
        recyclerShotType.addOnItemTouchListener(shotItemTouchListener!!)

        // Scrolls so the bottom of layWagonData comes into view after the grid appears.
        scrollToView(layWagonData, 400)
    }

    private fun showWicketKeeperHelp() {
        if (ivWK != null) {
            showWicketKeeperShowcase(ivWK)
        }
    }

    private fun showFirstTimeHelp() {
        // The help is shown only once: the flag is saved right after the showcase is scheduled,
        // whether or not the user later dismisses it.
        val isWKHelp = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("key_wk_ww_help", false)
        if (isWKHelp) {
            return
        }

        try {
            Handler().postDelayed({
                showWicketKeeperHelp()
            }, 600)
            invalidateOptionsMenu()
            PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putBoolean("key_wk_ww_help", true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Returns true when any of the three per-match preferences is saved as false; all default to
    // true, so with nothing saved it returns false and Cancel skips the options dialog.
    private fun isWagonInputEnabled(): Boolean {
        return !(PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("waagon_eneble_small_runs-" + matchId, true)
                && PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("waagon_eneble_dot_ball-" + matchId, true)
                && PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean("pref_key_desable_shot_selection-" + matchId, true))
    }

    private fun loadEditMode() {
        Logger.d("edit mode")

        // isEdit tells ivGround it is showing a stored ball. getEndXY turns percentage and angle
        // back into a line end point, with true giving x and false giving y.
        ivGround.isEdit = true
        wagonAngle = overBall!!.wagonDegrees?.toDouble() ?: 0.0
        wagonPercentage = overBall!!.wagonPercentage?.toDouble() ?: 0.0
        ivGround.endX = ivGround.getEndXY(wagonPercentage.toFloat(), wagonAngle, true)
        ivGround.endY = ivGround.getEndXY(wagonPercentage.toFloat(), wagonAngle, false)
        ivGround.invalidate()
    }

    // Copies ivGround's current angle and percentage as the placement to be returned; the move
    // handler below does the same.
    private fun recordTouchUp() {
        wagonAngle = ivGround.angle
        wagonPercentage = ivGround.percentage
        angleHistory?.add(ivGround.angle)
        percentageHistory?.add(ivGround.percentage)
        Logger.d(" ACTION_UP OUT SIDE")
    }

    private fun recordTouchMove() {
        wagonAngle = ivGround.angle
        wagonPercentage = ivGround.percentage
        angleHistory?.add(ivGround.angle)
        percentageHistory?.add(ivGround.percentage)
    }

    // Any ground touch removes the keeper button's border, so Done no longer treats the keeper as
    // selected, and refreshes the shot grid for the touched area.
    private fun refreshWicketKeeperView() {
        if (outType == "caught_out" || outType == "caught_behind" || outType == "caught_and_bowled"
                || outType == "caught_out_by_sub"
                || outType == "caught_behind_by_sub") {
            cbBrilliantCatch.visibility = View.VISIBLE
        }

        ivWK.borderWidth = 0

        if (shotSelectionEnabled) {
            showShotTypeSelection()
        }
    }

    // The values go onto this activity's own launching intent, so every original extra is returned
    // as well. Each fielding value falls back to overBall when unset here: for example,
    // dropCatchPlayerId 0 with overBall.dcPlayerId 12 returns playerId 12, and with no overBall it
    // returns 0.
    private fun finishWithResult() {
        intent.putExtra("playerId", if (dropCatchPlayerId == 0) overBall?.dcPlayerId ?: 0 else dropCatchPlayerId)
        intent.putExtra("extra_wagon_angle", wagonAngle)
        intent.putExtra("extra_wagon_percentage", wagonPercentage)
        intent.putExtra("rs_playerId", if (runSavedPlayerId == 0) overBall?.fkRSPlayerID ?: 0 else runSavedPlayerId)
        intent.putExtra("runs_saved", if (runsSaved == 0) overBall?.savedRuns ?: 0 else runsSaved)
        intent.putExtra("rm_playerId", if (runMissedPlayerId == 0) overBall?.fkRMPlayerID ?: 0 else runMissedPlayerId)
        intent.putExtra("runs_missed", if (runsMissed == 0) overBall?.missedRuns ?: 0 else runsMissed)
        intent.putExtra("is_brilliant_catch", if (cbBrilliantCatch.isChecked) 1 else 0)
        intent.putExtra("is_brilliant_catch", if (cbBrilliantCatch.isChecked) 1 else 0)
        intent.putExtra("extra_shot_type_id", selectedShotTypeId)
        setResult(Activity.RESULT_OK, this.intent)
        finish()
    }

    // Only results for fielderChangeRequest are handled; a result without "Selected Player" sets
    // the drop-catch id back to 0.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == fielderChangeRequest) {
            val player = data!!.extras?.getParcelable<Player>("Selected Player")
            dropCatchPlayerId = player?.pkPlayerId ?: 0
        }
    }

    // Back returns RESULT_OK with whatever placement has been recorded, whereas home clears the
    // placement first.
    override fun onBackPressed() {
        finishWithResult()
    }

    private fun markRightBatsman() {
        ivGround.isRightBatsman = true
        ivGround.invalidate()
    }

    private fun markLeftBatsman() {
        ivGround.isLeftBatsman = true
        ivGround.invalidate()
    }

    // teamId is copied from the launching intent's extras when there are any, defaulting to 0, so
    // the dialog can filter players.
    private fun showPlayerSelectionDialog(dialogTitle: String, filterType: String) {
        val dialogFragment = DroppedCatchPlayerSelectionDialogFragmentKt.newInstance()
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        val bundle = Bundle()
        bundle.putString("dialog_title", dialogTitle)
        bundle.putString("filterType", filterType)
        intent?.extras?.apply {
            bundle.putInt("teamId", intent?.extras!!.getInt("teamId", 0))
        }
        bundle.putInt("match_id", matchId)
        dialogFragment.arguments = bundle
        dialogFragment.isCancelable = true
        val fm = supportFragmentManager
        dialogFragment.show(fm, "fragment_alert")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_wagon_wheel, menu)
        // The settings action is offered only for a new ball, not when an existing ball is being
        // edited.
        menu.findItem(R.id.action_settings).isVisible = overBall == null
        return super.onPrepareOptionsMenu(menu)
    }

    // Home returns an empty placement. Settings opens the wagon-wheel match settings, using the
    // match held statically by MatchScoreCardActivity.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            wagonAngle = 0.0
            wagonPercentage = 0.0
            finishWithResult()
        } else if (item.itemId == R.id.action_settings) {
            val intent = Intent(this, MatchSettingsActivityKt::class.java)
            intent.putExtra("match_id", MatchScoreCardActivity.match.pkMatchId)
            intent.putExtra("match_overs", MatchScoreCardActivity.match.overs.toInt())
            intent.putExtra("extra_setting_type", "SETTING_WW")
            startActivity(intent)
        }

        return super.onOptionsItemSelected(item)
    }

    // A dropped catch that gave away runs also records those runs as missed by the same player.
    // After any pick the fielder statement is rebuilt from all current values.
    override fun onPlayerSelect(selectionType: String?, player: Player?, runs: Int?) {
        if (selectionType == "dropped_catch") {
            dropCatchPlayerId = player?.pkPlayerId ?: 0;

            if (runs != null && runs > 0) {
                runMissedPlayerId = player?.pkPlayerId ?: 0;
                runsMissed = runs;
            }
        } else if (selectionType == "runs_missed") {
            runMissedPlayerId = player?.pkPlayerId ?: 0;
            runsMissed = runs ?: 0;
        } else if (selectionType == "runs_saved") {
            runSavedPlayerId = player?.pkPlayerId ?: 0;
            runsSaved = runs ?: 0;
        }

        updateFielderStatement()
    }

    // Joins the drop catch, missed runs and saved runs, in that order, with " and " between them;
    // for example, a drop plus two saved runs gives two clauses. When the result is empty the text
    // view is left as it was.
    private fun updateFielderStatement() {
        var fielderStatment = ""

        if (dropCatchPlayerId > 0) {
            fielderStatment = getString(R.string.drop_catch_by, NorviRex.getApp().database.getPlayerName(dropCatchPlayerId))
        }

        if (runsMissed > 0) {
            if (!Utils.isEmptyString(fielderStatment)) {
                fielderStatment += " and " + getString(R.string.run_missed_by, runsMissed.toString(), NorviRex.getApp().database.getPlayerName(runMissedPlayerId))
            } else {
                fielderStatment = getString(R.string.run_missed_by, runsMissed.toString(), NorviRex.getApp().database.getPlayerName(runMissedPlayerId))
            }
        }

        if (runsSaved > 0) {
            if (!Utils.isEmptyString(fielderStatment)) {
                fielderStatment += " and " + getString(R.string.run_saved_by, runsSaved.toString(), NorviRex.getApp().database.getPlayerName(runSavedPlayerId))
            } else {
                fielderStatment = getString(R.string.run_saved_by, runsSaved.toString(), NorviRex.getApp().database.getPlayerName(runSavedPlayerId))
            }
        }

        if (!Utils.isEmptyString(fielderStatment)) {
            tvFielderStatment.visibility = View.VISIBLE;
            tvFielderStatment.text = fielderStatment;
        }
    }

    // The title assignments in onCreate come here, so the action bar title is drawn entirely in
    // the Roboto Slab font span.
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val abs = SpannableString(title);
            abs.setSpan(TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)), 0, abs.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            supportActionBar!!.title = abs
            Utils.findTextViewTitle(abs.toString(), supportActionBar, this)
        } else {
            super.setTitle(title);
        }
    }

    // Waits 200 ms before scrolling so the shot grid can be laid out first, then animates
    // nestedScrollView's scrollY to the view's bottom edge over the given duration.
    private fun scrollToView(view: View, duration: Long) {
        Handler().postDelayed({
            animateScrollToView(view, duration)
        }, 200)
    }

    private fun animateScrollToView(view: View, duration: Long) {
        val animator = ViewPropertyObjectAnimator.animate(nestedScrollView).scrollY(view.bottom).get()

        val animatorSet = AnimatorSet()
        animatorSet.play(animator)
        animatorSet.duration = duration
        animatorSet.start()
    }

    // Replaces any showcase already on screen. Tapping the target hides it; choosing a language
    // applies that guide language and shows the showcase again, so its strings are loaded in the
    // new locale.
    private fun showWicketKeeperShowcase(view: View?) {
        if (view == null) {
            return
        }

        val listener = ShowcaseListener { actionId, clickedView ->
            if (actionId == view.id) {
                showcaseBuilder!!.hide()
            } else if (actionId == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this@WagonWheelActivityKt)
                showcaseBuilder!!.hide()
                if (ivWK != null) {
                    showWicketKeeperShowcase(ivWK)
                }
            }
        }

        if (showcaseBuilder != null) {
            showcaseBuilder?.hide()
        }

        showcaseBuilder = ShowcaseViewBuilder(this, view)
        showcaseBuilder!!.setShowcaseShape(1)
                .setTitle(Utils.getLocaleString(this, R.string.wicket_keeper_title))
                .setDescription(Utils.getLocaleString(this, R.string.wicketKeeper_help))
                .setLanguage(Utils.getLocaleString(this, R.string.guide_language))
                .setHideOnTargetClick(view.id, listener)

        showcaseBuilder?.show()
    }
}
