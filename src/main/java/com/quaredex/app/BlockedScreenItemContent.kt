/*
 * Renders one blocked profile as a card row, choosing the profile by list index from the captured
 * items. Pressing the button launches Repo.unblock on the given scope and writes a readable
 * failure message into the shared error state. It then increments the shared reload counter,
 * whether the call succeeded or failed.
 */
package com.quaredex.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// One entry of the blocked users list: avatar, name and an unblock button.
class BlockedScreenItemContent(private val items: List<PublicProfile>, private val scope:
    CoroutineScope, private val me: Profile, private val error: MutableState<String>,
    private val reload: MutableIntState) {
  @Composable
  operator fun invoke(
    itemScope: LazyItemScope,
    index: Int,
  ) {
    // The index comes from the lazy list and must lie within items, or this throws.
    val p: PublicProfile = items[index]
    Card {
      Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(p.avatarPath, p.displayName, 36.dp)
        Spacer(Modifier.width(10.dp))
        // A blank display name falls back to a fixed label.
        Text(p.displayName.ifBlank { "مستخدم" }, Modifier.weight(1.0f), fontWeight = FontWeight.Medium)
        GhostButton("فك الحظر", modifier = Modifier.width(120.dp)) {
          // runCatching keeps a failed unblock from crashing the coroutine, and friendly() turns
          // the error into the text that is shown.
          scope.launch { runCatching { Repo.unblock(me.id, p.id) }.onFailure {
              error.value = it.friendly() }
            // Bump the reload counter so the list is fetched again
            reload.intValue = reload.intValue + 1 } }
      }
    }
  }
}
