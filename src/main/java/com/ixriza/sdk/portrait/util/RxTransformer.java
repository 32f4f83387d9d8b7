/*
 * Gives one reusable Rx transformer that moves an Observable's subscription to the IO pool and its
 * results to the Android main thread.
 */
package com.ixriza.sdk.portrait.util;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxTransformer {

    /**
     * Does the work on an IO thread and delivers the results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> getTransformer() {
        // Applied with compose: subscribeOn places the upstream work and observeOn places the
        // downstream callbacks, so the subscriber may touch the UI.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
