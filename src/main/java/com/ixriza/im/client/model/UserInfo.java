/*
 * Returned by the client service's getUserInfo; GameExtra adds the user's level and business type.
 */
package com.ixriza.im.client.model;

/**
 * A chat user as the chat server describes it, within a group when one was asked for.
 */
public class UserInfo {
    public String uid;
    public String name;
    public String portrait;
    public GameExtra gameExtra;

    public static class GameExtra {
        public String level;
        public String bizType;
    }
}
