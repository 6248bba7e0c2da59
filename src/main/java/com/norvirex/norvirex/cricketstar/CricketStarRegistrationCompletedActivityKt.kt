/*
 * Shows one registration-progress screen whose layout depends on the registrationProgressFlag of
 * the CricketStarLandingPageData passed under "cricket_star_data". For flag 4 it runs a video
 * flow: the user picks a video through PictureSelector, onActivityResult checks its size, and a
 * frame is taken as the thumbnail. onThumbnailSelection then hands the file to
 * CricStarVideoUploadManager, whose callbacks move cricketStarVideos.videoStatus between 0, 1, 2
 * and 3. Every place that changes that status calls updateVideoStatusViews afterwards, and that
 * method maps the status to the visible views. Once a trial location is chosen, Next posts
 * cricket_star_id and location_id and opens the QR screen; for other flags Next, Cancel and Back
 * finish with RESULT_OK.
 */
package com.norvirex.norvirex.cricketstar

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import androidx.recyclerview.widget.RecyclerView

import com.norvirex.android.text.style.TypefaceSpan
import com.norvirex.android.util.Utils
import com.norvirex.android.util.getSizeInMb
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.CricStarMediaUploadListener
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.MultiLingualBaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.cricketstar.adapter.CricketStarRegistrationStatusAdapterKt
import com.norvirex.norvirex.cricketstar.adapter.PhysicalTrialSpinnerAdapter
import com.norvirex.norvirex.model.CricketStarLandingPageData
import com.norvirex.norvirex.model.CricketStarVideosModel
import com.norvirex.norvirex.model.TrialLocationModel
import com.norvirex.norvirex.scorecard.VideoThumSelectionDialogFragment
import com.norvirex.norvirex.user.ViewQRActivityKt
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger

import java.io.File

import kotlinx.android.synthetic.main.cricket_star_registration_completed.*

import org.json.JSONException

/**
 * Plays three listener roles: click handling for the flag-4 video controls, upload callbacks from
 * the upload manager, and receiving the thumbnail once a frame has been taken.
 */
