/*
 * Plays a vertical list of ball-by-ball highlight clips from the shared ballList, moving a single
 * VideoView into whichever row is playing. onCreate decides whether the paywall applies and
 * whether the list starts locked, then initAdapter scrolls to the starting row and hands it to
 * startPlay. After that, playback is driven by scrolling: when scrolling stops, the row that is
 * fully on screen plays, and when a clip finishes the list scrolls by one row height to reach the
 * next. The state shared across these paths is mCurPos/mLastPos and the play count stored in
 * preferences, and onPause/onResume release and restore the player around the lifecycle.
 */
package com.norvirex.norvirex

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.DownloadVideo
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.norvirex.insights.GoProBottomSheetFragmentKt
import com.norvirex.norvirex.model.CommentaryModel
import com.norvirex.norvirex.model.PlayerHighlightVideo
import com.norvirex.norvirex.shots.OnItemChildClickListener
import com.norvirex.norvirex.shots.OnItemClickListener
import com.norvirex.norvirex.shots.VideoRecyclerViewAdapter
import com.norvirex.norvirex.shots.widget.component.VodControlView
import com.norvirex.norvirex.shots.widget.controller.StandardVideoController
import com.orhanobut.logger.Logger
import java.io.File
import kotlinx.android.synthetic.main.activity_match_highlight_video_player.*
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.player.VideoViewManager
import xyz.doikki.videoplayer.util.L

//play player highlight section videos
class MatchHighlightVideoPlayerActivity : ScreenCaptureActivity(), OnItemChildClickListener, OnItemClickListener {

    /**
     * True only when the highlight premium flag is 1 and the user is a guest or not pro; every
     * lock check and the play counting below depend on it.
     */
    private var checkPayWall = false
    var pDialog: Dialog? = null
    var video: File? = null
    /**
     * Stays -1 unless the paywall applies; otherwise it is read from preferences and raised by one
     * for each clip startPlay starts.
     */
    var playVideoCount = -1
    var highlightVideos: ArrayList<PlayerHighlightVideo>? = ArrayList()
    var position: Int = 0
    var download: DownloadVideo? = null
    var mVideoView: VideoView? = null
    var mController: StandardVideoController? = null
    var mLinearLayoutManager: LinearLayoutManager? = null
    var mAdapter: VideoRecyclerViewAdapter? = null
    /**
     * Adapter position that currently holds the VideoView, or -1 when none does; mLastPos keeps
     * the previous value once the player goes idle so onResume can replay it.
     */
    var mCurPos = -1
    var mLastPos = -1
    /**
     * Height of the last row measured by playFullyVisibleVideo; it is also the distance scrolled
     * after a clip completes, and it stays 0 until a scroll has come to rest.
     */
    var height = 0


    companion object {
        /**
         * One static list read by both the adapter and startPlay, so an adapter position indexes
         * the same clip in both.
         */
        var ballList = ArrayList<CommentaryModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_highlight_video_player)
        ButterKnife.bind(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Runs before initAdapter because it sets the layout manager and creates mVideoView, which
        // startPlay needs.
        initWidgetControl()
        position = intent.getIntExtra("position", 0)
        val bundle = intent.extras
        title = bundle?.getString("activity_title")

        Logger.d(" chHighlightFreeVideoCount " + NorviRex.getApp().premiumFeaturesSetting.chHighlightFreeVideoCount)
        // Decides whether the list opens locked. For example, with a free count of 3, a stored
        // count of 3 gives 3 >= 3, so the list opens locked with no autoplay, while a stored count
        // of 2 opens it unlocked. Unlike the later checks, this one uses >=.
        if (NorviRex.getApp().premiumFeaturesSetting != null && NorviRex.getApp().premiumFeaturesSetting.chHighlight != null && NorviRex.getApp().premiumFeaturesSetting.chHighlight == 1) {
            if (NorviRex.getApp().isGuestUser || NorviRex.getApp().currentUser.isPro != 1) {
                checkPayWall = true
                playVideoCount = PreferenceUtil.getInstance(
                    this@MatchHighlightVideoPlayerActivity, AppConstants.APP_PREF
                ).getInteger("pref_key_ch_highlight_play_video_count")
                Logger.d("playVideoCount $playVideoCount")
                if (playVideoCount >= NorviRex.getApp().premiumFeaturesSetting.chHighlightFreeVideoCount!!) {
                    initAdapter(true)
                } else {
                    initAdapter(false)
                }
            } else {
                checkPayWall = false
                initAdapter(false)
            }
        } else {
            initAdapter(false)
        }
    }

    private fun initAdapter(isLocked: Boolean) {
        // Initialize the adapter
        mAdapter = VideoRecyclerViewAdapter(ballList, isLocked)

        // Adding the adapter to the recyclerview
        recyclerviewBallVideos.adapter = mAdapter
        mAdapter?.setOnItemChildClickListener(this)
        mAdapter?.setOnItemClickListener(this)
        // Posted so the RecyclerView has laid out before the scroll, and so startPlay's
        // findViewByPosition can find the row.
        recyclerviewBallVideos.post {
            recyclerviewBallVideos.scrollToPosition(position)
            if (!isLocked) {
                startPlay(position)
            }
        }
    }

