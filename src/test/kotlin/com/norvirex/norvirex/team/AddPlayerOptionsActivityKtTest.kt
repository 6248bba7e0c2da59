/*
 * Exercises the options screen that offers several ways to add a player to a team. Both tests open
 * it through options() with the same team and use Robolectric shadows to catch the activity it
 * starts for a result. They then feed a result back by hand through receiveResult. The QR test
 * runs the real barcode scanner on a generated QR bitmap and expects the scanned player to come
 * back as the selection. The contact test answers the picker with a content URI served by
 * PickedContact and expects one bulk add request and a finished screen.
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
import com.google.gson.JsonParser
import com.norvirex.android.barcodescanner.CameraSource
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.Team
import com.norvirex.norvirex.user.BarcodeScannerActivityKt
import com.norvirex.stub.StubServer
import net.glxn.qrgen.android.QRCode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AddPlayerOptionsActivityKtTest : AppTest() {

    private val team = Team(JSONObject("""{"pk_teamID":5,"team_name":"Royal Strikers"}"""), true)

    /**
     * Each call opens a fresh options activity for the Royal Strikers team.
     */
    private fun options() = open(AddPlayerOptionsActivityKt::class.java, Intent().putExtra("team_name", team))

    @Test
    fun aPlayerScannedFromHisQrCodeJoinsTheSquad() {
        val screen = options()
        // The title is built from the team name carried in the team_name extra.
        assertEquals("Add player to Royal Strikers", screen.title.toString())
        screen.findViewById<View>(R.id.lnrAddViaQrCode).performClick()
        // Robolectric records the started intent without running the scanner, so the test starts
        // it itself.
        val scan = shadowOf(screen).nextStartedActivityForResult
        // The addPlayer scan type is what the scanner receives, and its result is expected to
        // carry a player.
        assertEquals("addPlayer", scan.intent.getStringExtra("barcodeScanType"))

        // The scanner is opened with the very intent the options screen built, so it sees the same
        // extras.
        val scanner = open(BarcodeScannerActivityKt::class.java, scan.intent)
        // The QR holds a player-profile URL whose path carries id 42; the test later expects that
        // id in the returned Player.
        CameraSource.frame(QRCode.from("https://scoreapp.example/player-profile/42/Asha").withSize(300, 300).bitmap())
        // Copies the scanner's result code and intent into the options screen, standing in for the
        // framework's onActivityResult delivery.
        shadowOf(screen).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)

        assertTrue(screen.isFinishing)
        val result = shadowOf(screen).resultIntent
        assertEquals(42, result.getParcelableExtra<Player>("Selected Player")!!.pkPlayerId)
        // from_search marks the returned player as a chosen existing player and not a new one.
        assertTrue(result.getBooleanExtra("from_search", false))
    }

    @Test
    fun aPickedContactIsAddedToTheTeamAtOnce() {
        Robolectric.setupContentProvider(PickedContact::class.java, "picked")
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        StubServer.answer("addPlayerToTeamBulk", """{"added_players":[{"name":"Farah","mobile":"+91987654321"}],"message":"1 player added"}""")
        val screen = options()
        screen.findViewById<View>(R.id.lnrAddFromContact).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Simulates the contact picker closing with RESULT_OK and the chosen contact's URI as
        // data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://picked/1")))

        eventually { assertTrue(screen.isFinishing) }
        val sent = JsonParser.parseString(StubServer.requestsTo("addPlayerToTeamBulk").single().body).asJsonObject
        // The contact's number "+91 (98) 765-4321" must arrive as "+91987654321", with spaces,
        // parentheses and the dash stripped. The raw string comparison also fixes the key order:
        // team_id, then players, and mobile before name.
        assertEquals("""{"team_id":5,"players":[{"mobile":"+91987654321","name":"Farah"}]}""", sent.toString())
        assertEquals("1 player added", shadowOf(screen).resultIntent.getStringExtra("extra_message"))
        // The players the reply reports as added are handed back in extra_added_players along with
        // the message.
        assertEquals("Farah", shadowOf(screen).resultIntent.getParcelableArrayListExtra<Player>("extra_added_players")!!.single().name)
    }

    /** The contact that the picker hands back: one phone row. */
    class PickedContact : ContentProvider() {
        override fun onCreate() = true

        /**
         * Ignores the URI and selection, so every query returns the same single row with number,
         * name and id.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data._ID))
                .apply { addRow(arrayOf("+91 (98) 765-4321", "Farah", "1")) }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
