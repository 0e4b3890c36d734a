/*
 * Click handler that marks one adoption request declined, then bumps a counter so observers
 * reload.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeclineRequestAction(
    private val scope: CoroutineScope,
    private val request: AdoptionRequest,
    private val reload: MutableIntState,
) : () -> Unit {
    override operator fun invoke() {
        scope.launch {
            runCatching { Repo.setRequestStatus(request.id, "declined") }
                .onSuccess { runCatching { Repo.purgeAdopterId(request.id) } }
            reload.intValue++
        }
    }
}
