/*
 * Adds three outcome events to the upload progress callbacks. Each receives the video model that
 * the upload was for, which may be null, and a failure also carries an optional message.
 */
package com.norvirex.norvirex

import com.norvirex.norvirex.api.request.ProgressRequestBody
import com.norvirex.norvirex.model.CricketStarVideosModel

/** Hears how a Cricket Star video's upload (CricStarVideoUploadManager) goes. */
interface CricStarMediaUploadListener : ProgressRequestBody.UploadCallbacks {
    fun onMediaUploaded(cricketStarVideosModel: CricketStarVideosModel?)

    fun onMediaUploadCancel(cricketStarVideosModel: CricketStarVideosModel?)

    fun onUploadFailure(cricketStarVideosModel: CricketStarVideosModel?, errorMessage: String?)
}
