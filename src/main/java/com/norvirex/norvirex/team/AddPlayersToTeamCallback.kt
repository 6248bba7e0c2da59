/*
 * Handles the bulk-add response for AddPlayerInTeamBulkActivityKt: it dismisses the progress
 * dialog, shows API errors, and otherwise records the returned added players on the activity. If
 * the server reports any not-added or inactive players, the user stays on the screen: rows that
 * were added or were already on the team are deleted, and remaining rows whose mobile matches a
 * rejected entry are flagged. Otherwise it returns the added players to the caller and finishes.
 * Rows are matched to response entries only by mobile.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.android.util.showBottomSuccessBar
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Player
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_add_one_or_more_new_team.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Callback for adding players to team from [AddPlayerInTeamBulkActivityKt].
 *
 * Response data: { "added_players": [...], "not_added_players": [...], "in_active_players": [...],
 * "already_added_players": [...], "message": "..." }.
 */
class AddPlayersToTeamCallback(
    private val dialog: Dialog,
    private val activity: AddPlayerInTeamBulkActivityKt
) : CallbackAdapter() {

    /**
     * The dialog is hidden first so it closes on error, on success and on a parse failure alike.
     */
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(dialog)

        if (err != null) {
            Logger.d("err $err")
            activity.showBottomErrorBar(err.message)
            return
        }

        // Converted through its string form into org.json so the opt accessors can be used. They
        // return null for absent arrays, and the checks below treat null as empty.
        val jsonObject = response!!.data as JsonObject
        Logger.d("JSON $jsonObject")

        try {
            val data = JSONObject(jsonObject.toString())
            val addedPlayers = data.optJSONArray("added_players")
            val notAddedPlayers = data.optJSONArray("not_added_players")
            val inActivePlayer = data.optJSONArray("in_active_players")
            val alreadyAddedPlayers = data.optJSONArray("already_added_players")

            // Appends across submissions, so players added by an earlier partial request stay in
            // the list that is returned later.
            if (addedPlayers != null && addedPlayers.length() > 0) {
                for (localIndex in 0 until addedPlayers.length()) {
                    val player = Player(addedPlayers.optJSONObject(localIndex))
                    activity.addedPlayerList.add(player)
                }
            }

            if ((activity.adapter?.data != null && notAddedPlayers != null && notAddedPlayers.length() > 0)
                || (inActivePlayer != null && inActivePlayer.length() > 0)
            ) {
                // Walks from the end so that removing row i never shifts rows still to be visited.
                // Example: rows [A 111, B 222, blank] with added [111] and not_added [222]. At i=2
                // the blank row is skipped, at i=1 nothing matches, and at i=0 A is removed,
                // leaving [B, blank].
                for (i in activity.adapter?.data!!.size - 1 downTo 0) {
                    val playerMobile = activity.adapter?.data!![i].mobile
                    val playerName = activity.adapter?.data!![i].name

                    if ((playerMobile.isNullOrEmpty()) && playerName.isNullOrEmpty()) {
                        continue
                    }

                    println("i value-----" + i + "   SIZE...  " + activity.adapter?.data!!.size)

                    // Guards the already-added check so a row removed above is not matched again
                    // at index i, which by then points at a different row.
                    var rowRemoved = false

                    if (addedPlayers != null && addedPlayers.length() > 0) {
                        // Remove added players from adapter list
                        for (localIndex in 0 until addedPlayers.length()) {
                            val player = Player(addedPlayers.optJSONObject(localIndex))
                            if (activity.adapter?.data!![i].mobile == player.mobile) {
                                activity.adapter?.data!!.removeAt(i)
                                activity.adapter?.notifyItemRemoved(i)
                                rowRemoved = true
                                break
                            }
                        }

                        // Runs for every filled row visited while added_players is non-empty. It
                        // also marks the activity so that back navigation returns RESULT_OK.
                        activity.showBottomSuccessBar(data.optString("message"))
                        activity.playersAdded = true
                    }

                    if (!rowRemoved && alreadyAddedPlayers != null && alreadyAddedPlayers.length() > 0) {
                        // Remove already added players from adapter list
                        for (localIndex in 0 until alreadyAddedPlayers.length()) {
                            val player = Player(alreadyAddedPlayers.optJSONObject(localIndex))
                            if (activity.adapter?.data!![i].mobile == player.mobile) {
                                activity.adapter?.data!!.removeAt(i)
                                activity.adapter?.notifyItemRemoved(i)
                                break
                            }
                        }
                    }
                }

                // A second pass over the rows left after removal, so its indices match the current
                // list. Continuing the example, B is now at index 0, matches not_added and gets
                // the phone error.
                for (i in activity.adapter?.data!!.size - 1 downTo 0) {
                    val playerMobile = activity.adapter?.data!![i].mobile
                    val playerName = activity.adapter?.data!![i].name

                    if ((playerMobile.isNullOrEmpty()) && playerName.isNullOrEmpty()) {
                        continue
                    }

                    // Show errors for players that could not be added
                    if (notAddedPlayers != null && notAddedPlayers.length() > 0) {
                        for (localIndex in 0 until notAddedPlayers.length()) {
                            val player = Player(notAddedPlayers.optJSONObject(localIndex))
                            if (activity.adapter?.data!![i].mobile == player.mobile) {
                                activity.recyclerView.layoutManager?.scrollToPosition(i)
                                // Posted after scrolling so the row view is bound when the error
                                // is set.
                                activity.recyclerView.post { showPhoneError(activity, i) }
                            }
                        }
                    }

                    if (inActivePlayer != null && inActivePlayer.length() > 0) {
                        for (localIndex in 0 until inActivePlayer.length()) {
                            val player = Player(inActivePlayer.optJSONObject(localIndex))
                            if (activity.adapter?.data!![i].mobile == player.mobile) {
                                activity.recyclerView.layoutManager?.scrollToPosition(i)
                                activity.recyclerView.post { showNameError(activity, i) }
                            }
                        }
                    }
                }
            } else {
                // Return added players to the calling screen
                val intent = Intent()
                // Sends the same extras as onBackPressed, but with the server's message.
                intent.putExtra("extra_added_players", activity.addedPlayerList)
                intent.putExtra("is_from_contact", true)
                intent.putExtra("extra_message", data.optString("message"))
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        } catch (e: JSONException) {
            // A malformed payload is only logged; the dialog is already closed and the screen
            // stays open.
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Looks up the row's input layout through the adapter. If the row is not bound, the lookup
         * gives null and no error is shown.
         */
        private fun showPhoneError(activity: AddPlayerInTeamBulkActivityKt, index: Int) {
            val ilPhoneNumber = activity.adapter?.getViewByPosition(
                activity.recyclerView, index, com.norvirex.stpl.R.id.ilPhoneNumber
            ) as TextInputLayout?
            ilPhoneNumber?.error = activity.getString(R.string.error_please_enter_valid__phone_number)
        }

        /**
         * Marks the name input of an inactive player with the unverified text, using the same
         * null-tolerant lookup as showPhoneError.
         */
        private fun showNameError(activity: AddPlayerInTeamBulkActivityKt, index: Int) {
            val ilName = activity.adapter?.getViewByPosition(
                activity.recyclerView, index, com.norvirex.stpl.R.id.ilName
            ) as TextInputLayout?
            ilName?.error = activity.getString(R.string.unverified)
        }
    }
}
