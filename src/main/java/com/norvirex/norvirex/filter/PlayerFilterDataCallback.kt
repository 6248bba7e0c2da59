/*
 * Turns the server's filter-options response into the selectable lists held by
 * FilterPlayerTeamActivity, or shows an error bar when the call fails. The callback receives the
 * activity and a progress dialog. Its one override hides the dialog, empties the activity's lists,
 * then fills each list from one array of the response's JSON object. An entry is marked checked
 * when its id appears in the matching comma-separated string of the activity's filterValue. Most
 * lists are then replaced by what getFinalSortedData returns, and initTabs is called last. The
 * lists, filterValue, associationYearId and filterCount all live on the activity and are changed
 * in place here.
 */
package com.norvirex.norvirex.filter

import android.app.Dialog
import com.norvirex.android.util.Utils
import com.norvirex.android.util.showBottomErrorBar
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.FilterModel
import com.orhanobut.logger.Logger
import org.json.JSONException

/**
 * Keeps only the dialog and activity passed to the constructor, and returns nothing. Every parsed
 * value is written into filterActivity's fields.
 */
class PlayerFilterDataCallback(
    val progressDialog: Dialog, val filterActivity: FilterPlayerTeamActivity
) : CallbackAdapter() {
    /**
     * Receives either an error or a response. The dialog is hidden before branching, so it closes
     * on both paths. When err is null, response is forced with !!. If both arguments are null, a
     * NullPointerException leaves this method without reaching the catch, which handles only
     * JSONException.
     */
    override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
        Utils.hideProgress(progressDialog)
        if (err != null) {
            Logger.d("err $err")
            // On this path no list is cleared, so entries from an earlier successful response stay
            // on the activity.
            showBottomErrorBar(filterActivity, err.message)
        } else {
            try {
                val jsonObject = response!!.jsonObject
                Logger.d("onApiResponse: $jsonObject")
                // These lists are emptied before they are filled, so a second response replaces
                // their entries instead of adding to them. Those cleared with !! must be non-null
                // here, or the !! throws.
                filterActivity.tournaments!!.clear()
                filterActivity.yearsList!!.clear()
                filterActivity.teams!!.clear()
                filterActivity.matchInningsList!!.clear()
                filterActivity.oversList!!.clear()
                filterActivity.ballTypesList!!.clear()
                filterActivity.tournamentCategories!!.clear()
                filterActivity.associations!!.clear()
                filterActivity.grounds!!.clear()
                filterActivity.opponentTeams!!.clear()
                filterActivity.others!!.clear()
                filterActivity.pitchTypes!!.clear()
                // matchCategories is the only list cleared with ?.. A null list is skipped here
                // instead of throwing.
                filterActivity.matchCategories?.clear()

                // The clearing above runs even when jsonObject is null. In that case this block is
                // skipped, every list stays empty, and initTabs still runs below.
                jsonObject?.let {
                    // Each section is optional. optJSONArray returns null for a missing or
                    // non-array key, and that list then stays empty after the clearing above.
                    val jsonArrayTournament = it.optJSONArray("tournaments")
                    if (jsonArrayTournament != null) {
                        for (i in 0 until jsonArrayTournament.length()) {
                            // getJSONObject throws JSONException when entry i is not an object.
                            // The catch below then stops parsing partway, leaving this list partly
                            // filled, later lists empty, and initTabs not called.
                            val associationId =
                                jsonArrayTournament.getJSONObject(i).optString("association_id")
                            val associationYearId =
                                jsonArrayTournament.getJSONObject(i).optString("association_year_id")
                            val tournamentData = FilterModel()
                            tournamentData.id = jsonArrayTournament.optJSONObject(i)
                                .optString("tournament_id")
                            tournamentData.name = jsonArrayTournament.optJSONObject(i)
                                .optString("tournament_name")
                            // Ids are matched as exact strings after splitting on commas. With
                            // tournamentIds "5,12", ids "5" and "12" are checked but "1" is not,
                            // because contains compares whole elements. A stored "5, 12" would
                            // leave "12" unchecked because of the leading space.
                            if (!Utils.isEmptyString(filterActivity.filterValue?.tournamentIds)) {
                                val splitValue =
                                    filterActivity.filterValue?.tournamentIds?.split(",")
                                if (splitValue!!.contains(tournamentData.id)) {
                                    tournamentData.check = true
                                }
                            }

                            // Pre-select tournaments that belong to the selected association and year
                            if (filterActivity.associationYearId != null || filterActivity.filterValue?.associationIds != null) {
                                if (associationId != null || associationYearId != null) {
                                    // Both comparisons must match, ignoring case. associationId is
                                    // compared with the whole associationIds string. With
                                    // associationIds "4", a tournament of association "4" matches;
                                    // with "4,7", none does. When the activity's associationYearId
                                    // is null, the second equals is false and nothing is
                                    // pre-selected.
                                    if (associationId.equals(
                                            filterActivity.filterValue?.associationIds,
                                            ignoreCase = true
                                        ) && associationYearId.equals(
                                            filterActivity.associationYearId,
                                            ignoreCase = true
                                        )
                                    ) {
                                        // Each id newly added to tournamentIds raises filterCount
                                        // by one. Example: tournamentIds starts empty and
                                        // tournaments "3" then "9" match. The first sets the value
                                        // to "3", the second appends to give "3,9", and
                                        // filterCount grows by 2. A later response that matches
                                        // "3" again adds nothing, because of the contains check
                                        // below.
                                        if (Utils.isEmptyString(filterActivity.filterValue?.tournamentIds)) {
                                            filterActivity.filterCount++
                                            filterActivity.filterValue?.tournamentIds =
                                                tournamentData.id
                                        } else {
                                            // An id is appended only when it is absent from the
                                            // split list, so this code never adds the same id
                                            // twice. The old string and the new id are joined with
                                            // a comma.
                                            if (filterActivity.filterValue?.tournamentIds?.split(",")?.contains(
                                                    tournamentData.id!!
                                                ) == false
                                            ) {
                                                filterActivity.filterCount++
                                                filterActivity.filterValue?.tournamentIds =
                                                    filterActivity.filterValue?.tournamentIds.toString() + "," + tournamentData.id
                                            }
                                        }
                                        // Set on every match, whether the id was just appended or
                                        // was already stored.
                                        tournamentData.check = true
                                    }
                                }
                            }

                            // Tournaments have no "-1" check, so every entry is added.
                            filterActivity.tournaments!!.add(tournamentData)
                        }

                        // The field now holds the list that getFinalSortedData returns. That list
                        // is the one the clear() at the top empties on the next response.
                        filterActivity.tournaments =
                            filterActivity.getFinalSortedData(filterActivity.tournaments!!)
                    }

                    val jsonArrayTeam = it.optJSONArray("teams")
                    if (jsonArrayTeam != null) {
                        for (i in 0 until jsonArrayTeam.length()) {
                            val teamData = FilterModel()
                            // Teams use optJSONObject, so a non-object entry yields null here. The
                            // following optString call then throws NullPointerException, which the
                            // JSONException catch does not handle.
                            teamData.id = jsonArrayTeam.optJSONObject(i).optString("team_id")
                            teamData.name = jsonArrayTeam.optJSONObject(i).optString("team_name")
                            if (!Utils.isEmptyString(filterActivity.filterValue?.teamIds)) {
                                val splitValue = filterActivity.filterValue?.teamIds?.split(",")
                                if (splitValue!!.contains(teamData.id)) {
                                    teamData.check = true
                                }
                            }
                            // Teams have no "-1" check, so every entry is added.
                            filterActivity.teams!!.add(teamData)
                        }
                        filterActivity.teams =
                            filterActivity.getFinalSortedData(filterActivity.teams!!)
                    }

                    //overs
                    val jsonArrayOvers = it.optJSONArray("overs")
                    // Unlike most sections, oversList is not passed through getFinalSortedData. It
                    // keeps the order of the response array.
                    if (jsonArrayOvers != null) {
                        for (i in 0 until jsonArrayOvers.length()) {
                            val tournamentData = FilterModel()
                            // Overs arrive as plain array values, so one string serves as both id
                            // and display name. optString turns a numeric element into its string
                            // form.
                            tournamentData.id = jsonArrayOvers.optString(i)
                            tournamentData.name = jsonArrayOvers.optString(i)
                            if (!Utils.isEmptyString(filterActivity.filterValue?.overs)) {
                                val splitValue = filterActivity.filterValue?.overs?.split(",")
                                if (splitValue!!.contains(tournamentData.id)) {
                                    tournamentData.check = true
                                }
                            }
                            // The checked flag is computed before this filter. An entry with id
                            // "-1" is dropped, so a "-1" in filterValue.overs never shows up as a
                            // checked item.
                            if (!tournamentData.id.equals("-1", ignoreCase = true)) {
                                filterActivity.oversList!!.add(tournamentData)
                            }
                        }
                    }

                    //years
                    val jsonArrayYears = it.optJSONArray("years")
                    if (jsonArrayYears != null) {
                        for (i in 0 until jsonArrayYears.length()) {
                            val yearsData = FilterModel()
                            // Years follow the overs pattern: plain values with "-1" dropped.
                            // Unlike overs, the resulting list is then passed to
                            // getFinalSortedData.
                            yearsData.id = jsonArrayYears.optString(i)
                            yearsData.name = jsonArrayYears.optString(i)
                            if (!Utils.isEmptyString(filterActivity.filterValue?.years)) {
                                val splitValue = filterActivity.filterValue?.years?.split(",")
                                if (splitValue!!.contains(yearsData.id)) {
                                    yearsData.check = true
                                }
                            }
                            if (!yearsData.id.equals("-1", ignoreCase = true)) {
                                filterActivity.yearsList!!.add(yearsData)
                            }
                        }
                        filterActivity.yearsList =
                            filterActivity.getFinalSortedData(filterActivity.yearsList!!)
                    }

                    //match type
                    val jsonArrayMatchType = it.optJSONArray("match_type")
                    // Match types fill matchInningsList and are checked against
                    // filterValue.matchFormats. Like overs, this list is not sorted afterwards and
                    // keeps the response order.
                    if (jsonArrayMatchType != null) {
                        for (i in 0 until jsonArrayMatchType.length()) {
                            val matchTypeData = FilterModel()
                            // Each entry is an object. "id" drives the checked state, while "text"
                            // becomes the shown name.
                            matchTypeData.id = jsonArrayMatchType.optJSONObject(i).optString("id")
                            matchTypeData.name =
                                jsonArrayMatchType.optJSONObject(i).optString("text")
                            if (!Utils.isEmptyString(filterActivity.filterValue?.matchFormats)) {
                                val splitValue =
                                    filterActivity.filterValue?.matchFormats?.split(",")
                                if (splitValue!!.contains(matchTypeData.id)) {
                                    matchTypeData.check = true
                                }
                            }
                            if (!matchTypeData.id.equals("-1", ignoreCase = true)) {
                                filterActivity.matchInningsList!!.add(matchTypeData)
                            }
                        }
                    }

                    //"ball_type"
                    val jsonArrayBallType = it.optJSONArray("ball_type")
                    if (jsonArrayBallType != null) {
                        for (i in 0 until jsonArrayBallType.length()) {
                            // Ball types are plain values and are all kept, "-1" included, since
                            // this section has no "-1" check.
                            val ballTypesData = FilterModel()
                            ballTypesData.id = jsonArrayBallType.optString(i)
                            ballTypesData.name = jsonArrayBallType.optString(i)
                            if (!Utils.isEmptyString(filterActivity.filterValue?.ballTypes)) {
                                val splitValue = filterActivity.filterValue?.ballTypes?.split(",")
                                if (splitValue!!.contains(ballTypesData.id)) {
                                    ballTypesData.check = true
                                }
                            }

                            filterActivity.ballTypesList!!.add(ballTypesData)
                        }
                        filterActivity.ballTypesList =
                            filterActivity.getFinalSortedData(filterActivity.ballTypesList!!)
                    }

                    //"tournament_category"
                    val jsonArrayTournamentCategories =
                        it.optJSONArray("tournament_category")
                    if (jsonArrayTournamentCategories != null) {
                        for (i in 0 until jsonArrayTournamentCategories.length()) {
                            val tournamentCategoryData = FilterModel()
                            tournamentCategoryData.id = jsonArrayTournamentCategories.optString(i)
                            tournamentCategoryData.name = jsonArrayTournamentCategories.optString(i)
                            if (!Utils.isEmptyString(filterActivity.filterValue?.tournamentCategories)) {
                                val splitValue =
                                    filterActivity.filterValue?.tournamentCategories?.split(",")
                                if (splitValue!!.contains(tournamentCategoryData.id)) {
                                    tournamentCategoryData.check = true
                                }
                            }

                            if (!tournamentCategoryData.id.equals("-1", ignoreCase = true)) {
                                // tournamentCategories was cleared with !! at the top, so it is
                                // non-null by this point and the ?. add runs.
                                filterActivity.tournamentCategories?.add(tournamentCategoryData)
                            }
                        }
                        filterActivity.tournamentCategories = filterActivity.getFinalSortedData(
                            filterActivity.tournamentCategories!!
                        )
                    }

                    //"associations"
                    val jsonArrayAssociations = it.optJSONArray("associations")
                    if (jsonArrayAssociations != null) {
                        for (i in 0 until jsonArrayAssociations.length()) {
                            val associationsData = FilterModel()
                            // These association ids are checked against the same associationIds
                            // string that the tournament pre-selection compares as a whole. When a
                            // single id is stored, it both checks its association here and
                            // pre-selects that association's tournaments above.
                            associationsData.id =
                                jsonArrayAssociations.optJSONObject(i).optString("association_id")
                            associationsData.name =
                                jsonArrayAssociations.optJSONObject(i).optString("association_name")
                            if (!Utils.isEmptyString(filterActivity.filterValue?.associationIds)) {
                                val splitValue =
                                    filterActivity.filterValue?.associationIds?.split(",")
                                if (splitValue!!.contains(associationsData.id)) {
                                    associationsData.check = true
                                }
                            }
                            if (!associationsData.id.equals("-1", ignoreCase = true)) {
                                filterActivity.associations!!.add(associationsData)
                            }
                        }
                        filterActivity.associations =
                            filterActivity.getFinalSortedData(filterActivity.associations!!)
                    }


                    //"match_category"
                    val jsonArrayMatchCategories = it.optJSONArray("match_category")
                    if (jsonArrayMatchCategories != null) {
                        for (i in 0 until jsonArrayMatchCategories.length()) {
                            val matchCategoryData = FilterModel()
                            matchCategoryData.id =
                                jsonArrayMatchCategories.optJSONObject(i).optString("match_category_id")
                            matchCategoryData.name =
                                jsonArrayMatchCategories.optJSONObject(i)
                                    .optString("match_category_name")
                            if (!Utils.isEmptyString(filterActivity.filterValue?.matchCategories)) {
                                val splitValue =
                                    filterActivity.filterValue?.matchCategories?.split(",")
                                if (splitValue!!.contains(matchCategoryData.id)) {
                                    matchCategoryData.check = true
                                }
                            }
                            if (!matchCategoryData.id.equals("-1", ignoreCase = true)) {
                                filterActivity.matchCategories?.add(matchCategoryData)
                            }
                        }
                        filterActivity.matchCategories = filterActivity.getFinalSortedData(
                            filterActivity.matchCategories!!
                        )
                    }

                    //"grounds"
                    val jsonArrayGrounds = it.optJSONArray("grounds")
                    if (jsonArrayGrounds != null) {
                        for (i in 0 until jsonArrayGrounds.length()) {
                            val groundsData = FilterModel()
                            // Grounds follow the tournament layout: object entries with id and
                            // name keys, but with "-1" ids dropped.
                            groundsData.id =
                                jsonArrayGrounds.optJSONObject(i).optString("ground_id")
                            groundsData.name =
                                jsonArrayGrounds.optJSONObject(i).optString("ground_name")
                            if (!Utils.isEmptyString(filterActivity.filterValue?.groundIds)) {
                                val splitValue =
                                    filterActivity.filterValue?.groundIds?.split(",")
                                if (splitValue!!.contains(groundsData.id)) {
                                    groundsData.check = true
                                }
                            }
                            if (!groundsData.id.equals("-1", ignoreCase = true)) {
                                filterActivity.grounds!!.add(groundsData)
                            }
                        }
                        filterActivity.grounds = filterActivity.getFinalSortedData(
                            filterActivity.grounds!!
                        )
                    }

                    //            "opponent_teams"
                    val jsonArrayOpponentTeams = it.optJSONArray("opponent_teams")
                    if (jsonArrayOpponentTeams != null) {
                        for (i in 0 until jsonArrayOpponentTeams.length()) {
                            val opponentTeamsData = FilterModel()
                            // Opponent teams read the same "team_id" and "team_name" keys as
                            // teams, but from their own array. They are checked against
                            // opponentTeamIds, so one team can be checked in one list and not the
                            // other.
                            opponentTeamsData.id =
                                jsonArrayOpponentTeams.optJSONObject(i).optString("team_id")
                            opponentTeamsData.name =
                                jsonArrayOpponentTeams.optJSONObject(i).optString("team_name")
                            if (!Utils.isEmptyString(filterActivity.filterValue?.opponentTeamIds)) {
                                val splitValue =
                                    filterActivity.filterValue?.opponentTeamIds?.split(",")
                                if (splitValue!!.contains(opponentTeamsData.id)) {
                                    opponentTeamsData.check = true
                                }
                            }
                            if (!opponentTeamsData.id.equals("-1", ignoreCase = true)) {
                                filterActivity.opponentTeams!!.add(opponentTeamsData)
                            }
                        }
                        filterActivity.opponentTeams =
                            filterActivity.getFinalSortedData(filterActivity.opponentTeams!!)
                    }

                    //"others"
                    val jsonArrayOthers = it.optJSONArray("others")
                    if (jsonArrayOthers != null) {
                        for (i in 0 until jsonArrayOthers.length()) {
                            val othersData = FilterModel()
                            // Like match types, these entries are objects with "id" and "text".
                            // They are checked against filterValue.otherIds and dropped when their
                            // id is "-1".
                            othersData.id = jsonArrayOthers.optJSONObject(i).optString("id")
                            othersData.name = jsonArrayOthers.optJSONObject(i).optString("text")
                            if (!Utils.isEmptyString(filterActivity.filterValue?.otherIds)) {
                                val splitValue =
                                    filterActivity.filterValue?.otherIds?.split(",")
                                if (splitValue!!.contains(othersData.id)) {
                                    othersData.check = true
                                }
                            }
                            if (!othersData.id.equals("-1", ignoreCase = true)) {
                                filterActivity.others!!.add(othersData)
                            }
                        }
                        filterActivity.others = filterActivity.getFinalSortedData(
                            filterActivity.others!!
                        )
                    }

                    //pitch type
                    val jsonArrayPitchType = it.optJSONArray("pitch_type")
                    if (jsonArrayPitchType != null) {
                        for (i in 0 until jsonArrayPitchType.length()) {
                            val pitchTypesData = FilterModel()
                            // Pitch types are plain values, kept in full with "-1" included, then
                            // passed through getFinalSortedData.
                            pitchTypesData.id = jsonArrayPitchType.optString(i)
                            pitchTypesData.name = jsonArrayPitchType.optString(i)
                            if (!Utils.isEmptyString(filterActivity.filterValue?.pitchTypeIds)) {
                                val splitValue =
                                    filterActivity.filterValue?.pitchTypeIds?.split(",")
                                if (splitValue!!.contains(pitchTypesData.id)) {
                                    pitchTypesData.check = true
                                }
                            }

                            filterActivity.pitchTypes!!.add(pitchTypesData)
                        }
                        filterActivity.pitchTypes =
                            filterActivity.getFinalSortedData(filterActivity.pitchTypes!!)
                    }

                }
                // Runs once every section has been parsed, and also when jsonObject was null. A
                // JSONException thrown above skips this call, leaving the lists only as far as
                // they had been filled.
                filterActivity.initTabs()
            } catch (e: JSONException) {
                // The exception is only printed. The dialog is already hidden and no error bar is
                // shown, so the user gets no message on this path.
                e.printStackTrace()
            }
        }
    }
}
