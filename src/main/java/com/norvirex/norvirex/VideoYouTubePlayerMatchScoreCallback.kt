/*
 * Fills the batsman score card on the player activity from a score API response. The object is
 * read from the response under the playerKey given at construction. If that key is missing or is
 * not an object, nothing changes. An empty object hides the card and turns the overlay off, and
 * any other object shows the card. In both of those cases the name, the runs(balls) summary, the
 * photo and each stat field are then written from the object's string values.
 */
package com.norvirex.norvirex

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.norvirex.android.util.Utils
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import org.json.JSONException

class VideoYouTubePlayerMatchScoreCallback(private val playerKey: String,private val activity: VideoYouTubePlayerActivity) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

        if (err != null) {
            Logger.d("getPlayerMatchScoreData err $err")
            return
        }

        try {
            // This assumes a response whenever err is null, and only JSONException is caught
            // below.
            val json = response!!.jsonObject

            if (json != null) {
                Logger.d("getPlayerMatchScoreData$json")
                json.run {
                    optJSONObject(playerKey)?.let {
                        // Emptiness is tested on the serialized text, so only an object that
                        // serializes exactly to {} counts as empty.
                        if(it.toString()=="{}"){
                            activity.findViewById<RelativeLayout>(R.id.layBatsmanScore).visibility= View.GONE
                            activity.setOverlayVisible(false)
                        }else{
                            activity.findViewById<RelativeLayout>(R.id.layBatsmanScore).visibility= View.VISIBLE
                        }


                        // These lines run for an empty object too, where optString returns empty
                        // strings, so the hidden fields are cleared.
                        activity.findViewById<TextView>(R.id.tvBatsmanScorePlayerName).text = it.optString("name")
                        // For example, runs 45 and balls 30 display as 45(30).
                        activity.findViewById<TextView>(R.id.tvBatsmanScorePlayerScore).text =
                                it.optString("runs")+"("+it.optString("balls")+")"
                        // A missing or empty profile_photo shows the placeholder drawable;
                        // otherwise the photo is loaded from its URL into the same view.
                        if(Utils.isEmptyString(it.optString("profile_photo")))
                            activity.findViewById<AppCompatImageView>(R.id.imgBatsmanScorePlayerProfile).setImageResource(R.drawable.ic_placeholder_player)
                        else
                            Utils.setImageFromUrl(activity, it.optString("profile_photo"), activity.findViewById<AppCompatImageView>(R.id.imgBatsmanScorePlayerProfile), true, true, -1, false, null, "m", "user_profile/")



                        activity.findViewById<TextView>(R.id.tvBatsmanScorePlayerRuns).text =
                                it.optString("runs")
                        activity.findViewById<TextView>(R.id.tvBatsmanScorePlayerBalls).text =
                                it.optString("balls")
                        activity.findViewById<TextView>(R.id.tvBatsmanScorePlayerFours).text =
                                it.optString("4s")
                        activity.findViewById<TextView>(R.id.tvBatsmanScorePlayerSix).text =
                                it.optString("6s")
                        activity.findViewById<TextView>(R.id.tvBatsmanScorePlayerStrikeRate).text =
                                it.optString("strike_rate")
                    }
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
