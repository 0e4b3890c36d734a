/*
 * Turns the adopter ID row's path into a URL; a null row or a failed lookup sets msg instead.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState

suspend fun loadAdopterIdUrl(row: MutableState<AdopterId?>, url: MutableState<String?>, msg: MutableState<String?>) {
    runCatching {
        val v = row.value!!
        Repo.adopterIdUrl(v.path)
    }.onSuccess { u -> url.value = u }
        .onFailure { e -> msg.value = friendly(e) }
}
