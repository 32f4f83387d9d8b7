/*
 * Base of sound and sticker contents. toIMMessage copies both paths for any subclass.
 */
package com.ixriza.im.client.message;

/**
 * A content with a file: its path on this device and its URL once uploaded.
 */
public abstract class MediaMessageContent extends MessageContent {
    public String localPath;
    public String remoteUrl;
}
