package com.quaredex.app

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every click launches a separate coroutine in the given scope.
 */
internal class CloseReportClick(private val scope: CoroutineScope, private val row: ReportRow, private val reload: MutableIntState) : () -> Unit {
    override fun invoke() {
        scope.launch { closeReport(row, reload) }
    }
}
