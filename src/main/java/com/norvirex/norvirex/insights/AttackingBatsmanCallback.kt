/*
 * Handles the attacking batsman response. It hides the progress dialog, and on error it hides the
 * attacking batsman card. On success it parses the payload into a TopThreeBatsman on the activity,
 * shows it and logs its graph name.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import android.view.View
import androidx.cardview.widget.CardView
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.TopThreeBatsman
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class AttackingBatsmanCallback : CallbackAdapter() {
    /**
     * This is set by the caller after construction and may stay null; it is passed unchanged to
     * Utils.hideProgress.
     */
    var progressDialog: Dialog? = null
    /**
     * This must be assigned before a response arrives, because reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var insightsActivity: LiveMatchInsightsActivityKt
    override fun onApiResponse(error: ErrorResponse?, resp: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            // Hiding the card avoids leaving an empty attacking batsman section when the request
            // fails.
            insightsActivity.findViewById<CardView>(R.id.cardAttackingBatsman).visibility = View.GONE
            return
        }
        insightsActivity.gson = Gson()
        val jsonObject = resp?.data as JsonObject
        Logger.d("get_attacking_batsman $jsonObject")

        insightsActivity.attackingBatsman = insightsActivity.gson.fromJson(jsonObject.toString(), TopThreeBatsman::class.java)
        insightsActivity.showAttackingBatsman()
        insightsActivity.logLiveMatchInsights(insightsActivity.attackingBatsman?.graphConfig?.name)
    }
}
