/*
 * Checks the match highlight player against the stub server. Each test fills the player's shared
 * ball list with two commentary rows whose videos Robolectric can prepare. It then starts the app
 * through SplashActivity with a free limit of 3 views and opens the player at position 0. A guest
 * under the limit gets the first ball playing and one counted view. A guest past the limit gets a
 * locked row and the Go Pro sheet on tap. A Pro user from login is neither locked nor counted.
 */
package com.norvirex.norvirex

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.norvirex.insights.GoProBottomSheetFragmentKt
import com.norvirex.norvirex.model.CommentaryModel
import com.norvirex.stub.StubServer
import kotlinx.android.synthetic.main.activity_match_highlight_video_player.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class MatchHighlightVideoPlayerActivityTest : AppTest() {
    /**
     * Preference key that holds how many highlight videos have been played; the tests both read
     * and preset it.
     */
    private val countKey = "pref_key_ch_highlight_play_video_count"

    @Before
    fun twoBallsWithVideos() {
        // ballList is static, so each test first empties what the previous test left.
        MatchHighlightVideoPlayerActivity.ballList.clear()
        for ((i, text) in listOf("FOUR, through covers", "SIX, over mid wicket").withIndex()) {
            // The URLs only need to match the media info registered for them.
            val url = "http://127.0.0.1:1/ball$i.mp4"
            // Robolectric's media player prepares only the sources it is told of; nothing plays.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
            MatchHighlightVideoPlayerActivity.ballList.add(CommentaryModel().apply { videoUrl = url; commentary = text })
        }
    }

    /** Starts the app as its launcher does: the server's setting (free limit 3) and its user, if any. */
    private fun startApp(user: String?) {
        StubServer.answer("getAppSetting", """{"premium_features_setting": {"ch_highlight": 1, "ch_highlight_free_video_count": 3}}""")
        if (user != null) StubServer.answer("login", user)
        open(SplashActivity::class.java)
        // Waits until the setting has reached the app, so the player reads a limit of 3.
        eventually { assertEquals(3, NorviRex.getApp().premiumFeaturesSetting.chHighlightFreeVideoCount) }
        // With a user, also waits until login has replaced the guest.
        if (user != null) eventually { assertFalse(NorviRex.getApp().isGuestUser) }
    }

    private fun openPlayer() = open(MatchHighlightVideoPlayerActivity::class.java,
        Intent().putExtra("position", 0).putExtra("activity_title", "Match highlights"))

    /**
     * Reads the count from the app's preferences, the same place the tests write it.
     */
    private fun playCount() = PreferenceUtil.getInstance(NorviRex.getApp(), AppConstants.APP_PREF).getInteger(countKey)

    @Test
    fun showsTheBallsAndPlaysTheChosenOneCountingTheFreeViews() {
        startApp(null)
        val activity = openPlayer()

        assertEquals("Match highlights", activity.supportActionBar!!.title.toString())
        val firstRow = eventually { activity.recyclerviewBallVideos.getChildAt(0)!! }
        assertEquals("FOUR, through covers", firstRow.findViewById<TextView>(R.id.tvCommentary).text.toString())
        eventually { assertTrue(firstRow.findViewById<FrameLayout>(R.id.player_container).getChildAt(0) === activity.mVideoView) }
        assertEquals("http://127.0.0.1:1/ball0.mp4", MatchHighlightVideoPlayerActivity.ballList[activity.mCurPos].videoUrl)
        // Opening as a guest under the limit counts one view.
        assertEquals(1, playCount())
    }

    @Test
    fun aGuestPastTheFreeLimitGetsTheLockAndTheGoProSheet() {
        startApp(null)
        // 4 views is past the free limit of 3.
        PreferenceUtil.getInstance(NorviRex.getApp(), AppConstants.APP_PREF).putInteger(countKey, 4)
        val activity = openPlayer()

        val firstRow = eventually { activity.recyclerviewBallVideos.getChildAt(0)!! }
        assertEquals(View.VISIBLE, firstRow.findViewById<View>(R.id.lnrUnlockPro).visibility)
        // -1 means no ball is chosen for playing while the row is locked.
        assertEquals(-1, activity.mCurPos)
        firstRow.performClick()
        eventually { assertTrue(activity.supportFragmentManager.fragments.any { it is GoProBottomSheetFragmentKt }) }
    }

    @Test
    fun aProUserFromTheServerIsNotLocked() {
        startApp("""{"user_id": 8, "name": "Asha", "access_token": "t8", "is_pro": 1}""")
        PreferenceUtil.getInstance(NorviRex.getApp(), AppConstants.APP_PREF).putInteger(countKey, 4)
        val activity = openPlayer()

        val firstRow = eventually { activity.recyclerviewBallVideos.getChildAt(0)!! }
        assertEquals(View.GONE, firstRow.findViewById<View>(R.id.lnrUnlockPro).visibility)
        eventually { assertEquals(0, activity.mCurPos) }
        firstRow.performClick()
        assertFalse(activity.supportFragmentManager.fragments.any { it is GoProBottomSheetFragmentKt })
        // A Pro user's view is not counted, so the preset 4 stays.
        assertEquals(4, playCount())
    }
}
