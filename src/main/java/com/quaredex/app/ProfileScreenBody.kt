package com.quaredex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Holds every argument so profileScreen can be called again with no arguments.
 */
internal class ProfileScreenBody(
    private val scope: CoroutineScope,
    private val me: Profile,
    private val userId: String,
    private val nav: Nav,
    private val note: MutableState<String>,
    private val dialog: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit = profileScreen(scope, me, userId, nav, note, dialog)
}
