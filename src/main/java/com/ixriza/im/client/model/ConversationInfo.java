/*
 * Holds a stored conversation with its last message, time, draft, unread count and pin state, and
 * flattens it into Unity's IMConversation.
 */
package com.ixriza.im.client.model;

import com.ixriza.im.client.message.Message;
import com.ixriza.im.entry.IMConversation;

/**
 * A conversation of the local store with its state.
 */
public class ConversationInfo {
    public Conversation conversation;
    public Message lastMessage;
    public long timestamp;
    public String draft;
    public UnreadCount unreadCount = new UnreadCount();
    public boolean isTop;

    public IMConversation toIMConversation() {
        // conversation and its type must be set here, since both are dereferenced; the line is not
        // carried over.
        IMConversation result = new IMConversation(conversation.type.getValue(), conversation.target);
        result.setLastMessage(lastMessage == null ? null : lastMessage.toIMMessage());
        result.setTimestamp(timestamp);
        result.setDraft(draft);
        // A null unreadCount is reported as 0; otherwise its unread value is used.
        result.setUnreadCount(unreadCount == null ? 0 : unreadCount.unread);
        result.setTop(isTop);
        return result;
    }
}
