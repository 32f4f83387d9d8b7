/*
 * Callbacks about one outgoing message: preparation with saved time, success, failure with error
 * code, and optional progress and uploaded-URL hooks.
 */
package com.ixriza.im.client.remote;

import com.ixriza.im.client.message.Message;

public interface OnSendMessageListener {
    void onSendPrepare(Message message, long savedTime);

    void onSendSuccess(Message message);

    void onSendFail(Message message, int errorCode);

    default void onProgress(Message message, long uploaded, long total) {
    }

    default void onMediaUpload(Message message, String remoteUrl) {
    }
}
