/*
 * Builds a click handler that sets the reported animal's status to "hidden" through Repo, then
 * bumps a reload counter.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun HideClick(
    scope: CoroutineScope,
    row: ReportRow,
    info: MutableState<String>,
    reload: MutableIntState,
): () -> Unit = {
    scope.launch {
        runCatching { Repo.adminAnimalStatus(row.targetId, "hidden") }
            .onFailure { info.value = friendly(it) }
        // Runs after a failure too, which only writes a friendly message to info.
        reload.intValue++
    }
}
