/*
 * Takes the result of the request for one player's bowling options and fills two lists from it:
 * the graph rows and a legend. On success with a JSON body, Gson parses the body into a
 * BowlingOptionsPreMatchModel. Its graphData feeds BowlingOptionsPreMatchAdapterKt and its
 * titleValueModel feeds TitleValueLegendAdapterKt. The lists then take the place of the no-data
 * text. On an error response the lists and the legend are hidden and the no-data text is shown.
 * The views are passed in when the callback is built, so each instance drives one set of views;
 * the activity is used only for its gson field.
 */
package com.norvirex.norvirex.insights

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.BowlingOptionsPreMatchModel
import com.google.gson.Gson
import com.orhanobut.logger.Logger

class BowlingOptionsAgainstPlayerCallback(
    private val bowlingRecycler: RecyclerView,
    private val legendRecycler: RecyclerView,
    private val noDataText: com.norvirex.android.view.TextView,
    private val legendLayout: LinearLayout?,
    private val activity: UpcomingMatchInsightsActivityKt
) : CallbackAdapter() {
    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        if (errorResponse == null) {
            activity.gson = Gson()
            val jsonObject = baseResponse?.jsonObject
            // A success that carries no jsonObject changes no view, so the views keep whatever
            // visibility they had before.
            if (jsonObject != null) {
                Logger.d("getBowlingOptionsAgaintsPlayer $jsonObject")
                activity.gson = Gson()
                val bowlingOptionsPreMatchModel: BowlingOptionsPreMatchModel = activity.gson.fromJson(
                    jsonObject.toString(), BowlingOptionsPreMatchModel::class.java
                )

                bowlingRecycler.visibility = View.VISIBLE
                legendRecycler.visibility = View.VISIBLE
                noDataText.visibility = View.GONE

                // Nested scrolling is turned off on both lists, so neither list scrolls on its own
                // inside a scrolling parent.
                bowlingRecycler.isNestedScrollingEnabled = false
                val adapterBowlingOptionsPreMatch = BowlingOptionsPreMatchAdapterKt(
                    R.layout.raw_bowling_options, bowlingOptionsPreMatchModel.graphData
                )
                bowlingRecycler.adapter = adapterBowlingOptionsPreMatch

                legendRecycler.isNestedScrollingEnabled = false
                val adapterTypeBallFaceLegend = TitleValueLegendAdapterKt(
                    R.layout.raw_player_legend, bowlingOptionsPreMatchModel.titleValueModel
                )
                legendRecycler.adapter = adapterTypeBallFaceLegend
                // legendLayout may be null; in that case only the two lists and the no-data text
                // change, here and in the error branch.
                legendLayout?.visibility = View.VISIBLE
            }
        } else {
            Logger.d("err $errorResponse")
            bowlingRecycler.visibility = View.GONE
            legendRecycler.visibility = View.GONE
            noDataText.visibility = View.VISIBLE
            legendLayout?.visibility = View.GONE
        }
    }
}
