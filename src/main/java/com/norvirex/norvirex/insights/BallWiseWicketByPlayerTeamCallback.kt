/*
 * Shows title/value rows for one selection in a RecyclerView, or replaces the list with a no-data
 * text when the API reply is an error. On success, each element of the reply's JSON array is
 * parsed with the activity's Gson into a TitleValueModel. The rows go to
 * BallWiseBoundaryPercentageAdapterKt in its BALL_WISE_OUT mode.
 */
package com.norvirex.norvirex.insights

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.TitleValueModel
import com.google.gson.Gson
import com.orhanobut.logger.Logger

class BallWiseWicketByPlayerTeamCallback(private val recycleView: RecyclerView, private val noDataView: TextView, private val activity: UpcomingMatchInsightsActivityKt) : CallbackAdapter() {

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        if (errorResponse != null) {
            Logger.d("err $errorResponse")
            recycleView.visibility = View.GONE
            noDataView.visibility = View.VISIBLE
            return
        }


        // The Gson on the shared activity is replaced before use, so parsing does not depend on
        // another callback having set it.
        activity.gson = Gson()
        val jsonArray = baseResponse?.jsonArray

        // A null or empty array changes nothing, so both views keep their previous visibility and
        // any earlier list stays on screen.
        if (jsonArray != null && jsonArray.length() > 0) {


            Logger.d("getBallWiseWicketByPlayerTeam $jsonArray")
            val list = ArrayList<TitleValueModel>()
            for (i in 0 until jsonArray.length()) {
                // Element i is turned back into a string and parsed again, and it lands at index
                // i, so the reply's order is the display order.
                val matchDetail = activity.gson.fromJson(jsonArray.optJSONObject(i).toString(), TitleValueModel::class.java)
                list.add(matchDetail)
            }

            recycleView.visibility = View.VISIBLE
            noDataView.visibility = View.GONE
            recycleView.isNestedScrollingEnabled = false
            val adapter = BallWiseBoundaryPercentageAdapterKt(R.layout.raw_ball_wise_boundary, list, BallWiseBoundaryPercentageAdapterKt.BALL_WISE_OUT)
            recycleView.adapter = adapter
        }
    }
}
