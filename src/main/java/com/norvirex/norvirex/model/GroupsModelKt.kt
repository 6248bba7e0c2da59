/*
 * Parses a round's group from a JSON object and parcels itself as Gson JSON through
 * JsonParcelable.
 */
package com.norvirex.norvirex.model

import org.json.JSONObject

/** A group of a tournament's round, selectable. */
class GroupsModelKt(obj: JSONObject) : JsonParcelable() {
    /**
     * An empty or missing group_id becomes null, since optString returns an empty string in both
     * cases.
     */
    var groupId: String? = obj.optString("group_id").ifEmpty { null }
    var groupName: String? = obj.optString("group_name")
    var roundId: Int = obj.optInt("round_id")
    var roundName: String? = obj.optString("round_name")
    var isSelected: Boolean? = false
    /** The group's teams. */
    var teams: ArrayList<Team> = ArrayList((0 until (obj.optJSONArray("teams")?.length() ?: 0)).map { Team(obj.getJSONArray("teams").getJSONObject(it)) })

    companion object {
        @JvmField
        val CREATOR = Creator(GroupsModelKt::class.java)
    }
}
