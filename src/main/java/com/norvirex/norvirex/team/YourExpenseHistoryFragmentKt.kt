package com.norvirex.norvirex.team

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ExpenseModel

/** A page of the user's expense history: the expenses still pending, or those settled. */
class YourExpenseHistoryFragmentKt : Fragment() {

    /** A tapped expense opens its details. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    startActivity(Intent(context, ExpenseDetailsActivityKt::class.java)
                        .putExtra("expenseId", (adapter.data[position] as ExpenseModel).expenseId))
                }
            })
        }

    /** Loads the pending expenses (true) or the settled ones (false). */
    fun setFilterType(isPending: Boolean) {
        val call = NorviRex.apiClient.getExpenseHistory(Utils.udid(requireContext()), NorviRex.getApp().accessToken,
            if (isPending) "PENDING" else "SETTLED")
        ApiCallManager.enqueue("getExpenseHistory" + isPending, call, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                val list = view as? RecyclerView ?: return
                if (err != null) {
                    activity?.showBottomErrorBar(err.message)
                    return
                }
                val expenses: ArrayList<ExpenseModel> = Gson().fromJson(response!!.jsonArray.toString(),
                    object : TypeToken<ArrayList<ExpenseModel>>() {}.type)
                list.adapter = ExpensesAdapterKt(R.layout.raw_expense_list_item, expenses)
            }
        })
    }
}
