/*
 * Checks VideoYouTubePlayerActivity: the video id label, the merging of server sponsors into those
 * stored in preferences for the tournament, the sponsor banner, and the striker's score for a live
 * match. Sponsor and score answers are queued before the activity opens. The intent extras supply
 * the video, tournament and match ids that the requests must carry. With the Choreographer paused,
 * byFrames moves the main looper forward frame by frame, so the repeating banner animation cannot
 * stall the test.
 */
package com.norvirex.norvirex

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.stub.StubServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

class VideoYouTubePlayerActivityTest : AppTest() {

    /**
     * Advances the main looper by 16 ms, then runs check, repeating until check returns. Any
     * throwable counts as not yet done; once 10 seconds of wall-clock time pass, the last failure
     * is rethrown. The 20 ms sleep between frames gives work on other threads time to finish.
     */
    private fun <T> byFrames(check: () -> T): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            try {
                return check()
            } catch (e: Throwable) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(20)
            }
        }
    }

    @Test
    fun showsTheVideoWithTheTournamentSponsorsAndTheStrikersScore() {
        // One sponsor is stored from an earlier visit; the server now names sponsor 2 and a new one.
        PreferenceUtil.getInstance(NorviRex.getApp(), AppConstants.APP_PREF)
            .putString("tournament_ad_data-9", """[{"tournament_sponsor_id": 1, "logo": ""}, {"tournament_sponsor_id": 2, "logo": ""}]""")
        StubServer.answer("getSponsorsList", """{"serverdatetime": 1700000000,
            "ad_sponsors": [{"tournament_sponsor_id": 2, "logo": ""}, {"tournament_sponsor_id": 3, "logo": ""}]}""")
        StubServer.answer("getPlayerMatchScoreData", """{"striker": {"name": "Ravi", "runs": 45, "balls": 30,
            "4s": 5, "6s": 2, "strike_rate": "150.00", "profile_photo": ""}}""")
        // The sponsor banner's animation restarts each time it ends, so the looper never goes idle:
        // frames are run only as the test moves the clock (byFrames).
        ShadowChoreographer.setPaused(true)
        val activity = open(VideoYouTubePlayerActivity::class.java, Intent().putExtra("extra_video_id", "yt42")
            .putExtra("tournament_id", 9).putExtra("match_id", 77).putExtra("extra_is_live", true))

        assertEquals("YouTube video yt42", activity.findViewById<TextView>(R.id.tvYouTubePlayer).text.toString())

        byFrames { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imgSponsorBanner).visibility) }
        val stored = JSONArray(PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).getString("tournament_ad_data-9"))
        // Server sponsors come first in their order, followed by earlier stored ones the server
        // did not name. Stored 1,2 merged with server 2,3 gives 2,3,1, with sponsor 2 kept only
        // once.
        assertEquals(listOf(2, 3, 1), (0 until stored.length()).map { stored.getJSONObject(it).getInt("tournament_sponsor_id") })
        assertEquals("9", StubServer.requestsTo("getSponsorsList").single().param("tournament_id"))

        byFrames { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layBatsmanScore).visibility) }
        assertEquals("Ravi", activity.findViewById<TextView>(R.id.tvBatsmanScorePlayerName).text.toString())
        // The score is runs followed by balls in parentheses, so 45 runs from 30 balls reads
        // 45(30).
        assertEquals("45(30)", activity.findViewById<TextView>(R.id.tvBatsmanScorePlayerScore).text.toString())
        assertEquals("150.00", activity.findViewById<TextView>(R.id.tvBatsmanScorePlayerStrikeRate).text.toString())
        assertEquals("77", StubServer.requestsTo("getPlayerMatchScoreData").single().param("match_id"))
    }

    @Test
    fun aTournamentWithoutSponsorsShowsNoBanner() {
        StubServer.answer("getSponsorsList", """{"serverdatetime": 1700000000}""")
        val activity = open(VideoYouTubePlayerActivity::class.java, Intent().putExtra("extra_video_id", "yt42").putExtra("tournament_id", 9))

        // With no ad_sponsors key in the answer, the stored list for tournament 9 becomes an empty
        // JSON array and the banner stays gone. No match id or live flag is passed here.
        eventually { assertEquals("[]", PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).getString("tournament_ad_data-9")) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imgSponsorBanner).visibility)
    }
}
