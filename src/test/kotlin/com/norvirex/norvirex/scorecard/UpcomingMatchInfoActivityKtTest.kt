/*
 * Exercises the upcoming match screen against a stubbed server. The screen loads match info and
 * match settings for match 31, and the settings decide whether the live stream section and the
 * delete and bonus point menu items appear. Menu actions such as delete, end, pause and bonus
 * points each ask first through a dialog and only then send their request. The match type decides
 * where the insights button and a notification launch lead, and going live binds the streaming
 * app's service and hands it the match and the user.
 */
package com.norvirex.norvirex.scorecard

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.app.Activity
import android.content.ComponentName
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.widget.EditText
import android.widget.LinearLayout
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.streaming.service.IVideoAnalystService
import com.norvirex.norvirex.R
import com.norvirex.norvirex.insights.UpcomingMatchInsightsActivityKt
import com.norvirex.norvirex.tournament.AssociationMainActivity
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog

class UpcomingMatchInfoActivityKtTest : AppTest() {
    /**
     * Stubs the three calls the screen makes on opening. The default settings allow both deleting
     * and paying for a stream, and the delete check allows the user to delete.
     */
    private fun answerMatch(settings: String = """{"is_delete_match": 1, "is_enable_for_payment": 1}""") {
        StubServer.answer("getUpcomingMatchInfo", """{"team_a": "Tigers", "team_b": "Lions", "tournament_name": "City Cup",
            "start_datetime": "2024-03-12T10:00:00", "overs": 20, "ground_name": "Oval", "city_name": "Pune"}""")
        StubServer.answer("getMatchSettings", settings)
        StubServer.answer("checkUserCanDeleteMatch", """{"can_delete": 1}""")
    }

    /**
     * The match id is put into the intent passed in, so callers can add extras such as
     * from_notification first.
     */
    private fun openMatch(extras: Intent = Intent()) = open(UpcomingMatchInfoActivityKt::class.java, extras.putExtra("matchId", 31))

