/*
 * Deletes the account and signs out only on success; a failure sets a readable error instead.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState

internal suspend fun deleteAccountAndSignOut(
    onSignOut: () -> Unit,
    error: MutableState<String>
) {

    try {

        Repo.deleteMyAccount()

    } catch (e: Throwable) {

        error.value = friendly(e)

        return

    }

    onSignOut()

}
