/*
 * Factory methods build the event for each action. Added and updated both map to ACTION_UPSERT, so
 * a handler cannot tell them apart by action. clearEvent carries an empty list, and any list
 * passed in becomes params and may hold null entries.
 */
package com.ixriza.im.chat.event

import com.ixriza.im.client.model.ConversationInfo

/**
 * Conversations were added or updated (ACTION_UPSERT), removed (2), all cleared (4) or the group
 * conversations replaced (5); params is the list.
 */
class ConversationChangedEvent(val action: Int, conversations: List<ConversationInfo?>) : ImEvent(conversations) {
    companion object {
        const val ACTION_UPSERT = 1

        fun clearEvent() = ConversationChangedEvent(4, emptyList())

        fun addedEvent(conversations: List<ConversationInfo?>) = ConversationChangedEvent(ACTION_UPSERT, conversations)

        fun updatedEvent(conversations: List<ConversationInfo?>) = ConversationChangedEvent(ACTION_UPSERT, conversations)

        fun removedEvent(conversations: List<ConversationInfo?>) = ConversationChangedEvent(2, conversations)
    }
}
