/*
 * Holds a profile record that kotlinx.serialization converts to and from keyed data, with
 * snake_case keys mapped to the camelCase properties.
 */
package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires only id. Any missing key takes its default: a payload without kind gives
 * "individual", and one without gender gives null.
 */
@Serializable
data class PublicProfile(
    val id: String,
    @SerialName("display_name") val displayName: String = "",
    val city: String = "",
    val kind: String = "individual",
    val link: String = "",
    val verified: Boolean = false,
    @SerialName("avatar_path") val avatarPath: String = "",
    val link2: String = "",
    val gender: String? = null,
    val bio: String = "",
    @SerialName("joined_at") val joinedAt: String = "",
    @SerialName("adopted_count") val adoptedCount: Int = 0,
)
