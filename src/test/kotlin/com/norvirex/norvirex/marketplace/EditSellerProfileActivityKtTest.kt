/*
 * Exercises the seller profile editor. The setup signs in seller 7, stores two cities of country 4
 * and opens the editor with a MarketPlaceProfileModel. It checks that name, location and mobile
 * are filled in, with city_id 11 shown as Pune. edit types a name, a city name and a fixed
 * website, then presses Update. The tests check the update body and the model returned with
 * RESULT_OK, and that an unknown city name blocks the request. The last test picks a photo, checks
 * that the upload names seller 7, and checks that back hands the uploaded URL to the caller.
 */
package com.norvirex.norvirex.marketplace

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.marketplace.model.MarketPlaceProfileModel
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

class EditSellerProfileActivityKtTest : AppTest() {
    /**
     * Set anew before each test; every test works on the editor opened in openTheSellersProfile.
     */
    private lateinit var activity: EditSellerProfileActivityKt

    @Before
    fun openTheSellersProfile() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "seller_id": 7}""")
        NorviRex.getApp().database.insert(NorviRexContract.CityMaster.TABLE, arrayOf(
            ContentValues().apply { put("pk_cityId", 11); put("cityName", "Pune"); put("fk_countryId", 4) },
            ContentValues().apply { put("pk_cityId", 12); put("cityName", "Nagpur"); put("fk_countryId", 4) }))
        // city_id 11 has to match the stored Pune row for the location field to read "Pune".
        val seller = Gson().fromJson("""{"seller_id": 7, "name": "Ravi", "mobile": "9800011111", "city_id": 11}""",
            MarketPlaceProfileModel::class.java)
        activity = open(EditSellerProfileActivityKt::class.java, Intent().putExtra("seller_info", seller))
        assertEquals(listOf("Ravi", "Pune", "9800011111"), listOf(R.id.edtName, R.id.edtLocation, R.id.edtMobile)
            .map { activity.findViewById<EditText>(it).text.toString() })
    }

    private fun edit(name: String, city: String) {
        activity.findViewById<EditText>(R.id.edtName).setText(name)
        activity.findViewById<EditText>(R.id.edtLocation).setText(city)
        // The website is always typed, so each update carries it.
        activity.findViewById<EditText>(R.id.edtWebsite).setText("ravi.example")
        activity.findViewById<View>(R.id.btnUpdate).performClick()
    }

    @Test
    fun sendsTheEditedProfileAndHandsItBack() {
        StubServer.answer("updateSellerProfile", """{"message": "Profile updated"}""")
        // The name ends with a space that must be trimmed: "Ravi Sports " is sent as "Ravi
        // Sports".
        edit("Ravi Sports ", "Nagpur")

        eventually { assertTrue(activity.isFinishing) }
        val sent = JSONObject(StubServer.requestsTo("updateSellerProfile").single().body)
        // Trace: seller_id 7 as a number, the trimmed name, city_id "12" found by matching
        // "Nagpur" against the stored cities, mobile kept from the model, and the website as
        // typed.
        assertEquals(listOf(7, "Ravi Sports", "12", "9800011111", "ravi.example"), listOf(sent.getInt("seller_id"),
            sent.getString("name"), sent.getString("city_id"), sent.getString("mobile"), sent.getString("website")))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val back = shadowOf(activity).resultIntent.getSerializableExtra("seller_info") as MarketPlaceProfileModel
        // The returned model is updated as well: city 12, its name Nagpur, and the new website.
        assertEquals(listOf(12, "Nagpur", "ravi.example"), listOf(back.cityId, back.cityName, back.website))
    }

    @Test
    fun aCityOutsideTheListIsRefusedAndNothingIsSent() {
        // "Atlantis" matches no stored city row, so validation must stop the update.
        edit("Ravi", "Atlantis")

        eventually { assertTrue(shownTexts(activity).contains(activity.getString(R.string.error_please_enter_valid_location))) }
        // Nothing reaches the server when the location is refused.
        assertEquals(0, StubServer.requestsTo("updateSellerProfile").size)
    }

    @Test
    fun aPickedPhotoIsCroppedUploadedAsTheSellersAndHandedBack() {
        StubServer.answer("uploadMedia", """{"url": "seller7.jpg"}""")
        // Tapping the picture opens a list dialog of choices.
        activity.findViewById<View>(R.id.imgVPlayerProfilePicture).performClick()
        val choices = ShadowAlertDialog.getLatestAlertDialog().listView
        // Item 1 of that list is picked; the result it asks for is fed back below.
        choices.performItemClick(choices, 1, 1)
        val photo = File.createTempFile("pick", ".png")
        // A 40x30 PNG gives the app a real image file to read.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result answers the same intent the activity started, with the file's Uri as data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(photo)))

        val sent = eventually { StubServer.requestsTo("uploadMedia").single() }
        // The multipart body must have a seller_id part whose value is 7. The pattern runs from
        // the part's name to its blank line and then expects 7 followed by CRLF.
        assertTrue(Regex("name=\"seller_id\"[^7]*\r\n\r\n7\r\n").containsMatchIn(sent.body))
        // Back is pressed only after the latest dialog has closed.
        eventually { assertTrue(!ShadowDialog.getLatestDialog().isShowing) }
        activity.onBackPressed()
        val back = shadowOf(activity).resultIntent.getSerializableExtra("seller_info") as MarketPlaceProfileModel
        // The URL from the upload reply is handed back in the returned model.
        assertEquals("seller7.jpg", back.profilePhoto)
    }
}
