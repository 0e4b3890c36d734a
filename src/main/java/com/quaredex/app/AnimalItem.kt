/*
 * Draws one lazy-list row as an animal card with its owner's profile.
 */
package com.quaredex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AnimalItem(
    private val items: List<Any?>,
    private val nav: Nav,
    private val owners: MutableState<Map<String, PublicProfile>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws unless the item at i is an Animal.
        val animal = items[i] as Animal
        val owner = owners.value[animal.ownerId]
        // remember reuses the action until nav or animal changes.
        AnimalCard(animal, owner, remember(nav, animal) { HomeAnimalAction(nav, animal) })
    }
}
