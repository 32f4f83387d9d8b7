/*
 * Holds the channel login's SDK user id, channel code and channel user, stored as JSON through one
 * shared Gson with the field names as keys.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The partner channel account a channel login used: the SDK user id and the channel's code and user.
 */
public class ChannelInfo {
    private static final Gson GSON = new Gson();

    private String userId;
    private String channelCode;
    private String channelUser;

    public static String parseChannelInfoToJsonStr(ChannelInfo channelInfo) {
        // Writes the three fields under their own field names, the same keys parseChannelInfo
        // reads back.
        return GSON.toJson(channelInfo);
    }

    /**
     * Empty text, or text Gson cannot read, gives null; keys that are missing leave their fields
     * null.
     */
    public static ChannelInfo parseChannelInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, ChannelInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getChannelCode() { return channelCode; }
    public void setChannelCode(String channelCode) { this.channelCode = channelCode; }
    public String getChannelUser() { return channelUser; }
    public void setChannelUser(String channelUser) { this.channelUser = channelUser; }
}