    /**
     * Picks one label in priority order: boundary, then wicket, then extra code, then runs. For
     * example, a boundary with run 4 gives "4", and an out that is not a boundary gives "wicket".
     */
    private fun getBallType(model: CommentaryModel): String? {
        if (model.isBoundry == 1) {
            return model.run.toString()
        } else if (model.isOut == 1) {
            return "wicket"
        } else if (!Utils.isEmptyString(model.extraTypeCode)) {
            return model.extraTypeCode
        } else {
            return model.run.toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Player release
     */
    private fun releaseVideo() {
        // Resets mCurPos last, so that a later startPlay for the same position is not skipped by
        // its equality check. Orientation goes back to unspecified only when it is not portrait.
        mVideoView?.release()
        if (mVideoView!!.isFullScreen) {
            mVideoView?.stopFullScreen()
        }
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        mCurPos = -1
    }

    /**
     * Player widget control setting
     */
    fun initWidgetControl() {
        mLinearLayoutManager = LinearLayoutManager(this)
        recyclerviewBallVideos.layoutManager = mLinearLayoutManager
        recyclerviewBallVideos.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            // When the row holding the player scrolls off screen, the player is released, except
            // in fullscreen. Checking child 0 matches startPlay, which inserts the player at index
            // 0.
            override fun onChildViewDetachedFromWindow(view: View) {
                val playerContainer: FrameLayout = view.findViewById(R.id.player_container)
                val v = playerContainer.getChildAt(0)
                if (v != null && v === mVideoView && !mVideoView!!.isFullScreen) {
                    releaseVideo()
                }
            }
        })
        recyclerviewBallVideos.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once scrolling stops, either every row shows the lock, if the free count is
                // exceeded, or the fully visible row plays.
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.d("isCheckPayWall " + checkPayWall + "  playVideoCount " + playVideoCount + " config count " + NorviRex.getApp().premiumFeaturesSetting.chHighlightFreeVideoCount!!)

                    if (checkPayWall && NorviRex.getApp().premiumFeaturesSetting != null && playVideoCount > NorviRex.getApp().premiumFeaturesSetting.chHighlightFreeVideoCount!!) {
                        mAdapter?.isShowLockView = true
                        mAdapter?.notifyDataSetChanged()
                    } else {
                        playFullyVisibleVideo(recyclerView)
                    }
                }
            }

            // Plays the first attached child whose visible rect covers its whole height and then
            // stops looking. With a height of 600, a rect of 0..600 plays, while a rect of
            // 120..600 is clipped and skipped.
            private fun playFullyVisibleVideo(recyclerView: androidx.recyclerview.widget.RecyclerView?) {
                recyclerView ?: return

                val childCount = recyclerView.childCount

                L.d("ChildCount:$childCount")

                for (i in 0 until childCount) {
                    val view: View = recyclerView.getChildAt(i) ?: continue

                    // The adapter stores its VideoHolder in each row's tag; mPosition gives the
                    // adapter position to play.
                    val holder: VideoRecyclerViewAdapter.VideoHolder? = view.tag as VideoRecyclerViewAdapter.VideoHolder

                    val rect = Rect()
                    holder?.itemView?.getLocalVisibleRect(rect)
                    height = holder?.itemView?.height!!
                    Logger.d("height $height")
                    if (rect.top == 0 && rect.bottom == height) {
                        startPlay(holder.mPosition)
                        return
                    }
                }
            }
        })


        mVideoView = VideoView(this)
        /**
         * Callback notification player listener state
         */
        mVideoView?.setOnStateChangeListener(object : BaseVideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                // An idle state detaches the player from its row and moves mCurPos into mLastPos.
                if (playState == VideoView.STATE_IDLE) {
                    Utils.removeViewFormParent(mVideoView)
                    mLastPos = mCurPos
                    mCurPos = -1
                }

                // Video end
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    Logger.d("Video Completed $mCurPos")
                    if (mVideoView!!.isFullScreen) {
                        mVideoView?.stopFullScreen()
                        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                    recyclerviewBallVideos.smoothScrollBy(0, height)
                }
            }
        })

        // VodControlView is added once here, while each row's prepare view is added per play in
        // startPlay.
        mController = StandardVideoController(this)
        mController?.addControlComponent(VodControlView(this))
        //Disable gravity sensing rotation
        mController?.setEnableOrientation(false)
        mVideoView?.setVideoController(mController)
    }

    fun startPlay(position: Int) {
        // The same limit check as the scroll listener: when the count is over the free limit, the
        // lock is shown and nothing plays.
        if (checkPayWall && NorviRex.getApp().premiumFeaturesSetting != null && playVideoCount > NorviRex.getApp().premiumFeaturesSetting.chHighlightFreeVideoCount!!) {
            mAdapter?.isShowLockView = true
            mAdapter?.notifyDataSetChanged()
            return
        }
        // Tapping the row that is already playing does nothing.
        if (mCurPos == position) return
        if (mCurPos != -1) {
            releaseVideo()
        }
        // The URL is set before the row lookup. If the row is not laid out yet, the method returns
        // without starting, and mCurPos and the count stay unchanged.
        val commentaryModel: CommentaryModel = ballList.get(position)
        mVideoView?.setUrl(commentaryModel.videoUrl)
        val itemView: View = mLinearLayoutManager?.findViewByPosition(position) ?: return

        val holder: VideoRecyclerViewAdapter.VideoHolder? = itemView.tag as VideoRecyclerViewAdapter.VideoHolder
        // Detaching the player from its old parent first lets one VideoView move between rows, and
        // index 0 is the slot the detach listener checks.
        mController?.addControlComponent(holder?.mPrepareView, true)
        Utils.removeViewFormParent(mVideoView)
        holder?.mPlayerContainer?.addView(mVideoView, 0)
        // Registers the player with VideoViewManager under the "list" tag.
        VideoViewManager.instance().add(mVideoView, "list")

        //Start playing
        mVideoView?.start()
        mCurPos = position
        // The count is saved right after each started clip, so the limit carries over into later
        // visits to this screen.
        if (checkPayWall) {
            playVideoCount++
            PreferenceUtil.getInstance(
                this@MatchHighlightVideoPlayerActivity, AppConstants.APP_PREF
            ).putInteger("pref_key_ch_highlight_play_video_count", playVideoCount)
        }

        // An analytics failure is caught and printed, so it can't interrupt playback that has
        // already started.
        try {
            FirebaseHelper.getInstance(this).logEvent(
                "video_played",
                "ballType",
                getBallType(commentaryModel)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // Releasing on pause frees the player; mLastPos, set when the player reports idle, is what
        // onResume replays.
        releaseVideo()
    }

    override fun onResume() {
        super.onResume()
        // Nothing had played, so there is nothing to resume.
        if (mLastPos == -1)
            return
        if (checkPayWall && NorviRex.getApp().premiumFeaturesSetting != null && playVideoCount > NorviRex.getApp().premiumFeaturesSetting.chHighlightFreeVideoCount!!) {
            mAdapter?.isShowLockView = true
            mAdapter?.notifyDataSetChanged()
            return
        }
        startPlay(mLastPos)
    }

    override fun onBackPressed() {
        // Exit full screen
        if (mVideoView!!.isFullScreen) {
            mVideoView?.stopFullScreen()
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }

    override fun onItemChildClick(view: View, position: Int) {
        // Downloads are for pro users only; guests and non-pro users get the Go Pro sheet instead.
        if (view.id == R.id.ivDownload) {
            Logger.d("Download click")
            if (NorviRex.getApp().isGuestUser || NorviRex.getApp().currentUser.isPro != 1) {
                showGoProSheet();
                return
            }

            val url: String = ballList.get(position).videoUrl!!
            Utils.downloadVideo(this, url)
            showBottomSuccessBar(this, getString(R.string.downloading_title))
            return
        } else if (view.id == com.norvirex.stpl.R.id.lnrUnlockPro) {
            if (checkPayWall && NorviRex.getApp().premiumFeaturesSetting != null && playVideoCount > NorviRex.getApp().premiumFeaturesSetting.chHighlightFreeVideoCount!!){
               if(mAdapter?.isShowLockView!!.not()) {
                   mAdapter?.isShowLockView = true
                   mAdapter?.notifyDataSetChanged()
               }
                showGoProSheet();
            }
            return
        }
        // A click on any other child view plays that row.
        startPlay(position)
    }

    private fun showGoProSheet() {
        // The key passed to newInstance tells the sheet which nudge opened it.
        val bottomSheet = GoProBottomSheetFragmentKt.newInstance("CH_HIGHLIGHT_NUDGE")
        bottomSheet.show(supportFragmentManager, bottomSheet.tag)
    }

    /**
     * A row tap goes through the same limit gate as the unlock button before playing.
     */
    override fun onItemClick(position: Int) {
        if (checkPayWall && NorviRex.getApp().premiumFeaturesSetting != null && playVideoCount > NorviRex.getApp().premiumFeaturesSetting.chHighlightFreeVideoCount!!) {
            if(mAdapter?.isShowLockView!!.not()) {
                mAdapter?.isShowLockView = true
                mAdapter?.notifyDataSetChanged()
            }
            showGoProSheet();
            return
        }
        startPlay(position)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Finishes the activity, and the item is still passed on to super.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null title is ignored. With an action bar, the title gets the Roboto Slab span and goes to
     * Utils.findTextViewTitle; without one, the plain title goes to super.
     */
    override fun setTitle(title: CharSequence?) {
        var mTitle = title
        if (mTitle != null) {
            if (supportActionBar != null) {
                val s = SpannableString(mTitle)
                s.setSpan(
                    TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                    0,
                    s.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                supportActionBar!!.title = s
                mTitle = s.toString()
                Utils.findTextViewTitle(mTitle, supportActionBar, this)
            } else {
                super.setTitle(mTitle)
            }
        }
    }
}
