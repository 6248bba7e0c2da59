/*
 * Drives the bulk add-player screens under Robolectric and checks what reaches the
 * addPlayerToTeamBulk endpoint. Each test sets StubServer's reply, opens an activity with the team
 * in the team_name extra, fills or picks rows and presses the confirm button. It then reads the
 * single recorded request through sentPlayers, which also asserts the team id. The first test
 * walks the typed path through two validation messages to a finished activity. The second shows
 * how the three player lists in the reply prune the rows, and the third reads players from the
 * Contacts provider that the test registers.
 */
package com.norvirex.norvirex.team

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.Team
import com.norvirex.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AddPlayerInTeamBulkActivityKtTest : AppTest() {

    /**
     * Team id 5 is the value sentPlayers expects in every request body.
     */
    private val team = Team(JSONObject("""{"pk_teamID":5,"team_name":"Royal Strikers"}"""), true)

    /**
     * Calls single(), so it fails unless exactly one bulk request was recorded; it returns name
     * and mobile pairs in the order they were sent.
     */
    private fun sentPlayers() = JsonParser.parseString(StubServer.requestsTo("addPlayerToTeamBulk").single().body).asJsonObject.let {
        assertEquals(5, it["team_id"].asInt)
        it["players"].asJsonArray.map { p -> p.asJsonObject["name"].asString to p.asJsonObject["mobile"].asString }
    }

    @Test
    fun playersTypedInBulkAreSentTogetherAndReturned() {
        // Only the message string ends up in the result intent; the added_players list here is not
        // checked.
        StubServer.answer("addPlayerToTeamBulk", """{"added_players":[{"name":"Dev","mobile":"9876543210"},
            {"name":"Esha","mobile":"9876543211"}],"message":"2 players added"}""")
        val activity = open(AddPlayerInTeamBulkActivityKt::class.java, Intent().putExtra("team_name", team))
        activity.findViewById<View>(R.id.btnDone).performClick()
        // Pressing Done with every row empty gives the details message and sends nothing; a send
        // would break the single() check in sentPlayers.
        eventually { assertTrue(shownTexts(activity).contains("Please enter the players' details")) }

        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Row views exist only once the RecyclerView has laid them out, hence the lookup inside
        // eventually and the non-null assertion.
        fun field(row: Int, id: Int) = eventually { rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<EditText>(id) }
        field(0, com.norvirex.stpl.R.id.etPlayerName).setText("Dev")
        // Nine digits, one short of the ten in the numbers that are later accepted, so the next
        // click must be rejected with the phone message.
        field(0, com.norvirex.stpl.R.id.etPhoneNumber).setText("987654321")
        activity.findViewById<View>(R.id.btnDone).performClick()
        eventually { assertTrue(shownTexts(activity).contains("Please enter a valid phone number")) }

        field(0, com.norvirex.stpl.R.id.etPhoneNumber).setText("9876543210")
        field(1, com.norvirex.stpl.R.id.etPlayerName).setText("Esha")
        field(1, com.norvirex.stpl.R.id.etPhoneNumber).setText("9876543211")
        activity.findViewById<View>(R.id.btnDone).performClick()
        // Finishing shows that the ten-digit numbers passed, and the request holds both rows in
        // row order.
        eventually { assertTrue(activity.isFinishing) }
        assertEquals(listOf("Dev" to "9876543210", "Esha" to "9876543211"), sentPlayers())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("2 players added", shadowOf(activity).resultIntent.getStringExtra("extra_message"))
    }

    @Test
    fun playersAddedOrAlreadyInTheTeamLeaveTheListAndARejectedOneStays() {
        // Sorts the three players into added, already added and not added, so the test can check
        // which rows leave the list.
        StubServer.answer("addPlayerToTeamBulk", """{"added_players":[{"name":"Esha","mobile":"9876543211"}],
            "already_added_players":[{"name":"Farah","mobile":"9876543212"}],"not_added_players":[{"name":"Dev","mobile":"9876543210"}],
            "message":"1 player added"}""")
        val activity = open(AddPlayerInTeamBulkActivityKt::class.java, Intent().putExtra("team_name", team))
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun fill(row: Int, name: String, phone: String) {
            // Scrolling first makes row 10 get a view holder at all; without it,
            // findViewHolderForAdapterPosition returns null for rows off screen.
            rows.scrollToPosition(row)
            val item = eventually { rows.findViewHolderForAdapterPosition(row)!!.itemView }
            item.findViewById<EditText>(com.norvirex.stpl.R.id.etPlayerName).setText(name)
            item.findViewById<EditText>(com.norvirex.stpl.R.id.etPhoneNumber).setText(phone)
        }
        fill(0, "Dev", "9876543210")
        fill(1, "Farah", "9876543212")
        // Filling row 10 needs the list to hold at least eleven rows, and the request still lists
        // the players in row order: Dev, Farah, Esha.
        fill(10, "Esha", "9876543211")
        activity.findViewById<View>(R.id.btnDone).performClick()

        // Expects 9 rows once Esha (added) and Farah (already in the team) leave, while Dev, who
        // was not added, stays.
        eventually { assertEquals(9, rows.adapter!!.itemCount) }
        assertEquals(listOf("Dev" to "9876543210", "Farah" to "9876543212", "Esha" to "9876543211"), sentPlayers())
        // Dev keeps the first place, so the rejected player remains where the user can correct the
        // row.
        assertEquals("Dev", activity.adapter!!.data[0].name)
        // A rejected player keeps the screen open, unlike the first test, where every player was
        // added.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun chosenContactsAreAddedToTheTeam() {
        // Registers the provider under the real contacts authority, so the activity's contact
        // queries reach Contacts rather than the device.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        StubServer.answer("addPlayerToTeamBulk", """{"added_players":[{"name":"Farah","mobile":"9000000002"}],"message":"1 player added"}""")
        val activity = open(AddPlayerViaContactsActivityKt::class.java, Intent().putExtra("team_name", team))

        val rows = activity.findViewById<RecyclerView>(R.id.recyclerViewContacts)
        // Position 1 is Farah, the second row of the contacts cursor.
        eventually { rows.findViewHolderForAdapterPosition(1)!!.itemView }.performClick()
        activity.findViewById<View>(R.id.btnAddPlayer).performClick()
        eventually { assertTrue(activity.isFinishing) }
        // The number 9000000002 comes from Contacts appending the first selection argument,
        // Farah's _ID "2", to "900000000".
        assertEquals(listOf("Farah" to "9000000002"), sentPlayers())
        assertEquals("1 player added", shadowOf(activity).resultIntent.getStringExtra("extra_message"))
    }

    /** The device's contacts: two people with one number each. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true

        /**
         * Answers the contact list URI with two people, both marked as having a phone; any other
         * URI gets one phone row of type 2 (Phone.TYPE_MOBILE). That row's number ends in args[0],
         * and args!! throws when no selection arguments are passed.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
            if (uri == ContactsContract.Contacts.CONTENT_URI) {
                MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER)).apply {
                    addRow(arrayOf("1", "Arjun", "1"))
                    addRow(arrayOf("2", "Farah", "1"))
                }
            } else {
                MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
                    addRow(arrayOf(2, "900000000" + args!![0]))
                }
            }

        /**
         * Writes report that nothing changed: no type, no new URI and zero rows affected.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
