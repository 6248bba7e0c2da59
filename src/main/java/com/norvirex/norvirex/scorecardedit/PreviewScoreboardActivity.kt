/*
 * Shows a preview before an edited scorecard is published: a list of change titles and details,
 * then a scorecard for each innings stored for the match. The match id and a JSON array of changes
 * arrive as intent extras. Back just closes the screen. Publish closes it with RESULT_OK, so the
 * screen that launched it learns the user confirmed.
 */
package com.norvirex.norvirex.scorecardedit

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.view.Button
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.login.StatesAdapter
import com.norvirex.norvirex.model.StatesModel
import com.norvirex.stpl.R
import org.json.JSONArray

class PreviewScoreboardActivity : BaseActivity() {

    var matchId: Int = 0
    var listChange = ArrayList<StatesModel>()
    lateinit var changeData: JSONArray
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_scoreboard)

        supportActionBar!!.elevation = 0F
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_preview_scorecard)
        // A missing bundle or key gives 0.
        matchId = intent.extras?.getInt("match_id") ?: 0

        changeData = JSONArray(intent.extras?.getString("filter_data_list"))

        // Each array entry becomes one row, and a missing "title" or "detail" key yields an empty
        // string.
        for(i in 0 until changeData.length()){
            val data = StatesModel()
            data.title = changeData.getJSONObject(i).optString("title", "")
            data.value = changeData.getJSONObject(i).optString("detail", "")
            listChange.add(data)
        }

        val changesList = findViewById<RecyclerView>(R.id.recycleChanges)
        changesList.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleChanges).isNestedScrollingEnabled = false
        val adapter =
            StatesAdapter(this, R.layout.raw_post_match_edit_change, listChange)
        findViewById<RecyclerView>(R.id.recycleChanges).adapter = adapter

        // One scorecard fragment is placed for each innings row returned for the match.
        val inning = NorviRex.getApp().database.getScoreDataOfMatchDetail(matchId)
        for (i in 0 until inning.size) {
            showInnings(inning[i].inning)
        }

        findViewById<Button>(R.id.btnBack).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnPublish).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * The Up arrow closes the screen without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a ScorecardFragment with the innings number and match id as arguments and puts it in
     * the container for innings 1 to 4; any other number is dropped. Because replace is used, a
     * repeated innings number shows only the last fragment. commitNowAllowingStateLoss applies the
     * change at once and does not throw if state was already saved.
     */
    fun showInnings(inning: Int) {
        val matchFragment = ScorecardFragment()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val args = Bundle()
        args.putInt("extra_match_innings", inning)
        args.putInt("match_id", matchId)
        matchFragment.arguments = args
        when (inning) {
            1 -> {
                fragmentTransaction.replace(R.id.lay1stInn, matchFragment)
                fragmentTransaction.commitNowAllowingStateLoss()
            }
            2 -> {
                fragmentTransaction.replace(R.id.lay2ndInn, matchFragment)
                fragmentTransaction.commitNowAllowingStateLoss()
            }
            3 -> {
                fragmentTransaction.replace(R.id.lay3rdInn, matchFragment)
                fragmentTransaction.commitNowAllowingStateLoss()
            }
            4 -> {
                fragmentTransaction.replace(R.id.lay4thInn, matchFragment)
                fragmentTransaction.commitNowAllowingStateLoss()
            }
        }
    }
}
