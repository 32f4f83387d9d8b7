/*
 * Holds a game's own payload. Message.toIMMessage copies both content and pushContent, and only
 * this kind fills pushContent.
 */
package com.ixriza.im.client.message;

/**
 * A game's own message: content is the game's text, pushContent what a notification shows.
 */
public class CustomMessageContent extends MessageContent {
    public String content;
    public String pushContent;

    public CustomMessageContent(String content) {
        this.content = content;
    }

    @Override
    public int type() {
        return TYPE_CUSTOM;
    }
}
