/*
 * Runs a one-to-one chat screen between the signed-in user and one other player. History is loaded
 * from a paged API, 15 messages per request, into a ChatAdapter built over the shared messages
 * list. Older pages are put at the top through a tappable header or the adapter's load-more
 * callback. Live messages arrive as local broadcasts from the app's MQTT client and go through
 * onMatchChat. A sent message is only published and appears when it comes back on the conversation
 * topic. playerLastChat holds the accept and block flags that updateChatUi turns into which panels
 * are visible. initFromIntent must run first: it resolves playerId and conversationId and then
 * starts the first page load, after a profile fetch when the intent carries no player.
 */
package com.norvirex.norvirex.chat

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ScreenCaptureActivity
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.chat.adapter.ChatAdapter
import com.norvirex.norvirex.chat.model.ChatMessage
import com.norvirex.norvirex.chat.model.ChatUserMessage
import com.norvirex.norvirex.login.PlayerProfileActivity
import com.norvirex.norvirex.model.FilterModel
import com.norvirex.norvirex.tournament.DeleteReasonBottomSheetFragmentKt
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_chat.*

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class ChatActivity : ScreenCaptureActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Stays null until the first message list or live message arrives. Null is also read as "new
     * conversation": the send button checks and counts the daily limit only then, and
     * deleteConversationForUser sets it back to null to force a rebuild.
     */
    private var chatAdapter: ChatAdapter? = null
    /**
     * Id of the other player, taken from the intent's player or from its "playerId" extra.
     */
    var playerId = 0
    var currentUserId = 0
    /**
     * Set from Utils.getConversationId(playerId, currentUserId), so it depends on both ids being
     * set first. It keys the list API, the MQTT subscription and the publish topic.
     */
    var conversationId = 0L
    /**
     * Becomes true after the first successful page that carries a message array. Until then,
     * load-more requests and the header tap load nothing.
     */
    private var canLoadMore: Boolean = false
    /**
     * Latest page response. Its page supplies nextPage and datetime for the next older request.
     */
    private var lastResponse: BaseResponse? = null
    /**
     * True while a request for an older page is in flight, so a second tap or load-more callback
     * does not start a duplicate.
     */
    private var isLoadingMore = false
    /**
     * Holds the other player's state flags (isAccept, isAcceptByOpponent, isBlock,
     * isBlockByOpponent, isVerified) that the menu, block buttons and updateChatUi read. It comes
     * from the intent or from fetchPlayerProfile.
     */
    var playerLastChat: ChatUserMessage? = null
    /**
     * Default used until initFromIntent reads the configured value from preferences, which also
     * falls back to 10.
     */
    private var dailyConversationLimit = 10
    /**
     * Backing list handed to ChatAdapter when it is created. It is cleared when the conversation
     * is deleted, and its size decides the first-message and empty-view cases.
     */
    private val messages = arrayListOf<ChatMessage>()
    /**
     * Value of the "isFromSource" extra, sent only as an analytics parameter when a message is
     * sent.
     */
    var source = ""
    /**
     * Created on the thread that builds the activity, so the delayed connect runs on that thread's
     * looper.
     */
    private val connectHandler = Handler()
    /**
     * Posted in onResume and removed in onPause. If the screen pauses within the delay, no connect
     * happens.
     */
    private val connectRunnable = Runnable { connectAndSubscribeChat() }
    /** The progress dialog of a first-page load still running; onRestart loads again if onStop cancelled it. */
    private var firstPageDialog: Dialog? = null

    /**
     * Receives every MQTT data broadcast. Only topics that start with the chat conversation prefix
     * are passed on, so other subscriptions are ignored. A missing topic extra throws on topic!!.
     */
    private val mqttDataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val topic = intent.getStringExtra("extra_topic")
            val chatObject = intent.getStringExtra("extra_mqtt_msg")
            if (topic!!.startsWith(NorviRex.getApp().topicChatConversation)) {
                onMatchChat(chatObject)
            }
        }
    }

    /**
     * Reports the result of a publish. On success the input is cleared, and on failure the typed
     * text stays so it can be sent again.
     */
    private val mqttPublishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val success = intent.getBooleanExtra("extra_status", false)
            if (success) {
                edtChat.setText("")
            } else {
                CommonUtilsKt.showBottomWarningBar(this@ChatActivity, getString(R.string.error_msg_not_sent))
            }
        }
    }

    /**
     * The toolbar is set before initFromIntent because that step may set tvTitle and call
     * invalidateOptionsMenu. The listeners are bound after the first load has started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        setSupportActionBar(toolbar)
        title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        tvTitle.text = getString(R.string.title_chat_activity)

        initFromIntent()
        bindClickListeners()
    }

    /**
     * Each call inflates a fresh menu, so the block item starts with its resource title. It is
     * renamed to unblock only when playerLastChat is known and isBlock is 1. invalidateOptionsMenu
     * calls from elsewhere re-run this once the player data changes.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chat, menu)
        val item = menu.findItem(R.id.action_block_user)
        if (playerLastChat != null) {
            if (playerLastChat?.isBlock == 1) {
                item.title = getString(R.string.menu_un_block_user)
                btnBlockUser.text = getString(R.string.menu_un_block_user)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                onBackPressed()
            }
            item.itemId == R.id.action_profile -> {
                openPlayerProfile()
            }
            // Unknown player data is treated as "not blocked", so the user is asked to confirm a
            // block.
            item.itemId == R.id.action_block_user -> {
                val userData = playerLastChat
                if (userData != null) {
                    if (userData.isBlock == 1) {
                        unBlockBlockUserForChat()
                    } else {
                        showBlockConfirmDialog()
                    }
                } else {
                    showBlockConfirmDialog()
                }
            }
            item.itemId == R.id.action_report_user -> {
                getReportUserReasons()
                try {
                    FirebaseHelper.getInstance(this).logEvent("report_user_from_chat")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            item.itemId == R.id.action_delete -> {
                showDeleteConversationDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Only the list request is cancelled by its tag. The other requests on this screen use
        // other tags and are not cancelled here. A cancelled first page is loaded again in
        // onRestart.
        ApiCallManager.cancelCall("get_user_chat")
        isLoadingMore = false
        // The dialog is hidden but firstPageDialog is left set. onRestart uses that non-null value
        // to load the first page again.
        Utils.hideProgress(firstPageDialog)
        super.onStop()
    }

    /**
     * A non-null firstPageDialog means a first page was still loading when onStop cancelled it, so
     * it is requested again.
     */
    override fun onRestart() {
        super.onRestart()
        if (firstPageDialog != null) {
            getUserChat(null, null)
        }
    }

    /**
     * Undoes onResume in reverse: the pending connect is dropped, both receivers are unregistered
     * and the conversation's MQTT chat is disconnected. Any exception is printed and the remaining
     * steps in the block are skipped.
     */
    override fun onPause() {
        try {
            super.onPause()
            connectHandler.removeCallbacks(connectRunnable)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mqttDataReceiver)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mqttPublishReceiver)
            NorviRex.getApp().disconnectMqttChat(conversationId, currentUserId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both receivers are registered before the connect is posted, so broadcasts from the
     * connection are not missed. The connect waits 2000 ms.
     */
    override fun onResume() {
        try {
            super.onResume()

            LocalBroadcastManager.getInstance(this).registerReceiver(mqttDataReceiver,
                IntentFilter("intent_filter_mqtt_data"))

            LocalBroadcastManager.getInstance(this).registerReceiver(mqttPublishReceiver,
                IntentFilter("intent_filter_mqtt_publish_notify"))

            connectHandler.postDelayed(connectRunnable, 2000)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A connected client only needs a subscription to this conversation. Otherwise the client is
     * initialised with the conversation and user ids.
     */
    private fun connectAndSubscribeChat() {
        if (!NorviRex.getApp().isMqttConnectedChat) {
            NorviRex.getApp().initialiseMqttChat(true, conversationId, currentUserId)
        } else {
            NorviRex.getApp().subscribeChatConversation(conversationId)
        }
    }

    /**
     * Loads the next older page only when none is loading, the first page has arrived and the last
     * response reports a next page. Otherwise the load-more view is ended after 1500 ms.
     */
    override fun onLoadMoreRequested() {
        if (!isLoadingMore && canLoadMore && lastResponse != null && lastResponse!!.hasPage() && lastResponse!!.page.hasNextPage()) {
            val nextPage = lastResponse!!.page.nextPage
            getUserChat(nextPage, lastResponse!!.page.datetime)
        } else {
            Handler().postDelayed({
                finishLoadMore()
            }, 1500)
        }
    }

    /**
     * Before the first page arrives, canLoadMore is false and the adapter is left alone.
     */
    private fun finishLoadMore() {
        if (canLoadMore) {
            chatAdapter!!.loadMoreEnd(true)
        }
    }

    /**
     * Parses one live message from the MQTT payload, tags it by content type and by sender, and
     * appends it to the list, creating the adapter if none exists. Only JSONException is caught. A
     * message without text throws on text!!.
     */
    fun onMatchChat(chatObject: String?) {
        Logger.d("chatObject $chatObject")

        try {
            val jsonObject = JSONObject(chatObject)
            val commentary = Gson().fromJson(jsonObject.toString(), ChatMessage::class.java)

            val chatMsg = commentary.text!!
            // The content checks run in order and the first match wins: whole text is a phone
            // number, any word has a number, whole text is an email, any word is an email, any
            // word is a URL, whole text is a URL. The per-word checks need more than one word. A
            // single-word text can only match the whole-text checks. With no match, the type stays
            // as parsed.
            val strArr = chatMsg.split(" ")
            if (Utils.isValidMobileNumber(chatMsg)) {
                commentary.chatMessageType = "MOBILE_NUMBER"
            } else if (strArr.size > 1 && Utils.stringHasNumber(strArr)) {
                commentary.chatMessageType = "MOBILE_NUMBER"
            } else if (Utils.isEmailValid(chatMsg)) {
                commentary.chatMessageType = "EMAIL_ADDRESS"
            } else if (strArr.size > 1 && Utils.stringHasEmail(strArr)) {
                commentary.chatMessageType = "EMAIL_ADDRESS"
            } else if (strArr.size > 1 && Utils.stringHasUrl(strArr)) {
                commentary.chatMessageType = "WEBSITE"
            } else if (Utils.isWebUrl(chatMsg)) {
                commentary.chatMessageType = "WEBSITE"
            }

            // A null fromId counts as the other player's message.
            if (commentary.fromId == null || commentary.fromId != currentUserId) {
                commentary.viewItemType = ChatMessage.CHAT_OTHER_MSG
            } else {
                // The user's own message coming back marks the conversation as accepted by the
                // user.
                playerLastChat?.isAccept = 1
                commentary.viewItemType = ChatMessage.CHAT_MY_MSG
            }

            // First message in an empty conversation: the adapter is built from messages with this
            // one entry.
            if (chatAdapter == null) {
                messages.add(commentary)
                chatAdapter = ChatAdapter(this, messages, playerLastChat)
                recycleChat.adapter = chatAdapter
                emptyViewVisibility(false, "")
            } else {
                chatAdapter!!.addData(commentary)
                emptyViewVisibility(false, "")
            }

            // Clears the input when the echo is the user's own message, in addition to
            // mqttPublishReceiver.
            if (commentary.fromId.equals(NorviRex.getApp().currentUser.userId)) {
                edtChat.setText("")
            }

            // A list of exactly one message means the conversation has just started, so
            // updateChatUi runs with isFromNewUser true and may notify the other player.
            if (messages.size == 1) {
                updateChatUi(true)
            }

            // itemCount includes any header row, so this scrolls to the newest message at the
            // bottom.
            recycleChat.scrollToPosition(chatAdapter!!.itemCount - 1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the limit and the user id. It resolves the other player from the intent, derives the
     * conversation, sets up the list and starts the first load. With a player in the intent it
     * loads messages directly. Otherwise it fetches the player's data first.
     */
    private fun initFromIntent() {
        dailyConversationLimit = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getInteger("pref_key_config__daily_chat_conversation_limit", 10)
        currentUserId = NorviRex.getApp().currentUser.userId
        if (intent.hasExtra("extra_player")) {
            playerLastChat = intent.extras?.getParcelable<ChatUserMessage>("extra_player")
            // Throws when the "extra_player" extra is present but null or has no playerId.
            playerId = playerLastChat?.playerId!!
            tvTitle.text = playerLastChat?.name
            invalidateOptionsMenu()
        } else {
            playerId = intent.extras!!.getInt("playerId")
        }

        if (intent.hasExtra("extra_message")) {
            edtChat.setText(intent.extras?.getString("extra_message") ?: "")
        }

        if (intent.hasExtra("isFromSource")) {
            source = intent.extras?.getString("isFromSource").toString()
        }

        // Must follow the playerId resolution above, since the conversation id is derived from
        // both ids.
        conversationId = Utils.getConversationId(playerId, currentUserId)

        val linearLayoutManager = LinearLayoutManager(this)
        // Keeps the list anchored at the bottom, so the newest messages show first, as in a chat.
        linearLayoutManager.stackFromEnd = true
        recycleChat.layoutManager = linearLayoutManager
        recycleChat.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                // Taps on a message text act on its tagged type. Untagged messages do nothing.
                if (view?.id == R.id.tvMsg) {
                    val chatMode = chatAdapter?.data?.get(position)
                    val strArr = chatMode!!.text!!.split(" ")
                    if (!Utils.isEmptyString(chatMode.chatMessageType)) {
                        if (chatMode.chatMessageType == "MOBILE_NUMBER") {
                            try {
                                var callIntent: Intent
                                // For a message with several words, only the number that
                                // Utils.getStringNumber extracts is dialled. A one-word message is
                                // dialled as it stands.
                                if (strArr.size > 1) {
                                    callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Utils.getStringNumber(strArr)))
                                } else {
                                    callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + chatMode.text))
                                }

                                // ACTION_DIAL opens the dialer with the number filled in. It does
                                // not place the call, so no call permission is needed. A device
                                // with no dialer throws, and the error bar is shown.
                                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(callIntent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                CommonUtilsKt.showBottomErrorBar(this@ChatActivity, getString(R.string.error_device_not_supported))
                            }
                        } else if (chatMode.chatMessageType == "EMAIL_ADDRESS") {
                            if (strArr.size > 1)
                                Utils.emailIntent(this@ChatActivity, Utils.getStringEmailAddress(strArr), "", "")
                            else
                                Utils.emailIntent(this@ChatActivity, chatMode.text!!, "", "")
                        } else if (chatMode.chatMessageType == "WEBSITE") {
                            var url = ""
                            if (strArr.size > 1)
                                url = Utils.getStringWebUrl(strArr)
                            else
                                url = chatMode.text!!

                            if (!url.toLowerCase(Locale.ROOT).contains("http://") && !url.toLowerCase(Locale.ROOT).contains("https://")) {
                                url = "http://$url"
                            }
                            Utils.openDefaultAppBrowser(this@ChatActivity, url)
                        }
                    }
                }
            }

            // Only the user's own messages can be deleted, and only when they have a server id and
            // are not already deleted.
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemLongClick(adapter, view, position)
                val chatMode = chatAdapter?.data?.get(position)
                if (chatMode != null && chatMode.fromId == currentUserId) {
                    if (!Utils.isEmptyString(chatMode.id!!) && chatMode.isDeleted == 0) {
                        showDeleteMessageDialog(chatMode.id!!, position)
                    }
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }
        })

        // Without player data, updateChatUi would have no flags to read, so the profile is fetched
        // first and then chains to getUserChat.
        if (playerLastChat != null) {
            getUserChat(null, null)
        } else {
            fetchPlayerProfile()
        }
    }

    /**
     * Opens the full profile of the other player with a slide transition and logs an analytics
     * event.
     */
    private fun openPlayerProfile() {
        val intent = Intent(this, PlayerProfileActivity::class.java)
        intent.putExtra("playerId", playerId)
        startActivity(intent)

        Utils.activityChangeAnimationSlide(this, true)
        try {
            FirebaseHelper.getInstance(this).logEvent("view_user_profile_chat")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bindClickListeners() {
        // The title opens a mini profile, while the menu profile item opens the full profile
        // screen.
        tvTitle.setOnClickListener {
            Utils.openMiniProfile(this, playerId, null, null)
        }
        // Same toggle as the menu's block item: blocked players are unblocked at once, while
        // blocking asks for confirmation first.
        btnBlockUser.setOnClickListener {
            val userData = playerLastChat
            if (userData != null) {
                if (userData.isBlock == 1) {
                    unBlockBlockUserForChat()
                } else {
                    showBlockConfirmDialog()
                }
            } else {
                showBlockConfirmDialog()
            }
        }
        btnUnBlock.setOnClickListener {
            unBlockBlockUserForChat()
        }
        btnAccept.setOnClickListener {
            acceptRequest()
        }
        btnViewProfile.setOnClickListener {
            openPlayerProfile()
        }
        btnDelete.setOnClickListener {
            showDeleteConversationDialog()
        }
        // Checks the network, the daily new-conversation limit, the MQTT connection and the text,
        // in that order, then publishes the message. The limit applies only while chatAdapter is
        // null. For example, with a limit of 10 and today's count at 10, a toast is shown and
        // nothing is sent.
        ivSend.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                if (chatAdapter == null) {
                    // The counter key includes the current date, so each day starts from 0.
                    val dailyConversationCount = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getInteger("key_daily_chat_conversation_count-${Utils.getCurrentDate()}", 0)
                    if (dailyConversationCount >= dailyConversationLimit) {
                        Utils.showToast(this, getString(R.string.error_daily_new_conversation_limit, dailyConversationLimit.toString()), 1, true)
                        return@setOnClickListener
                    }
                }

                if (!NorviRex.getApp().isMqttConnectedChat) {
                    Utils.showToast(this, getString(R.string.error_chat_mqtt_not_connected), 1, true)
                } else if (Utils.isEmptyString(edtChat.text.toString())) {

                    Utils.showToast(this, getString(R.string.error_chat_text_blank), 1, true)
                } else {
                    val gson = Gson()
                    val msg = ChatMessage()
                    msg.fromId = currentUserId
                    msg.toId = playerId
                    // Characters up to a space, including control characters, are stripped from
                    // both ends.
                    msg.text = edtChat.text.toString().trim { it <= ' ' }

                    msg.createdDate = Utils.getCurrentDateTime()
                    msg.viewItemType = ChatMessage.CHAT_MY_MSG
                    msg.conversationId = conversationId
                    msg.deviceId = Utils.udid(this)
                    msg.ipAddress = Utils.getMyIpAddress(true)
                    // Same prefix that mqttDataReceiver filters on, followed by the conversation
                    // id, so the echo reaches onMatchChat.
                    msg.topic = "${NorviRex.getApp().topicChatConversation}${conversationId}"

                    // The sent message is not added to the list here. It appears only when it
                    // comes back on the conversation topic through mqttDataReceiver and
                    // onMatchChat. The input is cleared by mqttPublishReceiver or by that echo.
                    // The count rises only when a new conversation's message is actually sent.
                    if (chatAdapter == null) {
                        val dailyConversationCount = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getInteger("key_daily_chat_conversation_count-${Utils.getCurrentDate()}", 0)
                        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putInteger("key_daily_chat_conversation_count-${Utils.getCurrentDate()}", dailyConversationCount + 1)
                    }
                    NorviRex.getApp().publishChatMsg(gson.toJson(msg), conversationId)

                    try {
                        FirebaseHelper.getInstance(this).logEvent("final_msg_send", "source", source)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                Utils.showToast(this, getString(R.string.alert_no_internet_found), 1, true)
            }
        }

        // Shows the typed length against 280, counting untrimmed characters. For text that is
        // blank after trimming, it shows the empty counter string and the gray send icon and
        // border. Otherwise it switches to the green icon and border.
        edtChat.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                tvLimit.text = "${ edtChat.length()}/280"
                val chatMessage = edtChat.text.toString().trim { it <= ' ' }
                if (chatMessage.isEmpty()) {
                    tvLimit.setText(R.string.char_count)
                    ivSend.setImageResource(R.drawable.ic_send_gray)
                    layChatEdit.setBackgroundResource(R.drawable.round_corner_72797f_border_trans_bg_r_22)
                } else {
                    ivSend.setImageResource(R.drawable.ic_send_green)
                    layChatEdit.setBackgroundResource(R.drawable.round_corner_14b393_border_trans_bg_r_22)
                }
            }

            // Sees the text before the change, so a blank old text resets the counter and icons
            // ahead of the update.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                val chatMessage = s.toString().trim { it <= ' ' }

                if(chatMessage.isEmpty()){
                    tvLimit.setText(R.string.char_count)
                    ivSend.setImageResource(R.drawable.ic_send_gray)
                    layChatEdit.setBackgroundResource(R.drawable.round_corner_72797f_border_trans_bg_r_22)
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * False hides the empty view. True shows it with the blank-chat image, msg as the detail text
     * and the title hidden.
     */
    fun emptyViewVisibility(visibility: Boolean, msg: String?) {
        if (!visibility) {
            layoutEmptyView.visibility = View.GONE
        } else {
            layoutEmptyView.visibility = View.VISIBLE
            layoutEmptyView.setBackgroundResource(R.color.white)
            layoutEmptyView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.chat_blank_stat)
            layoutEmptyView.findViewById<TextView>(R.id.tvDetail).text = msg
            layoutEmptyView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        }
    }

    /**
     * Blocks the player. On success it shows the server's message, returns RESULT_OK and closes
     * the screen. Errors keep the screen open with an error bar.
     */
    private fun blockBlockUserForChat() {
        try {
            FirebaseHelper.getInstance(this).logEvent("block_user_from_chat")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("left_team", NorviRex.apiClient.blockUser(Utils.udid(this), NorviRex.getApp().accessToken, playerId), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    CommonUtilsKt.showBottomErrorBar(this@ChatActivity, err.message)
                    return
                }
                val json = response!!.jsonObject
                Logger.d("JSON $json")
                try {
                    Utils.showToast(this@ChatActivity, json.optString("message"), 2, true)
                    setResult(RESULT_OK)
                    finish()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Only the dialog's action button blocks. Any other button just closes the dialog.
     */
    private fun showBlockConfirmDialog() {
        Utils.showAlertNew(this, getString(R.string.block_user), getString(R.string.alert_msg_block_chat), "", true, 1, getString(R.string.btn_block), getString(R.string.btn_cancel), View.OnClickListener {
            when (it.id) {

                R.id.btnAction -> blockBlockUserForChat()
            }
        }, false)
    }

    private fun showDeleteMessageDialog(id: String, position: Int) {
        Utils.showAlertNew(this, getString(R.string.delete_message), getString(R.string.alert_msg_delete_message), "", true, 1, getString(R.string.btn_delete), getString(R.string.btn_cancel), View.OnClickListener {
            when (it.id) {
                R.id.btnAction -> deleteChatForUser(id, position)
            }
        }, false)
    }

    private fun showDeleteConversationDialog() {
        Utils.showAlertNew(this, getString(R.string.delete_conversation), getString(R.string.alert_msg_delete_conversation), "", true, 1, getString(R.string.btn_delete), getString(R.string.btn_no_do_not), View.OnClickListener {
            when (it.id) {
                R.id.btnAction -> deleteConversationForUser()
            }
        }, false)
    }

    /**
     * Always returns RESULT_OK, so the caller can refresh after any visit to the chat.
     */
    override fun onBackPressed() {
        Utils.hideSoftKeyboard(this)
        setResult(RESULT_OK, Intent())
        finish()
    }

    /**
     * Marks a message as deleted on the server, then sets isDeleted to 1 on the local item and
     * redraws just that row. The position comes from the long-click. While the header flag is set,
     * the header takes the first adapter row. For example, data position 3 is redrawn as adapter
     * row 4.
     */
    private fun deleteChatForUser(id: String, position: Int) {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("left_team", NorviRex.apiClient.deletePlayerChat(Utils.udid(this), NorviRex.getApp().accessToken, id, conversationId), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    CommonUtilsKt.showBottomErrorBar(this@ChatActivity, err.message)
                    return
                }
                val json = response!!.data as JsonObject
                Logger.d("JSON $json")
                try {
                    val msg = chatAdapter?.data?.get(position)
                    msg!!.isDeleted = 1
                    if (chatAdapter?.isHeaderViewAsFlow!!) {
                        chatAdapter!!.notifyItemChanged((position + 1))
                    } else {
                        chatAdapter!!.notifyItemChanged(position)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * After a server delete, the local list and adapter are dropped and the first page is
     * reloaded. getUserChat then builds a new adapter. Until it does, a send counts as a new
     * conversation against the daily limit.
     */
    private fun deleteConversationForUser() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("left_team", NorviRex.apiClient.deletePlayerConversation(Utils.udid(this), NorviRex.getApp().accessToken, conversationId), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    CommonUtilsKt.showBottomErrorBar(this@ChatActivity, err.message)
                    return
                }
                val json = response!!.data as JsonObject
                Logger.d("JSON $json")
                try {
                    messages.clear()
                    chatAdapter = null
                    getUserChat(null, null)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Unblocks the player. On success it clears isBlock, rebuilds the menu so the item reads
     * "block" again and recomputes the panels. With no player data, only the server call happens.
     */
    private fun unBlockBlockUserForChat() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("unblock-user", NorviRex.apiClient.unBlockUser(Utils.udid(this), NorviRex.getApp().accessToken, playerId), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    CommonUtilsKt.showBottomErrorBar(this@ChatActivity, err.message)
                    return
                }
                val json = response!!.data as JsonObject
                Logger.d("JSON $json")
                try {
                    if (playerLastChat != null) {
                        playerLastChat?.isBlock = 0
                        invalidateOptionsMenu()
                        updateChatUi(false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * On success it hides the request panels, shows the input and sets both accept flags, so a
     * later updateChatUi keeps the chat open.
     */
    private fun acceptRequest() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("left_team", NorviRex.apiClient.acceptChatRequest(Utils.udid(this), NorviRex.getApp().accessToken, playerId), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    CommonUtilsKt.showBottomErrorBar(this@ChatActivity, err.message)
                    return
                }

                val json = response!!.data as JsonObject
                Logger.d("JSON $json")
                try {
                    layAcceptButtons.visibility = View.GONE
                    layRequestView.visibility = View.GONE
                    layChat.visibility = View.VISIBLE
                    playerLastChat?.isAccept = 1
                    playerLastChat?.isAcceptByOpponent = 1
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Loads the other player's conversation data when the intent carried none, with no progress
     * dialog. On success it fills playerLastChat and the title, rebuilds the menu and then loads
     * the first page. On error only the empty view with the server message is shown.
     */
    private fun fetchPlayerProfile() {
        ApiCallManager.enqueue("get_player_profile_mini", NorviRex.apiClient.getPlayerChatSingleConversation(Utils.udid(this), NorviRex.getApp().accessToken, playerId), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    emptyViewVisibility(true, err.message)
                    return
                }
                try {
                    val jsonObject = response!!.jsonObject
                    Logger.d("getPlayerProfileApi $jsonObject")
                    val oldUser = Gson().fromJson(jsonObject.toString(), ChatUserMessage::class.java)
                    playerLastChat = oldUser
                    tvTitle.text = playerLastChat?.name
                    invalidateOptionsMenu()
                    getUserChat(null, null)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * A null nextPage means a first-page load, which shows a progress dialog and records it in
     * firstPageDialog for onStop and onRestart. A non-null nextPage loads an older page and sets
     * isLoadingMore. Every request asks for 15 messages, passing the datetime from the previous
     * page.
     */
    private fun getUserChat(nextPage: Long?, datetime: Long?) {
        var dialog: Dialog? = null
        if (nextPage == null)
            dialog = Utils.showProgress(this, true)
        if (nextPage != null) isLoadingMore = true else firstPageDialog = dialog

        ApiCallManager.enqueue("get_user_chat", NorviRex.apiClient.getPlayerChatListMessages(Utils.udid(this), NorviRex.getApp().accessToken, conversationId, nextPage, datetime, 15), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (nextPage == null) {
                    Utils.hideProgress(dialog)
                    firstPageDialog = null
                }
                isLoadingMore = false

                // On error the empty view shows the server message. If today's new-conversation
                // count has reached the limit, the input is replaced by the limit notice.
                // Otherwise the input is shown so a first message can be sent.
                if (err != null) {
                    Logger.d("err $err")

                    emptyViewVisibility(true, err.message)
                    val dailyConversationCount = PreferenceUtil.getInstance(this@ChatActivity, AppConstants.APP_PREF).getInteger("key_daily_chat_conversation_count-${Utils.getCurrentDate()}", 0)
                    Logger.d("dailyConversationCount $dailyConversationCount")
                    if (dailyConversationCount >= dailyConversationLimit) {
                        tvInfo.text = getString(R.string.error_daily_new_conversation_limit, dailyConversationLimit.toString())
                        layChat.visibility = View.GONE
                        tvInfo.visibility = View.VISIBLE
                    } else {
                        tvInfo.visibility = View.GONE
                        layAcceptButtons.visibility = View.GONE
                        layRequestView.visibility = View.GONE
                        layChat.visibility = View.VISIBLE
                    }
                    return
                }

                try {
                    layChat.visibility = View.VISIBLE
                    lastResponse = response
                    val jsonArrayChat = response!!.jsonArray
                    if (jsonArrayChat != null) {
                        Logger.d("JSON DATA CHAT $jsonArrayChat")
                        val msgArrayList = arrayListOf<ChatMessage>()
                        val gson = Gson()
                        for (i in 0 until jsonArrayChat.length()) {
                            val chat = gson.fromJson(jsonArrayChat.getJSONObject(i).toString(), ChatMessage::class.java)
                            // The sender is inferred from the recipient: a message addressed to
                            // playerId is the user's own. For example, with playerId 42, toId 42
                            // is shown as mine, and toId null or any other id is shown as the
                            // other's.
                            if (chat.toId == null || chat.toId != playerId) {
                                chat.viewItemType = ChatMessage.CHAT_OTHER_MSG
                            } else {
                                chat.viewItemType = ChatMessage.CHAT_MY_MSG
                            }

                            val chatMsg = chat.text!!
                            val strArr = chatMsg.split(" ")
                            if (Utils.isValidMobileNumber(chatMsg)) {
                                chat.chatMessageType = "MOBILE_NUMBER"
                            } else if (strArr.size > 1 && Utils.stringHasNumber(strArr)) {
                                chat.chatMessageType = "MOBILE_NUMBER"
                            } else if (Utils.isEmailValid(chatMsg)) {
                                chat.chatMessageType = "EMAIL_ADDRESS"
                            } else if (strArr.size > 1 && Utils.stringHasEmail(strArr)) {
                                chat.chatMessageType = "EMAIL_ADDRESS"
                            } else if (strArr.size > 1 && Utils.stringHasUrl(strArr)) {
                                chat.chatMessageType = "WEBSITE"
                            } else if (Utils.isWebUrl(chatMsg)) {
                                chat.chatMessageType = "WEBSITE"
                            }
                            msgArrayList.add(chat)
                        }

                        // First page: the adapter is built over messages. When the response has
                        // page data, a tappable header is added above the messages to load older
                        // ones.
                        if (chatAdapter == null) {
                            messages.addAll(msgArrayList)
                            chatAdapter = ChatAdapter(this@ChatActivity, messages, playerLastChat)
                            recycleChat.adapter = chatAdapter
                            if (lastResponse == null || lastResponse!!.hasPage()) {

                                // Header view that loads older messages when tapped
                                val headerView = createLoadMoreFooter(0) {
                                    // The tap loads the next older page when one exists. Otherwise,
                                    // unless a page is still loading, the header is removed, and its
                                    // flag is cleared so row offsets stop.
                                    if (!isLoadingMore && canLoadMore && lastResponse != null && lastResponse!!.hasPage() && lastResponse!!.page.hasNextPage()) {
                                        val nextPage = lastResponse!!.page.nextPage
                                        getUserChat(nextPage, lastResponse!!.page.datetime)
                                    } else if (!isLoadingMore) {
                                        chatAdapter?.setHeaderViewAsFlow(false)
                                        chatAdapter!!.removeHeaderView(it)
                                    }
                                }

                                // This flag shifts the row that deleteChatForUser redraws by one.
                                chatAdapter?.setHeaderViewAsFlow(true)
                                chatAdapter!!.addHeaderView(headerView)
                            }

                            updateChatUi(false)
                        } else {
                            // An older page goes above the current messages at index 0. A nextPage
                            // of 0 means no older page remains, so the header is removed and its
                            // flag cleared.
                            chatAdapter?.addData(0, msgArrayList)
                            chatAdapter!!.loadMoreComplete()
                            if (lastResponse != null && lastResponse!!.hasPage()) {
                                if (lastResponse!!.page.nextPage == 0L) {
                                    chatAdapter?.setHeaderViewAsFlow(false)
                                    chatAdapter!!.removeAllHeaderView()
                                }
                            }
                        }

                        // Set on every successful page with a message array, which lets load-more
                        // and the header tap request further pages.
                        canLoadMore = true
                        // An empty first page shows the blank-chat message over the empty list.
                        if (messages.size == 0) {
                            emptyViewVisibility(true, getString(R.string.empty_chat_msg_blank))
                        }
                        isLoadingMore = false
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Inflates the tappable header row. The list's parent is used only to supply layout
     * parameters, and the view is not attached there.
     */
    private fun createLoadMoreFooter(loadType: Int, listener: View.OnClickListener): View {
        val view = layoutInflater.inflate(R.layout.raw_load_more_chat_view, recycleChat.parent as ViewGroup, false)
        view.setOnClickListener(listener)
        return view
    }

    /**
     * Chooses the panels from playerLastChat, checking in order: accepted by the user but not by
     * the opponent, accepted by neither, blocked by the opponent, blocked by the user, otherwise
     * open chat. With playerLastChat null, every comparison is false and the chat input is shown.
     * isFromNewUser is true only from the first live message. In the waiting state it sends an SMS
     * to an unverified opponent or a chat notification otherwise.
     */
    private fun updateChatUi(isFromNewUser: Boolean) {
        if (playerLastChat?.isAccept == 1 && playerLastChat?.isAcceptByOpponent == 0) {
            layChat.visibility = View.GONE
            tvInfo.visibility = View.VISIBLE
            Utils.hideSoftKeyboard(this)
            if (isFromNewUser) {
                if (playerLastChat?.isVerified == 0) {
                    sendSMSToUnverifiedUser()
                } else {
                    sendChatNotification()
                }
            }
        } else if (playerLastChat?.isAccept == 0 && playerLastChat?.isAcceptByOpponent == 0) {
            layChat.visibility = View.GONE
            tvInfo.visibility = View.GONE
            showAcceptRequestView()
            Utils.hideSoftKeyboard(this)
        } else if (playerLastChat?.isBlockByOpponent == 1) {
            layChat.visibility = View.GONE
            layAcceptButtons.visibility = View.GONE
            layRequestView.visibility = View.GONE
            tvUnblockInfo.visibility = View.GONE
            btnUnBlock.visibility = View.GONE
            tvInfo.visibility = View.VISIBLE
            tvInfo.setText(R.string.block_user_msg)
            Utils.hideSoftKeyboard(this)
        } else if (playerLastChat?.isBlock == 1) {
            layChat.visibility = View.GONE
            layAcceptButtons.visibility = View.GONE
            layRequestView.visibility = View.GONE
            tvUnblockInfo.visibility = View.VISIBLE
            btnUnBlock.visibility = View.VISIBLE
            tvUnblockInfo.setText(R.string.unblock_user_msg)
            Utils.hideSoftKeyboard(this)
        } else {
            tvUnblockInfo.visibility = View.GONE
            btnUnBlock.visibility = View.GONE
            layAcceptButtons.visibility = View.GONE
            layRequestView.visibility = View.GONE
            tvInfo.visibility = View.GONE
            layChat.visibility = View.VISIBLE
        }
        // Redraws every row, since the adapter also receives playerLastChat and its rows can
        // depend on these flags.
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * Shows the accept and block choices with the other player's name and photo. The block button
     * reads "unblock" when the user has already blocked the player.
     */
    private fun showAcceptRequestView() {
        layAcceptButtons.visibility = View.VISIBLE
        layRequestView.visibility = View.VISIBLE
        btnBlockUser.text = getString(if (playerLastChat?.isBlock == 1) R.string.unblock_user else R.string.block_user)
        tvPlayerName.text = playerLastChat?.name
        Utils.setImageFromUrl(this, playerLastChat?.profilePhoto, imgPlayerLogo, false, false, -1, false, null, "m", "user_profile/")
    }

    /**
     * Tells the server to notify the other player about the first message, sending both player
     * ids. After success, a notification prompt is shown when Utils.isNotificationNudge allows it.
     */
    private fun sendChatNotification() {
        val dialog = Utils.showProgress(this, true)
        val jsonObject = JsonObject()
        jsonObject.addProperty("from_player_id", currentUserId)
        jsonObject.addProperty("to_player_id", playerId)
        ApiCallManager.enqueue("left_team", NorviRex.apiClient.sendChatNotification(Utils.udid(this), NorviRex.getApp().accessToken, jsonObject), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    CommonUtilsKt.showBottomErrorBar(this@ChatActivity, err.message)
                    return
                }
                val json = response!!.data as JsonObject
                Logger.d("JSON $json")

                if (Utils.isNotificationNudge(this@ChatActivity)) {
                    showNotificationNudgeDialog()
                }
            }
        })
    }

    private fun showNotificationNudgeDialog() {
        Utils.ShowPermissionAlertCustom(this, R.drawable.ic_notification_nudge, getString(R.string.get_notified), getString(R.string.notification_nudge_msg_from_chat), getString(R.string.sure), getString(R.string.not_now),
            View.OnClickListener {
                val intent = Intent()
                when (it.id) {
                    // "Not now" stores the current time under the nudge preference key and then
                    // calls Utils.finishActivityBottom.
                    R.id.btnNegative -> {
                        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putLong("key_last_notification_dialog_nudge_time", System.currentTimeMillis())
                        Utils.finishActivityBottom(this)
                    }
                    R.id.btnPositive -> {
                        Utils.startNotiSettingsScreen(this)
                        try {
                            FirebaseHelper.getInstance(this).logEvent("turn_on_noti_chat")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    /**
     * Fetches report reasons and turns each entry's "value" and "title" into an unchecked
     * FilterModel. When at least one reason exists, it opens the report sheet with the response's
     * header, footer and error texts and the other player's id. An empty or missing list shows
     * nothing.
     */
    private fun getReportUserReasons() {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getReportUserReasons", NorviRex.apiClient.getReportUserReasons(Utils.udid(this), NorviRex.getApp().accessToken), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                Utils.hideProgress(dialog)
                if (err != null) {
                    Logger.d("err $err")
                    CommonUtilsKt.showBottomErrorBar(this@ChatActivity, err.message)
                    return
                }
                try {
                    val jsonObject = response?.jsonObject
                    Logger.d("getReportUserReasons $jsonObject")
                    val dataArray = jsonObject?.optJSONArray("reasons")
                    val listData = arrayListOf<FilterModel>()
                    if (dataArray != null && dataArray.length() > 0) {
                        for (i in 0 until dataArray.length()) {
                            val billingModel = FilterModel()
                            billingModel.id = dataArray.optJSONObject(i).optString("value")
                            billingModel.name = dataArray.optJSONObject(i).optString("title")
                            billingModel.check = false
                            listData.add(billingModel)
                        }
                    }

                    if (listData.size > 0) {
                        val createTeamBottomSheet = DeleteReasonBottomSheetFragmentKt.newInstance()
                        createTeamBottomSheet.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                        createTeamBottomSheet.title = jsonObject?.optString("header_title")
                        createTeamBottomSheet.description = jsonObject?.optString("header_description")
                        createTeamBottomSheet.footerText = jsonObject?.optString("footer_title")
                        createTeamBottomSheet.contactNumber = jsonObject?.optString("footer_contact_no")
                        createTeamBottomSheet.errorMsg = jsonObject?.optString("error_message")
                        createTeamBottomSheet.contentType = "REPORT_CHAT_USER"
                        createTeamBottomSheet.reportUserId = playerId
                        createTeamBottomSheet.listData = listData
                        createTeamBottomSheet.isCancelable = true
                        createTeamBottomSheet.show(supportFragmentManager, "fragment_alert")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Runs without a progress dialog, and errors are only logged, so the chat screen is not
     * interrupted.
     */
    private fun sendSMSToUnverifiedUser() {
        ApiCallManager.enqueue("left_team", NorviRex.apiClient.sendSMSToUnverifiedUser(Utils.udid(this), NorviRex.getApp().accessToken, playerId), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Logger.d("err $err")
                    return
                }
                val json = response!!.data as JsonObject
                Logger.d("JSON $json")
            }
        })
    }
}
