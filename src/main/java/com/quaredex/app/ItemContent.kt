package com.quaredex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.ItemContent(index: Int, items: List<Profile>, proofUrls: MutableState<Map<String, String>>, selfieUrls: MutableState<Map<String, String>>, scope: CoroutineScope, info: MutableState<String>, reload: MutableIntState) {
  // index must be within items, or this throws IndexOutOfBoundsException. The card shares the URL
  // maps and reload counter with its parent.
  items[index].let { p ->
    Card { ProfileCardContent(p, proofUrls, selfieUrls, scope, info, reload) }
  }
}
