/*
 * Opens the tournament organiser's profile for id 8 through openOrganiser. That helper registers
 * the details and tournaments answers, advances the main looper and waits for the name to show.
 * The first test signs in as another user and checks that Edit is hidden. It checks that the
 * tournaments and reviews tabs each send the id with the type string from the details. It also
 * checks that Call asks for confirmation, then dials and sends a contact log. The second test
 * signs in with the mobile held in the details, sees Promote and Edit, and checks that the edit
 * screen fills its form from the intent without asking the server again.
 */
package com.norvirex.norvirex.booking

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class TournamentOrganizersDetailsActivityKtTest : AppTest() {

    private fun openOrganiser(): TournamentOrganizersDetailsActivityKt {
        StubServer.answer("getTournamentOrganizerDetails", """{"tournament_organizer_id":8,"type_id":6,"type":"ORGANIZER","name":"Deccan Leagues",
            "country_code":"+91","mobile":"9800033333","cities":"Pune","note":"Weekend leagues","is_allow_contact":1,"total_rating":0}""")
        // Only the tournaments list has an answer; for the reviews tab the test checks just the
        // request that is sent.
        StubServer.answer("getEcosystemTournaments", """[{"tournament_name":"Monsoon Cup"}]""")
        val activity = open(TournamentOrganizersDetailsActivityKt::class.java, Intent().putExtra("ecosystemId", 8))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        eventually { assertEquals("Deccan Leagues", activity.findViewById<TextView>(R.id.tvPlayerName).text.toString()) }
        return activity
    }

    @Test
    fun showsTheOrganiserAndItsTournamentsAndLogsACallBeforeDialling() {
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","country_code":"+91","mobile":"9800011111","access_token":"t7"}""")
        val activity = openOrganiser()
        assertEquals("8", StubServer.requestsTo("getTournamentOrganizerDetails").single().param("tournament_organizer_id"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnEdit).visibility)
        // Both tabs send service_id with the type string ORGANIZER rather than type_id.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        val sent = eventually { StubServer.requestsTo("getEcosystemTournaments").single() }
        assertEquals(listOf("8", "ORGANIZER"), listOf(sent.param("service_id"), sent.param("type")))
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val reviews = eventually { StubServer.requestsTo("getEcosystemReviews").single() }
        assertEquals(listOf("8", "ORGANIZER"), listOf(reviews.param("service_id"), reviews.param("type")))

        // Registered before the tap, so that the contact log request gets a reply.
        StubServer.answer("servicesContactLog", "{}")
        assertEquals("Call", activity.findViewById<TextView>(R.id.btnCall).text.toString())
        activity.findViewById<View>(R.id.btnCall).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dial intent appears only after the positive button of the confirmation. The log's
        // JSON body then has to hold the organiser's id 8, type_id 6 and name.
        eventually { assertEquals(Uri.parse("tel:9800033333"), shadowOf(activity).nextStartedActivity.data) }
        val log = JSONObject(StubServer.requestsTo("servicesContactLog").single().body)
        assertEquals(listOf("8", "6", "Deccan Leagues"), listOf("service_id", "type_id", "name").map { log.getString(it) })
    }

    @Test
    fun theOwnerEditsTheProfileHandedToTheEditScreen() {
        NorviRex.getApp().loginUser("""{"user_id":40,"name":"Mohan","country_code":"+91","mobile":"9800033333","access_token":"t40"}""")
        val activity = openOrganiser()
        assertEquals("Promote", activity.findViewById<TextView>(R.id.btnCall).text.toString())
        activity.findViewById<View>(R.id.btnEdit).performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UpdateOrganiserActivityKt::class.java.name, edit.intent.component!!.className)

        val form = Robolectric.buildActivity(UpdateOrganiserActivityKt::class.java, edit.intent).setup().get()
        // The city field shows the cities text followed by ", ", so Pune becomes "Pune, ".
        assertEquals(listOf("Deccan Leagues", "9800033333", "Pune, ", "Weekend leagues"),
            listOf(R.id.etName, R.id.etPhoneNumber, R.id.atCity, R.id.edtAboutCoach).map { form.findViewById<EditText>(it).text.toString() })
        // The phone number is shown but cannot be edited.
        assertFalse(form.findViewById<View>(R.id.etPhoneNumber).isEnabled)
        assertTrue(form.findViewById<android.widget.CheckBox>(R.id.cbContact).isChecked)
        // There is still one details request, so the form built from the intent made none of its
        // own.
        assertEquals(1, StubServer.requestsTo("getTournamentOrganizerDetails").size)
    }
}
