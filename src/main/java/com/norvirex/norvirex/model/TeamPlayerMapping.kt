package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract

/** A player of a team, as the team's row of the player in the local database. */
class TeamPlayerMapping(val teamId: Int, val playerId: Int, val isMyUser: Int, val playerSkill: String?) {
    val contentValue: ContentValues
        get() = ContentValues().apply {
            put(NorviRexContract.C_FK_TEAMID, teamId)
            put(NorviRexContract.C_FK_PLAYERID, playerId)
            put("is_my_user", isMyUser)
            put("player_skill", playerSkill)
        }
}
