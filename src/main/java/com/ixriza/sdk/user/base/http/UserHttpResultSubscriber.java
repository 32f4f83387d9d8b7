/*
 * Adapts SdkHttpResultObserver for user center calls: the server's error toast is on by default
 * and can be turned off, and doOnComplete also runs after a transport error.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

/**
 * A user center request's observer: doOnStart when it is sent, then onSuccess or onFailed (a
 * refused request shows the server's message unless handleServerError has dealt with it), then
 * doOnComplete, also when the request never reached an answer.
 */
public abstract class UserHttpResultSubscriber extends SdkHttpResultObserver {

    public UserHttpResultSubscriber() {
        super(true);
    }

    public UserHttpResultSubscriber(boolean showServerErrorToast) {
        super(showServerErrorToast);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Rx delivers either onError or onComplete, never both, so without this call a failed
        // request would never reach doOnComplete.
        doOnComplete();
    }
}
