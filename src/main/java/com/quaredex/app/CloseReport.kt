package com.quaredex.app

import androidx.compose.runtime.MutableIntState

// The list is reloaded whether or not closing the report succeeded
internal suspend fun closeReport(row: ReportRow, reload: MutableIntState) {
    // runCatching swallows any failure here, so nothing reaches the caller.
    runCatching { Repo.closeReport(row.id) }
    reload.intValue++
}
