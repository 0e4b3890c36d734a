package com.quaredex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// The list is reloaded whether or not closing the report succeeded
internal suspend fun closeReport(row: ReportRow, info: MutableState<String>, reload: MutableIntState) {
    // A failure is shown in info rather than reaching the caller.
    runCatching { Repo.closeReport(row.id) }.onFailure { info.value = friendly(it) }
    reload.intValue++
}
