package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageInsert(
    @SerialName("request_id") val requestId: String,
    @SerialName("sender_id") val senderId: String,
    val body: String,
)
