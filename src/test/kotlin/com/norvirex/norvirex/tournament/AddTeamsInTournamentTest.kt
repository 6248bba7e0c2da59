/*
 * Tests adding teams to tournament 7. On the new teams screen, each typed team is posted to
 * "addTeam". A picked logo is uploaded against the team id returned from that post. Deleting a row
 * removes the team from the tournament and then deletes it. Done returns the kept teams under
 * "Selected Team". openNewTeams first stores city Pune with id 2 locally, so a typed city name
 * shows up as city_id "2" in request bodies. The last test covers the options screen: turning the
 * share PIN switch on, which enables and then fetches the PIN, and passing back the new teams
 * screen's result.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.AppConstants
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.model.Team
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class AddTeamsInTournamentTest : AppTest() {

    private fun openNewTeams(): AddOneOrMoreNewTeamsInTournamentActivityKt {
        // City Pune with id 2 is inserted before the screen opens, so the typed "Pune" is sent as
        // city_id "2".
        NorviRex.getApp().database.insert(NorviRexContract.CityMaster.TABLE,
            ContentValues().apply { put(NorviRexContract.CityMaster.C_PK_CITYID, 2); put(NorviRexContract.CityMaster.C_CITYNAME, "Pune") })
        return open(AddOneOrMoreNewTeamsInTournamentActivityKt::class.java, Intent().putExtra("tournament_id", 7))
    }

    /**
     * type fills the team name and the city field, with the city defaulting to Pune.
     */
    private fun type(activity: Activity, name: String, city: String = "Pune") {
        activity.findViewById<EditText>(R.id.etTeamName).setText(name)
        activity.findViewById<EditText>(R.id.atCityTown).setText(city)
    }

    @Test
    fun newTeamsAreAddedWithTheirLogoAndReturned() {
        // Upload, remove and delete are stubbed before opening. Each addTeam answer is set just
        // before its own click, so the two adds get different ids.
        StubServer.answer("uploadMedia", """{"url":"https://img/strikers.png"}""")
        StubServer.answer("removeTeamFromTournament", "{}")
        StubServer.answer("deleteTeam", "{}")
        val activity = openNewTeams()
        activity.findViewById<View>(R.id.flAddLogo).performClick()
        // The gallery item in the logo dialog starts the gallery screen for result. That result
        // carries a file path under KEY_PROFILE_IMAGE_PATH.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rel_gallery).performClick()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectTournamentGalleryKt::class.java.name, gallery.intent.component!!.className)
        // A small file in the cache directory is returned as the picked logo's path.
        val logo = File(activity.cacheDir, "logo.png").apply { writeText("png") }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().putExtra(AppConstants.KEY_PROFILE_IMAGE_PATH, logo.path))

        // With this answer the first add gets team 31. The later answer gives the second add team
        // 32.
        StubServer.answer("addTeam", """{"team_id":31,"team_name":"Strikers"}""")
        type(activity, "Strikers")
        activity.findViewById<View>(R.id.btnAddOneMore).performClick()
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Each add appends one row once addTeam has answered.
        eventually { assertEquals(1, rows.adapter!!.itemCount) }
        StubServer.answer("addTeam", """{"team_id":32,"team_name":"Warriors"}""")
        type(activity, "Warriors")
        activity.findViewById<View>(R.id.btnAddOneMore).performClick()
        eventually { assertEquals(2, rows.adapter!!.itemCount) }
        // The bodies send the ids as strings: city "2" and tournament "7".
        assertEquals(listOf("""{"team_name":"Strikers","city_id":"2","tournament_id":"7"}""", """{"team_name":"Warriors","city_id":"2","tournament_id":"7"}"""),
            StubServer.requestsTo("addTeam").map { it.body })
        // The only upload is multipart, and its team_id part is 31. So the logo picked before the
        // first add goes only with Strikers.
        val upload = StubServer.requestsTo("uploadMedia").single().body
        assertTrue(upload.contains("name=\"team_id\"") && upload.contains("\r\n\r\n31\r\n"))

        // Deleting row 1 (Warriors, id 32) sends removeTeamFromTournament for tournament 7 and
        // team 32, and deleteTeam for team 32.
        eventually { rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivDelete) }.performClick()
        eventually { assertEquals(1, StubServer.requestsTo("deleteTeam").size) }
        assertEquals(listOf("7", "32"), StubServer.requestsTo("removeTeamFromTournament").single().let { listOf(it.param("tournament_id"), it.param("team_id")) })
        assertEquals("32", StubServer.requestsTo("deleteTeam").single().param("team_id"))

        // Done finishes the screen and sends no further addTeam. Its result holds only Strikers,
        // with id 31 and the uploaded logo URL.
        activity.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(activity.isFinishing)
        @Suppress("UNCHECKED_CAST")
        val teams = shadowOf(activity).resultIntent.getSerializableExtra("Selected Team") as ArrayList<Team>
        assertEquals(listOf(31 to "https://img/strikers.png"), teams.map { it.pk_teamID to it.teamLogoUrl })
        assertEquals(2, StubServer.requestsTo("addTeam").size)
    }

    @Test
    fun aMissingNameOrATakenNameShowsItsMessage() {
        // addTeam answers 409 with "Team exists". The first Done has an empty name, so no request
        // is sent at all.
        StubServer.answerError("addTeam", 409, "Team exists")
        val activity = openNewTeams()
        activity.findViewById<View>(R.id.btnDone).performClick()
        eventually { assertTrue(shownTexts(activity).contains("Please enter the name")) }
        assertTrue(StubServer.requestsTo("addTeam").isEmpty())

        type(activity, "Strikers XI")
        // With a name typed, Done posts to addTeam. The 409 shows a message and the screen stays
        // open.
        activity.findViewById<View>(R.id.btnDone).performClick()
        // The earlier message's bar has to go (its animation takes time) before this one shows.
        eventually {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertTrue(shownTexts(activity).any { it.startsWith("A team named Strikers  already exists") })
        }
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun optionsLoadAndEnableTheSharePinAndOpenTheNewTeamsScreen() {
        StubServer.answer("enable-tournament-share-pin", "{}")
        StubServer.answer("getTournamentSharePin", """{"is_share_pin_enabled":1,"popup_title":"Share PIN","pin":"4821","share_text":"Join with 4821"}""")
        // The title is built from extra_tournament_name.
        val activity = open(AddTeamInTournamentOptionsActivityKt::class.java,
            Intent().putExtra("tournament_id", 7).putExtra("extra_tournament_name", "Summer Cup"))
        assertEquals("Add teams to Summer Cup", activity.title.toString())

        // Checking the switch posts is_enable 1 for tournament 7 and then fetches the PIN. The
        // screen shows the pin and "Enabled".
        activity.findViewById<SwitchCompat>(R.id.switchSharePin).isChecked = true
        eventually { assertEquals("4821", activity.findViewById<android.widget.TextView>(R.id.tvPin).text.toString()) }
        assertEquals("""{"tournament_id":7,"is_enable":1}""", StubServer.requestsTo("enable-tournament-share-pin").single().body)
        assertEquals("7", StubServer.requestsTo("getTournamentSharePin").single().param("tournament_id"))
        assertEquals("Enabled", activity.findViewById<android.widget.TextView>(R.id.tvSwitchStatus).text.toString())
        // shareText is the answer's share_text followed by one space.
        assertEquals("Join with 4821 ", activity.shareText)

        // The new teams row starts that screen for result with tournament id 7. An OK result is
        // passed back unchanged as this screen's result, and this screen then finishes.
        activity.findViewById<View>(R.id.lnrAddNewTeams).performClick()
        val newTeams = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddOneOrMoreNewTeamsInTournamentActivityKt::class.java.name, newTeams.intent.component!!.className)
        assertEquals(7, newTeams.intent.getIntExtra("tournament_id", 0))
        val result = Intent().putExtra("Selected Team", arrayListOf(Team(JSONObject("""{"team_id":31}"""))))
        shadowOf(activity).receiveResult(newTeams.intent, Activity.RESULT_OK, result)
        // The finish happens only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(result, shadowOf(activity).resultIntent)
    }
}
