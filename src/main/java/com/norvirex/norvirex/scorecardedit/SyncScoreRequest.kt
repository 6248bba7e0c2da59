package com.norvirex.norvirex.scorecardedit

import android.app.Activity
import android.app.Dialog
import com.norvirex.android.util.CommonUtilsKt
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse

/**
 * The answer to sending the edited scorecard (syc_scoring_data): on success the editor closes
 * with RESULT_OK; an error is shown and the editor stays open.
 */
class SyncScoreRequest(private val dialog: Dialog, private val activity: ScoreboardEditActivityKt) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            CommonUtilsKt.showBottomErrorBar(activity, err.message)
            return
        }
        Utils.showToast(activity, activity.getString(R.string.scorecard_updated), 2, false)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
