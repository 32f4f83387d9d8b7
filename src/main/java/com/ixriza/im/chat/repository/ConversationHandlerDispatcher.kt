/*
 * The one handler here, handleGdpr, walks the given uids and removes each player's single
 * conversation through ImRepository.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.client.model.Conversation
import com.ixriza.im.entry.IMConversation

/**
 * Applies the server's lists to the local conversations.
 */
object ConversationHandlerDispatcher {
    /** The single chats with players whose data was erased go, with their messages. */
    fun handleGdpr(uids: List<String>) {
        for (uid in uids) {
            // Passing true makes removeConversation clear the messages too. An empty list removes
            // nothing.
            ImRepository.removeConversation(IMConversation(Conversation.ConversationType.Single.value, uid), true)
        }
    }
}
