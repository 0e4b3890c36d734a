package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BlockRow(@SerialName("blocked_id") val blockedId: String = "")
