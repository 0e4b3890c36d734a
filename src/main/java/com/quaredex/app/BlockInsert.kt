package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BlockInsert(
    @SerialName("blocker_id") val blockerId: String,
    @SerialName("blocked_id") val blockedId: String,
)
