/*
 * Sets the User-Agent header of every outgoing request from DeviceUtil.getUserAgent before passing
 * it down the chain.
 */
package com.ixriza.sdk.component.http.interceptor;

import com.ixriza.sdk.component.util.DeviceUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the system's HTTP user agent with each request, when the system has one.
 */
public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String userAgent = DeviceUtil.getUserAgent();
        Request request = chain.request();
        if (userAgent != null && !userAgent.isEmpty()) {
            // header replaces any User-Agent already set rather than adding a second; with no
            // value available the request goes on unchanged.
            request = request.newBuilder().header("User-Agent", userAgent).build();
        }
        return chain.proceed(request);
    }
}
