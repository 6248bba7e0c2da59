/*
 * Robolectric tests of StoryDetailActivityKt, which pages through stories passed as a Parcelable
 * list. It moves to the next story on a timer and, on back, returns the same list with each
 * story's viewed flag set. Time is driven by idling the main looper. The returned flags show which
 * stories were reached.
 */
package com.norvirex.norvirex.story

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.norvirex.android.view.CustomViewPager
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.StoryHome
import com.norvirex.norvirex.association.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StoryDetailActivityTest : AppTest() {

    @Test
    fun showsTheStoriesAndReturnsWhichWereViewed() {
        // Three stories with type codes 1, 4 and 2; the second carries a badge that is shown on
        // its page.
        val stories = Gson().fromJson("""[
            {"type_code": 1, "title": "Ravi hit a century"},
            {"type_code": 4, "title": "Lions won", "badges": [{"name": "Top scorer", "player_name": "Ravi"}]},
            {"type_code": 2, "title": "New season"}]""", Array<StoryHome>::class.java)
        val activity = open(StoryDetailActivityKt::class.java,
            Intent().putParcelableArrayListExtra("extra_story", ArrayList(stories.toList())))
        // Within the first second only the first story is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shownTexts(activity).contains("Ravi hit a century"))

        // A further 5.1 seconds moves the pager to item 1, the second story.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100))
        assertEquals(1, activity.findViewById<CustomViewPager>(R.id.viewPagerStories).currentItem)
        assertTrue(shownTexts(activity).containsAll(listOf("Lions won", "Top scorer", "Ravi")))

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val returned = shadowOf(activity).resultIntent.getParcelableArrayListExtra<StoryHome>("extra_story")!!
        // The first two stories were shown and come back with viewed 1. The third was never
        // reached and comes back 0.
        assertEquals(listOf(1, 1, 0), returned.map { it.viewed })
    }

    @Test
    fun aStoryWithoutAPageIsNotMarkedViewed() {
        // A story of type_code 5 comes before a type_code 1 story.
        val stories = Gson().fromJson("""[{"type_code": 5, "title": "No page"}, {"type_code": 1, "title": "Ravi hit a century"}]""",
            Array<StoryHome>::class.java)
        val activity = open(StoryDetailActivityKt::class.java,
            Intent().putParcelableArrayListExtra("extra_story", ArrayList(stories.toList())))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        activity.onBackPressed()
        val returned = shadowOf(activity).resultIntent.getParcelableArrayListExtra<StoryHome>("extra_story")!!
        // The type_code 5 story comes back 0 and the type_code 1 story after it comes back 1.
        assertEquals(listOf(0, 1), returned.map { it.viewed })
    }
}
