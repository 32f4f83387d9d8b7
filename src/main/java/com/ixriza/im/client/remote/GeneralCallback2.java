/*
 * Receives the result of ChatManager.getRequestGroupList: either the groups or an error code.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

/**
 * The groups the chat server lists for the user.
 */
public interface GeneralCallback2 {
    void onSuccess(List<GroupInfo> result);

    void onFail(int errorCode);
}
