/*
 * Drives the cricket-star registration screens under Robolectric against StubServer. The first
 * test opens the choose-video screen with landing and player data passed as Intent extras, picks a
 * file through the picture selector, and checks the upload-URL request, the PUT of the file and
 * the terms dialog that leads to the completion screen. The second test opens the preview screen,
 * removes a video through its confirmation dialog and reads the result Intent. The third checks
 * the slots built for a player who has no video list. Shared helpers lay out RecyclerView rows and
 * wait for started activities.
 */
package com.norvirex.norvirex.cricketstar

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelectorActivity
import com.norvirex.android.view.Button
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.CricketStarLandingPageData
import com.norvirex.norvirex.model.CricketStarPlayerInfoData
import com.norvirex.norvirex.model.CricketStarVideosModel
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The videos of a registration: chosen and uploaded, previewed and removed; the terms before completing. */
class CricketStarVideosTest : AppTest() {
    @Before
    fun signIn() {
        // Runs before each test and signs in user 5 with the cricket_star_settings terms flag set
        // to 1, the state in which the first test's Next button brings up the terms dialog.
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "cricket_star_settings": {"is_rr_cricket_star_terms_enable": 1}}""")
    }

    /**
     * Returns the Intent that the activity last started, retried through eventually; the !! turns
     * a missing launch into a failure instead of a null.
     */
    private fun started(activity: Activity): Intent = eventually { shadowOf(activity).nextStartedActivity!! }

    /**
     * RecyclerView binds view holders only during a layout pass, so the list is measured and laid
     * out at 1080 by 5000 pixels before asking for a holder; a row outside that area would have no
     * holder and fail on the !!.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun aChosenVideoIsUploadedWhereTheServerSaysThenAcceptedTermsCompleteTheRegistration() {
        val base = StubServer.start()
        val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).apply { mkdirs() }
        val video = File(movies, "cover-drive.mp4").apply { writeText("cover drive frames") }
        // The title's {{playing_skill}} placeholder is filled from the BATTER role, so the heading
        // checked below reads Upload your batting videos, and the single Front sample gives the
        // one row checked after it.
        val landing = Gson().fromJson("""{"cricket_star_id": 9, "upload_screen_title": "Upload your {{playing_skill}} videos",
            "playing_role": [{"role": "BATTER", "sample_data": [{"angle": "Front", "video_order": 0, "time_value": 60, "time_text": "1 min",
            "size_value": 50, "size_text": "50 MB", "format_type": "MP4"}]}]}""", CricketStarLandingPageData::class.java)
        val player = Gson().fromJson("""{"cricket_star_id": 9, "playing_role": "BATTER", "videos": []}""", CricketStarPlayerInfoData::class.java)
        val screen = open(CricketStarChooseVideoActivityKt::class.java,
            Intent().putExtra("cricket_star_data", landing).putExtra("cricket_star_user_data", player))
        assertEquals("Upload your batting videos", screen.findViewById<TextView>(R.id.tvDescription).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The note joins the angle with the sample's time, size and format: Front, 1 min, 50 MB,
        // MP4.
        assertEquals("Front: up to 1 min, 50 MB, MP4", text(row(list, 0), R.id.tvVideoNote))

        // With the slot still empty, Next only shows the prompt to upload every video.
        screen.findViewById<Button>(R.id.btnNext).performClick()
        eventually { assertTrue(shownTexts(screen).contains("Please upload all the videos.")) }

        // The slot's video is picked from the device, then put at the URL that the server hands out.
        StubServer.answer("getCricStarVideoUploadUrl", """{"upload_url": "${base}uploads/9-front.mp4"}""")
        // The upload URL handed out points back at the stub server, so the PUT of the file is
        // recorded there as well.
        StubServer.answer("uploads/9-front.mp4", "{}")
        row(list, 0).findViewById<View>(R.id.tvSelectVideo).performClick()
        val toPicker = started(screen)
        val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, toPicker).setup().get()
        // Collects every view of the picker window breadth first: each level is the children of
        // the previous level's ViewGroups, and ifEmpty(null) ends the sequence once a level has
        // none.
        val files = picker.window.decorView.let { root -> generateSequence(listOf(root)) { level -> level.flatMap { (it as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }.flatten() }
        // Picks the first entry of the picker's only ListView and confirms with its Done button;
        // the picker's result Intent is then delivered to the choose screen as its activity
        // result.
        files.filterIsInstance<ListView>().single().performItemClick(null, 0, 0)
        files.filterIsInstance<android.widget.Button>().single { it.text == "Done" }.performClick()
        shadowOf(screen).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        eventually { assertEquals("Uploaded successfully", text(row(list, 0), R.id.tvVideoStatus)) }
        val asked = StubServer.requestsTo("getCricStarVideoUploadUrl").single()
        // The URL request names registration 9, the slot's angle and order, and the picked file's
        // name.
        assertEquals(listOf("9", "Front", "0", "cover-drive.mp4"), listOf("cricket_star_id", "angle", "video_order", "file_name").map { asked.param(it) })
        val put = StubServer.requestsTo("uploads/9-front.mp4").single()
        // The file goes up by PUT with its raw contents as the body.
        assertEquals("PUT" to video.readText(), put.method to put.body)

        // Next shows the terms; cancelled, nothing is sent; accepted, the registration is completed.
        fun terms(): CricketStarAcceptTermsFragmentKt {
            screen.findViewById<Button>(R.id.btnNext).performClick()
            // The dialog is found by its fragment tag fragment_alert, and each call to terms
            // presses Next again, so the dialog is reopened after a cancel.
            return eventually { screen.supportFragmentManager.findFragmentByTag("fragment_alert") as CricketStarAcceptTermsFragmentKt }
        }
        // Cancelling removes the fragment and sends no completedRegistration request.
        terms().requireView().findViewById<Button>(R.id.btnCancel).performClick()
        eventually { assertEquals(null, screen.supportFragmentManager.findFragmentByTag("fragment_alert")) }
        assertEquals(0, StubServer.requestsTo("completedRegistration").size)
        StubServer.answer("completedRegistration", """{"head_text": "Application received", "progress": []}""")
        // Accepting sends completedRegistration for id 9 and starts the completed screen with the
        // landing data, which now carries progress flag 2 and the response's head_text.
        terms().requireView().findViewById<Button>(R.id.btnAccept).performClick()
        val status = started(screen)
        assertEquals("9", StubServer.requestsTo("completedRegistration").single().param("cricket_star_id"))
        assertEquals(CricketStarRegistrationCompletedActivityKt::class.java.name, status.component!!.className)
        val sent = status.getParcelableExtra<CricketStarLandingPageData>("cricket_star_data")!!
        assertEquals(2 to "Application received", sent.registrationProgressFlag to sent.applicationProgress!!.headText)
    }

    @Test
    fun thePreviewListsTheSentVideosAndRemovingOneHandsItBack() {
        // The server lists two videos of the player, ids 31 and 32; only the first has a
        // thumbnail.
        StubServer.answer("getPreviewVideoData", """[{"cric_star_video_id": 31, "angle": "Front", "playing_role": "BATTER", "video_order": 0,
            "video_url": "https://cricket-star.example/v/31.mp4", "video_thumbnail_url": "https://cricket-star.example/v/31.jpg"},
            {"cric_star_video_id": 32, "angle": "Side", "playing_role": "BATTER", "video_order": 1, "video_url": "https://cricket-star.example/v/32.mp4"}]""")
        // The slot's role is lower-case here, yet the request below carries BATTER, so the screen
        // upper-cases the role before asking.
        val slot = Gson().fromJson("""{"angle": "Front", "playing_role": "batter"}""", CricketStarVideosModel::class.java)
        val preview = open(CricketStarVideoPreviewActivityKt::class.java, Intent().putExtra("CRIC_STAR_VIDEO", slot).putExtra("cricket_star_user_id", 9))
        val list = preview.findViewById<RecyclerView>(R.id.recyclerView)
        eventually { assertEquals(2, list.adapter!!.itemCount) }
        val asked = StubServer.requestsTo("getPreviewVideoData").single()
        assertEquals(listOf("9", "BATTER"), listOf(asked.param("cricket_star_id"), asked.param("playing_role")))
        assertTrue(row(list, 0).findViewById<View>(R.id.imgDelete).isShown)

        StubServer.answer("removeUserVideoData", "{}")
        // Deleting goes through a confirmation AlertDialog; its positive button sends
        // removeUserVideoData with the row's video id and drops the row.
        row(list, 0).findViewById<View>(R.id.imgDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        eventually { assertEquals(1, list.adapter!!.itemCount) }
        assertEquals("31", StubServer.requestsTo("removeUserVideoData").single().param("cric_star_video_id"))
        // Going back finishes with RESULT_OK and a VIDEOS list that holds only video 31, the one
        // removed, and not 32, which stayed.
        preview.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(preview).resultCode)
        assertEquals(listOf(31), shadowOf(preview).resultIntent.getParcelableArrayListExtra<CricketStarVideosModel>("VIDEOS")!!.map { it.cricStarVideoId })
    }

    @Test
    fun aPlayerWithoutSentVideosGetsTheSlotsOfTheirRole() {
        val landing = Gson().fromJson("""{"cricket_star_id": 9, "playing_role": [{"role": "BOWLER", "sample_data": [{"angle": "Side", "video_order": 0}]}]}""",
            CricketStarLandingPageData::class.java)
        // This player JSON has no videos key at all, so the slots come only from the landing
        // data's BOWLER samples, which give one Side slot.
        val player = Gson().fromJson("""{"cricket_star_id": 9, "playing_role": "BOWLER"}""", CricketStarPlayerInfoData::class.java)
        val screen = open(CricketStarChooseVideoActivityKt::class.java,
            Intent().putExtra("cricket_star_data", landing).putExtra("cricket_star_user_data", player))
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
