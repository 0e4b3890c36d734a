/*
 * Holds one user profile record that kotlinx.serialization converts to and from JSON, mapping
 * snake_case keys such as display_name onto camelCase properties through SerialName.
 */
package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except id has a default, so decoding input that omits them still succeeds while a
 * missing id fails; age and gender become null when absent, and each vis field starts as private.
 */
@Serializable
data class Profile(
    val id: String,
    @SerialName("display_name") val displayName: String = "",
    val phone: String = "",
    val city: String = "",
    val kind: String = "individual",
    val link: String = "",
    val link2: String = "",
    // رابط المستند للمراجعة
    @SerialName("proof_path") val proofPath: String = "",
    // حالة التوثيق
    @SerialName("verify_status") val verifyStatus: String = "none",
    // مسار سيلفي الهوية للمطابقة
    @SerialName("selfie_path") val selfiePath: String = "",
    @SerialName("is_admin") val isAdmin: Boolean = false,
    val banned: Boolean = false,
    val age: Int? = null,
    @SerialName("avatar_path") val avatarPath: String = "",
    val bio: String = "",
    @SerialName("created_at") val createdAt: String = "",
    val gender: String? = null,
    @SerialName("gender_public") val genderPublic: Boolean = false,
    @SerialName("contact_fb") val contactFb: String = "",
    @SerialName("contact_ig") val contactIg: String = "",
    @SerialName("contact_wa") val contactWa: String = "",
    // رؤية جهة تواصل بعينها
    @SerialName("vis_fb") val visFb: String = "private",
    @SerialName("vis_ig") val visIg: String = "private",
    @SerialName("vis_wa") val visWa: String = "private",
)
