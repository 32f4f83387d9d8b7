/*
 * Publishes the H5 page's readiness as a replaying Boolean stream, which FAQWebActivity sets and
 * answering code waits on.
 */
package com.ixriza.sdk.social.signal;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Whether the H5 page on screen is ready to take the SDK's answers: set when the page has
 * finished loading, cleared when another page starts loading or the page closes. Answers made
 * before that wait for it.
 */
public class ShareReadySignal {
    /**
     * A BehaviorSubject gives each new subscriber the latest value; it starts as false.
     */
    private static final BehaviorSubject<Boolean> READY = BehaviorSubject.createDefault(false);

    /** Emits once, as soon as the page is ready (at once when it already is). */
    public static Observable<Object> getSignal() {
        // filter drops false values and take(1) completes after the first true, so a waiter fires
        // once even if readiness changes later.
        return READY.filter(ready -> ready).take(1).cast(Object.class);
    }

    public static void setReady(boolean ready) {
        READY.onNext(ready);
    }
}
