/*
 * Pushes the profile screen of the other user onto nav, but only when otherIdState holds a
 * non-blank id.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState

internal class ChatOpenProfileAction(
    private val nav: Nav,
    private val otherIdState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
    	if (otherIdState.value.isNotBlank()) nav.push(Screen.UserProfile(otherIdState.value))
    }
}
