/*
 * Builds a click handler that sets the reported animal's status back to "available", the value
 * HideClick replaces with "hidden".
 */
package com.quaredex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun ShowClick(
    scope: CoroutineScope,
    row: ReportRow,
    info: MutableState<String>,
    reload: MutableIntState,
): () -> Unit = {
    scope.launch {
        runCatching { Repo.adminAnimalStatus(row.targetId, "available") }
            .onFailure { info.value = friendly(it) }
        // Bumped even when the call fails, because runCatching keeps the error inside the
        // coroutine and routes it to info.
        reload.intValue++
    }
}
