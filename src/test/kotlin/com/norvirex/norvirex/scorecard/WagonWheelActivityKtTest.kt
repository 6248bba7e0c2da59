/*
 * Robolectric tests of WagonWheelActivityKt, driven through its views and checked by its title,
 * labels, shot list, started activities and result intent. openFor writes the shot-selection
 * preference for match 9 and opens the screen with a striker and run count. tap draws the ground
 * view, sends it a release at a point, draws it again and runs the main looper on by a second, so
 * the area name and the shot list are read after the screen has handled the touch. Each test opens
 * its own screen, and the dropped-catch test first fills the local database with one squad player.
 */
package com.norvirex.norvirex.scorecard

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.view.WagonWheelImageView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.insights.DroppedCatchPlayerSelectionDialogFragmentKt
import com.norvirex.norvirex.model.Match
import com.norvirex.norvirex.model.OverBall
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.ShotType
import com.norvirex.stpl.R
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class WagonWheelActivityKtTest : AppTest() {

    /** The screen as the scoring screen opens it for a ball of [run] runs by a batter of [hand], in match 9, shot selection on. */
    private fun openFor(hand: String, run: String): WagonWheelActivityKt {
        // The preference key ends in the match id, so it must match the "match_id" extra (9) and
        // be written before open, or the screen reads another key.
        PreferenceUtil.getInstance(NorviRex.getApp(), AppConstants.APP_PREF).putBoolean("pref_key_desable_shot_selection-9", false)
        // The title is built from this name and batting hand, as in "Ravi (LHB)".
        val striker = Player(JSONObject("""{"pk_userID":5,"name":"Ravi","batting_hand":"$hand"}"""))
        return open(WagonWheelActivityKt::class.java, Intent().putExtra("match_id", 9).putExtra("teamId", 2).putExtra("striker", striker)
            .putExtra("extra_wagon_run", run).putExtra("extra_bowling_type_id", 1))
    }

    /**
     * A tap at (x, y) on the wheel drawn as a 400-pixel square (centre 200, 200), and the screen's reading of it:
     * the clock runs on a second, past the scroll to the shot list.
     */
    private fun tap(activity: Activity, x: Float, y: Float) {
        val ground = activity.findViewById<WagonWheelImageView>(R.id.ivGround)
        val canvas = Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888))
        // Drawing onto the 400-pixel bitmap before the touch lays out the wheel at the size the
        // coordinates below are measured against.
        ground.draw(canvas)
        // Only ACTION_UP is sent, with down and event times of 0; the view's reading of a release
        // is what these tests depend on.
        ground.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        ground.draw(canvas)
        // Runs main-looper tasks queued up to a second ahead, including the scroll to the shot
        // list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Returns the adapter's data list; the cast throws if the list holds any other adapter type.
     */
    private fun shots(activity: Activity) = (activity.findViewById<RecyclerView>(R.id.recyclerShotType).adapter as ShotTypeSelectionAdapterKt).data

    @Test
    fun opensOnTheLeftHandersBallWithTheFieldMirrored() {
        val activity = openFor("LHB", "4")
        assertEquals("Ravi (LHB)", activity.supportActionBar!!.title.toString())
        // For a left-hander the off-side label reads "Leg" and long off reads "Long on".
        assertEquals("Leg", text(activity, R.id.tvOff))
        assertEquals("Long on", text(activity, R.id.tvLongOff))

        // Part 2 of the wheel (upper right) is a left-hander's mid wicket (area 7).
        tap(activity, 300f, 150f)
        assertEquals("Mid wicket", text(activity, R.id.tvShotName))
        assertEquals(listOf("Flick"), shots(activity).map(ShotType::name))

        // The settings screen takes its overs from this static match. It must be set before the
        // menu click, or "match_overs" cannot be 20.
        MatchScoreCardActivity.match = Match(JSONObject("""{"pk_matchID":9,"overs":20}"""))
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(MatchSettingsActivityKt::class.java.name, settings.component!!.className)
        // The settings type names the screen that opened settings.
        assertEquals("SETTING_WW", settings.getStringExtra("extra_setting_type"))
        assertEquals(20, settings.getIntExtra("match_overs", 0))
    }

    @Test
    fun aTapPicksTheAreaAndDoneReturnsItWithTheShot() {
        val activity = openFor("RHB", "1")
        // Done with no point tapped leaves the screen open, as the next line checks.
        activity.findViewById<TextView>(R.id.btnDone).performClick()
        assertFalse(activity.isFinishing)

        // (300, 150): 100 right of and 50 above the centre: 63.4 degrees from straight, 55.9 % of the radius, part 2.
        tap(activity, 300f, 150f)
        assertFalse(activity.isDestroyed)
        assertEquals("Cover", text(activity, R.id.tvShotName))
        // Cover offers two shots, in this order; the second is picked below.
        assertEquals(listOf("Cover drive", "Square drive"), shots(activity).map(ShotType::name))

        val list = activity.findViewById<RecyclerView>(R.id.recyclerShotType)
        // The list has no child views until it is measured and laid out, so getChildAt(1) would be
        // null without these two lines.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 400)
        // The second row is "Square drive", which comes back below as shot type id 5.
        list.getChildAt(1).performClick()
        activity.findViewById<TextView>(R.id.btnDone).performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Angle: atan(100 / 50) = 63.43 degrees from the straight line up. Percentage: sqrt(100² +
        // 50²) = 111.8, and 111.8 / 200 (the radius) = 55.9 %.
        assertEquals(63.43, result.getDoubleExtra("extra_wagon_angle", 0.0), 0.01)
        assertEquals(55.9, result.getDoubleExtra("extra_wagon_percentage", 0.0), 0.01)
        assertEquals(5, result.getIntExtra("extra_shot_type_id", 0))
    }

    @Test
    fun aBallWithNoStoredPointIsEditedWithThePickedOne() {
        // The ball has an id and a run but no stored wagon point, so the tapped point is the only
        // one the result can carry.
        val ball = Gson().fromJson("{\"pk_match_ballID\":7,\"run\":1}", OverBall::class.java)
        // No striker extra is passed here, unlike openFor.
        val activity = open(WagonWheelActivityKt::class.java, Intent().putExtra("match_id", 9).putExtra("extra_wagon_run", "1")
            .putExtra("extra_ball_statistics", ball))
        // The ball's stored point is drawn half a second after the screen opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        tap(activity, 300f, 150f)
        activity.findViewById<TextView>(R.id.btnDone).performClick()
        // The angle of the tapped point comes back, worked out as in the test above.
        assertEquals(63.43, shadowOf(activity).resultIntent.getDoubleExtra("extra_wagon_angle", 0.0), 0.01)
    }

    @Test
    fun aDroppedCatchIsStatedAndReturnedWithItsFielder() {
        val db = NorviRex.getApp().database
        // Player 31 joins the squad of match 9 and team 2, the ids openFor passes, so he is the
        // first row of the dialog's player list.
        db.insert("user_master", ContentValues().apply { put("pk_userID", 31); put("name", "Arjun") })
        db.insert("match_playing_squad", ContentValues().apply { put("fk_matchID", 9); put("fk_teamID", 2); put("fk_playerID", 31) })
        val activity = openFor("RHB", "2")

        activity.findViewById<TextView>(R.id.tvDropCatch).performClick()
        // Idling lets the dialog fragment be added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("fragment_alert") as DroppedCatchPlayerSelectionDialogFragmentKt
        // The runs must be typed before the player is clicked; the statement below already
        // includes them.
        dialog.requireView().findViewById<EditText>(R.id.etRuns).setText("2")
        val players = dialog.requireView().findViewById<ListView>(R.id.lvPlayers)
        players.performItemClick(null, 0, 0)

        // The fielder statement names the player twice, once for the catch and once for the runs
        // missed.
        assertEquals("Catch dropped by Arjun and 2 run(s) missed by Arjun", text(activity, R.id.tvFielderStatment))
        // Going back returns the chosen fielder and runs missed; no Done click is needed.
        activity.onBackPressed()
        assertEquals(31, shadowOf(activity).resultIntent.getIntExtra("playerId", 0))
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("runs_missed", 0))
    }
}
