/*
 * Voice content, built from its local file path. duration in seconds is copied to
 * IMMessage.duration, and remoteUrl stays null until it is assigned.
 */
package com.ixriza.im.client.message;

public class SoundMessageContent extends MediaMessageContent {
    /** Seconds. */
    public int duration;

    public SoundMessageContent(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public int type() {
        return TYPE_SOUND;
    }
}
