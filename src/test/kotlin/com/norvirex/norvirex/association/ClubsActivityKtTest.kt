/*
 * Opens ClubsActivityKt against a queued getAssociations answer. It checks the rows listed in the
 * layContainer fragment, the title, and that exactly one request was sent with category 4.
 */
package com.norvirex.norvirex.association

import android.os.Looper
import com.norvirex.norvirex.AppTest
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ClubsActivityKtTest : AppTest() {

    @Test
    fun listsTheClubsOfCategory4() {
        StubServer.answer("getAssociations", """[{"name":"Shivaji Park Gymkhana"},{"name":"Cross Maidan CC"}]""")
        val activity = open(ClubsActivityKt::class.java)
        // Moving the looper half a second ahead lets delayed work posted at open run before
        // eventually polls the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        eventually { assertEquals(listOf("Shivaji Park Gymkhana", "Cross Maidan CC"), listedRows(activity)) }
        assertEquals("Cricket clubs", activity.title.toString())
        assertEquals("4", StubServer.requestsTo("getAssociations").single().param("category"))
    }
}
