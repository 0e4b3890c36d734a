package com.quaredex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AdminFormItem(
    private val items: List<Pair<AdoptionForm, String>>,
    private val nav: Nav,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The pair holds (form, animal name), while AdminFormCard takes the name first.
        val (form, animalName) = items[index]
        Card {
            AdminFormCard(animalName, form, nav)
        }
    }
}
