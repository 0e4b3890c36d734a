package com.quaredex.app

import androidx.compose.runtime.MutableState

suspend fun saveExtras(
    extraId: Int?,
    refreshProfile: () -> Unit,
    info: MutableState<String>,
    error: MutableState<String>,
) {
    // Failures set the error text instead of throwing; the profile refreshes only on success.
    runCatching { Repo.setExtras(extraId, null) }
        .onSuccess { info.value = "اتحفظ السن." ; refreshProfile() }
        .onFailure { error.value = friendly(it) }
}
