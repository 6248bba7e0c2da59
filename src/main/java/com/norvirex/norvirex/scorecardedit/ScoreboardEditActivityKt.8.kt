package com.norvirex.norvirex.scorecardedit

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.model.MatchOfficials
import com.norvirex.norvirex.model.OverCommentaryData
import com.norvirex.norvirex.model.Player
import com.norvirex.stpl.R
import com.orhanobut.logger.Logger
import org.json.JSONArray

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner, InsightsFilter {

    internal lateinit var adapter1stInn: OverEditScorecardAdapterKt
    internal lateinit var adapter2ndInn: OverEditScorecardAdapterKt
    internal lateinit var adapter3rdInn: OverEditScorecardAdapterKt
    internal lateinit var adapter4thInn: OverEditScorecardAdapterKt
    lateinit var matchResult: String
    private var oldPlayer: Player? = null
    private var newPlayer: Player? = null
    private var showcaseViewBuilder: ShowcaseViewBuilder? = null
    private var liveMatch = false
    private var currentInning = 0
    private var superOver = 0
    private val matchOfficials = ArrayList<MatchOfficials>()
    private var matchOfficialAdapter: MatchOfficialsListAdapter? = null
    internal var ballType: String = ""
    internal var cityId = 0
    private val overLimit = 0
    var bowlerView: View? = null
    var batsmanView: View? = null
    var ballView: View? = null
    private val activityResultCode = 0
    private var overData1stInn = ArrayList<OverCommentaryData>()
    private var overData2ndInn = ArrayList<OverCommentaryData>()
    private var overData3rdInn = ArrayList<OverCommentaryData>()
    private var overData4thInn = ArrayList<OverCommentaryData>()
    var changeData: JSONArray = JSONArray()

    /**
     * Builds a new adapter on each call and attaches it to the officials list view, backed by
     * matchOfficials.
     */
    fun setupMatchOfficials() {
        matchOfficialAdapter = MatchOfficialsListAdapter(
            com.norvirex.norvirex.R.layout.raw_match_official_list,
            matchOfficials,
            this
        )
        findViewById<RecyclerView>(com.norvirex.norvirex.R.id.recyclerviewMatchOfficials).adapter =
            matchOfficialAdapter
    }

    /**
     * show dialog
     */
    fun showBatsmanChangeDialog(inningId: Int, data: Intent?) {
        // data must be non-null here. Both players are kept in fields, so the ball updates after
        // confirmation use whichever pair this dialog loaded last.
        newPlayer = data!!.extras?.getParcelable("Selected Player")
        oldPlayer = data.extras?.getParcelable("extra_old_player")
        val batsmanDialog = AlertDialog.Builder(this, com.norvirex.norvirex.R.style.CustomAlertDialogStyle)
        val inflater = this.layoutInflater
        val view = inflater.inflate(com.norvirex.norvirex.R.layout.raw_dialog_strike_change, null)
        batsmanDialog.setView(view)
        val dialog = batsmanDialog.create()
        // Back and outside taps do not close the dialog, so it ends only through one of the two
        // buttons.
        dialog.setCancelable(false)
        val cv = view.findViewById<CardView>(com.norvirex.norvirex.R.id.card)
        val params = cv.layoutParams
        (params as FrameLayout.LayoutParams).setMargins(0, 0, 0, 0)

        val ivArrow = view.findViewById<ImageView>(R.id.ivArrow)
        val ivArrowBack = view.findViewById<ImageView>(com.norvirex.norvirex.R.id.ivArrowBack)
        ivArrow.visibility = View.VISIBLE
        ivArrowBack.visibility = View.VISIBLE

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = view.findViewById<TextView>(R.id.tvDesc)

        tvTitle.text = "${getString(com.norvirex.norvirex.R.string.title_change_batsman)}?"
        // Holds the names to highlight inside the description. A missing name is skipped, so the
        // list may hold zero, one or two entries.
        val spanString = ArrayList<String>()
        oldPlayer?.name?.let { spanString.add(it) }
        newPlayer?.name?.let { spanString.add(it) }

        tvDesc.text = Utils.getSpanText(
            this, getString(
                com.norvirex.norvirex.R.string.msg_change_batsman,
                oldPlayer?.name, newPlayer?.name
            ), spanString
        )

        tvDesc.visibility = View.VISIBLE

        val viewBatsman1 = view.findViewById<View>(R.id.viewBatsman1)
        val viewBatsman2 = view.findViewById<View>(R.id.viewBatsman2)

        val iv1 = viewBatsman1.findViewById<ImageView>(R.id.imgPlayer)
        val iv2 = viewBatsman2.findViewById<ImageView>(R.id.imgPlayer)
        val tvName1 = viewBatsman1.findViewById<TextView>(R.id.tvPlayerName)
        val tvName2 = viewBatsman2.findViewById<TextView>(R.id.tvPlayerName)
        tvName1.text = oldPlayer?.name
        Utils.setImageFromUrl(
            this,
            oldPlayer?.photo,
            iv1,
            false,
            false,
            -1,
            false,
            null,
            "m",
            "user_profile/"
        )
        Utils.setImageFromUrl(
            this,
            newPlayer?.photo,
            iv2,
            false,
            false,
            -1,
            false,
            null,
            "m",
            "user_profile/"
        )
        tvName2.text = newPlayer?.name

        val btnNegative = view.findViewById<Button>(R.id.btnNegative)
        btnNegative.setOnClickListener {
            onDismissDialogClick(dialog, it)
        }

        val btnPositive = view.findViewById<Button>(R.id.btnPositive)
        btnPositive.text = getString(com.norvirex.norvirex.R.string.yes_confirm)
        btnPositive.setOnClickListener {
            // The same intent and inning are passed on, so confirming applies the change the
            // dialog described.
            onEditBallConfirmClick(dialog, this@ScoreboardEditActivityKt, inningId, data, it)
        }

        dialog.show()
    }

    /**
     * For inning 1–4, gives every ball of the over at previousOverIdx the bowler held in
     * newPlayer, flags it as edited and saves each ball in turn. Any other inning value changes
     * nothing. previousOverIdx must be a valid index into that inning's over list, and the over's
     * balls must be non-null.
     */
    fun updateBallsBowler(inning: Int, previousOverIdx: Int) {
        when (inning) {
            1 -> {
                for (idx in 0 until overData1stInn[previousOverIdx].balls!!.size) {
                    overData1stInn[previousOverIdx].balls!![idx].bowlerPlayerID = newPlayer?.pkPlayerId!!
                    overData1stInn[previousOverIdx].balls!![idx].isEdit = true
                    NorviRex.getApp().database.updateBallAfterChanges(overData1stInn[previousOverIdx].balls!![idx])
                }
            }

            2 -> {
                for (idx in 0 until overData2ndInn[previousOverIdx].balls!!.size) {
                    // When no new player was read from the dialog's intent, the ball's bowler id
                    // is written as 0.
                    overData2ndInn[previousOverIdx].balls!![idx].bowlerPlayerID = newPlayer?.pkPlayerId ?: 0
                    overData2ndInn[previousOverIdx].balls!![idx].isEdit = true
                    NorviRex.getApp().database.updateBallAfterChanges(overData2ndInn[previousOverIdx].balls!![idx])
                }
            }

            3 -> {
                for (idx in 0 until overData3rdInn[previousOverIdx].balls!!.size) {
                    overData3rdInn[previousOverIdx].balls!![idx].bowlerPlayerID = newPlayer?.pkPlayerId ?: 0
                    overData3rdInn[previousOverIdx].balls!![idx].isEdit = true
                    NorviRex.getApp().database.updateBallAfterChanges(overData3rdInn[previousOverIdx].balls!![idx])
                }
            }

            4 -> {
                for (idx in 0 until overData4thInn[previousOverIdx].balls!!.size) {
                    overData4thInn[previousOverIdx].balls!![idx].bowlerPlayerID = newPlayer?.pkPlayerId ?: 0
                    overData4thInn[previousOverIdx].balls!![idx].isEdit = true
                    NorviRex.getApp().database.updateBallAfterChanges(overData4thInn[previousOverIdx].balls!![idx])
                }
            }
        }
    }

    /**
     * show showcase view for edit ball guide
     * @param anchorView view the guide points at
     */
    fun showEditBallGuide(anchorView: View?) {
        // With no anchor there is nothing to point at, so the guide is skipped and only a log line
        // is written.
        if (anchorView == null) {
            Logger.d("view null")
            return
        }

        // Any guide that is still showing is hidden before a new one is built, so only one overlay
        // is visible at a time.
        if (showcaseViewBuilder != null)
            showcaseViewBuilder!!.hide()
        val listenerCricketPro =
            ShowcaseListener { id, clickedView ->
                onBallsShowcaseClick(this@ScoreboardEditActivityKt, anchorView, id, clickedView)
            }

        showcaseViewBuilder = ShowcaseViewBuilder(this, anchorView)
        // Tapping the anchor, or the language label, sends the click to onBallsShowcaseClick with
        // the same anchor. A tap on the anchor also hides the guide. The highlight is drawn 4dp
        // outside the anchor.
        showcaseViewBuilder!!
            .setShowcaseShape(0)
            .setTitle(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.title_edit_ball))
            .setDescription(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.edit_ball_detail))
            .setLanguage(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.guide_language))
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
            .setHideOnTargetClick(anchorView.id, listenerCricketPro)
            .addClickListenerOnView(com.norvirex.norvirex.R.id.tvShowCaseLanguage, listenerCricketPro)
        showcaseViewBuilder!!.show()
    }

}
