/*
 * Lets the user choose which team players share an expense, split it equally or unequally, and
 * send it to the server as a new or updated expense. readIntentData loads the players and amount
 * from the launching intent, builds the adapter and, when editing, marks the existing split users
 * as selected. Listeners added afterwards handle row taps, the split-type spinner, the search box
 * and select-all. All of them change the shared players list and the adapter's selectedPlayers. On
 * submit, validateSplit gates buildExpenseRequest and createExpense, and on success the returned
 * expense id goes back to the caller.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.Utils
import com.norvirex.android.util.round
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.EditText
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ExpenseModel
import com.norvirex.norvirex.model.TeamPlayers
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.split_expense_activity.*
import org.json.JSONException
import java.util.Locale

class SplitExpensesActivityKt : BaseActivity() {

    /**
     * Sent as mapping_id, with mapping_type fixed to TEAM.
     */
    private var teamId: Int = 0
    private var paidById: Int = 0
    /**
     * Total to split; an unequal split must add up to this value after rounding to three places.
     */
    private var totalAmount: Double = 0.0
    /**
     * Select-all state; toggleSelectAll flips it, and each row tap resets it by comparing
     * selection and player counts.
     */
    var isAllSelected: Boolean = false
    private var adapter: SplitExpensesAdapterKt? = null
    /**
     * Non-null only when an existing expense was passed in; its expenseId is then sent instead of
     * 0.
     */
    private var expense: ExpenseModel? = null

    /**
     * Full unfiltered list; search shows filtered lists of these same objects, so selection flags
     * set while filtering stay on these players.
     */
    private var players: ArrayList<TeamPlayers> = ArrayList()
    private var expenseTitle = ""
    private var expenseDescription = ""
    private var payerUpiId = ""
    private var expenseDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.split_expense_activity)
        if (supportActionBar != null) {
            supportActionBar!!.elevation = 0f
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Intent data is read before listeners are attached, so players and the adapter are in
        // place when the first callbacks run.
        readIntentData()
        setupListeners()
    }

    private fun readIntentData() {
        btnAddTeam.visibility = View.VISIBLE
        btnAddTeam.text = getString(R.string.create_expense)
        // A null intent returns before the title at the end of this method is set.
        if (intent == null) return
        if (intent.hasExtra("teamId")) teamId = intent.extras!!.getInt("teamId")
        if (intent.hasExtra("paidById")) paidById = intent.extras!!.getInt("paidById")
        if (intent.hasExtra("amount")) totalAmount = intent.extras!!.getDouble("amount")
        if (intent.hasExtra("extraTitle")) expenseTitle = intent.extras!!.getString("extraTitle", "")
        if (intent.hasExtra("extraDescription")) expenseDescription = intent.extras!!.getString("extraDescription", "")
        if (intent.hasExtra("extraVPA")) payerUpiId = intent.extras!!.getString("extraVPA", "")
        if (intent.hasExtra("extra_init_date")) expenseDate = intent.extras!!.getString("extra_init_date", "")
        if (intent.hasExtra("extra_player")) players = intent.extras!!.getParcelableArrayList("extra_player")!!
        if (players.isNotEmpty()) {
            if(players.size > 1){
                // Sorts players who played the last match first: compareValues(p2, p1) reverses
                // the Boolean order, so true comes before false.
                players.sortWith { p1, p2 -> compareValues(p2.isPlayedLastMatch, p1.isPlayedLastMatch) }
            }
            // The adapter is only created when players exist; otherwise it stays null and the
            // null-checked listeners do nothing.
            adapter = SplitExpensesAdapterKt(R.layout.raw_split_between, players, totalAmount)
            if (intent.hasExtra("expenseData")) {
                btnAddTeam.text = getString(R.string.update_expense)
                expense = intent.extras?.getParcelable<ExpenseModel>("expenseData")
                // Spinner position 0 means EQUALLY and 1 means UNEQUALLY; buildExpenseRequest and
                // validateSplit use the same mapping.
                spSplitBy.setSelection(if (expense?.splitType == "EQUALLY") 0 else 1)
                adapter?.setSplitEqually(expense?.splitType == "EQUALLY")
                // Matches each saved split user to a player by id, then restores the saved amount,
                // sets the selected flag and adds the player to the adapter's selection.
                expense?.splitUsers!!.forEach { splitUser ->
                    players.forEachIndexed { index, player ->
                        if (splitUser?.splitUserId == player.playerId) {
                            players[index].perPersonAmount = splitUser!!.splitUserAmount.toString()
                            players[index].isSelected = true
                            adapter?.selectedPlayers?.add(players[index])
                        }
                    }
                }
                // In an equal split every share is the same, so the first split user's amount is
                // used as the per-person amount.
                if (expense?.splitType == "EQUALLY" && !expense?.splitUsers.isNullOrEmpty()) {
                    adapter?.setPerPersonAmount(expense?.splitUsers?.get(0)?.splitUserAmount ?: 0.0)
                }
            }
            recyclerView.adapter = adapter
        }
        // Title shows the currency and the total as printed by Double.toString, e.g. 300.0.
        title = getString(R.string.split_amount_between, NorviRex.getApp().database.currentUserCurrency, totalAmount.toString())
    }


    private fun setupListeners() {
        // Handle all checkbox/thumb/name clicks in one place
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            // After the adapter toggles the tapped row, the select-all checkbox and label are
            // synced with the new selection count.
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                if (view != null && (view.id == R.id.cbFilterCheck ||
                            view.id == com.norvirex.stpl.R.id.imgPlayerLogo ||
                            view.id == com.norvirex.stpl.R.id.tvPlayerName ||
                            view.id == R.id.tvLastMatchPlayed)
                ) {
                    // position indexes adapter.data, which may be a filtered search result rather
                    // than players.
                    val p = this@SplitExpensesActivityKt.adapter!!.data[position] as TeamPlayers
                    this@SplitExpensesActivityKt.adapter?.setOnItemClick(position, p)
                    // Compared against the full players list, so selecting every row of a filtered
                    // result does not tick select-all unless it covers everyone; the -1 fallback
                    // can never equal a list size.
                    if (players.size == (this@SplitExpensesActivityKt.adapter?.selectedPlayers?.size ?: -1)) {
                        isAllSelected = true
                        tvSelectAll.isChecked = isAllSelected
                        tvSelectAll.text = if (isAllSelected) {
                            getString(R.string.unselect_all)
                        } else {
                            getText(R.string.select_all)
                        }
                    } else {
                        isAllSelected = false
                        tvSelectAll.isChecked = isAllSelected
                        tvSelectAll.text = if (isAllSelected) {
                            getString(R.string.unselect_all)
                        } else {
                            getText(R.string.select_all)
                        }
                    }
                }
            }
        })


        btnAddTeam.setOnClickListener {
            // Run validation; if passes, submit
            if (validateSplit()) {
                createExpense(buildExpenseRequest())
            }
        }


        spSplitBy.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Changing split mode recomputes per-person amounts and redraws all rows.
                adapter?.setSplitEqually(position == 0)
                adapter?.updatePerPersonAmount()
                adapter?.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Under two trimmed characters the full list is restored; for example "a" shows
                // everyone with the clear icon enabled, and an empty box also disables the icon.
                if (edtSearch.text.toString().trim { it <= ' ' }.length < 2) {
                    //1 char search
                    if (adapter != null) {
                        adapter!!.setNewData(players)
                        adapter!!.notifyDataSetChanged()
                        imgClear.setImageResource(R.drawable.ic_clear_enabled)

                        if (edtSearch.text.toString().trim { it <= ' ' }.isEmpty()) {
                            imgClear.setImageResource(R.drawable.ic_clear_disabled)
                        }
                    }
                } else {
                    if (adapter != null) {
                        // Filtering uses the untrimmed text, so leading or trailing spaces are
                        // part of the substring match.
                        adapter!!.setNewData(filterPlayers(edtSearch.text.toString()))
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        tvSelectAll.setOnClickListener {
            toggleSelectAll()
            // After toggling, the label names the action the next tap will perform.
            tvSelectAll.text = if (isAllSelected) {
                getString(R.string.unselect_all)
            } else {
                getText(R.string.select_all)
            }
        }
    }

    private fun focusAmountField(position: Int) {
        // getViewByPosition gives null for a row that is not attached, and then no focus is
        // requested.
        val etAmount = adapter?.getViewByPosition(recyclerView, position, com.norvirex.stpl.R.id.edtAmount) as EditText?
        etAmount?.requestFocus()
    }

    /**
     * Acts on every player, not only the ones visible in a search.
     */
    private fun toggleSelectAll() {
        isAllSelected = !isAllSelected
        players.forEach { player ->
            player.isSelected = isAllSelected
            if (isAllSelected) {
                // The contains check stops players already picked one by one from being added
                // twice.
                if (!adapter?.selectedPlayers!!.contains(player)) {
                    adapter?.selectedPlayers?.add(player)
                }
            } else {
                // Deselecting empties the whole selection; repeating this for each player has the
                // same result.
                adapter?.selectedPlayers?.clear()
            }
        }
        adapter?.updatePerPersonAmount()
        adapter?.notifyDataSetChanged()
        tvSelectAll.isChecked = isAllSelected
    }

    /**
     * Used both for creating and for updating; the expense_id in the request decides which.
     */
    private fun createExpense(request: JsonObject) {
        Logger.d("createExpense request $request")
        val dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue(
            "add_player_to_team",
            NorviRex.apiClient.createExpense(
                Utils.udid(this), NorviRex
                    .getApp().accessToken, request
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                    // The progress dialog is hidden before either branch runs, so it closes on
                    // both errors and success.
                    Utils.hideProgress(dialog)
                    if (error != null) {
                        Logger.d("createExpense err $error")
                        showBottomErrorBar(this@SplitExpensesActivityKt, error.message)
                    } else {
                        val response = baseResponse?.jsonObject
                        Logger.d("createExpense response $response")
                        try {
                            val resultIntent = Intent()
                            // optInt yields 0 when the response has no expense_id.
                            resultIntent.putExtra("expenseId", response?.optInt("expense_id"))
                            setResult(Activity.RESULT_OK, resultIntent)
                            finish()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

    private fun filterPlayers(query: String): ArrayList<TeamPlayers> {
        // Lowercases with Locale.ROOT on both sides, so the case-insensitive substring match does
        // not depend on the device language.
        val lowerCaseQuery = query.lowercase(Locale.ROOT).toString()
        return players.filter { it.name.lowercase(Locale.ROOT).contains(lowerCaseQuery) } as ArrayList<TeamPlayers>
    }

    private fun buildExpenseRequest(): JsonObject {
        val expenseRequest = JsonObject()
        // 0 marks a new expense; an edit sends the existing id.
        expenseRequest.addProperty("expense_id", if (expense == null) 0 else expense?.expenseId)
        expenseRequest.addProperty("amount", totalAmount)
        expenseRequest.addProperty("title", expenseTitle)
        expenseRequest.addProperty("description", expenseDescription)
        expenseRequest.addProperty("payer_upi_id", payerUpiId)
        expenseRequest.addProperty("expense_date", expenseDate)
        expenseRequest.addProperty("mapping_id", teamId)
        expenseRequest.addProperty("mapping_type", "TEAM")
        expenseRequest.addProperty("split_type", if (spSplitBy.selectedItemPosition == 0) "EQUALLY" else "UNEQUALLY")
        expenseRequest.addProperty("paid_by_user_id", paidById)
        val splitUsers = JsonArray()
        // Only selected players whose amount parses to a value above zero are sent; blank,
        // non-numeric and zero amounts are left out.
        adapter?.selectedPlayers!!.forEach { player ->
            if ((player.perPersonAmount.toDoubleOrNull() ?: 0.0) > 0.0) {
                val splitUser = JsonObject()
                // Equal mode sends the adapter's shared per-person amount, while unequal mode
                // sends each player's typed text as is.
                splitUser.addProperty("split_amount",if (spSplitBy.selectedItemPosition == 0) adapter!!.getPerPersonAmount().toString() else player.perPersonAmount)
                splitUser.addProperty("user_id", player.playerId)
                splitUsers.add(splitUser)
            }
        }

        expenseRequest.add("split_users", splitUsers)
        return expenseRequest
    }

    /**
     * Checks run in order and stop at the first failure, which shows an error bar and returns
     * false.
     */
    private fun validateSplit(): Boolean {
        Utils.hideSoftKeyboard(this)

        // No selection
        if (adapter?.selectedPlayers.isNullOrEmpty()) {
            showBottomErrorBar(this, getString(R.string.please_select_one_use_to_split))
            return false
        }

        // Any selected player without amount?
        adapter?.let {
            // Walks adapter.data, so while a search filter is active only the visible selected
            // rows are checked for a missing amount.
            for (i in 0 until it.data.size) {
                val p = it.data[i] as TeamPlayers
                if (!p.isSelected) continue
                if (p.perPersonAmount.isNullOrEmpty()) {
                    // Scroll so the row is attached, then focus
                    recyclerView.layoutManager?.scrollToPosition(i)
                    recyclerView.post { focusAmountField(i) }
                    showBottomErrorBar(this,getString(R.string.enter_expense_amount, p.name))
                    return false
                }
            }
        }

        // Sum check for UNEQUALLY
        if (spSplitBy.selectedItemPosition == 1) {
            // Non-numeric amounts count as 0; for example 50 and 49 against a total of 100 fail
            // with the mismatch message.
            val selectedAmountSum = adapter?.selectedPlayers!!.sumOf { it.perPersonAmount.toDoubleOrNull() ?: 0.0 }
            if (round(selectedAmountSum, 3) != round(totalAmount, 3)) {
                showBottomErrorBar(this, getString(R.string.amount_miss_match))
                return false
            }
        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow goes through onBackPressed so the same close and logging path
            // runs.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Closing is done by Utils.finishActivitySlide; super.onBackPressed is not called.
        Utils.finishActivitySlide(this)

        // Logging is wrapped in try/catch so an analytics failure cannot interrupt leaving the
        // screen.
        try {
            FirebaseHelper.getInstance(this).logEvent("cricpay_back", "screenname", localClassName)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onStop() {
        // Cancels any pending call tagged getExpenseList when the screen stops being visible.
        ApiCallManager.cancelCall("getExpenseList")
        super.onStop()
    }
}
