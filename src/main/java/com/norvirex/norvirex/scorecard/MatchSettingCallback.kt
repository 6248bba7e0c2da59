/*
 * Copies the server's per-match settings onto the match activity. Five integer fields of the reply
 * become boolean flags. The options menu is then rebuilt and the live stream view is updated. An
 * error reply only hides the progress dialog, and the flags keep their earlier values.
 */
package com.norvirex.norvirex.scorecard

import android.app.Dialog

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class MatchSettingCallback(
        private val progressDialog: Dialog,
        private val matchActivity : UpcomingMatchInfoActivityKt) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (err == null) {
            try {
                val json = response!!.data.toString()
                val jsonObject = JSONObject(json)
                Logger.d("get_match_settings $jsonObject")

                // optInt yields 0 for a missing or non-numeric field, so only a value read as 1
                // turns a flag on. For example, is_delete_match of 2 or an absent key gives false.
                matchActivity.userDeleteMatch = jsonObject.optInt("is_delete_match") == 1
                matchActivity.showPhotoOption = jsonObject.optInt("is_upload_match_media") == 1
                matchActivity.updateMatchRounds = jsonObject.optInt("is_match_map_into_tournament_round_or_group") == 1

                matchActivity.bonusPointEnable = jsonObject.optInt("is_bonus_point") == 1
                matchActivity.enableForPayment = jsonObject.optInt("is_enable_for_payment") == 1
                //show hide delete button as per response
                matchActivity.invalidateOptionsMenu()

                matchActivity.updateLiveStreamView()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }
}
