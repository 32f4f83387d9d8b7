package com.ixriza.sdk.push.base;

/**
 * The game's callback for push messages (PushManager.registerDidReceiveMessageCallback).
 */
public interface PushCallback {

    /**
     * @param message the push's custom info as JSON
     */
    void onReceiveMessage(String message);
}
