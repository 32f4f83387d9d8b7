/*
 * A mutable holder; a ConversationInfo starts with count zero.
 */
package com.ixriza.im.client.model;

/**
 * Unread messages of a conversation.
 */
public class UnreadCount {
    public int unread;

    public UnreadCount() {
    }

    public UnreadCount(int unread) {
        this.unread = unread;
    }
}
