/*
 * Success and error must be implemented; a cancel that isn't overridden is dropped silently.
 */
package com.ixriza.sdk.user.google;

/**
 * The outcome of a Google sign-in: the server auth code, an error, or a cancel (nothing unless
 * overridden).
 */
abstract class OnAuthCallBack {
    public abstract void onLoginSuccess(String authCode);

    public abstract void onLoginError();

    public void onLoginCancel() {
    }
}
