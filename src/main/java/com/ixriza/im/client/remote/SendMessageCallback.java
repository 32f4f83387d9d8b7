/*
 * Each send gets one onPrepare with the local id, then onSuccess with the server uid or onFail.
 */
package com.ixriza.im.client.remote;

/**
 * onPrepare when the message is stored locally (its local id), onSuccess when the chat server has
 * stored it (its uid and time), onFail with an error code.
 */
public interface SendMessageCallback {
    void onSuccess(long messageUid, long timestamp);

    void onFail(int errorCode);

    void onPrepare(long messageId, long savedTime);

    /**
     * Empty defaults, so a sender of text alone implements only the three required methods.
     */
    default void onProgress(long uploaded, long total) {
    }

    default void onMediaUpload(String remoteUrl) {
    }
}
