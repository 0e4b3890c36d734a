/*
 * Supplies lazy-list item content. PendingProfileItem wraps the profile at an index in a Card, and
 * the private RescueItem does the same for a rescue as a composable function taking the item scope
 * and an index.
 */
package com.quaredex.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.PendingProfileItem(index: Int, items: List<Profile>, proofUrls: MutableState<Map<String, String>>, selfieUrls: MutableState<Map<String, String>>, scope: CoroutineScope, info: MutableState<String>, reload: MutableIntState) {
  // The index must lie within items, or the lookup throws.
  items[index].let { p ->
    Card { ProfileCardContent(p, proofUrls, selfieUrls, scope, info, reload) }
  }
}

private class RescueItem(
    private val items: List<Any>,
    private val canHandle: Boolean,
    private val profile: Profile,
    private val fix: MutableState<Fix?>,
    private val context: Context,
    private val showReport: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val reload: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws ClassCastException when the element at this index is not a Rescue, so
        // items must hold only rescues.
        val rescue = items.get(index) as Rescue
        Card {
            RescueCardContent(
                rescue,
                canHandle,
                profile,
                fix,
                context,
                showReport,
                coroutineScope,
                reload
            )
        }
    }
}
