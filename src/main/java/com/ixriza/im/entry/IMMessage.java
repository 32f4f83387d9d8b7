/*
 * Every field is public and plain, so the whole object serializes field by field, as the enum
 * ordinals in the class comment show.
 */
package com.ixriza.im.entry;

/**
 * A message as Unity gets it (and hands back, e.g. to play a voice message). conversationType and
 * target name its conversation; direction is 0 sent, 1 received; status is the ordinal of
 * MessageStatus (0 sending, 1 sent, 2 failed, 3 unread, 4 read, 5 played); contentType 1 text,
 * 2 voice, 3 sticker, 4 custom.
 */
public class IMMessage {
    public long messageId;
    public long messageUid;
    public int conversationType;
    public String target;
    public String sender;
    public int direction;
    public int status;
    public long serverTime;
    public int contentType;
    public String content;
    public String pushContent;
    public String localPath;
    public String remoteUrl;
    public int duration;
    public String extra;
}
