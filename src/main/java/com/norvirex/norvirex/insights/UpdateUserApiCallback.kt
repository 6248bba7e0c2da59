/*
 * Finishes a user-update request. If the reply is a valid JSON object, it copies the email from
 * the activity's email field into the user, logs that user in again through the app, and inserts
 * the user's row into the user table. No progress dialog is handled here, and errors are only
 * logged.
 */
package com.norvirex.norvirex.insights

import com.norvirex.android.view.EditText
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.database.NorviRexContract
import com.norvirex.norvirex.model.User
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class UpdateUserApiCallback(private val user: User, private val activity: MakePaymentActivityKt) :
    CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        if (err != null) {
            Logger.d("err $err")
            return
        }
        val data = response!!.data as JsonObject
        Logger.d("JSON $data")
        try {
            // Parsing only checks that the response is a valid JSON object
            JSONObject(data.toString())

            // The email is read when the reply arrives, not when the request was sent, so any edit
            // made in between is the one saved.
            user.email = activity.findViewById<EditText>(R.id.edtEmail).text.toString()
            // The email is set first, so the login JSON built by toJson already holds the new
            // email.
            NorviRex.getApp().loginUser(user.toJson())
            NorviRex.getApp().database.insert(
                NorviRexContract.UserMaster.TABLE,
                arrayOf(user.contentValue)
            )
        } catch (e: JSONException) {
            // A reply that is not a valid JSON object ends here, before the email is copied, so
            // neither the login nor the database insert happens.
            e.printStackTrace()
        }
    }
}
