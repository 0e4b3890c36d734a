package com.quaredex.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every argument so profileScreen can be called again with only a composer and change flags.
 */
private class ProfileScreenLambda(
    private val scope: CoroutineScope,
    private val profile: Profile,
    private val userId: String,
    private val nav: Nav,
    private val note: MutableState<String>,
    private val state: MutableState<String>
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ): Unit = profileScreen(scope, profile, userId, nav, note, state, composer, changed)
}
