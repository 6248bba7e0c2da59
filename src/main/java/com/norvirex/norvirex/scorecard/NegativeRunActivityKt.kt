/*
 * Lets the user take a number of negative runs away from either the batting or the bowling side
 * and returns the choice to the calling screen. Both teams' MatchScore objects and the Match are
 * required intent extras. updateRunChanges redraws a preview of the new total whenever the
 * selected team or the run text changes. OK checks that runs were entered, then
 * showPenaltyConfirmation opens a confirm dialog. Confirming finishes the activity with RESULT_OK
 * and the extras "run", "teamId" and "extra_end_reason".
 */
package com.norvirex.norvirex.scorecard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.filter.FilterAdapter
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.model.Match
import com.norvirex.norvirex.model.MatchScore
import com.norvirex.stpl.R
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_panelty_run.*

import java.util.ArrayList

class NegativeRunActivityKt : MultiLingualBaseActivity() {

    /**
     * Both team scores and the match are set in onCreate from intent extras and are read by every
     * later calculation.
     */
    lateinit var battinTeamDetail: MatchScore
    lateinit var bowlingTeamDetail: MatchScore
    var adapter: FilterAdapter? = null

    var filterModels: ArrayList<FilterModel>? = ArrayList()
    lateinit var match: Match

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panelty_run)
        // The !! here and on the extras below throws if the theme has no action bar or if any of
        // the three parcelables is missing.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.elevation = 0F


        battinTeamDetail = intent.extras?.getParcelable("bat_match_detail")!!
        bowlingTeamDetail = intent.extras?.getParcelable("bowl_match_detail")!!
        match = intent.extras?.getParcelable("match")!!


        title = getString(R.string.title_negative_runs)
        tvTitle.text=getString(R.string.title_negative_run_team)
        tvTitleRuns.text=getString(R.string.how_many_negative_run)
        tvTitleReason.text=getString(R.string.reason_negative_run)
        // The reason field starts with no hint and stays hidden until updateRunChanges first shows
        // it.
        etOther.hint=""

        recyclerViewReasons.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerViewReasons.isNestedScrollingEnabled = false

        // Both branches do the same thing, because updateRunChanges works out the chosen team by
        // itself from rbTeamA.isChecked.
        rgTeams.setOnCheckedChangeListener { group, checkedId -> when {
            R.id.rbTeamA == checkedId -> {

                updateRunChanges()
            }
            R.id.rbTeamB == checkedId -> {

                updateRunChanges()
            }
        } }

        // The side labels are appended as literal text after the team name.
        rbTeamA.text = Utils.getTeamName(match, battinTeamDetail) + "(Batting)"
        rbTeamB.text = Utils.getTeamName(match, bowlingTeamDetail) + "(Bowling)"

        // Only afterTextChanged does any work, so the preview is recomputed after every edit to
        // the run count.
        etRuns.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateRunChanges()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }


            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        btnCancel.setOnClickListener {
            finish()
        }

        btnOk.setOnClickListener {
            // Only an empty run field is caught here. The parse to Int happens later, in
            // showPenaltyConfirmation.
            if (Utils.isEmptyString(etRuns.text.toString())) {
                Utils.hideKeyboard(this, etRuns)
                showBottomErrorBar(this,getString(R.string.error_enter_negative_run))
            }else {
                // When Utils.isEmptyString reports the reason field empty, an empty string is
                // passed as the reason.
                showPenaltyConfirmation(if(Utils.isEmptyString(etOther.text.toString())) "" else etOther.text.toString()
                )
            }
        }

    }


    /**
     * Any state other than team A checked, including neither radio checked, falls to the bowling
     * team. Example: totalRun 150 with "5" entered gives runChanges "145 (150-5)". The team id is
     * captured here and used in the dialog callback.
     */
    private fun showPenaltyConfirmation(reason:String) {
        var teamId = 0
        var teamName = ""
        var runChanges = ""

        if (rbTeamA.isChecked) {
            teamId = battinTeamDetail.fkTeamId
            teamName = Utils.getTeamName(match, battinTeamDetail)
            runChanges = (battinTeamDetail.totalRun - etRuns.text.toString().toInt()).toString() + " (" +
                    battinTeamDetail.totalRun + "-" + etRuns.text + ")"
        } else {
            teamId = bowlingTeamDetail.fkTeamId
            teamName = Utils.getTeamName(match, bowlingTeamDetail)
            runChanges = (bowlingTeamDetail.totalRun - etRuns.text.toString().toInt()).toString() + " (" +
                    bowlingTeamDetail.totalRun + "-" + etRuns.text + ")"
        }

        // Only clicks whose view id is btnAction produce a result. Any other id reaching this
        // listener does nothing.
        var mClickListener = View.OnClickListener { view ->
            when(view.id) {

                R.id.btnAction -> {
                    Utils.hideSoftKeyboard(this)
                    val returnIntent = Intent()
                    // The run field is parsed again when the user confirms, so the returned value
                    // is whatever the field holds at that moment.
                    returnIntent.putExtra("run", etRuns.text.toString().toInt())
                    returnIntent.putExtra("teamId", teamId)
                    returnIntent.putExtra("extra_end_reason", reason)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        }
        // The team name and run text are passed to Utils.getSpanText together with the full
        // message that contains them.
        val list = ArrayList<String>()
        list.add(teamName)
        list.add(runChanges)

        Utils.showAlertNew(this, getString(R.string.update_score), getString(R.string.update_penalty_run_msg, teamName, runChanges),"",false, 3, getString(R.string.yes_i_am_sure), getString(R.string.btn_cancel), mClickListener,false)


        // Refreshes the on-screen preview with the same text the dialog shows.
        tvRunChanges.visibility = View.VISIBLE
        tvRunChanges.text = Utils.getSpanText(this, getString(R.string.update_penalty_run_msg_info, teamName, runChanges), list)
    }

    /**
     * Runs on every team switch and every run edit. It reveals the detail area, then hides the
     * preview when no runs are entered. Otherwise it builds the same "new (old-entered)" text as
     * showPenaltyConfirmation and also shows the reason field.
     */
    private fun updateRunChanges() {
        layDetail.visibility = View.VISIBLE

        if (Utils.isEmptyString(etRuns.text.toString())) {
            tvRunChanges.visibility = View.GONE
        } else {
            var teamName = ""
            var runChanges = ""
            if (rbTeamA.isChecked) {
                teamName = Utils.getTeamName(match, battinTeamDetail)
                runChanges = (battinTeamDetail.totalRun - etRuns.text.toString().toInt()).toString() + " (" +
                        battinTeamDetail.totalRun + "-" + etRuns.text + ")"
            } else {
                teamName = Utils.getTeamName(match, bowlingTeamDetail)
                runChanges = (bowlingTeamDetail.totalRun - etRuns.text.toString().toInt()).toString() + " (" +
                        bowlingTeamDetail.totalRun + "-" + etRuns.text + ")"
            }

            val list = ArrayList<String>()
            list.add(teamName)
            list.add(runChanges)

            etOther.visibility = View.VISIBLE
            tvRunChanges.visibility = View.VISIBLE
            tvRunChanges.text = Utils.getSpanText(this, getString(R.string.update_penalty_run_msg_info, teamName, runChanges), list)
        }
    }


    /**
     * The Up button hides the keyboard and closes the screen without setting a result, then still
     * defers to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                Utils.hideSoftKeyboard(this)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Logger.d("onPause")
    }

    override fun onResume() {
        super.onResume()
        Logger.d("onResume")
    }

}
