/*
 * Applies a saved registration to the form once loadUserRegistrationDetails returns, doing the
 * same prefill that populateUserDetails does from the current user. The response JSON is parsed
 * with Gson into cricketStarPlayerInfoData. The field copies, the mobile length limits, the state
 * and city preselection and the loadStates call all read from it. Because a registration exists,
 * the terms box is checked, and the WhatsApp box and the role radios follow the saved values. On
 * error, only the dialog is hidden and the message shown.
 */
package com.norvirex.norvirex.cricketstar

import android.app.Dialog
import android.text.InputFilter
import android.view.View
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.CricketStarPlayerInfoData
import com.norvirex.norvirex.model.FilterModel
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.cricket_star_player_info.*
import org.json.JSONObject

class GetUserRegistrationDetailsCallback(val dialog: Dialog, private val activity: CricketStarPlayerInfoActivityKt) :
    CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        if (err != null) {
            Utils.hideProgress(dialog)
            Logger.d("err $err")
            showBottomErrorBar(activity, err.getMessage())
            return
        }

        Utils.hideProgress(dialog)
        val jsonObject: JSONObject? = response?.getJsonObject()
        Logger.d("getUserRegistrationDetails $jsonObject")

        val gson = Gson()
        // Storing this on the activity gives later submits a cricketStarId, so updateUser sends
        // cricket_star_id and isValid no longer requires a photo.
        activity.cricketStarPlayerInfoData = gson.fromJson(
            jsonObject.toString(),
            CricketStarPlayerInfoData::class.java
        )

        activity.rltProfilePhoto.visibility = View.VISIBLE
        activity.edtName?.setText(
            activity.cricketStarPlayerInfoData?.name?.trim { it <= ' ' }
        )
        activity.edtName.setSelection(activity.edtName.text.toString().length)
        activity.edtEmail?.setText(activity.cricketStarPlayerInfoData?.email)
        activity.edtMobile?.setText(activity.cricketStarPlayerInfoData?.mobile)

        // The country comes from the current user, not from the registration; 1 is used when there
        // is no user.
        val countryId = if (NorviRex.getApp().currentUser != null) {
            NorviRex.getApp().currentUser.countryId.toString()
        } else {
            "1"
        }

        val filterArray = arrayOfNulls<InputFilter>(1)
        val country = NorviRex.database.getMobileMaxLengthBaseOnCountry(Integer.parseInt(countryId))

        if (country != null) {
            activity.mobileMaxLength = country.mobileMaxLength
            activity.mobileMinLength = country.mobileMinLength
        }
        filterArray[0] = InputFilter.LengthFilter(activity.mobileMaxLength)

        activity.edtMobile.filters = filterArray

        // The saved dob has a time part and is reduced to "yyyy-MM-dd", the format the date picker
        // and updateUser use.
        activity.tvDOB?.setText(Utils.changeDateformate(activity.cricketStarPlayerInfoData?.dob, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"))
        // With no city in the registration, city 1 is used, and the preselected state is looked up
        // from it.
        activity.cityId = activity.cricketStarPlayerInfoData?.cityId ?: 1
        activity.stateFilter = FilterModel()
        activity.stateFilter?.id = NorviRex.getApp().database.getStateIdFromCity(activity.cityId).toString()
        activity.stateFilter?.name = ""
        activity.stateFilter?.isCheck = false

        activity.cityFilter = FilterModel()
        activity.cityFilter?.id = activity.cityId.toString()
        activity.cityFilter?.name = ""
        activity.cityFilter?.isCheck = false

        // Prefill finishes by loading states, and the spinner preselects stateFilter's state when
        // they arrive.
        activity.loadStates(countryId.toIntOrNull())

        // Checking the terms box here means isValid's terms check passes for an existing
        // registration without opening the dialog.
        activity.cbTerms.setChecked(true)
        // This is parsed as (value ?: 0) == 1, so a missing value leaves the box unchecked.
        activity.cbWhatsappUpdate.isChecked = activity.cricketStarPlayerInfoData?.isPostRegistrationCommunication ?: 0 == 1

        // The saved role checks its radio. Any other role, including null, checks the bowler radio.
        when (activity.cricketStarPlayerInfoData?.playingRole) {
            "BATTER" -> activity.radioBatter.isChecked = true
            "ALL_ROUNDER" -> activity.radioAllRounder.isChecked = true
            "WICKET_KEEPER" -> activity.radioWicketKeeper.isChecked = true
            else -> activity.radioBowler.isChecked = true
        }

        when (activity.cricketStarPlayerInfoData?.gender) {
            0 -> activity.radioMale.isChecked = true
            1 -> activity.radioFemale.isChecked = true
            2 -> activity.radioNotToSay.isChecked = true
        }
        // The photo is loaded from the registration, not from the user's profile, under a
        // different path prefix than populateUserDetails uses.
        if (Utils.isEmptyString(activity.cricketStarPlayerInfoData?.photo)) {
            activity.imgVPlayerProfilePicture?.setImageResource(R.drawable.ic_placeholder_player)
        } else {
            Utils.setImageFromUrl(
                activity,
                activity.cricketStarPlayerInfoData?.photo, activity.imgVPlayerProfilePicture, false
                , false, -1, false, null
                , "m", "rr_cric_star/"
            )
        }
    }
}
