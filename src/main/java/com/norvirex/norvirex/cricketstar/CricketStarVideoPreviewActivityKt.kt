/*
 * Shows the preview videos fetched from the server for one cricket star entry and plays one at a
 * time in a single shared VideoView, which is moved into the container of whichever row was
 * tapped. initPlayer reads the intent extras and starts fetchPreviewVideoData, whose response
 * builds the adapter. A row's child click either starts playback or opens a delete confirmation
 * that leads to removeVideo. mCurPos tracks the playing row and is reset by releasePlayer and by
 * the IDLE state listener. Deleted items collect in cricketStarDeletedVideos and are returned
 * under "VIDEOS" when back is pressed after a deletion.
 */
package com.norvirex.norvirex.cricketstar

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.cricketstar.adapter.CricketStarPreviewVideoAdapterKt
import com.norvirex.norvirex.model.CricketStarVideosModel
import com.norvirex.norvirex.shots.widget.component.PrepareView
import com.norvirex.norvirex.shots.widget.component.VodControlView
import com.norvirex.norvirex.shots.widget.controller.StandardVideoController
import com.norvirex.norvirex.shots.widget.render.ShotsPlayerRenderViewFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.lang.reflect.Type
import java.util.Locale

import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.player.VideoViewManager

class CricketStarVideoPreviewActivityKt : MultiLingualBaseActivity() {
    /**
     * Read from the "CRIC_STAR_VIDEO" extra; here only its playingRole is used, upper-cased, as a
     * fetch parameter.
     */
    var cricketStarVideos: CricketStarVideosModel? = null
    var cricketStarSampleVideoAdapterKt: CricketStarPreviewVideoAdapterKt? = null

    /**
     * One VideoView is reused for every row; startPlay detaches it and re-adds it to the tapped
     * row's player container.
     */
    var mVideoView: VideoView? = null

    var mController: StandardVideoController? = null
    var mLinearLayoutManager: LinearLayoutManager? = null
    /**
     * Set after any successful deletion so that onBackPressed attaches the deleted list to the
     * result.
     */
    var isUpdate = false
    /**
     * Sent as 0 in the fetch request when the extra is missing.
     */
    var cricketStarId: Int? = null

