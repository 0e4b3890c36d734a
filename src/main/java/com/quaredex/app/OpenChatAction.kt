/*
 * Opens the chat screen for an adoption request.
 */
package com.quaredex.app

private class OpenChatAction(
    private val nav: Nav,
    private val request: AdoptionRequest,
    private val animal: Animal?,
) : () -> Unit {
    override operator fun invoke() {
        // A missing animal gives an empty name.
        nav.push(Screen.Chat(request.id, animal?.name ?: "", ""))
    }
}
