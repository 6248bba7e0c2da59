/*
 * Handles the reply for the target score insight and writes the config's name into the
 * tvTargetScore text view. The progress dialog is hidden first in both outcomes. An error is only
 * logged, and a reply without a jsonObject leaves the view unchanged.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.GraphConfig
import com.google.gson.Gson
import com.orhanobut.logger.Logger

class TargetScoreCallback(var dialog: Dialog, var activity: LiveMatchInsightsActivityKt) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("err $err")
        } else {
            activity.gson = Gson()
            val jsonObject = response?.jsonObject
            Logger.d("get_target_score$jsonObject")
            if (jsonObject != null) {
                // This reads the response's org.json jsonObject instead of data, and binds only
                // its graph_config member to a GraphConfig that is stored on the activity as
                // targetScoreConfig.
                activity.targetScoreConfig = activity.gson.fromJson(jsonObject.optJSONObject("graph_config").toString(), GraphConfig::class.java)
                activity.findViewById<TextView>(R.id.tvTargetScore).text = activity.targetScoreConfig.name
            }
        }
    }
}
