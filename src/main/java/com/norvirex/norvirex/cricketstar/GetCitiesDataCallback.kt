/*
 * Receives the response to loadCities, hides the progress dialog, builds a City from each JSON
 * element and hands the list to populateCityList. An error response is only logged, so the city
 * spinner keeps what it held. A JSONException while parsing is caught, and the spinner is likewise
 * left unchanged.
 */
package com.norvirex.norvirex.cricketstar

import android.app.Dialog
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.City
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import java.util.ArrayList
import org.json.JSONException

class GetCitiesDataCallback(
    val dialog: Dialog,
    private val activity: CricketStarPlayerInfoActivityKt
) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("getCities err $err")
            return
        }

        try {
            val jsonArray = response!!.getJsonArray()
            val cityList = ArrayList<City>()
            val gson = Gson()
            for (i in 0 until jsonArray.length()) {
                cityList.add(City(jsonArray.getJSONObject(i)))
            }
            // An empty array still reaches populateCityList, which then hides the city row.
            activity.populateCityList(cityList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
