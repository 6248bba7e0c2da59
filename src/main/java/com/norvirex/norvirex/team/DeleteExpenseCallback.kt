/*
 * Finishes a delete-expense request started from ExpenseDetailsActivityKt. It hides the progress
 * dialog shown at enqueue time. On failure it shows the server's error message in a bottom bar and
 * leaves the screen open. On success it closes the details screen with RESULT_OK and then logs an
 * analytics event.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.app.Dialog
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.FirebaseHelper
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import org.json.JSONException

class DeleteExpenseCallback(val dialog: Dialog, val activity: ExpenseDetailsActivityKt) :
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
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }

        try {
            // Runs after finish(). A failure to log is only printed and does not change the result
            // already set.
            FirebaseHelper.getInstance(activity).logEvent("delete_expense")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
