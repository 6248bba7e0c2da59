/*
 * Shows the match teams' points from the reply in a bonus point dialog. The JSON text is passed to
 * BonusPointDialogFragment as the "json_data" argument. The dialog is shown through the match
 * activity's fragment manager. Errors are only logged and unparsable data is only printed, and in
 * both cases no dialog appears.
 */
package com.norvirex.norvirex.scorecard

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class ShowBonusPointOptionsCallback(
        private val progressDialog: Dialog,
        private val matchActivity: UpcomingMatchInfoActivityKt) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (err == null) {
            try {
                val json = response!!.data.toString()
                val jsonObject = JSONObject(json)
                Logger.d("get_match_teams_points $jsonObject")

                val bonusPointDialogFragment = BonusPointDialogFragment.newInstance()
                // Not cancelable, so Back or a tap outside does not dismiss the dialog.
                bonusPointDialogFragment.isCancelable = false
                bonusPointDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                val bundle = Bundle()
                // A Bundle cannot hold a JSONObject, so the reply is stored as a string under
                // "json_data".
                bundle.putString("json_data", jsonObject.toString())
                bonusPointDialogFragment.arguments = bundle
                val fragmentManager = matchActivity.supportFragmentManager
                bonusPointDialogFragment.show(fragmentManager, "Dialog Fragment")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            Logger.d("err $err")
        }
    }
}
