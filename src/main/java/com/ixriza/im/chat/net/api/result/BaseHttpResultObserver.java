/*
 * A subclass overrides onSuccess. onNext drops null and unsuccessful envelopes, converts the rest,
 * and catches any exception from the conversion or from onSuccess, so one bad answer is only
 * logged. The Disposable is not kept, so disposal is left to whoever subscribes.
 */
package com.ixriza.im.chat.net.api.result;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observes an IM server request made through IxriZaHttp: onSuccess gets the answer and its
 * rspData read as the given class (the answer itself when that is HttpResult); a refusal or an
 * error is logged.
 */
public class BaseHttpResultObserver implements Observer<HttpResult> {
    private static final String TAG = "OneMTIM";
    private final Class<?> dataClass;

    public BaseHttpResultObserver(Class<?> dataClass) {
        this.dataClass = dataClass;
    }

    protected void onSuccess(HttpResult httpResult, Object data) throws Exception {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(HttpResult httpResult) {
        try {
            if (httpResult == null || !httpResult.isSuccess()) {
                Log.e(TAG, "refused: " + httpResult);
                return;
            }
            // isInstance also passes the envelope through unconverted when dataClass is a
            // supertype, such as Object.class.
            onSuccess(httpResult, dataClass.isInstance(httpResult) ? httpResult : httpResult.convert(dataClass));
        } catch (Exception e) {
            Log.e(TAG, "answer not handled: " + httpResult, e);
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "request failed", e);
    }

    @Override
    public void onComplete() {
    }
}
