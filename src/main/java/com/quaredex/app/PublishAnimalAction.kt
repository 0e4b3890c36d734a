/*
 * Wraps publishAnimal and its fourteen captured arguments in a no-argument function, so a button
 * can run it; invoking only forwards the fields in order.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the MutableState holders themselves, not their values, so publishAnimal receives the live
 * state objects.
 */
internal class PublishAnimalAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val me: Profile,
    private val photos: MutableState<List<ByteArray>>,
    private val name: MutableState<String>,
    private val species: MutableState<String>,
    private val vacc: MutableState<Boolean>,
    private val age: MutableState<String>,
    private val sex: MutableState<String>,
    private val neut: MutableState<Boolean>,
    private val city: MutableState<String>,
    private val story: MutableState<String>,
    private val nav: Nav,
) : () -> Unit {
    /**
     * Most captures share MutableState<String> or MutableState<Boolean>. A misordered argument
     * compiles silently, so keep this call matching
     * publishAnimal's parameter order.
     */
    override fun invoke() {
        publishAnimal(scope, busy, error, me, photos, name, species, vacc, age, sex, neut, city, story, nav)
    }
}
