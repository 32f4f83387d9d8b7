/*
 * Defines what a push provider must offer: its current token, its channel name, and a token
 * refresh that reports back through a listener.
 */
package com.ixriza.sdk.push.base;

/**
 * A push provider, as its module registers it with PushManager.registerPushInstance.
 */
public interface IPushInstance {

    String getToken();

    String getPushChannel();

    /**
     * Refreshes the provider's token (an empty one asks for the current token) and tells the
     * listener the token it has then.
     */
    void refreshToken(String token, OnTokenRefreshedListener listener);

    /**
     * Called with the token the provider holds after a refresh.
     */
    interface OnTokenRefreshedListener {
        void onTokenRefreshed(String token);
    }
}
