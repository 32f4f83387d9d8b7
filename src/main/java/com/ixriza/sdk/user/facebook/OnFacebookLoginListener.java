/*
 * Abstract so a listener overrides only the outcomes it needs; success carries the token as a
 * string.
 */
package com.ixriza.sdk.user.facebook;

/**
 * The outcome of a Facebook login: its access token, a cancel or an error. Each does nothing
 * unless overridden.
 */
abstract class OnFacebookLoginListener {
    public void onLoginCancel() {
    }

    public void onLoginError() {
    }

    public void onLoginSuccess(String accessToken) {
    }
}
