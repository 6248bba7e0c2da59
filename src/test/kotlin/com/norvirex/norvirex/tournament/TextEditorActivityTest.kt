/*
 * Robolectric tests for the text editor screen. Each test opens it with a title, starting HTML and
 * minimum and maximum character limits as extras. It then types by calling the RichEditor's
 * JavaScript bridge and checks the counter, the result intent and the refusal messages. The
 * counter counts visible characters, not markup: "<p>Old</p>" gives 3/20 and "<p>Hello
 * <b>world</b></p>" gives 11/20.
 */
package com.norvirex.norvirex.tournament

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norvirex.android.view.RichEditor
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class TextEditorActivityTest : AppTest() {

    private fun openEditor(max: Int, min: Int): TextEditorActivity = open(
        TextEditorActivity::class.java, Intent().putExtra("activity_title", "About the tournament")
            .putExtra("extra_editor_text", "<p>Old</p>").putExtra("extra_max_character", max)
            .putExtra("extra_min_character", min)
    )

    /** Types as the editor's page reports it: through the view's bridge. */
    private fun write(activity: TextEditorActivity, html: String) {
        val editor = activity.findViewById<RichEditor>(R.id.mEditor)
        (shadowOf(editor).getJavascriptInterface("RichEditor") as RichEditor.Bridge).onTextChange(html)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun counter(activity: Activity) = activity.findViewById<TextView>(R.id.tvDescriptionCharacterLimit)

    @Test
    fun returnsTheTextWrittenInIt() {
        val activity = openEditor(20, 3)
        // Runs the main-looper tasks due within one second, so the starting text has been counted
        // before the title and counter are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("About the tournament", activity.title.toString())
        assertEquals("3/20", counter(activity).text.toString())

        write(activity, "<p>Hello <b>world</b></p>")
        assertEquals("11/20", counter(activity).text.toString())
        // Done with text inside 3..20 returns RESULT_OK carrying the HTML unchanged, markup
        // included, and finishes the screen.
        activity.findViewById<Button>(R.id.btnDone).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("<p>Hello <b>world</b></p>", shadowOf(activity).resultIntent.getStringExtra("extra_editor_text"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusesTextOutsideItsLimits() {
        val activity = openEditor(10, 3)
        // "Hi" is 2 characters, below the minimum of 3, so Done shows the minimum message instead
        // of returning.
        write(activity, "<p>Hi</p>")
        activity.findViewById<Button>(R.id.btnDone).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownTexts(activity).contains("Minimum 3 characters required"))

        write(activity, "<p>Hello wide world</p>")
        // "Hello wide world" is 16 characters, over 10, so the counter turns red_link before Done
        // is pressed. Done then shows the maximum message and leaves the screen open.
        assertEquals(ContextCompat.getColor(activity, R.color.red_link), counter(activity).currentTextColor)
        activity.findViewById<Button>(R.id.btnDone).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownTexts(activity).contains("Maximum 10 characters allowed"))
        assertFalse(activity.isFinishing)
    }
}
