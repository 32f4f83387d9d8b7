package com.ixriza.im.chat.net.api.result;

/**
 * The IM config: imSwitch 1 keeps the IM on; messageKeepTime is how long (ms) single chats are
 * kept, null for the default.
 */
public class ConfigResult {
    public int imSwitch;
    public Long messageKeepTime;
}
