/*
 * Handles the fighting total response. It dismisses the dialog, and on error it hides the fighting
 * total card. Otherwise it parses the payload into a FightingTotal on the activity, asks the
 * activity to show it, and logs its graph name.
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
import com.norvirex.norvirex.model.FightingTotal
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class FightingTotalCallback(private val progressDialog: Dialog,private val insightsActivity: LiveMatchInsightsActivityKt) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, resp: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            insightsActivity.findViewById<CardView>(R.id.cardFightingTotal).visibility = View.GONE
            return
        }
        // A new default Gson replaces the activity's shared instance before each parse.
        insightsActivity.gson = Gson()
        // The payload must be a JsonObject. Any other value, including null, makes this cast
        // throw.
        val jsonObject = resp?.data as JsonObject
        Logger.d("get_fighting_total_insights $jsonObject")
        // The result is stored before showFightingTotal() so the activity already holds the new
        // total when that call runs.
        insightsActivity.fightingTotal = insightsActivity.gson.fromJson(jsonObject.toString(), FightingTotal::class.java)
        insightsActivity.showFightingTotal()
        insightsActivity.logLiveMatchInsights(insightsActivity.fightingTotal?.graphConfig?.name)
    }
}
