/*
 * Opens the match scorecard and the strike-change sheet found by its tag, marks a short run and
 * confirms, then reads the summary line on the scorecard; the looper is idled after each step so
 * the fragment transaction and the sheet's callback run.
 */
package com.norvirex.norvirex.scorecard

import android.widget.TextView
import com.norvirex.norvirex.AppTest
import com.norvirex.stpl.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StrikeChangeBottomSheetFragmentKtTest : AppTest() {

    @Test
    fun appliesTheChosenStrikeChangeOnTheScorecard() {
        val activity = open(MatchScoreCardActivity::class.java)
        activity.findViewById<TextView>(R.id.btnChangeStrike).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager.findFragmentByTag("strike_change") as StrikeChangeBottomSheetFragmentKt
        sheet.requireView().findViewById<TextView>(R.id.cbShortRun).performClick()
        sheet.requireView().findViewById<TextView>(R.id.btnDone).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals("Strike changed after 1 run(s); declared run: No, short run: Yes",
                activity.findViewById<TextView>(R.id.tvStrikeChange).text.toString())
    }
}
