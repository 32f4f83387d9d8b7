/*
 * Plain text, copied to IMMessage.content with contentType 1.
 */
package com.ixriza.im.client.message;

public class TextMessageContent extends MessageContent {
    public String content;

    public TextMessageContent(String content) {
        this.content = content;
    }

    @Override
    public int type() {
        return TYPE_TEXT;
    }
}
