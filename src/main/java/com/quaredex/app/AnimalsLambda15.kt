package com.quaredex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the captured values of the feed's loading content; invoking it composes that content.
 */
internal class AnimalsLambda15(
    private val scope: CoroutineScope,
    private val profile: Profile,
    private val text: String,
    private val otherText: String,
    private val callback: (List<Any>) -> Unit,
    private val state: MutableState<Boolean>,
    private val otherState: MutableState<String>,
) {
    /**
     * text and otherText are both String, so a swapped order still compiles. Keep the order
     * animalsLambda15 expects.
     */
    @Composable
    operator fun invoke() {
        animalsLambda15(scope, profile, text, otherText, callback, state, otherState)
    }
}