class CricketStarRegistrationCompletedActivityKt : MultiLingualBaseActivity(), View.OnClickListener,
    CricStarMediaUploadListener,
    VideoThumSelectionDialogFragment.ThumbSelection {

    /**
     * Set only for flag 2, and only when the progress step list is non-empty.
     */
    private var adapter: CricketStarRegistrationStatusAdapterKt? = null
    /**
     * Read once from the intent; if the extra is absent it stays null, every ?. chain below
     * short-circuits and no layout branch runs.
     */
    var cricketStarLandingPageData: CricketStarLandingPageData? = null
    /**
     * Shared video model whose videoStatus and localMedia are changed in place here, and which is
     * also passed to the upload manager and the preview screen.
     */
    var cricketStarVideos: CricketStarVideosModel? = null
    /**
     * Created only for flag 4, so the ?. call in onThumbnailSelection does nothing under any other
     * flag.
     */
    var cricStarVideoUploadManager: CricStarVideoUploadManager? = null
    /**
     * Tells the preview screen's result apart from PictureConfig.CHOOSE_REQUEST in
     * onActivityResult.
     */
    private val previewRequestCode = 3
    /**
     * Replaced by the picker's result list in onActivityResult; its first item is the one that
     * gets uploaded.
     */
    private var selectedMedia: ArrayList<LocalMedia?>? = ArrayList()
    /**
     * Starts at -1, is overwritten by the spinner listener and is sent as location_id by
     * submitForTrial.
     */
    var selectedTrialLocation: Int? = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cricket_star_registration_completed)
        // The !! needs the theme to supply an action bar; without one this throws before any
        // content is bound.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.cricket_star)
        // Both calls use synthetic view references, so they must run after setContentView.
        loadLandingPageData()
        bindWidgetEvents()
    }

    private fun bindWidgetEvents() {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {})
        btnCancel.setOnClickListener {
            onCancelClicked(it)
        }
        btnNext.setOnClickListener {
            onNextClicked(it)
        }
    }

    private fun loadLandingPageData() {
        // Without the extra, the layout's default visibilities and texts stay as they are.
        if (intent != null && intent.hasExtra("cricket_star_data")) {
            cricketStarLandingPageData = intent.extras?.get("cricket_star_data") as CricketStarLandingPageData?

            val progress = cricketStarLandingPageData?.applicationProgress
            // The Lottie animation is loaded only when a success URL is present, which also keeps
            // the !! below from failing.
            if (!progress?.successUrl.isNullOrEmpty()) {
                Utils.setLottieAnimation(this, lottieUnlockTap, progress?.successUrl!!)
            }
            this.title = progress?.webPageScreenTitle
            // Html.fromHtml renders any markup in the server-supplied head and success texts.
            tvTitle.text = Html.fromHtml(progress?.headText)
            tvDescription.text = Html.fromHtml(progress?.successText)
            btnNext.text = progress?.buttonText
            // 2 --- tap to unlock
            if (cricketStarLandingPageData?.registrationProgressFlag == 2) {
                lottieUnlockTap.visibility = View.VISIBLE
                imgSuccessImage.visibility = View.GONE
                cardAction.visibility = View.GONE


                Logger.d("applicationProgress ------" + progress?.progress?.size)
                // With a null or empty step list, the divider and recycler keep their layout
                // visibility.
                if (!progress?.progress.isNullOrEmpty()) {
                    adapter = CricketStarRegistrationStatusAdapterKt(
                        R.layout.raw_cric_star_reg_steps,
                        progress?.progress
                    )
                    recyclerView.adapter = adapter
                    imgDivider.visibility = View.VISIBLE
                    recyclerView.visibility = View.VISIBLE
                }
            } else if (cricketStarLandingPageData?.registrationProgressFlag == 3) {
                lottieUnlockTap.visibility = View.GONE
                imgDivider.visibility = View.GONE
                imgSuccessImage.visibility = View.GONE
                cardAction.visibility = View.GONE
            } else if (cricketStarLandingPageData?.registrationProgressFlag == 4) { // Video screen
                // The upload manager receives this activity as its listener, the "CRIC_STAR_VIDEO"
                // tag, and the cricketStarId, or 0 when it is absent.
                cricStarVideoUploadManager = CricStarVideoUploadManager(
                    this,
                    "CRIC_STAR_VIDEO",
                    cricketStarLandingPageData?.cricketStarId ?: 0
                )
                lottieUnlockTap.visibility = View.GONE
                imgDivider.visibility = View.GONE
                imgSuccessImage.visibility = View.VISIBLE
                cardAction.visibility = View.VISIBLE

                // These listeners are registered only here, so onClick fires for these views only
                // on the flag-4 screen.
                tvSelectVideo.setOnClickListener(this)
                tvVideoName.setOnClickListener(this)
                tvUploadVideo.setOnClickListener(this)
                tvPreview.setOnClickListener(this)
                tvReUpload.setOnClickListener(this)
                imgStop.setOnClickListener(this)

                // The status views are drawn before the spinner is set up, so a non-empty location
                // list makes the spinner, its label and the divider visible again even when status
                // 0 has just hidden them.
                cricketStarVideos = cricketStarLandingPageData?.cricketStarVideosModel
                updateVideoStatusViews()
                val trialLocation = cricketStarLandingPageData?.trialLocation
                setupTrialLocationSpinner(trialLocation)
            }
        }
    }

    /**
     * selectNum caps how many items can be picked, and seconds caps both the length of gallery
     * videos and the length of recordings; the choice returns to onActivityResult under
     * CHOOSE_REQUEST.
     */
    private fun openVideoPicker(selectNum: Int, seconds: Int) {
        selectedMedia?.clear()
        if (cricketStarVideos?.localMedia != null) {
            selectedMedia?.add(cricketStarVideos?.localMedia!!)
        }

        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofVideo())
            .theme(R.style.picture_style_pink)
            .maxSelectNum(selectNum)
            .minSelectNum(1)
            .imageSpanCount(3)
            .selectionMode(PictureConfig.SINGLE)
            .previewImage(false)
            .previewVideo(false)
            .enablePreviewAudio(false)
            .isCamera(true)
            .isZoomAnim(true)
            .imageFormat(".png")
            .enableCrop(false)
            .compress(true)
            .synOrAsy(true)
            .glideOverride(160, 160)
            .withAspectRatio(1, 1).hideBottomControls(true)
            .isGif(false)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(false)
            .showCropFrame(true)
            .showCropGrid(true)
            .openClickSound(false)
            .minimumCompressSize(100)
            .videoMaxSecond(seconds)
            .recordVideoSecond(seconds)
            .setSelectorType(1)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Does nothing for a null or empty list, so the location section keeps whatever visibility
     * updateVideoStatusViews gave it.
     */
    private fun setupTrialLocationSpinner(listTrialLocation: ArrayList<TrialLocationModel>?) {
        if (!listTrialLocation.isNullOrEmpty()) {
            imgDivider.visibility = View.VISIBLE
            spinnerTrialLocation.visibility = View.VISIBLE
            tvSelectLocationTrial.visibility = View.VISIBLE
            val adapter = PhysicalTrialSpinnerAdapter(
                this,
                R.layout.raw_spinner_item_chart,
                R.layout.raw_spinner_item_chart, listTrialLocation
            )
            adapter.setDropDownViewResource(R.layout.raw_simple_spinner_dropdown_item)
            spinnerTrialLocation.adapter = adapter
            try {
                // Each selection stores the location id, shows its description and enables Next at
                // alpha 240, against the alpha of 45 that status 0 gives a disabled Next.
                spinnerTrialLocation.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>) {
                        }

                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            if (spinnerTrialLocation.selectedItem != null) {

                                selectedTrialLocation =
                                    (spinnerTrialLocation.selectedItem as TrialLocationModel?)?.locationId

                                tvLocationDetails.visibility = View.VISIBLE
                                tvLocationDetails.text =
                                    (spinnerTrialLocation.selectedItem as TrialLocationModel?)?.locationDescription
                                btnNext.isEnabled = true
                                btnNext.background.alpha = 240

                            }
                        }
                    }

                // Finds the last index whose locationId equals selectedTrialLocation; with the
                // starting -1 and ids [5, 8], nothing matches and position 0 is chosen, which the
                // listener then records as 5.
                var selectedTrialPosition = 0
                for (i in listTrialLocation.indices) {
                    if (selectedTrialLocation?.equals(listTrialLocation[i].locationId)!!) {
                        selectedTrialPosition = i
                    }
                }
                // The try/catch covers both the listener setup and the search above, so an
                // exception in either only prints a stack trace.
                spinnerTrialLocation.setSelection(selectedTrialPosition)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Status 1 (selected) shows the file name and the Upload button; 2 (uploading) shows the
     * progress view; 3 (uploaded) shows the success icon and the preview buttons; 0 shows the
     * select prompt and disables Next.
     */
    private fun updateVideoStatusViews() {
        val localMedia = cricketStarVideos?.localMedia
        val videoStatus = cricketStarVideos?.videoStatus

        // Status 1 or 2 without a local file falls into the else branch, where neither 3 nor 0
        // matches, so no view is changed.
        if (localMedia != null && (videoStatus == 1 || videoStatus == 2)) {
            // 1 --- Selected | 2 --- Uploading
            tvSelectVideo.visibility = View.GONE
            lnrVideoStatus.visibility = View.VISIBLE
            tvVideoName.visibility = View.VISIBLE
            imgSuccess.visibility = View.GONE
            lnrPreviewButtons.visibility = View.GONE
            if (videoStatus == 1) {
                tvVideoStatus.text = getString(R.string.video_selected)
                tvUploadVideo.visibility = View.VISIBLE
                rtlProgress.visibility = View.GONE
            } else if (videoStatus == 2) {
                tvVideoStatus.text = getString(R.string.uploading)
                tvUploadVideo.visibility = View.GONE
                rtlProgress.visibility = View.VISIBLE
            }

            // Keeps the text after the last '/', for example "/storage/movies/clip.mp4" becomes
            // "clip.mp4"; a path with no slash gives lastIndexOf -1, so substring(0) returns the
            // whole path.
            tvVideoName.text =
                cricketStarVideos?.localMedia?.path?.substring(cricketStarVideos?.localMedia?.path?.lastIndexOf("/")!! + 1)

        } else {
            // 3 --- Uploaded Successfully | 0 --- Upload Video
            if (videoStatus == 3) {
                // 3 --- Uploaded Successfully
                tvSelectVideo.visibility = View.GONE
                lnrVideoStatus.visibility = View.VISIBLE
                tvVideoName.visibility = View.GONE
                tvUploadVideo.visibility = View.GONE
                imgSuccess.visibility = View.VISIBLE
                lnrPreviewButtons.visibility = View.VISIBLE
                tvVideoStatus.text = getString(R.string.uploaded_successful)
                rtlProgress.visibility = View.GONE
            } else if (videoStatus == 0) {
                // 0 --- Upload Video
                tvSelectVideo.text = getString(R.string.upload_video)
                tvSelectVideo.visibility = View.VISIBLE
                lnrVideoStatus.visibility = View.GONE
                rtlProgress.visibility = View.GONE

                // With no video yet, the trial location section is hidden and Next can't be
                // pressed.
                imgDivider.visibility = View.GONE
                spinnerTrialLocation.visibility = View.GONE
                tvSelectLocationTrial.visibility = View.GONE
                tvLocationDetails.visibility = View.GONE
                btnNext.isEnabled = false
                btnNext.background.alpha = 45
            }
        }
    }

    /**
     * Receives the title assignments made in onCreate and loadLandingPageData, and applies the
     * Roboto Slab span over the full title length before setting it on the action bar.
     */
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val s = SpannableString(title)
            s.setSpan(
                TypefaceSpan(this, getString(R.string.font_roboto_slab_regular)),
                0,
                s.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            supportActionBar!!.title = s
            Utils.findTextViewTitle(s.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is routed to onBackPressed, so up navigation also finishes with RESULT_OK; the
        // super result is still returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only flag 4 submits a trial; every other flag logs an event and closes the screen. Analytics
     * failures are caught so they never block either path.
     */
    private fun onNextClicked(view: View?) {
        when (cricketStarLandingPageData?.registrationProgressFlag) {
            4 -> {
                try {
                    FirebaseHelper.getInstance(this)
                        .logEvent("entering_trials_final_submission")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                submitForTrial()
            }
            else -> {
                try {
                    FirebaseHelper.getInstance(this).logEvent("returning_on_feed")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Sends both ids as a JSON body; for example, id 12 and location 5 give
     * {"cricket_star_id":12,"location_id":5}.
     */
    private fun submitForTrial() {
        val jsonObject = JsonObject().apply {
            addProperty("cricket_star_id", cricketStarLandingPageData?.cricketStarId)
            addProperty("location_id", selectedTrialLocation)
        }
        Logger.d("submitForTrial Request $jsonObject")
        // The dialog is hidden first in the callback, on both the error and the success branch.
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "update_user", NorviRex.apiClient.submitForTrial(
                Utils.udid(this), NorviRex.getApp().accessToken,
                jsonObject
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, jsonObj: BaseResponse?) {
                    Utils.hideProgress(dialog)
                    // On error the message is shown in the bottom bar and the screen stays open,
                    // so the user can press Next again.
                    if (err != null) {
                        Logger.d("submitForTrialerr $err")
                        showBottomErrorBar(err.message)
                    } else {
                        val response = jsonObj?.jsonObject

                        Logger.d("submitForTrial JSON $response")
                        try {
                            // Passes the QR URL and note from the response, together with the scan
                            // type and user id, to the QR screen.
                            val intent = Intent(
                                this@CricketStarRegistrationCompletedActivityKt,
                                ViewQRActivityKt::class.java
                            )
                            intent.putExtra("barcodeScanType", "RR_CRICKET_STAR")
                            intent.putExtra("cricket_star_user_id", cricketStarLandingPageData?.cricketStarId)
                            intent.putExtra("barcodeScanURL", response?.optString("qr_code_url"))
                            intent.putExtra("barcodeNote", response?.optString("qr_code_note"))
                            startActivity(intent)
                            // The QR screen is started before this activity finishes, so the
                            // caller gets RESULT_OK while the QR screen is shown on top.
                            setResult(RESULT_OK)
                            finish()
                            Utils.activityChangeAnimationBottom(
                                this@CricketStarRegistrationCompletedActivityKt,
                                true
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }

            })

    }

    /**
     * Cancel shares the back path, finishing with RESULT_OK.
     */
    private fun onCancelClicked(view: View?) {
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers and previews are ignored, so the status stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val result: ArrayList<LocalMedia?>? =
                    PictureSelector.obtainMultipleResult(data) as ArrayList<LocalMedia?>?
                selectedMedia = result
                if (!selectedMedia.isNullOrEmpty()) {
                    // The limit is sizeValue in MB, or 50 when absent; a 42 MB file with no
                    // sizeValue passes, while a 60 MB file shows the error built from sizeText.
                    val file = File(selectedMedia!![0]?.path)
                    val sizeInMb = file.getSizeInMb()
                    if (sizeInMb <= (cricketStarVideos?.sizeValue ?: 50)) {
                        // The status is set to 1 and drawn first, then the frame nearest one
                        // second in (1,000,000 microseconds, closest sync frame) becomes the
                        // thumbnail, and onThumbnailSelection moves straight on to status 2 and
                        // starts the upload.
                        cricketStarVideos?.videoStatus = 1
                        cricketStarVideos?.localMedia = selectedMedia!![0]

                        updateVideoStatusViews()

                        val mmr = MediaMetadataRetriever()
                        var bmp: Bitmap?
                        mmr.setDataSource(cricketStarVideos?.localMedia?.path)
                        bmp = mmr.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        mmr.release()
                        onThumbnailSelection(cricketStarVideos?.localMedia?.path, bmp)
                    } else {
                        showBottomErrorBar(
                            getString(
                                R.string.video_size_error,
                                cricketStarVideos?.sizeText
                            )
                        )
                    }
                }
            } else if (requestCode == previewRequestCode) {
                // If the preview screen returns any video with a non-null videoOrder, the status
                // goes back to 0 so a new video can be chosen.
                if (data != null && data.hasExtra("VIDEOS")) {
                    val teams =
                        data.extras?.getParcelableArrayList<Parcelable>("VIDEOS")
                    for (i in teams!!.indices) {
                        val video = teams[i] as CricketStarVideosModel?
                        val videoOrder = video?.videoOrder
                        if (videoOrder != null) {
                            cricketStarVideos?.videoStatus = 0
                            updateVideoStatusViews()
                        }
                    }
                }
            }
        }

    }

    /**
     * Handles only the views registered in the flag-4 branch of loadLandingPageData.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.norvirex.stpl.R.id.tvSelectVideo, com.norvirex.stpl.R.id.tvVideoName, com.norvirex.stpl.R.id.tvReUpload -> {
                // Selecting, tapping the file name and re-uploading all open the same single-video
                // picker, limited to timeValue seconds or 60.
                openVideoPicker(1, cricketStarVideos?.timeValue ?: 60)
            }
            com.norvirex.stpl.R.id.tvUploadVideo -> {
                // Takes the same one-second thumbnail as after picking; the Upload button is
                // visible only in status 1, for example after a failed upload.
                val mmr = MediaMetadataRetriever()
                var bmp: Bitmap?
                mmr.setDataSource(cricketStarVideos?.localMedia?.path)
                bmp = mmr.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                mmr.release()
                onThumbnailSelection(cricketStarVideos?.localMedia?.path, bmp)

                try {
                    FirebaseHelper.getInstance(this).logEvent("ckt_intro_upload_video")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            com.norvirex.stpl.R.id.tvPreview -> {
                // The preview screen's result comes back to onActivityResult under
                // previewRequestCode.
                val intent = Intent(this, CricketStarVideoPreviewActivityKt::class.java)
                intent.putExtra("CRIC_STAR_VIDEO", cricketStarVideos)
                intent.putExtra("cricket_star_user_id", cricketStarLandingPageData?.cricketStarId)
                startActivityForResult(intent, previewRequestCode)
                Utils.activityChangeAnimationSlide(this, true)
            }
            com.norvirex.stpl.R.id.imgStop -> {
                // Stops the upload by passing the video's angle to ApiCallManager.forceCancelCall.
                val angle = cricketStarVideos?.angle
                ApiCallManager.forceCancelCall(angle)
            }
        }
    }

    /**
     * Percentages are not shown; the progress view is only toggled by status 2.
     */
    override fun onProgressUpdate(percentage: Int) {
    }

    /**
     * The model argument is not read; the activity's own cricketStarVideos moves to status 3.
     */
    override fun onMediaUploaded(cricketStarVideosModel: CricketStarVideosModel?) {
        cricketStarVideos?.videoStatus = 3
        updateVideoStatusViews()
    }

    /**
     * Status 0 brings back the select prompt and disables Next.
     */
    override fun onMediaUploadCancel(cricketStarVideosModel: CricketStarVideosModel?) {
        cricketStarVideos?.videoStatus = 0
        updateVideoStatusViews()
    }

    override fun onUploadFailure(cricketStarVideosModel: CricketStarVideosModel?, errorMessage: String?) {
        // Status 1 brings the Upload button back so the same file can be sent again.
        cricketStarVideos?.videoStatus = 1
        updateVideoStatusViews()

        if (errorMessage != null) {
            showBottomErrorBar(errorMessage)
        }
    }

    /**
     * Sets status 2 before requesting the upload URL, so the progress view is showing while the
     * manager works.
     */
    override fun onThumbnailSelection(filePath: String?, thumb: Bitmap?) {
        Logger.d("upload video --- thumb Selected")
        val file = File(filePath)
        cricketStarVideos?.videoStatus = 2
        updateVideoStatusViews()

        cricStarVideoUploadManager?.getVideoUploadUrl(cricketStarVideos, file, thumb)
    }

    /**
     * Every way out of the screen reports RESULT_OK to the caller.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        finish()
    }
}
