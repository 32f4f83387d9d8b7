/*
 * Callback for a verification code request; only onFailed must be implemented, and the other steps
 * do nothing by default.
 */
package com.ixriza.sdk.user.base;

/**
 * A verification code request's outcome; a failure carries the server's result code.
 */
public abstract class VerifyCodeApiActionCallback {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onComplete() {
    }

    public abstract void onFailed(String errCode, Throwable throwable);
}
