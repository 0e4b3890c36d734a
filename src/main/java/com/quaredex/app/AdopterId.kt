/*
 * Serializable record mapping the JSON keys request_id and user_id; path defaults to empty.
 */
package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdopterId(
    @SerialName("request_id") val requestId: String,
    @SerialName("user_id") val userId: String,
    val path: String = "",
)
