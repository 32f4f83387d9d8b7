/*
 * An immutable holder: the constructor sets the one public final field, which subscribers read
 * directly and which may be null.
 */
package com.ixriza.im.chat.event;

import com.ixriza.im.client.model.ConversationInfo;

/** Posted on EventBus when a group conversation was removed (null: none matched). */
public class ConversationRemovedEvent {
    public final ConversationInfo conversationInfo;

    public ConversationRemovedEvent(ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
    }
}
