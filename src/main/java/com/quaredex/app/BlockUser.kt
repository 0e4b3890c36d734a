/*
 * Blocks a user for the given profile, then leaves the screen or shows a message.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState

internal suspend fun blockUser(
    profile: Profile,
    userId: String,
    nav: Nav,
    note: MutableState<String>
) {
    // On failure the screen stays open and the friendly text goes into note.
    runCatching { Repo.block(profile.id, userId) }
        .onSuccess { nav.pop() }
        .onFailure { note.value = friendly(it) }
}
