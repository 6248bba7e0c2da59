package com.norvirex.norvirex

import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.model.SponsorModel
import com.norvirex.norvirex.model.StreamDetails
import com.norvirex.norvirex.scorecard.MatchYoutubeVideosFragment
import org.json.JSONArray

/**
 * Plays a YouTube video ("extra_video_id"; the YouTube player is a plain stand-in view here). For a
 * tournament ("tournament_id") it shows the tournament's sponsor banners, and for a live match
 * ("match_id", "extra_is_live") the striker's score panel over the video. With the match's videos
 * ("extra_video_ids") it lists them under the video (MatchYoutubeVideosFragment).
 */
class VideoYouTubePlayerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_youtube_player)
        setTitle(R.string.title_video)
        findViewById<TextView>(R.id.tvYouTubePlayer).text =
            getString(R.string.youtube_player_stand_in, intent.getStringExtra("extra_video_id"))

        val tournamentId = intent.getIntExtra("tournament_id", 0)
        if (tournamentId > 0) {
            val callback = SponsorsListCallback()
            callback.tournamentId = tournamentId
            callback.activity = this
            ApiCallManager.enqueue("getSponsorsList", NorviRex.apiClient.getSponsorsList(
                Utils.udid(this), NorviRex.getApp().accessToken, tournamentId), callback)
        }
        val matchId = intent.getIntExtra("match_id", 0)
        if (matchId > 0 && intent.getBooleanExtra("extra_is_live", false)) {
            ApiCallManager.enqueue("getPlayerMatchScoreData", NorviRex.apiClient.getPlayerMatchScoreData(
                Utils.udid(this), NorviRex.getApp().accessToken, matchId),
                VideoYouTubePlayerMatchScoreCallback("striker", this))
        }
        if (savedInstanceState == null && intent.hasExtra("extra_video_ids")) {
            val videos = MatchYoutubeVideosFragment()
            videos.arguments = Bundle().apply {
                putParcelableArrayList("extra_video_ids", intent.getParcelableArrayListExtra<StreamDetails>("extra_video_ids"))
            }
            supportFragmentManager.beginTransaction().add(R.id.layMatchVideos, videos).commit()
        }
    }

    /** Shows the sponsor at position of data as the banner under the video, looping its animation. */
    fun setTournamentSponsors(data: JSONArray?, tournamentId: Int, isAnimate: Boolean, position: Int) {
        val banner = findViewById<ImageView>(R.id.imgSponsorBanner)
        if (data == null || data.length() <= position) {
            banner.visibility = View.GONE
            return
        }
        val model = Gson().fromJson(data.getJSONObject(position).toString(), SponsorModel::class.java)
        banner.visibility = View.VISIBLE
        Utils.setImageFromUrl(this, model.logo, banner, false, false, -1, false, null, "", "")
        if (isAnimate) {
            val animation = AlphaAnimation(0f, 1f)
            animation.duration = 3000
            animation.setAnimationListener(SponsorBannerAnimationListener(banner, animation, this, model))
            banner.startAnimation(animation)
        }
    }

    /** Shows or hides the shade over the video that the score panel sits on. */
    fun setOverlayVisible(visible: Boolean) {
        findViewById<View>(R.id.layOverlay).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
