/*
 * Holds one animal record that kotlinx.serialization converts to and from JSON, mapping snake_case
 * keys such as owner_id and photo_paths onto camelCase properties.
 */
package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that lacks a key still decodes, with species set to cat,
 * sex to unknown and status to available.
 */
@Serializable
data class Animal(
    val id: String = "",
    @SerialName("owner_id")
    val ownerId: String = "",
    val name: String = "",
    val species: String = "cat",
    @SerialName("age_text")
    val ageText: String = "",
    val sex: String = "unknown",
    val vaccinated: Boolean = false,
    val neutered: Boolean = false,
    val city: String = "",
    val story: String = "",
    @SerialName("photo_paths")
    val photoPaths: List<String> = emptyList(),
    val status: String = "available",
    @SerialName("created_at")
    val createdAt: String = ""
)
