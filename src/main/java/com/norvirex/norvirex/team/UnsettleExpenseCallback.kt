/*
 * Finishes an unsettle request from ExpenseDetailsActivityKt. It hides the progress dialog and
 * shows the server's error in a bottom bar on failure. On success it shows the response's message
 * and reloads the expense, so the rows and buttons reflect the removed settlement. It also marks
 * the expense as edited, so leaving the screen returns RESULT_OK.
 */
package com.norvirex.norvirex.team

import android.app.Dialog
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import org.json.JSONException

class UnsettleExpenseCallback(val dialog: Dialog, val activity: ExpenseDetailsActivityKt) :
    CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)

        if (err != null) {
            Logger.d("deleteExpense err $err")
            activity.showBottomErrorBar(err.message!!)
            return
        }

        try {
            Logger.d("deleteExpense response${response?.jsonObject}")
            // optString gives an empty string when the key is missing, so the success bar may show
            // no text.
            val message = response?.jsonObject?.optString("message") ?: ""
            activity.showBottomSuccessBar(message)
            activity.fetchExpenseDetails()
            activity.expenseEdited = true
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
    }
}
