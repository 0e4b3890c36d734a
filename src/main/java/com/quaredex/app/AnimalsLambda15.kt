package com.quaredex.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the captured values so this content can be passed wherever a (Composer, Int) -> Unit is
 * expected.
 */
internal class AnimalsLambda15(
    private val scope: CoroutineScope,
    private val profile: Profile,
    private val text: String,
    private val otherText: String,
    private val callback: (List<Any>) -> Unit,
    private val state: MutableState<Boolean>,
    private val otherState: MutableState<String>,
) : (Composer, Int) -> Unit {
    /**
     * text and otherText are both String, so a swapped order still compiles. Keep the order
     * animalsLambda15 expects.
     */
    override fun invoke(p1: Composer, p2: Int) {
        animalsLambda15(scope, profile, text, otherText, callback, state, otherState, p1, p2)
    }
}
