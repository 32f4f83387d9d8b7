/*
 * A media file reported as contentType 3 (TYPE_STICKER).
 */
package com.ixriza.im.client.message;

public class StickerMessageContent extends MediaMessageContent {
    @Override
    public int type() {
        return TYPE_STICKER;
    }
}
