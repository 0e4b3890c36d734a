package com.quaredex.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 입양 신청서 한 건
@Serializable
data class AdoptionForm(
  @SerialName("request_id") val requestId: String = "",
  @SerialName("adopter_name") val adopterName: String = "",
  val phone: String = "",
  val address: String = "",
  val household: String = "",
  @SerialName("other_pets") val otherPets: String = "",
  val reason: String = "",
  val housing: String = "",
  @SerialName("adopter_signed_name") val adopterSignedName: String = "",
  @SerialName("adopter_signed_at") val adopterSignedAt: String? = null,
  @SerialName("owner_signed_name") val ownerSignedName: String = "",
  @SerialName("owner_signed_at") val ownerSignedAt: String? = null,
  @SerialName("logo_path") val logoPath: String = "",
  @SerialName("pdf_path") val pdfPath: String = ""
)
