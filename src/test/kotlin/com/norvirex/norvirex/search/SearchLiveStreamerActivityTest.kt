/*
 * Robolectric tests of SearchLiveStreamerActivity, which finds a match official by mobile number
 * through the searchMatchOfficials server call. They check that a ten-digit number is sent as a
 * mobile search and that the found official and match id come back as the result. They also check
 * that a shorter number shows an error and never reaches the server.
 */
package com.norvirex.norvirex.search

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.norvirex.model.MatchOfficials
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchLiveStreamerActivityTest : AppTest() {

    private fun openSearch() =
        open(SearchLiveStreamerActivity::class.java, Intent().putExtra("match_id", 41))

    @Test
    fun findsAnOfficialByMobileAndReturnsIt() {
        StubServer.answer("searchMatchOfficials", """[{"user_id":5,"name":"Ravi Kumar","mobile":"9876543210"}]""")
        val activity = openSearch()
        // Ten digits, the length that is searched.
        activity.findViewById<EditText>(R.id.edtNumber).setText("9876543210")
        activity.findViewById<Button>(R.id.btnFind).performClick()

        val list = activity.findViewById<RecyclerView>(R.id.rvPlayerList)
        // The row appears once the stubbed answer is bound; the wait returns it.
        val row = eventually { list.getChildAt(0)!! }
        assertEquals("Ravi Kumar", row.findViewById<TextView>(R.id.tvName).text.toString())
        val sent = StubServer.requestsTo("searchMatchOfficials").single()
        assertEquals("9876543210", sent.param("search"))
        assertEquals("mobile", sent.param("search_by"))

        // The official comes back as a Serializable, with the match id from the opening intent.
        activity.findViewById<Button>(R.id.btnAddAll).performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Ravi Kumar", (result.getSerializableExtra("selected_official") as MatchOfficials).name)
        assertEquals(41, result.getIntExtra("match_id", 0))
    }

    @Test
    fun aNumberOfTheWrongLengthIsNotSearched() {
        val activity = openSearch()
        // Five digits shows the error message, and no request is sent.
        activity.findViewById<EditText>(R.id.edtNumber).setText("98765")
        activity.findViewById<Button>(R.id.btnFind).performClick()
        eventually { assertTrue(shownTexts(activity).contains("Please enter a valid phone number")) }
        assertTrue(StubServer.requestsTo("searchMatchOfficials").isEmpty())
    }
}
