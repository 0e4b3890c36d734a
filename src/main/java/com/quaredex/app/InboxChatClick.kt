/*
 * Opens the request's chat screen, passing the animal name or empty text.
 */
package com.quaredex.app

internal class InboxChatClick(private val nav: Nav, private val r: AdoptionRequest, private val animal: Animal?) : () -> Unit {
    override fun invoke() { nav.push(Screen.Chat(r.id, animal?.name.orEmpty(), "")) }
}
