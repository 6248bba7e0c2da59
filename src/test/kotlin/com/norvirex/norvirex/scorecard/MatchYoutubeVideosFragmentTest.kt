/*
 * Opens the YouTube player activity with two match videos and checks the list below the player:
 * each row shows its video's status, and tapping a row starts the player again for that video,
 * carrying the match id and the whole list along.
 */
package com.norvirex.norvirex.scorecard

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.VideoYouTubePlayerActivity
import com.norvirex.norvirex.model.StreamDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The match's videos under the YouTube player: listed with their status; a tap plays that one. */
class MatchYoutubeVideosFragmentTest : AppTest() {
    private fun video(id: String, state: String, start: Int) =
        StreamDetails().apply { streamingUrl = id; status = state; streamStartTime = start }

    @Test
    fun listsTheMatchVideosAndPlaysTheTappedOne() {
        val videos = arrayListOf(video("yt1", "Live", 0), video("yt2", "Completed", 95))
        val activity = open(VideoYouTubePlayerActivity::class.java, Intent().putExtra("extra_video_id", "yt1")
            .putExtra("extra_video_ids", videos).putExtra("match_id", 42).putExtra("tournament_id", 0))
        val list = activity.findViewById<RecyclerView>(R.id.rvRepresentatives)
        // Measuring and laying out the list gives it room, so both rows are created as child
        // views.
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        eventually { assertEquals(2, list.childCount) }
        assertEquals("Completed", list.getChildAt(1).findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.tvStatus).visibility)

        list.getChildAt(1).performClick()
        val played = shadowOf(activity).nextStartedActivity
        assertEquals(VideoYouTubePlayerActivity::class.java.name, played.component!!.className)
        // The tapped second video starts at its 95 seconds and keeps match 42 and both list
        // entries.
        assertEquals(listOf("yt2", "Completed", 95, 42, 2), listOf(played.getStringExtra("extra_video_id"),
            played.getStringExtra("extra_video_status"), played.getIntExtra("video_seek_seconds", 0), played.getIntExtra("match_id", 0),
            played.getParcelableArrayListExtra<StreamDetails>("extra_video_ids")!!.size))
    }
}
