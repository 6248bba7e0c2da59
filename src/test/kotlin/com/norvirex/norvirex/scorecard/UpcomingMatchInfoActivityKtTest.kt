package com.norvirex.norvirex.scorecard

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.insights.UpcomingMatchInsightsActivityKt
import com.norvirex.norvirex.tournament.AssociationMainActivity
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog

class UpcomingMatchInfoActivityKtTest : AppTest() {
    private fun answerMatch(settings: String = """{"is_delete_match": 1, "is_enable_for_payment": 1}""") {
        StubServer.answer("getUpcomingMatchInfo", """{"team_a": "Tigers", "team_b": "Lions", "tournament_name": "City Cup",
            "start_datetime": "2024-03-12T10:00:00", "overs": 20, "ground_name": "Oval", "city_name": "Pune"}""")
        StubServer.answer("getMatchSettings", settings)
        StubServer.answer("checkUserCanDeleteMatch", """{"can_delete": 1}""")
    }

    private fun openMatch(extras: Intent = Intent()) = open(UpcomingMatchInfoActivityKt::class.java, extras.putExtra("matchId", 31))

    private fun menu(activity: UpcomingMatchInfoActivityKt) = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }

    @Test
    fun showsTheMatchAndWhatItsSettingsAllow() {
        answerMatch()
        val activity = openMatch()

        eventually { assertEquals("Tigers vs Lions", activity.findViewById<TextView>(R.id.tvMatchTitle).text.toString()) }
        assertEquals("12 Mar 2024, 10:00 AM  20 Ov.", activity.findViewById<TextView>(R.id.tvDateTime).text.toString())
        assertEquals("Oval, Pune", activity.findViewById<TextView>(R.id.tvGround).text.toString())
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layLiveStream).visibility) }
        eventually { assertTrue(menu(activity).findItem(R.id.action_delete_match).isVisible) }
        assertEquals("31", StubServer.requestsTo("getMatchSettings").single().param("match_id"))
    }

    @Test
    fun aMatchThatMayNotBeDeletedOffersNoDelete() {
        answerMatch("""{"is_delete_match": 0}""")
        StubServer.answerError("checkUserCanDeleteMatch", 403, "Not your match")
        val activity = openMatch()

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

        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_delete_match))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(0, StubServer.requestsTo("deleteMatch").size)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val next = eventually { shadowOf(activity).nextStartedActivity!! }
        assertEquals(AssociationMainActivity::class.java.name, next.component!!.className)
        assertTrue(StubServer.requestsTo("deleteMatch").single().body.contains("\"match_id\":31"))
    }

    @Test
    fun theInsightsOpenByTheMatchType() {
        answerMatch()
        StubServer.answer("getMatchType", """{"type": 2}""")
        val activity = openMatch()

        activity.findViewById<View>(R.id.btnInsights).performClick()
        val next = eventually { shadowOf(activity).nextStartedActivity!! }
        assertEquals(UpcomingMatchInsightsActivityKt::class.java.name, next.component!!.className)
        assertEquals(31, next.getIntExtra("match_id", 0))
    }

    @Test
    fun fromANotificationAStartedMatchOpensItsScorecard() {
        StubServer.answer("getMatchType", """{"type": 1}""")
        val activity = openMatch(Intent().putExtra("from_notification", true))

        val next = eventually { shadowOf(activity).nextStartedActivity!! }
        assertEquals(ScoreBoardActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals(0, StubServer.requestsTo("getUpcomingMatchInfo").size)
    }
}
