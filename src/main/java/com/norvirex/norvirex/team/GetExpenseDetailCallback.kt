/*
 * Applies the server's expense-detail reply to ExpenseDetailsActivityKt. After hiding the progress
 * dialog, it drops errors after logging them. Otherwise it parses the data object with Gson into
 * the activity's expense field and fills the title, total, adder note and payer note. Each action
 * button is shown or hidden by comparing the current user with the payer and the settlement state.
 * It then sorts the split users so the current user comes first and binds them to the list. Last,
 * it rebuilds the options menu and triggers the one-time unsettle help, both of which read the
 * expense just stored.
 */
package com.norvirex.norvirex.team

import android.app.Dialog
import android.view.View
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.ExpenseModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONException

class GetExpenseDetailCallback(val dialog: Dialog, val activity: ExpenseDetailsActivityKt) :
    CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("getExpenseDetailById err $err")
            // On error, the screen keeps what it showed and expense stays as it was, which is null
            // on a first load.
            return
        }
        try {
            val gson = Gson()
            val expenseJson = response?.data!! as JsonObject
            Logger.d("getExpenseDetailById $expenseJson")
            // Replaced on every fetch, including the refreshes after edits and unsettlements.
            activity.expense = gson.fromJson(expenseJson.toString(), ExpenseModel::class.java)
            activity.title = activity.expense?.expenseTitle
            val tvTotalExpense = activity.findViewById<TextView>(R.id.tvTotalExpense)
            tvTotalExpense.text =
                "${NorviRex.getApp().database.currentUserCurrency} ${activity.expense?.totalExpense}"

            // show paid by text
            val tvPaidByNote = activity.findViewById<TextView>(R.id.tvExpenseAddedByNote)
            // Gives "you" when the current user added the expense, so the note reads as added by
            // you on the formatted date.
            val expenseAdder = if (activity.currentUser?.userId == activity.expense?.addedByUserId) {
                "you"
            } else {
                activity.expense?.addedByUserName
            }
            // Reformats the server timestamp into a weekday plus day-month-year.
            val expenseDate = Utils.changeDateformate(
                activity.expense?.expenseDate,
                "yyyy-MM-dd'T'HH:mm:ss",
                "EEE, dd-MM-yyyy"
            )
            tvPaidByNote.text =
                activity.getString(R.string.expense_added_by_note, expenseAdder, expenseDate)

            // show payers name
            val tvExpensePaidByNote = activity.findViewById<TextView>(R.id.tvExpensePaidByNote)
            val expensePayer =
                if (activity.currentUser?.userId!! == activity.expense?.paidByUsersIds) {
                    "you"
                } else {
                    activity.expense?.paidByUsers
                }
            tvExpensePaidByNote.text =
                activity.getString(R.string.expense_paid_by_note, expensePayer)

            // hide show these button based on expense accordingly
            activity.findViewById<Button>(R.id.btnSettleExpense).visibility =
                if (activity.currentUser?.userId!! == activity.expense?.paidByUsersIds && activity.expense?.isSettleUp == 0) View.VISIBLE else View.GONE

            // Collect has the same conditions plus a non-empty UPI id for the payer.
            activity.findViewById<Button>(R.id.btnCollect).visibility =
                if (activity.currentUser?.userId!! == activity.expense?.paidByUsersIds && activity.expense?.isSettleUp == 0 && activity.expense?.payerUpiId?.isNotEmpty() == true) View.VISIBLE else View.GONE

            // show button to send reminder only in case payer is current user
            // reminder is visible if it's been 24 hours since sending last reminder
            val prefs = PreferenceUtil.getInstance(activity, AppConstants.APP_PREF)
            // Stored per expense id, and 0 when no reminder was ever sent, which keeps the button
            // visible.
            val lastReminderSentTime =
                prefs.getLong("key_last_cric_pay_send_reminder_time" + activity.expense?.expenseId, 0)
            val nowtime = System.currentTimeMillis()
            // 86400000 ms is 24 hours: a reminder sent at time T shows the button again only once
            // now exceeds T + 86400000.
            activity.findViewById<Button>(R.id.btnSendReminder).visibility =
                if (activity.currentUser?.userId!! == activity.expense?.paidByUsersIds && activity.expense?.isSettleUp == 0 && nowtime > lastReminderSentTime + 86400000) View.VISIBLE else View.GONE

            // The message button is for split users who still owe the payer.
            activity.findViewById<Button>(R.id.btnSendMessage).visibility =
                if (activity.isUserPendingSettlement()) View.VISIBLE else View.GONE
            activity.findViewById<Button>(R.id.btnSendMessage).text =
                activity.getString(R.string.message_name, activity.expense?.paidByUsers)

            activity.findViewById<TextView>(R.id.tvNote).visibility =
                if (activity.isUserPendingSettlement()) View.VISIBLE else View.GONE
            // set user split list
            if (activity.expense!!.splitUsers!!.size > 1) {
                activity.expense!!.splitUsers!!.sortWith(SplitUserComparator())
            }
            val adapter = ExpensesPerPersonAdapterKt(
                R.layout.raw_expense_per_person_details,
                activity.expense!!.splitUsers!!,
                activity.expense
            )
            // A new adapter is set on every fetch, which replaces the whole list.
            activity.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

            activity.findViewById<TextView>(R.id.tvNote).text =
                activity.getString(R.string.settled_payment_note, activity.expense?.paidByUsers)
            activity.findViewById<TextView>(R.id.tvNote).visibility =
                if (activity.currentUser?.userId!! == activity.expense?.paidByUsersIds) View.GONE else View.VISIBLE
            // The menu items depend on the expense, so the menu is rebuilt now that it is loaded.
            activity.invalidateOptionsMenu()
            activity.showUnsettleHelp()
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
    }
}
