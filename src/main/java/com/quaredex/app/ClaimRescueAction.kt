/*
 * Callback that launches a coroutine in the given scope to mark the rescue as on the way under
 * this profile's id, then increments the reload counter.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClaimRescueAction(
    private val coroutineScope: CoroutineScope,
    private val rescue: Rescue,
    private val profile: Profile,
    private val reload: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            // Failures of the update are swallowed, so the counter still increments.
            runCatching {
                Repo.setRescueStatus(rescue.id, "on_the_way", profile.id)
            }
            reload.intValue++
        }
    }
}
