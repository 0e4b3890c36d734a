package com.quaredex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

class AdminAdopterItem(
    private val items: List<Pair<AdopterId, String>>,
    private val coroutineScope: CoroutineScope,
    private val reload: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The pair holds (id, name), but AdminAdopterCard takes name before id, so keep both
        // orders matched.
        val (id, name) = items[index]
        Card {
            AdminAdopterCard(name, coroutineScope, id, reload)
        }
    }
}
