package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 신고 접수 본문 */
@Serializable
data class ReportInsert(
    @SerialName("reporter_id") val reporterId: String,
    @SerialName("target_type") val targetType: String,
    @SerialName("target_id") val targetId: String,
    val reason: String,
)
