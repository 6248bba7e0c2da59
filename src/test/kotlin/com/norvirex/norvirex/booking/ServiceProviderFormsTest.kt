/*
 * Tests for the add and update forms of commentators, tournament organisers, live stream providers
 * and other service providers, plus the certification steps screen. Before each test, user 40
 * (city 11) logs in and CityMaster gets Pune (11) and Nagpur (12), so city names in the forms map
 * to these ids. A typical test fills or edits the fields, checks that a validation error blocks
 * the request, and then reads the JSON body sent to StubServer. It then confirms the success
 * dialog and expects RESULT_OK or a finishing activity.
 */
package com.norvirex.norvirex.booking

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.model.EcoSystemModel
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

/** The service providers' add and update forms. */
class ServiceProviderFormsTest : AppTest() {

    @Before
    fun signInWithCities() {
        // The name, the mobile and city_id 11 prefill the new commentator form, so its city shows
        // as Pune.
        NorviRex.getApp().loginUser("""{"user_id":40,"name":"Mohan Rao","mobile":"9800033333","city_id":11,"country_id":1,"access_token":"t40"}""")
        // Both cities share country 1. Ids 11 and 12 come back as the city_id and city_ids the
        // forms send.
        NorviRex.getApp().database.insert(NorviRexContract.CityMaster.TABLE, arrayOf(
            ContentValues().apply { put("pk_cityId", 11); put("cityName", "Pune"); put("fk_countryId", 1) },
            ContentValues().apply { put("pk_cityId", 12); put("cityName", "Nagpur"); put("fk_countryId", 1) }))
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<EditText>(id).text.toString()

    /** Taps OK on the success message (not on a progress dialog, which is an AlertDialog too). */
    private fun okSuccessDialog() = eventually {
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog !is ProgressDialog)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aNewCommentatorNeedsAPhotoThenIsRegisteredWithIt() {
        StubServer.answer("addUmpire", """{"service_id":12}""")
        StubServer.answer("uploadMedia", """{"url":"c12.jpg"}""")
        val activity = open(AddCommentatorActivityKt::class.java)
        assertEquals(listOf("Mohan Rao", "9800033333", "Pune"), listOf(R.id.edt_playerName, R.id.etPhoneNumber, R.id.atCity).map { text(activity, it) })
        // edtMonths and edtDay are sent as price_per_match "500" and price_per_day "1500", kept as
        // strings.
        activity.findViewById<EditText>(R.id.edtMonths).setText("500")
        activity.findViewById<EditText>(R.id.edtDay).setText("1500")
        // With no photo, Done only shows the photo error, and no addUmpire request is made.
        activity.findViewById<View>(R.id.btnDone).performClick()
        eventually { assertTrue(shownTexts(activity).contains(activity.getString(R.string.error_Please_add_profile_photo))) }
        assertEquals(0, StubServer.requestsTo("addUmpire").size)

        activity.findViewById<View>(R.id.tvAddPhoto).performClick()
        // Item 1 of the photo chooser starts an activity for result. The test answers it with a
        // 40x30 PNG file URI.
        val choices = ShadowAlertDialog.getLatestAlertDialog().listView
        choices.performItemClick(choices, 1, 1)
        val photo = File.createTempFile("photo", ".png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        activity.findViewById<View>(R.id.btnDone).performClick()

        val sent = eventually { JSONObject(StubServer.requestsTo("addUmpire").single().body) }
        // A new commentator is sent with service_id 0 and type_id 3.
        assertEquals(listOf("Mohan Rao", 11, 0, "500", "1500", 3), listOf(sent.getString("name"), sent.getInt("city_id"),
            sent.getInt("service_id"), sent.getString("price_per_match"), sent.getString("price_per_day"), sent.getInt("type_id")))
        val upload = eventually { StubServer.requestsTo("uploadMedia").single().body }
        // The upload is multipart. The regex finds the service_id part and needs its value to be
        // 12, the id in the addUmpire reply; [^1]* skips that part's headers.
        assertTrue(Regex("name=\"service_id\"[^1]*\r\n\r\n12\r\n").containsMatchIn(upload))
        okSuccessDialog()
        eventually { assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode) }
    }

    @Test
    fun theCommentatorsOwnProfileOpensFilledAndAnEmptyNameIsRefused() {
        StubServer.answer("getMyService", """{"service_id":12,"name":"Mohan Rao","city_id":12,"city_name":"Nagpur","mobile":"9800033333",
            "match_count":"40","price_per_match":"500","price_per_day":"1500","experience":"5 years"}""")
        StubServer.answer("updateUmpire", """{"message":"Profile updated"}""")
        // is_tournament_edit opens the user's own profile, loaded by getMyService with type_id 3.
        val activity = open(AddCommentatorActivityKt::class.java, Intent().putExtra("is_tournament_edit", true))
        eventually { assertEquals("5 years", text(activity, R.id.edtExp)) }
        assertEquals("3", StubServer.requestsTo("getMyService").single().param("type_id"))
        // city_id 12 in the reply shows as Nagpur. match_count and price_per_match fill edtMatches
        // and edtMonths.
        assertEquals(listOf("Nagpur", "40", "500"), listOf(R.id.atCity, R.id.edtMatches, R.id.edtMonths).map { text(activity, it) })

        // A name of one space is refused, so blank names count as empty.
        activity.findViewById<EditText>(R.id.edt_playerName).setText(" ")
        activity.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(activity.getString(R.string.error_please_enter_name), activity.findViewById<TextInputLayout>(R.id.input_playerName).error)
        activity.findViewById<EditText>(R.id.edt_playerName).setText("Mohan R")
        activity.findViewById<View>(R.id.btnDone).performClick()
        val sent = eventually { JSONObject(StubServer.requestsTo("updateUmpire").single().body) }
        // city_id 12 and service_id 12 come from the loaded profile. Saving goes to updateUmpire
        // and never to addUmpire.
        assertEquals(listOf("Mohan R", 12, 12), listOf(sent.getString("name"), sent.getInt("city_id"), sent.getInt("service_id")))
        eventually { assertTrue(activity.isFinishing) }
        assertEquals(0, StubServer.requestsTo("addUmpire").size)
    }

    @Test
    fun theOrganiserEditsItsProfileAndItsCities() {
        StubServer.answer("getTournamentOrganizerDetails", """{"tournament_organizer_id":8,"name":"Deccan Leagues","mobile":"9800033333",
            "cities":"Pune","note":"Weekend leagues","is_allow_contact":1}""")
        StubServer.answer("updateOrganiserDetail", """{"message":"Saved"}""")
        val activity = open(UpdateOrganiserActivityKt::class.java, Intent().putExtra("ecosystemId", 8))
        eventually { assertEquals("Deccan Leagues", text(activity, R.id.etName)) }
        // The loaded cities "Pune" is shown with a trailing ", " separator.
        assertEquals(listOf("Pune, ", "Weekend leagues"), listOf(R.id.atCity, R.id.edtAboutCoach).map { text(activity, it) })

        activity.findViewById<EditText>(R.id.atCity).setText("")
        activity.findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals(activity.getString(R.string.error_Please_enter_city_town), activity.findViewById<TextInputLayout>(R.id.ilCity).error)
        assertEquals(0, StubServer.requestsTo("updateOrganiserDetail").size)

        // "nagpur" matches Nagpur in any case, and "Atlantis" has no row, so city_ids is expected
        // as "11,12".
        activity.findViewById<EditText>(R.id.atCity).setText("Pune, nagpur, Atlantis, ")
        activity.findViewById<View>(R.id.btnUpdate).performClick()
        val sent = eventually { JSONObject(StubServer.requestsTo("updateOrganiserDetail").single().body) }
        assertEquals(listOf(8, "11,12", "Weekend leagues", 1), listOf(sent.getInt("tournament_organizer_id"), sent.getString("city_ids"),
            sent.getString("note"), sent.getInt("is_allow_contact")))
        eventually { assertTrue(activity.isFinishing) }
        eventually { assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode) }
    }

