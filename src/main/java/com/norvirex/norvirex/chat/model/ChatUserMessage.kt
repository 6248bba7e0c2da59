/*
 * Gson fills these fields from the server's snake_case keys. The integer flags default to 0 until
 * they are set. CREATOR lets Android rebuild the object from a Parcel.
 */
package com.norvirex.norvirex.chat.model

import com.google.gson.annotations.SerializedName
import com.norvirex.norvirex.model.JsonParcelable

/** The other player of a chat, with the conversation's accept and block states (1 = yes). */
class ChatUserMessage : JsonParcelable() {
    @SerializedName("player_id")
    var playerId: Int? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("profile_photo")
    var profilePhoto: String? = null
    @SerializedName("is_verified")
    var isVerified = 0
    @SerializedName("is_accept")
    var isAccept = 0
    @SerializedName("is_accept_by_opponent")
    var isAcceptByOpponent = 0
    @SerializedName("is_block")
    var isBlock = 0
    @SerializedName("is_block_by_opponent")
    var isBlockByOpponent = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR = Creator(ChatUserMessage::class.java)
    }
}
