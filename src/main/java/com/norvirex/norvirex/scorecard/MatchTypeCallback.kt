/*
 * Sends the user to a screen chosen by the match "type" in the server's reply. Values 1, 2 and 3
 * each have a branch. Within each branch, fromFeed selects either an insights screen or the
 * scoreboard and match-info flow. keepCurrentActivity decides whether the calling match activity
 * stays on the stack. Any other type, a missing type or an error reply opens nothing; errors are
 * only logged.
 */
package com.norvirex.norvirex.scorecard

import android.content.Intent

import com.norvirex.android.util.Utils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.insights.LiveMatchInsightsActivityKt
import com.norvirex.norvirex.insights.PastMatchInsightActivityKT
import com.norvirex.norvirex.insights.UpcomingMatchInsightsActivityKt
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

/**
 * matchId is forwarded to every screen opened. The insights and scoreboard screens get it under
 * "match_id", and the match info screen gets it under "matchId".
 */
class MatchTypeCallback(
        private val fromFeed: Boolean,
        private val matchActivity : UpcomingMatchInfoActivityKt,
        private val matchId: Int,
        private val keepCurrentActivity: Boolean) : CallbackAdapter() {

    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        if (err == null) {
            Logger.d("$response")
            // The cast needs data to be a Gson JsonObject. Its text is then reparsed as an
            // org.json object so getInt can read the type.
            val jsonStr = response!!.data as JsonObject
            Logger.d("JSON match Type$jsonStr")
            try {
                val jsonObject = JSONObject(jsonStr.toString())
                // getInt throws JSONException when "type" is missing or not numeric; the catch
                // below prints it and no screen opens.
                val matchType = jsonObject.getInt("type")
                NorviRex.getApp().currentUser
                when (matchType) {
                    1 -> {

                        // From the feed, the insights screen opens on top and the current activity
                        // is never finished, regardless of keepCurrentActivity.
                        if (fromFeed) {
                            val intent = Intent(matchActivity, LiveMatchInsightsActivityKt::class.java)
                            intent.putExtra("match_id", matchId)
                            intent.putExtra("pro_from_tag", "Feed")
                            matchActivity.startActivity(intent)
                            Utils.activityChangeAnimationSlide(matchActivity, true)
                        } else {

                            // Type 1 opens the scoreboard with showHeroes false. The type 3 branch
                            // below is identical except that showHeroes is true.
                            val intent = Intent(matchActivity, ScoreBoardActivity::class.java)
                            intent.putExtra("showHeroes", false)
                            intent.putExtra("fromMatch", true)
                            intent.putExtra("match_id", matchId)
                            intent.putExtra("extra_from_notification", true)
                            matchActivity.startActivity(intent)
                            Utils.activityChangeAnimationSlide(matchActivity, true)
                            // Finishing after startActivity makes the scoreboard replace the match
                            // screen instead of stacking above it.
                            if (!keepCurrentActivity)
                                matchActivity.finish()
                        }
                    }
                    2 -> {
                        if (fromFeed) {
                            val intent = Intent(matchActivity, UpcomingMatchInsightsActivityKt::class.java)
                            intent.putExtra("match_id", matchId)
                            intent.putExtra("pro_from_tag", "Feed")
                            matchActivity.startActivity(intent)
                            Utils.activityChangeAnimationSlide(matchActivity, true)
                        } else {
                            // For type 2 outside the feed, the target is the match info screen
                            // itself. With keepCurrentActivity a new instance is stacked on top.
                            // Otherwise the existing activity reloads in place through
                            // fetchMatchInfo.
                            if (keepCurrentActivity) {
                                val intent = Intent(matchActivity, UpcomingMatchInfoActivityKt::class.java)
                                intent.putExtra("matchId", matchId)
                                // These extras use the keys "matchId" and "from_notification",
                                // unlike the "match_id" and "extra_from_notification" used by the
                                // scoreboard branches.
                                intent.putExtra("from_notification", false)
                                matchActivity.startActivity(intent)
                                Utils.activityChangeAnimationSlide(matchActivity, true)
                            } else
                                matchActivity.fetchMatchInfo()
                        }
                    }
                    3 -> {
                        if (fromFeed) {
                            val intent = Intent(matchActivity, PastMatchInsightActivityKT::class.java)
                            intent.putExtra("match_id", matchId)
                            intent.putExtra("pro_from_tag", "Feed")
                            matchActivity.startActivity(intent)
                            Utils.activityChangeAnimationSlide(matchActivity, true)
                        } else {
                            val intent = Intent(matchActivity, ScoreBoardActivity::class.java)
                            intent.putExtra("showHeroes", true)
                            intent.putExtra("fromMatch", true)
                            intent.putExtra("match_id", matchId)
                            intent.putExtra("extra_from_notification", true)
                            matchActivity.startActivity(intent)
                            Utils.activityChangeAnimationSlide(matchActivity, true)
                            if (!keepCurrentActivity)
                                matchActivity.finish()
                        }
                    }
                }
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

        } else {
            Logger.d("err $err")
        }
    }
}
