/*
 * Tests the delete reason sheet, which posts a request to a different endpoint for each
 * contentType. The request is built from the picked reason's id and the typed comment. choose
 * opens TournamentRegistrationActivity as host and sets three reasons with ids 1, 3 and 4. It
 * applies the test's setup, shows the sheet, waits for three rows, clicks one, types the comment
 * and presses Done. Tests then read the single request sent, or check that none was sent and a
 * toast appeared.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Each reason the sheet sends, as its callers set it up: newInstance, fields, show. */
class DeleteReasonBottomSheetFragmentKtTest : AppTest() {

    /**
     * The host is kept so tests can check whether it is finishing and what result it set.
     */
    private lateinit var host: Activity

    private fun choose(contentType: String, position: Int, comment: String = "",
                       setup: DeleteReasonBottomSheetFragmentKt.() -> Unit = {}) {
        host = open(TournamentRegistrationActivity::class.java)
        val sheet = DeleteReasonBottomSheetFragmentKt.newInstance()
        sheet.contentType = contentType
        sheet.listData = arrayListOf(FilterModel("1", "Duplicate", false), FilterModel("3", "Fake score", false),
            FilterModel("4", "Other", false))
        // Setup runs after the common fields are set but before show, so per-test fields are in
        // place when the sheet starts.
        sheet.setup()
        sheet.show((host as androidx.fragment.app.FragmentActivity).supportFragmentManager, "fragment_alert")
        // The rows exist only after the sheet's view is laid out, so eventually retries until
        // there are three children.
        val rows = eventually { sheet.requireView().findViewById<RecyclerView>(R.id.rvFilters).also { assertEquals(3, it.childCount) } }
        rows.getChildAt(position).performClick()
        // Idling lets the row click register its selection before the comment is typed.
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<EditText>(R.id.etComments).setText(comment)
        sheet.requireView().findViewById<Button>(R.id.btnDone).performClick()
    }

    /**
     * sent polls until exactly one request to the path exists, then parses its body.
     */
    private fun sent(path: String) = eventually { JSONObject(StubServer.requestsTo(path).single().body) }

    @Test
    fun deletingATournamentSendsTheReasonAndCloses() {
        StubServer.answer("deleteTournament", "{}")
        // Position 0 is reason "1". The body nests it as delete_reason.type_id together with
        // isDeleted 1, and the host finishes with OK.
        choose("tournament", 0) { tournamentId = 12 }
        assertEquals("""{"tournament_id":12,"isDeleted":1,"delete_reason":{"type_id":"1","comment":""}}""",
            sent("deleteTournament").toString())
        eventually { assertTrue(host.isFinishing) }
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
    }

    @Test
    fun otherNeedsAComment() {
        // Position 2 is "Other" with id 4. With an empty comment, the sheet toasts and sends
        // nothing.
        choose("tournament", 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please write a comment", ShadowToast.getTextOfLatestToast())
        assertTrue(StubServer.requests.isEmpty())
    }

    @Test
    fun reportingAChatUserSendsTheUserAndComment() {
        StubServer.answer("reportChatUser", """{"message":"Reported"}""")
        // reason_id is the reason's string id, report_user_id is the int from setup, and reason is
        // the comment.
        choose("REPORT_CHAT_USER", 2, "Abuse") { reportUserId = 7 }
        assertEquals("""{"reason_id":"4","report_user_id":7,"reason":"Abuse"}""", sent("reportChatUser").toString())
        eventually { assertEquals("Reported", ShadowToast.getTextOfLatestToast()) }
    }

    @Test
    fun reportingAMatchSendsTheMatch() {
        StubServer.answer("reportMatchFake", """{"message":"Thanks"}""")
        choose("REPORT_MATCH", 0) { matchId = 5 }
        // The match report sends match_id from setup and the reason as type_id.
        assertEquals("""{"match_id":5,"type_id":"1","comment":""}""", sent("reportMatchFake").toString())
    }

    @Test
    fun aMatchReportOfAScoreNeedsItsOwnPermission() {
        // With errorMsg set, picking reason 3 for a match toasts that text and sends nothing, even
        // though a comment is given.
        choose("REPORT_MATCH", 1, "Wrong runs") { matchId = 5; errorMsg = "Only scorers can report this" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Only scorers can report this", ShadowToast.getTextOfLatestToast())
        assertTrue(StubServer.requests.isEmpty())
    }

    @Test
    fun notCreatingAMatchSendsTheReasonInTheGuideLanguage() {
        StubServer.answer("setReasonForNotCreatingMatch", "{}")
        choose("START_MATCH", 0)
        // The reason is sent as reason_id together with language "en".
        assertEquals("""{"reason_id":"1","reason":"","language":"en"}""", sent("setReasonForNotCreatingMatch").toString())
        eventually { assertTrue(host.isFinishing) }
    }

    @Test
    fun aSurveyAnswerIsSentAndRemembered() {
        StubServer.answer("submitProSuveyData", "{}")
        choose("PRO_SURVEY", 2, "Too costly")
        assertEquals("""{"type_id":"4","comment":"Too costly"}""", sent("submitProSuveyData").toString())
        // After the survey post, the app preference key_pref_buy_pro_cancel becomes true.
        eventually {
            assertTrue(PreferenceUtil.getInstance(host, AppConstants.APP_PREF).getBoolean("key_pref_buy_pro_cancel", false))
        }
    }
}
