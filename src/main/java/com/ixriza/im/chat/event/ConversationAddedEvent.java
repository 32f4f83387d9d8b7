/*
 * An immutable holder: the constructor sets the one public final field, which subscribers read
 * directly and which may be null.
 */
package com.ixriza.im.chat.event;

import com.ixriza.im.client.model.ConversationInfo;

/** Posted on EventBus when a group conversation was added (null: it was new and not read back). */
public class ConversationAddedEvent {
    public final ConversationInfo conversationInfo;

    public ConversationAddedEvent(ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
    }
}
