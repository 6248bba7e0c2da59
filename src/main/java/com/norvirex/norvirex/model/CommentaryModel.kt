/*
 * Holds one ball's commentary as Gson reads it: runs, boundary and out flags as integers, the
 * extra's code, the highlight video and the text; missing numbers stay 0.
 */
package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName

/** One ball of the commentary, with its highlight video. */
class CommentaryModel {
    @SerializedName("run")
    var run: Int = 0
    @SerializedName("is_boundry")
    var isBoundry: Int = 0
    @SerializedName("is_out")
    var isOut: Int = 0
    @SerializedName("extra_type_code")
    var extraTypeCode: String? = null
    @SerializedName("video_url")
    var videoUrl: String? = null
    @SerializedName("commentary")
    var commentary: String? = null
}
