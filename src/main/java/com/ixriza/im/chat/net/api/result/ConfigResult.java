/*
 * Plain public fields with no logic; the nested classes are static and are not fields of
 * ConfigResult, so each is filled and read on its own.
 */
package com.ixriza.im.chat.net.api.result;

/**
 * The IM config: imSwitch 1 keeps the IM on; messageKeepTime is how long (ms) single chats are
 * kept, null for the default.
 */
public class ConfigResult {
    public int imSwitch;
    /**
     * Long rather than long, so an absent value stays null instead of 0.
     */
    public Long messageKeepTime;

    /** The send limits: voice 1 allows voice messages; minimum levels; sendInterval in seconds. */
    public static class ChatConfig {
        public int voice;
        public String voiceMinLevel;
        public String textMinLevel;
        public long sendInterval;
    }

    /** The user's settings, each 1 on and 0 off. */
    public static class UserSetting {
        public int transaction;
        public int voice;
        public int push;
        public int vipLevel;
        public int avatarTheme;
        public int chatTheme;
    }
}
