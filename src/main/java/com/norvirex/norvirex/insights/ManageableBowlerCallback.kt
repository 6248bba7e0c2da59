/*
 * Handles the manageable bowlers response. It hides the dialog, and on error it hides the
 * bowlers-to-attack card. On success it parses the payload into a TopThreeBatsman on the activity,
 * shows the manageable bowlers and logs the graph name.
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

class ManageableBowlerCallback : CallbackAdapter() {
    /**
     * This is optional and set after construction; a null value is passed straight to
     * Utils.hideProgress.
     */
    var progressDialog: Dialog? = null
    /**
     * The caller must set this before the response is delivered, or the first access throws.
     */
    lateinit var insightsActivity: LiveMatchInsightsActivityKt
    override fun onApiResponse(error: ErrorResponse?, resp: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            // The card hidden here is cardBowlersToAttack, which holds this manageable bowlers
            // data.
            insightsActivity.findViewById<CardView>(R.id.cardBowlersToAttack).visibility = View.GONE
            return
        }
        insightsActivity.gson = Gson()
        val jsonObject = resp?.data as JsonObject
        Logger.d("get_manageable_bowlers $jsonObject")
        insightsActivity.manageableBowler = insightsActivity.gson.fromJson(jsonObject.toString(), TopThreeBatsman::class.java)
        insightsActivity.showManageableBowlers()
        insightsActivity.logLiveMatchInsights(insightsActivity.manageableBowler?.graphConfig?.name)
    }
}
