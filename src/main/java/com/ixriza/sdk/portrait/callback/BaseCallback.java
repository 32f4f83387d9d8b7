/*
 * The error path shared by the avatar module's callbacks, taking an integer error code.
 */
package com.ixriza.sdk.portrait.callback;

public interface BaseCallback {

    void onError(int errorCode);
}
