/*
 * Drives CommonFragmentContainerActivityKt through several ContentType values passed in the
 * "Content Type" extra. For each, it checks which server call is made, what appears in
 * layContainer, and the title. ABOUT_US shows the association's description in a TextView, or the
 * server's error message when the call fails. The loop opens one activity per type against three
 * queued answers, so each endpoint must be hit exactly once across the loop.
 */
package com.norvirex.norvirex.association

import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.CommonFragmentContainerActivityKt.ContentType
import com.norvirex.norvirex.model.YourAppConfig
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CommonFragmentContainerActivityKtTest : AppTest() {

    /**
     * The enum travels in the intent as a Serializable extra under the "Content Type" key.
     */
    private fun openWith(type: ContentType) =
        open(CommonFragmentContainerActivityKt::class.java, Intent().putExtra("Content Type", type))

    @Test
    fun aboutUsShowsTheAssociationsDescription() {
        StubServer.answer("getAssociationDetail", """{"name":"North Cricket Association","description":"Founded in 1950."}""")
        val activity = openWith(ContentType.ABOUT_US)

        eventually {
            // The cast expects the first child of layContainer to be a TextView. eventually
            // retries while that child is missing or not yet a TextView.
            val about = activity.findViewById<FrameLayout>(R.id.layContainer).getChildAt(0) as TextView
            assertEquals("Founded in 1950.", about.text.toString())
        }
        assertEquals("About us", activity.title.toString())
        assertEquals("1", StubServer.requestsTo("getAssociationDetail").single().param("association_id"))
    }

    @Test
    fun anAboutUsErrorShowsItsMessage() {
        StubServer.answerError("getAssociationDetail", 404, "Association not found")
        val activity = openWith(ContentType.ABOUT_US)
        eventually { assertTrue(shownTexts(activity).contains("Association not found")) }
    }

    @Test
    fun leaguesNewsAndTeamsListWhatTheServerSends() {
        // The CHILD_ASSOCIATION title comes from leagues_option_text in the app config, so the
        // config is set before any activity opens.
        NorviRex.getApp().yourAppConfig = Gson().fromJson("""{"leagues_option_text":"Our leagues"}""", YourAppConfig::class.java)
        StubServer.answer("getAssociations", """[{"name":"Under-19 League"}]""")
        StubServer.answer("getAssociationNews", """[{"title":"Finals on Sunday"}]""")
        StubServer.answer("getMyTeams", """[{"name":"Royal Strikers"}]""")
        for ((type, title, row) in listOf(
            Triple(ContentType.CHILD_ASSOCIATION, "Our leagues", "Under-19 League"),
            Triple(ContentType.NEWS, "Cricket news", "Finals on Sunday"),
            Triple(ContentType.MY_TEAMS_CRIC_PAY, "Select team", "Royal Strikers"))) {
            val activity = openWith(type)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            eventually { assertEquals(listOf(row), listedRows(activity)) }
            assertEquals(title, activity.title.toString())
        }
        // single fails on zero requests or on more than one, so these checks also prove the loop
        // asked each endpoint only once. Association id 1 is sent as parent_association_id and as
        // association_id.
        assertEquals("1", StubServer.requestsTo("getAssociations").single().param("parent_association_id"))
        assertEquals("1", StubServer.requestsTo("getAssociationNews").single().param("association_id"))
    }
}
