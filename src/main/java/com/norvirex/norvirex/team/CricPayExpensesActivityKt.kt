/*
 * Shows a team's paginated expense list and lets the user open an expense, settle it, view a
 * payment QR for it or create a new one. onCreate reads the team from the intent, wires click
 * handlers, then asks the server whether expense creation is allowed; both outcomes of that check
 * start the first page load. loadExpenses builds the adapter on its first success, then either
 * appends pages or replaces the list on refresh. The isLoading, isLoaded and lastResponse fields
 * it sets gate onLoadMoreRequested, and a RESULT_OK from the add, detail or settle screens reloads
 * the list from the first page.
 */
package com.norvirex.norvirex.team

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ExpenseModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.util.ArrayList

import kotlinx.android.synthetic.main.list_activity.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class CricPayExpensesActivityKt : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    private val firstPage: Int = 1
    /**
     * List handed to the adapter when it is first built; a refresh clears and refills it, and the
     * empty-state check after each load reads its size.
     */
    private val expenses: ArrayList<ExpenseModel> = ArrayList()
    /**
     * Forwarded to the expense details screen as "team_name".
     */
    private var teamName: String = ""
    private val upiPaymentResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onUpiResult(result)
        }
    /**
     * Launcher shared by the add-expense and expense-details screens; registered as a field
     * initializer because AndroidX requires launchers to be registered before the activity reaches
     * STARTED.
     */
    val addUpdateExpenseResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAddUpdateExpenseResult(result)
        }
    /**
     * Launched from the settle button; its RESULT_OK reloads the list and then reopens the settled
     * expense's details.
     */
    val settleExpenseResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSettleExpenseResult(result)
        }
    private var expensesAdapter: ExpensesAdapterKt? = null
    /**
     * Set on every child-button click and read later by onSettleExpenseResult to know which
     * expense to reopen after settling.
     */
    private var selectedExpense: ExpenseModel? = null
    /**
     * Most recent successful list response; its page info decides whether more pages exist and
     * supplies the next page number and datetime.
     */
    private var lastResponse: BaseResponse? = null
    /**
     * True while a list request is in flight; onLoadMoreRequested starts a new page only when this
     * is false.
     */
    private var isLoading = false
    /**
     * False until the first list request finishes, so only the first load shows the full-screen
     * progress bar; set true again when any later request ends, whether it succeeded or failed.
     */
    private var isLoaded = false
    /**
     * Stays 0 if the intent has no "teamId"; it is sent with every request made here.
     */
    private var teamId: Int = 0
    /**
     * Result of checkExpenseCreationEnabled (false on error); controls whether the add button and
     * the empty view's action button are shown.
     */
    private var isCreateExpenseEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_activity)

        title = getString(R.string.cric_pay)
        supportActionBar?.elevation = 0F
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Must come before checkExpenseCreationEnabled because that request sends teamId, which is
        // read from the intent here.
        initIntentData()
        setupListeners()
        checkExpenseCreationEnabled()
    }

    private fun setupListeners() {
        // Child clicks handle the row's settle and pay buttons; a plain row tap opens details.
        rvList.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)

                if (expensesAdapter != null) {
                    // Remembers the tapped row's expense before branching so the settle result
                    // handler can find it again.
                    selectedExpense = expensesAdapter!!.data[position] as ExpenseModel
                    if (view!!.id == R.id.btnSettle) {
                        //settle expense
                        val intent = Intent(this@CricPayExpensesActivityKt, SettleExpenseUserSelectionActivityKt::class.java)
                        intent.putExtra("expenseData", selectedExpense)
                        settleExpenseResult.launch(intent)
                        Utils.activityChangeAnimationSlide(this@CricPayExpensesActivityKt, true)
                    } else if (view.id == R.id.btnPay) {
                        //show the UPI QR to pay
                        val intent = Intent(this@CricPayExpensesActivityKt, ViewCricPayUpiQRActivityKt::class.java)
                        intent.putExtra("expenseData", selectedExpense)
                        // Started without a result launcher, so returning from the QR screen does
                        // not reload the list.
                        startActivity(intent)
                        overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out)
                        try {
                            FirebaseHelper.getInstance(this@CricPayExpensesActivityKt).logEvent("team_pay_qr_visit")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // Ignores taps when the adapter has no rows or the position is negative.
                if (adapter != null && adapter.data.size > 0) {
                    if (position >= 0) {
                        val model = expensesAdapter!!.data[position] as ExpenseModel?
                        val intent = Intent(this@CricPayExpensesActivityKt, ExpenseDetailsActivityKt::class.java)
                        intent.putExtra("expenseId", model?.expenseId)
                        intent.putExtra("teamId", teamId)
                        intent.putExtra("team_name", teamName)
                        // Launched for a result so that a RESULT_OK from the details screen
                        // reloads the list.
                        addUpdateExpenseResult.launch(intent)
                        Utils.activityChangeAnimationSlide(this@CricPayExpensesActivityKt, true)
                    }
                }
            }
        })

        // Function references keep the click logic in named methods; the empty view's button
        // delegates to the add button's handler.
        btnAddTeam.setOnClickListener(::onAddExpenseClick)
        btnAction.setOnClickListener(::onEmptyViewActionClick)
    }

    /**
     * Shows a blocking progress dialog while asking the server; the outcome only sets
     * isCreateExpenseEnabled, and both the error and success paths go on to load the first page.
     */
    private fun checkExpenseCreationEnabled() {
        val dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("checkForCreateExpenseEnableOrNot", NorviRex.apiClient.checkForCreateExpenseEnableOrNot(Utils.udid(this),
            NorviRex.getApp().getAccessToken(), teamId), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                Utils.hideProgress(dialog)

                if (error != null) {
                    Logger.d("checkForCreateExpenseEnableOrNot err $error")
                    isCreateExpenseEnabled = false
                    // Null page and datetime request the first page; because no adapter exists
                    // yet, the isRefresh flag has no effect on this call.
                    loadExpenses(null, null, false)
                    return
                }

                try {
                    Logger.d("checkForCreateExpenseEnableOrNot $baseResponse")
                    isCreateExpenseEnabled = true
                    loadExpenses(null, null, false)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Switches between the empty view and the data layout; when showing the empty view, message
     * becomes its title and the detail text is hidden.
     */
    fun emptyViewVisibility(isEmptyView: Boolean, message: String) {
        try {
            if (isEmptyView) {
                viewEmpty.visibility = View.VISIBLE
                lnrViewData.visibility = View.GONE
                ivImage.setImageResource(R.drawable.cric_pay_blank_stat)
                tvTitle.text = message
                tvDetail.visibility = View.GONE
                // The "create expense" action button appears only when creation is enabled,
                // matching btnAddTeam.
                btnAction.visibility = if (isCreateExpenseEnabled) View.VISIBLE else View.GONE

                btnAction.text = getString(R.string.create_expense)
            } else {
                viewEmpty.visibility = View.GONE
                lnrViewData.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches one page of 12 expenses; null nextPage and dateTime mean the first page. On success
     * it either builds the adapter (first load), replaces its data (isRefresh true) or appends a
     * page (isRefresh false).
     */
    private fun loadExpenses(nextPage: Long?, dateTime: Long?, isRefresh: Boolean) {

        // Reapplied on each load, so this overrides the VISIBLE set in initIntentData once the
        // creation check has finished.
        btnAddTeam.visibility = if (isCreateExpenseEnabled) View.VISIBLE else View.GONE

        // Example: on the first call isLoaded is still false, so the spinner shows; on later page
        // loads isLoaded is true and only the adapter's load-more footer indicates progress.
        if (!isLoaded) {
            progressBar.visibility = View.VISIBLE
        }

        isLoaded = false
        isLoading = true

        ApiCallManager.enqueue("getExpenseList", NorviRex.apiClient.getExpenseList(Utils.udid(this),
                NorviRex.getApp().getAccessToken(), teamId, nextPage, dateTime, 12),
            object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                progressBar.visibility = View.GONE

                // On error both flags are reset so load-more can be retried, the adapter footer
                // shows a failure, and the server's message fills the empty view, which hides the
                // data layout.
                if (error != null) {
                    isLoaded = true
                    isLoading = false

                    if (expensesAdapter != null) {
                        expensesAdapter?.loadMoreFail()
                    }

                    Logger.d("getExpenseList err $error")
                    val message = error.message
                    emptyViewVisibility(true, message)
                    return
                }

                lastResponse = baseResponse
                Logger.d("getExpenseList JSON $baseResponse")
                try {
                    val jsonArray = baseResponse!!.jsonArray
                    // A null or empty array leaves this as an empty list, so an empty page still
                    // flows through the update paths below.
                    var expenseData = ArrayList<ExpenseModel>()
                    if (jsonArray != null && jsonArray.length() > 0) {
                        val gson = Gson()
                        val listType = object : TypeToken<ArrayList<ExpenseModel>>() {}.type
                        // The TypeToken keeps the generic element type so Gson builds ExpenseModel
                        // objects rather than untyped maps.
                        expenseData = gson.fromJson(jsonArray.toString(), listType)
                    }

                    // The first successful response creates the layout manager and the adapter,
                    // and registers this activity as the load-more listener.
                    if (expensesAdapter == null) {
                        expenses.clear()
                        expenses.addAll(expenseData)

                        rvList.layoutManager = LinearLayoutManager(this@CricPayExpensesActivityKt, RecyclerView.VERTICAL, false)
                        expensesAdapter = ExpensesAdapterKt(R.layout.raw_expense_list_item, expenses)
                        expensesAdapter!!.setEnableLoadMore(true)
                        rvList.adapter = expensesAdapter
                        expensesAdapter!!.setOnLoadMoreListener(this@CricPayExpensesActivityKt, rvList)

                        // When the first response carries no page info there is nothing more to
                        // fetch, so the load-more footer is closed immediately.
                        if (lastResponse != null && !lastResponse!!.hasPage()) {
                            expensesAdapter!!.loadMoreEnd(true)
                        }
                    } else {
                        // Refreshes come from the result callbacks: the old rows are cleared and
                        // the first page replaces them, and load-more is switched back on in case
                        // an earlier page had ended it.
                        if (isRefresh) {
                            if (expensesAdapter != null && expensesAdapter!!.data != null) {
                                expensesAdapter!!.data.clear()
                            }
                            expenses.clear()
                            expenses.addAll(expenseData)
                            expensesAdapter?.setNewData(expenseData)
                            expensesAdapter?.setEnableLoadMore(true)
                        } else {
                            expensesAdapter?.addData(expenseData)
                            expensesAdapter?.loadMoreComplete()
                        }

                        // A nextPage of 0 marks the last page. Example: if page info says nextPage
                        // is 0 after a page is appended, the footer is ended and no further
                        // requests are made.
                        if (lastResponse != null && lastResponse!!.hasPage() && lastResponse!!.page.nextPage == 0L) {
                            expensesAdapter?.loadMoreEnd(true)
                        }
                    }

                    // Flags are set only after the adapter has been updated, so a scroll-triggered
                    // load-more cannot start before this page is in place.
                    isLoaded = true
                    isLoading = false
                    val emptyMessage = getString(R.string.error_book_ground)
                    if (expenses.size == 0)
                        emptyViewVisibility(true, emptyMessage)
                    else
                        emptyViewVisibility(false, "")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    isLoaded = true
                    isLoading = false
                    expensesAdapter?.loadMoreFail()
                } catch (e: Exception) {
                    e.printStackTrace()
                    isLoaded = true
                    isLoading = false
                    expensesAdapter?.loadMoreFail()
                }
            }
        })
    }

    /**
     * Reads teamId and team_name only when present; a present "team_name" extra must hold a
     * non-null string or the !! throws.
     */
    private fun initIntentData() {
        if (intent != null) {
            if (intent.hasExtra("teamId")) {
                teamId = intent.extras!!.getInt("teamId")
            }
            if (intent.hasExtra("team_name")) {
                teamName = intent.extras!!.getString("team_name")!!
            }
        }

        rvList.setPadding(0, 0, 0, 0)
        // Shown right away, but loadExpenses hides it again if creation turns out to be disabled.
        btnAddTeam.visibility = View.VISIBLE
        btnAddTeam.text = getString(R.string.create_expense)
        lnrMain.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
    }

    /**
     * Handles RESULT_OK from the add and details screens: if the returned intent carries
     * "expenseId", it offers to notify members, and in every OK case it reloads the list from the
     * first page.
     */
    private fun onAddUpdateExpenseResult(result: ActivityResult) {
        //Reloaded expenses data which is updated
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            Logger.d("addExpenseResult success")
            // Local function so the dialog's click listener captures the returned expenseId.
            fun showExpenseAddedDialog(expenseId: Int, members: String) {
                val listener = object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        when (p0!!.id) {
                            // Only the dialog's action button sends the notification; any other
                            // button just closes the dialog.
                            com.norvirex.stpl.R.id.btnAction -> {
                                notifyExpense(expenseId)
                            }
                            else -> {

                            }
                        }
                    }
                }


                Utils.showAlertNew(
                    this@CricPayExpensesActivityKt,
                    getString(R.string.title_success),
                    getString(R.string.msg_expense_added_successfully, members),
                    "",
                    true, 2,
                    getString(R.string.yes_notify_them), getString(R.string.no_its_fine),
                    listener, false,
                )
            }

            data?.let {
                if (it.hasExtra("expenseId")) {
                    // A missing id defaults to -1, which notifyExpense rejects; "paidByName"
                    // defaults to an empty string and is inserted into the success message.
                    showExpenseAddedDialog(data.extras!!.getInt("expenseId", -1), data.extras!!.getString("paidByName", ""))
                }
            }

            // Refresh mode replaces the rows instead of appending, so the added or updated expense
            // appears in its server order.
            loadExpenses(null, null, true)
        }
    }

    /**
     * Sends a notification request for one expense of this team, with a JSON body holding team_id
     * and expense_id; negative ids such as the -1 default are ignored.
     */
    private fun notifyExpense(expenseId: Int) {
        if (expenseId < 0) {
            return
        }

        val request = JsonObject()
        request.addProperty("team_id", teamId)
        request.addProperty("expense_id", expenseId)
        Logger.d("sendExpenseNotification request $request")
        val call: Call<JsonObject> = NorviRex.apiClient.sendExpenseNotification(Utils.udid(this),
            NorviRex.getApp().accessToken, request)

        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("sendExpenseNotification", call, object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                Utils.hideProgress(dialog)
                // Errors show the server message in an error bar; success shows the response's
                // "message" field in a success bar.
                if (error != null) {
                    Logger.d("sendExpenseNotification err $error")
                    val message = error.message
                    showBottomErrorBar(this@CricPayExpensesActivityKt, message)
                    return
                }

                try {
                    Logger.d("sendExpenseNotification response${baseResponse?.jsonObject}")

                    val jsonObject: JSONObject? = baseResponse?.jsonObject
                    jsonObject?.let {
                        val message = it.optString("message")
                        message?.let {
                            showBottomSuccessBar(this@CricPayExpensesActivityKt, message)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * After a successful settle the list is reloaded, and the same expense's details screen is
     * opened through addUpdateExpenseResult, so returning from it with OK reloads again.
     */
    private fun onSettleExpenseResult(result: ActivityResult) {
        ///Reloaded expenses data which is updated
        if (result.resultCode == RESULT_OK) {
            Logger.d("settleExpenseResult success")
            loadExpenses(null, null, true)

            val intent = Intent(this@CricPayExpensesActivityKt, ExpenseDetailsActivityKt::class.java)
            intent.putExtra("expenseId", selectedExpense?.expenseId)
            intent.putExtra("teamId", teamId)
            intent.putExtra("team_name", teamName)
            addUpdateExpenseResult.launch(intent)
            Utils.activityChangeAnimationSlide(this@CricPayExpensesActivityKt, true)
        }
    }

    /**
     * Logs every key and value in the returned extras when the result is OK.
     */
    private fun onUpiResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            Logger.d("upiIntentResult success")
            val data = result.data
            val extra = data?.extras
            for (key in extra!!.keySet()) {
                Logger.i(key, " : " + extra[key])
                Logger.d("RESULT ---  $key - ${extra[key]}")
            }
        }
    }

    /**
     * Both dialog buttons close this screen: the positive one opens notification settings first,
     * and the negative one stores the current time under the nudge preference key.
     */
    private fun showNotificationNudge() {
        val listener = object : View.OnClickListener {
            override fun onClick(p0: View?) {
                when (p0!!.id) {
                    com.norvirex.stpl.R.id.btnPositive -> {
                        Utils.startNotiSettingsScreen(this@CricPayExpensesActivityKt)
                        finish()
                        try {
                            FirebaseHelper.getInstance(this@CricPayExpensesActivityKt).logEvent("turn_on_noti_cric_pay")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    com.norvirex.stpl.R.id.btnNegative -> {
                        // remember when the nudge was dismissed
                        PreferenceUtil.getInstance(this@CricPayExpensesActivityKt, AppConstants.APP_PREF).putLong("key_last_notification_dialog_nudge_time", System.currentTimeMillis())
                        finish()
                    }
                }
            }
        }
        Utils.ShowPermissionAlertCustom(
            this, R.drawable.ic_notification_nudge, getString(R.string.get_notified),
            getString(R.string.cric_pay_notification_nudge_msg), getString(R.string.sure),
            getString(R.string.not_now), listener)
    }

    /**
     * Does not call super; it either shows the notification nudge, whose buttons finish the
     * activity, or finishes with a slide animation, and logs the back event in both cases.
     */
    override fun onBackPressed() {
        if (Utils.isNotificationNudge(this)) {
            showNotificationNudge()
        } else {
            Utils.finishActivitySlide(this)
        }
        try {
            FirebaseHelper.getInstance(this).logEvent("cricpay_back", "screenname", this.localClassName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the add-expense screen for this team through the shared launcher, so a saved expense
     * comes back to onAddUpdateExpenseResult.
     */
    private fun onAddExpenseClick(view: View) {
        val intent = Intent(this@CricPayExpensesActivityKt, AddTeamExpenseActivityKt::class.java)
        intent.putExtra("teamId", teamId)
        addUpdateExpenseResult.launch(intent)
        Utils.activityChangeAnimationSlide(this@CricPayExpensesActivityKt, true)
        try {
            FirebaseHelper.getInstance(this@CricPayExpensesActivityKt).logEvent("create_expense")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onEmptyViewActionClick(view: View) {
        // Reuses the add button's handler so the launch and the analytics event stay identical.
        btnAddTeam.callOnClick()
    }

    /**
     * Called by the adapter when the list nears its end. Example: with no request running, a prior
     * load finished and page info reporting a next page, it fetches that page with the
     * server-supplied datetime; otherwise, once loading has finished, it ends the footer.
     */
    override fun onLoadMoreRequested() {
        Logger.d("onLoadMoreRequested")
        if (!isLoading && isLoaded && lastResponse != null && lastResponse!!.hasPage() && lastResponse!!.page.hasNextPage()) {
            val nextPage = lastResponse!!.getPage().getNextPage()
            val datetime = lastResponse!!.getPage().getDatetime()
            loadExpenses(nextPage, datetime, false)
        } else {
            // While a request is in flight isLoaded is false, so nothing is done and the footer is
            // left for that request to settle.
            if (isLoaded) {
                expensesAdapter?.loadMoreEnd(true)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through the same back handling, including the notification
        // nudge.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Cancels the list and creation-check requests by the tags they were enqueued under, so
        // their callbacks do not touch views after the screen stops.
        ApiCallManager.cancelCall("getExpenseList")
        ApiCallManager.cancelCall("checkForCreateExpenseEnableOrNot")
        super.onStop()
    }
}
