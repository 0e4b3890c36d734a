package com.quaredex.app

import androidx.compose.runtime.MutableState

suspend fun saveExtras(
    age: Int?,
    refreshProfile: () -> Unit,
    info: MutableState<String>,
    error: MutableState<String>,
    avatar: String?,
) {
    // Failures set the error text instead of throwing; the profile refreshes only on success.
    // The current avatar is sent back, since a null avatar would clear it.
    runCatching { Repo.setExtras(age, avatar) }
        .onSuccess { info.value = "اتحفظ السن." ; refreshProfile() }
        .onFailure { error.value = friendly(it) }
}
