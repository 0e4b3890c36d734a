/*
 * Blocks the user whose id is in otherIdState on behalf of profile. On success it leaves the
 * screen with nav.pop; on failure it writes a friendly error message into errorState.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ChatBlockSubmit(
    private val profile: Profile,
    private val otherIdState: MutableState<String>,
    private val nav: Nav,
    private val errorState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    	runCatching { Repo.block(profile.id, otherIdState.value) }.onSuccess {
    		nav.pop()
    	}.onFailure {
    		errorState.value = it.friendly()
    	}
    }
}
