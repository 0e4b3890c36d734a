package com.quaredex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the captured values of the feed's loading content; invoking it composes that content.
 */
internal class FeedLoading(
    private val scope: CoroutineScope,
    private val me: Profile,
    private val species: String,
    private val city: String,
    private val setItems: (List<Any>) -> Unit,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
) {
    /**
     * species and city are both String, so a swapped order still compiles. Keep the order
     * feedLoading expects.
     */
    @Composable
    operator fun invoke() {
        feedLoading(scope, me, species, city, setItems, loading, error)
    }
}
