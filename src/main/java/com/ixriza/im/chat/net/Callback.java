/*
 * OKHttpHelper.post calls one of these per request, on OkHttp's background thread rather than the
 * main thread.
 */
package com.ixriza.im.chat.net;

/**
 * The outcome of an IM server request: onSuccess with the result, onServerFailure when the
 * server answered with an error status, onFailure when the request did not get an answer.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(String code, String message);

    void onServerFailure(String code, String message);
}
