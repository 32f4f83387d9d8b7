/*
 * Ignores successful data and sends every failure to the doOnError hook, which does nothing unless
 * overridden. The base class's log and optional toast run first.
 */
package com.ixriza.sdk.core.http.observer;

/**
 * For requests whose answer the caller does not read: failures reach doOnError.
 */
public class SimpleSdkHttpResultObserver extends SdkHttpResultObserver {

    public SimpleSdkHttpResultObserver(boolean showServerErrorToast) {
        super(showServerErrorToast);
    }

    @Override
    protected void onSuccess(String data) {
    }

    @Override
    protected void onFailed(Throwable e) {
        super.onFailed(e);
        doOnError(e);
    }

    protected void doOnError(Throwable e) {
    }
}
