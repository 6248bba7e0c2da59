package com.norvirex.norvirex.model

import android.content.ContentValues
import com.norvirex.norvirex.database.NorviRexContract.UserMaster
import org.json.JSONObject

/** A player (a row of the user master). */
class Player(obj: JSONObject) : JsonParcelable() {
    /** A new player, still to be filled in. */
    constructor() : this(JSONObject())

    /** A player as the server sends him back (isMaster: in the user master's columns, as the other constructor reads). */
    constructor(obj: JSONObject, isMaster: Boolean) : this(obj)

    @get:JvmName("pkPlayerId")
    var pkPlayerId: Int = obj.optInt(UserMaster.C_PK_USERID)
    var name: String = obj.optString(UserMaster.C_NAME)
    var mobile: String = obj.optString("mobile")
    var countryCode: String? = obj.optString("country_code").ifEmpty { null }
    @set:JvmName("photo")
    var photo: String? = obj.optString("profile_photo").ifEmpty { null }
    var playerSkill: String? = obj.optString("player_skill").ifEmpty { null }
    /** A tournament award's winner: the player's and team's names and the award. */
    var playerName: String? = obj.optString("player_name")
    var teamName: String? = obj.optString("team_name")
    var awardText: String? = obj.optString("award_text")

    fun getPkPlayerId() = pkPlayerId

    fun setPhoto(url: String?) {
        photo = url
    }

    val contentValue: ContentValues
        get() = ContentValues().apply {
            put(UserMaster.C_PK_USERID, pkPlayerId)
            put(UserMaster.C_NAME, name)
            put("profile_photo", photo)
        }

    companion object {
        @JvmField
        val CREATOR = Creator(Player::class.java)
    }

    // Used by the wagon wheel
    /** "RHB" or "LHB". */
    var battingHand: String? = obj.optString("batting_hand").ifEmpty { null }
}
