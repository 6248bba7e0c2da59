package com.norvirex.norvirex.scorecardedit

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import com.norvirex.norvirex.insights.FilterDialogFragmentKt
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.model.MatchInning
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.OverCommentaryData
import org.json.JSONArray
import org.json.JSONObject

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, InsightsFilter,
    OnMatchOverClickListner {
    var matchInningsSize = 0
    // Request codes for changing an over's bowler in the 1st, 2nd and 3rd innings
    val ballTypeOne: Int
    val ballTypeTwo: Int
    val ballTypeThree: Int
    /**
     * These lists must be set before the matching setup method runs. Otherwise accessing the
     * lateinit property throws.
     */
    internal lateinit var overData3rdInn: ArrayList<OverCommentaryData>
    internal lateinit var overData2ndInn: ArrayList<OverCommentaryData>
    internal lateinit var overData1stInn: ArrayList<OverCommentaryData>
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    var team1Id = 0
    lateinit var team1: String
    lateinit var team2: String
    /**
     * These three fields are set together by showEditBallDialog and describe the ball currently
     * being edited.
     */
    var editBallPosition = 0
    var editBallParentPosition = 0
    var editBallInnings = 0
    // Title/detail entries describing the edits made to the scorecard
    lateinit var changeData: JSONArray


    fun setupFirstInnings(matchInning: MatchInning) {
        // The adapter is attached only when the innings has overs. The header text and touch
        // listener are set up even when it has none. Each call adds one more touch listener, so
        // this runs once per innings.
        if (overData1stInn.size > 0) {
            adapter1stInn = OverEditScorecardAdapterKt(R.layout.raw_over_edit_scorecard, overData1stInn, this, 1)
            findViewById<RecyclerView>(R.id.recycle1stInn).adapter = adapter1stInn
        }
        // Any team id other than team1Id is shown as team2.
        findViewById<TextView>(R.id.tv1stInnTeamName).text = if (matchInning.teamId == team1Id) team1 else team2
        findViewById<TextView>(R.id.tv1stInnScore).text = matchInning.scoreSummary
        findViewById<TextView>(R.id.tv1stInnOvers).text = matchInning.overSummary

        findViewById<RecyclerView>(R.id.recycle1stInn).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view!!.id) {
                    // Only a tap on the bowler view reacts. A user who is not a scorer may edit
                    // only when matchesBowlerForType accepts the team id of the over's first
                    // bowler. Otherwise only the error bar is shown and nothing opens. A null or
                    // empty bowler list throws here.
                    R.id.tvBowler -> {

                        // check is match editable or not
                        if (!isScorer() && !matchesBowlerForType(overData1stInn[position].bowlers!![0].teamId)) {
                            showBottomErrorBar(this@ScoreboardEditActivityKt, getString(R.string.error_edit_rights))
                        } else {
                            // The "position" extra lets the result be applied to the same over in
                            // overData1stInn. The request code ballTypeOne marks the result as
                            // belonging to the 1st innings.
                            Intent(this@ScoreboardEditActivityKt, ChangesPlayerActivityKt::class.java).apply {
                                putExtra("extra_player", overData1stInn.get(position).bowlers!!.get(0))
                                putExtra("teamId", overData1stInn.get(position).bowlers!!.get(0).teamId)
                                putExtra("match_id", matchId)
                                putExtra("extra_is_bowler_change", true)
                                putExtra("position", position)
                                startActivityForResult(this, ballTypeOne)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Appends one {title, detail} entry to changeData. changeData must be set before the first
     * call, or accessing the lateinit property throws.
     */
    fun addLogEntry(title: String, detail: String) {
        val json = JSONObject()
        json.put("title", title)
        json.put("detail", detail)
        changeData.put(json)
    }


    fun setupSecondInnings(matchInning: MatchInning) {
        if (overData2ndInn.size > 0) {
            adapter2ndInn = OverEditScorecardAdapterKt(R.layout.raw_over_edit_scorecard, overData2ndInn, this, 2)
            findViewById<RecyclerView>(R.id.recycle2ndInn).adapter = adapter2ndInn
        }
        findViewById<TextView>(R.id.tv2ndInnTeamName).text = if (matchInning.teamId == team1Id) team1 else team2
        findViewById<TextView>(R.id.tv2ndInnScore).text = matchInning.scoreSummary
        findViewById<TextView>(R.id.tv2ndInnOvers).text = matchInning.overSummary

        findViewById<RecyclerView>(R.id.recycle2ndInn).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view!!.id) {
                    // Same rule as the 1st innings: a non-scorer is stopped unless the over's
                    // first bowler passes matchesBowlerForType.
                    R.id.tvBowler -> {
                        // check is match editable or not
                        if (!isScorer() && !matchesBowlerForType(overData2ndInn[position].bowlers!![0].teamId)) {
                            showBottomErrorBar(this@ScoreboardEditActivityKt, getString(R.string.error_edit_rights))
                        } else {
                            // The request code ballTypeTwo sends the result back to overData2ndInn
                            // at "position".
                            Intent(this@ScoreboardEditActivityKt, ChangesPlayerActivityKt::class.java).apply {
                                putExtra("extra_player", overData2ndInn.get(position).bowlers!!.get(0))
                                putExtra("teamId", overData2ndInn.get(position).bowlers!!.get(0).teamId)
                                putExtra("match_id", matchId)
                                putExtra("extra_is_bowler_change", true)
                                putExtra("position", position)
                                startActivityForResult(this, ballTypeTwo)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * The ball and its place (ball index, over index, innings) are kept in fields so the option
     * picked in the dialog can find the ball later.
     */
    fun showEditBallDialog(overBall: OverBall, pos: Int, parentPos: Int, parentInn: Int) {
        editBall = overBall
        editBallPosition = pos
        editBallParentPosition = parentPos
        editBallInnings = parentInn
        val filterPlayersData = ArrayList<FilterModel>()

        // The dialog's options are in this order: edit first, delete second.
        filterPlayersData.add(FilterModel(getString(R.string.title_edit_ball), false))
        filterPlayersData.add(FilterModel(getString(R.string.delete_ball), false))
        val filterDialog = FilterDialogFragmentKt.newInstance()
        filterDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        val args = Bundle()
        // An extraTypeId of 1 gets the wide-ball title. Every other value gets the no-ball title.
        args.putString("dialog_title", getString(if (overBall.extraTypeId == 1) R.string.wide_ball else R.string.no_ball))
        args.putString("filterType", "")
        args.putParcelableArrayList("filter_data", filterPlayersData)
        args.putInt("selectedFilter", -1)

        filterDialog.arguments = args
        filterDialog.isCancelable = true
        val fm = this.supportFragmentManager
        filterDialog.show(fm, "fragment_alert")

    }

    fun setupThirdInnings(matchInning: MatchInning, size: Int) {
        if (overData3rdInn.size > 0) {
            adapter3rdInn = OverEditScorecardAdapterKt(R.layout.raw_over_edit_scorecard, overData3rdInn, this, 3)
            findViewById<RecyclerView>(R.id.recycle3rdInn).adapter = adapter3rdInn
        }
        // The third-innings section is revealed only here, so it stays in its layout default state
        // until this runs.
        findViewById<RelativeLayout>(R.id.lay3rdInn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv3rdInnTeamName).text = if (matchInning.teamId == team1Id) team1 else team2
        findViewById<TextView>(R.id.tv3rdInnScore).text = matchInning.scoreSummary
        findViewById<TextView>(R.id.tv3rdInnOvers).text = matchInning.overSummary

        findViewById<RecyclerView>(R.id.recycle3rdInn).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view!!.id) {
                    // Same rule as the other innings: a non-scorer is stopped unless the over's
                    // first bowler passes matchesBowlerForType.
                    R.id.tvBowler -> {
                        // check is match editable or not
                        if (!isScorer() && !matchesBowlerForType(overData3rdInn[position].bowlers!![0].teamId)) {
                            showBottomErrorBar(this@ScoreboardEditActivityKt, getString(R.string.error_edit_rights))
                        } else {
                            // The request code ballTypeThree sends the result back to
                            // overData3rdInn at "position".
                            Intent(this@ScoreboardEditActivityKt, ChangesPlayerActivityKt::class.java).apply {
                                putExtra("extra_player", overData3rdInn.get(position).bowlers!!.get(0))
                                putExtra("teamId", overData3rdInn.get(position).bowlers!!.get(0).teamId)
                                putExtra("match_id", matchId)
                                putExtra("extra_is_bowler_change", true)
                                putExtra("position", position)
                                startActivityForResult(this, ballTypeThree)
                            }
                        }
                    }
                }
            }
        })
    }
}
