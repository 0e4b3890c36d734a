/*
 * Draws the report row at a given list position inside a Card, handing AdminReportCard the shared
 * coroutine scope, the info text state and the reload counter.
 */
package com.quaredex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class AdminReportItem(
    private val items: List<ReportRow>,
    private val coroutineScope: CoroutineScope,
    private val info: MutableState<String>,
    private val reload: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or List.get throws.
        val row = items[index]
        Card {
            AdminReportCard(
                row,
                coroutineScope,
                info,
                reload,
            )
        }
    }
}
