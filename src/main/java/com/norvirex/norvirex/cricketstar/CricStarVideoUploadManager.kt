/*
 * Chains up to three calls. Each call starts only from the previous one's success callback, so for
 * one angle the steps run strictly in order. The private enqueue sends errors and cancels to the
 * listener and passes success on to the next step.
 */
package com.norvirex.norvirex.cricketstar

import android.app.Activity
import android.graphics.Bitmap
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.CricStarMediaUploadListener
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.google.gson.JsonElement
import com.norvirex.norvirex.model.CricketStarVideosModel
import retrofit2.Call
import java.io.File

/**
 * Uploads a Cricket Star video of a registration: asks the server where to put the file
 * (tag "get_video_upload_url" + angle), puts it there (tag angle), then uploads its thumbnail
 * (tag "upload_thumb" + angle). The activity, a CricStarMediaUploadListener, hears the progress,
 * the end, a failure or a cancel (ApiCallManager.forceCancelCall of one of the tags).
 */
class CricStarVideoUploadManager(private val activity: Activity, private val type: String, private val cricketStarId: Int) {
    /**
     * The cast throws at construction time if the activity does not implement
     * CricStarMediaUploadListener.
     */
    private val listener = activity as CricStarMediaUploadListener

    fun getVideoUploadUrl(model: CricketStarVideosModel?, video: File, thumb: Bitmap?) {
        // Without a model the angle is empty, so none of the tags has a suffix.
        val angle = model?.angle ?: ""
        enqueue("get_video_upload_url$angle", NorviRex.apiClient.getCricStarVideoUploadUrl(Utils.udid(activity),
            NorviRex.getApp().accessToken, cricketStarId, type, angle, model?.videoOrder, model?.playingRole, video.name), model) {
            // The server's upload_url is where the raw file goes. ProgressRequestBody reports the
            // file's progress to the listener.
            val url = it.jsonObject.optString("upload_url")
            enqueue(angle, NorviRex.apiClient.uploadFileToUrl(url, ProgressRequestBody(video, listener)), model) {
                // Without a thumbnail, the upload ends at this step.
                if (thumb == null) listener.onMediaUploaded(model) else uploadThumb(model, angle, thumb)
            }
        }
    }

    private fun uploadThumb(model: CricketStarVideosModel?, angle: String, thumb: Bitmap) {
        // There is one cache file per angle, and each new upload of that angle overwrites it.
        val file = File(activity.cacheDir, "cric_star_thumb_$angle.jpg")
        // The thumbnail is written as JPEG at quality 90. use closes the stream before the file is
        // sent.
        file.outputStream().use { thumb.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        enqueue("upload_thumb$angle", NorviRex.apiClient.uploadMedia(Utils.udid(activity), NorviRex.getApp().accessToken,
            cricketStarId, model?.videoOrder, ProgressRequestBody.createPartFromString(type + "_THUMB"),
            ProgressRequestBody.createMultipartBodyPart(file, null)), model) { listener.onMediaUploaded(model) }
    }

    private fun enqueue(tag: String, call: Call<JsonElement>, model: CricketStarVideosModel?, next: (BaseResponse) -> Unit) {
        ApiCallManager.enqueue(tag, call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // A server error ends the chain with onUploadFailure, and the later steps never
                // start.
                if (err != null) listener.onUploadFailure(model, err.message) else next(response!!)
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                // A cancelled call, for example through forceCancelCall on its tag, reports
                // onMediaUploadCancel. Other failures go to CallbackAdapter's own handling.
                if (call.isCanceled) listener.onMediaUploadCancel(model) else super.onFailure(call, t)
            }
        })
    }
}
