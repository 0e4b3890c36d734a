/*
 * Adapts closeReport into a click handler: each call launches it in the captured scope, with the
 * row, info and reload fixed at construction.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CloseReportClick(private val scope: CoroutineScope, private val row: ReportRow, private val info: MutableState<String>, private val reload: MutableIntState) : () -> Unit {
    override fun invoke() {
        scope.launch { closeReport(row, info, reload) }
    }
}
