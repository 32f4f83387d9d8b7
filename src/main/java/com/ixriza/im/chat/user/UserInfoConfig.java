/*
 * A singleton whose one method posts a refresh to ChatManager's work handler, so the calling
 * thread does not wait for it.
 */
package com.ixriza.im.chat.user;

import com.ixriza.im.client.remote.ChatManager;

/**
 * The connected user's own info: updateUserInfo fetches it anew from the chat server.
 */
public class UserInfoConfig {
    private static final UserInfoConfig INSTANCE = new UserInfoConfig();

    public static UserInfoConfig getInstance() {
        return INSTANCE;
    }

    public void updateUserInfo() {
        ChatManager.Instance().getWorkHandler().post(() -> {
            // The user id is read when the task runs, not when it is posted. While no user is
            // connected the id is null and nothing is fetched.
            String userId = ChatManager.Instance().getUserId();
            if (userId != null) {
                ChatManager.Instance().getUserInfo(userId, "", true);
            }
        });
    }
}
