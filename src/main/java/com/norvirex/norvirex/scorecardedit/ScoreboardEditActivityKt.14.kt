package com.norvirex.norvirex.scorecardedit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.R
import com.norvirex.norvirex.matches.MatchOfficialSelectionActivity
import com.norvirex.norvirex.model.BallStatistics
import com.norvirex.norvirex.model.MatchInning
import com.norvirex.norvirex.model.OverCommentaryData

import kotlinx.android.synthetic.main.activity_scoreboard_edit.*

import java.util.ArrayList

import org.json.JSONArray

/**
 * Holds one over list per innings (1 to 4); editBallInnings picks which list and adapter an edit
 * works on.
 */
class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner, InsightsFilter {
    
    private lateinit var overData1stInn: ArrayList<OverCommentaryData>
    private lateinit var overData2ndInn: ArrayList<OverCommentaryData>
    private lateinit var overData3rdInn: ArrayList<OverCommentaryData>
    private lateinit var overData4thInn: ArrayList<OverCommentaryData>
    private lateinit var listMatchInning: ArrayList<MatchInning>
    private var team1Id: Int = 0
    private var team2Id: Int = 0
    private var myId: Int = 0
    private var editBallInnings: Int = 0
    private var editBallPosition: Int = 0
    private var editBallParentPosition: Int = 0
    private var matchInnings: Int = 0
    private var selectedInning: Int = 0
    private var matchInning: Int = 0
    internal var matchId: Int = 0
    private lateinit var team1: String
    private lateinit var team2: String
    private lateinit var matchResult: String
    private var matchInningsSize: Int = 0
    private lateinit var changeData: JSONArray
    private var liveMatch: Boolean = false
    private var currentInning: Int = 0
    private var superOver: Int = 0
    var lastBall: BallStatistics? = null
    /**
     * Request code for the official selection screen, so its result can be matched when it
     * returns.
     */
    private val activityResultCode = 12

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scoreboard_edit)
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.edit_scorecard)

        // Any missing extra falls back to 0, an empty string or false, so a bare intent still
        // opens the screen.
        matchId = intent.extras?.getInt("match_id") ?: 0
        matchInning = intent.extras?.getInt("match_inning") ?: 0
        team1 = intent.extras?.getString("team_A") ?: ""
        team2 = intent.extras?.getString("team_B") ?: ""
        team1Id = intent.extras?.getInt("teamId_A") ?: 0
        team2Id = intent.extras?.getInt("teamId_B") ?: 0
        matchResult = intent.extras?.getString("extra_match_result") ?: ""
        liveMatch = intent.extras?.getBoolean("extra_is_live") ?: false
        superOver = intent.extras?.getInt("extra_is_super_over") ?: 0

        recycle1stInn!!.layoutManager = LinearLayoutManager(this@ScoreboardEditActivityKt)
        recycle2ndInn!!.layoutManager = LinearLayoutManager(this@ScoreboardEditActivityKt)
        recycle3rdInn!!.layoutManager = LinearLayoutManager(this@ScoreboardEditActivityKt)
        recycle4thInn!!.layoutManager = LinearLayoutManager(this@ScoreboardEditActivityKt)

        // The four innings lists do not scroll on their own, so touch scrolling is left to the
        // enclosing view.
        recycle1stInn.isNestedScrollingEnabled = false
        recycle2ndInn.isNestedScrollingEnabled = false
        recycle3rdInn.isNestedScrollingEnabled = false
        recycle4thInn.isNestedScrollingEnabled = false

        lay1stInn.setOnClickListener(this)
        ivArrow1st.setOnClickListener(this)
        lay2ndInn.setOnClickListener(this)
        ivArrow2nd.setOnClickListener(this)
        lay3rdInn.setOnClickListener(this)
        ivArrow3rd.setOnClickListener(this)
        lay4thInn.setOnClickListener(this)
        ivArrow4th.setOnClickListener(this)

        layMatchInfo.setOnClickListener(this)
        ivArrowMatchInfo.setOnClickListener(this)
        btnPublish.setOnClickListener(this)

        tvAddOfficials.setOnClickListener(this)
        tvGroundCity.setOnClickListener(this)
        tvBallType.setOnClickListener(this)
        tvRoundGroup.setOnClickListener(this)
        tvCaptains.setOnClickListener(this)
        tvWicketKeepers.setOnClickListener(this)

        tvWinBy.text = matchResult

        myId = NorviRex.getApp().currentUser.userId

        if (!liveMatch) {
            listMatchInning = intent.extras?.getParcelableArrayList("extra_match_innings") ?: arrayListOf()
            // Sorts by inning number so the first entry is the first innings, whatever order the
            // caller passed.
            listMatchInning.sortWith(compareBy { it.inning })

            // A finished match with no innings loads nothing. A live match always loads, using
            // current_inning instead.
            if (listMatchInning.size > 0) {
                matchInningsSize = listMatchInning.size
                loadScoreCard(false)
            }
        } else {
            currentInning = intent.extras?.getInt("current_inning") ?: 0
            btnPublish.text = getString(R.string.update_score)
            // Reads the last recorded ball for this match from the local database, which may be
            // null.
            lastBall = NorviRex.getApp().database.getLastBall(matchId)

            loadScoreCard(false)
        }


        // match officials click
        recyclerviewMatchOfficials.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, pos: Int) {
                startActivityForResult(Intent(this@ScoreboardEditActivityKt, MatchOfficialSelectionActivity::class.java).apply {
                    putExtra("match_id", matchId)
                    putExtra("extra_ground_id", groundId)
                    putExtra("tournament_id", tournamentId)
                }, activityResultCode)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bedge_info, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Only a live match with logged changes returns data: the change log goes back as
                // a JSON string under filter_data_list with RESULT_OK. Otherwise no result is set
                // before finishing.
                if (liveMatch && changeData.length() > 0) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("filter_data_list", changeData.toString())
                    setResult(Activity.RESULT_OK, returnIntent)
                }
                finish()
            }

            R.id.action_info -> {
                PreferenceUtil.getInstance(this, AppConstants.APP_PREF)!!.putBoolean("keyEditScoreHelp", false)
                displayBallHelp()
            }
        }
        // Both handled items still pass through to the base class.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Removes one ball from the chosen innings. editBallParentPosition is the over index and
     * editBallPosition the ball index within that over. An editBallInnings outside 1 to 4 only
     * shows the publish button.
     */
    fun deleteEditedBall() {
        // Publishing becomes available once a ball is deleted.
        btnPublish.visibility = View.VISIBLE
        when (editBallInnings) {
            1 -> {
                val ballData = overData1stInn[editBallParentPosition].balls!![editBallPosition]
                // The log note is the extra type code, followed by "+2" when extraRun is 2, or by
                // nothing when extraRun is 0. It is read before removal while the entry still
                // exists.
                addLogEntry(getString(R.string.ball, ballData.ball), getString(R.string.delete_ball_change_note, ballData.extraTypeCode + if (ballData.extraRun > 0) "+${ballData.extraRun}" else ""))

                // The database delete uses the ball at the same index before removeAt. Reversing
                // the order would shift the list and delete the following ball's record.
                NorviRex.getApp().database.deleteBallStatics(overData1stInn[editBallParentPosition].balls!![editBallPosition].matchBallId)
                overData1stInn[editBallParentPosition].balls!!.removeAt(editBallPosition)
                // A full refresh redraws the over, since one ball has been removed from it.
                adapter1stInn.notifyDataSetChanged()
            }

            2 -> {
                val ballData = overData2ndInn[editBallParentPosition].balls!![editBallPosition]
                addLogEntry(getString(R.string.ball, ballData.ball), getString(R.string.delete_ball_change_note, ballData.extraTypeCode + if (ballData.extraRun > 0) "+${ballData.extraRun}" else ""))

                NorviRex.getApp().database.deleteBallStatics(overData2ndInn[editBallParentPosition].balls!![editBallPosition].matchBallId)
                overData2ndInn[editBallParentPosition].balls!!.removeAt(editBallPosition)
                adapter2ndInn.notifyDataSetChanged()
            }

            3 -> {
                val ballData = overData3rdInn[editBallParentPosition].balls!![editBallPosition]
                addLogEntry(getString(R.string.ball, ballData.ball), getString(R.string.delete_ball_change_note, ballData.extraTypeCode + if (ballData.extraRun > 0) "+${ballData.extraRun}" else ""))

                NorviRex.getApp().database.deleteBallStatics(overData3rdInn[editBallParentPosition].balls!![editBallPosition].matchBallId)
                overData3rdInn[editBallParentPosition].balls!!.removeAt(editBallPosition)
                adapter3rdInn.notifyDataSetChanged()
            }

            4 -> {
                val ballData = overData4thInn[editBallParentPosition].balls!![editBallPosition]
                addLogEntry(getString(R.string.ball, ballData.ball), getString(R.string.delete_ball_change_note, ballData.extraTypeCode + if (ballData.extraRun > 0) "+${ballData.extraRun}" else ""))

                NorviRex.getApp().database.deleteBallStatics(overData4thInn[editBallParentPosition].balls!![editBallPosition].matchBallId)
                overData4thInn[editBallParentPosition].balls!!.removeAt(editBallPosition)
                adapter4thInn.notifyDataSetChanged()
            }
        }
    }
}
