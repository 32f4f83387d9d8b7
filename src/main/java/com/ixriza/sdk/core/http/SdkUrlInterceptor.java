/*
 * On a network failure, it swaps the configured base URL that prefixes the request for that
 * service's retry host and sends the request once more. HTTP error statuses are not retried.
 */
package com.ixriza.sdk.core.http;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request that failed on the network once more to the retry host that the config names
 * for its service (SdkHttpUrlManager.getRetryBaseUrl). Without a retry host the error stands.
 */
public class SdkUrlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            String url = request.url().toString();
            for (String name : SdkHttpUrlManager.getBaseUrlNames()) {
                String baseUrl = SdkHttpUrlManager.getBaseUrl(name);
                String retryBaseUrl = SdkHttpUrlManager.getRetryBaseUrl(name);
                if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(retryBaseUrl) && url.startsWith(baseUrl)) {
                    // E.g. base B, retry R and request B + "/v1/login" give R + "/v1/login",
                    // keeping path and query.
                    String retryUrl = retryBaseUrl + url.substring(baseUrl.length());
                    LogUtil.d("retry " + url + " on " + retryUrl);
                    // newBuilder keeps the method, headers and body. A failure of this second
                    // attempt propagates, so there is no further retry.
                    return chain.proceed(request.newBuilder().url(retryUrl).build());
                }
            }
            throw e;
        }
    }
}
