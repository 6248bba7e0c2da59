/*
 * Checks the screen that edits a team player identified by a school or national id. open logs a
 * user in, sets an app config with school and national ids on and association ids off, and starts
 * the screen with a player and team built from JSON. The first test checks the prefilled form, an
 * empty-id refusal, then the exact request body and the result returned. The second test checks
 * name validation and that a server error is shown while the screen stays open.
 */
package com.norvirex.norvirex.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.Team
import com.norvirex.norvirex.model.TeamPlayers
import com.norvirex.norvirex.model.YourAppConfig
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EditPlayerProfileViaNationalIdActivityTest : AppTest() {

    /**
     * Sets up user, config and extras before starting the screen, so each test sees the same
     * prefilled form.
     */
    private fun open(): EditPlayerProfileViaNationalIdActivity {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok", "country_code": "+94"}""")
        // is_association_id 0 is why the association radio button is expected to be gone.
        NorviRex.getApp().yourAppConfig = Gson().fromJson("""{"is_school_id": 1, "is_nationalid": 1, "is_association_id": 0,
            "school_id_title_text": "School ID", "national_id_title_text": "National ID"}""", YourAppConfig::class.java)
        val player = TeamPlayers(JSONObject("""{"player_id": 31, "name": "Kasun Perera", "registration_id": "NIC-4471",
            "user_registration_id": 88, "is_national_id": 1}"""))
        // The second constructor argument is passed as true.
        val team = Team(JSONObject("""{"pk_teamID": 7, "team_name": "Colombo Lions"}"""), true)
        return open(EditPlayerProfileViaNationalIdActivity::class.java, Intent().putExtra("team_name", team).putExtra("Selected Player", player))
    }

    private fun EditPlayerProfileViaNationalIdActivity.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun theEditedPlayerIsCheckedAndSent() {
        val screen = open()
        assertEquals("Kasun Perera", screen.text(R.id.etSearchName).text.toString())
        assertTrue(screen.findViewById<RadioButton>(R.id.rbNationalId).isChecked)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rbAssociationId).visibility)
        // The note joins the two configured titles with "/".
        assertEquals("Players of NorviRex are registered by their School ID/National ID.", screen.text(R.id.tvWeWillSendSms).text.toString())

        screen.text(R.id.etNationalId).text = ""
        screen.findViewById<View>(R.id.btnAdd).performClick()
        assertEquals("Please enter the player's id", screen.findViewById<TextInputLayout>(R.id.tilNationalId).error.toString())
        // An empty id must stop before any request is made.
        assertTrue(StubServer.requestsTo("updatePlayerViaNationalId").isEmpty())

        screen.text(R.id.etNationalId).text = "NIC-5000"
        StubServer.answer("updatePlayerViaNationalId", """{"pk_userID": 31, "name": "Kasun Perera", "player_skill": "Batsman"}""")
        screen.findViewById<View>(R.id.btnAdd).performClick()
        eventually { assertTrue(screen.isFinishing) }
        // Parses and re-serialises the sent body so that it can be compared as one string; Gson
        // keeps insertion order, so key order matters too.
        val sent = JsonParser.parseString(StubServer.requestsTo("updatePlayerViaNationalId").single().body).asJsonObject
        assertEquals("""{"user_registration_id":88,"player_id":31,"registration_id":"NIC-5000","name":"Kasun Perera","association_id":1,""" +
            """"is_school_id":0,"is_national_id":1,"team_id":7,"is_mobile_id":0,"is_association_id":0}""", sent.toString())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result intent carries a player under the same "Selected Player" key, with id 31.
        assertEquals(31, shadowOf(screen).resultIntent.getParcelableExtra<TeamPlayers>("Selected Player")!!.playerId)
    }

    @Test
    fun aNameThatIsNoNameIsRefusedAndAServerErrorIsShown() {
        val screen = open()
        // A name with a digit and a symbol is refused before any request is sent.
        screen.text(R.id.etSearchName).text = "K4s#n"
        screen.findViewById<View>(R.id.btnAdd).performClick()
        assertEquals("Please enter a valid name", screen.findViewById<TextInputLayout>(R.id.ilName).error.toString())

        screen.text(R.id.etSearchName).text = "Kasun"
        // A 409 reply's message is shown, and the screen must not finish.
        StubServer.answerError("updatePlayerViaNationalId", 409, "This id is already registered")
        screen.findViewById<View>(R.id.btnAdd).performClick()
        eventually { assertTrue(shownTexts(screen).contains("This id is already registered")) }
        assertTrue(!screen.isFinishing)
    }
}
