/*
 * Carries a conversation to Unity in flat form: a type value, a target, and the state
 * ConversationInfo.toIMConversation fills in through the setters. Equality looks at type and
 * target alone, so an updated copy equals the older one.
 */
package com.ixriza.im.entry;

import com.ixriza.im.client.model.Conversation;

import java.util.Objects;

/**
 * A conversation as Unity gets it. Two are equal when their type and target are.
 */
public class IMConversation {
    /**
     * type and target are fixed at construction; the other fields have setters but no getters
     * here.
     */
    private int type;
    private String target;
    private String draft;
    private int unreadCount;
    private IMMessage lastMessage;
    private long timestamp;
    private boolean top;

    public IMConversation(int type, String target) {
        this.type = type;
        this.target = target;
    }

    public int getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public boolean isGroup() {
        // Compares against Group's value, which is 1.
        return type == Conversation.ConversationType.Group.getValue();
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IMConversation)) {
            return false;
        }
        IMConversation that = (IMConversation) o;
        // Draft, unread count, last message and pin state are ignored: (1, "g") with 3 unread
        // equals (1, "g") with 0, so lookups and removals by equals find the old entry.
        return type == that.type && Objects.equals(target, that.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, target);
    }
}
