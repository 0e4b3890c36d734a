/*
 * Sends body as a message from profile in the conversation requestId, then reloads that
 * conversation into msgsState. A sound plays on success; on failure a friendly error goes into
 * errorState.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ChatSendMessageSubmit(
    private val requestId: String,
    private val profile: Profile,
    private val body: String,
    private val msgsState: MutableState<List<Message>>,
    private val errorState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    	runCatching {
    		// If sending throws, the reload is skipped and msgsState keeps its old list.
    		Repo.sendMessage(MessageInsert(requestId, profile.id, body))
    		// Reload the conversation so the sent message shows up
    		msgsState.value = Repo.messages(requestId)
    	}.onSuccess {
    		Sounds.play(1)
    	}.onFailure {
    		errorState.value = it.friendly()
    	}
    }
}
