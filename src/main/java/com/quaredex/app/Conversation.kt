/*
 * Holds one conversation summary that kotlinx.serialization maps to and from keys prefixed with
 * "c_", with a default for every field so that absent keys still decode.
 */
package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key takes its default. The three last-message fields default to null, and other
 * nullable text defaults to "", so only for those three does null mean the key was absent.
 */
@Serializable
data class Conversation(
    @SerialName("c_request")        val request: String = "",
    @SerialName("c_animal")         val animal: String = "",
    @SerialName("c_animal_name")    val animalName: String? = "",
    @SerialName("c_status")         val status: String? = "",
    @SerialName("c_other")          val other: String = "",
    @SerialName("c_other_name")     val otherName: String? = "",
    @SerialName("c_other_verified") val otherVerified: Boolean = false,
    @SerialName("c_last_body")      val lastBody: String? = null,
    @SerialName("c_last_at")        val lastAt: String? = null,
    @SerialName("c_last_sender")    val lastSender: String? = null,
    @SerialName("c_unread")         val unread: Int = 0,
)
