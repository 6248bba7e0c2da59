package com.norvirex.norvirex.scorecardedit

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.RadioButton
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.model.BallStatistics
import com.norvirex.norvirex.model.MatchOfficials
import com.norvirex.norvirex.model.Player
import com.norvirex.stpl.R
import com.orhanobut.logger.Logger

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner, InsightsFilter {

    @JvmField
    var myId: Int = 0
    @JvmField
    var matchId: Int = 0
    @JvmField
    var team1Id: Int = 0
    lateinit var team1: String
    lateinit var team2: String
    @JvmField
    var matchInning: Int = 0
    @JvmField
    var superOver: Int = 0
    @JvmField
    var teamAId: Int = 0
    @JvmField
    var teamACaptainId: Int = 0
    @JvmField
    var teamBId: Int = 0
    @JvmField
    var teamBCaptainId: Int = 0
    @JvmField
    val matchOfficials = java.util.ArrayList<MatchOfficials>()
    @JvmField
    var showcaseViewBuilder: ShowcaseViewBuilder? = null
    lateinit var matchResult: String
    @JvmField
    var tempBall: BallStatistics? = null
    @JvmField
    var editBallParentPosition: Int = 0
    @JvmField
    var oldPlayer: Player? = null
    @JvmField
    var newPlayer: Player? = null
    @JvmField
    var matchOfficialAdapter: MatchOfficialsListAdapter? = null

    @JvmField
    var isLiveMatch: Boolean = false

    @JvmField
    var isScorer: Boolean = false

    /**
     * Both players come from the intent extras ("Selected Player" and "extra_old_player"). A null
     * intent throws here, before any dialog is built. Either player may be absent, which leaves
     * its name and photo empty.
     */
    fun showChangeBowlerConfirmDialog(position: Int, intent: Intent?) {
        newPlayer = intent!!.extras?.getParcelable("Selected Player")
        oldPlayer = intent.extras?.getParcelable("extra_old_player")
        intent.extras?.getInt("position")
        val alertDialog: AlertDialog
        val builder = AlertDialog.Builder(this, com.norvirex.norvirex.R.style.CustomAlertDialogStyle)
        val inflater = this.layoutInflater
        var dialogView = inflater.inflate(com.norvirex.norvirex.R.layout.raw_dialog_strike_change, null)
        builder.setView(dialogView)
        alertDialog = builder.create()
        // The dialog can't be dismissed by back or an outside tap, so it closes only through its
        // buttons.
        alertDialog.setCancelable(false)
        val cv = dialogView.findViewById(com.norvirex.norvirex.R.id.card) as CardView
        // The cast assumes the card's parent in the inflated layout is a FrameLayout. Any other
        // parent throws ClassCastException. Zeroing the margins lets the card fill the dialog
        // window.
        val lp: FrameLayout.LayoutParams = cv.layoutParams as FrameLayout.LayoutParams
        lp.setMargins(0, 0, 0, 0)
        val ivArrow = dialogView.findViewById(R.id.ivArrow) as ImageView
        ivArrow.visibility = View.VISIBLE
        val tvTitle = dialogView.findViewById(R.id.tvTitle) as TextView
        val tvDesc = dialogView.findViewById(R.id.tvDesc) as TextView
        val tvOldPlayer = dialogView.findViewById(com.norvirex.norvirex.R.id.tvOldPlayer) as TextView
        val tvNewPlayer = dialogView.findViewById(com.norvirex.norvirex.R.id.tvNewPlayer) as TextView
        val layHeroTag = dialogView.findViewById(com.norvirex.norvirex.R.id.layHeroTag) as LinearLayout
        var rgOverOptions = dialogView.findViewById(com.norvirex.norvirex.R.id.rgOverOptions) as RadioGroup
        val rbThisOver = dialogView.findViewById(com.norvirex.norvirex.R.id.rbThisOver) as RadioButton
        val rbAllOver = dialogView.findViewById(com.norvirex.norvirex.R.id.rbAllOver) as RadioButton
        layHeroTag.visibility = View.VISIBLE
        rgOverOptions.visibility = View.VISIBLE
        tvOldPlayer.text = getString(com.norvirex.norvirex.R.string.current_bowler)
        tvNewPlayer.text = getString(com.norvirex.norvirex.R.string.new_bowler)
        tvTitle.text = getString(com.norvirex.norvirex.R.string.title_change_bowler) + "?"
        // These are the two names that getSpanText styles inside the message. A missing name is
        // added as an empty string so that the list always holds two entries, old first.
        val list = ArrayList<String>()
        list.add(oldPlayer?.name ?: "")
        list.add(newPlayer?.name ?: "")
        tvDesc.text = Utils.getSpanText(
            this,
            getString(com.norvirex.norvirex.R.string.msg_replace_bowler, oldPlayer?.name, newPlayer?.name),
            list
        )
        tvDesc.visibility = View.VISIBLE

        // The layout is shared with the strike-change dialog, so the batsman slots hold the
        // bowlers here. Slot 1 shows the current bowler and slot 2 the new one.
        val viewBatsman1 = dialogView.findViewById<View>(R.id.viewBatsman1)
        val viewBatsman2 = dialogView.findViewById<View>(R.id.viewBatsman2)
        val imgBatsman1 = viewBatsman1.findViewById<ImageView>(R.id.imgPlayer)
        val imgBatsman2 = viewBatsman2.findViewById<ImageView>(R.id.imgPlayer)
        val tvBatsmanName1 = viewBatsman1.findViewById<TextView>(R.id.tvPlayerName)
        val tvBatsmanName2 = viewBatsman2.findViewById<TextView>(R.id.tvPlayerName)

        tvBatsmanName1.text = oldPlayer?.name
        Utils.setImageFromUrl(
            this,
            oldPlayer?.photo,
            imgBatsman1,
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
            imgBatsman2,
            false,
            false,
            -1,
            false,
            null,
            "m",
            "user_profile/"
        )
        tvBatsmanName2.text = newPlayer?.name

        val btnNo = dialogView.findViewById<Button>(R.id.btnNegative)
        btnNo.setOnClickListener { onCancelDialogClick(alertDialog, it) }

        val btnYes = dialogView.findViewById<Button>(R.id.btnPositive)
        btnYes.text = getString(com.norvirex.norvirex.R.string.yes_confirm)
        // The radio button is passed itself rather than its checked state. The handler then reads
        // the "this over" choice at the moment of confirming, not when the dialog opened.
        btnYes.setOnClickListener {
            onEditOverConfirmClick(
                alertDialog,
                this,
                position,
                intent,
                rbThisOver,
                it
            )
        }
        alertDialog.show()
    }

    // --- Guide / Showcase: Change Batsman ---
    /**
     * Shows the showcase-style guide for the change-batsman action.
     *
     * @param view The view to spotlight on the screen. When null, the guide
     *   tour is skipped.
     */
    fun showBatsmanChangeShowcase(view: View?) {
        // With no target view the method returns early, so any guide already on screen stays as it
        // is.
        if (view == null) {
            Logger.d("view null")
            return
        }
        // The old guide must be hidden before the field is overwritten. Otherwise its overlay
        // stays up with nothing left to hide it.
        showcaseViewBuilder?.hide()

        // One listener handles both a tap on the highlighted view and a tap on the language label.
        // The handler tells them apart by position and target view.
        val onShowcaseClick = ShowcaseListener { position, targetView ->
            onBatsmanShowcaseClick(this, view, position, targetView)
        }

        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder!!.setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.title_change_batsman))
            .setDescription(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.change_batsman_detail))
            .setLanguage(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.guide_language))
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
            .setHideOnTargetClick(view.getId(), onShowcaseClick)
            .addClickListenerOnView(com.norvirex.norvirex.R.id.tvShowCaseLanguage, onShowcaseClick)
        showcaseViewBuilder!!.show()
    }


    /**
     * This and the next two overrides only expose fields assigned elsewhere. They have no side
     * effects.
     */
    override fun isLiveMatch(): Boolean {
        return isLiveMatch
    }

    override fun isScorer(): Boolean {
        return isScorer
    }

    override fun isSuperOver(): Int {
        return superOver
    }

    // --- Guide / Showcase: Change Bowler ---
    /**
     * Shows the showcase-style guide for the change-bowler action.
     *
     * @param view The view to spotlight on the screen. When null, the guide
     *   tour is skipped.
     */
    fun showBowlerChangeShowcase(view: View?) {
        if (view == null) {
            Logger.d("view null")
            return
        }
        showcaseViewBuilder?.hide()

        // Same flow as the batsman guide, but a click routes to the bowler handler.
        val onShowcaseClick = ShowcaseListener { position, targetView ->
            onBowlerShowcaseClick(this, view, position, targetView)
        }

        showcaseViewBuilder = ShowcaseViewBuilder(this, view)
        showcaseViewBuilder!!.setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.title_change_bowler))
            .setDescription(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.change_bowler_detail))
            .setLanguage(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.guide_language))
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
            .setHideOnTargetClick(view.getId(), onShowcaseClick)
            .addClickListenerOnView(com.norvirex.norvirex.R.id.tvShowCaseLanguage, onShowcaseClick)
        showcaseViewBuilder!!.show()
    }

    /**
     * Whether the given id is teamBId while team1Id equals teamACaptainId,
     * or teamAId while team1Id equals teamBCaptainId.
     */
    fun matchesBatsmanForType(batsmanId: Int?): Boolean {
        // The result is true when the id is the team opposite the captain-matched side. Example:
        // with team1Id = 5, teamACaptainId = 5 and teamBId = 9, an id of 9 gives true and teamAId
        // gives false. A null id never matches.
        return (team1Id == teamACaptainId && teamBId == batsmanId)
                || (team1Id == teamBCaptainId && teamAId == batsmanId)
    }

    /**
     * Whether the given id is teamAId while team1Id equals teamACaptainId,
     * or teamBId while team1Id equals teamBCaptainId.
     */
    fun matchesBowlerForType(bowlerId: Int?): Boolean {
        // This is the mirror of matchesBatsmanForType under the same condition, but it picks the
        // captain-matched side's own team. With team1Id = 5, teamACaptainId = 5 and teamAId = 3,
        // an id of 3 gives true. Unless teamAId equals teamBId, one id can't satisfy both checks.
        return (team1Id == teamACaptainId && teamAId == bowlerId)
                || (team1Id == teamBCaptainId && teamBId == bowlerId)
    }

    // --- Guide / Showcase: Edit Match Info ---
    /**
     * Shows the showcase-style guide for the edit match info section.
     *
     * @param matchInfoView The view to spotlight on the screen. When null, the
     *   guide tour is skipped.
     */
    fun showMatchInfoShowcase(matchInfoView: View?) {
        if (matchInfoView == null) {
            Logger.d("view null")
            return
        }
        showcaseViewBuilder?.hide()

        // Same flow as the batsman guide, targeting the match-info header.
        val onShowcaseClick = ShowcaseListener { position, targetView ->
            onMatchInfoShowcaseClick(this, matchInfoView, position, targetView)
        }

        showcaseViewBuilder = ShowcaseViewBuilder(this, matchInfoView)
        showcaseViewBuilder!!.setShowcaseShape(1)
            .setTitle(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.title_change_match_info))
            .setDescription(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.change_match_info_detail))
            .setLanguage(Utils.getLocaleString(this, com.norvirex.norvirex.R.string.guide_language))
            .setShowcaseMargin(Utils.convertDp2Pixels(this, 4))
            .setHideOnTargetClick(matchInfoView.getId(), onShowcaseClick)
            .addClickListenerOnView(com.norvirex.norvirex.R.id.tvShowCaseLanguage, onShowcaseClick)
        showcaseViewBuilder!!.show()
    }

    /**
     * The panel is collapsed first. The arrow then animates from 180 back to 0, and last the
     * header is restyled for inningsId.
     */
    fun hideAndResetPanel(panel: View, inningsId: Int, arrow: ImageView) {
        panel.visibility = View.GONE
        animateRotation(200, 180, 0, arrow)
        styleInningsHeader(inningsId)
    }

    /**
     * Highlights the selected tab header with a dark background and white text.
     */
    fun highlightInningsTab(inningsIndex: Int) {
        // Index 0 is the match-info header and 1 to 4 are the innings headers. Any other value
        // changes nothing. Only the chosen header is darkened, so callers must reset the others
        // themselves.
        when (inningsIndex) {
            0 -> {
                findViewById<TextView>(com.norvirex.norvirex.R.id.tvMatchInfoTitle).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<RelativeLayout>(com.norvirex.norvirex.R.id.layMatchInfo).setBackgroundResource(com.norvirex.norvirex.R.color.dark_gray)
            }
            1 -> {
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv1stInnTeamName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv1stInnOvers).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv1stInnScore).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv1stInnName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<RelativeLayout>(com.norvirex.norvirex.R.id.lay1stInn).setBackgroundResource(com.norvirex.norvirex.R.color.dark_gray)
            }
            2 -> {
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv2ndInnTeamName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv2ndInnOvers).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv2ndInnScore).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv2ndInnName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<RelativeLayout>(com.norvirex.norvirex.R.id.lay2ndInn).setBackgroundResource(com.norvirex.norvirex.R.color.dark_gray)
            }
            3 -> {
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv3rdInnTeamName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv3rdInnOvers).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv3rdInnScore).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv3rdInnName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<RelativeLayout>(com.norvirex.norvirex.R.id.lay3rdInn).setBackgroundResource(com.norvirex.norvirex.R.color.dark_gray)
            }
            4 -> {
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv4thInnTeamName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv4thInnOvers).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv4thInnScore).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<TextView>(com.norvirex.norvirex.R.id.tv4thInnName).setTextColor(ContextCompat.getColor(this, com.norvirex.norvirex.R.color.white))
                findViewById<RelativeLayout>(com.norvirex.norvirex.R.id.lay4thInn).setBackgroundResource(com.norvirex.norvirex.R.color.dark_gray)
            }
        }
    }

}
