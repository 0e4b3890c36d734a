package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A report as the admins read it. */
@Serializable
data class ReportRow(
    val id: String = "",
    @SerialName("reporter_id") val reporterId: String = "",
    @SerialName("target_type") val targetType: String = "",
    @SerialName("target_id") val targetId: String = "",
    val reason: String = "",
    @SerialName("created_at") val createdAt: String = "",
)
