/*
 * The error path shared by the media callbacks, taking an integer error code.
 */
package com.ixriza.sdk.media.callback;

public interface BaseCallback {

    /**
     * @param errorCode one of MediaConstants' error codes, or -1
     */
    void onError(int errorCode);
}
