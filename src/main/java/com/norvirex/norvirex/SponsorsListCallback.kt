/*
 * Handles the sponsor-list response for one tournament: it stores the server time, merges the
 * returned sponsors with the list cached in preferences under a key ending in the tournament id,
 * saves the merged list and passes it to the player activity. tournamentId and activity must both
 * be set before the response arrives, since they build the preference keys and activity is
 * lateinit. An error response is logged and leaves the cache untouched.
 */
package com.norvirex.norvirex

import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException

class SponsorsListCallback:CallbackAdapter() {
    /**
     * Used as-is as the suffix of both preference keys; if never set, 0 is used.
     */
    var tournamentId:Int=0
    lateinit var activity:VideoYouTubePlayerActivity
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {

        if (err != null) {
            Logger.d("getSponsorsList err $err")
            return
        }

        try {
            val json = response!!.jsonObject

            // Holds the response sponsors in response order, and is filled only in the merge
            // branch.
            var newAdSponsors=JSONArray()
            if (json != null) {
                Logger.d("getSponsorsList $json")
                json.run {
                    // optLong gives 0 when serverdatetime is missing, and that 0 is stored like
                    // any other value.
                    val dateTime=optLong("serverdatetime")
                    Logger.d("datetime $dateTime")

                    PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).putLong("tournament_ad_date_time-"+tournamentId, dateTime)
                    val oldData= PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).getString("tournament_ad_data-"+tournamentId)
                    Logger.d("oldData $oldData")
                    val data=optJSONArray("ad_sponsors") ?: JSONArray()
                    // With no cached list, or an empty one, the response list replaces the cache
                    // outright. A non-empty cached string that is not a JSON array throws
                    // JSONException here, and all remaining updates are skipped.
                    if(Utils.isEmptyString(oldData) || JSONArray(oldData).length()==0){
                        PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).putString("tournament_ad_data-"+tournamentId, data.toString())
                        activity.setTournamentSponsors(data,tournamentId,true,0)
                    }else {
                        var finalarray = JSONArray()
                        if (data != null && data.length() > 0) {
                            val oldDataarray = JSONArray(oldData)
                            // Each response sponsor is appended whether or not its
                            // tournament_sponsor_id matches a cached one, so newAdSponsors holds
                            // every entry of data in the same order.
                            for (i in 0..(data.length() - 1)) {
                                val sponsor = data.getJSONObject(i)
                                var isAdded = false
                                for (j in 0..(oldDataarray.length() - 1)) {
                                    val oldsponser = oldDataarray.getJSONObject(j)
                                    if (oldsponser.optInt("tournament_sponsor_id") == sponsor.optInt("tournament_sponsor_id")) {
                                        newAdSponsors.put(sponsor)
                                        isAdded = true
                                        break
                                    }

                                }
                                if (!isAdded) {
                                    newAdSponsors.put(sponsor)

                                }
                            }

                            // new sponsors first, then stored ones that are not in the new list
                            for (i in 0..(newAdSponsors.length() - 1)) {
                                finalarray.put(newAdSponsors.getJSONObject(i))

                            }
                            // Ids are compared with optInt, so entries without
                            // tournament_sponsor_id count as id 0 and match each other.
                            for (i in 0..(oldDataarray.length() - 1)) {
                                val storedSponsor = oldDataarray.optJSONObject(i)
                                var isAdd = false
                                for (j in 0..(newAdSponsors.length() - 1)) {
                                    val newSponsor = newAdSponsors.optJSONObject(j)
                                    if (storedSponsor.optInt("tournament_sponsor_id") == newSponsor.optInt("tournament_sponsor_id")) {
                                        isAdd = true
                                        break
                                    }
                                }
                                if (!isAdd) {
                                    finalarray.put(storedSponsor)

                                }
                            }
                            // For example, cached ids [1,2,3] and response ids [3,4] are saved as
                            // [3,4,1,2], with entry 3 taken from the response.
                            PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).putString("tournament_ad_data-"+tournamentId, finalarray.toString())

                        } else {
                            // An empty or missing response list leaves the cached list unchanged,
                            // and it is written back as it was.
                            finalarray = JSONArray(oldData)
                            PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).putString("tournament_ad_data-"+tournamentId, finalarray.toString())

                        }
                        // The activity receives the merged list, not the raw response.
                        activity.setTournamentSponsors(finalarray,tournamentId,true,0)

                    }

                }

            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
