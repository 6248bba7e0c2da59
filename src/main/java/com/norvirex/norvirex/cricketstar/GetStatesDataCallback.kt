/*
 * Receives the response to loadStates, hides the progress dialog, builds a State from each JSON
 * element and hands the list to populateStateList. An error response is only logged, and a
 * JSONException is caught; either way the state spinner keeps its current contents and no city
 * request follows.
 */
package com.norvirex.norvirex.cricketstar

import android.app.Dialog
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.State
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import java.util.ArrayList
import org.json.JSONException

class GetStatesDataCallback (
    val dialog: Dialog,
   private val activity: CricketStarPlayerInfoActivityKt
) : CallbackAdapter(){

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)
        if (err != null) {
            Logger.d("getStates err $err")
            return
        }
        try {
            val jsonArray = response!!.getJsonArray()
            val stateList = ArrayList<State>()
            val gson = Gson()
            for (i in 0 until jsonArray.length()) {
                stateList.add(State(jsonArray.getJSONObject(i)))
            }
            // An empty array still reaches populateStateList, which then hides both the state and
            // the city rows.
            activity.populateStateList(stateList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
