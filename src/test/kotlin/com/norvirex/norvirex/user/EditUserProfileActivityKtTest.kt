/*
 * Covers the edit-profile screen: how it fills the fields from the logged-in user, how it
 * validates location, name and e-mail, the request it sends, and the PIN reset. The open helper
 * logs in a user with a full profile and stores two cities in CityMaster, because the location
 * field is matched against that table. A successful update sends the form, finishes with RESULT_OK
 * and leaves the app's current user holding the new city and gender. The PIN reset goes through a
 * confirmation dialog and a resend of the code, and it ends on VerificationActivity.
 */
package com.norvirex.norvirex.user

import android.app.Activity
import android.content.ContentValues
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.JsonParser
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.login.VerificationActivity
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class EditUserProfileActivityKtTest : AppTest() {

    /**
     * The user's city_id 2 matches the Pune row inserted below, and that row is what shows in the
     * location field.
     */
    private fun open(): EditUserProfileActivityKt {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "name": "Ravi Kumar", "mobile": "9876543210",
            "city_id": 2, "gender": 0, "batting_hand": "RHB", "player_role": "Bowler", "bowling_type": "Right-arm off spin", "dob": "1995-04-12"}""")
        // Only these two names count as valid locations; any other text fails the location check.
        NorviRex.getApp().database.insert(NorviRexContract.CityMaster.TABLE, arrayOf<ContentValues?>(
            ContentValues().apply { put(NorviRexContract.CityMaster.C_PK_CITYID, 2); put(NorviRexContract.CityMaster.C_CITYNAME, "Pune") },
            ContentValues().apply { put(NorviRexContract.CityMaster.C_PK_CITYID, 3); put(NorviRexContract.CityMaster.C_CITYNAME, "Nagpur") }))
        return open(EditUserProfileActivityKt::class.java)
    }

    private fun EditUserProfileActivityKt.field(id: Int) = findViewById<EditText>(id)

    @Test
    fun theProfileIsShownCheckedAndSent() {
        val screen = open()
        assertEquals("Ravi Kumar", screen.field(R.id.edtName).text.toString())
        assertEquals("Pune", screen.field(R.id.edtLocation).text.toString())
        // The stored code "RHB" shows as the spinner label "Right-hand bat", and gender 0 checks
        // the male radio button.
        assertEquals("Right-hand bat", screen.findViewById<Spinner>(R.id.spinBatingStyle).selectedItem)
        assertEquals("Bowler", screen.findViewById<Spinner>(R.id.spinPlayingRole).selectedItem)
        assertTrue(screen.findViewById<RadioButton>(R.id.radioMale).isChecked)

        // A name not in CityMaster is refused with the location error before any request is made.
        screen.field(R.id.edtLocation).setText("Atlantis")
        screen.findViewById<View>(R.id.btnUpdate).performClick()
        eventually { assertTrue(shownTexts(screen).contains(screen.getString(R.string.error_please_enter_valid_location))) }

        screen.field(R.id.edtLocation).setText("Nagpur")
        screen.findViewById<RadioButton>(R.id.radioNotToSay).isChecked = true
        // The server's answer carries gender 2. After the update, the current user's gender is
        // checked against that value.
        StubServer.answer("updateUserProfile", """{"player_role": "Bowler", "bowling_type": "Right-arm off spin", "gender": 2, "is_pro": 0}""")
        screen.findViewById<View>(R.id.btnUpdate).performClick()
        eventually { assertTrue(screen.isFinishing) }
        val sent = JsonParser.parseString(StubServer.requestsTo("updateUserProfile").single().body).asJsonObject
        // The body gives city_id "3" for Nagpur from the city table, takes the name, dob and
        // batting hand from the form, and sends an empty e-mail because none was typed.
        assertEquals("""{"user_id":5,"name":"Ravi Kumar","city_id":"3","email":"","playing_role_id":"2","batting_hand":"RHB",""" +
            """"bowling_type_id":"3","dob":"1995-04-12","gender":2}""", sent.toString())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The current user now holds the new city and gender, so other screens see the change
        // without logging in again.
        assertEquals(3, NorviRex.getApp().currentUser.cityId)
        assertEquals(2, NorviRex.getApp().currentUser.gender)
    }

    @Test
    fun aBadNameOrEmailIsRefused() {
        val screen = open()
        // A name containing "@" is refused, and so, further down, is "ravi@" as an e-mail. Neither
        // attempt reaches the server.
        screen.field(R.id.edtName).setText("R@vi")
        screen.findViewById<View>(R.id.btnUpdate).performClick()
        eventually { assertTrue(shownTexts(screen).contains("Please enter a valid name")) }
        screen.field(R.id.edtName).setText("Ravi")
        screen.field(R.id.edtEmail).isEnabled = true
        screen.field(R.id.edtEmail).setText("ravi@")
        screen.findViewById<View>(R.id.btnUpdate).performClick()
        eventually { assertTrue(shownTexts(screen).contains("Please enter a valid e-mail")) }
        assertTrue(StubServer.requestsTo("updateUserProfile").isEmpty())
    }

    @Test
    fun resettingThePinSendsACodeToTheUsersNumber() {
        val screen = open()
        // The flag is set after the screen opens, so that the PIN control is clicked with a PIN
        // already marked as set.
        PreferenceUtil.getInstance(screen, AppConstants.APP_PREF).putBoolean("pref_is_set_pin", true)
        screen.findViewById<View>(R.id.tvChangePin).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        // The dialog shows the user's stored mobile with the +91 prefix, so the user can confirm
        // which number gets the code.
        assertEquals("+91 9876543210", confirm.findViewById<TextView>(R.id.txt_phone).text.toString())
        StubServer.answer("resendOtp", """{"message": "Your code is 40512"}""")
        confirm.findViewById<View>(R.id.dialog_txt_yes).performClick()
        val verification = eventually { shadowOf(screen).nextStartedActivity!! }
        assertEquals(VerificationActivity::class.java.name, verification.component!!.className)
        // The code at the end of the resend message reaches the verification screen under
        // otp_from_api_response.
        assertEquals("40512", verification.getStringExtra("otp_from_api_response"))
        val sent = JsonParser.parseString(StubServer.requestsTo("resendOtp").single().body).asJsonObject
        assertEquals("""{"mobile":"9876543210","country_code":"+91"}""", sent.toString())
    }
}
