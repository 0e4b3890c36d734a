/*
 * Builds a click handler that, in the given scope, bans the reported row's target through Repo and
 * then bumps a reload counter.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun BanClick(
    scope: CoroutineScope,
    row: ReportRow,
    info: MutableState<String>,
    reload: MutableIntState,
): () -> Unit = {
    scope.launch {
        runCatching { Repo.adminBan(row.targetId, true) }
            .onFailure { info.value = friendly(it) }
        // Bumped whether or not the ban failed; a failure only sets info.
        reload.intValue++
    }
}
