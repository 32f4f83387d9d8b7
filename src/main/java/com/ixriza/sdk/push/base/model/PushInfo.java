/*
 * Plain holder for a parsed push; the getters return what parsing set, and any key missing from
 * the JSON stays null.
 */
package com.ixriza.sdk.push.base.model;

import java.util.HashMap;

/**
 * A push message as the push server sends it: the notification's title and content, the game's
 * custom info, and msgInfo (JSON with the push task's "taskid") that the open report returns.
 */
public class PushInfo {
    private String title;
    private String content;
    /**
     * Holds any JSON object of the game's keys, since CustomInfo is a map rather than a set of
     * fixed fields.
     */
    private CustomInfo customInfo;
    /**
     * Kept as a string and not parsed here.
     */
    private String msgInfo;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public CustomInfo getCustomInfo() {
        return customInfo;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    /** The game's own key-value pairs. */
    public static class CustomInfo extends HashMap<String, Object> {
    }
}
