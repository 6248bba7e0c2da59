/*
 * Tests the popular shortcuts screen against a stub server, checking what is shown, which requests
 * go out and how the activity ends. Each test stubs the endpoints it needs, then enters through
 * openWithShortcuts, which loads five shortcuts and waits for the first row. Because of that, any
 * login or setPopularAction stub has to come before that call. Saving runs through the Next
 * button; the tests cover the saved order, a failed save and the paywall for a free user.
 */
package com.norvirex.norvirex.newsfeed

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.norvirex.android.view.Button
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.SplashActivity
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PopularShortcutsActivityTest : AppTest() {
    /**
     * Five shortcuts as one JSON array, named S1 to S5 with actions a1 to a5 in that order; for it
     * = 1 the element is {"name": "S1", "action": "a1"}, and the prefix and postfix wrap all five
     * in brackets.
     */
    private val shortcuts = (1..5).joinToString(",", "[", "]") { """{"name": "S$it", "action": "a$it"}""" }

    private fun openWithShortcuts(): PopularShortcutsActivityKt {
        StubServer.answer("getPopularAction", shortcuts)
        val activity = open(PopularShortcutsActivityKt::class.java)
        eventually { assertTrue(shownTexts(activity).contains("1. S1")) }
        return activity
    }

    @Test
    fun aDraggedShortcutIsSavedAmongTheFirstFour() {
        NorviRex.getApp().loginUser("""{"user_id": 3, "access_token": "t3"}""")
        StubServer.answer("setPopularAction", "{}")
        val activity = openWithShortcuts()
        assertEquals("t3", StubServer.requestsTo("getPopularAction").single().headers["token"])

        val list = activity.findViewById<RecyclerView>(R.id.rvCategory)
        // Without a measure and a layout no rows are bound, so findViewHolderForAdapterPosition
        // would return null and the !! below would throw.
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        // Drags the fifth row (S5) onto the first, giving the order S5, S1, S2, S3, S4. Only the
        // first four actions, a5, a1, a2 and a3, are expected in the save.
        activity.popularShortcutsAdapterKt!!.onItemDragMoving(
            list.findViewHolderForAdapterPosition(4)!!, list.findViewHolderForAdapterPosition(0)!!)
        activity.findViewById<Button>(R.id.btnNext).performClick()

        eventually { assertTrue(activity.isFinishing) }
        val sent = JsonParser.parseString(StubServer.requestsTo("setPopularAction").single().body)
            .asJsonObject.getAsJsonArray("action").map { it.asJsonObject["action"].asString }
        assertEquals(listOf("a5", "a1", "a2", "a3"), sent)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun anApiErrorShowsItsMessage() {
        StubServer.answerError("getPopularAction", 500, "Shortcuts unavailable")
        val activity = open(PopularShortcutsActivityKt::class.java)
        eventually { assertTrue(shownTexts(activity).contains("Shortcuts unavailable")) }
    }

    @Test
    fun onTheStartsDataAFreeUserGetsThePaywallInsteadOfSaving() {
        // The start command's data: the server's app setting marks shortcuts as Pro, and its user is free.
        val splash = open(SplashActivity::class.java)
        // Waits until the splash has started its next screen, and then until the fetched setting
        // marks shortcuts as Pro (value 1), before the shortcut screen is opened.
        eventually { shadowOf(splash).nextStartedActivity!! }
        eventually { assertEquals(1, NorviRex.getApp().premiumFeaturesSetting?.popularAction) }
        val activity = openWithShortcuts()
        activity.findViewById<Button>(R.id.btnNext).performClick()

        eventually { assertTrue((activity.supportFragmentManager.fragments.single() as DialogFragment).dialog!!.isShowing) }
        assertEquals(0, StubServer.requestsTo("setPopularAction").size)
    }

    @Test
    fun aFailedSaveKeepsTheScreenOpen() {
        NorviRex.getApp().loginUser("""{"user_id": 3, "access_token": "t3"}""")
        StubServer.answerError("setPopularAction", 500, "Could not save")
        val activity = openWithShortcuts()
        activity.findViewById<Button>(R.id.btnNext).performClick()
        // The latest dialog right after the click is taken as the save's progress dialog; it must
        // close on the error while the activity stays open.
        val progress = ShadowDialog.getLatestDialog()

        eventually { assertFalse(progress.isShowing) }
        assertFalse(activity.isFinishing)
    }
}
