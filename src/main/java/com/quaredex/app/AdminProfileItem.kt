/*
 * Draws the profile at a given list position inside a Card, handing AdminProfileCard the shared
 * coroutine scope and reload counter.
 */
package com.quaredex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

class AdminProfileItem(
    private val items: List<Profile>,
    private val coroutineScope: CoroutineScope,
    private val reload: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or List.get throws.
        val item = items[index]
        Card {
            AdminProfileCard(item, coroutineScope, reload)
        }
    }
}
