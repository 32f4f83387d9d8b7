/*
 * Callback for an identifier check; onStart, onComplete and onFailed do nothing by default, so a
 * subclass only has to implement onSuccess.
 */
package com.ixriza.sdk.user.base;

/**
 * The answer to whether an email or mobile is already a passport, in this game, valid and bound.
 */
public abstract class CheckIdentifyIdCallback {
    public void onStart() {
    }

    public void onComplete() {
    }

    public void onFailed() {
    }

    public abstract void onSuccess(boolean passportcreated, boolean projectExisted, boolean validflag, boolean bindflag);
}
