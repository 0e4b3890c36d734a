package com.quaredex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

class AdminFormItem(
    private val items: List<Pair<AdoptionForm, String>>,
    private val nav: Nav,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // The pair holds (form, email), while AdminFormCard takes email first.
        val (form, email) = items[index]
        Card {
            AdminFormCard(email, form, nav)
        }
    }
}
