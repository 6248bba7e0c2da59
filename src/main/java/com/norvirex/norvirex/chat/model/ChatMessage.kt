package com.norvirex.norvirex.chat.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/** One chat message, as the server lists it and as it goes over the conversation's MQTT topic. */
class ChatMessage : MultiItemEntity {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("from_id")
    var fromId: Int = 0
    @SerializedName("to_id")
    var toId: Int? = null
    @SerializedName("text")
    var text: String? = null
    @SerializedName("conversation_id")
    var conversationId: Long? = null
    @SerializedName("created_date")
    var createdDate: String? = null
    @SerializedName("deviceId")
    var deviceId: String? = null
    @SerializedName("ipAddress")
    var ipAddress: String? = null
    @SerializedName("topic")
    var topic: String? = null
    /** 1 once its sender deleted it. */
    @SerializedName("is_deleted")
    var isDeleted = 0

    /** MOBILE_NUMBER, EMAIL_ADDRESS or WEBSITE when the text holds one (set on this device). */
    @Transient
    var chatMessageType: String? = null
    /** CHAT_MY_MSG or CHAT_OTHER_MSG (set on this device). */
    @Transient
    var viewItemType = 0

    override fun getItemType() = viewItemType

    companion object {
        const val CHAT_MY_MSG = 1
        const val CHAT_OTHER_MSG = 2
    }
}
