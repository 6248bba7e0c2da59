/*
 * Tests the power-play over picker for innings 1 of match 7, which has six overs and one saved
 * power play at over 5. Each test opens the screen and taps cells of the first grid. The tests
 * check the submitted body and the result extra, the refusal of a gap between chosen overs, and
 * deselecting a single chosen over.
 */
package com.norvirex.norvirex.matches

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stpl.R
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PowerPlaySelectionActivityTest : AppTest() {

    private fun openWithSavedPowerPlay(): PowerPlaySelectionActivity {
        // The saved data marks over 5 as part of power play number 2.
        StubServer.answer("getPowerPlayDetail", """[{"over":5,"is_power_play":1,"power_play_no":2}]""")
        val intent = Intent().putExtra("match_id", 7).putExtra("current_inning", 1).putExtra("match_overs", 6)
        val activity = open(PowerPlaySelectionActivity::class.java, intent)
        // Six cells are expected, one per over of `match_overs` 6.
        eventually { assertEquals(6, grid(activity, R.id.recyclePowerPlay1).adapter!!.itemCount) }
        return activity
    }

    private fun grid(activity: Activity, id: Int) = activity.findViewById<RecyclerView>(id)

    /**
     * This helper does not lay the grid out, so it depends on the holder at that position already
     * existing. Otherwise the `!!` throws.
     */
    private fun tap(activity: Activity, id: Int, position: Int) {
        grid(activity, id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun choosesTheOversOfAPowerPlayAndSendsThem() {
        val activity = openWithSavedPowerPlay()
        // The match id from the Intent is sent to the server as the query value "7".
        assertEquals("7", StubServer.requestsTo("getPowerPlayDetail").single().query["match_id"])
        StubServer.answer("submitPowerPlayDetail", "{}")

        tap(activity, R.id.recyclePowerPlay1, 0)
        tap(activity, R.id.recyclePowerPlay1, 1)
        activity.findViewById<android.view.View>(R.id.btnDone).performClick()
        eventually { assertTrue(activity.isFinishing) }

        val body = JsonParser.parseString(StubServer.requestsTo("submitPowerPlayDetail").single().body).asJsonObject
        val powerPlays = body.getAsJsonArray("power_play_data")
        // Tapping positions 0 and 1 sends overs [1, 2], so cell position n stands for over n + 1.
        assertEquals("[1,2]", powerPlays[0].asJsonObject.get("overs").toString())
        // The saved over 5 is kept as the second entry of `power_play_data`.
        assertEquals("[5]", powerPlays[1].asJsonObject.get("overs").toString())
        assertEquals(7, body.get("match_id").asInt)
        // The screen returns 2 as `extra_power_play_number`.
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("extra_power_play_number", 0))
    }

    @Test
    fun refusesAnOverThatWouldSplitThePowerPlay() {
        val activity = openWithSavedPowerPlay()
        tap(activity, R.id.recyclePowerPlay1, 0)
        tap(activity, R.id.recyclePowerPlay1, 3)
        eventually { assertTrue(shownTexts(activity).contains("Power play overs must be consecutive")) }
        // After over 1 is chosen, over 4 at position 3 would leave a gap. The screen shows a
        // message and leaves that cell unmarked.
        assertEquals(0, (grid(activity, R.id.recyclePowerPlay1).adapter as PowerPlayOversAdapter).data[3].isPowerPlay())
    }

    @Test
    fun theFirstOverAloneCanBeDeselected() {
        val activity = openWithSavedPowerPlay()
        tap(activity, R.id.recyclePowerPlay1, 0)
        tap(activity, R.id.recyclePowerPlay1, 0)
        // A second tap on the only chosen over clears it, with no message.
        assertEquals(0, (grid(activity, R.id.recyclePowerPlay1).adapter as PowerPlayOversAdapter).data[0].isPowerPlay())
    }
}
