/*
 * Serializable payload holding an animal id, a requester id and a message, with the two ids
 * written under the snake_case keys animal_id and requester_id.
 */
package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdoptionInsert(
    @SerialName("animal_id")    val animalId: String,
    @SerialName("requester_id") val requesterId: String,
    val message: String
)
