/*
 * Lets the user pick which of an expense's split users to settle with or remind, depending on the
 * launch intent. initViews reads the expense, reminder flag and team name from the intent, then
 * fetchSplitUsers loads the split users from the server into splitUsers, which backs the list
 * adapter. Row taps go to the adapter, and the action button shows only while the adapter reports
 * selected players. In settle mode the button opens SettleExpenseActivityKt and relays its
 * RESULT_OK back to the caller. In reminder mode it asks for confirmation, posts one chat message
 * per selected user, then finishes with RESULT_OK.
 */
package com.norvirex.norvirex.team

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ExpenseModel
import com.norvirex.norvirex.model.ExpensePerUserModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import org.json.JSONException

class SettleExpenseUserSelectionActivityKt : BaseActivity() {
    /**
     * Read from the "expenseData" extra in initViews; its expenseId picks which split users are
     * fetched, and it is passed on to the settle screen.
     */
    var expense: ExpenseModel? = null
    var adapter: ExpenseUsersAdapterKt? = null
    /**
     * Holds the split users from the server, replaced on each successful non-empty fetch;
     * selection, reminder messages and the names shown in the confirmation text are all read from
     * the isSelected flags in this list.
     */
    var splitUsers: ArrayList<ExpensePerUserModel> = ArrayList()
    /**
     * Chosen once from the "isSendReminder" extra; it sets the title, the button label and which
     * branch onNextClick takes.
     */
    var sendReminder = false
    var teamName = ""
    /**
     * Registered at construction, because activity result launchers must be registered before the
     * activity is started; results are handled in the private onActivityResult.
     */
    val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResult(result)
        }

    /**
     * initViews has to run before fetchSplitUsers, since the fetch reads expense?.expenseId, which
     * is only set from the intent in initViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_activity)
        if (supportActionBar != null) {
            supportActionBar!!.elevation = 0f
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        initViews()
        setupListeners()
        fetchSplitUsers()

        try {
            FirebaseHelper.getInstance(this).logEvent("settle_payment")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows an error bar when nobody is selected; otherwise it branches on sendReminder, either to
     * the confirmation dialog or to the settle screen.
     */
    fun onNextClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        if (hasSelectedUsers()) {
            if (sendReminder) {
                showReminderDialog()
            } else {
                val intent = Intent(this@SettleExpenseUserSelectionActivityKt, SettleExpenseActivityKt::class.java)
                // The settle screen gets the whole splitUsers list, with its isSelected flags,
                // through the expense extra rather than as a separate extra.
                expense?.splitUsers = splitUsers
                intent.putExtra("expenseData", expense)
                resultLauncher.launch(intent)
                Utils.activityChangeAnimationSlide(this@SettleExpenseUserSelectionActivityKt, true)

                try {
                    FirebaseHelper.getInstance(this).logEvent("settle_payment_next_step")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            val error = getString(R.string.err_settle_up_minimum_user_select)
            CommonUtilsKt.showBottomErrorBar(this@SettleExpenseUserSelectionActivityKt, error)
        }
    }

    /**
     * Handles clicks from the reminder dialog; only the action button id leads to sending, and
     * other ids such as cancel fall through and do nothing here.
     */
    fun onAlertAction(view: View?) {
        when (view!!.id) {
            com.norvirex.stpl.R.id.btnAction -> sendMessages(buildReminderMessages())
        }
    }

    /**
     * When the settle screen reports RESULT_OK, this screen passes RESULT_OK to its own caller and
     * closes, so both screens leave together; any other result keeps this screen open.
     */
    private fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    fun setupListeners() {
        findViewById<RecyclerView>(R.id.rvList).addOnItemTouchListener(object: OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // Guards against taps that arrive before data is loaded or with a negative
                // position, e.g. a tap while the row is being removed.
                if (adapter != null && adapter.data.size > 0 && position >= 0) {
                    val model = this@SettleExpenseUserSelectionActivityKt.adapter!!.data[position] as ExpensePerUserModel
                    this@SettleExpenseUserSelectionActivityKt.adapter?.setOnItemClick(position, model)
                    // The next or remind button is hidden whenever the adapter's selectedPlayers
                    // is null or empty, so onNextClick's empty check mostly covers calls that
                    // arrive another way.
                    findViewById<Button>(R.id.btnAddTeam).visibility = if (this@SettleExpenseUserSelectionActivityKt.adapter?.selectedPlayers.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }
        })

        findViewById<Button>(R.id.btnAddTeam).setOnClickListener { view ->
            onNextClick(view)
        }
    }

    fun fetchSplitUsers() {
        // With no expense the id sent is -1.
        val apiCall = NorviRex.apiClient.getExpenseSplitUsersDetails(Utils.udid(this@SettleExpenseUserSelectionActivityKt), NorviRex.getApp().accessToken, expense?.expenseId ?: -1)
            ApiCallManager.enqueue("getExpenseSplitUsersDetails", apiCall, object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                    // The progress bar is hidden before the error check, so it disappears on
                    // failure too; on error the list and empty view are left as they were.
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    if (error != null) {
                        Logger.d("getExpenseSplitUsersDetails err $error")
                        return
                    }

                    Logger.d("getExpenseSplitUsersDetails JSON $response")
                    try {
                        val responseArray = response!!.jsonArray
                        // A null or empty array leaves splitUsers and the adapter unchanged, so
                        // after a first empty load splitUsers stays empty and the empty view is
                        // shown below.
                        if (responseArray != null && responseArray.length() > 0) {
                            val gson = Gson()
                            val listType = object : TypeToken<ArrayList<ExpensePerUserModel?>?>() {}.type
                            splitUsers = gson.fromJson(responseArray.toString(), listType)
                            adapter = ExpenseUsersAdapterKt(R.layout.raw_expense_user_list_item, splitUsers)
                            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
                        }

                        // Also runs after a non-empty load, switching from the empty view back to
                        // the data view.
                        if (splitUsers.size == 0) {
                            emptyViewVisibility(true, getString(R.string.error_book_ground))
                        } else {
                            emptyViewVisibility(false, "")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Joins the names of selected users with ", "; with users X and Y selected in that order it
     * gives "X, Y", and with none selected it gives an empty string.
     */
    fun getSelectedUserNames(): String {
        var names = ""
        for (user in splitUsers) {
            if (user.isSelected) {
                names = if (names.isEmpty()) user.splitUserName.toString() else names + ", " + user.splitUserName
            }
        }
        return names
    }

    @SuppressLint("StringFormatMatches")
    fun buildReminderMessages(): JsonObject {
        val request = JsonObject()
        val messagesArray = JsonArray()

        for (user in splitUsers) {
            if (user.isSelected) {
                val messageObject = JsonObject()

                // A missing splitUserId becomes 0L when building the conversation id, while to_id
                // below is added as the raw value.
                val conversationId = Utils.getConversationId(user.splitUserId?.toLong() ?: 0L, NorviRex.getApp().currentUser.userId)
                messageObject.addProperty("conversation_id", conversationId)
                messageObject.addProperty("deviceId", Utils.udid(this))
                messageObject.addProperty("from_id", NorviRex.getApp().currentUser.userId)
                messageObject.addProperty("ipAddress", Utils.getMyIpAddress(true))
                // The amount text is the current user's currency string, a space, then the split
                // amount, e.g. currency "USD" and amount 12.5 give "USD 12.5".
                val cateAmount = NorviRex.getApp().database.currentUserCurrency + " " + user.splitUserAmount
                messageObject.addProperty("text", getString(R.string.send_reminder_message, user.splitUserName, cateAmount, teamName))
                messageObject.addProperty("to_id", user.splitUserId)
                // The topic is the app's chat topic prefix with the conversation id appended
                // directly.
                messageObject.addProperty("topic", NorviRex.getApp().topicChatConversation + conversationId)

                messagesArray.add(messageObject)
            }
        }

        request.add("messages", messagesArray)

        try {
            FirebaseHelper.getInstance(this).logEvent("send_reminder")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return request
    }

    /**
     * Switches between the data layout and the empty view; any exception from the view lookups is
     * caught and printed.
     */
    fun emptyViewVisibility(isEmptyView: Boolean, message: String) {
        try {

            if (!isEmptyView) {
                findViewById<View>(R.id.viewEmpty).visibility = View.GONE
                findViewById<View>(R.id.lnrViewData).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
                findViewById<View>(R.id.lnrViewData).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.ivImage).setImageResource(R.drawable.cric_pay_blank_stat)
                findViewById<TextView>(R.id.tvTitle).text = message
                findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                findViewById<Button>(R.id.btnAction).text = getString(R.string.create_expense)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Initialize the views and widgets in the activity.
     */
    fun initViews() {
        if (intent != null) {
            if (intent!!.hasExtra("isSendReminder")) {
                // A missing extras bundle or a missing value gives false, because only an exact
                // true is compared.
                sendReminder = intent.extras?.getBoolean("isSendReminder") == true
            }

            if (intent!!.hasExtra("expenseData")) {
                // The title depends on sendReminder, so this block must come after the reminder
                // flag is read; with no "expenseData" extra the title is not set here.
                expense = intent!!.extras!!["expenseData"] as ExpenseModel?
                title = if (sendReminder) {
                    getString(R.string.select_player)
                } else {
                    getString(R.string.settle) + " " + expense?.expenseTitle
                }
            }

            if (intent != null && intent.hasExtra("team_name")) {
                teamName = intent.extras!!.getString("team_name")!!
            }
        }

        findViewById<RelativeLayout>(R.id.lnrMain).setBackgroundColor(
            ContextCompat.getColor(
                this@SettleExpenseUserSelectionActivityKt,
                R.color.white
            )
        )
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this@SettleExpenseUserSelectionActivityKt, RecyclerView.VERTICAL, false)
        // A 4 dp padding is converted to pixels for the current screen density and applied to all
        // four sides of the list.
        val p = Utils.convertDp2Pixels(this@SettleExpenseUserSelectionActivityKt, 4)
        findViewById<RecyclerView>(R.id.rvList).setPadding(p, p, p, p)
        // The label is set once from sendReminder and is not changed later.
        findViewById<Button>(R.id.btnAddTeam).text = getString(if (sendReminder) R.string.send_reminder else R.string.next)
    }

    /**
     * A blocking progress dialog is shown while the request runs and hidden first in the callback,
     * whether the call fails or succeeds.
     */
    fun sendMessages(request: JsonObject) {
        Logger.d("sendMultipleMessages request $request")
        val progressDialog = Utils.showProgress(this@SettleExpenseUserSelectionActivityKt, true)
        ApiCallManager.enqueue("sendMultipleMessages", NorviRex.apiClient.sendMultipleMessages(Utils.udid(this@SettleExpenseUserSelectionActivityKt), NorviRex.getApp().accessToken, request), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
                try {
                    Utils.hideProgress(progressDialog)
                    if (error != null) {
                        Logger.d("sendMultipleMessages err $error")
                        CommonUtilsKt.showBottomErrorBar(this@SettleExpenseUserSelectionActivityKt, error.getMessage())
                        return
                    }

                    val jsonObject = response?.jsonObject
                    Logger.d("sendMultipleMessages response $jsonObject")
                    // The server's "message" field is shown as a toast; optString yields an empty
                    // string if it is absent.
                    Utils.showToast(this@SettleExpenseUserSelectionActivityKt, jsonObject?.optString("message"), 2, true)
                    setResult(RESULT_OK)
                    finish()
                    // Stores the send time in milliseconds under a key that has the expense id
                    // appended, so each expense keeps its own last reminder time.
                    PreferenceUtil.getInstance(this@SettleExpenseUserSelectionActivityKt, AppConstants.APP_PREF).putLong("key_last_cric_pay_send_reminder_time" + expense?.expenseId, System.currentTimeMillis())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Displays a dialog for sending a reminder.
     * This method sets up a listener for the dialog's button click events and
     * shows the dialog with the required title, message, and button text.
     */
    fun showReminderDialog() {
        // The listener routes every dialog button click to onAlertAction, which decides by view id
        // whether to send.
        val listener = View.OnClickListener { view -> this@SettleExpenseUserSelectionActivityKt.onAlertAction(view) }

        Utils.showAlertNew(
            this,
            getString(R.string.send_reminder),
            getString(R.string.send_reminder_confirmation, getSelectedUserNames()),
            getString(R.string.send_reminder_confirmation_note),
            true, 3,
            getString(R.string.btn_remind),
            getString(R.string.btn_cancel),
            listener,
            false
        )
    }

    /**
     * Checks if there are any users selected from the splitUsers list.
     *
     * @return true if there is at least one selected user, false otherwise.
     */
    fun hasSelectedUsers(): Boolean {
        return splitUsers.any { it.isSelected }
    }

    /**
     * Up navigation takes the same slide-out path as the back button, and then the click is still
     * passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The superclass back handling is not called; the slide finish helper closes the screen.
     */
    override fun onBackPressed() {
        Utils.finishActivitySlide(this@SettleExpenseUserSelectionActivityKt)
    }

    override fun onRestart() {
        super.onRestart()
        // A list fetch cancelled in onStop left no list; load it again.
        if (adapter == null) {
            fetchSplitUsers()
        }
    }

    override fun onStop() {
        // The list fetch is cancelled by tag when the screen stops, so its callback does not
        // touch views afterwards.
        ApiCallManager.cancelCall("getExpenseSplitUsersDetails")
        super.onStop()
    }

    override fun onDestroy() {
        ApiCallManager.cancelCall("sendMultipleMessages")
        super.onDestroy()
    }
}
