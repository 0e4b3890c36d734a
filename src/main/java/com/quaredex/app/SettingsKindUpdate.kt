/*
 * Saves the chosen kind and refreshes the profile only when saving succeeds; any failure becomes a
 * readable error.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState

internal suspend fun setKindAndRefresh(
    kind: String,
    refreshProfile: () -> Unit,
    error: MutableState<String>
) {

    try {

        Repo.setKind(kind)

    } catch (e: Throwable) {

        error.value = friendly(e)

        return

    }

    refreshProfile()

}
