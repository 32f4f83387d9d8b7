/*
 * Callback receiving a fetched UserInfo, as passed to getUserInfo requests.
 */
package com.ixriza.im.entry;

import com.ixriza.im.client.model.UserInfo;

public interface IMUserInfoListener {
    void onUserInfoFetched(UserInfo userInfo);
}
