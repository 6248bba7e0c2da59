/*
 * Handles the attacking-batsman reply for the upcoming-match insights screen. The progress dialog
 * is hidden first on both paths. An error hides the card. On success, the JsonObject in data is
 * parsed into a TopThreeBatsman and stored on the activity, updateAttackingBatsmanView is called,
 * and then the help-video icon and graph name are set. Both lateinit fields must be assigned
 * before the reply arrives.
 */
package com.norvirex.norvirex.insights.upcoming

import android.app.Dialog
import android.view.View
import androidx.cardview.widget.CardView
import com.norvirex.android.util.Utils
import com.norvirex.android.view.SquaredImageView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.UpcomingMatchInsightsActivityKt
import com.norvirex.norvirex.model.TopThreeBatsman
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class AttackingBatsmanCallback : CallbackAdapter() {
    lateinit var activity: UpcomingMatchInsightsActivityKt
    lateinit var progressDialog: Dialog

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (errorResponse != null) {
            Logger.d("err $errorResponse")
            activity.findViewById<CardView>(R.id.cardAttackingBatsman).visibility = View.GONE
            return
        }

        activity.gson = Gson()
        // A success reply must carry a non-null JsonObject in data, because the cast throws for
        // anything else.
        val data = baseResponse?.data as JsonObject
        Logger.d("get_attacking_batsman $data")
        activity.attackingBatsman = activity.gson.fromJson(data.toString(), TopThreeBatsman::class.java)

        activity.updateAttackingBatsmanView()

        val ivVideoAttackingBatsman = activity.findViewById<SquaredImageView>(R.id.ivVideoAttackingBatsman)
        // The icon is visible only when helpVideo is non-blank. A null model, config or link hides
        // it.
        ivVideoAttackingBatsman.visibility = if (activity.attackingBatsman?.graphConfig?.helpVideo.isNullOrBlank().not()) View.VISIBLE else View.GONE

        activity.setGraphName(activity.attackingBatsman?.graphConfig?.name)

    }
}
