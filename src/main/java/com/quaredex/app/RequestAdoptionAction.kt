package com.quaredex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RequestAdoptionAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val animal: Animal,
    private val me: Profile,
    private val note: MutableState<String>,
    private val message: MutableState<String>,
    private val existing: MutableState<AdoptionRequest?>,
) : () -> Unit {
    /**
     * note and message are both MutableState<String>, so a swap still compiles. The argument order
     * must match requestAdoption.
     */
    override fun invoke() {
        requestAdoption(scope, busy, animal, me, note, message, existing)
    }
}
