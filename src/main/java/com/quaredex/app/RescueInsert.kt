/*
 * Holds one rescue report as serializable data, with reporterId and photoPath written under
 * snake_case keys.
 */
package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only lat and lon may be null, and no field has a default.
 */
@Serializable
data class RescueInsert(
    @SerialName("reporter_id") val reporterId: String,
    @SerialName("photo_path") val photoPath: String,
    val lat: Double?,
    val lon: Double?,
    val city: String,
    val note: String,
    val urgency: String
)
