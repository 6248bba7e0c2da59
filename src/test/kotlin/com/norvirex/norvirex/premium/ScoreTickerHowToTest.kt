/*
 * Tests the score ticker's theme choice and its how-to screen for match 42, as logged-in user 5.
 * The theme screen passes the chosen theme and the match on to the how-to. openHowTo opens that
 * screen with the extras the theme screen would send and waits until its answer is shown. Starting
 * the ticker goes through a confirm dialog and then a success dialog, both found through alerts.
 * The last test covers the check on the YouTube link before it is saved.
 */
package com.norvirex.norvirex.premium

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.norvirex.android.view.Button
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The score ticker's theme choice and its how-to screen. */
class ScoreTickerHowToTest : AppTest() {
    @Before
    fun login() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
    }

    @Test
    fun aChosenThemeGoesToTheHowToForTheMatch() {
        // Two themes; position 1 is NEON, the one picked below.
        StubServer.answer("getTicketStreamingThemeData", """{"note": "Pick a look", "theme_data": [
            {"type": "CLASSIC", "title": "Classic"}, {"type": "NEON", "title": "Neon"}]}""")
        val activity = open(ScoreTickerThemeSelectionActivityKt::class.java, Intent().putExtra("match_id", 42))
        val list = activity.findViewById<RecyclerView>(R.id.rvPostPlans)
        eventually { assertEquals(2, list.adapter!!.itemCount) }
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        assertTrue(shownTexts(activity).containsAll(listOf("Pick a look", "Classic", "Neon")))

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.findViewById<Button>(R.id.btnNext).performClick()

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(HowToUseScoreTickerActivityKt::class.java.name, started.component!!.className)
        // Next passes the picked theme's type, NEON, not its title, Neon.
        assertEquals(listOf("NEON", 42), listOf(started.getStringExtra("tickerTheme"), started.getIntExtra("match_id", 0)))
        assertEquals("42", StubServer.requestsTo("getTicketStreamingThemeData").single().param("match_id"))
    }

    /** The message dialogs shown so far (progress dialogs left out). */
    private fun alerts() = ShadowDialog.getShownDialogs().filter { it is AlertDialog && it !is ProgressDialog }.map { it as AlertDialog }

    private fun openHowTo(): HowToUseScoreTickerActivityKt {
        StubServer.answer("getHowToUseTickerData", """{"button_text": "Start the ticker", "note": "Paste the stream's link",
            "embed_link_section": {"title": "Embed this", "url": "https://t.example/embed/42", "primary_button_text": "Copy link", "secondary_button_text": "Share link"},
            "admin_section": {"title": "Admin panel", "url": "https://t.example/admin/42", "primary_button_text": "Copy admin", "secondary_button_text": "Share admin"},
            "youtube_link_section": {"title": "Add your YouTube link", "description": "Shown with the ticker", "primary_button_text": "Save link", "url": ""}}""")
        // Opened with the extras the theme screen sends, plus flag 2, the ticker option's
        // after_selection_screen_flag; all three come back as request parameters below.
        val activity = open(HowToUseScoreTickerActivityKt::class.java,
            Intent().putExtra("match_id", 42).putExtra("tickerTheme", "NEON").putExtra("afterSelectionScreenFlag", 2))
        // The embed link text is set from the answer, so its value signals that loading is done.
        eventually { assertEquals("https://t.example/embed/42", activity.findViewById<TextView>(R.id.tvEmbedLink).text.toString()) }
        return activity
    }

    @Test
    fun theHowToShowsItsLinksAndStartsTheTickerOfTheMatchInItsTheme() {
        val activity = openHowTo()
        assertTrue(shownTexts(activity).containsAll(listOf("Embed this", "Copy link", "Share link", "Admin panel",
            "https://t.example/admin/42", "Add your YouTube link", "Save link", "Paste the stream's link", "Start the ticker")))
        val asked = StubServer.requestsTo("getHowToUseTickerData").single()
        assertEquals(listOf("42", "NEON", "2"), listOf(asked.param("match_id"), asked.param("theme_type"), asked.param("after_selection_screen_flag")))

        // The start answer is stubbed before the click, since the request goes out once the
        // confirm dialog is accepted.
        StubServer.answer("startTickerStreaming", "{}")
        activity.findViewById<Button>(R.id.btnStartStreaming).performClick()
        // The first alert is the confirm dialog, and its positive button sends the start request.
        alerts().single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Waits until a second alert, the success message, has been shown; eventually hands back
        // the last one so its button can be pressed.
        val done = eventually { alerts().also { assertEquals(2, it.size) }.last() }
        val body = JsonParser.parseString(StubServer.requestsTo("startTickerStreaming").single().body).asJsonObject
        // The start body carries the match id as a number, 42, and the theme type, NEON.
        assertEquals(listOf(42, "NEON"), listOf(body["matchId"].asInt, body["theme_type"].asString))
        // Accepting the success dialog and idling the looper leads to RESULT_OK and to the
        // activity finishing.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTickerThatFailsToStartShowsTheErrorAndStays() {
        val activity = openHowTo()
        // Stubbed after opening, since openHowTo stubs only the how-to data.
        StubServer.answerError("startTickerStreaming", 500, "The ticker is not available")
        activity.findViewById<Button>(R.id.btnStartStreaming).performClick()
        alerts().single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        eventually { assertTrue(shownTexts(activity).contains("The ticker is not available")) }
        // The error appears as text but not as another alert. The confirm dialog stays the only
        // one, and the screen stays open.
        assertEquals(1, alerts().size)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun onlyAValidYouTubeLinkIsSavedForTheMatch() {
        val activity = openHowTo()
        // Text that is not a YouTube link is refused with a message on the screen, and no save
        // request is sent.
        activity.findViewById<EditText>(R.id.edtYoutubeLink).setText("not a link")
        activity.findViewById<Button>(R.id.btnAdd).performClick()
        eventually { assertTrue(shownTexts(activity).contains("Enter valid youtube link")) }
        assertEquals(0, StubServer.requestsTo("updateYoutubeVideoWithMatch").size)

        StubServer.answer("updateYoutubeVideoWithMatch", """{"message": "Link saved"}""")
        // A youtu.be short link is accepted: it is sent as youtube_url in the body with match_id
        // 42 as a parameter, and the server's message is shown.
        activity.findViewById<EditText>(R.id.edtYoutubeLink).setText("https://youtu.be/abc123")
        activity.findViewById<Button>(R.id.btnAdd).performClick()
        eventually { assertTrue(shownTexts(activity).contains("Link saved")) }
        val sent = StubServer.requestsTo("updateYoutubeVideoWithMatch").single()
        assertEquals("42", sent.param("match_id"))
        assertEquals("https://youtu.be/abc123", JsonParser.parseString(sent.body).asJsonObject["youtube_url"].asString)
    }
}
