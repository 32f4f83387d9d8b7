/*
 * A public callback signalling only a successful Google login, with no data.
 */
package com.ixriza.sdk.user.google;

public interface OnGoogleLoginListener {
    void onLoginSuccess();
}
