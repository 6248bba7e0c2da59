/*
 * Plays a player's highlight clips for one match. On create it reads the player, match and filter
 * extras from the launching Intent, sets up the video view and buttons, then requests the clip
 * list. The API reply is parsed into highlightVideos, which fills the list adapter and starts
 * playback at position. The shared position field ties together the list selection, the
 * auto-advance after each clip, and the download, share and scorecard buttons. A clip plays only
 * when the screen was launched from watch or the user is neither a guest nor non-pro; otherwise a
 * locked thumbnail is shown that opens the GoPro bottom sheet.
 */
package com.norvirex.norvirex

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import butterknife.ButterKnife
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.DownloadVideo
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.GoProBottomSheetFragmentKt
import com.norvirex.norvirex.login.PlayerHighlightVideoAdapterKt
import com.norvirex.norvirex.model.PlayerHighlight
import com.norvirex.norvirex.scorecard.ScoreBoardActivity
import com.norvirex.norvirex.shots.widget.component.FullScreenVodControlView
import com.norvirex.norvirex.shots.widget.component.PrepareView
import com.norvirex.norvirex.shots.widget.controller.StandardVideoController
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import java.io.File
import kotlinx.android.synthetic.main.activity_player_highlight_videos.*
import org.json.JSONException
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoViewManager

class PlayerHighlightVideosActivity : ScreenCaptureActivity() {
    /**
     * Read from Intent extras in onCreate; both are force-unwrapped when the highlight request is
     * built, so fetchHighlightVideos needs them set.
     */
    private var playerId: Int? = null
    private var matchId: Int? = null

    /**
     * When true, clips play regardless of isLocked, the download button is hidden, and back and
     * share use watch-specific links.
     */
    private var fromWatch: Boolean = false

    var pDialog: Dialog? = null
    var video: File? = null
    private var shareMessage: String? = null

    private var adapter: PlayerHighlightVideoAdapterKt? = null
    /**
     * Index into highlightVideos of the current clip; every button handler and the auto-advance
     * read it, so it must be within the list bounds before it is used to index.
     */
    var position: Int = 0

    var download: DownloadVideo? = null
    var mController: StandardVideoController? = null
    /**
     * The PrepareView added by the previous startPlay, kept so it can be removed before a new one
     * is attached.
     */
    private var lastPrepareView: PrepareView? = null
    private var source: String? = ""
    /**
     * Highlight filter sent with the API request; it defaults to all when the extra is absent.
     */
    private var type: String? = "all"
    var highlightVideos = arrayListOf<PlayerHighlight>()