    @Test
    fun anOrganiserWhoseProfileFailedToLoadIsNotUpdated() {
        StubServer.answerError("getTournamentOrganizerDetails", 404, "No such organiser")
        val activity = open(UpdateOrganiserActivityKt::class.java, Intent().putExtra("ecosystemId", 8))
        eventually { assertTrue(shownTexts(activity).contains("No such organiser")) }
        activity.findViewById<EditText>(R.id.etName).setText("Deccan Leagues")
        activity.findViewById<EditText>(R.id.etPhoneNumber).setText("9800033333")
        activity.findViewById<EditText>(R.id.atCity).setText("Pune, ")
        // Even with every field filled, a profile that failed to load is not updated; "Please try
        // again." is expected instead.
        activity.findViewById<View>(R.id.btnUpdate).performClick()
        // The new bar shows once the earlier one has slid away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        eventually { assertTrue(shownTexts(activity).contains("Please try again.")) }
        assertEquals(0, StubServer.requestsTo("updateOrganiserDetail").size)
    }

    @Test
    fun aLiveStreamListingOpensFilledRefusesAnEmptyNameAndIsSaved() {
        StubServer.answer("getLiveStreamProviderDetails", """{"live_stream_provider_id":21,"company_name":"Boundary Live","address":"2 Hill Road",
            "city_id":11,"city_name":"Pune","mobile":"9800022222","contact_person_name":"Ravi","youtube_link":"https://youtube.example/bl"}""")
        StubServer.answer("addLiveStreamProvider", """{"id":21}""")
        // extra_is_published and extra_is_active are passed alongside ecosystemId 21.
        val activity = open(AddLiveStreamProviderActivityKt::class.java, Intent().putExtra("ecosystemId", 21)
            .putExtra("extra_is_published", 1).putExtra("extra_is_active", 1))
        eventually { assertEquals("Boundary Live", text(activity, R.id.etCompanyName)) }
        assertEquals(listOf("2 Hill Road", "Pune", "Ravi"), listOf(R.id.etAddress, R.id.atCity, R.id.etContactPersonName).map { text(activity, it) })

        activity.findViewById<EditText>(R.id.etCompanyName).setText("")
        activity.findViewById<View>(R.id.btnSave).performClick()
        // An empty company name shows error_valid_company_name and blocks addLiveStreamProvider.
        eventually { assertTrue(shownTexts(activity).contains(activity.getString(R.string.error_valid_company_name))) }
        assertEquals(0, StubServer.requestsTo("addLiveStreamProvider").size)

        activity.findViewById<EditText>(R.id.etCompanyName).setText("Boundary Live Pro")
        activity.findViewById<View>(R.id.btnSave).performClick()
        val sent = eventually { JSONObject(StubServer.requestsTo("addLiveStreamProvider").single().body) }
        // update_id carries the loaded id 21, and the city name Pune resolves to 11.
        assertEquals(listOf(21, "Boundary Live Pro", 11, "9800022222", "https://youtube.example/bl"), listOf(sent.getInt("update_id"),
            sent.getString("company_name"), sent.getInt("city_id"), sent.getString("mobile"), sent.getString("youtube_link")))
        okSuccessDialog()
        eventually { assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode) }
    }

    @Test
    fun anOtherServiceListingOpensFilledAndIsSavedUnderItsServiceType() {
        StubServer.answer("getOtherServiceProviderDetails", """{"service_provider_id":31,"name":"Ace Groundsmen","address":"4 Mill Lane",
            "city_id":12,"city_name":"Nagpur","mobile":"9800044444","contact_person_name":"Sunil","media":[{"media_id":3,"media_url":"http://x.example/p.jpg"}]}""")
        StubServer.answer("addUpdateOtherServiceProvider", """{"id":31}""")
        // typeText is what the save request sends as service_type.
        val service = EcoSystemModel().apply { title = "Pitch curator"; typeText = "PITCH_CURATOR" }
        val activity = open(AddUpdateOtherServiceProviderActivityKt::class.java, Intent().putExtra("ecosystemId", 31).putExtra("ecosystemData", service))
        eventually { assertEquals("Ace Groundsmen", text(activity, R.id.etCompanyName)) }
        assertEquals(listOf("4 Mill Lane", "Nagpur", "9800044444"), listOf(R.id.etAddress, R.id.atCity, R.id.etProviderNumber).map { text(activity, it) })

        activity.findViewById<EditText>(R.id.etAddress).setText("")
        activity.findViewById<View>(R.id.btnSave).performClick()
        // An empty address shows enter_address and sends nothing.
        eventually { assertTrue(shownTexts(activity).contains(activity.getString(R.string.enter_address))) }
        assertEquals(0, StubServer.requestsTo("addUpdateOtherServiceProvider").size)

        activity.findViewById<EditText>(R.id.etAddress).setText("5 Mill Lane")
        activity.findViewById<View>(R.id.btnSave).performClick()
        val sent = eventually { JSONObject(StubServer.requestsTo("addUpdateOtherServiceProvider").single().body) }
        // city_id 12 comes from the loaded city Nagpur.
        assertEquals(listOf(31, "PITCH_CURATOR", "Ace Groundsmen", "5 Mill Lane", 12), listOf(sent.getInt("update_id"),
            sent.getString("service_type"), sent.getString("name"), sent.getString("address"), sent.getInt("city_id")))
        okSuccessDialog()
        eventually { assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode) }
    }

    @Test
    fun becomingACertifiedUmpireShowsTheStepsFromTheServer() {
        StubServer.answer("getEcoSystemCertificationDetails", """{"header_title":"Three steps to certification",
            "content":["Register","Pass the online test"]}""")
        // ecosystemType 1 is expected to be sent as "UMPIRE " with a trailing space.
        val activity = open(BecomeCertifiedUmpireActivityKt::class.java, Intent().putExtra("ecosystemType", 1))
        eventually { assertTrue(shownTexts(activity).contains("Pass the online test")) }
        assertEquals("UMPIRE ", StubServer.requestsTo("getEcoSystemCertificationDetails").single().param("type"))
        assertTrue(shownTexts(activity).contains("Three steps to certification"))
        // Only the steps are shown here; btnSecondary stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnSecondary).visibility)
    }
}
