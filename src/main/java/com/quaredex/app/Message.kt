package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One chat message of an adoption request; ids ascend in sending order. */
@Serializable
data class Message(
    val id: Long = 0,
    @SerialName("request_id") val requestId: String = "",
    @SerialName("sender_id") val senderId: String = "",
    val body: String = "",
    @SerialName("created_at") val createdAt: String = "",
)
