/*
 * Handles the manageable-bowlers response for UpcomingMatchInsightsActivityKt. The progress dialog
 * is closed first. On success, Gson parses the data object into a TopThreeBatsman kept on the
 * activity as manageableBowler, and updateManageableBowlerView redraws from there. The help-video
 * icon follows graphConfig.helpVideo, and the graph name goes to setGraphTitle. On error the
 * bowlers-to-attack card is hidden.
 */
package com.norvirex.norvirex.insights.upcoming

import android.app.Dialog
import android.view.View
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

class ManageableBowlerCallback : CallbackAdapter() {
    /**
     * Both lateinit fields must be set before a response arrives; an unassigned progressDialog
     * throws on the first line of onApiResponse.
     */
    lateinit var progressDialog: Dialog
    lateinit var activity: UpcomingMatchInsightsActivityKt
    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (errorResponse == null) {
            activity.gson = Gson()
            val jsonObject = baseResponse?.data as JsonObject
            Logger.d("get_manageable_bowlers $jsonObject")
            // The result is assigned before updateManageableBowlerView, which takes no argument.
            activity.manageableBowler = activity.gson.fromJson(
                jsonObject.toString(), TopThreeBatsman::class.java
            )
            activity.updateManageableBowlerView()
            // The icon is visible only for a helpVideo with a non-whitespace character; null,
            // empty or spaces hide it.
            activity.findViewById<SquaredImageView>(R.id.ivVideoBowlersToAttack).visibility =
                if (activity.manageableBowler?.graphConfig?.helpVideo.isNullOrBlank()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            activity.setGraphTitle(activity.manageableBowler?.graphConfig?.name)
        } else {
            Logger.d("err $errorResponse")
            activity.findViewById<androidx.cardview.widget.CardView>(R.id.cardBowlersToAttack).visibility = View.GONE
        }
    }
}
