package com.norvirex.norvirex.model

import com.google.gson.annotations.SerializedName
import com.luck.picture.lib.entity.LocalMedia

/** One Cricket Star video slot (its angle and limits) or a video sent for it. */
class CricketStarVideosModel : JsonParcelable() {
    @SerializedName("cric_star_video_id")
    var cricStarVideoId: Int? = null

    @SerializedName("angle")
    var angle: String? = null

    @SerializedName("playing_role")
    var playingRole: String? = null

    /** The slot's index in the role's list of slots. */
    @SerializedName("video_order")
    var videoOrder: Int? = null

    @SerializedName("video_url")
    var videoUrl: String? = null

    @SerializedName("video_thumbnail_url")
    var videoThumbnailUrl: String? = null

    @SerializedName("time_text")
    var timeText: String? = null

    /** The longest video, in seconds. */
    @SerializedName("time_value")
    var timeValue: Int? = null

    @SerializedName("size_text")
    var sizeText: String? = null

    /** The largest file, in MB. */
    @SerializedName("size_value")
    var sizeValue: Int? = null

    @SerializedName("format_type")
    var formatType: String? = null

    /** 0: to upload, 1: chosen, 2: uploading, 3: uploaded. */
    @SerializedName("video_status")
    var videoStatus: Int? = null

    /** The file picked for the slot on this device. */
    var localMedia: LocalMedia? = null

    companion object {
        @JvmField
        val CREATOR = Creator(CricketStarVideosModel::class.java)
    }
}
