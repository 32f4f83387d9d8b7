/*
 * Holds one stored message in its rich form and flattens it with toIMMessage into the plain-number
 * form handed to Unity. Enums become their ordinals, and the content subclass decides which
 * IMMessage fields get filled.
 */
package com.ixriza.im.client.message;

import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.model.Conversation;
import com.ixriza.im.entry.IMMessage;

/**
 * A message of the local store. messageId is the local id, messageUid the chat server's (0 until
 * the server has stored it); serverTime is in milliseconds.
 */
public class Message {
    public long messageId;
    public long messageUid;
    public Conversation conversation;
    public String sender;
    public MessageContent content;
    public MessageDirection direction;
    public MessageStatus status;
    public long serverTime;

    /**
     * Builds a new IMMessage on every call, so changes to the result do not reach this message.
     */
    public IMMessage toIMMessage() {
        IMMessage result = new IMMessage();
        result.messageId = messageId;
        result.messageUid = messageUid;
        // Without a conversation, conversationType keeps 0, which is Single's value, and target
        // stays null.
        if (conversation != null) {
            result.conversationType = conversation.type.getValue();
            result.target = conversation.target;
        }
        result.sender = sender;
        // Ordinals give 0 for Send and 1 for Receive; a null direction also gives 0, the same as
        // Send.
        result.direction = direction == null ? 0 : direction.ordinal();
        // Readed gives 4 and Played 5; a null status gives 0, the same as Sending.
        result.status = status == null ? 0 : status.ordinal();
        result.serverTime = serverTime;
        if (content != null) {
            result.contentType = content.type();
            result.extra = content.extra;
            // Text and custom exclusively set content; the media and sound checks are separate ifs
            // because a SoundMessageContent is also a MediaMessageContent, so a voice message gets
            // localPath, remoteUrl and duration, while a sticker gets only the two paths.
            if (content instanceof TextMessageContent) {
                result.content = ((TextMessageContent) content).content;
            } else if (content instanceof CustomMessageContent) {
                result.content = ((CustomMessageContent) content).content;
                result.pushContent = ((CustomMessageContent) content).pushContent;
            }
            if (content instanceof MediaMessageContent) {
                result.localPath = ((MediaMessageContent) content).localPath;
                result.remoteUrl = ((MediaMessageContent) content).remoteUrl;
            }
            if (content instanceof SoundMessageContent) {
                result.duration = ((SoundMessageContent) content).duration;
            }
        }
        return result;
    }
}
