package com.quaredex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AnimalsLambda30(
    private val scope: CoroutineScope,
    private val state: MutableState<Boolean>,
    private val animal: Animal,
    private val profile: Profile,
    private val nav: MutableState<String>,
    private val message: MutableState<String>,
    private val stateParam: MutableState<AdoptionRequest?>,
) : () -> Unit {
    /**
     * nav and message are both MutableState<String>, so a swap still compiles. The argument order
     * must match animalsLambda30.
     */
    override fun invoke() {
        animalsLambda30(scope, state, animal, profile, nav, message, stateParam)
    }
}
