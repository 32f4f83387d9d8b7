/*
 * Gets either a page of history messages from the server or an error code.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

import java.util.List;

public interface GetRemoteMessageCallback {
    void onSuccess(List<Message> messages);

    void onFail(int errorCode);
}
