/*
 * Only a success or an error code; no uid or time is passed on.
 */
package com.ixriza.im.entry;

public interface IMSendMessageCallback {
    void onSuccess();

    void onFail(int code);
}
