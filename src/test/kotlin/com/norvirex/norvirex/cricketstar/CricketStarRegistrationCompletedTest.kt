/*
 * Opens the registration status screen with data parsed by Gson and passed as the
 * cricket_star_data extra. With progress flag 2, the screen shows the application_progress texts
 * and a list of steps, coloured by whether each step is complete. Its button then closes the
 * screen without booking a trial. With flag 4, the screen shows the video status and a spinner of
 * trial places whose description follows the selection, and its button books the trial. A server
 * error is shown and keeps the screen open. Success opens the pass screen with the answer's QR url
 * and note, and finishes.
 */
package com.norvirex.norvirex.cricketstar

import android.content.Intent
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.norvirex.android.view.Button
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.CricketStarLandingPageData
import com.norvirex.norvirex.user.ViewQRActivityKt
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The registration's status screen: its steps, and the physical trial's booking. */
class CricketStarRegistrationCompletedTest : AppTest() {
    @Before
    fun signIn() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
    }

    /**
     * Overload of open that turns the given JSON into the parcelable extra.
     */
    private fun open(data: String) = open(CricketStarRegistrationCompletedActivityKt::class.java,
        Intent().putExtra("cricket_star_data", Gson().fromJson(data, CricketStarLandingPageData::class.java)))

    @Test
    fun theStatusShowsTheApplicationAndItsSteps() {
        val status = open("""{"cricket_star_id": 9, "registration_progress_flag": 2, "application_progress": {"web_page_screen_title": "Your application",
            "head_text": "Application received", "success_text": "We will review your videos.", "button_text": "Back to feed",
            "progress": [{"title": "Registered", "text": "Details and videos sent", "is_completed": 1}, {"title": "Review", "text": "In progress", "is_completed": 0}]}}""")
        assertEquals("Your application", status.supportActionBar!!.title.toString())
        assertEquals(listOf("Application received", "We will review your videos.", "Back to feed"),
            listOf(R.id.tvTitle, R.id.tvDescription, R.id.btnNext).map { status.findViewById<TextView>(it).text.toString() })
        // Measuring and laying out let the RecyclerView create its item views, so
        // findViewHolderForAdapterPosition returns them.
        val steps = status.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 3000) }
        assertEquals(2, steps.adapter!!.itemCount)
        val done = steps.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTitle)
        val next = steps.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvTitle)
        // is_completed 1 gives the accent colour and 0 the grey one; each pair checks text and
        // colour in one assert.
        assertEquals("Registered" to ContextCompat.getColor(status, R.color.color_e50695), done.text.toString() to done.currentTextColor)
        assertEquals("Review" to ContextCompat.getColor(status, R.color.dark_gray), next.text.toString() to next.currentTextColor)

        status.findViewById<Button>(R.id.btnNext).performClick()
        assertTrue(status.isFinishing)
        assertEquals(0, StubServer.requestsTo("submitForTrial").size)
    }

    @Test
    fun aTrialIsBookedAtTheChosenPlaceAndItsPassOpens() {
        val status = open("""{"cricket_star_id": 9, "registration_progress_flag": 4, "application_progress": {"web_page_screen_title": "Physical trial", "head_text": "Book your trial", "success_text": "Choose where to play", "button_text": "Book"},
            "cricket_star_videos": {"angle": "Trial", "video_status": 3},
            "trial_location": [{"location_id": 1, "location_name": "Pune", "location_description": "Saturday 9 am, Deccan Gymkhana"},
              {"location_id": 2, "location_name": "Mysuru", "location_description": "Sunday 8 am"}]}""")
        // video_status 3 shows as "Uploaded successfully".
        assertEquals("Uploaded successfully", status.findViewById<TextView>(R.id.tvVideoStatus).text.toString())
        val places = status.findViewById<Spinner>(R.id.spinnerTrialLocation)
        // The first place is selected at start, so its description shows without any choice by the
        // user.
        eventually { assertEquals("Saturday 9 am, Deccan Gymkhana", status.findViewById<TextView>(R.id.tvLocationDetails).text.toString()) }
        places.setSelection(1)
        eventually { assertEquals("Sunday 8 am", status.findViewById<TextView>(R.id.tvLocationDetails).text.toString()) }

        // A 409 with a message: the screen must show that message and stay open.
        StubServer.answerError("submitForTrial", 409, "No slots left at this place")
        status.findViewById<Button>(R.id.btnNext).performClick()
        eventually { assertTrue(shownTexts(status).contains("No slots left at this place")) }
        // Replaces the answer, so the second tap succeeds.
        StubServer.answer("submitForTrial", """{"qr_code_url": "https://cricket-star.example/pass/9", "qr_code_note": "Show this at the ground"}""")
        status.findViewById<Button>(R.id.btnNext).performClick()
        val pass = eventually { shadowOf(status).nextStartedActivity!! }
        assertEquals(ViewQRActivityKt::class.java.name, pass.component!!.className)
        assertEquals("https://cricket-star.example/pass/9" to "Show this at the ground", pass.getStringExtra("barcodeScanURL") to pass.getStringExtra("barcodeNote"))
        // The body holds only the registration id and the chosen place's location_id. Spinner
        // position 1 sends id 2.
        assertEquals("""{"cricket_star_id":9,"location_id":2}""", JsonParser.parseString(StubServer.requestsTo("submitForTrial").last().body).toString())
        assertTrue(status.isFinishing)
    }
}
