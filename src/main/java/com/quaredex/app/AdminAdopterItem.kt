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
        // The pair holds (id, email), but AdminAdopterCard takes email before id, so keep both
        // orders matched.
        val (id, email) = items[index]
        Card {
            AdminAdopterCard(email, coroutineScope, id, reload)
        }
    }
}
