/*
 * Callback that launches a coroutine to mark the rescue rescued, then increments the reload
 * counter even if the update fails.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RescueAction(
    private val coroutineScope: CoroutineScope,
    private val rescue: Rescue,
    private val canHandle: Boolean,
    private val profile: Profile,
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            runCatching {
                // The profile id is recorded only when canHandle is true; otherwise null is
                // passed.
                Repo.setRescueStatus(rescue.id, "rescued", if (canHandle) profile.id else null)
            }
            reload.intValue++
        }
    }
}