    var cricketStarVideosModels = ArrayList<CricketStarVideosModel>()
    /**
     * Adapter position of the row now playing, or -1 when nothing plays; mLastPos is written only
     * by the IDLE branch of the state listener.
     */
    var mCurPos = -1
    var mLastPos = -1
    var cricketStarDeletedVideos: ArrayList<CricketStarVideosModel>? = ArrayList()
    /**
     * Set by fetchPreviewVideoData so that onStop can dismiss the progress dialog of a call it
     * cancels, whose callback would otherwise never hide it.
     */
    private var hideFetchDialog: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cricket_star_video_preview)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.preview_your_video)

        initPlayer()
        setupListeners()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Releasing on pause also resets mCurPos, so tapping the same row afterwards starts it
        // again instead of being ignored.
        releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        // The tag must match the one used in fetchPreviewVideoData's enqueue for the cancel to
        // reach that call.
        ApiCallManager.cancelCall("getPreviewVideoData")
        hideFetchDialog?.invoke()
    }

    override fun onRestart() {
        super.onRestart()
        // Refetches only when no adapter was ever built, such as when onStop cancelled the fetch
        // before its response arrived.
        if (cricketStarSampleVideoAdapterKt == null && intent?.hasExtra("CRIC_STAR_VIDEO") == true) {
            fetchPreviewVideoData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the "list" entry that startPlay registered with the manager.
        VideoViewManager.instance().remove("list")
    }

    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val typefaceSpan =
                SpannableString(title)
            // The span covers the whole title, from 0 to its length, so every character gets the
            // font.
            typefaceSpan.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                0,
                typefaceSpan.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.title = typefaceSpan
            Utils.findTextViewTitle(typefaceSpan.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    fun startPlay(position: Int) {
        Logger.d(" startPlay $position and $mCurPos")
        // A second tap on the row that is already playing does nothing.
        if (mCurPos == position) return
        if (mCurPos != -1) {
            releasePlayer()
        }
        // Trigger the video for playback by position
        if (position < cricketStarSampleVideoAdapterKt?.data?.size!!) {
            val cricketStarSampleVideosModel = cricketStarSampleVideoAdapterKt?.data!![position]
            Logger.d("Video URL ${cricketStarSampleVideosModel.videoUrl}")
            mVideoView?.setUrl(cricketStarSampleVideosModel.videoUrl)
            // Both views are looked up inside the row at this position: the PrepareView becomes a
            // control component and the FrameLayout hosts the shared VideoView.
            val prepareView = cricketStarSampleVideoAdapterKt?.getViewByPosition(
                findViewById(
                    R.id.recyclerView
                ), position, R.id.prepareView
            ) as PrepareView
            val frameLayout =
                cricketStarSampleVideoAdapterKt?.getViewByPosition(
                    findViewById(R.id.recyclerView),
                    position,
                    R.id.playerContainer
                ) as FrameLayout

            Logger.d("Video URL ---- 1${cricketStarSampleVideosModel.videoUrl}")

            mController!!.addControlComponent(prepareView, true)
            Logger.d("Video URL ---- 2${cricketStarSampleVideosModel.videoUrl}")

            // The VideoView may still sit in another row's container, and Android refuses addView
            // for a view that already has a parent.
            Utils.removeViewFormParent(mVideoView)

            // Index 0 puts the video beneath the container's other children.
            frameLayout.addView(mVideoView, 0)

            //将VideoView添加到VideoViewManager
            VideoViewManager.instance().add(mVideoView, "list")

            //开始播放
            mVideoView?.start()
            // Recorded only after playback starts, so the early-return check above compares
            // against the row actually playing.
            mCurPos = position
        }
    }

    fun setupListeners() {
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                val cricketStarVideosModel =
                    cricketStarSampleVideoAdapterKt?.data?.get(position) as CricketStarVideosModel?
                if (cricketStarVideosModel != null) {
                    // Clicks on other child views of the row are ignored.
                    when (view!!.id) {
                        R.id.start_play -> {
                            startPlay(position)
                        }
                        R.id.imgDelete -> {
                            deleteVideoConfirmation(cricketStarVideosModel, position)
                        }
                    }
                }
            }

            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {

            }
        })

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // Unlike back, Next returns RESULT_OK without the "VIDEOS" extra, even when videos
            // were deleted.
            setResult(RESULT_OK)
            finish()
        }


    }

    /**
     * Only a tap on the btnAction button calls removeVideo; any other button just closes the
     * alert.
     */
    fun deleteVideoConfirmation(cricketStarVideosModel: CricketStarVideosModel, position: Int) {
        Utils.showAlertNew(
            this,
            getString(R.string.mnu_title_delete),
            getString(R.string.alert_msg_confirmed_delete_video),
            "",
            true,
            1,
            getString(
                R.string.btn_delete
            ),
            getString(R.string.btn_cancel),
            View.OnClickListener { view: View ->
                if (view.id == com.norvirex.stpl.R.id.btnAction) {
                    removeVideo(cricketStarVideosModel, position)
                }
            }, false
        )
    }

    fun fetchPreviewVideoData() {
        val dialog = Utils.showProgress(this, true)
        hideFetchDialog = { Utils.hideProgress(dialog) }
        ApiCallManager.enqueue(
            "getPreviewVideoData",
            NorviRex.apiClient.getPreviewVideoData(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                cricketStarId ?: 0,
                cricketStarVideos?.playingRole?.toUpperCase(Locale.ROOT)
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    if (err != null) {
                        // On error the adapter stays null, which lets onRestart retry the fetch
                        // later.
                        Utils.hideProgress(dialog)
                        Logger.d("err $err")
                        showBottomErrorBar(err.message)
                        return
                    }

                    Utils.hideProgress(dialog)
                    val jsonObject = response?.jsonArray
                    Logger.d("getPreviewVideoData $jsonObject")
                    val gson = Gson()
                    val userListType: Type =
                        object : TypeToken<ArrayList<CricketStarVideosModel>>() {}.type
                    // The response array is turned back into JSON text and parsed into the list
                    // type built on the line above.
                    cricketStarVideosModels = gson.fromJson(jsonObject.toString(), userListType)

                    // A fresh adapter is built for each successful fetch, backed by the list just
                    // parsed.
                    cricketStarSampleVideoAdapterKt = CricketStarPreviewVideoAdapterKt(
                        this@CricketStarVideoPreviewActivityKt,
                        R.layout.raw_cric_star_video,
                        cricketStarVideosModels
                    )
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = cricketStarSampleVideoAdapterKt
                }
            }
        )
    }

    fun initPlayer() {
        if (intent != null && intent.hasExtra("CRIC_STAR_VIDEO")) {
            cricketStarVideos = intent.extras?.get("CRIC_STAR_VIDEO") as CricketStarVideosModel?
            cricketStarId = intent.extras?.getInt("cricket_star_user_id")

            fetchPreviewVideoData()
        }
        mVideoView = VideoView(this)
        mVideoView?.setLooping(false)

        mVideoView?.setRenderViewFactory(ShotsPlayerRenderViewFactory.create())

        mVideoView?.setScreenScaleType(1)
        mController = StandardVideoController(this)
        mController?.addControlComponent(VodControlView(this))
        mController?.setEnableOrientation(true)
        mVideoView?.setVideoController(mController)
        mVideoView?.setOnStateChangeListener(object :
            BaseVideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    // IDLE follows a release: the view leaves its row, the old position is kept in
                    // mLastPos and no row counts as playing.
                    BaseVideoView.STATE_IDLE -> {
                        Utils.removeViewFormParent(mVideoView)
                        mLastPos = mCurPos
                        mCurPos = -1
                    }
                    BaseVideoView.STATE_PLAYBACK_COMPLETED -> {
                        Logger.d("Video Completed $mCurPos")
                        // When playback finishes in fullscreen, fullscreen is exited and any
                        // non-portrait orientation request is cleared before the player is
                        // released.
                        if (mVideoView!!.isFullScreen) {
                            mVideoView!!.stopFullScreen()
                            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                            }
                        }
                        releasePlayer()
                    }
                }
            }
        })
    }

    fun releasePlayer() {
        mVideoView?.release()
        if (mVideoView?.isFullScreen == true) {
            mVideoView?.stopFullScreen()
        }
        // Any requested orientation other than portrait, such as landscape left over from
        // fullscreen, is reset to UNSPECIFIED so the system chooses again.
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        mCurPos = -1
    }

    fun removeVideo(cricketStarVideosModel: CricketStarVideosModel?, position: Int) {
        val call =
            NorviRex.apiClient.removeUserVideoData(
                Utils.udid(this),
                NorviRex.getApp().accessToken,
                cricketStarVideosModel?.cricStarVideoId ?: 0,
                cricketStarVideosModel?.playingRole
            )

        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("deleteTournament", call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    showBottomErrorBar(err.message)
                    Utils.hideProgress(dialog)
                    return
                }
                // The item is read again by position when the response arrives and is saved so it
                // can be reported back to the caller.
                val cricketStarVideosModel =
                    cricketStarSampleVideoAdapterKt?.data?.get(position) as CricketStarVideosModel?
                if (cricketStarVideosModel != null)
                    cricketStarDeletedVideos?.add(cricketStarVideosModel)

                // This keeps mCurPos on the same video: if row 3 plays and row 1 is deleted,
                // mCurPos drops to 2; if the playing row itself is deleted, playback stops.
                if (mCurPos == position) {
                    releasePlayer()
                } else if (mCurPos > position) {
                    mCurPos--
                }
                cricketStarSampleVideoAdapterKt?.data?.removeAt(position)
                isUpdate = true
                // When the last video is deleted, the screen closes through onBackPressed, which
                // returns the deleted list because isUpdate is now true.
                if ((cricketStarSampleVideoAdapterKt?.data?.size ?: 0) > 0) {
                    cricketStarSampleVideoAdapterKt?.notifyItemRemoved(position)
                } else {
                    cricketStarSampleVideoAdapterKt?.notifyDataSetChanged()
                    onBackPressed()
                }
                Utils.hideProgress(dialog)
                // A failure while logging the analytics event is caught, so the deletion already
                // applied to the list is kept.
                try {
                    FirebaseHelper.getInstance(this@CricketStarVideoPreviewActivityKt)
                        .logEvent("video_delete")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onBackPressed() {
        // While in fullscreen, back only exits fullscreen and forces portrait; a later back press
        // leaves the screen.
        if (mVideoView!!.isFullScreen) {
            mVideoView!!.stopFullScreen()
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {

            if (isUpdate) {
                val bundle = Intent()
                // The extra holds every video deleted during this visit, in the order they were
                // removed.
                bundle.putParcelableArrayListExtra("VIDEOS", cricketStarDeletedVideos)
                setResult(
                    RESULT_OK,
                    bundle
                )
            }
            Utils.finishActivitySlide(this)
        }
    }
}
