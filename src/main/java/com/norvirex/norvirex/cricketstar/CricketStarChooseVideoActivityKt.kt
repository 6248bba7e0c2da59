/*
 * Lets a player attach one video per sample slot, uploads each video and, once all slots report
 * success, completes the registration. bindData reads the landing-page and player data from the
 * intent, picks the sample slots for the player's role and marks slots that already have a video.
 * Taps on a row either open the gallery picker, retry or cancel an upload, open a preview, or play
 * the sample video inline. Picker results and upload callbacks move each slot's videoStatus
 * through the values 1, 2, 3 and 0, and the Next button checks those values. One shared VideoView
 * is moved into whichever row is playing, and mCurPos records that row.
 */
package com.norvirex.norvirex.cricketstar

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.getSizeInMb
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.CricStarMediaUploadListener
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.VideoStreamingActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.cricketstar.adapter.CricketStarSampleVideoAdapterKt
import com.norvirex.norvirex.model.CricStarRegistrationStatusModel
import com.norvirex.norvirex.model.CricketStarLandingPageData
import com.norvirex.norvirex.model.CricketStarPlayerInfoData
import com.norvirex.norvirex.model.CricketStarVideosModel
import com.norvirex.norvirex.scorecard.VideoThumSelectionDialogFragment
import com.norvirex.norvirex.shots.widget.component.PrepareView
import com.norvirex.norvirex.shots.widget.component.VodControlView
import com.norvirex.norvirex.shots.widget.controller.StandardVideoController
import com.norvirex.norvirex.shots.widget.render.ShotsPlayerRenderViewFactory
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import java.io.File
import java.util.ArrayList
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.player.VideoViewManager

/**
 * Receives upload callbacks from CricStarVideoUploadManager, thumbnail callbacks and terms
 * accept/cancel callbacks, and routes each one back to a slot in cricketStarVideos.
 */
