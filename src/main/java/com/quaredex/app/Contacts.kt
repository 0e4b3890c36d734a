/*
 * Holds three serializable strings, each with a default, so decoding succeeds when any of them is
 * absent.
 */
package com.quaredex.app

import kotlinx.serialization.Serializable

@Serializable
data class Contacts(
    val fb: String = "",
    val ig: String = "",
    val wa: String = ""
)
