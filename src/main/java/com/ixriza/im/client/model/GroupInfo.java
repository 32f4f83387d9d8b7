/*
 * Describes a group as the chat server does, with its optional speaking rules kept as a nested
 * object.
 */
package com.ixriza.im.client.model;

/**
 * A group as the chat server describes it. extra carries the group's business type.
 */
public class GroupInfo {
    public String target;
    public String name;
    public String extra;
    public int memberCount;
    /** The group's speaking rules; null when it has none. */
    public GroupTextVoiceLevelExtra groupTextVoiceLevelExtra;

    /**
     * Minimum levels for voice and text, plus sendInterval, the gap required between sends, and a
     * business type.
     */
    public static class GroupTextVoiceLevelExtra {
        public String voiceMinLevel;
        public String textMinLevel;
        public long sendInterval;
        public String bizType;
    }
}
