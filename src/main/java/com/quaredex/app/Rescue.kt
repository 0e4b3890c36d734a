package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 救援回報：回報者、照片、位置、緊急程度、狀態與處理者 */
@Serializable
data class Rescue(
    val id: String = "",
    @SerialName("reporter_id") val reporterId: String = "",
    @SerialName("photo_path") val photoPath: String = "",
    val lat: Double? = null,
    val lon: Double? = null,
    val city: String = "",
    val note: String = "",
    val urgency: String = "normal",
    val status: String = "open",
    @SerialName("handler_id") val handlerId: String? = null,
    @SerialName("created_at") val createdAt: String = ""
)
