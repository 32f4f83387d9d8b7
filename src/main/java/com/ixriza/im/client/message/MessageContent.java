/*
 * Base of every message payload. Each subclass returns one of the TYPE_ constants, which
 * toIMMessage writes as contentType, and all of them share the free-form extra.
 */
package com.ixriza.im.client.message;

/**
 * What a message carries. type() names the kind: TYPE_TEXT, TYPE_SOUND, TYPE_STICKER or
 * TYPE_CUSTOM.
 */
public abstract class MessageContent {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SOUND = 2;
    public static final int TYPE_STICKER = 3;
    public static final int TYPE_CUSTOM = 4;

    public String extra;

    public abstract int type();
}
