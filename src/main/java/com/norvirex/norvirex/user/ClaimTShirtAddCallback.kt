/*
 * Handles the API reply to a T-shirt claim submission. On an error it hides the progress dialog
 * and shows the server's message in a bottom error bar. On success it flags the activity as
 * successful, fills the success screen's title, body, button labels and share text from the
 * response's JSON fields, starts a Lottie animation, and swaps the form's scroll view for the
 * success layout. The dialog is hidden only after all those views are updated.
 */
package com.norvirex.norvirex.user

import android.app.Dialog
import android.text.Html
import android.view.View
import android.widget.ScrollView

import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger

class ClaimTShirtAddCallback(private val dialog: Dialog, private val activity: ClaimTShirtActivityKt) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        // An error returns before any view changes, so the form stays on screen for another
        // attempt.
        if (err != null) {
            Utils.hideProgress(dialog)
            Logger.d("addClaimTShirtData err $err")
            showBottomErrorBar(activity, err.getMessage())
            return
        }else {
            activity.title = activity.getString(R.string.btn_claim_your_t_shirt)
            val jsonObject = response?.getJsonObject()
            jsonObject?.let { Logger.d("addClaimTShirtData $jsonObject") }

            // isSuccess is set to true only on this path.
            activity.isSuccess = true
            // If the response has no JSON object, each ?. chain yields null; a missing key gives
            // optString's empty string instead.
            activity.findViewById<TextView>(R.id.tvTitle).text = jsonObject?.optString("success_screen_title")
            activity.findViewById<TextView>(R.id.tvMessage).text = Html.fromHtml(jsonObject?.optString("success_screen_body"))
            activity.findViewById<Button>(R.id.btnPrimaryAction).text = jsonObject?.optString("success_screen_primary_button_text")
            activity.findViewById<Button>(R.id.btnSecondaryAction).text = jsonObject?.optString("success_screen_secondary_button_text")
            activity.findViewById<TextView>(R.id.tvShareMessage).text = Html.fromHtml(jsonObject?.optString("success_screen_share_text"))
            // Any failure while loading the animation is caught and dropped, so it cannot stop the
            // success views below from appearing.
            try {
                Utils.setLottieAnimation(activity, activity.findViewById<LottieAnimationView>(R.id.lottieView), "https://media.sportsapp.example/android_resources/submit_successful.json")
            }catch (e: Exception){

            }
            activity.findViewById<CardView>(R.id.cardShare).visibility = View.VISIBLE
            activity.findViewById<Button>(R.id.btnSecondaryAction).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.layoutSuccess).visibility = View.VISIBLE
            // GONE takes the form out of the layout, leaving the success layout and share card as
            // the visible content.
            activity.findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
            Utils.hideProgress(dialog)
            return
        }
    }
}
