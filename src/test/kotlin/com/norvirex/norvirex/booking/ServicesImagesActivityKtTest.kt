/*
 * Tests for ServicesImagesActivityKt, the photo gallery of an academy, shop or ground with id 5.
 * Each test loads photos from the endpoint for its type and then checks one of four things:
 * deleting a photo, the two-photo rule for publishing, Places photos as the ground's fallback, or
 * a picked gallery photo being cropped and uploaded. confirm taps the latest dialog only when it
 * is a showing, non-progress one.
 */
package com.norvirex.norvirex.booking

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.Places
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** The photo gallery of an academy, shop or ground (extra_type_ID 1, 2, 3). */
class ServicesImagesActivityKtTest : AppTest() {

    @Before
    fun signIn() {
        NorviRex.getApp().loginUser("""{"user_id":40,"name":"Mohan Rao","access_token":"t40"}""")
    }

    /**
     * extra_academy_id is 5 for every type. extra_place_id stays null unless a test passes a
     * place.
     */
    private fun open(typeId: Int, placeId: String? = null) = open(ServicesImagesActivityKt::class.java,
        Intent().putExtra("extra_academy_id", 5).putExtra("extra_type_ID", typeId).putExtra("extra_place_id", placeId))

    private fun photos(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rvCoaches)

    /** Taps the positive button of the latest message (not of a progress dialog). */
    private fun confirm() = eventually {
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog !is ProgressDialog && dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun anAcademysPhotosShowOneIsDeletedAndOneAloneIsNotPublished() {
        // Three media are returned but two rows are expected, so the "default.jpg" entry is not
        // listed.
        StubServer.answer("getAcademyPhotos", """[{"media_id":7,"media":"a7.jpg"},{"media_id":8,"media":"a8.jpg"},{"media_id":9,"media":"default.jpg"}]""")
        StubServer.answer("removePhotoFromAcademy", "{}")
        val activity = open(1)
        assertEquals(activity.getString(R.string.academy_photos), activity.supportActionBar!!.title.toString())
        eventually { assertEquals(2, photos(activity).adapter!!.itemCount) }
        assertEquals("5", StubServer.requestsTo("getAcademyPhotos").single().param("academy_id"))

        // Laying out the list binds position 0 so its view holder exists.
        photos(activity).layout(0, 0, 800, 1600)
        photos(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivDelete).performClick()
        confirm()
        // Deleting position 0 after confirming removes media_id 7.
        eventually { assertEquals("7", StubServer.requestsTo("removePhotoFromAcademy").single().param("media_id")) }
        eventually { assertEquals(1, photos(activity).adapter!!.itemCount) }

        // With one photo left, Save shows error_select_two_photo and sends no publish request.
        activity.findViewById<View>(R.id.btnSave).performClick()
        eventually { assertTrue(shownTexts(activity).contains(activity.getString(R.string.error_select_two_photo))) }
        assertEquals(0, StubServer.requestsTo("updateEcoSystemForPublish").size)
    }

    @Test
    fun aShopWithTwoPhotosIsPublished() {
        StubServer.answer("getShopPhoto", """[{"media_id":3,"media":"s3.jpg"},{"media_id":4,"media":"s4.jpg"}]""")
        StubServer.answer("updateEcoSystemForPublish", "{}")
        val activity = open(2)
        eventually { assertEquals(2, photos(activity).adapter!!.itemCount) }
        activity.findViewById<View>(R.id.btnSave).performClick()
        val sent = eventually { StubServer.requestsTo("updateEcoSystemForPublish").single() }
        // A shop publishes with ecosystem_id 5 and type SHOP. Nothing is uploaded, because its
        // photos already come from the server.
        assertEquals(listOf("5", "SHOP"), listOf(sent.param("ecosystem_id"), sent.param("type")))
        assertEquals(0, StubServer.requestsTo("uploadMedia").size)
        confirm()
        eventually { assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode) }
        // The result intent must carry isFinishActivity true.
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("isFinishActivity", false))
    }

    @Test
    fun whenTheGroundsPhotosFailItsPlacePhotosShowAndAreUploadedBeforePublishing() {
        // Two photos are registered under the place id later passed as extra_place_id.
        Places.addPhoto("ground-place-5", Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888))
        Places.addPhoto("ground-place-5", Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888))
        // The ground photo call fails, so the two place photos fill the list and layBottom stays
        // visible.
        StubServer.answerError("getGroundPhotos", 404, "No photos")
        StubServer.answer("uploadMedia", """{"media_id":12,"media":"g12.jpg"}""")
        StubServer.answer("updateEcoSystemForPublish", "{}")
        val activity = open(3, "ground-place-5")
        eventually { assertEquals(2, photos(activity).adapter!!.itemCount) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layBottom).visibility)

        activity.findViewById<View>(R.id.btnSave).performClick()
        val sent = eventually { StubServer.requestsTo("updateEcoSystemForPublish").single() }
        assertEquals("GROUND", sent.param("type"))
        val uploads = StubServer.requestsTo("uploadMedia").map { it.body }
        // Both place photos are uploaded during publishing, each with ground_id 5 and a
        // googlePhoto- filename.
        assertEquals(2, uploads.size)
        assertTrue(uploads.all { Regex("name=\"ground_id\"[^5]*\r\n\r\n5\r\n").containsMatchIn(it) && it.contains("filename=\"googlePhoto-") })
        confirm()
        eventually { assertTrue(activity.isFinishing) }
    }

    @Test
    fun aPhotoFromTheGalleryIsCroppedAndUploadedAtOnce() {
        StubServer.answer("getAcademyPhotos", "[]")
        StubServer.answer("uploadMedia", """{"media_id":11,"media":"a11.jpg"}""")
        val activity = open(1)
        // An empty reply shows viewEmpty with the academy message in tvDetail.
        eventually { assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.viewEmpty).visibility) }
        assertEquals(activity.getString(R.string.no_academy_photo_message), activity.findViewById<TextView>(R.id.tvDetail).text.toString())

        activity.findViewById<View>(R.id.ivAction).performClick()
        val choices = ShadowAlertDialog.getLatestAlertDialog().listView
        // Item 1 starts an activity for result, answered with a 60x40 PNG.
        choices.performItemClick(choices, 1, 1)
        val photo = File.createTempFile("nets", ".png")
        photo.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // The photo is uploaded right after it is picked, with no Save tap.
        val upload = eventually { StubServer.requestsTo("uploadMedia").single().body }
        assertTrue(Regex("name=\"academy_id\"[^5]*\r\n\r\n5\r\n").containsMatchIn(upload))
        // The uploaded file's name starts with "cropped", so the picked image goes through
        // cropping first.
        assertTrue(upload.contains("filename=\"cropped"))
        // The uploaded photo is added at once, which hides the empty view.
        eventually { assertEquals(1, photos(activity).adapter!!.itemCount) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewEmpty).visibility)
    }
}
