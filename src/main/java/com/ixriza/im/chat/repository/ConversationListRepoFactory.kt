/*
 * Keeps one ConversationListRepo for the whole process, and get always returns that instance. Its
 * read goes straight to ImRepository with the configured types and lines.
 */
package com.ixriza.im.chat.repository

import com.ixriza.im.chat.Config
import com.ixriza.im.client.model.ConversationInfo

/**
 * The conversation list the legacy TopicManager reconciles: the local store's, which the client
 * service keeps in memory.
 */
object ConversationListRepoFactory {
    private val repo = ConversationListRepo()

    fun get(): ConversationListRepo = repo

    class ConversationListRepo {
        /**
         * A null from ImRepository becomes an empty list, so callers never see null.
         */
        fun getConversationListFromMem(): List<ConversationInfo> =
            ImRepository.getRecentConversationList(Config.types, Config.getLines()) ?: emptyList()
    }
}
