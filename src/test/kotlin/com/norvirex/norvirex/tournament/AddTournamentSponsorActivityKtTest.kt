/*
 * Tests the sponsor form for tournament 8. openForm stubs form data with two categories and waits
 * until the promotion note shows the note and the description joined by a space. The first test
 * fills in category, tag line, text colour and logo, then checks one addUpdateTournamentSponsor
 * post followed by two uploadMedia calls that use the returned sponsor_id 44. The second test
 * checks the validation messages in the order the screen applies them. The last test feeds an
 * error response straight to DeletePhotoCallback.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

class AddTournamentSponsorActivityKtTest : AppTest() {

    private fun openForm(): AddTournamentSponsorActivityKt {
        StubServer.answer("getTournamentSponsorFormData", """{"add_sponsor_screen_note":"Promote your sponsor.",
            "add_sponsor_screen_description":"Shown on every match.","add_sponsor_website_note":"Opens on a tap",
            "sponsor_category_data":[{"sponsor_category_id":3,"name":"Title sponsor"},{"sponsor_category_id":5,"name":"Powered by"}]}""")
        val activity = open(AddTournamentSponsorActivityKt::class.java, Intent().putExtra("tournament_id", 8))
        eventually { assertEquals("Promote your sponsor. Shown on every match.", activity.findViewById<TextView>(R.id.tvSponsorPromotionNote).text.toString()) }
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * add clicks Add and runs the main looper for one second, so validation messages or requests
     * have time to appear.
     */
    private fun add(activity: Activity) {
        activity.findViewById<Button>(R.id.btnAdd).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Picks a logo from the gallery, as the photo source dialog and the gallery answer. */
    private fun pickLogo(activity: AddTournamentSponsorActivityKt) {
        activity.findViewById<View>(R.id.ivSponsorLogo).performClick()
        idle()
        // Item 1 of the photo source dialog leads to an ACTION_GET_CONTENT request, which the
        // lines below check and answer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        idle()
        val picture = File.createTempFile("logo", ".png")
        // A real 40 by 30 PNG bitmap is written, so the returned file URI points at actual image
        // data.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idle()
    }

    @Test
    fun addsTheSponsorWithItsLogoAndBanner() {
        StubServer.answer("addUpdateTournamentSponsor", """{"sponsor_id":44}""")
        StubServer.answer("uploadMedia", "{}")
        val activity = openForm()
        // Position 2 maps to the second category. The label "Powered by" and the posted
        // sponsor_category 5 both confirm it.
        activity.findViewById<Spinner>(R.id.spinnerSponsorCategory).setSelection(2)
        idle()
        // Choosing that category makes the banner preview visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rtlBannerPreview).visibility)
        assertEquals("Powered by", activity.findViewById<TextView>(R.id.tvSponsorCategory).text.toString())
        activity.findViewById<EditText>(R.id.etTagLine).setText("Fresh every day")
        // The tag line preview mirrors the field as it is typed.
        assertEquals("Fresh every day", activity.findViewById<TextView>(R.id.tvSponsorTagLine).text.toString())
        // The text colour: the picker opens and scrolls into view (a second on, over half a second); its panel's top left is red.
        activity.findViewById<View>(R.id.tvTextColor).performClick()
        // Two seconds covers the picker's opening and scrolling delays.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // A touch-down at (0, 0) on the gradient panel picks its top-left colour, red, and the
        // preview text takes that colour.
        activity.findViewById<View>(R.id.colorGradientView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertEquals(Color.RED, activity.findViewById<TextView>(R.id.tvSponsorTagLine).currentTextColor)
        pickLogo(activity)

        add(activity)
        eventually { assertTrue(activity.isFinishing) }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Colours are posted as lower-case #AARRGGBB strings: red is #ffff0000, and the untouched
        // background is #ffffffff. The website is sent empty.
        val sponsor = JSONObject(StubServer.requestsTo("addUpdateTournamentSponsor").single().body)
        assertEquals("""{"tournament_id":8,"sponsor_category":5,"tag_line":"Fresh every day","website":"","text_color":"#ffff0000","background_color":"#ffffffff"}""",
            sponsor.toString())
        val uploads = StubServer.requestsTo("uploadMedia")
        // Both uploads carry sponsor 44 and tournament 8.
        assertEquals(listOf("44", "44"), uploads.map { it.param("sponsor_id") })
        assertEquals(listOf("8", "8"), uploads.map { it.param("tournament_id") })
        // The first upload's type part is "sponsor", whose 7 characters match Content-Length 7.
        // The second upload's type is "adsponsor".
        assertTrue(uploads[0].body.contains("name=\"type\"\r\nContent-Length: 7\r\n\r\nsponsor"))
        assertTrue(uploads[1].body.contains("\r\n\r\nadsponsor"))
    }

    @Test
    fun asksForACategoryALogoAndAValidWebsite() {
        // Checks run in order: category, then logo, then website. Each failing check stops the
        // post, so no sponsor request is ever sent in this test.
        val activity = openForm()
        add(activity)
        assertTrue(shownTexts(activity).contains("Please select a sponsor category"))

        activity.findViewById<Spinner>(R.id.spinnerSponsorCategory).setSelection(1)
        // The spinner reports its selection in a layout pass, which runs with the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        add(activity)
        assertTrue(shownTexts(activity).contains("Please add the sponsor's logo"))

        pickLogo(activity)
        // "not a site" is rejected as a website.
        activity.findViewById<EditText>(R.id.etWebsite).setText("not a site")
        add(activity)
        assertTrue(shownTexts(activity).contains("Please enter a valid website"))
        assertTrue(StubServer.requestsTo("addUpdateTournamentSponsor").isEmpty())
    }

    @Test
    fun aPhotoDeleteErrorIsShown() {
        val activity = openForm()
        // The callback is given the activity directly, along with a 500 ErrorResponse. Its message
        // is then shown on that activity.
        DeletePhotoCallback().apply { this.activity = activity }.onApiResponse(ErrorResponse(500, "Photo not found"), null)
        idle()
        assertTrue(shownTexts(activity).contains("Photo not found"))
    }
}
