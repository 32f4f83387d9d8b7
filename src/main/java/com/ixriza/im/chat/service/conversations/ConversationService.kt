/*
 * A thin facade in which every method hands its arguments unchanged to ImRepository. The service
 * adds no caching and no checks of its own, so its results and failures are ImRepository's.
 */
package com.ixriza.im.chat.service.conversations

import com.ixriza.im.chat.repository.ImRepository
import com.ixriza.im.client.model.Conversation
import com.ixriza.im.client.model.ConversationInfo
import com.ixriza.im.client.model.UnreadCount
import com.ixriza.im.entry.IMConversation

/**
 * The conversation list of the local store and its unread counts.
 */
class ConversationService {
    /**
     * This returns null when ImRepository does. ConversationListRepo maps that null to an empty
     * list, but this method does not.
     */
    fun getRecentConversationList(types: List<Conversation.ConversationType>, lines: List<Int>): List<ConversationInfo>? =
        ImRepository.getRecentConversationList(types, lines)

    fun clearUnreadStatus(conversation: IMConversation) = ImRepository.clearUnreadStatus(conversation)

    fun getUnreadCount(conversation: IMConversation): UnreadCount? = ImRepository.getUnreadCount(conversation)

    /**
     * clearMsg decides whether the conversation's messages are removed as well.
     */
    fun removeConversation(conversation: IMConversation, clearMsg: Boolean) =
        ImRepository.removeConversation(conversation, clearMsg)

    /**
     * line and timestamp are passed through as given.
     */
    fun insertConversation(conversation: IMConversation, line: Int, timestamp: Long) =
        ImRepository.insertConversation(conversation, line, timestamp)

    /** Brings the group conversations in line with the groups the chat server lists for the user. */
    fun syncConversationList() = ImRepository.syncConversationList()
}
