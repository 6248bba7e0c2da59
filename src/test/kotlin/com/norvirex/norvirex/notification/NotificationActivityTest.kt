/*
 * Tests the notifications screen. Each test stubs getNotifications and opens the activity through
 * openAndLoad, then checks one of three things: the listed messages, an error message, or the card
 * that nudges the user to turn notifications on. The last test also checks that dismissing that
 * card holds for a later opening.
 */
package com.norvirex.norvirex.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.cardview.widget.CardView
import com.norvirex.android.view.Button
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class NotificationActivityTest : AppTest() {

    private fun openAndLoad(): NotificationActivity {
        val activity = open(NotificationActivity::class.java)
        // Runs the main looper's tasks that fall due within the next 600 ms, so work the screen
        // posts with a delay up to that long has run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return activity
    }

    @Test
    fun listsTheGeneralNotificationsFromTheServer() {
        StubServer.answer("getNotifications", """[{"title": "Match won", "message": "Lions beat Tigers by 5 runs"}]""")
        val activity = openAndLoad()

        eventually { assertTrue(shownTexts(activity).contains("Lions beat Tigers by 5 runs")) }
        // General notifications are requested with type ALL.
        assertEquals("ALL", StubServer.requestsTo("getNotifications").single().param("type"))
    }

    @Test
    fun anApiErrorShowsItsMessage() {
        StubServer.answerError("getNotifications", 500, "Notifications are down")
        val activity = openAndLoad()

        eventually { assertTrue(shownTexts(activity).contains("Notifications are down")) }
    }

    @Test
    fun notNowHidesTheNudgeForTheNextVisits() {
        StubServer.answer("getNotifications", "[]")
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The nudge is checked with system notifications switched off, the state in which the card
        // is expected to be visible.
        shadowOf(manager).setNotificationsEnabled(false)
        val first = openAndLoad()
        assertEquals(View.VISIBLE, first.findViewById<CardView>(R.id.cardNotificationNudge).visibility)

        first.findViewById<Button>(R.id.btnNotNow).performClick()
        assertEquals(View.GONE, first.findViewById<CardView>(R.id.cardNotificationNudge).visibility)
        // A second, fresh opening of the screen keeps the card hidden, so Not now is remembered
        // beyond the first activity.
        assertEquals(View.GONE, openAndLoad().findViewById<CardView>(R.id.cardNotificationNudge).visibility)
    }
}
