/*
 * Checks the player highlight screen with two highlights of match 77, served by the stub server
 * and made preparable in Robolectric's media player. A guest sees a thumbnail instead of the
 * video, plus the first highlight's title, ball and commentary, and gets the Go Pro sheet on
 * tapping it. A Pro user who logs in through SplashActivity gets the video and sends the login
 * token. A failed fetch shows the server's message, and the scorecard button starts nothing.
 */
package com.norvirex.norvirex

import android.content.Intent
import android.view.View
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.insights.GoProBottomSheetFragmentKt
import com.norvirex.stub.StubServer
import kotlinx.android.synthetic.main.activity_player_highlight_videos.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class PlayerHighlightVideosActivityTest : AppTest() {
    /**
     * Only the first highlight has the summary, opponent and date that make up the title; both
     * have a ball, a commentary and a video URL.
     */
    private val highlights = """[
        {"match_id": 77, "type": "6", "ball": "12.0", "commentary": "Over long on", "video_url": "http://127.0.0.1:1/v1.mp4",
         "match_date": "2024-03-12T10:00:00", "opponent_team": "Lions", "player_name": "Ravi", "summary": "Ravi 64(40)"},
        {"match_id": 77, "type": "4", "ball": "13.2", "commentary": "Cut shot", "video_url": "http://127.0.0.1:1/v2.mp4"}]"""

    @Before
    fun videosCanBePrepared() {
        // Robolectric's media player prepares only the sources it is told of; nothing plays.
        for (url in listOf("http://127.0.0.1:1/v1.mp4", "http://127.0.0.1:1/v2.mp4"))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
    }

    /**
     * The request's player_id and match_id are expected to match these extras.
     */
    private fun openHighlights() = open(PlayerHighlightVideosActivity::class.java,
        Intent().putExtra("playerId", 5).putExtra("match_id", 77).putExtra("extra_from_scource", "profile"))

    @Test
    fun guestSeesTheHighlightsLockedAndTheGoProSheetOnTap() {
        StubServer.answer("getPlayerHighlightVideos", highlights)
        val activity = openHighlights()

        eventually { assertEquals(View.VISIBLE, activity.viewThumb.visibility) }
        assertEquals(View.GONE, activity.mVideoView.visibility)
        // The title is the summary, "vs", the opponent and the match date as day-month-year:
        // 2024-03-12 becomes 12-03-2024.
        assertEquals("Ravi 64(40) vs Lions 12-03-2024", activity.tvTitle.text.toString())
        // Ball "12.0" is expected to show as "11.6", the sixth ball of the twelfth over.
        assertEquals("11.6", activity.tvBall.text.toString())
        assertEquals("Over long on", activity.tvBallDetailExtra.text.toString())
        assertEquals(2, activity.recyclerviewBallVideos.adapter!!.itemCount)
        val sent = StubServer.requestsTo("getPlayerHighlightVideos").single()
        // type is expected to be "all", though no type extra was given.
        assertEquals(listOf("5", "77", "all"), listOf(sent.param("player_id"), sent.param("match_id"), sent.param("type")))

        activity.viewThumb.performClick()
        eventually { assertTrue(activity.supportFragmentManager.fragments.any { it is GoProBottomSheetFragmentKt }) }
    }

    @Test
    fun proUserFromTheServerGetsThePlayer() {
        StubServer.answer("login", """{"user_id": 8, "name": "Asha", "access_token": "t8", "is_pro": 1}""")
        open(SplashActivity::class.java)
        // Waits for login to store the Pro user before the screen opens.
        eventually { assertEquals(1, NorviRex.getApp().currentUser.isPro) }
        StubServer.answer("getPlayerHighlightVideos", highlights)
        val activity = openHighlights()

        eventually { assertEquals(View.VISIBLE, activity.layBottom.visibility) }
        assertEquals(View.VISIBLE, activity.mVideoView.visibility)
        assertTrue(activity.mVideoView.isShown)
        assertEquals(View.GONE, activity.viewThumb.visibility)
        // The token from login is sent in the "token" header.
        assertEquals("t8", StubServer.requestsTo("getPlayerHighlightVideos").single().headers["token"])
    }

    @Test
    fun aFailedFetchShowsItsErrorAndTheScorecardButtonWaits() {
        // A 500 with a message, which the screen is expected to show as it is.
        StubServer.answerError("getPlayerHighlightVideos", 500, "Highlights unavailable")
        val activity = openHighlights()
        eventually { assertTrue(shownTexts(activity).contains("Highlights unavailable")) }

        activity.ivScoreCard.performClick()
        // With no highlights loaded, the scorecard tap starts no screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
