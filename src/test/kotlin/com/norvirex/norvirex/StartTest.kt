/*
 * Checks the launch flow. SplashActivity signs in with whatever the login endpoint answers, then
 * starts NewsFeedActivity, whose txtUser shows the outcome. A user with a token ends up named and
 * signed in, while a 401 leaves the app in guest mode with txtUser reading Guest.
 */
package com.norvirex.norvirex

import android.widget.TextView
import com.norvirex.norvirex.newsfeed.NewsFeedActivity
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun launcherSignsInTheServersUserAndOpensTheHome() {
        StubServer.answer("login", """{"user_id": 7, "name": "Ravi", "access_token": "t7", "is_pro": 0}""")
        val splash = open(SplashActivity::class.java)
        // The login answer arrives off the test thread, so eventually retries until the splash has
        // started its next activity. The !! throws while none has started, which keeps the retry
        // going.
        val next = eventually { shadowOf(splash).nextStartedActivity!! }
        assertEquals(NewsFeedActivity::class.java.name, next.component!!.className)
        assertEquals("t7", NorviRex.getApp().accessToken)

        val home = open(NewsFeedActivity::class.java)
        assertEquals("Signed in as Ravi", home.findViewById<TextView>(R.id.txtUser).text.toString())
    }

    @Test
    fun withNoUserOnTheServerTheAppStaysAGuest() {
        StubServer.reset()
        StubServer.answerError("login", 401, "Not signed in")
        val splash = open(SplashActivity::class.java)
        eventually { shadowOf(splash).nextStartedActivity!! }
        assertEquals(true, NorviRex.getApp().isGuestUser)
        assertEquals("Guest", open(NewsFeedActivity::class.java).findViewById<TextView>(R.id.txtUser).text.toString())
    }
}
