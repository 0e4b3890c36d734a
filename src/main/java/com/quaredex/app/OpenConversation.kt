package com.quaredex.app

/** Opens the chat of a conversation; its other side is known already. */
internal class OpenConversation(private val nav: Nav, private val c: Conversation) : () -> Unit {
    override fun invoke() { nav.push(Screen.Chat(c.request, c.animalName.orEmpty(), c.other)) }
}
