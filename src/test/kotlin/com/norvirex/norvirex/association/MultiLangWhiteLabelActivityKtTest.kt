/*
 * Checks that MultiLangWhiteLabelActivityKt's apply button will not finish until a language row is
 * tapped. After a tap, it finishes with RESULT_OK, returns the row's display name in the result
 * intent and stores the language code in preferences.
 */
package com.norvirex.norvirex.association

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MultiLangWhiteLabelActivityKtTest : AppTest() {

    @Test
    fun applyNeedsATapThenReturnsAndSavesTheLanguage() {
        val activity = open(MultiLangWhiteLabelActivityKt::class.java)
        val row = activity.findViewById<RecyclerView>(R.id.rvLanguege).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("English", row.findViewById<TextView>(R.id.tvLangName).text.toString())
        val apply = activity.findViewById<Button>(R.id.btnApplyFilter)

        apply.performClick()
        // With no row selected, apply only shows the prompt and the activity stays open.
        eventually { assertTrue(shownTexts(activity).contains("Please select a language")) }
        assertFalse(activity.isFinishing)

        row.performClick()
        apply.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("English", shadowOf(activity).resultIntent.getStringExtra("pref_key_app_guide_language"))
        // The result intent carries the display name (English) while preferences keep the code
        // (en), both under pref_key_app_guide_language.
        assertEquals("en", PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).getString("pref_key_app_guide_language"))
    }
}
