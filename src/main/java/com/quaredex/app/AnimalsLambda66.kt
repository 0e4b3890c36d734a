package com.quaredex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AnimalsLambda66(
    private val scope: CoroutineScope,
    private val state: MutableState<Boolean>,
    private val nav: MutableState<String>,
    private val profile: Profile,
    private val extraState: MutableState<List<ByteArray>>,
    private val requests: MutableState<String>,
    private val reports: MutableState<String>,
    private val stateParam: MutableState<Boolean>,
    private val nav2: MutableState<String>,
    private val message: MutableState<String>,
    private val stateParam2: MutableState<Boolean>,
    private val requests2: MutableState<String>,
    private val animals: MutableState<String>,
    private val navigator: Nav,
) : () -> Unit {
    /**
     * Most captures share MutableState<String> or MutableState<Boolean>. A misordered argument
     * compiles silently, so keep this call matching
     * animalsLambda66's parameter order.
     */
    override fun invoke() {
        animalsLambda66(scope, state, nav, profile, extraState, requests, reports, stateParam, nav2, message, stateParam2, requests2, animals, navigator)
    }
}