class CricketStarChooseVideoActivityKt : MultiLingualBaseActivity(), CricStarMediaUploadListener,
    VideoThumSelectionDialogFragment.ThumbSelection,
    CricketStarAcceptTermsFragmentKt.ActionListener {

    var dialog: Dialog? = null
    var cricketStarSampleVideoAdapterKt: CricketStarSampleVideoAdapterKt? = null
    var cricketStarLandingPageData: CricketStarLandingPageData? = null
    var cricketStarPlayerInfoData: CricketStarPlayerInfoData? = null
    /**
     * Index of the row tapped last. The picker result and onThumbnailSelection both act on this
     * row, so they always update whichever row was tapped most recently.
     */
    var currentVideoPosition: Int = 0
    /**
     * Built in initVideoPlayer with the player's cricketStarId, so it only exists after bindData
     * has run.
     */
    var cricStarVideoUploadManager: CricStarVideoUploadManager? = null
    var mVideoView: VideoView? = null
    var mController: StandardVideoController? = null
    var mLinearLayoutManager: LinearLayoutManager? = null
    /**
     * These two request codes, together with PictureConfig.CHOOSE_REQUEST, are how
     * onActivityResult tells the three possible results apart.
     */
    private val completedRegistrationRequestCode: Int = 2
    private val videoPreviewRequestCode: Int = 3
    /**
     * Starts empty and is replaced by the matching role's sampleData in bindData. It is indexed
     * both by adapter position and by each model's videoOrder.
     */
    var cricketStarVideos: List<CricketStarVideosModel>? = ArrayList()
    private var selectedMedia: ArrayList<LocalMedia>? = ArrayList()
    /**
     * Adapter position of the row that currently holds mVideoView, or -1 when no row holds it;
     * startPlay and releasePlayer keep this value up to date.
     */
    var mCurPos = -1
    var mLastPos = -1

    /**
     * Reached from the terms dialog, or directly from onNextClick when the terms setting is off.
     * Either way it sends the registration-completion request.
     */
    override fun onAcceptTerms() {
        completedRegistration()
    }

    override fun onCancelTerms() {
    }

    /**
     * Hands RESULT_OK back to the caller without completing registration. The analytics call runs
     * after finish(), and any exception it throws is caught and printed so it cannot disturb the
     * exit.
     */
    private fun onSubmitLaterClick(view: View?) {
        setResult(Activity.RESULT_OK)
        finish()

        try {
            FirebaseHelper.getInstance(this).logEvent("video_submit_later")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onNextClick(view: View?) {
        // Nothing goes to the server unless every slot is at status 3; otherwise a bottom error
        // bar asks for the missing uploads.
        if (allVideosUploaded()) {
            // The terms dialog is shown only when the setting is exactly 1. A null setting or any
            // other value goes straight to completion.
            if (NorviRex.getApp().cricketStarSettings != null &&
                NorviRex.getApp().cricketStarSettings?.isRRCricketStarTermsEnable == 1) {
                val termsFragment = CricketStarAcceptTermsFragmentKt.newInstance(cricketStarLandingPageData, true)
                termsFragment.apply {
                    setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                    isCancelable = true
                    show(supportFragmentManager, "fragment_alert")
                }
            }else{
                onAcceptTerms()
            }
        } else {
            val msg = getString(R.string.upload_video_err)
            showBottomErrorBar(msg)
        }
    }

    private fun showBackConfirmation() {
        // Only the btnAction button leaves the screen, using the slide exit animation. Clicks on
        // any other view id do nothing here.
        val listner = View.OnClickListener { p0 ->
            if (p0.id == com.norvirex.stpl.R.id.btnAction) {
                Utils.finishActivitySlide(this)
            }
        }
        Utils.showAlertNew(
            this, getString(R.string.go_back),
            getString(R.string.alert_msg_confirmed_back),
            "",
            true,
            1,
            getString(R.string.btn_yes), getString(R.string.btn_no), listner, false
        );
    }

    override fun onBackPressed() {
        // While the player is full screen, Back only leaves full screen and puts the screen back
        // in portrait. The leave-screen confirmation appears only when the player is not full
        // screen.
        if (mVideoView!!.isFullScreen) {
            mVideoView!!.stopFullScreen()
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            showBackConfirmation()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cricket_star_video_upload)
        // The non-null assertion throws here if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.cricket_star)
        // bindData must run before initVideoPlayer, because the upload manager is built from
        // cricketStarPlayerInfoData's id, which bindData fills in.
        bindData()
        initVideoPlayer()
        setupListeners()
    }

    private fun setupListeners() {
        // A single item-touch listener handles all child-view taps in the list and picks the
        // action by the tapped view's id. Plain row taps are ignored.
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                val model = cricketStarVideos?.get(position)
                // The tapped row becomes the target for the picker result and the thumbnail
                // callback that follow.
                currentVideoPosition = position

                model?.let {
                    when (view!!.id) {
                        // Retry: reads a thumbnail again from the slot's already chosen local file
                        // and restarts the upload without opening the picker.
                        com.norvirex.stpl.R.id.tvUploadVideo -> {
                            val mmr = MediaMetadataRetriever()
                            mmr.setDataSource(model.localMedia?.path)

                            // The time is given in microseconds, so this asks for a frame near the
                            // one-second mark. Option 2 is the closest sync frame. The result can
                            // be null, and it is passed on as it is.
                            val bmFrame: Bitmap? = mmr.getFrameAtTime(1000000, 2)
                            mmr.release()
                            onThumbnailSelection(model.localMedia?.path, bmFrame)
                            try {
                                FirebaseHelper.getInstance(this@CricketStarChooseVideoActivityKt)
                                    .logEvent("video_upload_try_again")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        com.norvirex.stpl.R.id.tvSelectVideo, com.norvirex.stpl.R.id.tvVideoName, com.norvirex.stpl.R.id.tvReUpload -> {
                            // Opens a one-item picker whose duration limit is the slot's
                            // timeValue, or 60 seconds when timeValue is null.
                            openGalleryPicker(1, it.timeValue ?: 60)
                        }
                        com.norvirex.stpl.R.id.tvPreview -> {
                            val intent = Intent(
                                this@CricketStarChooseVideoActivityKt,
                                CricketStarVideoPreviewActivityKt::class.java
                            )
                            // The preview screen gets this slot and the player id. Its RESULT_OK
                            // reply is handled under videoPreviewRequestCode.
                            intent.putExtra("CRIC_STAR_VIDEO", model)
                            intent.putExtra("cricket_star_user_id", cricketStarPlayerInfoData?.cricketStarId)
                            startActivityForResult(intent, videoPreviewRequestCode)
                            Utils.activityChangeAnimationSlide(this@CricketStarChooseVideoActivityKt, true)
                        }
                        // Streams the slot's sample videoUrl in a separate full-screen activity,
                        // unlike start_play, which plays the video inside the row.
                        R.id.imgPlay -> {
                            val intent = Intent(this@CricketStarChooseVideoActivityKt, VideoStreamingActivity::class.java)
                            intent.putExtra("extra_video_url", model.videoUrl)
                            startActivity(intent)
                            Utils.activityChangeAnimationSlide(this@CricketStarChooseVideoActivityKt, true)
                        }
                        com.norvirex.stpl.R.id.rtlProgress -> {
                            // Cancels the three calls tagged with this slot's angle: the
                            // upload-URL request, the upload itself and the thumbnail upload.
                            ApiCallManager.forceCancelCall("get_video_upload_url" + model.angle)
                            ApiCallManager.forceCancelCall(model.angle)
                            ApiCallManager.forceCancelCall("upload_thumb" + model.angle)
                        }
                        R.id.start_play -> {
                            startPlay(position)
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
        findViewById<Button>(R.id.btnCancel).setOnClickListener { onSubmitLaterClick(it) }
        findViewById<Button>(R.id.btnNext).setOnClickListener { onNextClick(it) }
    }

    private fun completedRegistration() {
        // Shows a progress dialog, then sends the device id, access token, cricketStarId (0 when
        // unknown) and guide language. Both callback branches hide the dialog.
        val progressDialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "completedRegistration", NorviRex.apiClient.completedRegistration(
                Utils.udid(this), NorviRex.getApp().accessToken,
                cricketStarPlayerInfoData?.cricketStarId ?: 0, Utils.getAppGuideLanguage(this)
            ), object : CallbackAdapter() {
                override fun onApiResponse(
                    errorResp: ErrorResponse?,
                    baseResponse: BaseResponse?
                ) {
                    if (errorResp == null) {
                        Utils.hideProgress(progressDialog)
                        val json = baseResponse?.jsonObject
                        Logger.d("completedRegistration $json")
                        val gson = Gson()
                        // The response object is turned into a string and parsed with Gson into
                        // the registration status model.
                        val progressObj = gson.fromJson(
                            "${json}",
                            CricStarRegistrationStatusModel::class.java
                        )

                        // The updated landing data goes to the completion screen. When that screen
                        // returns RESULT_OK, onActivityResult passes its data up and finishes this
                        // screen.
                        cricketStarLandingPageData?.applicationProgress = progressObj
                        cricketStarLandingPageData?.registrationProgressFlag = 2

                        val vIntent = Intent(
                            this@CricketStarChooseVideoActivityKt,
                            CricketStarRegistrationCompletedActivityKt::class.java
                        )
                        vIntent.putExtra("cricket_star_data", cricketStarLandingPageData)
                        startActivityForResult(vIntent, completedRegistrationRequestCode)
                        Utils.activityChangeAnimationSlide(this@CricketStarChooseVideoActivityKt, true)
                    } else {
                        Utils.hideProgress(progressDialog)
                        Logger.d("err $errorResp")
                        // The server's error message is shown, and the user stays on this screen
                        // with the slots unchanged.
                        showBottomErrorBar(errorResp.message)
                    }
                }
            }
        )
    }

    private fun bindData() {
        if (intent != null && intent.hasExtra("cricket_star_data")) {
            // Both extras are read as Serializable/Parcelable objects and cast to nullable types,
            // so a missing extra leaves the field null.
            cricketStarLandingPageData = intent?.extras?.get("cricket_star_data") as CricketStarLandingPageData?
        }

        if (intent != null && intent.hasExtra("cricket_star_user_data")) {
            cricketStarPlayerInfoData =
                intent?.extras?.get("cricket_star_user_data") as CricketStarPlayerInfoData?
        }

        // Replaces {{playing_skill}} in the title with the batting or bowling string, matching
        // case exactly. A role of "BATTER" gives the batting text, while "batter" or a null role
        // gives an empty string.
        findViewById<com.norvirex.android.view.TextView>(R.id.tvDescription).text =
            cricketStarLandingPageData?.uploadScreenTitle?.replace(
                "{{playing_skill}}", when {
                    cricketStarPlayerInfoData?.playingRole.equals("BATTER", false) -> {
                        getString(R.string.batting)
                    }
                    cricketStarPlayerInfoData?.playingRole.equals("BOWLER", false) -> {
                        getString(R.string.bowling)
                    }
                    else -> {
                        ""
                    }
                }, false
            )

        // Uses the first role whose name matches the player's role exactly. The loop stops at that
        // role even if its sampleData is empty, which leaves the slot list empty and no adapter
        // attached.
        if (cricketStarLandingPageData?.playingRole != null && cricketStarLandingPageData?.playingRole!!.isNotEmpty()) {
            for (role in cricketStarLandingPageData?.playingRole!!) {
                if (role.role.equals(cricketStarPlayerInfoData?.playingRole, false)) {
                    if (role.sampleData != null && role.sampleData!!.isNotEmpty()) {
                        cricketStarVideos = role.sampleData
                        cricketStarSampleVideoAdapterKt = CricketStarSampleVideoAdapterKt(
                            this, R.layout.raw_cric_star_video,
                            cricketStarVideos
                        )
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = cricketStarSampleVideoAdapterKt
                    }
                    break
                }
            }
        }

        // Videos the player already has mark their slots as uploaded (status 3). videoOrder is
        // used directly as a slot index, so videoOrder 1 marks the second slot, and each value
        // must be inside the list's range.
        cricketStarPlayerInfoData?.videos?.let { videos ->
            for ((index) in videos.withIndex()) {
                videos[index].videoOrder?.let {
                    val model = cricketStarVideos?.get(it.toInt())
                    model?.videoStatus = 3
                    cricketStarSampleVideoAdapterKt?.notifyItemChanged(it.toInt())
                }
            }
        }
    }

    /**
     * 初始化播放器
     */
    private fun initVideoPlayer() {
        // The upload manager is tagged "CRIC_STAR_VIDEO" and uses cricketStarId, or 0 when the
        // player data is missing.
        cricStarVideoUploadManager = CricStarVideoUploadManager(
            this, "CRIC_STAR_VIDEO",
            cricketStarPlayerInfoData?.cricketStarId ?: 0
        )
        // One VideoView serves every row. It is not attached to any layout until startPlay places
        // it in a row's container.
        mVideoView = VideoView(this)
        mVideoView?.setLooping(false)
        mVideoView?.setRenderViewFactory(ShotsPlayerRenderViewFactory.create())
        mVideoView?.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP)
        mController = StandardVideoController(this)
        mController?.addControlComponent(VodControlView(this))
        //根据屏幕方向自动进入/退出全屏
        mController?.setEnableOrientation(true)
        mVideoView?.setVideoController(mController)
        // The idle state detaches the view and clears mCurPos. Completion leaves full screen and
        // releases the player, and the release then makes it idle again.
        mVideoView?.setOnStateChangeListener(object : BaseVideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                when (playState) {
                    VideoView.STATE_IDLE -> {
                        // Clearing mCurPos to -1 here is what allows the same row to be played
                        // again, because startPlay returns early when the requested position
                        // equals mCurPos.
                        Utils.removeViewFormParent(mVideoView)
                        mLastPos = mCurPos
                        mCurPos = -1
                    }
                    VideoView.STATE_PLAYBACK_COMPLETED -> {
                        Logger.d("Video Completed $mCurPos")
                        if (mVideoView!!.isFullScreen) {
                            mVideoView!!.stopFullScreen()
                            // Unlike Back, completion resets the orientation to unspecified rather
                            // than forcing portrait.
                            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                        releasePlayer()
                    }
                }
            }
        })
    }

    private fun openGalleryPicker(maxSelectNum: Int, maxSecond: Int) {
        selectedMedia?.clear()
        // selectedMedia is emptied and then refilled with the slot's current file, if it has one.
        val model = cricketStarVideos?.get(currentVideoPosition)
        if (model?.localMedia != null) {
            selectedMedia?.add(cricketStarVideos?.get(currentVideoPosition)?.localMedia!!)
        }

        // Shows videos only in single-selection mode with the camera allowed. maxSecond limits
        // both the gallery's video length and the recording length. The choice comes back in
        // onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofVideo())
            .theme(R.style.picture_style_pink)
            .maxSelectNum(maxSelectNum)
            .minSelectNum(1)
            .imageSpanCount(3)
            .selectionMode(PictureConfig.SINGLE)
            .previewImage(false)
            .previewVideo(false)
            .enablePreviewAudio(false) // 是否播放全音频
            .isCamera(true)
            .isZoomAnim(true)
            .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀
            .enableCrop(false)// 是否裁剪
            .compress(true)// 是否压缩
            .synOrAsy(true)//同步true或异步false 压缩
            .glideOverride(160, 160)// glide 加载宽高
            .withAspectRatio(1, 1)// 裁剪比例
            .hideBottomControls(true)
            .isGif(false)// 是否显示gif图片
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .showCropFrame(true)// 是否显示裁剪矩形边框
            .showCropGrid(true)// 是否显示裁剪矩形网格
            .openClickSound(false)// 是否开启点击声音
            .minimumCompressSize(100)
            .videoMaxSecond(maxSecond)
            .recordVideoSecond(maxSecond)
            .setSelectorType(1)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result of any kind is ignored, so the slots, the registration and the
        // preview state all stay as they were.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片、视频、音频选择结果回调
                selectedMedia = PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia>?

                if (cricketStarSampleVideoAdapterKt != null && !selectedMedia.isNullOrEmpty()) {
                    // The chosen file's size is compared with the slot's sizeValue in MB, or with
                    // 50 when sizeValue or the slot list is null. For example, a 62 MB file with
                    // no sizeValue fails the 50 MB limit and shows the sizeText error.
                    val size =
                        getSizeInMb(File(selectedMedia!![0].path)) // get size In MB from file

                    val maxSize = if (cricketStarVideos != null) {
                        cricketStarVideos!!.get(currentVideoPosition)?.sizeValue ?: 50
                    } else {
                        50
                    }

                    if (size <= maxSize) {
                        val model = cricketStarVideos?.get(currentVideoPosition)
                        // Status 1 is set together with the chosen file, and then
                        // onThumbnailSelection moves the same slot to status 2 straight away and
                        // starts the upload.
                        model?.videoStatus = 1
                        cricketStarVideos?.get(currentVideoPosition)?.localMedia = selectedMedia!![0]
                        cricketStarSampleVideoAdapterKt?.notifyItemChanged(currentVideoPosition)

                        val mmr = MediaMetadataRetriever()
                        mmr.setDataSource(selectedMedia!![0].path)
                        val bmFrame: Bitmap? = mmr.getFrameAtTime(1000000, 2)
                        mmr.release()
                        onThumbnailSelection(selectedMedia!![0].path, bmFrame)
                        try {
                            // Logs an upload event whose parameter is the slot's angle. Logging
                            // failures are swallowed.
                            FirebaseHelper.getInstance(this)
                                .logEvent(
                                    "upload_video",
                                    "angel",
                                    cricketStarVideos?.get(currentVideoPosition)?.angle
                                )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        val msg = getString(
                            R.string.video_size_error,
                            cricketStarVideos?.get(currentVideoPosition)?.sizeText
                        )
                        showBottomErrorBar(msg)
                    }
                }
            } else if (requestCode == completedRegistrationRequestCode) {
                // Passes the completion screen's result data up unchanged and closes this screen.
                setResult(Activity.RESULT_OK, data)
                finish()
            } else if (requestCode == videoPreviewRequestCode) {

                if (data != null && data.hasExtra("VIDEOS")) {
                    // Each video the preview returns resets its slot to status 0 by videoOrder, so
                    // those slots must be uploaded again before Next will pass.
                    val videos = data.extras?.getParcelableArrayList<CricketStarVideosModel>("VIDEOS")
                    for ((index) in videos?.withIndex()!!) {
                        videos[index]?.videoOrder?.let {
                            val model = cricketStarVideos?.get(it.toInt())
                            model?.videoStatus = 0
                            cricketStarSampleVideoAdapterKt?.notifyItemChanged(it.toInt())
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on pause, on playback completion and before switching rows. It frees the player,
     * leaves full screen, lets the orientation follow the sensor unless it is already portrait,
     * and clears mCurPos.
     */
    private fun releasePlayer() {
        mVideoView?.release()
        if (mVideoView?.isFullScreen == true) {
            mVideoView?.stopFullScreen()
        }
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        mCurPos = -1
    }

    /**
     * Always targets the slot at currentVideoPosition, whatever path is passed in. It sets that
     * slot to status 2, redraws the row and hands the model, file and thumbnail to the upload
     * manager.
     */
    override fun onThumbnailSelection(filePath: String?, thumb: Bitmap?) {
        Logger.d("upload video --- thumb Selected")

        val video = File(filePath)
        cricketStarVideos?.get(currentVideoPosition)?.videoStatus = 2
        cricketStarSampleVideoAdapterKt?.notifyItemChanged(currentVideoPosition)
        cricStarVideoUploadManager?.getVideoUploadUrl(
            cricketStarVideos?.get(currentVideoPosition),
            video,
            thumb
        )
    }

    /**
     * The upload callbacks find their slot through the model's videoOrder rather than
     * currentVideoPosition, so an upload that finishes after the user has tapped another row still
     * updates the right slot.
     */
    override fun onMediaUploaded(cricketStarVideosModel: CricketStarVideosModel?) {
        cricketStarVideosModel?.videoOrder?.let { it ->
            val model = cricketStarVideos?.get(it.toInt())
            model?.videoStatus = 3
            cricketStarSampleVideoAdapterKt?.notifyItemChanged(it.toInt())
        }
    }

    override fun onMediaUploadCancel(cricketStarVideosModel: CricketStarVideosModel?) {
        cricketStarVideosModel?.videoOrder?.let { it ->
            val model = cricketStarVideos?.get(it.toInt())
            // A cancelled upload sets the slot to status 0.
            model?.videoStatus = 0
            cricketStarSampleVideoAdapterKt?.notifyItemChanged(it.toInt())
        }
    }

    override fun onUploadFailure(
        cricketStarVideosModel: CricketStarVideosModel?,
        errorMessage: String?
    ) {
        cricketStarVideosModel?.videoOrder?.let { it ->
            val model = cricketStarVideos?.get(it.toInt())
            // A failed upload goes back to status 1, which allVideosUploaded treats as not
            // uploaded. The message is shown only when it is non-null.
            model?.videoStatus = 1
            cricketStarSampleVideoAdapterKt?.notifyItemChanged(it.toInt())
        }

        errorMessage?.let {
            showBottomErrorBar(it)
        }
    }

    /**
     * Progress updates are ignored, so the row shows no percentage from this screen.
     */
    override fun onProgressUpdate(percentage: Int) {}

    override fun onPause() {
        super.onPause()
        // Releasing here stops inline playback whenever the screen leaves the foreground, and the
        // next tap has to call startPlay again.
        releasePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared "list" entry is removed only if it still points to this screen's VideoView,
        // so an entry registered by another screen stays in place.
        if (VideoViewManager.instance().get("list") === mVideoView) {
            VideoViewManager.instance().remove("list")
        }
    }

    override fun onStop() {
        super.onStop()
        ApiCallManager.cancelCall("getMarketPlaceFormData")
        ApiCallManager.cancelCall("removePhotoFromPost")
    }

    private fun allVideosUploaded(): Boolean {
        // Returns true only for a non-empty list in which every slot's status is 3. Statuses [3,
        // 3, 1] give false, and an empty or null list also gives false.
        if (!cricketStarVideos.isNullOrEmpty()) {
            for ((index) in cricketStarVideos!!.indices.withIndex()) {
                if (cricketStarVideos!![index].videoStatus == null || cricketStarVideos!![index].videoStatus != 3) {
                    return false
                }
            }
        } else {
            return false
        }

        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same full-screen exit
        // and leave-screen confirmation as the hardware Back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setTitle(title: CharSequence?) {
        if (supportActionBar !== null) {
            // Applies the font from font_roboto_slab_regular to the whole title as a span. When
            // there is no action bar, the plain title is set instead.
            val s = SpannableString(title)
            s.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                0,
                s.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.setTitle(s)
            Utils.findTextViewTitle(s.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    fun startPlay(position: Int) {
        Logger.d(" startPlay $position and $mCurPos")
        // A second tap on the row that is already playing does nothing. A tap on any other row
        // first releases the current playback.
        if (mCurPos == position) {
            return
        }

        if (mCurPos != -1) {
            releasePlayer()
        }

        // The requested position must be less than the adapter's item count. The row must also be
        // bound on screen, because both views are looked up among the RecyclerView's live rows.
        if (position < cricketStarSampleVideoAdapterKt?.data?.size!!) {
            val model = cricketStarSampleVideoAdapterKt?.data!![position] as CricketStarVideosModel
            Logger.d("Video URL " + model.videoUrl)
            mVideoView?.setUrl(model.videoUrl)
            val prepareView = cricketStarSampleVideoAdapterKt?.getViewByPosition(
                findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.prepareView
            ) as PrepareView
            val layout = cricketStarSampleVideoAdapterKt?.getViewByPosition(
                findViewById<RecyclerView>(R.id.recyclerView),
                position,
                R.id.playerContainer
            ) as FrameLayout
            Logger.d("Video URL ---- 1" + model.videoUrl)
            mController!!.addControlComponent(
                prepareView,
                true
            )
            Logger.d("Video URL ---- 2" + model.videoUrl)
            // A view that already has a parent cannot be added to another one, so the player is
            // first detached from the previous row.
            Utils.removeViewFormParent(mVideoView)
            // Index 0 puts the player behind any other children of the row's container.
            layout.addView(mVideoView, 0)
            // Registered as "list" so VideoViewManager can find it. onDestroy removes this entry.
            VideoViewManager.instance().add(mVideoView, "list")
            mVideoView?.start()

            // mCurPos is set only after playback starts, so the repeat-tap guard applies only to a
            // row that really began playing.
            mCurPos = position
        }
    }
}
