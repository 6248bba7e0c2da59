/*
 * Shows one page of expense history as a bare RecyclerView, which the host fills by calling
 * setFilterType. That call loads pending or settled expenses from the API and puts a new
 * ExpensesAdapterKt on the list. Taps on rows and their buttons are handled by a touch listener on
 * the list. selectedExpense carries the tapped expense from a Settle tap to the settle screen's
 * result.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ExpenseModel

/** A page of the user's expense history: the expenses still pending, or those settled. */
class YourExpenseHistoryFragmentKt : Fragment() {
    /**
     * Remembers the last filter so that a finished settlement reloads the same page.
     */
    private var isPending = true
    /**
     * Set on every button tap before a screen is launched; the settle result reads it back to open
     * the details.
     */
    private var selectedExpense: ExpenseModel? = null

    /** A settled expense reloads the list and opens the expense's details. */
    private val settleExpenseResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            setFilterType(isPending)
            // Opens the expense stored when Settle was tapped, which is the one just settled.
            openDetails(selectedExpense!!)
        }
    }

    /** A tapped expense opens its details; its Settle button the settling, its Pay button the payer's UPI QR. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            // The listener sits on the list and not on an adapter, so it keeps working with the
            // new adapter that each load sets.
            addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    openDetails(adapter.data[position] as ExpenseModel)
                }

                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Every child click, even one on neither button, replaces the selection.
                    selectedExpense = adapter.data[position] as ExpenseModel
                    if (view.id == R.id.btnSettle) {
                        settleExpenseResult.launch(Intent(context, SettleExpenseUserSelectionActivityKt::class.java)
                            .putExtra("expenseData", selectedExpense))
                        // The settle screen slides in, while the Pay screen below zooms in.
                        Utils.activityChangeAnimationSlide(activity, true)
                    } else if (view.id == R.id.btnPay) {
                        startActivity(Intent(context, ViewCricPayUpiQRActivityKt::class.java).putExtra("expenseData", selectedExpense))
                        activity?.overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out)
                        FirebaseHelper.getInstance(context).logEvent("team_pay_qr_visit")
                    }
                }
            })
        }

    /** The expense's details, with its team where the history row names it. */
    private fun openDetails(expense: ExpenseModel) {
        val intent = Intent(context, ExpenseDetailsActivityKt::class.java).putExtra("expenseId", expense.expenseId)
            .putExtra("teamId", expense.teamId)
        // The team name extra is added only when the row carries one.
        if (expense.teamName != null) intent.putExtra("team_name", expense.teamName)
        startActivity(intent)
    }

    /** Loads the pending expenses (true) or the settled ones (false). */
    fun setFilterType(isPending: Boolean) {
        this.isPending = isPending
        val call = NorviRex.apiClient.getExpenseHistory(Utils.udid(requireContext()), NorviRex.getApp().accessToken,
            if (isPending) "PENDING" else "SETTLED")
        // The key joins the name with the filter, as in getExpenseHistorytrue, so pending and
        // settled loads get different keys.
        ApiCallManager.enqueue("getExpenseHistory" + isPending, call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // A reply that arrives after the fragment's view is gone is dropped.
                val list = view as? RecyclerView ?: return
                if (err != null) {
                    activity?.showBottomErrorBar(err.message)
                    return
                }
                // The response's array is turned back into JSON text and parsed by Gson into a
                // list of expense models.
                val expenses: ArrayList<ExpenseModel> = Gson().fromJson(response!!.jsonArray.toString(),
                    object : TypeToken<ArrayList<ExpenseModel>>() {}.type)
                // Each load replaces the whole adapter rather than updating the old one.
                list.adapter = ExpensesAdapterKt(R.layout.raw_expense_list_item, expenses)
            }
        })
    }
}
