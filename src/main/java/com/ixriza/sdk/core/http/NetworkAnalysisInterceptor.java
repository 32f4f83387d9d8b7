/*
 * For each request it looks up a monitor key by URL prefix and times the call only when one
 * matches. It reports a tag map under "networkAnalysis" on failure, while unmonitored requests
 * pass through untouched.
 */
package com.ixriza.sdk.core.http;

import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Watches the requests to the monitored hosts (SdkHttpUrlManager's monitor keys) and reports each
 * one that fails, by network error or by HTTP status, with its duration to the SDK logger.
 */
public class NetworkAnalysisInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String monitorKey = findMonitorKey(request.url().toString());
        if (monitorKey == null) {
            return chain.proceed(request);
        }
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            // isSuccessful means a code from 200 to 299, so a 404 or 500 is reported with the code
            // as its result yet still returned to the caller.
            if (!response.isSuccessful()) {
                report(monitorKey, request, String.valueOf(response.code()), start);
            }
            return response;
        } catch (IOException e) {
            // A network failure reports the exception text as the result and is rethrown
            // unchanged, so callers see the same error.
            report(monitorKey, request, e.toString(), start);
            throw e;
        }
    }

    private static String findMonitorKey(String url) {
        for (String key : SdkHttpUrlManager.getMonitorKeys()) {
            String monitorUrl = SdkHttpUrlManager.getMonitorUrl(key);
            // Empty monitor URLs are skipped because "" prefixes every URL. The first key in
            // getMonitorKeys order that matches wins.
            if (!TextUtils.isEmpty(monitorUrl) && url.startsWith(monitorUrl)) {
                return key;
            }
        }
        return null;
    }

    private static void report(String monitorKey, Request request, String result, long start) {
        Map<String, String> tags = new HashMap<>();
        tags.put("host", monitorKey);
        tags.put("url", request.url().toString());
        tags.put("result", result);
        // Milliseconds from just before proceed until the response arrived or the call failed.
        tags.put("duration", String.valueOf(System.currentTimeMillis() - start));
        IxriZaLogger.logInfo("networkAnalysis", tags);
    }
}
