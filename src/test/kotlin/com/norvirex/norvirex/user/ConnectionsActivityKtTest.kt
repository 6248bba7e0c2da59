/*
 * Covers the contacts screen, which can upload the phone's contacts and then list them on two
 * pager pages. Page 0 holds people on the app who can be followed, and page 1 holds people who can
 * be invited. The first test goes from no upload to a sync: the button starts
 * SyncContactsIntentService, which the test runs by hand. The service reads the Phones provider
 * and posts the numbers, and the follow list then appears. The other tests start with contacts
 * already uploaded. They cover inviting, removing the upload and the invite list's paging, which
 * sends back the page and datetime that the server returned.
 */
package com.norvirex.norvirex.user

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class ConnectionsActivityKtTest : AppTest() {

    /**
     * Advances the main looper by a second so the pager can create its pages. It then takes the
     * page fragment's root view as the list and lays it out at 1080 by 1920, so that its rows get
     * holders.
     */
    private fun rows(screen: ConnectionsActivityKt, page: Int): RecyclerView {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val pager = screen.findViewById<ViewPager>(R.id.pager)
        // The cast means the page's root view must itself be the RecyclerView; any other layout
        // would fail with a ClassCastException here.
        val list = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(page).requireView() as RecyclerView
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list
    }

    /**
     * Retries until the row at that position has a holder, since rows bound after a server answer
     * appear only on a later layout pass.
     */
    private fun RecyclerView.row(position: Int) = eventually { findViewHolderForAdapterPosition(position)!!.itemView }

    @Test
    fun theContactsAreUploadedAndTheFriendsOnTheAppCanBeFollowed() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
        // Registering the provider under the contacts authority means every contacts query the
        // sync makes is answered by Phones below.
        Robolectric.setupContentProvider(Phones::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        // A 404 on the check is what makes the screen offer the "Find my contacts" button rather
        // than the tabs.
        StubServer.answerError("checkUserUploadContacts", 404, "No contacts uploaded")
        StubServer.answer("uploadContacts", """{"message": "2 contacts uploaded"}""")
        StubServer.answer("getContactsToFollow", """[{"player_id": 12, "name": "Arjun"}, {"player_id": 14, "name": "Farah", "is_following": 1}]""")
        val screen = open(ConnectionsActivityKt::class.java)
        val find = screen.findViewById<Button>(R.id.btnCreateTeam)
        eventually { assertEquals("Find my contacts", find.text.toString()) }

        find.performClick()
        val sync = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // A started service is only recorded and not run, so the test builds it and delivers the
        // recorded intent itself.
        Robolectric.buildIntentService(SyncContactsIntentService::class.java, sync).create().get().onStartCommand(sync, 0, 1)
        eventually { assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tabLayout).visibility) }
        val sent = JsonParser.parseString(StubServer.requestsTo("uploadContacts").single().body).asJsonObject
        // The upload keeps the provider's row order, and each name is paired with its number.
        assertEquals("""{"contacts":[{"name":"Arjun","mobile":"9000000001"},{"name":"Farah","mobile":"9000000002"}]}""", sent.toString())

        val friends = rows(screen, 0)
        eventually { assertEquals(2, friends.adapter!!.itemCount) }
        // Farah's is_following 1 shows as "Following" before anything is tapped.
        assertEquals("Following", friends.row(1).findViewById<TextView>(R.id.btnFollow).text.toString())
        StubServer.answer("followPlayer", """{"message": "Following Arjun"}""")
        friends.row(0).findViewById<View>(R.id.btnFollow).performClick()
        eventually { assertEquals("Following", friends.row(0).findViewById<TextView>(R.id.btnFollow).text.toString()) }
        // Following sends only the player's id, and the row then changes to "Following" once the
        // answer has arrived.
        assertEquals("""{"player_id":12}""", StubServer.requestsTo("followPlayer").single().body)
    }

    @Test
    fun contactsNotOnTheAppAreInvitedAndTheUploadCanBeRemoved() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
        // is_uploaded 1 skips the find button, and the screen goes straight to the tabs.
        StubServer.answer("checkUserUploadContacts", """{"is_uploaded": 1}""")
        StubServer.answer("getContactsToFollow", "[]")
        StubServer.answer("getContactsToInvite", """[{"name": "Dev", "mobile": "9000000003", "country_code": "+91"}]""")
        val screen = open(ConnectionsActivityKt::class.java)
        eventually { assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tabLayout).visibility) }
        // Page 0 is laid out before the pager moves to page 1.
        rows(screen, 0)
        screen.findViewById<ViewPager>(R.id.pager).currentItem = 1
        val invite = rows(screen, 1)
        eventually { assertEquals(1, invite.adapter!!.itemCount) }
        assertEquals("Dev", invite.row(0).findViewById<TextView>(R.id.tvPlayerName).text.toString())

        StubServer.answer("inviteContact", """{"message": "Invited"}""")
        invite.row(0).findViewById<View>(R.id.frmInviteSendSMS).performClick()
        // After a successful invite the row's message icon becomes the white tick.
        eventually { assertEquals(R.drawable.ic_tick_white, shadowOf((invite.row(0).findViewById<ImageView>(R.id.ivMessage)).drawable).createdFromResId) }
        assertEquals("""{"mobile":"9000000003","country_code":"+91"}""", StubServer.requestsTo("inviteContact").single().body)

        StubServer.answer("removeUploadedContacts", """{"message": "Your contacts are removed"}""")
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_delete))
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        eventually { assertTrue(shownTexts(screen).contains("Your contacts are removed")) }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnCreateTeam).visibility)
    }

    @Test
    fun theInvitePageAsksForTheServersNextPageAtItsEnd() {
        NorviRex.getApp().loginUser("""{"user_id": 5, "access_token": "tok"}""")
        StubServer.answer("checkUserUploadContacts", """{"is_uploaded": 1}""")
        StubServer.answer("getContactsToFollow", "[]")
        // The second argument is the paging data for this answer: next page 2 with datetime 77.
        StubServer.answer("getContactsToInvite", """[{"name": "Dev", "mobile": "9000000003"}]""", """{"next_page": 2, "datetime": 77}""")
        val screen = open(ConnectionsActivityKt::class.java)
        eventually { assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tabLayout).visibility) }
        rows(screen, 0)
        screen.findViewById<ViewPager>(R.id.pager).currentItem = 1
        val invite = rows(screen, 1)
        eventually { assertEquals("Dev", invite.row(0).findViewById<TextView>(R.id.tvPlayerName).text.toString()) }

        // This answer returns next_page 0, so Mira's row should be the last one loaded.
        StubServer.answer("getContactsToInvite", """[{"name": "Mira", "mobile": "9000000004"}]""", """{"next_page": 0}""")
        // The list is laid out again on each try so that the row appended from the second answer
        // gets a holder.
        eventually {
            invite.measure(0, 0); invite.layout(0, 0, 1080, 1920)
            assertEquals("Mira", invite.row(invite.adapter!!.itemCount - 1).findViewById<TextView>(R.id.tvPlayerName).text.toString())
        }
        // Each later page is asked for where the first one ended.
        assertTrue(StubServer.requestsTo("getContactsToInvite").drop(1).all { it.param("page") == "2" && it.param("datetime") == "77" })
    }

    /** The device's phone numbers: two contacts. */
    class Phones : ContentProvider() {
        override fun onCreate() = true

        /**
         * Answers any query with the same two rows. MatrixCursor rejects a row whose length
         * differs from the number of columns, so the caller's projection must name exactly two
         * columns, in name then number order.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
            MatrixCursor(projection!!).apply {
                addRow(arrayOf("Arjun", "9000000001"))
                addRow(arrayOf("Farah", "9000000002"))
            }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
