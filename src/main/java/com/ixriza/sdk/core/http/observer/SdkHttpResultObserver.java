/*
 * Turns each SdkHttpResult that an RxJava stream emits into one of two outcomes: onSuccess with
 * the decoded data, or onFailed with the reason. onSubscribe and onComplete only forward to the
 * doOnStart and doOnComplete hooks; onNext does the splitting. Before failing, onNext logs refused
 * or unreadable replies through IxriZaLogger. Subclasses override handleServerError to absorb
 * chosen result codes, and onFailed to react to any failure. They keep the super call to keep the
 * error log and the optional toast.
 */
package com.ixriza.sdk.core.http.observer;

import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Unwraps the SDK response envelope: a "SUCCESS" result hands its URL-decoded rspData to
 * onSuccess; a refused result (as a ServerError), a network error or an exception thrown by
 * onSuccess goes to onFailed.
 */
public abstract class SdkHttpResultObserver implements Observer<SdkHttpResult> {
    private final boolean showServerErrorToast;

    public SdkHttpResultObserver() {
        this(false);
    }

    /**
     * @param showServerErrorToast whether onFailed shows the server's message of a refused request
     *                             as a toast
     */
    public SdkHttpResultObserver(boolean showServerErrorToast) {
        this.showServerErrorToast = showServerErrorToast;
    }

    @Override
    public void onSubscribe(Disposable d) {
        doOnStart();
    }

    /** The request is about to be sent. */
    protected void doOnStart() {
    }

    /**
     * A refused request's result code and message. Returning true means it has been dealt with:
     * onFailed is then not called.
     */
    protected boolean handleServerError(String rtnCode, String rtnMsg) {
        return false;
    }

    @Override
    public void onNext(SdkHttpResult result) {
        // A null result is also treated as refused. It is logged as "null", and handleServerError
        // is skipped because there is no code to pass. The resulting ServerError gets the code
        // "-1" and a null message.
        if (result == null || !result.isSuccess()) {
            Map<String, String> params = new HashMap<>();
            params.put("where", "SdkHttpResultObserver|doOnNext");
            params.put("what", String.valueOf(result));
            IxriZaLogger.logInfo("serverApiError", params);
            if (result != null && handleServerError(result.getRtnCode(), result.getRtnMsg())) {
                return;
            }
            onFailed(new ServerError(result == null ? "-1" : result.getRtnCode(), result == null ? null : result.getRtnMsg()));
            return;
        }
        String data;
        try {
            // A null or empty rspData becomes "" without decoding, so onSuccess never receives
            // null. Decoding turns "%7B%22a%22%3A1%7D" into {"a":1} and "+" into a space. A broken
            // escape such as a trailing "%E" throws IllegalArgumentException, which the catch
            // below turns into a serverApiParseError log and onFailed.
            data = TextUtils.isEmpty(result.getRspData()) ? "" : URLDecoder.decode(result.getRspData(), "UTF-8");
        } catch (Throwable e) {
            Map<String, String> params = new HashMap<>();
            params.put("where", "SdkHttpResultObserver|doOnNext");
            params.put("what", result.toString());
            params.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("serverApiParseError", params);
            onFailed(e);
            return;
        }
        // This is a separate try from the decoding, so only decode failures are logged as
        // serverApiParseError. An exception thrown by the subclass's onSuccess reaches onFailed
        // without that log entry.
        try {
            onSuccess(data);
        } catch (Throwable e) {
            onFailed(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Transport and stream errors skip the envelope checks and the serverApiError log and go
        // straight to onFailed.
        onFailed(e);
    }

    @Override
    public void onComplete() {
        doOnComplete();
    }

    protected void doOnComplete() {
    }

    protected void onFailed(Throwable e) {
        LogUtil.e(Log.getStackTraceString(e));
        // A toast needs all three conditions: the flag set at construction, a ServerError rather
        // than a network or decode failure, and a non-empty message. A null result's ServerError
        // has a null message, so it never shows one.
        if (showServerErrorToast && e instanceof ServerError && !TextUtils.isEmpty(e.getMessage())) {
            ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), e.getMessage());
        }
    }

    protected abstract void onSuccess(String data) throws Exception;

    /**
     * A request the server refused: its rtnCode, with rtnMsg as the message.
     */
    public static class ServerError extends Exception {
        /**
         * Kept apart from the message so callers can branch on the server's code, including "-1"
         * when no result arrived.
         */
        private final String rtnCode;

        public ServerError(String rtnCode, String rtnMsg) {
            super(rtnMsg);
            this.rtnCode = rtnCode;
        }

        public String getRtnCode() {
            return rtnCode;
        }
    }
}