    /**
     * Shows the downloaded file path in a success bar for a message whose what is 0, and only if
     * download has been set; other messages are ignored.
     */
    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (msg.what == 0) {
                if (download != null) {
                    com.orhanobut.logger.Logger.d("File lenth " + File(download!!.fileOutPath).length())
                    com.orhanobut.logger.Logger.e("download----   " + download!!.fileOutPath)

                    showBottomSuccessBar(this@PlayerHighlightVideosActivity, getString(R.string.downloaded_at), download!!.fileOutPath)
                }
            }
        }
    }

    private fun setupAdapter() {
        // Selection is applied before the adapter is attached, so the highlighted row matches
        // position from the start.
        adapter = PlayerHighlightVideoAdapterKt(this, R.layout.raw_over_commentary_ball, highlightVideos)
        adapter!!.selectedPosition = position
        adapter!!.notifyDataSetChanged()
        recyclerviewBallVideos.adapter = adapter
        recyclerviewBallVideos.scrollToPosition(position)
        // A click updates the shared position, redraws the selection and plays that clip; the
        // listener's position parameter shadows the field, hence the qualified names.
        recyclerviewBallVideos.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                this@PlayerHighlightVideosActivity.position = position
                if (this@PlayerHighlightVideosActivity.adapter != null) {
                    this@PlayerHighlightVideosActivity.adapter!!.selectedPosition = this@PlayerHighlightVideosActivity.position
                    this@PlayerHighlightVideosActivity.adapter!!.notifyDataSetChanged()
                }

                startPlay(this@PlayerHighlightVideosActivity.position)
            }
        })
    }

    private fun initAdapterAndPlay() {
        // The adapter is built first, so the selection that startPlay writes lands on the new
        // adapter.
        setupAdapter()

        startPlay(position)
    }

    /*
    * format over 4.0 to 3.6 and 5.0 to 4.6
    */
    private fun formatOverBall(ball: String): String {
        // For 4.0 the split gives 4 and 0, the second part is 0, so the result is 3.6; 4.3, or a
        // value without a dot, comes back unchanged.
        val overAndBall = ball.split(".")
        return if (overAndBall.size > 1 && overAndBall[1].equals("0", true)) { // over 4.0
            (overAndBall[0].toInt() - 1).toString() + ".6"
        } else { // over 4.1 or more than
            ball
        }
    }


    private fun fetchHighlightVideos() {
        Logger.d("getPlayerHighlightVideos")

        // Force-unwraps playerId and matchId; onCreate only calls this when playerId is non-null.
        val apiCall = NorviRex.apiClient.getPlayerHighlightVideos(
            Utils.udid(this), NorviRex.getApp().getAccessToken(),
            playerId!!, matchId!!, type
        )
        ApiCallManager.enqueue("get_player_highlight", apiCall, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                // An API error is shown as a bottom error bar and leaves the current list
                // untouched.
                if (error != null) {
                    Logger.d("get_player_highlight " + error)
                    showBottomErrorBar(this@PlayerHighlightVideosActivity, error.message)
                    return
                }
                try {
                    val data = baseResponse!!.jsonArray
                    Logger.d("get_player_highlight ${data}")
                    // The list is cleared only when the reply holds at least one item, so an empty
                    // reply keeps any clips already loaded.
                    if (data != null && data.length() > 0) {
                        highlightVideos.clear()

                        val gson = Gson()
                        // Each array element is turned back into a JSON string and mapped onto
                        // PlayerHighlight by Gson.
                        for (i in 0 until data.length()) {
                            highlightVideos.add(
                                gson.fromJson(
                                    data.getJSONObject(i).toString(),
                                    PlayerHighlight::class.java
                                )
                            )
                        }

                        Logger.d("ballList size ${highlightVideos.size}")

                        // Reveals the bottom panel and starts playback from the current position,
                        // which is 0 on first load.
                        if (highlightVideos.size > 0) {
                            layBottom.visibility = View.VISIBLE
                            initAdapterAndPlay()
                        }
                    } else {
                        emptyViewVisibility(true, "")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun buildHighlightTitle(highlight: PlayerHighlight): String {
        // matchDate is reformatted from a timestamp pattern to day-month-year and appended after
        // the summary and the opponent.
        return "${highlight.summary} vs ${highlight.opponentTeam} " +
                "${
                    Utils.changeDateformate(
                        highlight.matchDate,
                        "yyyy-MM-dd'T'HH:mm:ss",
                        "dd-MM-yyyy"
                    )
                }"
    }

    private fun hideActionBar() {
        supportActionBar?.hide()
    }

    private fun setupVideoView() {
        // Looping is off, so each clip reaches its end state, which drives the auto-advance below.
        mVideoView.setLooping(false)
        mVideoView.setScreenScaleType(5)

        mController = StandardVideoController(this)
        mController!!.setEnableOrientation(false)
        val completeView = FullScreenVodControlView(this)
        mController!!.addControlComponent(completeView)
        mVideoView.setVideoController(mController)

        mVideoView.addOnStateChangeListener(object : BaseVideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                Logger.d("onPlayStateChanged $playState")
                when (playState) {
                    0 -> {
                        // In play state 0 the video view is detached from its parent.
                        Utils.removeViewFormParent(mVideoView)
                    }
                    5 -> {
                        // play the next highlight, or go back to portrait after the last one
                        if (position < highlightVideos.size - 1) {
                            position++
                            adapter!!.selectedPosition = position
                            adapter!!.notifyDataSetChanged()
                            startPlay(position)
                        } else {
                            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            }
                        }
                    }
                }
            }

            override fun onPlayerStateChanged(playerState: Int) {
                Logger.d("onPlayerStateChanged $playerState")
                when (playerState) {
                    // Player states 11 and 10 both change the scale type from the initial 5 to 1.
                    11 -> {
                        Logger.d("enter full screen")
                        mVideoView.setScreenScaleType(1)
                    }

                    10 -> {
                        mVideoView.setScreenScaleType(1)
                        Logger.d("enter normal screen")
                    }
                }
            }
        })
    }

    fun initWidgetControl() {
        // When launched from watch, downloading is not offered.
        if (fromWatch) {
            ivDownloadVideo.visibility = View.GONE
        }

        ivBack.setOnClickListener { onBackPressed() }

        ivFullScreen.setOnClickListener {
            Logger.d("requestedOrientation $requestedOrientation")
            // Toggles between portrait and landscape; any value other than portrait switches to
            // portrait.
            requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        ivDownloadVideo.setOnClickListener {
            // Returns early until highlightVideos holds an entry at position; a missing videoUrl
            // throws here.
            if (position >= highlightVideos.size) return@setOnClickListener
            val videoPath: String = highlightVideos[position].videoUrl!!
            Utils.downloadVideo(this, videoPath)
            showBottomSuccessBar(this, getString(R.string.downloading_title))

            // Analytics failures are caught so they cannot interrupt the download flow; the
            // download has already started before logging.
            try {
                FirebaseHelper.getInstance(this)
                    .logEvent("highlights_download", "userid", playerId.toString(), "matchid", matchId.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        ivShare.setOnClickListener {
            // Sharing needs at least one clip, since shareHighlight indexes by position.
            if (highlightVideos.size > 0) {
                shareHighlight()
            }
        }

        ivScoreCard.setOnClickListener {
            // This guard keeps the index in range until the list has loaded.
            if (position >= highlightVideos.size) return@setOnClickListener
            val intent = Intent(this@PlayerHighlightVideosActivity, ScoreBoardActivity::class.java)
            intent.putExtra("showHeroes", true)
            intent.putExtra("fromMatch", true)
            intent.putExtra("match_id", highlightVideos[position].matchId)
            intent.putExtra("extra_from_notification", true)
            startActivity(intent)
            Utils.activityChangeAnimationSlide(this, true)
        }

        ivMuteUnMute.setOnClickListener {
            // toggle mute
            mVideoView.setMute(!mVideoView.isMute())
            // The icon is chosen from the state after toggling, so it matches the current mute
            // setting.
            ivMuteUnMute.setImageResource(
                if (mVideoView.isMute()) {
                    R.drawable.ic_mute_icon
                } else {
                    R.drawable.ic_unmute_icon
                }
            )
        }

        viewThumb.setOnClickListener {
            // The thumbnail is made visible only in the locked path of startPlay; tapping it opens
            // the GoPro sheet.
            showGoProSheet()
        }
    }

    private fun isLocked(): Boolean {
        // True for guests and for signed-in users whose isPro is 0; startPlay combines it with
        // fromWatch to decide whether a clip plays.
        return NorviRex.getApp().isGuestUser || (!NorviRex.getApp().isGuestUser &&
                NorviRex.getApp().currentUser.isPro == 0)
    }

    override fun onBackPressed() {
        // Returns a result URI chosen by fromWatch, with matchId in the non-watch case, then
        // finishes instead of using the default back behaviour.
        val data = Intent()
        if (fromWatch) {
            data.data = Uri.parse("https://sportsapp.example/watch/highlight")
        } else {
            data.data = Uri.parse("http://sportsapp.example/scorecard/$matchId")
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        // The commentary panel is hidden in landscape and shown again in portrait; other
        // orientations leave it as it is.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewCommentary.visibility = View.GONE
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewCommentary.visibility = View.VISIBLE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_highlight_videos)
        ButterKnife.bind(this)

        hideActionBar()

        // Bundle.getInt returns 0 for a missing key, so these are null only when the Intent has no
        // extras at all.
        playerId = intent.extras?.getInt("playerId")
        matchId = intent.extras?.getInt("match_id")
        fromWatch = intent.extras?.getBoolean("extra_from_watch", false) ?: false
        source = intent.extras?.getString("extra_from_scource", "") ?: ""
        type = intent.extras?.getString("extra_tyep", "all") ?: "all"

        // The video view and controls are set up before fetching, since the reply handler starts
        // playback on them.
        setupVideoView()
        initWidgetControl()

        if (playerId != null) {
            fetchHighlightVideos()
        }
    }

    override fun onDestroy() {
        // Releases the player and removes the list tag that startPlay registers.
        mVideoView.release()
        VideoViewManager.instance().remove("list")
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // A playing clip is only paused so it can resume; otherwise the player is released.
        if (mVideoView.isPlaying()) {
            mVideoView.pause()
        } else {
            mVideoView.release()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun startPlay(position: Int) {
        // Precondition: position must index highlightVideos, or this throws.
        val currentItem = highlightVideos[position]

        // Playback is allowed when launched from watch or when isLocked is false.
        if ((fromWatch || !isLocked())) {
            viewThumb.visibility = View.GONE
            mVideoView.visibility = View.VISIBLE

            adapter?.selectedPosition = position
            Logger.d("URL ${currentItem.videoUrl}")
            mVideoView.setUrl(currentItem.videoUrl)
            Utils.removeViewFormParent(mVideoView)

            val prepareView = PrepareView(this@PlayerHighlightVideosActivity)
            prepareView.setClickStart()
            // Only one PrepareView stays attached: the previous one is removed before the new one
            // is added.
            lastPrepareView?.let { mController!!.removeControlComponent(it) }
            lastPrepareView = prepareView
            mController!!.addControlComponent(prepareView)
            // Registered under list so that onDestroy can remove it from the manager.
            VideoViewManager.instance().add(mVideoView, "list")

            mVideoView.start()
        } else {
            // The locked path shows the thumbnail with a lock icon and hides download, and no clip
            // URL is loaded.
            viewThumb.visibility = View.VISIBLE
            mVideoView.visibility = View.GONE

            ivDownloadVideo.visibility = View.GONE
            tvTitle.text = buildHighlightTitle(highlightVideos[position])
            viewThumb.findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.ic_lock_white)
            Utils.setImageFromUrl(
                this@PlayerHighlightVideosActivity,
                highlightVideos[position].thumbnailUrl,
                ivThumbnail,
                false,
                true,
                -1,
                false,
                null,
                "",
                ""
            )
        }

        // Details are shown in both the playing and the locked path.
        showHighlightDetails(currentItem)


        // This event is logged for locked clips too, since it runs after both branches.
        try {
            FirebaseHelper.getInstance(this)
                .logEvent(
                    "ch_highlight_video_played",
                    "ballType",
                    currentItem.type,
                    "source",
                    source
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showGoProSheet() {
        // source starts as an empty string and is read from extras with an empty fallback, so the
        // force-unwrap holds.
        val bottomSheetFragment = GoProBottomSheetFragmentKt.newInstance(source!!)
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    private fun showHighlightDetails(currentItem: PlayerHighlight) {
        Logger.d("requestedOrientation ${requestedOrientation}")
        viewCommentary.visibility = View.VISIBLE

        // ball must be non-null; its over-and-ball text goes through formatOverBall.
        tvBall.text = formatOverBall(currentItem.ball!!)
        tvBallLabel.text = currentItem.type
        // Types 4 and 6 get their own colours; any other type, including null, gets the wicket
        // styling.
        if (currentItem.type.equals("4")) {
            tvBallLabel.setTextColor(ContextCompat.getColor(this, R.color.ball_four))
            tvBallLabel.setBackgroundResource(R.drawable.commentary_four_background)
        } else if (currentItem.type.equals("6")) {
            tvBallLabel.setTextColor(ContextCompat.getColor(this, R.color.ball_six))
            tvBallLabel.setBackgroundResource(R.drawable.commentary_six_background)
        } else {
            tvBallLabel.setTextColor(ContextCompat.getColor(this, R.color.start_match_bg_overlay_color))
            tvBallLabel.setBackgroundResource(R.drawable.commentary_wicket_background)
        }

        tvBallDetail.text = ""
        tvBallDetailExtra.text = currentItem.commentary
    }

    private fun shareHighlight() {
        // The message joins the player name with a link built from fromWatch, playerId and the
        // current clip's matchId, then appends the share-via text.
        shareMessage = StringBuilder()
            .append(
                getString(
                    R.string.player_highlight_share,
                    highlightVideos[position].playerName,
                    "https://sportsapp.example/highlight-video/${if (fromWatch) "watch" else "other"}/$playerId/${highlightVideos[position].matchId}"
                )
            )
            .append(" ${getString(R.string.share_via_app)}").toString()

        Utils.startShare(
            this,
            null,
            "text/plain",
            "",
            shareMessage,
            true,
            "Share Highlight Video",
            "Share Highlight Video"
        )
    }

    fun emptyViewVisibility(visible: Boolean, message: String) {
    }

    companion object
}
