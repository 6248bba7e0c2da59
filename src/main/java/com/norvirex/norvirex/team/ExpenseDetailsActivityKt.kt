/*
 * Shows one team expense and lets the current user edit, delete, settle, unsettle, pay or message
 * about it. onCreate reads the ids from the Intent, wires the buttons and the list, then asks the
 * server for the expense. GetExpenseDetailCallback fills the expense field and the views and
 * rebuilds the menu, so most actions here rely on that reply having arrived. The edit, settle and
 * reminder screens report back through editExpenseResult, which marks the expense as edited and
 * fetches it again. onBackPressed passes that edited state to the caller as RESULT_OK, while
 * delete and unsettle requests go through ApiCallManager with their own callbacks.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.showcase.ShowcaseListener
import com.norvirex.android.showcase.ShowcaseViewBuilder
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.chat.ChatActivity
import com.norvirex.norvirex.model.ExpenseModel
import com.norvirex.norvirex.model.ExpensePerUserModel
import com.norvirex.norvirex.model.User
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import retrofit2.Call

class ExpenseDetailsActivityKt : BaseActivity() {

    /**
     * Set only by GetExpenseDetailCallback and null until the first fetch succeeds; several
     * handlers below unwrap it with !! and so rely on that fetch having finished.
     */
    var expense: ExpenseModel? = null
    /**
     * Taken from the app object in readIntentExtras and compared with the expense's adder and
     * payer ids to decide which actions are offered.
     */
    var currentUser: User? = null
    /**
     * Sent with every fetch, delete and unsettle call; stays 0 when the Intent has no expenseId
     * extra.
     */
    var expenseId = 0
    /**
     * Only forwarded to the edit screen.
     */
    var teamId = 0
    /**
     * Set when an edit, settlement or unsettle succeeds, so that leaving the screen reports
     * RESULT_OK.
     */
    var expenseEdited = false
    /**
     * Keeps the showcase currently on screen so it can be hidden before a new one is built.
     */
    var showcaseBuilder: ShowcaseViewBuilder? = null
    var teamName = ""
    /**
     * Registered in the field initializer because the AndroidX result API requires registration
     * before the activity is started. A RESULT_OK from the edit, settle or reminder screen reloads
     * the expense from the server.
     */
    val editExpenseResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                Logger.d("editExpenseResult success")
                expenseEdited = true
                fetchExpenseDetails()
            }
        }

    override fun onBackPressed() {
        // Without a change the result stays at the default RESULT_CANCELED, so the caller only
        // reloads when something was edited here.
        if (expenseEdited) {
            setResult(Activity.RESULT_OK)
        }
        Utils.finishActivitySlide(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.expense_details_activity)
        title = getString(R.string.cric_pay)
        supportActionBar?.apply {
            elevation = 0F
            setDisplayHomeAsUpEnabled(true)
        }

        // Order matters: the ids must be read before fetchExpenseDetails, which sends expenseId.
        readIntentExtras()
        setupClickListeners()
        fetchExpenseDetails()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_expense_details, menu)
        val itemEdit = menu.findItem(R.id.action_edit)
        val itemDelete = menu.findItem(R.id.action_delete)
        // Before the fetch returns, expense is null and canEditExpense gives false; the
        // invalidateOptionsMenu call in the fetch callback rebuilds this menu with real data.
        itemEdit.isVisible = canEditExpense()
        // Delete is offered to the adder or the payer whatever the settlement state, unlike edit,
        // which also needs every split still unsettled.
        itemDelete.isVisible =
            currentUser?.userId == expense?.addedByUserId || (currentUser?.userId!! == expense?.paidByUsersIds)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.action_edit -> {
                //start edit activity
                val i = Intent(this, AddTeamExpenseActivityKt::class.java)
                // The edit screen receives the loaded expense, and its result comes back through
                // editExpenseResult.
                i.putExtra("teamId", teamId)
                i.putExtra("expenseData", expense)
                editExpenseResult.launch(i)
                Utils.activityChangeAnimationSlide(this, true)
                try {
                    FirebaseHelper.getInstance(this).logEvent("edit_expense")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.action_delete -> {
                showDeleteDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Asks ApiCallManager to cancel the fetch enqueued under the same tag; onRestart fetches
        // again if no expense had been loaded.
        ApiCallManager.cancelCall("getExpenseDetailById")
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        // Refetches only when nothing was loaded, for example after onStop cancelled the first
        // fetch.
        if (expense == null) {
            fetchExpenseDetails()
        }
    }

    fun setupClickListeners() {
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(object :
            OnItemClickListener() {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                super.onItemChildClick(adapter, view, position)
                if (adapter != null && view != null) {
                    if (view.id == R.id.btnPay) {
                        val i =
                            Intent(
                                this@ExpenseDetailsActivityKt,
                                ViewCricPayUpiQRActivityKt::class.java
                            )
                        // position indexes expense.splitUsers directly; the adapter is built on
                        // that same list after GetExpenseDetailCallback sorts it, so the two
                        // orders match.
                        val splitUser = expense?.splitUsers!![position]
                        // The shared expense object is given this user's share while the QR screen
                        // is started, so it shows the amount for this row rather than the total.
                        val originalAmount = expense!!.amountPayable
                        expense?.amountPayable = splitUser.splitUserAmount
                        i.putExtra("expenseData", expense)
                        startActivity(i)
                        // The total is put back so the rest of this screen and later intents see
                        // the full amount again.
                        expense!!.amountPayable = originalAmount
                        overridePendingTransition(
                            R.anim.activity_zoom_in,
                            R.anim.activity_zoom_out
                        )
                        try {
                            FirebaseHelper.getInstance(this@ExpenseDetailsActivityKt)
                                .logEvent("team_pay_qr_visit")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int
            ) {
                // Guards against an empty list or a negative position before indexing splitUsers.
                if (adapter != null && adapter.data.size > 0 && position >= 0) {
                    val splitUser = expense?.splitUsers!![position]
                    // if user has settled their part then show alert to remove settlement
                    if (splitUser.isSettleUp == 1 && currentUser?.userId!! == expense?.paidByUsersIds) {
                        // Only the payer of the expense gets this dialog; taps by other users on
                        // settled rows do nothing.
                        showUnsettleDialog(splitUser)
                    }
                }

            }
        })
        // Settle and reminder open the same user-selection screen, and the isSendReminder extra
        // tells them apart. Both results come back through editExpenseResult.
        findViewById<Button>(R.id.btnSettleExpense).setOnClickListener { v ->
            val intent =
                Intent(this, SettleExpenseUserSelectionActivityKt::class.java)
            intent.putExtra("expenseData", expense)
            editExpenseResult.launch(intent)
            Utils.activityChangeAnimationSlide(this, true)
        }
        findViewById<Button>(R.id.btnSendReminder).setOnClickListener { v ->
            val intent =
                Intent(this, SettleExpenseUserSelectionActivityKt::class.java)
            intent.putExtra("isSendReminder", true)
            intent.putExtra("expenseData", expense)
            intent.putExtra("team_name", teamName)
            editExpenseResult.launch(intent)
            Utils.activityChangeAnimationSlide(this, true)
        }
        findViewById<Button>(R.id.btnSendMessage).setOnClickListener { v ->
            val i = Intent(this@ExpenseDetailsActivityKt, ChatActivity::class.java)
            // Opens a chat with the payer. With amount 250, title Balls and team Eagles, the
            // message part reads "250 (Balls) for Eagles".
            i.putExtra("playerId", expense?.paidByUsersIds)
            i.putExtra("isFromSource", "cric_pay")
            if (!expense?.splitUsers.isNullOrEmpty()) {
                // The list was sorted so the current user's row is first, and this button is only
                // visible when that user still owes, so first() is their own share.
                val amount = expense?.splitUsers?.first()?.splitUserAmount
                i.putExtra(
                    "extra_message",
                    getString(R.string.default_chat_message_to_payer, expense?.paidByUsers, "$amount (${expense?.expenseTitle}) for $teamName")
                )
            }
            startActivity(i)
        }
        findViewById<Button>(R.id.btnCollect).setOnClickListener { v ->
            val i = Intent(this@ExpenseDetailsActivityKt, ViewCricPayUpiQRActivityKt::class.java)
            // Unlike the per-row Pay button, Collect passes the expense unchanged, so the QR
            // screen gets the amountPayable that came from the server.
            i.putExtra("expenseData", expense)
            startActivity(i)
            overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out)
            try {
                FirebaseHelper.getInstance(this@ExpenseDetailsActivityKt)
                    .logEvent("team_collect_qr_visit")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Editing needs a loaded expense with split users, no split settled yet, and a current user
     * who either added or paid the expense.
     */
    fun canEditExpense(): Boolean {
        if (expense == null) {
            return false
        }
        if (expense?.splitUsers.isNullOrEmpty()) {
            return false
        }
        // cannot edit if any of them settle their payments
        if (expense?.splitUsers?.any { it.isSettleUp == 1 } == true) {
            return false
        }
        // if current user is not expense owner (who has added) or record payer then cannot edit expense
        return !(currentUser?.userId != expense?.addedByUserId && currentUser?.userId!! != expense?.paidByUsersIds)
    }

    /**
     * Return true when user is part of expense and payment is not settled from their side
     */
    fun isUserPendingSettlement(): Boolean {
        expense?.splitUsers!!.forEach { expensePerUser ->
            if (expensePerUser.splitUserId == NorviRex.getApp().currentUser.userId) {
                // The payer is never counted as pending, even when listed among the split users.
                if (currentUser?.userId != expense?.paidByUsersIds && expensePerUser.isSettleUp == 0) {
                    return true
                }
            }
        }
        return false
    }

    fun showDeleteDialog() {
        Utils.showAlertNew(
            this,
            getString(R.string.delete_expense),
            getString(R.string.alert_msg_confirmed_delete_expense),
            "",
            true,
            1,
            getString(R.string.btn_delete),
            getString(R.string.btn_cancel),
            { v ->
                if (v.id == com.norvirex.stpl.R.id.btnAction) {
                    deleteExpense()
                }
            },
            false
        )
    }

    fun hideShowCase() {
        showcaseBuilder?.hide()
    }

    fun deleteExpense() {
        // The progress dialog goes to the callback, which hides it when the reply arrives.
        val call = NorviRex.apiClient.deleteExpense(Utils.udid(this), NorviRex.getApp().accessToken, expenseId)
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("deleteExpense", call, DeleteExpenseCallback(dialog, this))
    }

    fun fetchExpenseDetails() {
        val call = NorviRex.apiClient.getExpenseDetailById(Utils.udid(this), NorviRex.getApp().accessToken, expenseId)
        val dialog = Utils.showProgress(this, true)
        // The tag "getExpenseDetailById" is the one onStop cancels.
        ApiCallManager.enqueue("getExpenseDetailById", call, GetExpenseDetailCallback(dialog, this))
    }

    fun readIntentExtras() {
        currentUser = NorviRex.getApp().currentUser
        // Missing extras keep the defaults: 0 for both ids and an empty team name.
        if (intent != null && intent.hasExtra("expenseId")) {
            expenseId = intent.extras!!.getInt("expenseId")
        }
        if (intent != null && intent.hasExtra("teamId")) {
            teamId = intent.extras!!.getInt("teamId")
        }
        if (intent != null && intent.hasExtra("team_name")) {
            teamName = intent.extras!!.getString("team_name")!!
        }
    }

    /**
     * Highlight users record those already settled
     */
    fun showUnsettleHelp() {
        // The help appears at most once, because showUnsettleShowcase sets this flag before it
        // tries to show anything.
        if (PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getBoolean(
                "pref_key_unsettle_expense_help", false
            )
        ) {
            return
        }
        try {
            // The 100 ms delay gives the RecyclerView time to lay out the rows of the new adapter,
            // so findViewByPosition can find them.
            Handler().postDelayed({
                if (expense?.splitUsers.isNullOrEmpty()) {
                    return@postDelayed
                }
                if (findViewById<Button>(R.id.btnSettleExpense).visibility != View.VISIBLE) {
                    return@postDelayed
                }
                // Points at the first settled row that is laid out; rows off screen give a null
                // view and are skipped.
                expense?.splitUsers!!.forEachIndexed { index, splitUser ->
                    if (splitUser.isSettleUp == 1) {
                        // check if item there in list then access view of this index and show help
                        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                        val layoutManager = recyclerView.layoutManager
                        if (layoutManager != null) {
                            val view = layoutManager.findViewByPosition(index)
                            if (view != null) {
                                showUnsettleShowcase(layoutManager.findViewByPosition(index))
                                return@postDelayed
                            }
                        }
                    }
                }
            }, 100L)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun showUnsettleShowcase(view: View?) {
        // The flag is saved even when view is null, so a row that is not laid out still uses up
        // the one-time help.
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
            .putBoolean("pref_key_unsettle_expense_help", true)
        view ?: return
        val showcaseClickEvent = ShowcaseListener { id, v ->
            if (id == R.id.tvShowCaseLanguage) {
                Utils.setAppGuideLanguage(this@ExpenseDetailsActivityKt)
                hideShowCase()
                showUnsettleShowcase(view)
            } else {
                if (id == view.id) {
                    hideShowCase()
                }
            }
        }
        // Any earlier showcase is hidden before the reference is replaced, so only one stays on
        // screen.
        showcaseBuilder?.hide()
        showcaseBuilder = ShowcaseViewBuilder(this, view)
        showcaseBuilder?.setShowcaseShape(1)
            ?.setTitle(Utils.getLocaleString(this, R.string.unsettle))
            ?.setDescription(Utils.getLocaleString(this, R.string.unsettle_expense_help))
            ?.setLanguage(Utils.getLocaleString(this, R.string.guide_language))
            ?.addClickListenerOnView(R.id.tvShowCaseLanguage, showcaseClickEvent)
            ?.setHideOnTargetClick(view.id, showcaseClickEvent)
            ?.setShowcaseMargin(Utils.convertDp2Pixels(this, 0))
        showcaseBuilder?.show()
    }

    fun showUnsettleDialog(splitUser: ExpensePerUserModel?) {
        Utils.showAlertNew(
            this,
            getString(R.string.unsettle_expense),
            getString(R.string.alert_msg_confirmed_unsettle_payment, splitUser?.splitUserName),
            "",
            true,
            1,
            getString(R.string.btn_remove),
            getString(R.string.btn_cancel),
            { v ->
                if (v.id == com.norvirex.stpl.R.id.btnAction) {
                    // Only the action button sends the request, with the split user named in the
                    // dialog.
                    unsettleExpense(splitUser)
                }
            },
            false
        )
    }

    fun unsettleExpense(splitUser: ExpensePerUserModel?) {
        // A null split user sends -1 as the mapping id.
        val call: Call<JsonObject> = NorviRex.apiClient.unsettleExpense(
            Utils.udid(this),
            NorviRex.getApp().accessToken,
            splitUser?.expensePlayerMappingId ?: -1,
            expenseId
        )
        val dialog = Utils.showProgress(this, true)
        // On success, UnsettleExpenseCallback shows the server message and fetches the expense
        // again.
        ApiCallManager.enqueue("deleteExpense", call, UnsettleExpenseCallback(dialog, this))
    }
}
