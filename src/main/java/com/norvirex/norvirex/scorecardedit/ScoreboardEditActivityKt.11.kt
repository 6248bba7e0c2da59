package com.norvirex.norvirex.scorecardedit

import android.view.View
import com.norvirex.android.util.Utils
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.InsightsFilter
import com.norvirex.norvirex.OnMatchOverClickListner
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.database.NorviRexContract
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ScoreboardEditActivityKt : BaseActivity(), View.OnClickListener, OnMatchOverClickListner, InsightsFilter {

    val editState = 0
    var matchId = 0
    /**
     * Sent as the "change" entry of the sync payload, so fill it before calling
     * syncScoreAfterEdit.
     */
    var changeData = JSONArray()

    // Packages the locally stored match tables together with the edit changes and sends them to the server
    fun syncScoreAfterEdit() {
        // The dialog is shown before any work starts and is handed to SyncScoreRequest together
        // with this activity.
        val dialog = Utils.showProgress(this@ScoreboardEditActivityKt, true)
        val syncData = JSONObject()
        try {
            syncData.put("match_id", matchId)
            syncData.put("change", changeData)
            var response = NorviRex.getApp().database.getSyncDataOfMatch(matchId)
            syncData.put(NorviRexContract.MatchMaster.TABLE, response)

            response = NorviRex.getApp().database.getSyncDataOfMatchDetail(matchId)
            syncData.put(NorviRexContract.MatchScore.TABLE, response)

            // The trailing 0 is passed to every per-row table query from here on, while the match
            // and match detail lookups take only the match id.
            var arr = NorviRex.getApp().database.getSyncDataOfMatchPlayerBat(matchId, 0)
            syncData.put(NorviRexContract.MatchPlayerBat.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfMatchPlayerBowl(matchId, 0)
            syncData.put(NorviRexContract.MatchPlayerBowl.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfBallStatistics(matchId, 0)
            syncData.put(NorviRexContract.BallByBallStatistic.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfBattingDuration(matchId, 0)
            syncData.put(NorviRexContract.BattingDurations.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfFallOfWicket(matchId, 0)
            syncData.put(NorviRexContract.FallOfWicket.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfPartnership(matchId, 0)
            syncData.put(NorviRexContract.Partnership.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfMatchNotes(matchId, 0)
            syncData.put(NorviRexContract.MatchNote.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfOverSummary(matchId, 0)
            syncData.put(NorviRexContract.MatchOverSummary.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfPlayingSquad(matchId, 0)
            syncData.put(NorviRexContract.MatchPlayingSquad.TABLE, arr)

            arr = NorviRex.getApp().database.getSyncDataOfBallByBallExtendedCommentary(matchId)
            syncData.put(NorviRexContract.BallByBallExtendedCommentary.TABLE, arr)
            Logger.d(syncData.toString())

        } catch (jsone: JSONException) {
            jsone.printStackTrace()
        }

        // The API call takes a Gson JsonObject, so the org.json payload is re-parsed from its
        // string form.
        val jsonObjects = gson.fromJson(syncData.toString(),JsonObject::class.java)

        ApiCallManager.enqueue("syc_scoring_data",
                NorviRex.apiClient.syncScoringAfterEdit(Utils.udid(this@ScoreboardEditActivityKt), NorviRex.getApp().accessToken, jsonObjects),
                SyncScoreRequest(dialog, this))
    }
}
