/*
 * Holds one animal record as a kotlinx.serialization payload, where each property becomes a
 * serialized key.
 */
package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnimalInsert(
    @SerialName("owner_id") val ownerId: String,
    val name: String,
    val species: String,
    @SerialName("age_text") val ageText: String,
    val sex: String,
    val vaccinated: Boolean,
    val neutered: Boolean,
    val city: String,
    val story: String,
    @SerialName("photo_paths") val photoPaths: List<String>,
)