    /**
     * A fresh menu is built and filled on each call, so item visibility reflects the screen's
     * state at that moment; inside eventually it is rebuilt until the settings reply has been
     * applied.
     */
    private fun menu(activity: UpcomingMatchInfoActivityKt) = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }

    @Test
    fun showsTheMatchAndWhatItsSettingsAllow() {
        answerMatch()
        val activity = openMatch()

        eventually { assertEquals("Tigers vs Lions", activity.findViewById<TextView>(R.id.tvMatchTitle).text.toString()) }
        // The start time is shown on a 12-hour clock and followed by the overs, and the ground and
        // city are joined with a comma.
        assertEquals("12 Mar 2024, 10:00 AM  20 Ov.", activity.findViewById<TextView>(R.id.tvDateTime).text.toString())
        assertEquals("Oval, Pune", activity.findViewById<TextView>(R.id.tvGround).text.toString())
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layLiveStream).visibility) }
        eventually { assertTrue(menu(activity).findItem(R.id.action_delete_match).isVisible) }
        assertEquals("31", StubServer.requestsTo("getMatchSettings").single().param("match_id"))
    }

    @Test
    fun aMatchThatMayNotBeDeletedOffersNoDelete() {
        answerMatch("""{"is_delete_match": 0}""")
        // Both the settings and the permission check refuse deletion here, so the menu item must
        // stay hidden.
        StubServer.answerError("checkUserCanDeleteMatch", 403, "Not your match")
        val activity = openMatch()

        // Waiting for both requests and then idling the looper makes sure the menu is read after
        // both replies were handled.
        eventually { assertEquals(1, StubServer.requestsTo("checkUserCanDeleteMatch").size) }
        eventually { assertEquals(1, StubServer.requestsTo("getMatchSettings").size) }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(menu(activity).findItem(R.id.action_delete_match).isVisible)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layLiveStream).visibility)
    }

    @Test
    fun deletingAMatchAsksFirstThenSendsTheDelete() {
        answerMatch()
        StubServer.answer("deleteMatch", """{"message": "Match deleted"}""")
        val activity = openMatch()
        eventually { assertTrue(menu(activity).findItem(R.id.action_delete_match).isVisible) }

        // Selecting the item only opens a confirmation; nothing is sent until its positive button
        // is tapped.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_delete_match))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(0, StubServer.requestsTo("deleteMatch").size)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val next = eventually { shadowOf(activity).nextStartedActivity!! }
        assertEquals(AssociationMainActivity::class.java.name, next.component!!.className)
        // After the delete the screen moves on to the association main screen, and the request
        // body carries match_id 31.
        assertTrue(StubServer.requestsTo("deleteMatch").single().body.contains("\"match_id\":31"))
    }

    @Test
    fun theInsightsOpenByTheMatchType() {
        answerMatch()
        // Match type 2 sends the insights button to the upcoming match insights screen with the
        // match id.
        StubServer.answer("getMatchType", """{"type": 2}""")
        val activity = openMatch()

        activity.findViewById<View>(R.id.btnInsights).performClick()
        val next = eventually { shadowOf(activity).nextStartedActivity!! }
        assertEquals(UpcomingMatchInsightsActivityKt::class.java.name, next.component!!.className)
        assertEquals(31, next.getIntExtra("match_id", 0))
    }

    @Test
    fun fromANotificationAStartedMatchOpensItsScorecard() {
        // With from_notification set and match type 1, the screen starts the scoreboard and
        // finishes without fetching the match info.
        StubServer.answer("getMatchType", """{"type": 1}""")
        val activity = openMatch(Intent().putExtra("from_notification", true))

        val next = eventually { shadowOf(activity).nextStartedActivity!! }
        assertEquals(ScoreBoardActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals(0, StubServer.requestsTo("getUpcomingMatchInfo").size)
    }

    @Test
    fun bonusPointsAreShownThenSentForEachTeam() {
        // With is_bonus_point set, the bonus item appears, and its dialog lists each team with its
        // points from getMatchTeamsPoints.
        answerMatch("""{"is_bonus_point": 1}""")
        StubServer.answer("getMatchTeamsPoints", """{"teams": [{"team_id": 1, "team_name": "Tigers", "points": 4},
            {"team_id": 2, "team_name": "Lions", "points": 2}]}""")
        StubServer.answer("submitBonusPointMatch", """{"message": "Bonus points saved"}""")
        val activity = openMatch()
        eventually { assertTrue(menu(activity).findItem(R.id.action_bonus_point).isVisible) }

        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_bonus_point))
        val dialog = eventually { activity.supportFragmentManager.fragments.filterIsInstance<BonusPointDialogFragment>().single() }
        val teams = dialog.requireView().findViewById<LinearLayout>(R.id.layBonusTeams)
        assertEquals("Tigers (4 pts)", (teams.getChildAt(0) as TextView).text.toString())
        (teams.getChildAt(1) as EditText).setText("1")
        dialog.requireView().findViewById<View>(R.id.btnSubmit).performClick()

        eventually { assertTrue(shownTexts(activity).contains("Bonus points saved")) }
        assertTrue(StubServer.requestsTo("submitBonusPointMatch").single().body
            .contains(""""teams":[{"team_id":1,"bonus_point":1},{"team_id":2,"bonus_point":0}]"""))
    }

    @Test
    fun aPauseIsSentAndNotedInTheMatch() {
        // The answer is registered once before the loop; each pass opens a fresh screen for match
        // 31, and the requests of both passes are checked after the loop.
        StubServer.answer("setMatchPauseInning", """{"message": "Match paused"}""")
        // Item 2 of the pause list sends at once, while item 3 first asks for a note in a text
        // dialog.
        for ((item, note) in listOf(2 to "", 3 to "Bad light")) {
            answerMatch()
            val activity = openMatch()
            eventually { assertEquals("Tigers vs Lions", activity.findViewById<TextView>(R.id.tvMatchTitle).text.toString()) }
            activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_pause_match))
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
            if (note.isNotEmpty()) {
                val dialog = ShadowAlertDialog.getLatestAlertDialog()
                (shadowOf(dialog).view as EditText).setText(note)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            eventually { assertTrue(activity.isFinishing) }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        }

        // Stumps is noted as the day's end; another reason in the user's words.
        val notes = NorviRex.database.getSyncDataOfMatchNotes(31, 1)
        assertEquals(listOf("End Of Day" to 1, "Bad light" to 0), (0 until notes.length()).map { notes.getJSONObject(it).let { n -> n.getString("note") to n.getInt("is_stumps") } })
        // The stored note takes its created date from the match's start time in the info reply.
        assertEquals("2024-03-12T10:00:00", notes.getJSONObject(0).getString("created_date"))
        // A regular expression pulls event_type from each request body, giving the pauses in the
        // order they were sent.
        assertEquals(listOf("Stumps", "Other"), StubServer.requestsTo("setMatchPauseInning").map { Regex("\"event_type\":\"(\\w+)\"").find(it.body)!!.groupValues[1] })
    }

    @Test
    fun endingTheMatchAsksFirstThenClosesTheScreen() {
        answerMatch()
        // The end request goes out only after the confirmation, and then the screen finishes with
        // RESULT_OK.
        StubServer.answer("setMatchEnd", """{"message": "Match ended"}""")
        val activity = openMatch()

        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_end_match))
        assertEquals(0, StubServer.requestsTo("setMatchEnd").size)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        eventually { assertTrue(activity.isFinishing) }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(StubServer.requestsTo("setMatchEnd").single().body.contains("\"match_id\":31"))
    }

    @Test
    fun goingLiveHandsTheMatchToTheStreamingService() {
        NorviRex.getApp().loginUser("""{"user_id": 7, "name": "Asha", "access_token": "t"}""")
        StubServer.answer("getUpcomingMatchInfo", """{"team_a": "Tigers", "team_b": "Lions", "video_analyst": {"quality": "720p"}}""")
        StubServer.answer("getMatchSettings", """{"is_enable_for_payment": 1}""")
        val received = ArrayList<Any?>()
        // A local binder implementing the service interface records every argument of
        // setMatchDetail and replies ready.
        val service = object : IVideoAnalystService.Stub() {
            override fun setMatchDetail(matchId: Int, userId: Int, name: String?, accessToken: String?, videoAnalyst: String?): String {
                received.addAll(listOf(matchId, userId, name, accessToken, videoAnalyst))
                return "ready"
            }
        }
        val activity = openMatch()
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layLiveStream).visibility) }

        // Without the streaming app, nothing is bound.
        activity.findViewById<View>(R.id.btnLiveStream).performClick()
        eventually { assertTrue(shownTexts(activity).contains("Install the streaming app to stream this match")) }

        // The service is found by its action inside the streaming app's package. Registering a
        // resolve entry lets the package manager find it, and the shadow binds that component to
        // the local binder.
        val intent = Intent(UpcomingMatchInfoActivityKt.VIDEO_ANALYST_ACTION).setPackage(UpcomingMatchInfoActivityKt.STREAMING_APP)
        shadowOf(activity.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = UpcomingMatchInfoActivityKt.STREAMING_APP; name = "VideoAnalystService" }
        })
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(UpcomingMatchInfoActivityKt.STREAMING_APP, "VideoAnalystService"), service)
        activity.findViewById<View>(R.id.btnLiveStream).performClick()
        // The video_analyst object from the info reply is passed on as compact JSON text, after
        // the match id and the user's id, name and token.
        eventually { assertEquals(listOf<Any?>(31, 7, "Asha", "t", """{"quality":"720p"}"""), received) }
        assertEquals(service, activity.videoAnalystService)
    }
}
