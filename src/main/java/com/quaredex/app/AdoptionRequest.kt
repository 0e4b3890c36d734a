/*
 * Serializable adoption request record with the same fields as the insert payload, plus id, status
 * and creation time.
 */
package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a key missing from the input still decodes: strings fall back to
 * empty and status to pending.
 */
@Serializable
data class AdoptionRequest(
    val id: String = "",
    @SerialName("animal_id")    val animalId: String = "",
    @SerialName("requester_id") val requesterId: String = "",
    val message: String = "",
    val status: String = "pending",
    @SerialName("created_at")   val createdAt: String = ""
)
