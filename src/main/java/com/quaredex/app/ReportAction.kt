/*
 * Callback that sets the shared showReport state to this rescue's id.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState

internal class ReportAction(
    private val rescue: Rescue,
    private val showReport: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showReport.value = rescue.id
    }
}
