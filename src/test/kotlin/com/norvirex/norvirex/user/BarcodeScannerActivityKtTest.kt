/*
 * Covers how the QR scanner turns a code into an action. CameraSource.frame feeds a bitmap to the
 * scanner as if the camera had seen it. A gallery pick goes through a received activity result
 * instead. Both paths end with the same outcomes: in addPlayer mode a player code returns a Player
 * to the caller. A code of another kind, or an image with no code, shows a message and keeps the
 * screen open. In a plain scan, a player code opens that player's profile.
 */
package com.norvirex.norvirex.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.norvirex.android.barcodescanner.CameraSource
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.login.PlayerProfileActivity
import com.norvirex.norvirex.model.Player
import net.glxn.qrgen.android.QRCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File

class BarcodeScannerActivityKtTest : AppTest() {

    /**
     * Renders the text as a 300 by 300 QR bitmap, so the scanner decodes a real code rather than
     * being handed the text.
     */
    private fun qr(text: String): Bitmap = QRCode.from(text).withSize(300, 300).bitmap()

    /**
     * With no type the barcodeScanType extra is left out entirely, which gives the plain-scan
     * behaviour checked in the last test.
     */
    private fun scanner(type: String? = null) =
        open(BarcodeScannerActivityKt::class.java, Intent().apply { if (type != null) putExtra("barcodeScanType", type) })

    @Test
    fun aPlayerSeenByTheCameraGoesBackToTheSquadBeingFilled() {
        val screen = scanner("addPlayer")
        // Id 42 and the escaped name in the profile link become the returned Player's pkPlayerId
        // 42 and name "Asha Rao", with the escaped space turned back into a space.
        CameraSource.frame(qr("https://scoreapp.example/player-profile/42/Asha%20Rao"))
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val player = shadowOf(screen).resultIntent.getParcelableExtra<Player>("Selected Player")!!
        assertEquals(42 to "Asha Rao", player.pkPlayerId to player.name)
    }

    @Test
    fun aCodeOfAnotherKindOrNoneShowsItsMessage() {
        val screen = scanner("addPlayer")
        // A team link is a valid code but the wrong kind in addPlayer mode, so the player-specific
        // message appears. The blank bitmap that follows holds no code at all and gets the broader
        // message.
        CameraSource.frame(qr("https://scoreapp.example/team-profile/7/Royals"))
        eventually { assertTrue(shownTexts(screen).contains("No QR code of a player found")) }
        CameraSource.frame(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        eventually { assertTrue(shownTexts(screen).contains("No QR code of a player or team or tournament found")) }
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun aPictureFromTheGalleryIsScannedAndAPlainScanOpensWhatItFinds() {
        val screen = scanner()
        val picture = File.createTempFile("code", ".png")
        picture.outputStream().use { qr("http://scoreapp.example/player-profile/9/Dev").compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The same picture in the app's own folder is no pick.
        val own = picture.copyTo(File(screen.cacheDir, "code.png"))
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_gallery))
        // Answers the gallery request with a file inside the activity's cache folder. The screen
        // refuses it with a message and stays open.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(own)))
        eventually { assertTrue(shownTexts(screen).contains("Could not select the file")) }
        assertTrue(!screen.isFinishing)

        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_gallery))
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The second pick points at the temp file outside the app's folder. Its code is decoded,
        // player 9 is opened as playerId and the scanner finishes.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val profile = shadowOf(screen).nextStartedActivity
        assertEquals(PlayerProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(9, profile.getIntExtra("playerId", 0))
        assertTrue(screen.isFinishing)
    }
}
