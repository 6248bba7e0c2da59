/*
 * Drives the one-to-one chat screen against StubServer answers and StubBroker, signed in as id 7
 * and talking to player 8. openChat sets the two acceptance flags in the conversation answer and
 * builds the activity. It waits for the title, then advances the main looper past the broker
 * connect delay. leave tears the activity down after each test. The tests cover sending through
 * the broker, messages published on the conversation topic, paging history through the header row,
 * and the block and delete actions on an unanswered request.
 */
package com.norvirex.norvirex.chat

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.gson.JsonParser
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.AppTest
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.association.shownTexts
import com.norvirex.stub.StubBroker
import com.norvirex.stub.StubServer
import kotlinx.android.synthetic.main.activity_chat.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class ChatActivityTest : AppTest() {

    /**
     * Built from both player ids; the tests compare it with the conversation_id request parameter
     * and use it in the broker topic.
     */
    private val conversationId = Utils.getConversationId(7, 8)

    @Before
    fun signIn() {
        // Started before sign-in in every test, so that the screen finds a broker to connect to.
        StubBroker.start()
        NorviRex.getApp().loginUser("""{"user_id":7,"name":"Asha","access_token":"t"}""")
    }

    private var screen: ActivityController<ChatActivity>? = null

    /** Leaves the screen, so that it stops hearing the broker before the next test. */
    @After
    fun leave() {
        screen?.pause()?.stop()?.destroy()
    }

    /**
     * With 0 and 0, the screen shows the input when there is no history. It shows the accept
     * buttons when the history holds a message from player 8.
     */
    private fun openChat(accept: Int, acceptByOpponent: Int): ChatActivity {
        StubServer.answer("getPlayerChatSingleConversation", """{"player_id":8,"name":"Bala","is_verified":1,
            "is_accept":$accept,"is_accept_by_opponent":$acceptByOpponent}""")
        screen = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("playerId", 8)
            .setClassName("com.norvirex.stpl", ChatActivity::class.java.name)).setup()
        val activity = screen!!.get()
        eventually { assertEquals("Bala", activity.tvTitle.text.toString()) }
        // The screen connects to the broker two seconds after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Waits for the app to report the chat connection, so that messages sent or published
        // after this reach the screen.
        eventually { assertTrue(NorviRex.getApp().isMqttConnectedChat) }
        return activity
    }

    @Test
    fun aTypedMessageGoesOverTheBrokerAndTheFirstOneNotifiesThePlayer() {
        StubServer.answer("sendChatNotification", "{}")
        // A new conversation: the server has no messages for it yet.
        val activity = openChat(0, 0)
        eventually { assertEquals(View.VISIBLE, activity.layChat.visibility) }
        assertEquals(conversationId.toString(), StubServer.requestsTo("getPlayerChatListMessages").single().param("conversation_id"))

        // The padded text is shown below without its leading and trailing spaces.
        activity.edtChat.setText("  Hello Bala ")
        activity.ivSend.performClick()

        // It shows once it comes back from the broker on the conversation's topic.
        eventually { assertTrue(shownTexts(activity).contains("Hello Bala")) }
        eventually { assertEquals("", activity.edtChat.text.toString()) }
        // The notification's JSON body names sender 7 and receiver 8.
        val sent = JsonParser.parseString(eventually { StubServer.requestsTo("sendChatNotification").single() }.body).asJsonObject
        assertEquals(7, sent["from_player_id"].asInt)
        assertEquals(8, sent["to_player_id"].asInt)
        // Until Bala accepts, the input gives way to the waiting note.
        assertEquals(View.GONE, activity.layChat.visibility)
        assertEquals(View.VISIBLE, activity.tvInfo.visibility)
    }

    @Test
    fun aMessagePublishedOnTheConversationShowsAfterTheHistory() {
        // The second argument is a further JSON answer for the same call. next_page 0 marks the
        // history as a single page.
        StubServer.answer("getPlayerChatListMessages", """[{"id":"m1","from_id":7,"to_id":8,"text":"Nets at 6?"}]""",
            """{"next_page":0,"datetime":0}""")
        val activity = openChat(1, 1)
        eventually { assertTrue(shownTexts(activity).contains("Nets at 6?")) }

        // Sent from 8 to 7 on the topic built from the conversation id.
        StubBroker.publish("chat/conversation/$conversationId", """{"id":"m2","from_id":8,"to_id":7,"text":"Call me on 9876543210"}""")

        eventually { assertTrue(shownTexts(activity).contains("Call me on 9876543210")) }
        val shown = shownTexts(activity)
        // Comparing the indices shows the new message was appended after the loaded history.
        assertTrue(shown.indexOf("Nets at 6?") < shown.indexOf("Call me on 9876543210"))
        // A message with a number in it is tagged so that a tap dials it.
        assertEquals("MOBILE_NUMBER", activity.recycleChat.let { (it.adapter as com.norvirex.norvirex.chat.adapter.ChatAdapter).data.last().chatMessageType })
    }

    @Test
    fun withOnePageOfHistoryATapOnLoadEarlierMessagesOnlyRemovesIt() {
        StubServer.answer("getPlayerChatListMessages", """[{"id":"m1","from_id":7,"to_id":8,"text":"Nets at 6?"}]""",
            """{"next_page":0,"datetime":0}""")
        val activity = openChat(1, 1)
        eventually { assertTrue(shownTexts(activity).contains("Nets at 6?")) }
        val chat = activity.recycleChat.adapter as com.norvirex.norvirex.chat.adapter.ChatAdapter
        (eventually { activity.recycleChat.findViewHolderForAdapterPosition(0)!!.itemView } as android.view.ViewGroup).getChildAt(0).performClick()

        // With next_page 0, the tap drops the header row and sends no second history request, so
        // data keeps its one message.
        eventually { assertEquals(0, chat.headerLayoutCount) }
        assertEquals(1, StubServer.requestsTo("getPlayerChatListMessages").size)
        assertEquals(1, chat.data.size)
    }

    @Test
    fun aDoubleTapOnLoadEarlierMessagesLoadsTheOlderPageOnce() {
        // next_page 2 tells the screen that an older page exists, so the header row stays and a
        // tap asks for that page.
        StubServer.answer("getPlayerChatListMessages", """[{"id":"m2","from_id":8,"to_id":7,"text":"See you there"}]""",
            """{"next_page":2,"datetime":5}""")
        val activity = openChat(1, 1)
        eventually { assertTrue(shownTexts(activity).contains("See you there")) }
        // Registered before the taps, so the older-page request gets this message.
        StubServer.answer("getPlayerChatListMessages", """[{"id":"m1","from_id":7,"to_id":8,"text":"Nets at 6?"}]""",
            """{"next_page":3,"datetime":5}""")
        val chat = activity.recycleChat.adapter as com.norvirex.norvirex.chat.adapter.ChatAdapter
        val loadEarlier = (eventually { activity.recycleChat.findViewHolderForAdapterPosition(0)!!.itemView } as android.view.ViewGroup).getChildAt(0)
        loadEarlier.performClick()
        // The second tap sends nothing, as the request count of two below shows.
        loadEarlier.performClick()

        // The older message goes before the one already shown.
        eventually { assertEquals(listOf("Nets at 6?", "See you there"), chat.data.map { it.text }) }
        assertEquals(2, StubServer.requestsTo("getPlayerChatListMessages").size)
        // next_page 3 in the older answer keeps the header row for a further page.
        assertEquals(1, chat.headerLayoutCount)
    }

    private fun confirm() =
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * A history holding one message from 8, which makes the conversation a request waiting on user
     * 7.
     */
    private fun answerRequest() =
        StubServer.answer("getPlayerChatListMessages", """[{"id":"m1","from_id":8,"to_id":7,"text":"Hi, join our team?"}]""")

    @Test
    fun blockingARequestSendsThePlayerAndCloses() {
        StubServer.answer("blockUser", """{"message":"Bala is blocked"}""")
        answerRequest()
        val activity = openChat(0, 0)
        eventually { assertEquals(View.VISIBLE, activity.layAcceptButtons.visibility) }

        activity.btnBlockUser.performClick()
        confirm()

        // Blocking asks for confirmation, sends the player id and finishes with RESULT_OK.
        eventually { assertTrue(activity.isFinishing) }
        assertEquals("8", StubServer.requestsTo("blockUser").single().param("player_id"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun deletingTheConversationSendsItAndReloadsTheList() {
        StubServer.answer("deletePlayerConversation", "{}")
        answerRequest()
        val activity = openChat(0, 0)
        eventually { assertEquals(View.VISIBLE, activity.layAcceptButtons.visibility) }

        activity.btnDelete.performClick()
        confirm()

        // A second history request after the delete shows that the list was reloaded.
        eventually { assertEquals(2, StubServer.requestsTo("getPlayerChatListMessages").size) }
        assertEquals(conversationId.toString(), StubServer.requestsTo("deletePlayerConversation").single().param("conversation_id"))
    }
}
