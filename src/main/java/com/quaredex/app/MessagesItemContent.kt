/*
 * Shows the conversation at the given list index as a clickable card, with its click handler built
 * from the navigator and the conversation; the avatar and kind maps pass through to the card
 * content.
 */
package com.quaredex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MessagesItemContent(
    private val items: List<Any?>,
    private val nav: Nav,
    private val avatars: MutableState<Map<String, String>>,
    private val kinds: MutableState<Map<String, String>>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {

        // Every entry reached here must be a Conversation; any other value throws
        // ClassCastException.
        val conversation = items[index] as Conversation

        val open = remember(
            nav,
            conversation
        ) {

            OpenConversation(
                nav,
                conversation
            )

        }

        Card(
            onClick = open
        ) {

            ConversationCardContent(
                conversation,
                nav,
                avatars,
                kinds
            )

        }

    }

}
